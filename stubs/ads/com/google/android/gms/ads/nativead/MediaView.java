// Stand-in for the Google Mobile Ads SDK, which no registry serves at the API the app calls; only the
// members the app calls. Loads answer "no fill" unless a test has handed in an ad.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private MediaContent mediaContent;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
        // Only stored here; the SDK's view also draws the media.
        this.mediaContent = mediaContent;
    }
}
