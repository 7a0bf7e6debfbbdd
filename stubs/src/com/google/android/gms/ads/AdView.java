// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), which no registry serves
// here: a banner slot that loads and shows no ad, so the screens that hold one can run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad network is reached: the slot stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
