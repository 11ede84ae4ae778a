/*
 * Static helpers that set up for each test what the Android host would otherwise provide. launch
 * starts Firebase's init provider, makes AsyncTasks run inline, builds and sets up the activity,
 * and drains the main looper. Network traffic is steered through JsonHttpClient's server property,
 * either to a DrawServer on this machine or to a port where nothing answers. database and prefs
 * open the same storage the screens read.
 */
package com.garrirex.lottogood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import drawserver.DrawServer;

import java.nio.file.Paths;
import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part of a start: the content provider that Android would start (Firebase), the draw
 * and rule server stand-in on this machine, and AsyncTasks run as soon as they are started.
 */
final class AppHost {
    private AppHost() {
    }

    static DrawServer startServer() throws Exception {
        DrawServer server = new DrawServer(Paths.get("stubs/server/draws.csv"));
        // The value start returns becomes the base that JsonHttpClient puts in front of every
        // request path. The property stays set until another test changes it.
        System.setProperty(JsonHttpClient.SERVER_PROPERTY, server.start());
        return server;
    }

    /** Points the app at a port where nothing answers. */
    static void serverDown() {
        System.setProperty(JsonHttpClient.SERVER_PROPERTY, "http://127.0.0.1:9");
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
        return launch(activity, null);
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        // The provider is set up before the activity is built, the same order Android uses, where
        // providers start before any activity.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                // Each AsyncTask body runs on the calling thread at once, and the idle() after
                // setup then runs whatever it posted to the main looper.
                task.run();
            }
        });
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller;
    }

    static LottoDatabase database() {
        // Each call opens a new helper on the same database file, so rows seeded here are the ones
        // the screens read.
        return new LottoDatabase(RuntimeEnvironment.getApplication()).open();
    }

    static SharedPreferences prefs() {
        // The name and mode match the app's own calls, so values written here are the ones the
        // screens see.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
