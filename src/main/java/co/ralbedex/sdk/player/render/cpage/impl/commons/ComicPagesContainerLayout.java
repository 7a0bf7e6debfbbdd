/*
 * RelativeLayout that holds the comic page views. It offers a helper that builds full-size child
 * layout parameters and a toString that identifies the instance by view id and hash code.
 */
package co.ralbedex.sdk.player.render.cpage.impl.commons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout contenedor de las páginas del cómic.
 */
public class ComicPagesContainerLayout extends RelativeLayout {

	public ComicPagesContainerLayout(Context context) {
		super(context);
	}
	
	public ComicPagesContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ComicPagesContainerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Builds a new params object on each call so children never share one; both dimensions fill
	 * the parent.
	 */
	public static RelativeLayout.LayoutParams getChildsLayoutParams() {
		return new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}
	
	
	@Override
	public String toString() {
		return "{class: " + ComicPagesContainerLayout.class.getSimpleName() + ", viewId: " + getId() + ", hashCode: " + hashCode() + "}";
	}
}
