/*
 * Tests LtprMain's navigation drawer actions and its back handling, with the screen launched while
 * the server is down and the database seeded through AppHost beforehand. The helpers trigger a
 * menu item by id, press a button on the latest AlertDialog and count list rows. Each helper
 * drains the main looper so that dialogs and toasts exist before the asserts. The cases cover
 * delete-all, single delete, the PushEnabledNoti setting, the news dialog opened from a msg extra,
 * the share chooser and the two-press exit.
 */
package com.garrirex.lottogood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import drawserver.DrawServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private static LtprMain launchMain() {
        AppHost.serverDown();
        return AppHost.launch(LtprMain.class).get();
    }

    private static void tapDrawerItem(LtprMain main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the same listener a tap on the item would, without opening
        // the drawer.
        nav.getMenu().performIdentifierAction(id, 0);
        AppHost.idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int which) {
        latestDialog().getButton(which).performClick();
        AppHost.idle();
    }

    private static int rows(LtprMain main) {
        return ((ListView) main.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    @Test
    public void deleteAllAsksFirstAndKeepsTheDraws() {
        // One draw and one set are seeded so the test can show that deleting sets leaves the draws
        // table untouched.
        AppHost.database().insertWinningNumbers(1201, 8, 17, 25, 32, 36, 44, 3, "20261212", "202612122100");
        AppHost.database().insertGame(0, 1202, 1, 3, 1, 2, 3, 4, 5, 6, 1, "0", "0");
        LtprMain main = launchMain();
        tapDrawerItem(main, R.id.nav_delete_all);
        // The negative button goes first, so the set must survive a cancelled delete.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("삭제가 취소 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(main));

        tapDrawerItem(main, R.id.nav_delete_all);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("자료가 모두 삭제 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layNotEntered).getVisibility());
        // The draws table still reports round 1201 after every set is deleted.
        assertEquals(1201, AppHost.database().getLatestRound());
    }

    @Test
    public void longPressingARowDeletesThatSetOnly() {
        AppHost.database().insertGame(0, 1202, 1, 3, 1, 2, 3, 4, 5, 6, 1, "0", "0");
        AppHost.database().insertGame(0, 1202, 1, 3, 7, 8, 9, 10, 11, 12, 1, "0", "0");
        LtprMain main = launchMain();
        tapDrawerItem(main, R.id.nav_delete_one);
        assertEquals("삭제하려는 로또번호를 꾹 누르면 삭제메뉴가 표시됩니다.", ShadowToast.getTextOfLatestToast());

        ListView list = main.findViewById(android.R.id.list);
        // The first child is the newer set, because the list is ordered by descending _id. Its
        // long press opens a menu whose first entry leads to the confirm dialog.
        list.getChildAt(0).performLongClick();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 selects the menu's first entry.
        menu.getListView().performItemClick(null, 0, 0);
        AppHost.idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("자료가 삭제 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(main));
        View row = list.getAdapter().getView(0, null, list);
        // The remaining row starts with 1, which shows that the newer set listed first was the one
        // removed.
        assertEquals("1", ((TextView) row.findViewById(R.id.num1)).getText().toString());
    }

    @Test
    public void alarmSettingStoresTheChoice() {
        LtprMain main = launchMain();
        // A first start stores 1, which the dialog shows as its first radio button being checked.
        assertEquals(1, AppHost.prefs().getInt("PushEnabledNoti", 0));
        tapDrawerItem(main, R.id.nav_alarm_setting);
        RadioGroup group = latestDialog().findViewById(R.id.radioGroupNew);
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("취소 되었습니다.", ShadowToast.getTextOfLatestToast());

        tapDrawerItem(main, R.id.nav_alarm_setting);
        ((RadioGroup) latestDialog().findViewById(R.id.radioGroupNew)).clearCheck();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, AppHost.prefs().getInt("PushEnabledNoti", 0));
        assertEquals("알림이 차단 되었습니다.", ShadowToast.getTextOfLatestToast());

        tapDrawerItem(main, R.id.nav_alarm_setting);
        group = latestDialog().findViewById(R.id.radioGroupNew);
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        ((RadioButton) group.getChildAt(0)).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppHost.prefs().getInt("PushEnabledNoti", 0));
    }

    @Test
    public void aMessageShowsTheNewsDialogWhoseClosingFetches() throws Exception {
        AppHost.serverDown();
        // A launch intent carrying msg opens the news dialog with that text as its title.
        ActivityController<LtprMain> controller = AppHost.launch(LtprMain.class,
                new Intent(RuntimeEnvironment.getApplication(), LtprMain.class).putExtra("msg", "첫 소식"));
        assertEquals("첫 소식", ((TextView) latestDialog().findViewById(R.id.titledata)).getText().toString());

        // The server starts only now, so the fetch triggered by closing the dialog reaches it and
        // stores round 1201.
        DrawServer server = AppHost.startServer();
        try {
            press(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("행운이 가득한 하루 되세요~", ShadowToast.getTextOfLatestToast());
            assertEquals(1201, AppHost.database().getLatestRound());
        } finally {
            server.stop();
        }

        // A later intent with msg opens a new dialog, and the extra is removed from the activity's
        // intent afterwards.
        controller.newIntent(new Intent().putExtra("msg", "새 소식"));
        AppHost.idle();
        Dialog news = latestDialog();
        assertEquals("새 소식", ((TextView) news.findViewById(R.id.titledata)).getText().toString());
        assertFalse(controller.get().getIntent().hasExtra("msg"));

        controller.newIntent(new Intent());
        // Intents with no msg or a null msg open no dialog, so the latest dialog is still the same
        // object.
        controller.newIntent(new Intent().putExtra("msg", (String) null));
        AppHost.idle();
        assertSame(news, latestDialog());
    }

    @Test
    public void shareOffersTextTargetsWithoutTheSamsungBrowser() {
        LtprMain main = launchMain();
        tapDrawerItem(main, R.id.nav_share);
        // With no text/plain target registered, the share action starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Two text/plain targets are registered, and the screen must leave the second package out
        // of the offered list.
        for (String pkg : new String[]{"com.example.chat", "com.sec.android.app.sbrowser"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        tapDrawerItem(main, R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("로또예상번호 / 로또행운", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://draw-results.example/lottogood"));
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // EXTRA_INITIAL_INTENTS holds only the first package, so the excluded package was filtered
        // out.
        assertEquals(1, initial.length);
        assertEquals("com.example.chat", ((Intent) initial[0]).getPackage());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnASecondPressWithinTwoSeconds() {
        LtprMain main = launchMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // While the drawer is open, back only closes it and shows no toast.
        main.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        drawer.closeDrawer(GravityCompat.START, false);

        main.onBackPressed();
        assertEquals("뒤로 버튼을 한번 더\n누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        // After two seconds the first press has lapsed, so the next press only warns again, and
        // the press right after it finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
