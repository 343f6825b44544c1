/*
 * Stand-in for the AdMob SDK (an ad service is not rebuilt here): just the members the app calls.
 * No ad is ever served: every request ends in onAdFailedToLoad, and ad views are plain views.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.noFill(() -> listener);
    }
}
