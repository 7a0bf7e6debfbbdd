/*
 * Stand-in for the TwoWayGridView widget library (com.jess.ui), which no package registry serves:
 * a horizontally scrolling strip of one row, showing every view of its adapter one column wide.
 * Only the members that the app calls.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends HorizontalScrollView {

	private final LinearLayout row;
	private int columnWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Every item view is built once here and never recycled, and later adapter changes are not
	 * followed, unlike the library's grid, an adapter view that builds only the items on screen.
	 */
	public void setAdapter(ListAdapter adapter) {
		row.removeAllViews();
		for (int position = 0; position < adapter.getCount(); position++) {
			row.addView(adapter.getView(position, null, row),
					new LinearLayout.LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
		}
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
			layoutParams.width = columnWidth;
			child.setLayoutParams(layoutParams);
		}
	}

	public void smoothScrollToPosition(int position) {
		View child = row.getChildAt(position);
		if (child != null) {
			smoothScrollTo(child.getLeft(), 0);
		}
	}
}
