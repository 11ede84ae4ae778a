/*
 * Drives the number-generation screen under Robolectric and checks the sets it writes to the app
 * database. Some tests run against a local draw server started through AppHost; others mark the
 * server down. The helpers read a view's text, tap the generate button after moving the main
 * looper clock on, and read back a round's stored sets while checking each one. Tests that start a
 * server stop it in a finally block, so a failing assertion does not leave it running. Round 1201
 * is stored as the newest draw, so generation targets round 1202.
 */
package com.garrirex.lottogood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import drawserver.DrawServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LtprGenTest {
    private static String text(LtprGen gen, int id) {
        return ((TextView) gen.findViewById(id)).getText().toString();
    }

    /** A user waits a moment before tapping, past the button's 1.5 s guard. */
    private static void tapGenerate(LtprGen gen) {
        // Moving the clock on first keeps this click from landing inside the window left by any
        // earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        gen.findViewById(R.id.btnGenLottoNumber).performClick();
        AppHost.idle();
    }

    /** The sets stored for a round, oldest first; each checked as six distinct sorted numbers. */
    private static List<int[]> sets(int round) {
        Cursor c = AppHost.database().getResultsByRound(round);
        List<int[]> sets = new ArrayList<>();
        while (c.moveToNext()) {
            int[] set = new int[6];
            for (int i = 0; i < 6; i++) {
                // Columns n1 to n6 hold the six numbers. The assertion also requires each number
                // to exceed the one before it, so a set with a repeated number fails here.
                set[i] = c.getInt(c.getColumnIndex("n" + (i + 1)));
                assertTrue(set[i] >= 1 && set[i] <= 45 && (i == 0 || set[i] > set[i - 1]));
            }
            // Adding at the front reverses the cursor's order, so the list is oldest first only if
            // the cursor yields newest first.
            sets.add(0, set);
        }
        c.close();
        return sets;
    }

    private static void storeNewestDraw() {
        // Stores round 1201 with the numbers 8, 17, 25, 32, 36 and 44 and the bonus 3. The tests
        // then expect 1202 as the round to predict.
        AppHost.database().insertWinningNumbers(1201, 8, 17, 25, 32, 36, 44, 3, "20261212", "202612122100");
    }

    @Test
    public void generatingStoresFiveSetsForTheNextRoundAndTheResultScreenListsThem() throws Exception {
        DrawServer server = AppHost.startServer();
        try {
            storeNewestDraw();
            LtprGen gen = AppHost.launch(LtprGen.class).get();
            assertEquals("로또 1202회 예상번호", text(gen, R.id.txtTopText));
            assertTrue(text(gen, R.id.txtGenMsg).startsWith("로또예상번호는 로또6/45"));

            tapGenerate(gen);
            assertEquals("로또예상번호 업데이트, 로또번호 생성이 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
            // After generating, prefs hold lotseq 1201, the newest round, while the sets are
            // stored under round 1202.
            assertEquals(1201, AppHost.prefs().getInt("lotseq", 0));
            assertEquals(5, sets(1202).size());
            // a second tap within 1.5 s does nothing
            gen.findViewById(R.id.btnGenLottoNumber).performClick();
            AppHost.idle();
            assertEquals(5, sets(1202).size());

            // One more second lets the screen's delayed move run; after that LtprGenResult has
            // been started and this screen is finishing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(LtprGenResult.class.getName(),
                    shadowOf(gen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(gen.isFinishing());

            // A game stored for round 1201 must not be listed, because the result screen still
            // counts only the five sets of round 1202.
            AppHost.database().insertGame(0, 1201, 1, 3, 1, 2, 3, 4, 5, 6, 1, "0", "0");
            LtprGenResult result = AppHost.launch(LtprGenResult.class).get();
            assertEquals("로또 1202회 예상번호", result.getTitle().toString());
            assertEquals(5, ((ListView) result.findViewById(android.R.id.list)).getAdapter().getCount());
            // On the result screen, the button with the same id closes the screen instead of
            // generating again.
            result.findViewById(R.id.btnGenLottoNumber).performClick();
            assertTrue(result.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theFiveWeekModeTakesFourOrFiveNumbersFromTheDrawnList() throws Exception {
        DrawServer server = AppHost.startServer();
        try {
            storeNewestDraw();
            LtprGen gen = AppHost.launch(LtprGen.class).get();
            // Clicking the box stores isCheckedW5 as 1, and a fresh launch restores the checked
            // state from that value.
            gen.findViewById(R.id.ckxWeek5).performClick();
            assertEquals(1, AppHost.prefs().getInt("isCheckedW5", 0));
            LtprGen again = AppHost.launch(LtprGen.class).get();
            assertTrue(((CheckBox) again.findViewById(R.id.ckxWeek5)).isChecked());

            tapGenerate(again);
            // shwv5 holds the drawn numbers as two-digit pairs, so "0312" would parse to 3 and 12.
            String drawn = AppHost.prefs().getString("shwv5", "");
            List<Integer> drawnNumbers = new ArrayList<>();
            for (int i = 0; i < drawn.length(); i += 2) {
                drawnNumbers.add(Integer.parseInt(drawn.substring(i, i + 2)));
            }
            List<int[]> sets = sets(1202);
            int[] fromDrawn = new int[4];
            // Set 0, the oldest, is skipped. The expected [4, 4, 5, 5] means two of sets 1 to 4
            // take four numbers from the drawn list and two take five.
            for (int g = 1; g < 5; g++) {
                for (int n : sets.get(g)) {
                    fromDrawn[g - 1] += drawnNumbers.contains(n) ? 1 : 0;
                }
            }
            assertEquals("[4, 4, 5, 5]", Arrays.toString(fromDrawn));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServerDownFiveRandomSetsAreStillMade() {
        AppHost.serverDown();
        LtprGen gen = AppHost.launch(LtprGen.class).get();
        // With no server, the title carries no round number.
        assertEquals("로또예상번호", text(gen, R.id.txtTopText));
        tapGenerate(gen);
        // No draw is stored, so the sets are filed under round 1.
        assertEquals(5, sets(1).size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("로또번호 자동 생성이 완료되었습니다."));
    }

    @Test
    public void rulePanelsShowTheCachedNumbersOfTheNewestRoundOnly() {
        storeNewestDraw();
        // The cache claims round 1200 with 3 and 12 drawn, but the newest stored round is 1201, so
        // the panel shows a not-ready notice instead of the numbers.
        AppHost.prefs().edit().putInt("lotseq", 1200).putString("shwv5", "0312").commit();
        LtprGen gen = AppHost.launch(LtprGen.class).get();
        gen.findViewById(R.id.txtRule5s).performClick();
        assertEquals(View.VISIBLE, gen.findViewById(R.id.layRuleDetail).getVisibility());
        assertEquals("5주 출현", text(gen, R.id.txtRuleTitle));
        assertTrue(text(gen, R.id.txtRuleDetailNum).contains("준비중"));

        // Once lotseq matches round 1201, the same click shows the cached pairs as 3 and 12 joined
        // by U+318D.
        AppHost.prefs().edit().putInt("lotseq", 1201).commit();
        gen.findViewById(R.id.txtRule5s).performClick();
        assertEquals("3\u318d12", text(gen, R.id.txtRuleDetailNum));
        gen.findViewById(R.id.txtRuleClose).performClick();
        assertEquals(View.GONE, gen.findViewById(R.id.layRuleDetail).getVisibility());
    }

    @Test
    public void moreThanSixPickedNumbersAreCutToSixOfThem() {
        AppHost.serverDown();
        LtprGen gen = AppHost.launch(LtprGen.class).get();
        // Passes the ten numbers 01–05 and 40–44, with 7 as the round read back. Every stored
        // number must come from those ten, and each set holds six, so only six are kept.
        gen.generateGames("0102030405", "4041424344", 5, 3, 7);
        for (int n : sets(7).get(0)) {
            assertTrue(n <= 5 || (n >= 40 && n <= 44));
        }
    }

    @Test
    public void upGoesBack() {
        AppHost.serverDown();
        LtprGen gen = AppHost.launch(LtprGen.class).get();
        gen.onSupportNavigateUp();
        assertTrue(gen.isFinishing());
        LtprGenResult result = AppHost.launch(LtprGenResult.class).get();
        result.onSupportNavigateUp();
        assertTrue(result.isFinishing());
    }
}
