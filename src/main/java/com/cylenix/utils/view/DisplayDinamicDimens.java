/*
 * Sizes one target view as a factor of a base size, which is the screen size in pixels from
 * DisplayUtils or, when baseOn has set a view with layout params, that view's layout width or
 * height. Set the target with onView and the base with baseOn before dinamicWidth or
 * dinamicHeight, since those read both fields when called. Each sizing call writes its result into
 * the target's layout params, reapplies them and keeps it for the getters; heightEqualsWidth
 * copies the kept width into the height. Without a target or its layout params the size is still
 * computed but no view changes.
 */
package com.cylenix.utils.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cylenix.utils.DisplayUtils;

public class DisplayDinamicDimens {


    public static ViewDisplayAdapter adapter(Activity activity) {
        return new ViewDisplayAdapter(activity);
    }


    public static class ViewDisplayAdapter {

        private final Activity activity;

        private View targetView;

        private View baseOnView;

        /**
         * Last dinamicWidth result; 0 until that runs.
         */
        private int dinamicWidth;

        private int dinamicHeight;



        protected ViewDisplayAdapter(Activity activity) {
            this.activity=activity;
        }

        public ViewDisplayAdapter onView(View v) {
            this.targetView=v;
            return this;
        }


        public ViewDisplayAdapter baseOn(View v) {
            this.baseOnView=v;
            return this;
        }




        public ViewDisplayAdapter dinamicWidth(float factor) {
            int basedOnWidth = DisplayUtils.getDisplayPxWidth(activity);
            // Takes the base's layout width as is, so a MATCH_PARENT or WRAP_CONTENT base puts its
            // negative constant into the product.
            if (baseOnView != null && baseOnView.getLayoutParams() != null) {
                basedOnWidth = baseOnView.getLayoutParams().width;

            }

            // Cast truncates toward zero: base 1080 with factor 0.33 gives 356.4, kept as 356.
            int res = (int) (basedOnWidth * factor);
            if (targetView != null) {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = res;
                    // Setting the params again is what makes the view request a new layout with
                    // the changed width.
                    targetView.setLayoutParams(layoutParams);
                }
            }
            this.dinamicWidth=res;
            return this;
        }



        /**
         * Same steps as dinamicWidth for height, falling back to the screen height.
         */
        public ViewDisplayAdapter dinamicHeight(float heightFactor) {
            int basedOnHeight = DisplayUtils.getDisplayPxHeight(activity);
            if (baseOnView != null && baseOnView.getLayoutParams() != null) {
                basedOnHeight = baseOnView.getLayoutParams().height;

            }

            int res = (int) (basedOnHeight * heightFactor);
            if (targetView != null) {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = res;
                    targetView.setLayoutParams(layoutParams);
                }
            }
            this.dinamicHeight=res;
            return this;
        }



        public int getDinamicHeight() {
            return dinamicHeight;
        }

        public int getDinamicWidth() {
            return dinamicWidth;
        }

        public ViewDisplayAdapter width(int width) {
            if (targetView != null) {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams != null) {

                    // All three branches store the given int, so MATCH_PARENT, WRAP_CONTENT and
                    // pixel sizes all pass through unchanged.
                    if (width==ViewGroup.LayoutParams.WRAP_CONTENT) {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else
                    if (width==ViewGroup.LayoutParams.MATCH_PARENT) {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        layoutParams.width = width;
                    }


                    targetView.setLayoutParams(layoutParams);
                }
            }
            return this;
        }

        public ViewDisplayAdapter height(int height) {
            if (targetView != null) {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams != null) {

                    if (height==ViewGroup.LayoutParams.WRAP_CONTENT) {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else
                    if (height==ViewGroup.LayoutParams.MATCH_PARENT) {
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        layoutParams.height = height;
                    }

                    targetView.setLayoutParams(layoutParams);
                }
            }
            return this;
        }

        /**
         * Reads the width kept by the last dinamicWidth call, not the target's current width, so a
         * width set by width() is not copied.
         */
        public void heightEqualsWidth() {
            if (targetView != null) {
                int dinamicWidth = getDinamicWidth();
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = dinamicWidth;
                    targetView.setLayoutParams(layoutParams);
                }
            }
        }
    }




}
