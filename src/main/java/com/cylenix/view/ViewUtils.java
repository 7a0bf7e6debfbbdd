package com.cylenix.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewUtils {
    /**
     * Adds up getLeft() up the parent chain until the parent is the root view, so the root's own
     * offset is left out. getLeft() ignores scroll and translation. The view must be attached.
     */
    public static int getLeftFromRootLayout(View myView) {
        if (myView.getParent() == myView.getRootView()) {
           return myView.getLeft();
        }else {
            return myView.getLeft() + getLeftFromRootLayout((View) myView.getParent());
        }
    }

    public static int getTopFromRootLayout(View myView) {
        if (myView.getParent() == myView.getRootView()) {
            return myView.getTop();
        }else {
            return myView.getTop() + getTopFromRootLayout((View) myView.getParent());
        }
    }

    /**
     * A positive layout width is used first. MATCH_PARENT, WRAP_CONTENT and 0 fall back to the
     * measured width, which is 0 before the first measure pass. A null view gives 0.
     */
    public static int getWidth(View view) {
        return view != null ? (view.getLayoutParams() != null && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : view.getMeasuredWidth()) : 0;

    }

    public static int getHeight(View view) {
        return view != null ? (view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : view.getMeasuredHeight()) : 0;
    }


    public static ArrayList<View> getAllChildren(View v) {
        // A view that is not a group yields a one-element list holding itself.
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<>();
        // The group itself comes once, before its children.
        result.add(v);

        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }


    /**
     * Depth first, children in order; null when no view of the type is below the root.
     */
    public static <T extends View> T getFirstViewInHierarchy(ViewGroup viewRoot, Class<T> type) {
        for (int i = 0; i < viewRoot.getChildCount(); i++) {
            View child = viewRoot.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = getFirstViewInHierarchy((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * See {@link View#findViewWithTag(Object)}
     * @param viewRoot root of view to search in
     * @param tagValue tag value to match
     * @return List of the views matched the requests
     */
    public static ArrayList<View> getViewsByTag(ViewGroup viewRoot, String tagValue) {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = viewRoot.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = viewRoot.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tagValue));
            }

            final Object tag = child.getTag();
            if (tag != null && tag.equals(tagValue)) {
                views.add(child);
            }

        }
        return views;
    }

    /**
     * See {@link View#findViewWithTag(Object)}
     * @param viewRoot root of view to search in
     * @param tagValue tag value to match
     * @return the single view matching the tag, or null if there is none
     * @throws IllegalStateException if more than one view matches the tag
     */
    public static View getViewByTag(ViewGroup viewRoot, String tagValue) {
        // Scans the whole tree even after a first match, so that duplicates can be detected.
        ArrayList<View> viewsByTag = getViewsByTag(viewRoot, tagValue);
        if (viewsByTag != null) {
            if(viewsByTag.size() > 1) throw new IllegalStateException("Found multiple views with same tag");
            if(viewsByTag.size() == 1) return viewsByTag.get(0);
        }
        return null;
    }

    /**
     * Returns 0 for a null view or for params that are not MarginLayoutParams.
     */
    public static int getMarginLeft(View v) {
        int res= 0;
        if (v != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            res= vlp.leftMargin;
        }
        return res;
    }

    public static int getMarginTop(View v) {
        int res= 0;
        if (v != null && v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            res= vlp.topMargin;
        }
        return res;
    }


}
