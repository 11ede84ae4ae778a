/*
 * Shows toasts in four placement and duration combinations and empties the app's cache directory.
 * Every method is static and keeps no state, and the private constructor means the class is only
 * used through those statics.
 */
package com.garrirex.lottogood;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

/** Toasts and cache clean-up shared by the screens. */
public class AppUtils {
    private AppUtils() {
    }

    /** A short message in the middle of the screen. */
    public static void showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showShortMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** A long message at the top of the screen. */
    public static void showTopToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /** Deletes everything in the app's cache folder, the web pages' cache among it. */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        // listFiles gives null when dir is not a directory or cannot be read, so that case and a
        // null dir both return here with nothing deleted.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            // This runs after the recursion, so a subdirectory is already empty when it is
            // deleted. File.delete reports failure by returning false rather than throwing, and
            // that result is ignored, so anything left behind stays without an error.
            child.delete();
        }
    }
}
