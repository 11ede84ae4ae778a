/*
 * Drives one end-to-end pass with the DrawServer running. It opens the main screen, taps the
 * floating button, launches the generator and taps its generate button. It then pauses and resumes
 * the main screen and prints the draw header, its balls and every saved set row. Nothing is
 * asserted; the printed text is the result, and the finally block stops the server even when a
 * step throws.
 */
package com.garrirex.lottogood;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import drawserver.DrawServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: LtprMain in its host with the draw and rule server stand-in, one round of
 * number generation through the floating button, and the main screen printed.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        DrawServer server = AppHost.startServer();
        try {
            ActivityController<LtprMain> main = AppHost.launch(LtprMain.class);
            // The click only records the start intent, since Robolectric does not launch it, so
            // the generator is launched by hand on the next line.
            main.get().findViewById(R.id.fab).performClick();
            ActivityController<LtprGen> gen = AppHost.launch(LtprGen.class);
            // Two seconds of posted delayed work run so the generator screen is ready before its
            // button is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            gen.get().findViewById(R.id.btnGenLottoNumber).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Pausing and then resuming makes the main screen load its data again, so the new set
            // shows in the list.
            main.pause().resume();
            AppHost.idle();

            View screen = main.get().getWindow().getDecorView();
            System.out.println(text(screen, R.id.txtLottoSeq) + "회  " + text(screen, R.id.txtLottoDate));
            StringBuilder balls = new StringBuilder();
            // The six ball ids are printed in order, followed by the bonus ball after a plus sign.
            for (int id : new int[]{R.id.btnN1, R.id.btnN2, R.id.btnN3, R.id.btnN4, R.id.btnN5, R.id.btnN6}) {
                balls.append(text(screen, id)).append(' ');
            }
            System.out.println(balls + "+ " + text(screen, R.id.btnB1));
            System.out.println(text(screen, R.id.txtSubTitle));
            ListView list = main.get().findViewById(android.R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows come straight from the adapter rather than from the ListView's children, so
                // rows outside the visible area are printed too.
                View row = list.getAdapter().getView(i, null, list);
                StringBuilder line = new StringBuilder(text(row, R.id.txtLotDate) + " " + text(row, R.id.txtLotTime) + "  ");
                for (int id : new int[]{R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6}) {
                    // Each number is right-aligned in three columns, so 7 prints as two spaces
                    // followed by 7.
                    line.append(String.format("%3s", text(row, id)));
                }
                System.out.println(line + "   " + text(row, R.id.txtWinResult));
            }
        } finally {
            server.stop();
        }
    }
}
