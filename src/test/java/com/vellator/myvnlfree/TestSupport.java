/*
 * Helpers shared by the Robolectric tests that run the main looper by simulated time, poll for
 * conditions that background threads settle, and start MainActivity with or without its first-run
 * dialog. A test first starts the activity through startMain, startMainWithoutFirstDialog or
 * startController, then uses choose and idle so posted work runs. The default shared preferences
 * are the state written before each start.
 */
package com.vellator.myvnlfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shared steps of the Robolectric tests: run the main looper, wait, start and navigate the app. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper for the given span of simulated time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, letting background threads (loaders, downloads) work, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls at most 1000 times. Each round runs the main-looper tasks already due and checks
        // the condition, then sleeps 10 ms of real time so background threads can progress, then
        // advances the looper 10 ms of simulated time. That is about 10 s of each before the
        // AssertionError.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
            idle(10);
        }
        throw new AssertionError("condition not met in time");
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts MainActivity and lets its list load; the first-run dialog then still comes 1 s after resume. */
    static MainActivity startMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return activity;
    }

    /** Starts MainActivity with the first-run dialog already confirmed for good. */
    static MainActivity startMainWithoutFirstDialog() throws Exception {
        return startController().get();
    }

    /** As startMainWithoutFirstDialog, keeping the controller for stop and rotation. */
    static ActivityController<MainActivity> startController() {
        // Both flags are committed before the activity is built, so the activity reads them from
        // its first start; committing after setup would come too late for that first resume.
        prefs().edit().putBoolean("BOOL_FIRST_DIALOG_VNL", false).putBoolean("BOOL_FIRST_RUN_APP", true).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        return main;
    }

    /** Chooses a drawer item as a user's tap does, and lets the 300 ms fragment change run. */
    static void choose(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle(1000);
    }
}
