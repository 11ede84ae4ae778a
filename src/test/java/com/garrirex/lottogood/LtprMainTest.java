/*
 * Checks the main screen's display of the fetched draw and the rank column of its saved-set list,
 * under Robolectric. AppHost either starts the local draw server or marks it down. The helpers
 * read view text, the resource a view's background was built from, and a yyyyMMdd date a number of
 * days from today. The ranks helper stores draw 1300 (numbers 1 to 6, bonus 7) and games for round
 * 1301, then launches with the server down so that only the stored rows count.
 */
package com.garrirex.lottogood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import drawserver.DrawServer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LtprMainTest {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * An offset of 0 gives today and -1 gives yesterday, in the same yyyyMMdd form as the stored
     * draw dates.
     */
    private static String dayOffset(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
    }

    @Test
    public void withTheServerDownNothingIsStoredAndThePlaceholdersShow() {
        AppHost.serverDown();
        LtprMain main = AppHost.launch(LtprMain.class).get();
        // Nothing is fetched: no round is stored, the round field reads 000, and the bonus ball
        // shows 7 even though no draw exists.
        assertEquals(0, AppHost.database().getLatestRound());
        assertEquals("000", text(main.getWindow().getDecorView(), R.id.txtLottoSeq));
        assertEquals("7", text(main.getWindow().getDecorView(), R.id.btnB1));
        assertEquals(View.GONE, main.findViewById(R.id.txtTransWinMsg).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layNotEntered).getVisibility());
    }

    @Test
    public void startFetchesTheDrawsAndASecondFetchAsksOnlyForNewerOnes() throws Exception {
        DrawServer server = AppHost.startServer();
        try {
            LtprMain main = AppHost.launch(LtprMain.class).get();
            View root = main.getWindow().getDecorView();
            // Shows the server's newest round, 1201, with the next round, 1202, in the subtitle.
            assertEquals("1201", text(root, R.id.txtLottoSeq));
            assertEquals("2026년 12월 12일", text(root, R.id.txtLottoDate));
            assertEquals("제 1202 회  로또예상번호  /  당첨등수", text(root, R.id.txtSubTitle));
            assertEquals("8", text(root, R.id.btnN1));
            assertEquals("44", text(root, R.id.btnN6));
            assertEquals("3", text(root, R.id.btnB1));
            // Ball 8 and ball 44 get different drawables, so the drawable depends on the number
            // shown.
            assertEquals(R.drawable.circle_button_lottoball1, background(root.findViewById(R.id.btnN1)));
            assertEquals(R.drawable.circle_button_lottoball5, background(root.findViewById(R.id.btnN6)));
            assertEquals(View.GONE, main.findViewById(R.id.txtTransWinMsg).getVisibility());

            // A round that the server would send again if asked for everything
            AppHost.database().insertWinningNumbers(1201, 1, 2, 3, 4, 5, 6, 7, "20261212", "202612122100");
            // Two requests back to back; the latest toast says that receiving is under way.
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_downwin));
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_downwin));
            assertEquals("최근 당첨번호를 받고 있는 중입니다.", ShadowToast.getTextOfLatestToast());
            AppHost.idle();
            // Ball 1 now reads 1, and the stored round 1201 keeps its overwritten numbers. The
            // refetch therefore did not send round 1201 back to replace them.
            assertEquals("1", text(root, R.id.btnN1));
            assertTrue(AppHost.database().getLatestDraw().startsWith("1201m20261212m1m2m"));
        } finally {
            server.stop();
        }
    }

    private static String[] ranks(String drawDate, int[][] sets) {
        LottoDatabase db = AppHost.database();
        if (drawDate != null) {
            // The draw is stored under the given date, and the games go to round 1301, the round
            // after it.
            db.insertWinningNumbers(1300, 1, 2, 3, 4, 5, 6, 7, drawDate, "209912312100");
        }
        for (int[] s : sets) {
            db.insertGame(0, 1301, 1, 3, s[0], s[1], s[2], s[3], s[4], s[5], 1, "0", "0");
        }
        AppHost.serverDown();
        LtprMain main = AppHost.launch(LtprMain.class).get();
        ListView list = main.findViewById(android.R.id.list);
        String[] ranks = new String[sets.length];
        for (int i = 0; i < sets.length; i++) {
            // newest first
            View row = list.getAdapter().getView(sets.length - 1 - i, null, list);
            ranks[i] = text(row, R.id.txtWinResult);
        }
        assertEquals(View.GONE, main.findViewById(R.id.layNotEntered).getVisibility());
        return ranks;
    }

    @Test
    public void setsAreRankedAgainstTheNewestDraw() {
        int[][] sets = {{1, 2, 3, 4, 5, 6}, {1, 2, 3, 4, 5, 7}, {1, 2, 3, 4, 5, 8},
                {1, 2, 3, 4, 9, 10}, {1, 2, 3, 11, 12, 13}, {1, 2, 20, 21, 22, 23}};
        String[] ranks = ranks(dayOffset(0), sets);
        assertEquals("1 등", ranks[0]);
        assertEquals("2 등", ranks[1]);
        assertEquals("3 등", ranks[2]);
        assertEquals("4 등", ranks[3]);
        assertEquals("5 등", ranks[4]);
        assertEquals("x", ranks[5]);
    }

    @Test
    public void setsSavedAfterTheDrawShowTheDiamond() {
        // The draw is dated yesterday while the games are saved today, so they come after it and
        // show the diamond instead of a rank.
        assertEquals("◇", ranks(dayOffset(-1), new int[][]{{1, 2, 3, 4, 5, 6}})[0]);
    }

    @Test
    public void rowsWithoutADrawGetNoRank() {
        // Without draw 1300 there is nothing to rank against, so the text contains no 등.
        assertFalse(ranks(null, new int[][]{{1, 2, 3, 4, 5, 6}})[0].contains("등"));
    }
}
