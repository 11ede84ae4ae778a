// Stand-in for the Google Mobile Ads SDK, which no registry serves at the API the app calls; only the
// members the app calls. Loads answer "no fill" unless a test has handed in an ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static InterstitialAd nextAd;

    private FullScreenContentCallback callback;

    /** Test hook: the next interstitial load delivers this ad instead of answering no fill. */
    public static void fillNextLoad(InterstitialAd ad) {
        nextAd = ad;
    }

    /**
     * The context, ad unit ID and request are ignored; the SDK uses them to fetch an ad.
     */
    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        final InterstitialAd ad = nextAd;
        nextAd = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    loadCallback.onAdLoaded(ad);
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** The ad covers the screen until the user closes it; see {@link #dismiss()}. */
    public void show(Activity activity) {
        // Only the callback is told; nothing is drawn, unlike the SDK, whose show covers the
        // activity.
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }

    /** What the user's closing of a shown ad does. */
    public void dismiss() {
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
