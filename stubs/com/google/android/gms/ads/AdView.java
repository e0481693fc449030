// Stand-in for Google Mobile Ads' AdView, which no registry here serves:
// a plain view that loads nothing, so the layout shows an empty strip where the ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
