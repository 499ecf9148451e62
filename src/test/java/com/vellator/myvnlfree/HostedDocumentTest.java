/*
 * Robolectric tests that write text documents into a temporary folder, serve them over HTTPS on
 * port 443 through DocumentServer, and check what the app does with them. One document gives the
 * word count shown in the settings dialog. The other is a notification document that arms alarms,
 * fills shared preferences and posts a notification. serve starts the server on its first call,
 * and the After method stops it. Alarms are read and fired through ShadowAlarmManager. Background
 * downloads are drained through AsyncTask's serial executor before the main looper is idled.
 */
package com.vellator.myvnlfree;

import static com.vellator.myvnlfree.TestSupport.choose;
import static com.vellator.myvnlfree.TestSupport.prefs;
import static com.vellator.myvnlfree.TestSupport.startMainWithoutFirstDialog;
import static com.vellator.myvnlfree.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import docserver.DocumentServer;

/**
 * The hosted text documents, served by the stand-in DocumentServer on 127.0.0.1:443 to the app's
 * unchanged URLs: the server word count in Настройки and the notification they announce.
 */
@RunWith(RobolectricTestRunner.class)
public class HostedDocumentTest {
    /**
     * One hour in milliseconds, used to turn the document's download period into an alarm offset;
     * a period of 3 gives 10_800_000 ms.
     */
    private static final long HOUR = 3600_000L;

    /**
     * A new folder is made for each test and removed after it, so files served in one test are
     * never seen by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Created by the first serve call and shared by every later call in the same test.
     */
    private DocumentServer server;

    @After
    public void stopServer() {
        // The check covers a test that fails before its first serve, which leaves no server to
        // stop.
        if (server != null) server.stop();
    }

    @Test
    public void serverWordCountReachesTheSettingsDialog() throws Exception {
        // The count is written with a space between digit groups, and the assertion below expects
        // 1234, so the digits are joined across the gap.
        serve("YOUR_DOCUMENT_ID", "Всего слов: 1 234\n");
        MainActivity activity = startMainWithoutFirstDialog();
        // The download runs in the background, so the count is polled until it arrives rather than
        // read at once.
        waitUntil(() -> activity.getServerWordCount() == 1234);
        assertEquals("Слов на сервере: 1234", downloadWordsMessage(activity));
    }

    @Test
    public void wordCountLineIsLeftOutWithoutServerOrDigits() throws Exception {
        // Nothing is served and no server runs yet, so this download fails; finishDownloads lets
        // it report before the dialog is checked.
        MainActivity offline = startMainWithoutFirstDialog();
        finishDownloads();
        assertNull(downloadWordsMessage(offline));

        serve("YOUR_DOCUMENT_ID", "слов пока нет\n");
        MainActivity noDigits = startMainWithoutFirstDialog();
        // Text without any digits leaves the count at -1, and the dialog then leaves out its
        // message line, just as it does with no server.
        waitUntil(() -> noDigits.getServerWordCount() == -1);
        assertNull(downloadWordsMessage(noDigits));
    }

    @Test
    public void servedNotificationIsPostedAtItsDateOnce() throws Exception {
        // The notification fields and the download period and package are key=value pairs, each
        // ending in ';', spread over two lines; the package named here is not installed, so
        // nothing is skipped.
        String document = "KEY_ID_NOTIFICATION=N7;KEY_DATE_NOTIFICATION=01.06.2031 09:30;"
                + "KEY_TITLE_NOTITIFICATION=Новости;KEY_TEXT_NOTIFICATION=Новый список слов;"
                + "KEY_LINK_BY_PRESS_NOTIFICATION=https://example.org/news;KEY_IS_SHOW_NOTIFICATION=1;\n"
                + "KEY_HOUR_PERIOD_DOWNLOAD_FILE=3;KEY_PACKAGE_APPLICATION=org.example.other;\n";
        // The notification document goes under a different id from the word count document, so
        // both can live in one folder.
        serve("DOCUMENT_ID", document);
        // Taken before launch, so assertArmedSince can bound the moment the download alarm was
        // armed.
        long start = now();
        startMainWithoutFirstDialog();

        // Launching arms exactly one download alarm, due 5000 ms after the moment it was armed.
        ShadowAlarmManager.ScheduledAlarm download = alarmFor(NotificationDownloader.class);
        assertArmedSince(start, 5000, download);
        // Firing it starts the download; the show alarm appears only after the background download
        // and parse, hence the wait.
        fire(download);
        waitUntil(() -> alarms(TimeNotification.class).size() == 1);
        ShadowAlarmManager.ScheduledAlarm show = alarmFor(TimeNotification.class);
        // The trigger time must equal the document's date parsed as dd.MM.yyyy HH:mm in the
        // default time zone.
        assertEquals(date("01.06.2031 09:30"), show.getTriggerAtMs());
        // the period from the document (3 h), written and read back under the same key
        assertArmedSince(start, 3 * HOUR, alarmFor(NotificationDownloader.class));

        // Firing the show alarm posts exactly one notification, whose title, text, big text and
        // tap intent all come from the document.
        fire(show);
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Новости", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Новый список слов", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Новый список слов", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The saved intent of the content PendingIntent must open the document's link with
        // ACTION_VIEW.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("https://example.org/news"), tap.getData());

        // the next download finds the id shown and arms nothing more
        fire(alarmFor(NotificationDownloader.class));
        // Once the shown id is recorded, the download re-arms itself, leaving one download alarm,
        // but no show alarm is armed again.
        waitUntil(() -> alarms(NotificationDownloader.class).size() == 1);
        assertTrue(alarms(TimeNotification.class).isEmpty());
    }

    @Test
    public void documentParseAndSkipRules() throws Exception {
        // A complete document holding every key; each case below is built from it with replace
        // calls.
        String full = "KEY_ID_NOTIFICATION=A1;KEY_DATE_NOTIFICATION=02.03.2032 18:05;KEY_TITLE_NOTITIFICATION=T;"
                + "KEY_TEXT_NOTIFICATION=old;KEY_LINK_BY_PRESS_NOTIFICATION=https://example.org/a;"
                + "KEY_IS_SHOW_NOTIFICATION=1;KEY_HOUR_PERIOD_DOWNLOAD_FILE=5;KEY_PACKAGE_APPLICATION=org.example.app;";
        // the last occurrence of a key wins
        receive(full + "KEY_TEXT_NOTIFICATION=new;KEY_IS_SHOW_NOTIFICATION=0;KEY_IS_SHOW_NOTIFICATION=1;");
        // The values are stored under preference keys that differ from the document's keys, for
        // example STRING_TEXT_NOTIFICATION for the text.
        assertEquals("new", prefs().getString("STRING_TEXT_NOTIFICATION", null));
        assertEquals("A1", prefs().getString("STRING_ID_NOTIFICATION", null));
        assertEquals("https://example.org/a", prefs().getString("STRING_LINK_NOTIFICATION", null));
        // The date is stored as milliseconds, and the show alarm is armed at that same moment.
        assertEquals(date("02.03.2032 18:05"), prefs().getLong("LONG_DATE_NOTIFICATION", 0));
        assertEquals(date("02.03.2032 18:05"), alarmFor(TimeNotification.class).getTriggerAtMs());
        assertEquals(5, prefs().getInt("KEY_HOUR_PERIOD_DOWNLOAD_FILE", 0));

        // a missing show flag stores the notification but cancels its alarm
        receive(full.replace("KEY_IS_SHOW_NOTIFICATION=1;", "").replace("A1", "B2"));
        // The B2 document is stored even though its alarm is cancelled, because the show flag only
        // controls the alarm.
        assertEquals("B2", prefs().getString("STRING_ID_NOTIFICATION", null));
        assertTrue(alarms(TimeNotification.class).isEmpty());
        // a missing id stores nothing, yet the download is re-armed
        receive(full.replace("KEY_ID_NOTIFICATION=A1;", "").replace("old", "no id"));
        // Trace: the first document stored "new", and the B2 document then stored "old". The
        // id-less document stores nothing, so "old" stays.
        assertEquals("old", prefs().getString("STRING_TEXT_NOTIFICATION", null));
        assertTrue(alarms(TimeNotification.class).isEmpty());

        // a NULL date, an id already shown and an installed package each skip storing
        prefs().edit().putString("STRING_ID_NOTIFICATION_WAS_SHOWN", "C3").commit();
        // Three documents in a row: one with the date set to NULL, one whose id C3 was already
        // shown, and one sent after the package is installed.
        receive(full.replace("A1", "D4").replace("02.03.2032 18:05", "NULL"));
        receive(full.replace("A1", "C3"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.app";
        // Registers the document's package with the shadow package manager, so the app sees it as
        // installed.
        shadowOf(app().getPackageManager()).installPackage(installed);
        receive(full.replace("A1", "E5"));
        // None of the three documents was stored, so the id is still B2 from the document before
        // them.
        assertEquals("B2", prefs().getString("STRING_ID_NOTIFICATION", null));
        assertTrue(alarms(TimeNotification.class).isEmpty());
    }

    @Test
    public void eachDownloadReportsItsOwnUrl() throws Exception {
        serve("A", "a\n");
        serve("B", "b\n");
        List<String> reports = new ArrayList<>();
        // The listener records the URL passed with each callback, so the assertion checks both the
        // order and that each result is paired with its own URL.
        TextDownloader downloader = new TextDownloader(app(), new TextDownloader.DownloadListener() {
            @Override
            public void onSuccess(String url, String result) {
                reports.add(url + " " + result);
            }

            @Override
            public void onFailure(String url) {
                reports.add(url);
            }
        });
        String url = "https://docs.google.com/document/export?format=txt&id=";
        downloader.load(url + "A");
        downloader.load(url + "B");
        // Both loads go through the serial executor, so after this drain both have reported, in
        // the order they were started.
        finishDownloads();
        assertEquals(Arrays.asList(url + "A a\n", url + "B b\n"), reports);
    }

    /** Serves the text as document id through the stand-in, which starts on its first use. */
    private void serve(String id, String text) throws Exception {
        // The server looks up id + ".txt" in the folder root; writing the file again replaces its
        // contents, so receive can reuse one id.
        Files.write(folder.getRoot().toPath().resolve(id + ".txt"), text.getBytes(StandardCharsets.UTF_8));
        if (server == null) {
            // The server is started with the trust store named in the JVM system properties, on
            // the port the app's URLs use.
            server = DocumentServer.start(folder.getRoot().toPath(), System.getProperty("javax.net.ssl.trustStore"),
                    System.getProperty("javax.net.ssl.trustStorePassword"), 443);
        }
    }

    /** Delivers the download broadcast with the document served, and waits until it re-arms itself. */
    private void receive(String document) throws Exception {
        serve("DOCUMENT_ID", document);
        // Existing download alarms are cancelled first, so the count of one below can only be
        // reached when the broadcast re-arms the alarm itself.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(NotificationDownloader.class)) {
            alarmManager().cancel(alarm.operation);
        }
        // An explicit broadcast to NotificationDownloader, which is what firing its alarm
        // delivers.
        app().sendBroadcast(new Intent(app(), NotificationDownloader.class));
        waitUntil(() -> alarms(NotificationDownloader.class).size() == 1);
    }

    /** Lets the downloads started so far finish and report on the main thread. */
    private static void finishDownloads() throws Exception {
        // The serial executor runs tasks one at a time in order, so this task runs only after the
        // tasks queued before it; the 10 s limit fails the test rather than letting it hang.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the results that the finished tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Настройки, taps "Скачать слова" and returns the dialog's message line, or null without one. */
    private static String downloadWordsMessage(MainActivity activity) {
        choose(activity, R.id.nav_manage);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment");
        RecyclerView list = settings.getListView();
        // The list has no window size under Robolectric, so it is measured and laid out at
        // 480x800; otherwise it would have no child rows to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = null;
        // The last row whose title matches is kept; if none matches, row stays null and the click
        // below fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && "Скачать слова".contentEquals(title.getText())) row = list.getChildAt(i);
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // A message view that is missing or not VISIBLE counts as no message line.
        return message == null || message.getVisibility() != View.VISIBLE ? null : message.getText().toString();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms(Class<?> receiver) {
        // Keeps only the scheduled alarms whose saved intent names the given receiver class
        // explicitly; alarms without a component are left out.
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && receiver.getName().equals(intent.getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> found = alarms(receiver);
        // Exactly one alarm must exist for the receiver.
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Fires the alarm as the system does: it leaves the schedule and its PendingIntent is sent. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // fireAlarm removes the alarm from the schedule and sends its PendingIntent; idling the
        // looper then runs the receiver.
        shadowOf(alarmManager()).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alarm is due the given span after a moment between start and now. */
    private static void assertArmedSince(long start, long span, ShadowAlarmManager.ScheduledAlarm alarm) {
        // Subtracting the span gives the moment the alarm was armed. For example, start 1000,
        // trigger 6500 and span 5000 give 1500, which must lie between start and now.
        long armed = alarm.getTriggerAtMs() - span;
        assertTrue(start <= armed && armed <= now());
    }

    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private static long date(String text) throws Exception {
        // Parses in the default time zone; the assertions expect the app's stored times to match
        // this result exactly.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(text).getTime();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
