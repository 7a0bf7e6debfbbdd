/*
 * Gives a TextView one of the app's typefaces when it is built: both constructors run init, which
 * reads the fontType attribute and asks TypeFaceUtils for the matching typeface.
 */
package co.ralbedex.reader.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import co.ralbedex.reader.R;
import co.ralbedex.reader.ui.utils.TypeFaceUtils;

/**
 * TextView in one of the app's fonts: the fontType attribute takes a TypeFaceUtils code (0 to 5),
 * DIN-Regular (2) by default. The fonts must have been loaded with TypeFaceUtils.init.
 */
public class RalbeDexTextView extends TextView {

	public RalbeDexTextView(Context context) {
		super(context);
		init(context, null);
	}

	public RalbeDexTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	protected void init(Context context, AttributeSet attrs) {
		// The one-argument constructor passes null attrs, so no attribute is found and fontType
		// falls back to 2.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RalbeDexTextView);
		int fontType = attributes.getInt(R.styleable.RalbeDexTextView_fontType, 2);
		attributes.recycle();

		Typeface typeface = TypeFaceUtils.getTypeFace(fontType);
		// When getTypeFace returns null, the view keeps its default typeface instead of failing.
		if (typeface != null) {
			setTypeface(typeface);
		}
	}
}
