/*
 * Periodic receiver that downloads a remote plain-text document of key=value; pairs and turns it
 * into a scheduled notification. onReceive stores the context and intent, then starts the download
 * with itself as listener. onSuccess saves the download period and, for a notification id not yet
 * shown, saves the title, text, link and time to shared preferences and sets or cancels the
 * TimeNotification alarm. Whether parsing succeeds or throws, onSuccess finally re-arms this
 * receiver's own alarm from the stored period, so the cycle repeats.
 */
package com.vellator.myvnlfree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationDownloader extends BroadcastReceiver implements TextDownloader.DownloadListener {

    AlarmManager alarmManager;
    private TextDownloader tDownloader;
    private SharedPreferences preferences;
    /**
     * The broadcast intent that woke this receiver; scheduleAlarm wraps it again so the next alarm
     * delivers the same broadcast.
     */
    private Intent intent;
    /**
     * Set in onReceive; every helper below reads it, so they work only after onReceive has run.
     */
    private Context context;

    /**
     * Epoch millis the given hours from now. For example, at 10:00 with hours 12 it gives 22:00; a
     * negative value moves back.
     */
    private long getHoursFromNowMillis(int hours) {
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, hours);
        return calendar.getTimeInMillis();
    }

    /**
     * Rebuilding an equivalent TimeNotification intent with the same request code lets
     * AlarmManager match and drop the alarm set by scheduleNotificationAlarm.
     */
    private void cancelNotificationAlarm() {
        try {
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(context, TimeNotification.class);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel(pendingIntent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleAlarm(final long time) {

        try {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and the same intent as the pending alarm make this PendingIntent
            // match it, so cancel followed by set keeps at most one download alarm.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Ищет параметр key в станке и преобразует его в int
     *
     * @param key    ключ для параметра
     * @param source строка для поиска
     * @return возвращает найденное число
     */
    private int parseIntParam(final String key, final String source) {
        // смотрим последнее появление в документе, затем вычленяем его

        final String keyPlus = key + "=";
        // lastIndexOf makes the last occurrence win when a key appears more than once. For source
        // "a=1;b=23;c=4" and key "b", the match is at 4, reading starts at 6 and stops at the ';'
        // at 8, giving 23.
        int beginIndex = source.lastIndexOf(keyPlus);
        if (beginIndex != -1) {
            String value = "";
            beginIndex += keyPlus.length();
            for (int i = beginIndex; i < source.length(); i++) {
                final char currentChar = source.charAt(i);
                if (currentChar == ';') break;
                value += currentChar;
            }
            // A missing key yields 0; text that is not a whole number, including an empty value,
            // makes parseInt throw NumberFormatException to the caller.
            return Integer.parseInt(value);
        } else {
            return 0;
        }
    }

    private void scheduleNotificationAlarm(final long millis) {

        try {
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(context, TimeNotification.class);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // Cancelling first replaces any earlier notification alarm instead of adding a second
            // one.
            am.cancel(pendingIntent);
            am.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isPackageInstalled(final String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which lands in
            // the catch and reports false.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Парсит строковый отрезок для ключа key
     * до первого ;
     *
     * @param key    ключ для поиска
     * @param source строка для поиска
     * @return возвращает найденную строку или null
     */
    private String parseStringParam(final String key, final String source) {
        final String keyPlus = key + "=";
        // Same scan as parseIntParam, but returns the raw text: empty for "key=;" and null when
        // the key is absent.
        int beginIndex = source.lastIndexOf(keyPlus);
        if (beginIndex != -1) {
            String value = "";
            beginIndex += keyPlus.length();
            for (int i = beginIndex; i < source.length(); i++) {
                final char currentChar = source.charAt(i);
                if (currentChar == ';') break;
                value += currentChar;
            }
            return value;
        } else {
            return null;
        }
    }

    /**
     * A failed download re-arms no alarm here.
     */
    @Override
    public void onFailure(final String fromUrl) {
        // ничего не делаем
    }

    @Override
    public void onSuccess(final String fromUrl, final String downloadedText) {
        try {
            // это основная функция, которая следит за работой приложения
            // ее задача указать, когда включить уведомление

            // запускаем и парсим время
            // смотрим, показывали ли уже такое уведомление

            // берем ключи
            final String KEY_ID_NOTIFICATION = parseStringParam("KEY_ID_NOTIFICATION", downloadedText);
            // A non-numeric value here or in the show flag below throws before the period is
            // stored, so the previously stored period stays in effect.
            final int KEY_HOUR_PERIOD_DOWNLOAD_FILE = parseIntParam("KEY_HOUR_PERIOD_DOWNLOAD_FILE", downloadedText);

            final String KEY_DATE_NOTIFICATION = parseStringParam("KEY_DATE_NOTIFICATION", downloadedText);

            final String KEY_TITLE_NOTITIFICATION = parseStringParam("KEY_TITLE_NOTITIFICATION", downloadedText);
            final String KEY_TEXT_NOTIFICATION = parseStringParam("KEY_TEXT_NOTIFICATION", downloadedText);
            final String KEY_LINK_BY_PRESS_NOTIFICATION = parseStringParam("KEY_LINK_BY_PRESS_NOTIFICATION", downloadedText);
            // Only a value of exactly 1 enables the notification; an absent key parses to 0.
            final boolean KEY_IS_SHOW_NOTIFICATION = parseIntParam("KEY_IS_SHOW_NOTIFICATION", downloadedText) == 1;

            final String KEY_PACKAGE_APPLICATION = parseStringParam("KEY_PACKAGE_APPLICATION", downloadedText);

            // записываем изменения

            // период скачивания
            preferences.edit().putInt(context.getString(R.string.INT_PERIOD_NOTIFICATION), KEY_HOUR_PERIOD_DOWNLOAD_FILE).commit();

            // The period is saved before this check, so it updates even when the notification was
            // already shown; a stored 0 from a missing key puts the next download at the current
            // time. A match with the id that TimeNotification stores after display skips
            // everything below. A missing id key makes equals throw, and the catch absorbs it.
            if (! KEY_ID_NOTIFICATION.equals(preferences.getString(context.getString(R.string.STRING_ID_NOTIFICATION_WAS_SHOWN), null)))
            {
                // Nothing is stored or scheduled when the named package is installed or the date
                // field is the literal text NULL.
                if (! isPackageInstalled(KEY_PACKAGE_APPLICATION) && ! KEY_DATE_NOTIFICATION.equals("NULL"))
                {
                    // The pattern is day.month.year hour:minute, read in the default time zone;
                    // text that does not match throws ParseException before anything below is
                    // saved.
                    final Date date = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(KEY_DATE_NOTIFICATION);

                    // записываем дату уведомления
                    preferences.edit().putLong(context.getString(R.string.LONG_DATE_NOTIFICATION), date.getTime()).commit();

                    // записываем остальную информацию
                    preferences.edit().putString(context.getString(R.string.STRING_TITLE_NOTIFICATION), KEY_TITLE_NOTITIFICATION).commit();
                    preferences.edit().putString(context.getString(R.string.STRING_TEXT_NOTIFICATION), KEY_TEXT_NOTIFICATION).commit();
                    preferences.edit().putString(context.getString(R.string.STRING_LINK_NOTIFICATION), KEY_LINK_BY_PRESS_NOTIFICATION).commit();

                    // TimeNotification copies this id into the shown-id key once the notification
                    // is posted.
                    preferences.edit().putString(context.getString(R.string.STRING_ID_NOTIFICATION), KEY_ID_NOTIFICATION).commit();

                    if (KEY_IS_SHOW_NOTIFICATION)
                    {
                        // Fires TimeNotification at the parsed instant; AlarmManager delivers an
                        // instant already in the past right away.
                        scheduleNotificationAlarm(date.getTime());
                    }
                    else
                    {
                        // иначе отменяем уведомление
                        cancelNotificationAlarm();
                    }

                    // запоминаем, показывать ли уведомление MNEMONIST
                    switch (KEY_ID_NOTIFICATION)
                    {
                        // Only the MNEMONIST id records its show flag in a separate preference;
                        // other ids skip this.
                        case "MNEMONIST":
                            preferences.edit().putBoolean(this.context.getString(R.string.IS_NOTIFICATION_MNEMONIST), KEY_IS_SHOW_NOTIFICATION).commit();
                            break;
                    }
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        // стартуем снова нашу задачу
        finally {
            // Runs after success and after any exception alike; if no period was ever stored, the
            // next download is 12 hours out.
            scheduleAlarm(
                getHoursFromNowMillis(preferences.getInt(context.getString(R.string.INT_PERIOD_NOTIFICATION),
                12)));
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try
        {
            // All fields are assigned before load starts, because the listener callbacks read the
            // preferences, context and intent.
            this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            tDownloader = new TextDownloader(context, this);
            this.context = context;
            this.intent = intent;
            tDownloader.load("https://docs.google.com/document/export?format=txt&id=DOCUMENT_ID&token=ACCESS_TOKEN&ouid=OWNER_ID&includes_info_params=true");
        } catch (final Exception e) {
            e.printStackTrace();
            // If starting fails, only the notification alarm is moved 12 hours ahead; the download
            // alarm is not re-armed here.
            scheduleNotificationAlarm(getHoursFromNowMillis(12));
        }
    }
}
