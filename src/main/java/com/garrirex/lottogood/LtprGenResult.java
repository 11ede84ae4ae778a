/*
 * Lists the saved number sets for one round and decides, when the user leaves, whether an
 * interstitial plays first. onCreate starts a native ad request and an interstitial load, opens
 * LottoDatabase, sets the title from getLastRoundInfo and fills the list through
 * ResultCursorAdapter, whose bindView colours each ball with setBallBackground. The button's click
 * listener, also run by Back and Up, counts accepted taps in the "myPref" preferences and from the
 * second one hands over to showInterstitialOrFinish. The interstitial field is filled
 * asynchronously and cleared as soon as an ad shows, so a later tap finishes directly. onDestroy
 * releases the native ad, then the cursor, then the database.
 */
package com.garrirex.lottogood;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Lists the saved number sets for the round after the newest stored one and leaves through the
 * button, sometimes showing an interstitial first. It keeps one open LottoDatabase, the list
 * cursor, at most one native ad and at most one interstitial.
 */
public class LtprGenResult extends AppCompatActivity {
    private LottoDatabase resultStore;
    /**
     * Round whose rows the list shows: getLatestRound() plus one, set in loadResultList.
     */
    private int nextRound;
    /**
     * Ends onCreate holding the round parsed from getLastRoundInfo, one less than the round in the
     * title, or -1 when the info has no "m".
     */
    private int currentRound;
    private Button generateButton;
    /**
     * Elapsed-realtime of the last accepted tap; starting at 0 lets the first tap through once the
     * device has been up more than 1.5 seconds.
     */
    private long lastClickTime = 0;
    /**
     * Null until the load callback delivers an ad, and set back to null on load failure, on show
     * and on dismissal; showInterstitialOrFinish treats null as nothing to show and finishes.
     */
    private InterstitialAd interstitialAd;
    private NativeAd nativeAd;
    /**
     * Cursor handed to the adapter, which reads it for every row; kept so onDestroy can close it.
     */
    private Cursor cursor;


    @Override
    public boolean onSupportNavigateUp() {
        // Up takes the same path as the system Back press, including the tap counter.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Runs the click listener first, so a back press counts as a tap toward the interstitial;
        // within 1.5 s of the last accepted tap the listener returns early and only the default
        // back handling follows.
        generateButton.performClick();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltpr_genresult);
        // Starts the native ad request right after setContentView, so frameAdsHolder already
        // exists whenever the ad arrives.
        loadNativeAd();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The same enable, text and background steps are repeated in both interstitial load
        // callbacks, so the button looks the same however the load ends.
        generateButton = findViewById(R.id.btnGenLottoNumber);
        generateButton.setEnabled(true);
        generateButton.setText("생성결과 확인");
        generateButton.setBackgroundResource(R.drawable.round_button_lottoball_new);
        generateButton.invalidate();
        resultStore = new LottoDatabase(this);
        resultStore.open();
        // The title below is only set when this info contains an "m".
        String roundInfo = resultStore.getLastRoundInfo();
        currentRound = 0;

        // The round number is the part before the first "m"
        if (roundInfo.contains("m")) {
            String[] fields =  roundInfo.split("[m]+");
            // Example: info "1050m…" splits on runs of "m" into fields[0] "1050", giving 1051 and
            // the title "로또 1051회 예상번호"; parseInt throws if that part is not digits.
            currentRound = Integer.parseInt(fields[0])+1;
            this.setTitle("로또 " + String.valueOf(currentRound) +"회 예상번호");
        }
        // With the example above this leaves 1050, the parsed round itself; with no "m" it leaves
        // -1.
        currentRound = currentRound -1;
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore taps that come within 1.5 seconds of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500){
                    return;
                }
                // Only accepted taps move the timestamp, so a burst of taps stays blocked until
                // 1.5 s after the last accepted one.
                lastClickTime = SystemClock.elapsedRealtime();

                SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                // The counter persists across visits: the first counted tap gives 1 and just
                // finishes, the next gives 2 and tries the ad; it is reset only when an ad is
                // actually shown, so with no ad loaded every later tap retries.
                int counterValue = prefs.getInt("userGenClickCount", 0) + 1;
                SharedPreferences.Editor prefEditor = prefs.edit();
                prefEditor.putInt("userGenClickCount", counterValue);
                // commit writes synchronously, so the new count is stored before the activity may
                // finish.
                prefEditor.commit();

                // From the second tap on, try to show the interstitial before leaving
                if (counterValue>=2){
                    showInterstitialOrFinish();
                }else {
                    finish();
                }
            }
        });

        // The load is asynchronous; a tap before it completes finds interstitialAd null and simply
        // finishes.
        InterstitialAd.load(LtprGenResult.this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // With no ad, every tap that reaches showInterstitialOrFinish finishes the
                        // activity directly.
                        interstitialAd = null;
                        generateButton.setEnabled(true);
                        generateButton.setText("생성결과 확인");
                        generateButton.setBackgroundResource(R.drawable.round_button_lottoball_new);
                        generateButton.invalidate();
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        generateButton.setEnabled(true);
                        generateButton.setText("생성결과 확인");
                        generateButton.setBackgroundResource(R.drawable.round_button_lottoball_new);
                        generateButton.invalidate();
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // When an ad was shown, this dismissal is what ends the screen,
                                // because showInterstitialOrFinish does not finish in that branch.
                                interstitialAd = null;
                                finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // An ad that cannot show leaves the screen as the dismissal does.
                                interstitialAd = null;
                                finish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Cleared as soon as the ad is on screen, so a further tap
                                // finishes instead of showing the same ad again; the finish itself
                                // comes from dismissal or show failure.
                                interstitialAd = null;
                            }
                        });
                    }
                });
        // Registers the list for a context menu; rows are made long-clickable in newView.
        registerForContextMenu(findViewById(android.R.id.list));
        // Runs after the database is opened, since loadResultList queries it.
        loadResultList();
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Closed before resultStore, the database it was queried from.
        cursor.close();
        resultStore.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows only the rows for the round after getLatestRound(), the one LtprGen stores its sets
     * for. The cursor is kept in a field and given to the adapter, which reads it for every row.
     */
    private void loadResultList() {
        nextRound = resultStore.getLatestRound() + 1;
        cursor = resultStore.getResultsByRound(nextRound);
        ResultCursorAdapter resultAdapter = new ResultCursorAdapter(this, cursor);
        ListView lv = findViewById(android.R.id.list);
        lv.setAdapter(resultAdapter);
    }

    /**
     * Picks the ball drawable by tens: 1–10, 11–20, 21–30, 31–40 and 41–45 each get their own; for
     * example 27 gets circle_button_lottoball3.
     */
    private void setBallBackground(TextView view, int number) {
        int drawableRes;
        if (number >= 1 && number <= 10) {
            drawableRes = R.drawable.circle_button_lottoball1;
        } else if (number >= 11 && number <= 20) {
            drawableRes = R.drawable.circle_button_lottoball2;
        } else if (number >= 21 && number <= 30) {
            drawableRes = R.drawable.circle_button_lottoball3;
        } else if (number >= 31 && number <= 40) {
            drawableRes = R.drawable.circle_button_lottoball4;
        } else if (number >= 41 && number <= 45) {
            drawableRes = R.drawable.circle_button_lottoball5;
        } else {
            // 0, negatives and anything above 45 fall through to this sixth drawable.
            drawableRes = R.drawable.circle_button_lottoball6;
        }
        view.setBackgroundResource(drawableRes);
    }

    private class ResultCursorAdapter extends CursorAdapter {
        LayoutInflater mInflater;

        public ResultCursorAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = LayoutInflater.from(context).inflate(R.layout.ltpr_viewresult_row, parent, false);
            // Binds the new row at once and marks it long-clickable so it takes part in the list's
            // context menu.
            bindView(view, context, cursor);
            view.setLongClickable(true);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView dateText = view.findViewById(R.id.txtLotDate);
            TextView timeText = view.findViewById(R.id.txtLotTime);
            TextView ball1 = view.findViewById(R.id.num1);
            TextView ball2 = view.findViewById(R.id.num2);
            TextView ball3 = view.findViewById(R.id.num3);
            TextView ball4 = view.findViewById(R.id.num4);
            TextView ball5 = view.findViewById(R.id.num5);
            TextView ball6 = view.findViewById(R.id.num6);
            LinearLayout rowLayout = view.findViewById(R.id.layBack);
            rowLayout.setBackgroundResource(R.drawable.view_item_selector2);
            // Reads the row by column name: credate and cretime for the date and time lines, n1 to
            // n6 for the six balls.
            dateText.setText(cursor.getString(cursor.getColumnIndex("credate")));
            timeText.setText(cursor.getString(cursor.getColumnIndex("cretime")));
            ball1.setText(cursor.getString(cursor.getColumnIndex("n1")));
            ball2.setText(cursor.getString(cursor.getColumnIndex("n2")));
            ball3.setText(cursor.getString(cursor.getColumnIndex("n3")));
            ball4.setText(cursor.getString(cursor.getColumnIndex("n4")));
            ball5.setText(cursor.getString(cursor.getColumnIndex("n5")));
            ball6.setText(cursor.getString(cursor.getColumnIndex("n6")));
            int number;
            // Each ball's text is parsed back to an int to choose its colour, so every n column
            // must hold an integer string or parseInt throws; for example "7" gives
            // circle_button_lottoball1 with white text.
            number = Integer.parseInt(ball1.getText().toString());
            setBallBackground(ball1, number);
            ball1.setTextColor(Color.parseColor("#FFFFFF"));
            number = Integer.parseInt(ball2.getText().toString());
            setBallBackground(ball2, number);
            ball2.setTextColor(Color.parseColor("#FFFFFF"));
            number = Integer.parseInt(ball3.getText().toString());
            setBallBackground(ball3, number);
            ball3.setTextColor(Color.parseColor("#FFFFFF"));
            number = Integer.parseInt(ball4.getText().toString());
            setBallBackground(ball4, number);
            ball4.setTextColor(Color.parseColor("#FFFFFF"));
            number = Integer.parseInt(ball5.getText().toString());
            setBallBackground(ball5, number);
            ball5.setTextColor(Color.parseColor("#FFFFFF"));
            number = Integer.parseInt(ball6.getText().toString());
            setBallBackground(ball6, number);
            ball6.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    private void populateNativeAd(NativeAd ad, NativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {

                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                            final float scale = parent.getContext().getResources().getDisplayMetrics().density;
                            // Caps image height at 240 dp converted to pixels, rounded by the
                            // +0.5f: at density 2.0 that is 480.5, stored as 480 px.
                            imageView.setMaxHeight((int) (240 * scale + 0.5f));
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
        // The pattern matches every character not at the end, so "Hi!" becomes H, zero-width
        // space, i, zero-width space, !.
        headline = headline.replaceAll(".(?!$)", "$0\u200b");
        ((TextView) adView.getHeadlineView()).setText(headline);
        ((TextView) adView.getHeadlineView()).setEllipsize(TextUtils.TruncateAt.END);

        adView.getMediaView().setMediaContent(ad.getMediaContent());

        // A missing body is made INVISIBLE and keeps its space in the layout, while missing icon
        // and advertiser views below use GONE.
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

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView)adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // The price view is hidden whatever the ad supplies.
        adView.getPriceView().setVisibility(View.GONE);
        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view is registered and filled.
        adView.setNativeAd(ad);
    }

    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(
                this, "YOUR_NATIVE_AD_UNIT_ID");

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                boolean isDestroyed = false;

                // isDestroyed is only called from API 17; below that the flag stays false and only
                // the other two checks apply.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = isDestroyed();
                }
                // An ad that arrives while the screen is going away or being recreated is destroyed
                // and never attached to a view.
                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }
                // Only one native ad is held at a time. The previous one is destroyed before the
                // field is replaced, and onDestroy does the same for the last one.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                FrameLayout frameLayout =
                        findViewById(R.id.frameAdsHolder);
                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_genresult, null);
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

    private void showInterstitialOrFinish() {
        // Resets the counter before showing, so the next interstitial needs two more counted taps:
        // the next tap gives 1 and finishes, the one after gives 2 and tries again.
        if (interstitialAd != null) {
            SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putInt("userGenClickCount", 0);
            prefEditor.commit();
            interstitialAd.show(this);
        } else {
            // No ad ready: leave at once and keep the counter as it is, so the next counted tap
            // tries again.
            finish();
        }
    }
}
