/*
 * Shows a web page whose title and URL come from the "myPref" preferences, with a native ad in
 * frameAdsHolder. onCreate starts the ad request, sets up the toolbar and a progress overlay
 * driven by a WebChromeClient, resets SyncStart and then calls loadUrlFromPrefs, which installs
 * ExternalLinkWebViewClient and the JavaScript and zoom settings before loading. Link taps go
 * through that client: URLs under the policy prefix stay in the WebView, every other one goes to
 * an ACTION_VIEW intent. AppUtils.clearCache runs on every pause and on destroy, and onDestroy
 * also releases the native ad.
 */
package com.garrirex.lottogood;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

public class LtprWeb extends AppCompatActivity {

    private WebView webView;
    /**
     * Loading overlay, visible while page progress is below 100.
     */
    private LinearLayout progressBar;
    private NativeAd nativeAd;

    private void loadUrlFromPrefs() {
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        String prefWebUrl = prefs.getString("goWebUrl", "");
        // A blank or whitespace-only URL loads nothing, and both views stay INVISIBLE as onCreate
        // left them.
        if (!prefWebUrl.trim().isEmpty()) {
            // Clear whatever the page showed before loading the new URL
            webView.loadUrl("javascript:document.open();document.close();");
            // Installed before loadUrl so that navigations from the loaded page already go through
            // its link routing.
            webView.setWebViewClient(new ExternalLinkWebViewClient());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            webView.loadUrl(prefWebUrl);
        }
    }


    private void populateNativeAd(NativeAd ad, NativeAdView adView) {
        // Read once here for the video and aspect-ratio check further down.
        MediaContent mediaContent = ad.getMediaContent();

        final MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {

                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            // Images placed in the media view keep their aspect ratio when scaled.
                            imageView.setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Zero-width spaces let the text break and ellipsize at any character
        String headline = ad.getHeadline();
        // Every character but the last gets a zero-width space after it, so "Hi!" becomes H,
        // zero-width space, i, zero-width space, !.
        headline = headline.replaceAll(".(?!$)", "$0\u200b");

        ((TextView) adView.getHeadlineView()).setText(headline);
        ((TextView) adView.getHeadlineView()).setEllipsize(TextUtils.TruncateAt.END);

        adView.getMediaView().setMediaContent(ad.getMediaContent());


        // A missing body is made INVISIBLE and keeps its space in the layout.
        if (ad.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(ad.getBody());
            String body = ad.getBody();
            body = body.replaceAll(".(?!$)", "$0\u200b");
            ((TextView) adView.getBodyView()).setText(body);
            ((TextView) adView.getBodyView()).setEllipsize(TextUtils.TruncateAt.END);
        }

        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        // Show the icon instead of the media for videos with a narrow aspect ratio
        mediaView.setVisibility(View.VISIBLE);
        adView.getIconView().setVisibility(View.GONE);
        // The swap needs all three: video content, an icon, and an aspect ratio below 0.8.
        // Otherwise the media stays and the icon remains GONE.
        if (mediaContent.hasVideoContent()) {
            // For example, a 9:16 portrait video has a ratio of 0.5625 and shows the icon, while a
            // 16:9 video, about 1.78, or any ad without video keeps the media view.
            if (ad.getIcon() != null && mediaContent.getAspectRatio() < 0.8) {
                mediaView.setVisibility(View.GONE);

                ((ImageView)adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }
        // Price and star rating are hidden for every ad on this screen.
        adView.getPriceView().setVisibility(View.GONE);
        adView.getStarRatingView().setVisibility(View.GONE);

        // A missing advertiser is made INVISIBLE, so its space stays reserved.
        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(ad);
    }

    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(
                this, "YOUR_WEB_NATIVE_AD_UNIT_ID");
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                boolean isDestroyed = false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = isDestroyed();
                }
                // An ad that arrives while the screen is going away is destroyed and never
                // attached. isDestroyed is only checked from API 17.
                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }
                // Only one ad is held; the previous one is destroyed before being replaced.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                FrameLayout frameLayout =
                        findViewById(R.id.frameAdsHolder);
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_web, null);
                populateNativeAd(ad, adView);

                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video ads in the native unit start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AdLoader adLoader = builder.withAdListener(adListener).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up takes the same path as the system Back press.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then calls finish explicitly.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltpr_web);
        loadNativeAd();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // Falls back to "도움말" when no title was stored.
        String prefWebTitle = prefs.getString("goWebTitle", "도움말");
        this.setTitle(prefWebTitle);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progrBar);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                webView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Both start hidden; the first progress callback shows the overlay.
        webView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Resets the shared SyncStart value to 0 each time this screen opens; commit writes it
        // synchronously.
        prefEditor.putInt("SyncStart", 0);
        prefEditor.commit();
        // Runs after the chrome client is set, so progress from this load drives the overlay.
        loadUrlFromPrefs();
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        try {
            // Exceptions from the cache clear are only printed, so super.onDestroy still runs.
            AppUtils.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // The cache is also cleared whenever the screen leaves the foreground, with the same
            // handling of exceptions before super.onPause.
            AppUtils.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    // Keeps policy pages in the WebView and opens every other link externally
    private class ExternalLinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load policy pages itself.
            if (url.startsWith("https://app.example/policy/")) {
                return false;
            }
            try {
                // Every other link is handed to whatever app handles ACTION_VIEW for that URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (ActivityNotFoundException anfe) {
            }
            // Returns true even when no app could open the link, so the WebView never loads it;
            // ActivityNotFoundException is dropped silently.
            return true;
        }
    }
}
