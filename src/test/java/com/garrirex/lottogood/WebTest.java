/*
 * Checks the web screens opened from the main screen's navigation drawer: which activity each item
 * starts, the title and page each one shows, how links and loading progress are handled, and the
 * win-store page's two tabs. tapDrawerItem launches the main screen with the server down, fires
 * one menu item and returns the class of the activity it started. The page is then launched
 * separately through AppHost, so it loads whatever URL the tap stored for it. The web helper reads
 * Robolectric's shadow of the page's WebView to get the last URL loaded and the clients set on it.
 */
package com.garrirex.lottogood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /** Taps a drawer item on the main screen and returns the screen it starts. */
    private static String tapDrawerItem(int id) {
        AppHost.serverDown();
        LtprMain main = AppHost.launch(LtprMain.class).get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private static ShadowWebView web(android.app.Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void drawerPagesOpenTheStoredUrlWithItsTitle() throws Exception {
        int[] items = {R.id.nav_help, R.id.nav_news, R.id.nav_policy};
        String[] titles = {"도움말", "공지사항", "개인정보처리방침"};
        String[] pages = {"lottogood_help.php?v=131", "lottogood_notice.php?v=131", "lottogood.php"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(LtprWeb.class.getName(), tapDrawerItem(items[i]));
            ActivityController<LtprWeb> controller = AppHost.launch(LtprWeb.class);
            LtprWeb page = controller.get();
            assertEquals(titles[i], page.getTitle().toString());
            // Each page is the policy base address followed by that item's file.
            assertEquals("https://draw-results.example/policy/" + pages[i], web(page).getLastLoadedUrl());

            // A file put in the cache directory is gone after pause, so pausing clears the page
            // cache.
            File cached = new File(page.getCacheDir(), "page.cache");
            assertTrue(cached.createNewFile());
            controller.pause();
            assertFalse(cached.exists());
        }
    }

    @Test
    public void policyLinksStayInTheWebViewAndOthersOpenOutside() {
        tapDrawerItem(R.id.nav_policy);
        LtprWeb page = AppHost.launch(LtprWeb.class).get();
        WebView view = page.findViewById(R.id.webView);
        // A policy link returns false and loads in place. Any other host returns true and instead
        // starts an ACTION_VIEW intent carrying its URL.
        assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://app.example/policy/a.php"));
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/", outside.getDataString());

        // At 40 percent the bar shows and the page is hidden; at 100 percent the two swap back.
        web(page).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, page.findViewById(R.id.progrBar).getVisibility());
        assertEquals(View.INVISIBLE, view.getVisibility());
        web(page).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.progrBar).getVisibility());
        assertEquals(View.VISIBLE, view.getVisibility());

        page.onSupportNavigateUp();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anEmptyStoredUrlLoadsNothing() {
        // A stored URL made of a single space counts as empty, so nothing is loaded.
        AppHost.prefs().edit().putString("goWebUrl", " ").commit();
        AppHost.serverDown();
        assertNull(web(AppHost.launch(LtprWeb.class).get()).getLastLoadedUrl());
    }

    @Test
    public void theWinningStorePageSwitchesBetweenItsTwoPages() {
        assertEquals(LtprWebWin.class.getName(), tapDrawerItem(R.id.nav_lottostore));
        LtprWebWin page = AppHost.launch(LtprWebWin.class).get();
        assertEquals("로또1등 배출점", page.getTitle().toString());
        String base = "https://draw-results.example/policy/lottogood_lottowin";
        // Page 1 loads first, and each radio button swaps the digit in the file name.
        assertEquals(base + "1.php", web(page).getLastLoadedUrl());
        page.findViewById(R.id.radioWin2).performClick();
        assertEquals(base + "2.php", web(page).getLastLoadedUrl());
        page.findViewById(R.id.radioWin1).performClick();
        assertEquals(base + "1.php", web(page).getLastLoadedUrl());

        page.onSupportNavigateUp();
        assertTrue(page.isFinishing());
    }
}
