/*
 * Fills the upper title text of a comic detail line from a string resource, and fails fast when
 * the given container lacks the expected title view.
 */
package co.ralbedex.reader.ui.commons;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import co.ralbedex.reader.R;

public class CommonsComicTemplate {

	public static class commons_comics_line_template {
		
		public static final int TITLE_VIEW_ID = R.id.comic_issue_detail_bottom_line_uppertitle_view;
		
		public static TextView setTitle(Resources resources, View containerView, int resourceStringTitle) {

			TextView titleView = containerView.findViewById(TITLE_VIEW_ID);
			// A container without the title view is treated as a caller error, so this throws
			// instead of returning null.
			if(titleView == null) {
				throw new IllegalArgumentException(commons_comics_line_template.class.getCanonicalName() + " unable to find the titleView in the current containerView  " + containerView.toString());
			}
		       String credits_container_title = resources.getString(resourceStringTitle);
			titleView.setText(credits_container_title);
			
			return titleView;
		}	
	}	
 
}
