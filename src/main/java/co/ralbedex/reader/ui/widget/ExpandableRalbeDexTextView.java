/*
 * A text view whose height animates over 200 ms between the two heights given to
 * setAnimationValues, growing on one toggleExpand call and shrinking on the next.
 */
package co.ralbedex.reader.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

public class ExpandableRalbeDexTextView extends RalbeDexTextView{
	
	private ObjectAnimator animator;
	
	private boolean isExpanded;
	
	public ExpandableRalbeDexTextView(Context context) {
		super(context);
	}

	public ExpandableRalbeDexTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);
		
		animator = new ObjectAnimator();
		animator.setTarget(this);
		// ObjectAnimator drives the "height" property through the view's setHeight(int) setter, so
		// each frame sets a new height.
		animator.setPropertyName("height");
		animator.setDuration(200);
	}
	
	public void toggleExpand(){
		if (!isExpanded){
			animator.start();
		} else {
			animator.reverse();
		}
		
		// The flag flips right after starting, so the next call reverses whichever direction was
		// last begun.
		isExpanded = !isExpanded;
	}
	
	public void setAnimationValues(int minHeight, int maxHeight){
		animator.setIntValues(minHeight, maxHeight);
	}
}
