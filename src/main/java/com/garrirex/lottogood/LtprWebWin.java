/*
 * Activity that shows one of two web pages whose URLs and title come from the "myPref"
 * preferences. onCreate sets up the toolbar's up arrow, a WebView with JavaScript and pinch zoom,
 * and a progress layout shown in the page's place while it loads. The radio group then swaps which
 * stored URL is loaded. The app's cache folder is emptied on every pause and on destroy, so cached
 * page data does not outlast the visit.
 */
package com.garrirex.lottogood;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the 1등 배출점 pages whose URLs and title are stored in "myPref" under goWebUrl1, goWebUrl2
 * and goWebTitleWin. The first page shows at start; the radio buttons switch between the two.
 */
public class LtprWebWin extends AppCompatActivity {

    private WebView webView;
    private LinearLayout progressBar;

    private void loadStoredUrl(String key) {
        // Preferences are read again on each call, so a URL changed elsewhere takes effect at the
        // next switch. A blank value leaves the current page as it is.
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        String prefWebUrl = prefs.getString(key, "");
        // An empty URL loads nothing, as on LtprWeb.
        if (!prefWebUrl.trim().isEmpty()) {
            webView.loadUrl(prefWebUrl);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow does exactly what the back button does.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called whatever the default back handling did, so one back press always closes
        // this screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltpr_webwin);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        this.setTitle(prefs.getString("goWebTitleWin", "로또1등 배출점"));
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progrBar);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The page shows again only once a load reaches 100.
                webView.setVisibility(progress == 100 ? View.VISIBLE : View.INVISIBLE);
                // The two views swap: the progress layout shows for every value below 100, and the
                // WebView shows only at 100.
                progressBar.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Both views start hidden; the first progress callback decides which one appears.
        webView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        RadioGroup pages = findViewById(R.id.radioGroupWin);
        pages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than radioWin2 loads the first URL, including -1 when the
                // check is cleared.
                loadStoredUrl(checkedId == R.id.radioWin2 ? "goWebUrl2" : "goWebUrl1");
            }
        });
        // The first page is loaded directly because no check-change event fires at start.
        loadStoredUrl("goWebUrl1");
    }

    @Override
    public void onDestroy() {
        AppUtils.clearCache(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The cache is emptied on every pause, not only on destroy, so it is cleared whenever the
        // screen leaves the foreground.
        AppUtils.clearCache(this);
        super.onPause();
    }
}
