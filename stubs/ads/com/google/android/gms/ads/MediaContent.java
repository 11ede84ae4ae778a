// Stand-in for the Google Mobile Ads SDK, which no registry serves at the API the app calls; only the
// members the app calls. Loads answer "no fill" unless a test has handed in an ad.
package com.google.android.gms.ads;

public interface MediaContent {
    boolean hasVideoContent();

    float getAspectRatio();
}
