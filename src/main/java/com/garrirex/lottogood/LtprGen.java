/*
 * An Android screen that fetches cached rule data from a web endpoint and generates lottery games
 * of six numbers from 1 to 45. It stores the games in LottoDatabase and then opens LtprGenResult.
 * A click on the generate button runs WinRecordTask: its background step sends a GET request, and
 * its result step caches the returned strings and counts in the "myPref" SharedPreferences, calls
 * generateGames five times and moves on after one second. Each rule string is a run of two-digit
 * numbers; generateGames draws some from two such strings, saves them as "FixedValue", fills up to
 * six with seeded random numbers and inserts the sorted game. Two check boxes, also saved in
 * preferences, choose which strings feed the five games, and a panel can list one cached string at
 * a time.
 */
package com.garrirex.lottogood;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LtprGen extends AppCompatActivity {
    /**
     * These three lists are static, so every instance of the activity shares them. pickedNumbers
     * holds the game being built and fixedNumbers the numbers drawn from the rule strings.
     * shuffleBuffer is scratch space that getRuleText and generateGames both clear and refill.
     */
    private static ArrayList<Integer> pickedNumbers = new ArrayList<>();
    private static ArrayList<Integer> fixedNumbers = new ArrayList<>();
    private static ArrayList<Integer> shuffleBuffer = new ArrayList<>();
    private TextView ruleTitleText, ruleDetailNumText;
    private RelativeLayout ruleDetailLayout;
    private NativeAd nativeAd;
    private String fixedValueText;
    /**
     * Set for each game in generateGames from the wall clock and the game index, then passed to
     * insertGame as strings.
     */
    private Long seedTime, seedOffset;
    private LottoDatabase drawStore;
    /**
     * The round of the latest draw in the database, set in onCreate; getRuleText shows cached data
     * only when the cached "lotseq" equals it.
     */
    private int latestRound;
    /**
     * Time of the last accepted generate click on the elapsedRealtime clock, used to ignore clicks
     * less than 1500 ms apart.
     */
    private long lastClickTime = 0;
    /**
     * Games per generateGames call; generateGames resets it to 1 before its loop.
     */
    private int gameCount = 1;

    private Button genButton;

    /**
     * Returns one cached rule string as readable numbers for the rule panel. p picks the key: 51
     * "shwv5", 52 "nshv5", 31 "shwv3", 32 "nshv3"; any other value gives an empty buffer and an
     * empty result.
     */
    private String getRuleText(int p) {
        String retVal = "";
        SharedPreferences prefs = getSharedPreferences("myPref",MODE_PRIVATE);
        int cachedRound = prefs.getInt("lotseq", 0);
        String sw5N = prefs.getString("shwv5", "");
        String ns5N = prefs.getString("nshv5", "");
        String sw3N = prefs.getString("shwv3", "");
        String ns3N = prefs.getString("nshv3", "");

        // When the cache belongs to another round, a notice asking the user to generate numbers
        // first is returned instead. With no draw info in the database latestRound is -1, so this
        // path is always taken.
        if (cachedRound != latestRound) {
            return "로또예상번호 회차에 대한 정보가 준비중입니다." + " " + "로또번호 생성을 하신 후에 다시 확인해 주세요." ;
        }
        String buffer = "";
        if (p == 51) {
            buffer = sw5N.trim();
        } else if (p == 52) {
            buffer = ns5N.trim();
        } else if (p == 31) {
            buffer = sw3N.trim();
        } else if (p == 32) {
            buffer = ns3N.trim();
        }

        // numbers are stored as consecutive two-digit pairs
        int unit = 2;
        shuffleBuffer.clear();
        // Example: "030712" is cut into "03", "07", "12" and parsed to 3, 7, 12; an odd length
        // leaves a one-character last chunk. A non-numeric chunk throws NumberFormatException,
        // which is not caught here.
        for (int i = 0; i < buffer.length(); i = i + unit) {
            int endIndex = i + unit;
            if (endIndex > buffer.length()) {
                endIndex = buffer.length();
            }
            int tmpNum = Integer.parseInt(buffer.substring(i, endIndex));
            shuffleBuffer.add(tmpNum);
        }

        // Numbers are joined with the U+318D character between them and none at the ends; an empty
        // buffer returns "".
        for (int i = 0; i < shuffleBuffer.size(); i++) {
            if (i > 0) {
                retVal += "\u318d";
            }
            retVal += String.valueOf(shuffleBuffer.get(i));
        }
        return retVal;
    }

    /**
     * Binds the assets of a loaded native ad to the views of the inflated NativeAdView.
     * setNativeAd comes last, after every asset view is registered and filled.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        MediaContent mediaContent = nativeAd.getMediaContent();
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Image children added to the media view adjust their bounds, so they keep their aspect
        // ratio.
        mediaView.setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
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

        // The regex adds a zero-width space after every character except the last, e.g. "abc"
        // becomes a, ZWSP, b, ZWSP, c. This lets the text wrap at any point before END ellipsizing
        // trims it.
        String headline = nativeAd.getHeadline().replaceAll(".(?!$)", "$0\u200b");
        ((TextView) adView.getHeadlineView()).setText(headline);
        ((TextView) adView.getHeadlineView()).setEllipsize(TextUtils.TruncateAt.END);
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // A missing body, call to action or advertiser hides its view with INVISIBLE, which keeps
        // its space in the layout, unlike GONE.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            String body = nativeAd.getBody().replaceAll(".(?!$)", "$0\u200b");
            ((TextView) adView.getBodyView()).setText(body);
            ((TextView) adView.getBodyView()).setEllipsize(TextUtils.TruncateAt.END);
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // The media view is shown and the icon hidden by default. The icon replaces the media only
        // for a video ad that has an icon and whose width is under 0.8 of its height.
        mediaView.setVisibility(View.VISIBLE);
        adView.getIconView().setVisibility(View.GONE);

        if (mediaContent.hasVideoContent() && nativeAd.getIcon() != null) {
            if (mediaContent.getAspectRatio() < 0.8) {
                mediaView.setVisibility(View.GONE);
                ((ImageView) adView.getIconView())
                        .setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }
        // Price and star rating are never shown.
        adView.getPriceView().setVisibility(View.GONE);
        adView.getStarRatingView().setVisibility(View.GONE);

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad and, once loaded, places it in frameAdsHolder; a failed load leaves
     * the holder as it is, since onAdFailedToLoad is empty.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

        builder
                .forNativeAd(
                        new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                // isDestroyed exists only from API 17, so older devices check just
                                // isFinishing and isChangingConfigurations. An ad arriving after
                                // the activity is gone or being recreated is destroyed at once
                                // instead of attached.
                                boolean isDestroyed = false;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    isDestroyed = isDestroyed();
                                }
                                if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                    nativeAd.destroy();
                                    return;
                                }
                                // Only one ad is kept: the previous one is destroyed before the
                                // field is replaced, and onDestroy releases the last one.
                                if (LtprGen.this.nativeAd != null) {
                                    LtprGen.this.nativeAd.destroy();
                                }
                                LtprGen.this.nativeAd = nativeAd;
                                FrameLayout frameLayout = findViewById(R.id.frameAdsHolder);
                                // Assumes that your ad layout is in a file call ad_unified_gen.xml in the res/layout folder
                                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified_gen, null);
                                // This method sets the text, images and the native ad, etc into the ad view.
                                populateAdView(nativeAd, adView);
                                // Clearing the holder first keeps a single ad view in it across
                                // reloads.
                                frameLayout.removeAllViews();
                                frameLayout.addView(adView);
                            }
                        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }
                }).build().loadAd(new AdRequest.Builder().build());

    }

    /**
     * Turns fixedValueText from the ".a..b." form into sorted "a.b" form and commits it as
     * "FixedValue". Example: ".17..3..40." becomes "17m3m40" after the two replacements, splits
     * into 17, 3, 40, sorts to 3, 17, 40 and is stored as "3.17.40". The double dots must become
     * "m" before single dots are removed. Tokens that fail to parse are dropped, and empty input
     * stores "".
     */
    private void saveFixedValue() {
        fixedValueText = fixedValueText.replaceAll("[.][.]", "m");
        fixedValueText = fixedValueText.replaceAll("[.]", "");
        ArrayList<Integer> uniqueList = new ArrayList<>();
        String[] tokens = fixedValueText.split("[m]+");
        for (int i = 0; i < tokens.length; i++) {
            try {
                if (!tokens[i].isEmpty()) {
                    uniqueList.add(Integer.parseInt(tokens[i]));
                }
            } catch (NumberFormatException e) {
            }
        }
        Collections.sort(uniqueList);
        String joined = "";
        for (int i = 0; i < uniqueList.size(); i++) {
            joined += "." + uniqueList.get(i);
        }
        // Drops the leading dot added by the loop, so ".3.17" becomes "3.17" and "" stays "".
        if (joined.length() > 0) {
            joined = joined.substring(1);
        }
        fixedValueText = joined;
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        prefsEdit.putString("FixedValue", fixedValueText);
        // commit writes synchronously, so the value is saved before generateGames goes on.
        prefsEdit.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Returns a number from 1 to end-start+1 that is not yet in randomNum; start only sets the
     * width, so (1, 45) gives 1 to 45. Each call builds a new Random from seed, so calls with the
     * same seed replay one sequence, each skipping values earlier calls added. If the sequence
     * starts 9, 30 and the list holds 9, the call returns 30. If the list already holds every
     * value in the range, the loop never ends.
     */
    public int randomUniqueNumber(int start, int end, ArrayList<Integer> randomNum, Long seed) {
        Random ran = new Random(seed);
        int rangeNum = (end - start) + 1;
        int nonDuplicatedNum = 0;
        do {
            nonDuplicatedNum = ran.nextInt(rangeNum) + 1;
        } while (randomNum.contains(nonDuplicatedNum));
        return nonDuplicatedNum;
    }

    /**
     * Builds and stores one game for round targetRnd. Up to rang1 numbers are drawn from datatxt1
     * and up to rang2 from datatxt2, each a run of two-digit numbers. These fixed numbers are
     * topped up or cut to six. Counts above a list's size take the whole list. Counts of 0, or
     * empty strings, give six random numbers.
     */
    public void generateGames(String datatxt1, String datatxt2, int rang1, int rang2, int targetRnd) {
        pickedNumbers.clear();
        // 1.set data

        String txtData = datatxt1.trim();
        shuffleBuffer.clear();
        int unit = 2;
        for (int i = 0; i < txtData.length(); i = i + unit) {
            int endIndex = i + unit;
            if (endIndex > txtData.length()) {
                endIndex = txtData.length();
            }
            int tmpNum = Integer.parseInt(txtData.substring(i, endIndex));
            shuffleBuffer.add(tmpNum);
        }

        // 2.shuffle and save

        long seed1 = System.nanoTime();
        // Each shuffle uses a fresh Random seeded from nanoTime. Taking the first rang1 entries
        // afterwards is a random draw without repeats from that list.
        Collections.shuffle(shuffleBuffer, new Random(seed1));
        seed1 = System.nanoTime();
        Collections.shuffle(shuffleBuffer, new Random(seed1));

        // The size bound stops at the end of the list when rang1 is larger than it.
        for (int i = 0; i < rang1 && i <= (shuffleBuffer.size() - 1); i++) {
            pickedNumbers.add(shuffleBuffer.get(i));
        }

        // 3.set data

        txtData = datatxt2.trim();
        shuffleBuffer.clear();
        for (int i = 0; i < txtData.length(); i = i + unit) {
            int endIndex = i + unit;
            if (endIndex > txtData.length()) {
                endIndex = txtData.length();
            }
            int tmpNum = Integer.parseInt(txtData.substring(i, endIndex));
            shuffleBuffer.add(tmpNum);
        }

        // 4.shuffle and save

        long seed2 = System.nanoTime();
        Collections.shuffle(shuffleBuffer, new Random(seed2));
        seed2 = System.nanoTime();
        Collections.shuffle(shuffleBuffer, new Random(seed2));
        for (int i = 0; i < rang2 && i <= (shuffleBuffer.size() - 1); i++) {
            pickedNumbers.add(shuffleBuffer.get(i));
        }

        // 5.fixedValue set data

        fixedValueText = "";
        // Each number is wrapped as ".n." and appended only if that exact token is absent, so a
        // number drawn from both lists appears once: 7, 12, 7 gives ".7..12.". The dots on both
        // sides stop 1 from matching inside ".12.".
        for (int i = 0; i < pickedNumbers.size(); i++) {
            if (!fixedValueText
                    .contains("." + pickedNumbers.get(i).toString() + ".")) {
                fixedValueText = fixedValueText + "."
                        + pickedNumbers.get(i).toString() + ".";
            }
        }
        // After this call fixedValueText is in sorted "a.b" form, which the split below reads.
        saveFixedValue();
        fixedNumbers.clear();

        // 6.fixedval find and save for calc

        if (fixedValueText.trim().length() > 0) {
            String[] tokens = fixedValueText.split("[.]+");
            for (int i = 0; i < tokens.length; i++) {
                try {
                    if (!tokens[i].isEmpty()) {
                        fixedNumbers.add(Integer.parseInt(tokens[i]));
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        // fi picks the branch below: fewer than 6 fixed numbers are topped up at random, more than
        // 6 are cut to a random 6, and exactly 6 are used as they are.
        int fi = fixedNumbers.size();
        gameCount = 1;

        // 7.make games by repeat count

        for (int i = 1; i <= gameCount; i++) {
            pickedNumbers.clear();
            // With one game seedOffset is 0, so each random number comes from seedTime alone;
            // insertGame records both values with the game.
            seedTime = System.currentTimeMillis();
            seedOffset = (long) (i - 1);
            for (int ip = 0; ip < fi; ip++) {
                pickedNumbers.add(fixedNumbers.get(ip));
            }
            if (fi < 6) {
                for (int j = fi; j < 6; j++) {
                    // pickedNumbers itself is passed as the exclusion list, so a number already
                    // fixed or drawn is never repeated.
                    pickedNumbers.add(randomUniqueNumber(1, 45, pickedNumbers, (seedTime + seedOffset)));
                }
            } else if (fi > 6) {
                // The fixed numbers are copied to shuffleBuffer, shuffled twice, and the first six
                // kept.
                shuffleBuffer.clear();
                for (int ii = 0; ii < pickedNumbers.size(); ii++) {
                    shuffleBuffer.add(pickedNumbers.get(ii));
                }
                long seed3 = System.nanoTime();
                Collections.shuffle(shuffleBuffer, new Random(seed3));
                seed3 = System.nanoTime();
                Collections.shuffle(shuffleBuffer, new Random(seed3));
                pickedNumbers.clear();
                for (int ii = 0; ii < 6; ii++) {
                    pickedNumbers.add(shuffleBuffer.get(ii));
                }
            }
            // The six numbers are sorted ascending before going to the database as six separate
            // values.
            Collections.sort(pickedNumbers);
            drawStore.insertGame(0, targetRnd, 1, 3,
                    pickedNumbers.get(0), pickedNumbers.get(1), pickedNumbers.get(2),
                    pickedNumbers.get(3), pickedNumbers.get(4), pickedNumbers.get(5), 1, Long.toString(seedTime),
                    Long.toString(seedOffset));
        }
    }

    /**
     * Fetches rule data off the main thread; back on it, caches the data, makes five games and
     * opens the result screen. onPreExecute disables the button and onPostExecute enables it
     * again.
     */
    private class WinRecordTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            JsonHttpClient jsonHttpClient = new JsonHttpClient();
            SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
            // The stored "trver", or a fixed default before any response, is sent as "tr", with
            // the current time as "tim" in yyyyMMddHHmmss form.
            String trVer = prefs.getString("trver", "200101010001");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Calendar cal = Calendar.getInstance();
            String luTime = sdf.format(cal.getTime());
            HashMap<String, String> params = new HashMap<>();
            params.put("tr", trVer);
            params.put("tim", luTime);
            // The result goes straight to onPostExecute, where null skips the cache update.
            JSONObject json = jsonHttpClient.makeHttpRequest("https://api.example/calgrp/lottogoodwinrecm.php", "GET",
                    params);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // recordCount only selects the toast message below.
            int recordCount = 0;
            if (json != null) {
                try {
                    // Every record writes the same keys, so the last record in the array is the
                    // one cached. A missing key throws JSONException; records before it stay
                    // committed, but recordCount goes back to 0.
                    JSONArray dataJsonArr = json.getJSONArray("lottogoodwinrecm");
                    recordCount = dataJsonArr.length();
                    for (int i = 0; i < dataJsonArr.length(); i++) {
                        JSONObject c = dataJsonArr.getJSONObject(i);

                        int lc_no = c.getInt("lotseq");
                        String lc_date = c.getString("lotdate");
                        String lc_sd5 = c.getString("shwv5");
                        String lc_nd5 = c.getString("nshv5");
                        int lc_sh5 = c.getInt("shwc5");
                        int lc_ns5 = c.getInt("nshc5");
                        String lc_sd3 = c.getString("shwv3");
                        String lc_nd3 = c.getString("nshv3");
                        int lc_sh3 = c.getInt("shwc3");
                        int lc_ns3 = c.getInt("nshc3");
                        String lc_ver = c.getString("trver");
                        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putInt("lotseq", lc_no);
                        prefsEditor.putString("lotdate", lc_date);
                        prefsEditor.putString("shwv5", lc_sd5);
                        prefsEditor.putString("nshv5", lc_nd5);
                        prefsEditor.putInt("shwc5", lc_sh5);
                        prefsEditor.putInt("nshc5", lc_ns5);
                        prefsEditor.putString("shwv3", lc_sd3);
                        prefsEditor.putString("nshv3", lc_nd3);
                        prefsEditor.putInt("shwc3", lc_sh3);
                        prefsEditor.putInt("nshc3", lc_ns3);
                        prefsEditor.putString("trver", lc_ver);
                        prefsEditor.commit();
                    }
                } catch (JSONException e) {
                    // A malformed response does not count as an update.
                    recordCount = 0;
                    e.printStackTrace();
                }
            }

            genButton.setEnabled(true);
            genButton.setText("로또번호 생성");
            genButton.setBackgroundResource(R.drawable.round_button_lottoball_new);
            // Values are read back after the update, so a failed or empty response uses whatever
            // an earlier run cached. With nothing cached, strings are empty and counts 0, and
            // every game is six random numbers.
            SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
            int cachedRound = prefs.getInt("lotseq", 0);
            String sw5N = prefs.getString("shwv5", "");
            String ns5N = prefs.getString("nshv5", "");
            int sh5 = prefs.getInt("shwc5", 0);
            int ns5 = prefs.getInt("nshc5", 0);
            String sw3N = prefs.getString("shwv3", "");
            String ns3N = prefs.getString("nshv3", "");
            int sh3 = prefs.getInt("shwc3", 0);
            int ns3 = prefs.getInt("nshc3", 0);

            int ckW5 = prefs.getInt("isCheckedW5", 0);
            int ckW3 = prefs.getInt("isCheckedW3", 0);
            // Games are stored for the round after the latest one in the database.
            int targetRound = drawStore.getLatestRound() + 1;

            // Each branch makes five games, and the first is always fully random because it takes
            // 0 numbers from each list. Only W3 checked uses shwv3 and nshv3 with 4+2 and 5+1
            // splits; only W5 checked does the same with shwv5 and nshv5. Both checked mixes them.
            // Neither uses the cached counts, each pair once in each order.
            if (ckW5 == 0 && ckW3 == 1) {
                generateGames(sw3N, ns3N, 0, 0, targetRound);
                generateGames(sw3N, ns3N, 4, 2, targetRound);
                generateGames(sw3N, ns3N, 4, 2, targetRound);
                generateGames(sw3N, ns3N, 5, 1, targetRound);
                generateGames(sw3N, ns3N, 5, 1, targetRound);
            } else if (ckW5 == 1 && ckW3 == 0) {
                generateGames(sw5N, ns5N, 0, 0, targetRound);
                generateGames(sw5N, ns5N, 4, 2, targetRound);
                generateGames(sw5N, ns5N, 4, 2, targetRound);
                generateGames(sw5N, ns5N, 5, 1, targetRound);
                generateGames(sw5N, ns5N, 5, 1, targetRound);
            } else if (ckW5 == 1 && ckW3 == 1) {
                generateGames(sw5N, ns5N, 0, 0, targetRound);
                generateGames(sw3N, ns3N, 5, 1, targetRound);
                generateGames(sw3N, ns3N, 4, 2, targetRound);
                generateGames(sw5N, ns5N, 5, 1, targetRound);
                generateGames(sw5N, ns5N, 4, 2, targetRound);
            } else {
                generateGames(sw5N, ns5N, 0, 0, targetRound);
                generateGames(sw5N, ns5N, ns5, sh5, targetRound);
                generateGames(sw5N, ns5N, sh5, ns5, targetRound);
                generateGames(sw3N, ns3N, ns3, sh3, targetRound);
                generateGames(sw3N, ns3N, sh3, ns3, targetRound);
            }

            String message;
            // cachedRound > 0 means some record has been cached. recordCount > 0 means this
            // response carried records and all of them were read.
            if(cachedRound > 0){
                if(recordCount > 0){
                    message = "로또예상번호 업데이트, 로또번호 생성이 완료 되었습니다.";
                }else{
                    message = "로또번호 생성이 완료되었습니다.";
                }
            }else{
                // With nothing ever cached the message also asks the user to check the internet
                // connection.
                message = "로또번호 자동 생성이 완료되었습니다. 인터넷 연결에 문제가 없는지 확인바랍니다.";
            }
            AppUtils.showTopToast(getApplicationContext(), message);

            // After one second the result screen is started and this activity finished; finish
            // runs even if the result activity cannot be found.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    try {
                        Intent resultStart = new Intent(LtprGen.this, LtprGenResult.class);
                        startActivity(resultStart);
                    } catch (ActivityNotFoundException anfe) {
                    }
                    finish();
                }
            }, 1000);
        }

        @Override
        protected void onPreExecute() {
            // A disabled button takes no clicks, so no second task starts while this one runs.
            genButton.setEnabled(false);
            genButton.setText("로또번호 생성 중 ...");
            genButton.setBackgroundResource(R.drawable.round_button_lottoball_new_disable);
            genButton.invalidate();
            super.onPreExecute();
        }
    }

    /**
     * Saves a check box's state as 1 or 0 under "isCheckedW5" or "isCheckedW3"; another view id
     * commits no change. onPostExecute reads these keys to choose how games are built, and
     * onCreate restores the boxes from them.
     */
    public void androidCheckBoxClicked(View v) {
        SharedPreferences prefs = getSharedPreferences("myPref",MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        switch (v.getId()) {
            case R.id.ckxWeek5:
                if (((CheckBox) v).isChecked()) {
                    prefsEdit.putInt("isCheckedW5", 1);
                }else{
                    prefsEdit.putInt("isCheckedW5", 0);
                }
                break;
            case R.id.ckxWeek3:
                if (((CheckBox) v).isChecked()) {
                    prefsEdit.putInt("isCheckedW3", 1);
                }else{
                    prefsEdit.putInt("isCheckedW3", 0);
                }
                break;
            default:
                break;
        }
        prefsEdit.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltpr_gen);
        loadNativeAd();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        genButton = findViewById(R.id.btnGenLottoNumber);
        // This loading state is replaced with the ready state later in this method.
        genButton.setEnabled(false);
        genButton.setText("번호생성 로딩중...\n잠시만 기다려주세요.");
        genButton.setBackgroundResource(R.drawable.round_button_lottoball_new_disable);
        genButton.invalidate();

        drawStore = new LottoDatabase(this);
        drawStore.open();
        TextView topTxt = findViewById(R.id.txtTopText);
        String drawInfo = drawStore.getLatestDrawInfo();
        int targetRound = 0;
        String curLotDate = "0000.00.00";
        String curLotDateVal = "0000.00.00";
        // Draw info is read as a round and an eight-digit yyyyMMdd date joined by "m"; round 1000
        // gives a header for round 1001. The date is reformatted with dots and with year, month
        // and day words. Without an "m", targetRound stays 0.
        if (drawInfo.contains("m")) {
            String[] fields = drawInfo.split("[m]+");
            targetRound = Integer.parseInt(fields[0]) + 1;
            topTxt.setText("로또 " + String.valueOf(targetRound) + "회 예상번호");

            String tmpDate = fields[1].substring(0,4);
            String tmpMonth = fields[1].substring(4,6);
            String tmpDay = fields[1].substring(6);
            curLotDate = tmpDate + "." + tmpMonth + "." + tmpDay;
            curLotDateVal = tmpDate + "년 " + tmpMonth + "월 " + tmpDay + "일";

        } else {
            topTxt.setText("로또예상번호");
        }
        // latestRound is the database's latest round, or -1 when there is no draw info.
        latestRound = targetRound - 1;
        boolean isUpdateCheck = false;
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
            String today = dateFormat.format(cal.getTime());
            // The dotted draw date is compared with today's date in the same format. A match shows
            // that this week's numbers can be made from the next day. The "0000.00.00" default
            // never matches.
            if (curLotDate.compareTo(today) == 0) {
                isUpdateCheck = true;
            }
        } catch (Exception e) {
        }
        TextView genTxt = findViewById(R.id.txtGenMsg);
        if (isUpdateCheck) {
            genTxt.setText(
                    String.valueOf(targetRound) + "회 로또예상번호는 " + "최근 로또6/45 추첨일(" + curLotDateVal
                            + ") 다음날부터 정확한 이번주 로또번호 생성이 가능합니다.");
        } else {
            genTxt.setText(
                            "로또예상번호는 로또6/45 당첨번호 분석결과 값에서 출현 미출현 번호를 파악하여 새로운 로또번호를 생성합니다. 3주 5주 로또규칙 자료를 분석하여 자동으로 당첨예상번호 제공됩니다.");
        }
        genButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks within 1500 ms of the last accepted one are ignored; each accepted click
                // starts a new WinRecordTask.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                new WinRecordTask().execute();
            }
        });
        SharedPreferences prefs = getSharedPreferences("myPref",MODE_PRIVATE);

        genButton.setEnabled(true);
        genButton.setText("로또번호 생성");
        genButton.setBackgroundResource(R.drawable.round_button_lottoball_new);
        genButton.invalidate();

        // Boxes are restored from the saved flags; anything but 1, including a missing key, shows
        // unchecked.
        int week5Checked = prefs.getInt("isCheckedW5", 0);
        int week3Checked = prefs.getInt("isCheckedW3", 0);

        CheckBox week5Box = findViewById(R.id.ckxWeek5);
        if (week5Checked == 1) {
            week5Box.setChecked(true);
        } else {
            week5Box.setChecked(false);
        }

        CheckBox week3Box = findViewById(R.id.ckxWeek3);
        if (week3Checked == 1) {
            week3Box.setChecked(true);
        } else {
            week3Box.setChecked(false);
        }

        // The rule panel closes from the close text and opens from any of the four rule labels.
        ruleDetailLayout = findViewById(R.id.layRuleDetail);
        TextView closeRuleDetail = findViewById(R.id.txtRuleClose);
        closeRuleDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleDetailLayout.setVisibility(View.GONE);
            }
        });
        ruleDetailNumText = findViewById(R.id.txtRuleDetailNum);
        ruleTitleText = findViewById(R.id.txtRuleTitle);

        // Each label opens the panel if hidden, sets its title and shows one string; codes 51, 52,
        // 31, 32 select shwv5, nshv5, shwv3, nshv3 in getRuleText.
        TextView s5 = findViewById(R.id.txtRule5s);
        s5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ruleDetailLayout.getVisibility() == View.GONE){
                    ruleDetailLayout.setVisibility(View.VISIBLE);
                }
                String title = "5주 출현";
                ruleTitleText.setText(title);
                ruleDetailNumText.setText(getRuleText(51));
            }
        });

        TextView n5 = findViewById(R.id.txtRule5n);
        n5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ruleDetailLayout.getVisibility() == View.GONE){
                    ruleDetailLayout.setVisibility(View.VISIBLE);
                }
                String title = "5주 미출현";
                ruleTitleText.setText(title);
                ruleDetailNumText.setText(getRuleText(52));
            }
        });

        TextView s3 = findViewById(R.id.txtRule3s);
        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ruleDetailLayout.getVisibility() == View.GONE){
                    ruleDetailLayout.setVisibility(View.VISIBLE);
                }
                String title = "3주 출현";
                ruleTitleText.setText(title);
                ruleDetailNumText.setText(getRuleText(31));
            }
        });

        TextView n3 = findViewById(R.id.txtRule3n);
        n3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ruleDetailLayout.getVisibility() == View.GONE){
                    ruleDetailLayout.setVisibility(View.VISIBLE);
                }
                String title = "3주 미출현";
                ruleTitleText.setText(title);
                ruleDetailNumText.setText(getRuleText(32));
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the ad held in nativeAd and closes the database opened in onCreate.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        drawStore.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Loads the saved "FixedValue" back into the ".a..b." form that saveFixedValue reads:
        // "3.17.40" becomes ".3..17..40.", and an empty value stays "".
        super.onResume();
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        fixedValueText = prefs.getString("FixedValue", "");
        fixedValueText = fixedValueText.trim();
        if (!fixedValueText.isEmpty()) {
            fixedValueText = fixedValueText.replaceAll("[.]", "..");
            fixedValueText = "." + fixedValueText + ".";
        }
    }
}
