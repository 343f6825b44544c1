/*
 * Stand-in for the AdMob SDK (an ad service is not rebuilt here): just the members the app calls.
 * No ad is ever served: every request ends in onAdFailedToLoad, and ad views are plain views.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();
}
