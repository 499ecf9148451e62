/*
 * Alarm receiver that posts the notification whose title, text and link NotificationDownloader
 * saved in shared preferences. It then marks the notification's id as shown, so the downloader
 * will not schedule it again.
 */
package com.vellator.myvnlfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

public class TimeNotification extends BroadcastReceiver {
    private NotificationManager nm;
    private SharedPreferences preferences;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);

            final String text;
            // в нее записываем текст, чтобы потом вывести
            if ((text = preferences.getString(context.getString(R.string.STRING_TEXT_NOTIFICATION), null)) != null)
            {
                nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // Tapping opens the saved link with an app that handles ACTION_VIEW for it.
                final PendingIntent pIntent = PendingIntent.getActivity(
                        context, 0,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getString(context.getString(R.string.STRING_LINK_NOTIFICATION), null)) ),
                        PendingIntent.FLAG_CANCEL_CURRENT);

                final Notification.Builder builder = new Notification.Builder(
                        context);
                // A fixed fallback title is used when none was saved; BigTextStyle lets the whole
                // text show when expanded, and auto-cancel removes the notification once tapped.
                final Notification n = builder
                        .setSmallIcon(R.mipmap.ic_vnl_free)
                        .setContentTitle(preferences.getString(context.getString(R.string.STRING_TITLE_NOTIFICATION), "СЧС"))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setStyle(new Notification.BigTextStyle().bigText(text))
                        .setContentIntent(pIntent).build();

                // Id 0 makes each post replace the previous one. After posting, the stored
                // notification id is copied into the shown-id key that
                // NotificationDownloader.onSuccess compares against.
                nm.notify(0, n);

                // теперь записываем что мы уже показали это сообщение
                preferences.edit().putString(context.getString(R.string.STRING_ID_NOTIFICATION_WAS_SHOWN), preferences.getString(context.getString(R.string.STRING_ID_NOTIFICATION), null)).commit();
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }
}
