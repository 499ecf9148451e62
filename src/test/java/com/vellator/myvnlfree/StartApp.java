/*
 * Walks the app from a launcher start to MainActivity and saves PNG screenshots along the way. The
 * splash is waited out, the tutorial is paged with its own Next button until it reads Завершить,
 * and the confirm dialog is accepted. MainActivity is then built from the intent HeadpieceActivity
 * recorded, since Robolectric does not start it by itself. When a documents folder is given,
 * DocumentServer serves it during the run. showServedDocuments then waits for background work,
 * fires the two kinds of alarms, prints the notifications, opens the download-words dialog and
 * saves it.
 */
package com.vellator.myvnlfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import docserver.DocumentServer;

/**
 * The start: launches HeadpieceActivity as a device's launcher does, lets the splash run into the
 * first-run tutorial, pages through it with its own buttons to the MainActivity that it starts,
 * and saves screenshots under target/screenshots/. Run with `mvn test -Dtest=StartApp`; with
 * -Dstub.documents=FOLDER the stand-in document server serves that folder meanwhile, and the run
 * then also shows what the app made of the served documents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartNavigationTest.RealViewAnimator.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without the stub.documents property, server stays null and the run skips both the server
        // and the document steps.
        String documents = System.getProperty("stub.documents");
        DocumentServer server = documents == null ? null : DocumentServer.start(Paths.get(documents),
                System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"), 443);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            HeadpieceActivity headpiece = Robolectric.buildActivity(HeadpieceActivity.class, launcher).setup().get();
            Button next = headpiece.findViewById(R.id.buttonNext);
            // Waits for the splash to reveal Next, for at most 1000 rounds. Each round sleeps 10
            // ms of real time so that background threads progress, and advances the looper by 50
            // ms.
            for (int i = 0; i < 1000 && next.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // This first tap moves from the intro to the tutorial pages.
            next.performClick();
            idle(500);
            screenshot(headpiece.getWindow().getDecorView(), "tutorial.png");
            // The button reads Завершить only on the last page, so the loop stops there.
            while (!"Завершить".contentEquals(next.getText())) {
                next.performClick();
                idle(500);
            }
            // Завершить opens a confirm dialog. Its positive button makes HeadpieceActivity record
            // the MainActivity start that is read next.
            next.performClick();
            idle(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(100);
            Intent started = shadowOf(headpiece).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
            // Six seconds of looper time let delayed startup work run before the screenshot.
            idle(6000);
            screenshot(main.getWindow().getDecorView(), "main.png");
            if (server != null) showServedDocuments(main);
        } finally {
            // The server is stopped even when a step above throws.
            if (server != null) server.stop();
        }
    }

    /**
     * Lets the word-count download report, fires the notification alarms as the system would when
     * they fall due, and opens Настройки → Скачать слова (settings.png).
     */
    private static void showServedDocuments(MainActivity main) throws Exception {
        // Background work started by MainActivity is waited for first, so the alarms below fire on
        // settled state.
        finishDownloads();
        AlarmManager alarmManager = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // NotificationDownloader fires first and TimeNotification second. Downloads are waited for
        // after each, so the second alarm sees what the first one fetched.
        for (Class<?> receiver : new Class<?>[] {NotificationDownloader.class, TimeNotification.class}) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
                // An alarm is matched by the class named in its saved intent. break fires only the
                // first match, and a receiver with no scheduled alarm is skipped.
                if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    shadowOf(alarmManager).fireAlarm(alarm);
                    break;
                }
            }
            idle(100);
            finishDownloads();
        }
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // Prints title and text of every posted notification; a missing extra prints as null.
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        idle(1000);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                main.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        // Tapping the preference with the keyDownloadWords key opens the dialog that is read next
        // as the latest dialog.
        settings.findPreference(main.getString(R.string.keyDownloadWords)).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // A hidden message means the dialog shows no count, and "(no count)" is printed instead.
        System.out.println("Скачать слова: " + (message.getVisibility() == View.VISIBLE ? message.getText() : "(no count)"));
        screenshot(dialog.getWindow().getDecorView(), "settings.png");
    }

    /** Waits until the downloads started so far have run and reported on the main thread. */
    private static void finishDownloads() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in order. The countdown queued here
        // therefore runs only after every task queued before it.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The wait ends after ten seconds at most, and the run goes on without failing if the
        // tasks have not finished.
        done.await(10, TimeUnit.SECONDS);
        // Results the finished tasks posted back run on the main looper during this idle.
        idle(100);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time, running every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void screenshot(View root, String name) throws Exception {
        // The view is measured and laid out at exactly 480 by 800 so that each screenshot has the
        // same size whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing into a Canvas over an ARGB_8888 bitmap works here only with the NATIVE graphics
        // mode set on this class.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        // mkdirs creates target/screenshots when it is missing, and an existing file of the same
        // name is overwritten.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File(dir, name).getAbsolutePath());
    }
}
