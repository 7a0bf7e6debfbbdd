/*
 * Swaps fragments in one container of an activity through its fragment manager, and pops them by
 * tag.
 */
package com.cylenix.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Shows one fragment at a time in an activity's container. Each commit is one back stack entry
 * named by the fragment's tag.
 */
public class FragmentsController {

    private final Activity activity;

    private final int containerViewId;

    public FragmentsController(Activity activity, int containerViewId) {
        this.activity = activity;
        this.containerViewId = containerViewId;
    }

    public void commitFragment(Fragment fragment, String tag) {
        commitFragment(fragment, tag, null);
    }

    /**
     * Replaces the container's fragment; the arguments, when given, are set on the fragment.
     */
    public void commitFragment(Fragment fragment, String tag, Bundle args) {
        // Null args leave any arguments the fragment already has in place.
        if (args != null) {
            fragment.setArguments(args);
        }
        // commitAllowingStateLoss lets the swap run after the activity saved its state instead of
        // throwing; such a swap can be lost if the activity is later restored.
        activity.getFragmentManager().beginTransaction()
                .replace(containerViewId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Pops the back stack to the state before the newest entry named tag; nothing happens when
     * there is no such entry.
     */
    public void removeFragmentFromBackStack(String tag) {
        // POP_BACK_STACK_INCLUSIVE pops the named entry together with every entry above it; the
        // pop is queued and runs later, not at once.
        activity.getFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
