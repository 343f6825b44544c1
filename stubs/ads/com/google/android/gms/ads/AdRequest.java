/*
 * Stand-in for the AdMob SDK (an ad service is not rebuilt here): just the members the app calls.
 * No ad is ever served: every request ends in onAdFailedToLoad, and ad views are plain views.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public final class AdRequest {
    /** The code every request of this stand-in ends with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Tells the listener that no ad came, later on the main thread as the SDK would: the listener
     * set by then is the one told.
     */
    static void noFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener adListener = listener.get();
            if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
