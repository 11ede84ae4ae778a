/*
 * Robolectric tests for how the screens handle ads. A native ad is bound into frameAdsHolder with
 * its optional parts shown or hidden, and an ad that arrives after its screen has finished is
 * destroyed. Interstitials gate navigation through a click counter in the preferences, which a tap
 * resets to 0. Each ad object is queued with fillNextLoad before a screen launches, so the next
 * load that screen starts receives it. serverDown keeps the draw fetch from reaching any server.
 */
package com.garrirex.lottogood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** A native ad as the ad service would deliver it; optional assets only when full. */
    private static class DeliveredAd extends NativeAd {
        final boolean full;
        /**
         * destroy only records the call, so the tests can check that a screen releases the ad it
         * was given.
         */
        boolean destroyed;

        DeliveredAd(boolean full) {
            this.full = full;
        }

        @Override public String getHeadline() { return "광고"; }
        @Override public String getBody() { return full ? "본문" : null; }
        @Override public String getCallToAction() { return full ? "설치" : null; }
        @Override public String getAdvertiser() { return full ? "광고주" : null; }
        @Override public Double getStarRating() { return full ? 4.5 : null; }
        @Override public void destroy() { destroyed = true; }

        @Override public Image getIcon() {
            return !full ? null : new Image() {
                @Override public Drawable getDrawable() { return new ColorDrawable(0xFF3949AB); }
            };
        }

        @Override public MediaContent getMediaContent() {
            // Media content is returned whether full or not, always with a 9:16 aspect ratio; only
            // hasVideoContent follows full.
            return new MediaContent() {
                @Override public boolean hasVideoContent() { return full; }
                @Override public float getAspectRatio() { return 9f / 16f; }
            };
        }
    }

    private static NativeAdView boundAd(android.app.Activity activity) {
        FrameLayout holder = activity.findViewById(R.id.frameAdsHolder);
        // Exactly one child is required, so a screen that binds a second view, or none, fails
        // here.
        assertEquals(1, holder.getChildCount());
        return (NativeAdView) holder.getChildAt(0);
    }

    @Test
    public void aLoadedNativeAdIsBoundIntoTheHolder() {
        AppHost.serverDown();
        DeliveredAd full = new DeliveredAd(true);
        AdLoader.fillNextLoad(full);
        ActivityController<LtprMain> main = AppHost.launch(LtprMain.class);
        NativeAdView view = boundAd(main.get());
        // The expected headline has a zero-width space between its two characters, so the text
        // shown is not the raw headline.
        assertEquals("광\u200b고", ((TextView) view.getHeadlineView()).getText().toString());
        assertEquals("설치", ((TextView) view.getCallToActionView()).getText().toString());
        assertEquals(View.VISIBLE, view.getBodyView().getVisibility());
        assertEquals(View.VISIBLE, view.getIconView().getVisibility());
        // The media view is GONE even though this ad reports video content.
        assertEquals(View.GONE, view.getMediaView().getVisibility());
        assertEquals(View.VISIBLE, view.getAdvertiserView().getVisibility());
        main.destroy();
        // Destroying the screen must also destroy the native ad it was showing.
        assertTrue(full.destroyed);

        AdLoader.fillNextLoad(new DeliveredAd(false));
        view = boundAd(AppHost.launch(LtprGenResult.class).get());
        // For the sparse ad, a missing body, call to action or star rating becomes INVISIBLE and
        // keeps its space, while a missing icon or advertiser becomes GONE.
        assertEquals(View.INVISIBLE, view.getBodyView().getVisibility());
        assertEquals(View.INVISIBLE, view.getCallToActionView().getVisibility());
        assertEquals(View.GONE, view.getIconView().getVisibility());
        assertEquals(View.INVISIBLE, view.getStarRatingView().getVisibility());
        assertEquals(View.GONE, view.getAdvertiserView().getVisibility());
    }

    @Test
    public void anAdArrivingAfterTheScreenFinishesIsDestroyedUnshown() {
        DeliveredAd late = new DeliveredAd(true);
        AdLoader.fillNextLoad(late);
        LtprWeb page = Robolectric.buildActivity(LtprWeb.class).create().get();
        // finish runs before the main looper is drained, so the ad reaches a screen that is
        // already finishing. That screen must destroy the ad and leave the holder empty.
        page.finish();
        AppHost.idle();
        assertTrue(late.destroyed);
        assertEquals(0, ((FrameLayout) page.findViewById(R.id.frameAdsHolder)).getChildCount());
    }

    @Test
    public void theMainInterstitialShowsBeforeTheGenerator() {
        AppHost.serverDown();
        InterstitialAd ad = new InterstitialAd();
        InterstitialAd.fillNextLoad(ad);
        // A stored count of 2 makes this first tap show the interstitial, and the tap resets the
        // count to 0.
        AppHost.prefs().edit().putInt("userMainClickCount", 2).commit();
        LtprMain main = AppHost.launch(LtprMain.class).get();
        // no native fill: the holder keeps what it had
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.frameAdsHolder)).getChildCount());
        main.findViewById(R.id.fab).performClick();
        assertEquals(0, AppHost.prefs().getInt("userMainClickCount", -1));
        // Nothing starts while the interstitial is open; LtprGen is started only by dismissing it.
        assertNull(shadowOf(main).getNextStartedActivity());
        ad.dismiss();
        assertEquals(LtprGen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppHost.idle();
        // With the counter just reset, the next tap starts LtprGen directly without waiting for a
        // dismissal.
        main.findViewById(R.id.fab).performClick();
        assertEquals(LtprGen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theResultInterstitialShowsFromTheSecondTap() {
        AppHost.serverDown();
        InterstitialAd ad = new InterstitialAd();
        InterstitialAd.fillNextLoad(ad);
        AppHost.prefs().edit().putInt("userGenClickCount", 1).commit();
        LtprGenResult result = AppHost.launch(LtprGenResult.class).get();
        // Lets two seconds of posted delayed work on the result screen run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        result.findViewById(R.id.btnGenLottoNumber).performClick();
        // A stored count of 1 means this tap is the second one counted, so it shows the ad, as the
        // test name says.
        assertEquals(0, AppHost.prefs().getInt("userGenClickCount", -1));
        assertFalse(result.isFinishing());
        ad.dismiss();
        // The screen stays open while the ad is up and finishes only once the ad is dismissed.
        assertTrue(result.isFinishing());
    }
}
