/*
 * Runs the app's main screen: the newest stored draw at the top, a list of saved number sets
 * scored against that draw, a navigation drawer, a native ad, and an interstitial ad that can
 * appear before the number generator opens. Draw data comes from LottoDatabase. reloadList copies
 * the newest draw into the drawDate, winningNumbers and bonusNumber fields and then builds a
 * LottoCursorAdapter, whose bindView reads those fields to color each ball and print a rank, so
 * the fields must be set before the adapter is made. FetchWinningNumbersTask requests newer draws
 * over HTTP, inserts them and calls reloadList on the main thread; onResume starts it when
 * isDataStale finds the saved data too old. Preferences under "myPref" hold the push setting, the
 * floating button's click counter and the URL and title passed to the web screens.
 */
package com.garrirex.lottogood;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the drawer's item listener; every view lookup assumes the ltpr_main
 * layout set in onCreate.
 */
public class LtprMain extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Native ad currently on screen; loadNativeAd destroys it when a newer one arrives, and
     * onDestroy destroys it at the end.
     */
    private NativeAd nativeAd;
    /**
     * Loaded interstitial, or null when none is ready; it is set to null once shown, dismissed or
     * failed to show, so each loaded ad appears at most once.
     */
    private InterstitialAd interstitialAd;

    /**
     * Latest draw date as "yyyy.MM.dd", or "0000.00.00" when no draw is stored; bindView compares
     * each row's credate against it.
     */
    private String drawDate;
    /**
     * The six winning numbers, each padded to two digits and joined by '#': 3, 11, 17, 25, 33, 45
     * becomes "03#11#17#25#33#45". Holds "00" when no draw is stored.
     */
    private String winningNumbers;
    /**
     * Bonus number padded to two digits, such as "07", or "00" when no draw is stored.
     */
    private String bonusNumber;
    /**
     * Round number of the latest draw, or 0 when none is stored; reloadList sets it.
     */
    private int currentRound;

    /**
     * Value from getLatestDrawSeq; rows whose lotqrp column equals it get the highlighted
     * background in bindView.
     */
    private int latestDrawId;
    /**
     * Opened in onCreate and closed in onDestroy; every query, both delete dialogs and the fetch
     * task use this one instance.
     */
    private LottoDatabase database;
    /**
     * Cursor behind the list adapter, kept so that reloadList and onDestroy can close it.
     */
    private Cursor cursor;
    /**
     * Built once in onCreate; each time it is used, create() makes a fresh dialog from it.
     */
    private AlertDialog.Builder deleteAllDialogBuilder;
    /**
     * Confirms deleting a single row. Its positive button reads selectedMenuInfo, so
     * onContextItemSelected must store that before the dialog is shown.
     */
    private AlertDialog.Builder deleteOneDialogBuilder;

    /**
     * Main-thread handler, used only to clear backPressedOnce after the exit window ends.
     */
    private Handler handler = new Handler();
    /**
     * True from onPreExecute until onPostExecute of a fetch; while it is set the options menu
     * refuses a second fetch, and onResume clears it.
     */
    private boolean isFetching = false;
    /**
     * Set by the first back press; a second press while it is still true lets the default back
     * handling run.
     */
    private boolean backPressedOnce;
    /**
     * Row chosen through the context menu, held until the delete dialog's positive button uses its
     * id.
     */
    private AdapterView.AdapterContextMenuInfo selectedMenuInfo = null;

    /**
     * Posted 2000 ms after the first back press to close the double-press window.
     */
    private final Runnable resetBackPressRunnable = new Runnable() {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    };

    /**
     * Fills the header with the newest stored draw. getLatestDraw returns fields separated by runs
     * of 'm', in the order round, date as yyyyMMdd, six numbers, bonus. A string without any 'm'
     * counts as no draw, and placeholder values are shown instead. Afterwards only the six main
     * balls are colored, each from the number now in its text.
     */
    private void showLatestDraw()
    {
        TextView lottoSeq = findViewById(R.id.txtLottoSeq);
        TextView lottoDate = findViewById(R.id.txtLottoDate);
        TextView lottoSubTitle = findViewById(R.id.txtSubTitle);

        TextView btnN1 = findViewById(R.id.btnN1);
        TextView btnN2 = findViewById(R.id.btnN2);
        TextView btnN3 = findViewById(R.id.btnN3);
        TextView btnN4 = findViewById(R.id.btnN4);
        TextView btnN5 = findViewById(R.id.btnN5);
        TextView btnN6 = findViewById(R.id.btnN6);
        TextView btnB1 = findViewById(R.id.btnB1);

        String[] value;
        String buffer = database.getLatestDraw();

        // Splitting on "[m]+" treats repeated separators as one, so value[0] to value[8] map to
        // round, date, n1 to n6 and bonus.
        if (buffer.contains("m")) {
            value = buffer.split("[m]+");
            lottoSeq.setText(value[0]);

            // The date is cut by position: characters 0 to 3 are the year, 4 and 5 the month, and
            // 6 onward the day.
            String wDate = value[1].substring(0, 4);
            String mDate = value[1].substring(4, 6);
            String dDate = value[1].substring(6);

            // parseInt drops leading zeros, so month "03" and day "07" print as 3 and 7.
            String wTitle = wDate + "년 "
                    + String.valueOf(Integer.parseInt(mDate))
                    + "월 "
                    + String.valueOf(Integer.parseInt(dDate))
                    + "일";
            lottoDate.setText(wTitle);

            // The subtitle names the next round: a stored round of 1100 gives "제 1101 회".
            String wSubTitle = "제 " +  String.valueOf(Integer.parseInt(value[0])+1) +
                    " 회  로또예상번호  /  당첨등수";

            lottoSubTitle.setText(wSubTitle);

            btnN1.setText(value[2]);
            btnN2.setText(value[3]);
            btnN3.setText(value[4]);
            btnN4.setText(value[5]);
            btnN5.setText(value[6]);
            btnN6.setText(value[7]);
            // buffer is reused to carry the bonus number to the shared setText below.
            buffer = value[8];
        } else {
            // Placeholders used when the database holds no draw; the balls are still colored from
            // these values.
            lottoSeq.setText("000");
            lottoDate.setText("0000.00.00");
            btnN1.setText("1");
            btnN2.setText("12");
            btnN3.setText("23");
            btnN4.setText("34");
            btnN5.setText("41");
            btnN6.setText("42");
            buffer = "7";
        }

        btnB1.setText(buffer);

        // Each ball's color is read back from its own text, so setText must run first; non-numeric
        // text would make parseInt throw.
        int nHit = Integer.parseInt(btnN1.getText().toString());
        setBallBackground(btnN1, nHit);

        nHit = Integer.parseInt(btnN2.getText().toString());
        setBallBackground(btnN2, nHit);

        nHit = Integer.parseInt(btnN3.getText().toString());
        setBallBackground(btnN3, nHit);

        nHit = Integer.parseInt(btnN4.getText().toString());
        setBallBackground(btnN4, nHit);

        nHit = Integer.parseInt(btnN5.getText().toString());
        setBallBackground(btnN5, nHit);

        nHit = Integer.parseInt(btnN6.getText().toString());
        setBallBackground(btnN6, nHit);
    }

    /**
     * Refreshes everything derived from the database: the shared draw fields, the header,
     * latestDrawId and the list. The fields are written before the adapter is created because
     * bindView reads them for every row. The fetch task and both delete dialogs call this after
     * changing data, which keeps the screen in step with the database.
     */
    private void reloadList()
    {
        // Defaults that remain when no draw is stored.
        winningNumbers = "00";
        bonusNumber = "00";
        currentRound = 0;

        String[] value;
        String buffer = database.getLatestDraw();
        if (buffer.contains("m")) {
            value = buffer.split("[m]+");
            currentRound = Integer.parseInt(value[0]);
            // Converts yyyyMMdd into the dotted "yyyy.MM.dd" form kept in drawDate.
            buffer = value[1].substring(0, 4) + "."
                        + value[1].substring(4, 6) + "."
                        + value[1].substring(6);
            drawDate = buffer;
            // Padding every number to two digits and joining with '#' lets bindView test
            // membership with indexOf. Because '#' is not a digit, a two-digit search can only
            // match a whole field: searching "11" in "01#12" finds nothing, even though a '1' sits
            // on each side of the separator.
            buffer = String.format("%02d", Integer.parseInt(value[2])) +
                    "#" +
                    String.format("%02d", Integer.parseInt(value[3])) +
                    "#" +
                    String.format("%02d", Integer.parseInt(value[4])) +
                    "#" +
                    String.format("%02d", Integer.parseInt(value[5])) +
                    "#" +
                    String.format("%02d", Integer.parseInt(value[6])) +
                    "#" +
                    String.format("%02d", Integer.parseInt(value[7]));
            winningNumbers = buffer;
            buffer = String.format("%02d", Integer.parseInt(value[8]));
            bonusNumber = buffer;
        } else {
            drawDate = "0000.00.00";
        }
        // showLatestDraw queries the database again for the header instead of using the fields
        // just set.
        showLatestDraw();

        // Read before the adapter is built so that bindView compares rows against the current
        // value.
        this.latestDrawId = this.database.getLatestDrawSeq();
        // Each reload closes the previous cursor and replaces the field with a fresh query.
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = this.database.getAllNumbers();
        // The adapter is rebuilt on every reload, so every visible row runs bindView again with
        // the new draw fields.
        LottoCursorAdapter adapter = new LottoCursorAdapter(this, cursor);
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        LinearLayout layNotEntered = findViewById(R.id.layNotEntered);
        // The placeholder layout is shown when the list has no rows and hidden otherwise.
        if (listView.getAdapter().getCount() < 1) {
            layNotEntered.setVisibility(View.VISIBLE);
        } else {
            layNotEntered.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the newest saved date is earlier than a Saturday computed from today.
     * getLatestSavedDate must return an eight-digit numeric string, otherwise parseInt throws.
     */
    private boolean isDataStale()
    {
        String latestRegSavedDate = database.getLatestSavedDate();

        Calendar newCal = Calendar.getInstance();
        int countDay = -7;

        // Saturday of the previous week
        newCal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        // The set call above stays inside the current week, whose first day follows the default
        // locale; this step moves back seven days to the Saturday before.
        newCal.add(Calendar.DATE, countDay);

        Date start = newCal.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String firstDate = formatter.format(start);

        // yyyyMMdd integers sort like calendar dates because year, month and day sit in fixed
        // digit positions; a saved date one day before the computed Saturday compares smaller, so
        // the method returns true.
        final int latestSavedDate = Integer.parseInt(latestRegSavedDate);
        final int convertedDate = Integer.parseInt(firstDate);
        return (latestSavedDate < convertedDate);
    }

    /**
     * Starts the number generator screen. Both the direct path and the interstitial callbacks end
     * here, and a missing activity is ignored without notice.
     */
    private void openGenerator()
    {
        try {
            Intent intent = new Intent(LtprMain.this, LtprGen.class);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {}
    }

    /**
     * Binds a loaded native ad into the inflated ad layout. The asset views are registered with
     * the NativeAdView first, then each is filled or hidden depending on whether the ad supplies
     * it, and setNativeAd comes last so the finished view is what gets attached.
     */
    private void populateNativeAd(NativeAd nativeAd,
                                  NativeAdView adView)
    {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // Images that the media view adds later keep their aspect ratio, because adjustViewBounds
        // is switched on as each image child arrives.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    imageView.setAdjustViewBounds(true);
                }
            }
            @Override
            public void onChildViewRemoved(View parent, View child) { }
        });

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Zero-width spaces let the text wrap at any character
        String coverTitle = nativeAd.getHeadline();
        // The pattern matches every character except the last and appends a zero-width space to
        // it, so "abc" becomes a, ZWSP, b, ZWSP, c.
        coverTitle = coverTitle.replaceAll(".(?!$)", "$0\u200B");

        ((TextView) adView.getHeadlineView()).setText(coverTitle);
        ((TextView) adView.getHeadlineView()).setEllipsize(TextUtils.TruncateAt.END);

        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // A missing body hides its view with INVISIBLE, which keeps its layout space; the missing
        // advertiser below uses GONE instead.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);

            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            coverTitle = nativeAd.getBody();
            coverTitle = coverTitle.replaceAll(".(?!$)", "$0\u200B");
            ((TextView) adView.getBodyView()).setText(coverTitle);
            ((TextView) adView.getBodyView()).setEllipsize(TextUtils.TruncateAt.END);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Tall videos are replaced by the app icon
        MediaContent mediaContent = nativeAd.getMediaContent();
        // By default the media view is shown and the icon hidden. They swap only for a video whose
        // width-to-height ratio is below 0.8 and that comes with an icon; a 9:16 video, at about
        // 0.56, qualifies.
        mediaView.setVisibility(View.VISIBLE);
        adView.getIconView().setVisibility(View.GONE);
        if (mediaContent.hasVideoContent() && nativeAd.getIcon() != null && mediaContent.getAspectRatio() < 0.8) {
            mediaView.setVisibility(View.GONE);
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and star rating are hidden for every ad, whatever the ad supplies.
        adView.getPriceView().setVisibility(View.GONE);
        adView.getStarRatingView().setVisibility(View.GONE);
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Shows a push-message dialog when the intent carries a non-null "msg" string extra, and does
     * nothing otherwise. It serves both a fresh launch (onCreate) and delivery to a running
     * instance (onNewIntent).
     */
    private void showAlarmDialog(Intent intent)
    {
        if (intent == null)
            return;
        if (intent.hasExtra("msg")==false)
            return;
        String messageData = intent.getStringExtra("msg");
        if (messageData == null)
            return;

        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gnwd_alarm_dialog, (ViewGroup) findViewById(R.id.layout_alarm_root));
        ((TextView) view.findViewById(R.id.titledata)).setText(messageData);

        AlertDialog.Builder builder = new AlertDialog.Builder(LtprMain.this);
        builder.setIcon(R.drawable.pushtop);
        builder.setTitle("새소식");
        builder.setView(view);
        // Closing the dialog shows a greeting and also starts a fetch of the latest winning
        // numbers.
        builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.showMessage(getApplicationContext(), "행운이 가득한 하루 되세요~");
                new FetchWinningNumbersTask().execute();
            }
        });
        Dialog alert = builder.create();
        // The dialog drops its title bar and sits at the bottom of the screen; every dialog shown
        // from a builder in this activity goes through the same three steps.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        alert.show();
    }

    /**
     * Requests one native ad, with video starting muted, and places it in frameAdsHolder when it
     * arrives. A failed load is ignored and leaves the holder as it was.
     */
    private void loadNativeAd()
    {
        AdLoader.Builder builder =
                new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad)
            {
                // An ad that arrives after the activity is gone or while it is being recreated is
                // destroyed at once instead of being attached. isDestroyed needs API 17, so older
                // devices rely only on isFinishing and isChangingConfigurations.
                boolean isDestroyed = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isDestroyed = isDestroyed();
                }
                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }

                // The previous ad is destroyed before the field is replaced, so its resources are
                // released.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;

                FrameLayout frameLayout =
                        findViewById(R.id.frameAdsHolder);

                NativeAdView adView = (NativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_main, null);

                populateNativeAd(ad, adView);
                // Old ad views are removed first, so the holder ends up with exactly one ad view.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions admobVideoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions admobNativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(admobVideoOptions)
                .build();

        builder.withNativeAdOptions(admobNativeAdOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Picks the ball drawable by range: 1–10, 11–20, 21–30, 31–40 and 41–45 each get their own,
     * and any other value, such as 0 or 46, gets the sixth.
     */
    private void setBallBackground(TextView view, int value)
    {
        if (value >= 1 && value <= 10) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball1);
        } else if (value >= 11 && value <= 20) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball2);
        } else if (value >= 21 && value <= 30) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball3);
        } else if (value >= 31 && value <= 40) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball4);
        } else if (value >= 41 && value <= 45) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball5);
        } else {
            view.setBackgroundResource(R.drawable.circle_button_lottoball6);
        }
    }

    /**
     * Uses the same range-to-drawable mapping as setBallBackground. bindView calls it for missed
     * balls on rows newer than the draw and for matched balls on older rows.
     */
    private void setBallBackgroundFaded(TextView view, int value)
    {
        if (value >= 1 && value <= 10) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball1);
        } else if (value >= 11 && value <= 20) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball2);
        } else if (value >= 21 && value <= 30) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball3);
        } else if (value >= 31 && value <= 40) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball4);
        } else if (value >= 41 && value <= 45) {
            view.setBackgroundResource(R.drawable.circle_button_lottoball5);
        } else {
            view.setBackgroundResource(R.drawable.circle_button_lottoball6);
        }
    }

    /**
     * Same ranges, mapped to the circle3 drawables; bindView uses it for a matched ball on a row
     * created after the draw.
     */
    private void setWinBallBackground(TextView view, int value)
    {
        if (value >= 1 && value <= 10) {
            view.setBackgroundResource(R.drawable.circle3_button_lottoball1);
        } else if (value >= 11 && value <= 20) {
            view.setBackgroundResource(R.drawable.circle3_button_lottoball2);
        } else if (value >= 21 && value <= 30) {
            view.setBackgroundResource(R.drawable.circle3_button_lottoball3);
        } else if (value >= 31 && value <= 40) {
            view.setBackgroundResource(R.drawable.circle3_button_lottoball4);
        } else if (value >= 41 && value <= 45) {
            view.setBackgroundResource(R.drawable.circle3_button_lottoball5);
        } else {
            view.setBackgroundResource(R.drawable.circle3_button_lottoball6);
        }
    }

    /**
     * Same ranges, mapped to the bon_circle3 drawables; used for the ball equal to the bonus
     * number on a row newer than the draw.
     */
    private void setBonusBallBackground(TextView view, int value)
    {
        if (value >= 1 && value <= 10) {
            view.setBackgroundResource(R.drawable.bon_circle3_button_lottoball1);
        } else if (value >= 11 && value <= 20) {
            view.setBackgroundResource(R.drawable.bon_circle3_button_lottoball2);
        } else if (value >= 21 && value <= 30) {
            view.setBackgroundResource(R.drawable.bon_circle3_button_lottoball3);
        } else if (value >= 31 && value <= 40) {
            view.setBackgroundResource(R.drawable.bon_circle3_button_lottoball4);
        } else if (value >= 41 && value <= 45) {
            view.setBackgroundResource(R.drawable.bon_circle3_button_lottoball5);
        } else {
            view.setBackgroundResource(R.drawable.bon_circle3_button_lottoball6);
        }
    }

    /**
     * Always applies the blank bonus drawable; the value parameter is not read.
     */
    private void setBlankBallBackground(TextView view, int value)
    {
        view.setBackgroundResource(R.drawable.bon_circle_button_lottoball_blank);
    }

    /**
     * Lets the user turn push news on or off. The radio group's first child means enabled and its
     * second disabled. The stored PushEnabledNoti value (1 enabled, 2 disabled, default 1 here)
     * decides which button starts checked.
     */
    private void showAlarmSettingsDialog()
    {
        LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gnwd_setting_dialog, (ViewGroup) findViewById(R.id.layout_setting_root));
        final RadioGroup group = view.findViewById(R.id.radioGroupNew);
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        int pushEnabled = sharedPreferences.getInt("PushEnabledNoti", 1);
        if (pushEnabled == 1) {
            RadioButton newRadioButton = (RadioButton) group.getChildAt(0);
            newRadioButton.setChecked(true);
        } else {
            RadioButton newRadioButton = (RadioButton) group.getChildAt(1);
            newRadioButton.setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LtprMain.this);
        builder.setIcon(R.drawable.pushtop);
        builder.setTitle("알림 설정");
        builder.setView(view);
        builder.setPositiveButton("적용", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();

                // The position of the checked button, not its id, decides the choice. Index 0
                // enables; any other index, including -1 if nothing were checked, disables.
                int radioButtonId = group.getCheckedRadioButtonId();
                View radioButton = group.findViewById(radioButtonId);
                int index = group.indexOfChild(radioButton);

                FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                String msg;
                // The topic subscription and the stored flag change together, so the startup check
                // in onCreate repeats the same choice on the next launch.
                if (index == 0) {
                    edit.putInt("PushEnabledNoti", 1);  // enabled
                    firebaseMessaging.subscribeToTopic("lottogoodnoti");
                    msg = "알림이 허용 되었습니다.";
                } else {
                    edit.putInt("PushEnabledNoti", 2);  // disabled
                    firebaseMessaging.unsubscribeFromTopic("lottogoodnoti");
                    msg = "알림이 차단 되었습니다.";
                }
                // commit writes synchronously, so the value is saved before the confirmation
                // message appears.
                edit.commit();
                AppUtils.showMessage(getApplicationContext(), msg);
            }
        });
        builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast toast = Toast.makeText(getApplicationContext(), "취소 되었습니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        });
        Dialog alert = builder.create();
        // A tap outside does not dismiss the settings dialog.
        alert.setCanceledOnTouchOutside(false);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        alert.show();
    }

    /**
     * Reached once the click threshold is met. With no interstitial loaded it goes straight to the
     * generator and leaves the click counter untouched, so the next click tries the ad path again.
     */
    private void showAdThenGenerator()
    {
        // The click counter is reset before the ad shows. The generator then opens from the
        // dismissal or failed-show callback set in loadInterstitialAd, not from here.
        if (interstitialAd != null) {
            SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("userMainClickCount", 0);
            edit.commit();
            interstitialAd.show(LtprMain.this);
        } else {
            openGenerator();
        }
    }

    /**
     * Dispatches drawer items. The web items hand their URL and title to the next screen through
     * "myPref" rather than intent extras, so the preference is committed before startActivity.
     * Every path ends by closing the drawer and returning true.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_delete_all) {
            Dialog alert = deleteAllDialogBuilder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.getWindow().getAttributes().gravity = Gravity.BOTTOM;
            alert.show();

        } else if (id == R.id.nav_delete_one) {
            // Single deletion happens through the list's long-press context menu, so this item
            // only shows a hint.
            String delMsg = "삭제하려는 로또번호를 꾹 누르면 삭제메뉴가 표시됩니다.";
            AppUtils.showLongMessage(getApplicationContext(), delMsg);

        } else if (id == R.id.nav_alarm_setting) {
            showAlarmSettingsDialog();

        } else if (id == R.id.nav_share) {
            shareApp();

        } else if (id == R.id.nav_help) {
            // The help, notice and policy items differ only in the URL and title written before
            // LtprWeb starts.
            SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("goWebUrl", "https://draw-results.example/policy/lottogood_help.php?v=131");
            edit.putString("goWebTitle", "도움말");
            edit.commit();

            try {
                Intent intent = new Intent(LtprMain.this, LtprWeb.class);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {}

        } else if (id == R.id.nav_news) {
            SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("goWebUrl", "https://draw-results.example/policy/lottogood_notice.php?v=131");
            edit.putString("goWebTitle", "공지사항");
            edit.commit();

            try {
                Intent intent = new Intent(LtprMain.this, LtprWeb.class);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {}

        } else if (id == R.id.nav_lottostore) {
            // The winning-store screen gets two URLs and its own title key, goWebTitleWin, unlike
            // the other web items.
            SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("goWebUrl1", "https://draw-results.example/policy/lottogood_lottowin1.php");
            edit.putString("goWebUrl2", "https://draw-results.example/policy/lottogood_lottowin2.php");
            edit.putString("goWebTitleWin", "로또1등 배출점");
            edit.commit();

            try {
                Intent intent = new Intent(LtprMain.this, LtprWebWin.class);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {}

        } else if (id == R.id.nav_policy) {
            SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("goWebUrl", "https://draw-results.example/policy/lottogood.php");
            edit.putString("goWebTitle", "개인정보처리방침");
            edit.commit();

            try {
                Intent intent = new Intent(LtprMain.this, LtprWeb.class);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {}
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads one interstitial asynchronously into interstitialAd. A failed load leaves the field
     * null, so showAdThenGenerator opens the generator directly. The full-screen callback sends
     * both dismissal and a failed show to openGenerator, which completes the click that triggered
     * the ad.
     */
    public void loadInterstitialAd()
    {
        InterstitialAd.load(this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError)
                    {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad)
                    {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                interstitialAd = null;
                                openGenerator();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                interstitialAd = null;
                                openGenerator();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                // Clearing the field on show means a new ad must load before
                                // another can appear; the floating button requests one whenever
                                // the field is null.
                                interstitialAd = null;
                            }
                        });
                    }
                });
    }

    /**
     * Shares a fixed text through a chooser. It returns without doing anything when no app handles
     * plain-text sends. Otherwise it builds one labeled intent per handler and skips any handler
     * whose package name contains "sbrowser".
     */
    public void shareApp()
    {
        String lineSep = System.getProperty("line.separator");

        String shareTitle = "로또예상번호 / 로또행운";
        String message = "이번주 행운의 로또번호 자동으로 생성합니다. 로또 당첨행운 응원합니다. 당첨번호 당첨등수. #로또행운 앱에서 #로또예상번호 추천 받으세요."
                + lineSep
                + lineSep
                + shareTitle
                + lineSep
                + "https://draw-results.example/lottogood";

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

        PackageManager pkgManager = getPackageManager();
        List<ResolveInfo> resolveInfo = pkgManager.queryIntentActivities(sharingIntent, 0);
        if (resolveInfo == null || resolveInfo.isEmpty()) {
            return;
        }

        // One share target per app, leaving out the Samsung browser
        List<Intent> intentList = new ArrayList<>();
        for (ResolveInfo info : resolveInfo) {

            ActivityInfo activityInfo = info.activityInfo;

            if (activityInfo.packageName.contains("sbrowser")) continue;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setPackage(activityInfo.packageName);
            intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
            intentList.add(new LabeledIntent(intent, activityInfo.packageName, info.labelRes, info.icon));
        }

        Intent chooserIntent;
        // The chooser's base intent depends on the API level. Q and above use the plain send
        // intent, M through P start from an empty intent and rely on the labeled list added below,
        // and older versions take the first labeled intent as the target and offer the rest.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chooserIntent = Intent.createChooser(sharingIntent, "공유하기");
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            chooserIntent = Intent.createChooser(new Intent(), "공유하기");
        }else {
            chooserIntent = Intent.createChooser(intentList.remove(0), "공유하기");
        }

        if (chooserIntent == null)
            return;

        // The labeled intents are added as initial entries on every API level.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) { }
    }

    /**
     * An open drawer is closed first. Otherwise the first press only warns and starts a 2000 ms
     * window, and a second press inside that window lets the default back handling run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            AppUtils.showShortMessage(getApplicationContext(), "뒤로 버튼을 한번 더\n누르시면 종료됩니다.");
            handler.postDelayed(resetBackPressRunnable, 2000);
        }
    }

    /**
     * Handles the one item added in onCreateContextMenu; its id, ContextMenu.FIRST + 2, must match
     * the id used there. The menu info is stored before the dialog opens because the dialog's
     * positive button reads it later.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId) {
            case ContextMenu.FIRST + 2 :
                selectedMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                Dialog alert = deleteOneDialogBuilder.create();
                alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alert.getWindow().getAttributes().gravity = Gravity.BOTTOM;
                alert.show();
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Sets up ads, the database, the floating button, the drawer, the two delete dialogs, the push
     * subscription and the list's context menu. It then shows a push message if the launch intent
     * carries one. The list itself is filled later, when onResume calls reloadList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltpr_main);

        // Mobile Ads is initialized before either ad load starts.
        MobileAds.initialize(this);
        loadNativeAd();
        loadInterstitialAd();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The database is opened here and stays open until onDestroy; reloadList, the dialogs and
        // the fetch task all assume it is open.
        database = new LottoDatabase(this);
        database.open();
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // A missing interstitial is requested now so that a later click can show it.
                if (interstitialAd == null) {
                    loadInterstitialAd();
                }

                // The click count persists across launches in "myPref" and is reset only when an
                // ad is actually shown.
                SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                int count = preferences.getInt("userMainClickCount", 0);
                ++count;
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("userMainClickCount", count);
                edit.commit();

                // Show the interstitial after every 2 or 3 clicks
                Random nRand = new Random();
                // nextInt(2) gives 0 or 1, so the threshold is 2 or 3. At a stored count of 2 the
                // ad path has even odds, and from 3 on it is always taken.
                int threshold = nRand.nextInt(2) + 2;
                if (count >= threshold) {
                    showAdThenGenerator();
                } else {
                    openGenerator();
                }
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );

        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Confirms deleting every saved row. The positive button deletes, then reloadList rebuilds
        // the list so the empty-state view appears.
        deleteAllDialogBuilder = new AlertDialog.Builder(LtprMain.this);
        deleteAllDialogBuilder.setTitle("로또번호 모두삭제");
        deleteAllDialogBuilder.setMessage("자료를 모두 삭제 하시겠습니까?\n삭제된 자료는 복구되지 않습니다.");
        deleteAllDialogBuilder.setIcon(android.R.drawable.ic_menu_delete);
        deleteAllDialogBuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String delMsg = "자료가 모두 삭제 되었습니다.";
                database.deleteAll();
                reloadList();

                AppUtils.showShortMessage(getApplicationContext(), delMsg);
            }
        });
        deleteAllDialogBuilder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Toast toast = Toast.makeText(getApplicationContext(), "삭제가 취소 되었습니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        });

        deleteOneDialogBuilder = new AlertDialog.Builder(LtprMain.this);
        deleteOneDialogBuilder.setTitle("로또번호 개별삭제");
        deleteOneDialogBuilder.setMessage("선택한 자료를 삭제 하시겠습니까?");
        deleteOneDialogBuilder.setIcon(android.R.drawable.ic_menu_delete);
        deleteOneDialogBuilder.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String delOneMsg = "자료가 삭제 되었습니다.";
                // selectedMenuInfo.id is the row id the CursorAdapter reported for the
                // long-pressed item.
                database.delete(selectedMenuInfo.id);
                reloadList();

                AppUtils.showShortMessage(getApplicationContext(), delOneMsg);
            }
        });
        deleteOneDialogBuilder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Toast toast = Toast.makeText(getApplicationContext(), "삭제가 취소 되었습니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        });

        // The default of 0 here marks a first launch. Values 0 and 1 both subscribe and store 1,
        // and value 2 applies the unsubscribe again, so the topic state follows the saved setting
        // on every start.
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        int pushEnabled = sharedPreferences.getInt("PushEnabledNoti", 0);
        if (pushEnabled < 2) {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.subscribeToTopic("lottogoodnoti");
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("PushEnabledNoti", 1);  // enabled
            edit.commit();
        } else if (pushEnabled == 2) {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.unsubscribeFromTopic("lottogoodnoti");
        }

        // Registering the list makes a long press on a row open the delete menu built in
        // onCreateContextMenu.
        ListView listView = findViewById(android.R.id.list);
        registerForContextMenu(listView);

        // The dialog opens only when the starting intent carries a non-null "msg" extra.
        Intent receivedIntent = getIntent();
        if (receivedIntent != null &&
            receivedIntent.hasExtra("msg") &&
            receivedIntent.getStringExtra("msg") != null)
        {
            showAlarmDialog(receivedIntent);
        }
    }

    /**
     * Builds the long-press menu with a single delete item in group 0 at order 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("삭제메뉴");
        menu.setHeaderIcon(android.R.drawable.ic_menu_delete);

        int groupId = 0;
        int menuItemOrder = 0;
        menu.add(groupId,
                ContextMenu.FIRST + 2,
                menuItemOrder, "선택한 로또번호 삭제"
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ltpr_main, menu);
        return true;
    }

    /**
     * Releases the native ad, then the list cursor, then the database, so the cursor is closed
     * while its database is still open.
     */
    @Override
    protected void onDestroy()
    {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        super.onDestroy();
    }

    /**
     * Runs when a push message reaches an instance that is already running. setIntent makes
     * getIntent return the new intent, and the dialog shows its message. The intent is then
     * emptied, so later reads of getIntent find no "msg" extra.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        this.setIntent(intent);
        showAlarmDialog(intent);
        super.onNewIntent(intent);

        intent.replaceExtras(new Bundle());
        intent.setAction("");
        intent.setData(null);
        intent.setFlags(0);
    }

    /**
     * The download action starts a fetch unless one is already running, in which case it only
     * shows a notice.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_downwin) {
            if (isFetching) {
                String message = "최근 당첨번호를 받고 있는 중입니다.";
                AppUtils.showMessage(getApplicationContext(), message);
            } else {
                new FetchWinningNumbersTask().execute();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * isFetching is cleared on every resume. A fetch starts when isDataStale reports old data, and
     * reloadList runs at once with what is already stored; the fetch reloads again when it
     * finishes.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        isFetching = false;
        if (isDataStale()) {
            new FetchWinningNumbersTask().execute();
        }
        reloadList();
    }

    /**
     * Fetches winning numbers and stores them. onPreExecute and onPostExecute run on the main
     * thread and bracket the request with isFetching and the progress text, while doInBackground
     * runs on a worker thread.
     */
    private class FetchWinningNumbersTask extends AsyncTask<String, String, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(String... params)
        {
            JsonHttpClient jsonHttpClient = new JsonHttpClient();
            // The stored trver value is sent as "tr" and the current time, formatted
            // yyyyMMddHHmmss, as "tim". The result, which may be null, goes to onPostExecute.
            String lastWinSeq = database.getLatestTrVersion();
            String strUrl = "https://draw-results.example/calgrp/lottogoodwin.php";
            String nowTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("tr", lastWinSeq);
            queryParams.put("tim", nowTime);
            JSONObject jsonObject = jsonHttpClient.makeHttpRequest(strUrl, "GET", queryParams);
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject)
        {
            String doneMessage = "최근 당첨번호 받기에 실패 하였습니다.";
            // A null result skips parsing, so doneMessage keeps the failure text.
            if (jsonObject != null) {
                try {
                    // Expects an array "lottogoodwin" whose entries carry lotseq, lotdate, n1 to
                    // n6, b1 and trver, and inserts each entry in order. A missing key throws
                    // JSONException and keeps the failure message, but entries inserted before the
                    // bad one stay in the database.
                    JSONArray jsonArray = jsonObject.getJSONArray("lottogoodwin");
                    for (int idx = 0; idx < jsonArray.length(); ++idx) {
                        JSONObject jsonEntry = jsonArray.getJSONObject(idx);
                        int lotseq = jsonEntry.getInt("lotseq");
                        String lotdate = jsonEntry.getString("lotdate");
                        int n1 = jsonEntry.getInt("n1");
                        int n2 = jsonEntry.getInt("n2");
                        int n3 = jsonEntry.getInt("n3");
                        int n4 = jsonEntry.getInt("n4");
                        int n5 = jsonEntry.getInt("n5");
                        int n6 = jsonEntry.getInt("n6");
                        int b1 = jsonEntry.getInt("b1");
                        String trver = jsonEntry.getString("trver");
                        database.insertWinningNumbers(lotseq, n1, n2, n3, n4, n5, n6, b1, lotdate, trver);
                    }
                    // The header is refreshed here; the list follows in the reloadList call below.
                    showLatestDraw();
                    doneMessage = "최근 당첨번호 받기가 완료 되었습니다.";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs after success, a null response or a parse failure alike: the flag clears, the
            // progress text hides, the list reloads and the snackbar tells whether the fetch
            // completed.
            isFetching = false;
            TextView winMessage = findViewById(R.id.txtTransWinMsg);
            winMessage.setVisibility(View.GONE);
            reloadList();
            Snackbar.make(winMessage,
                    doneMessage,
                    Snackbar.LENGTH_SHORT)
                    .setAction("Action", null)
                    .show();
        }

        @Override
        protected void onPreExecute()
        {
            // Set before the request starts, so the options menu rejects a second request while
            // this one runs.
            isFetching = true;
            TextView winMessage = findViewById(R.id.txtTransWinMsg);
            winMessage.setVisibility(View.VISIBLE);
            winMessage.invalidate();
            super.onPreExecute();
        }
    }

    /**
     * Binds each saved number set to a row and scores it against the latest draw held in the
     * activity's fields.
     */
    private class LottoCursorAdapter
            extends CursorAdapter
    {
        LayoutInflater inflater;

        public LottoCursorAdapter(Context context, Cursor cursor)
        {
            super(context, cursor);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context applicationContext, Cursor cr, ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(applicationContext);
            final View view = inflater.inflate(R.layout.ltpr_view_row, parent, false);
            // Binding here fills the new row at once; the view is then made long-clickable so the
            // registered context menu can open on it.
            bindView(view, applicationContext, cr);
            view.setLongClickable(true);
            return view;
        }

        /**
         * Styles one row. The background marks rows tied to latestDrawId, rows newer than the
         * draw, and older rows. Each of the six balls is colored by whether it appears in
         * winningNumbers and whether the row is newer than the draw. The first ball equal to the
         * bonus gets bonus styling, and label9 shows the rank.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            TextView label1 = (TextView) view.findViewById(R.id.txtLotDate);
            TextView label2 = (TextView) view.findViewById(R.id.txtLotTime);
            TextView label3 = (TextView) view.findViewById(R.id.num1);
            TextView label4 = (TextView) view.findViewById(R.id.num2);
            TextView label5 = (TextView) view.findViewById(R.id.num3);
            TextView label6 = (TextView) view.findViewById(R.id.num4);
            TextView label7 = (TextView) view.findViewById(R.id.num5);
            TextView label8 = (TextView) view.findViewById(R.id.num6);
            TextView label9 = (TextView) view.findViewById(R.id.txtWinResult);

            // Positive when the numbers were created after the latest draw
            String credate = cursor.getString(cursor.getColumnIndex("credate"));
            int afterDraw = credate.compareTo(drawDate);

            // A lotqrp equal to latestDrawId takes precedence over the date comparison.
            int qrLotSeq = cursor.getInt(cursor.getColumnIndex("lotqrp"));
            RelativeLayout layoutLotRoot = (RelativeLayout) view.findViewById(R.id.layBack);
            if (qrLotSeq == latestDrawId) {
                layoutLotRoot.setBackgroundResource(R.drawable.view_item_selector);
            } else if (afterDraw > 0) {
                layoutLotRoot.setBackgroundResource(R.drawable.view_item_selector2);
            } else {
                layoutLotRoot.setBackgroundResource(R.drawable.view_item_selector_inactive);
            }

            label1.setText(cursor.getString(cursor.getColumnIndex("credate")));
            label2.setText(cursor.getString(cursor.getColumnIndex("cretime")));
            label3.setText(cursor.getString(cursor.getColumnIndex("n1")));
            label4.setText(cursor.getString(cursor.getColumnIndex("n2")));
            label5.setText(cursor.getString(cursor.getColumnIndex("n3")));
            label6.setText(cursor.getString(cursor.getColumnIndex("n4")));
            label7.setText(cursor.getString(cursor.getColumnIndex("n5")));
            label8.setText(cursor.getString(cursor.getColumnIndex("n6")));

            int matchedBalls = 0;
            // Each number is formatted with "%02d" before searching, so 7 is looked for as "07"
            // and matches only a whole "07" field in winningNumbers.
            int hit = winningNumbers
                    .indexOf(String.format("%02d",
                            cursor.getInt(cursor.getColumnIndex("n1"))));
            // Each ball has four outcomes. A match on a newer row gets the circle3 drawable; a
            // match on an older row gets the plain ball; a miss on a newer row gets the plain ball
            // with white text; a miss on an older row gets the blank ball with grey text. The same
            // pattern repeats for n2 to n6.
            if (hit > -1) {
                if (afterDraw > 0) {
                    setWinBallBackground(label3, Integer.parseInt(label3.getText().toString()));
                } else {
                    setBallBackgroundFaded(label3, Integer.parseInt(label3.getText().toString()));
                }
                label3.setTextColor(Color.parseColor("#FFFFFF"));
                // matchedBalls counts hits across the six columns and decides the rank below.
                ++matchedBalls;
            } else {
                if (afterDraw > 0) {
                    setBallBackgroundFaded(label3, Integer.parseInt(label3.getText().toString()));
                    label3.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    label3.setBackgroundResource(R.drawable.view_lottoball_blank);
                    label3.setTextColor(Color.parseColor("#9E9E9E"));
                }
            }

            hit = winningNumbers.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n2"))));
            if (hit > -1) {
                int nBall = Integer.parseInt(label4.getText().toString());
                if (afterDraw > 0) {
                    setWinBallBackground(label4, nBall);
                } else {
                    setBallBackgroundFaded(label4, nBall);
                }
                label4.setTextColor(Color.parseColor("#FFFFFF"));
                ++matchedBalls;
            } else {
                if (afterDraw > 0) {
                    setBallBackgroundFaded(label4, Integer.parseInt(label4.getText().toString()));
                    label4.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    label4.setBackgroundResource(R.drawable.view_lottoball_blank);
                    label4.setTextColor(Color.parseColor("#9E9E9E"));
                }
            }

            hit = winningNumbers.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n3"))));
            if (hit > -1) {
                int nBall = Integer.parseInt(label5.getText().toString());
                if (afterDraw > 0) {
                    setWinBallBackground(label5, nBall);
                } else {
                    setBallBackgroundFaded(label5, nBall);
                }
                label5.setTextColor(Color.parseColor("#FFFFFF"));
                ++matchedBalls;
            } else {
                if (afterDraw > 0) {
                    setBallBackgroundFaded(label5, Integer.parseInt(label5.getText().toString()));
                    label5.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    label5.setBackgroundResource(R.drawable.view_lottoball_blank);
                    label5.setTextColor(Color.parseColor("#9E9E9E"));
                }
            }

            hit = winningNumbers.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n4"))));
            if (hit > -1) {
                int nBall = Integer.parseInt(label6.getText().toString());
                if (afterDraw > 0) {
                    setWinBallBackground(label6, nBall);
                } else {
                    setBallBackgroundFaded(label6, nBall);
                }
                label6.setTextColor(Color.parseColor("#FFFFFF"));
                ++matchedBalls;
            } else {
                if (afterDraw > 0) {
                    setBallBackgroundFaded(label6, Integer.parseInt(label6.getText().toString()));
                    label6.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    label6.setBackgroundResource(R.drawable.view_lottoball_blank);
                    label6.setTextColor(Color.parseColor("#9E9E9E"));
                }
            }

            hit = winningNumbers.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n5"))));
            if (hit > -1) {
                int nBall = Integer.parseInt(label7.getText().toString());
                if (afterDraw > 0) {
                    setWinBallBackground(label7, nBall);
                } else {
                    setBallBackgroundFaded(label7, nBall);
                }
                label7.setTextColor(Color.parseColor("#FFFFFF"));
                ++matchedBalls;
            } else {
                if (afterDraw > 0) {
                    setBallBackgroundFaded(label7, Integer.parseInt(label7.getText().toString()));
                    label7.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    label7.setBackgroundResource(R.drawable.view_lottoball_blank);
                    label7.setTextColor(Color.parseColor("#9E9E9E"));
                }
            }

            hit = winningNumbers.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n6"))));
            if (hit > -1) {
                if (afterDraw > 0) {
                    setWinBallBackground(label8, Integer.parseInt(label8.getText().toString()));
                } else {
                    setBallBackgroundFaded(label8, Integer.parseInt(label8.getText().toString()));
                }
                label8.setTextColor(Color.parseColor("#FFFFFF"));
                ++matchedBalls;
            } else {
                if (afterDraw > 0) {
                    setBallBackgroundFaded(label8, Integer.parseInt(label8.getText().toString()));
                    label8.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    label8.setBackgroundResource(R.drawable.view_lottoball_blank);
                    label8.setTextColor(Color.parseColor("#9E9E9E"));
                }
            }

            // Both branches below run the same chain. n1 to n6 are compared with bonusNumber in
            // order, and only the first equal one is restyled, so isBonusMatched ends at 0 or 1
            // and that ball's earlier styling is overwritten.
            int isBonusMatched = 0;
            // Whether five balls matched does not change the bonus styling; it matters only for
            // the rank.
            if (matchedBalls == 5) {
                hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n1"))));
                if (hit > -1) {
                    int nBall = Integer.parseInt(label3.getText().toString());
                    if (afterDraw > 0) {
                        setBonusBallBackground(label3, nBall);
                        label3.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        // On rows older than the draw, the bonus ball is shown blank with grey
                        // text instead of highlighted.
                        setBlankBallBackground(label3, nBall);
                        label3.setTextColor(Color.parseColor("#9E9E9E"));
                    }
                    ++isBonusMatched;
                } else {
                    hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n2"))));
                    if (hit > -1) {
                        int nBall = Integer.parseInt(label4.getText().toString());
                        if (afterDraw > 0) {
                            setBonusBallBackground(label4, nBall);
                            label4.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            setBlankBallBackground(label4, nBall);
                            label4.setTextColor(Color.parseColor("#9E9E9E"));
                        }
                        ++isBonusMatched;
                    } else {
                        hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n3"))));
                        if (hit > -1) {
                            int nBall = Integer.parseInt(label5.getText().toString());
                            if (afterDraw > 0) {
                                setBonusBallBackground(label5, nBall);
                                label5.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                setBlankBallBackground(label5, nBall);
                                label5.setTextColor(Color.parseColor("#9E9E9E"));
                            }
                            ++isBonusMatched;
                        } else {
                            hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n4"))));
                            if (hit > -1) {
                                int nBall = Integer.parseInt(label6.getText().toString());
                                if (afterDraw > 0) {
                                    setBonusBallBackground(label6, nBall);
                                    label6.setTextColor(Color.parseColor("#FFFFFF"));
                                } else {
                                    setBlankBallBackground(label6, nBall);
                                    label6.setTextColor(Color.parseColor("#9E9E9E"));
                                }
                                ++isBonusMatched;
                            } else {
                                hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n5"))));
                                if (hit > -1) {
                                    if (afterDraw > 0) {
                                        setBonusBallBackground(label7, Integer.parseInt(label7.getText().toString()));
                                        label7.setTextColor(Color.parseColor("#FFFFFF"));
                                    } else {
                                        setBlankBallBackground(label7, Integer.parseInt(label7.getText().toString()));
                                        label7.setTextColor(Color.parseColor("#9E9E9E"));
                                    }
                                    ++isBonusMatched;
                                } else {
                                    hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n6"))));
                                    if (hit > -1) {
                                        int nBall = Integer.parseInt(label8.getText().toString());
                                        if (afterDraw > 0) {
                                            setBonusBallBackground(label8, nBall);
                                            label8.setTextColor(Color.parseColor("#FFFFFF"));
                                        } else {
                                            setBlankBallBackground(label8, nBall);
                                            label8.setTextColor(Color.parseColor("#9E9E9E"));
                                        }
                                        ++isBonusMatched;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n1"))));
                if (hit > -1) {
                    int nBall = Integer.parseInt(label3.getText().toString());
                    if (afterDraw > 0) {
                        setBonusBallBackground(label3, nBall);
                        label3.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        setBlankBallBackground(label3, nBall);
                        label3.setTextColor(Color.parseColor("#9E9E9E"));
                    }
                    ++isBonusMatched;
                } else {
                    hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n2"))));
                    if (hit > -1) {
                        int nBall = Integer.parseInt(label4.getText().toString());
                        if (afterDraw > 0) {
                            setBonusBallBackground(label4, nBall);
                            label4.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            setBlankBallBackground(label4, nBall);
                            label4.setTextColor(Color.parseColor("#9E9E9E"));
                        }
                        ++isBonusMatched;
                    } else {
                        hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n3"))));
                        if (hit > -1) {
                            int nBall = Integer.parseInt(label5.getText().toString());
                            if (afterDraw > 0) {
                                setBonusBallBackground(label5, nBall);
                                label5.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                setBlankBallBackground(label5, nBall);
                                label5.setTextColor(Color.parseColor("#9E9E9E"));
                            }
                            ++isBonusMatched;
                        } else {
                            hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n4"))));
                            if (hit > -1) {
                                int nBall = Integer.parseInt(label6.getText().toString());
                                if (afterDraw > 0) {
                                    setBonusBallBackground(label6, nBall);
                                    label6.setTextColor(Color.parseColor("#FFFFFF"));
                                } else {
                                    setBlankBallBackground(label6, nBall);
                                    label6.setTextColor(Color.parseColor("#9E9E9E"));
                                }
                                ++isBonusMatched;
                            } else {
                                hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n5"))));
                                if (hit > -1) {
                                    if (afterDraw > 0) {
                                        setBonusBallBackground(label7, Integer.parseInt(label7.getText().toString()));
                                        label7.setTextColor(Color.parseColor("#FFFFFF"));
                                    } else {
                                        setBlankBallBackground(label7, Integer.parseInt(label7.getText().toString()));
                                        label7.setTextColor(Color.parseColor("#9E9E9E"));
                                    }
                                    ++isBonusMatched;
                                } else {
                                    hit = bonusNumber.indexOf(String.format("%02d", cursor.getInt(cursor.getColumnIndex("n6"))));
                                    if (hit > -1) {
                                        int nBall = Integer.parseInt(label8.getText().toString());
                                        if (afterDraw > 0) {
                                            setBonusBallBackground(label8, nBall);
                                            label8.setTextColor(Color.parseColor("#FFFFFF"));
                                        } else {
                                            setBlankBallBackground(label8, nBall);
                                            label8.setTextColor(Color.parseColor("#9E9E9E"));
                                        }
                                        ++isBonusMatched;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Ranks: 6 hits give "1 등", 5 hits plus the bonus "2 등", 5 hits "3 등", 4 hits "4 등", 3
            // hits "5 등", and fewer "x". For example, five hits with n2 equal to the bonus gives
            // "2 등".
            String matchedText = "5 등";
            // The bonus case is tested before the plain five-hit case, so a five-hit row with the
            // bonus never falls through to "3 등".
            if (matchedBalls == 5 && isBonusMatched >= 1) {
                matchedText = "2 등";
            } else if (matchedBalls == 3) {
                matchedText = "5 등";
            } else if (matchedBalls == 4) {
                matchedText = "4 등";
            } else if (matchedBalls == 5) {
                matchedText = "3 등";
            } else if (matchedBalls == 6) {
                matchedText = "1 등";
            } else {
                matchedText = "x";
            }
            // The rank text is cleared when winningNumbers holds six "00" fields.
            if (winningNumbers.equals("00#00#00#00#00#00")) {
                matchedText = "";
            }
            // Rows newer than the draw cannot be ranked yet, so the diamond marker replaces any
            // rank; this check runs last and wins over the clearing above.
            if (afterDraw > 0) {
                matchedText = "◇";
            }
            label9.setText(matchedText);
        }
    }
}
