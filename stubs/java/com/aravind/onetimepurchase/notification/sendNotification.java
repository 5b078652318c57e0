// Stand-in for the one-time-purchase library's sendNotification receiver (the target of the
// app's daily alarm): posts one plain offer notification; tapping it opens the package's launch
// activity with "fromOneTimeNotifiacation" set.
package com.aravind.onetimepurchase.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class sendNotification extends BroadcastReceiver {
    static final String CHANNEL_ID = "one_time_offer";
    static final String CHANNEL_NAME = "Offers";
    static final int NOTIFICATION_ID = 106;
    static final String TITLE = "A one-time offer for you";
    static final String TEXT = "Unlock premium with a single purchase.";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            int icon = context.getApplicationInfo().icon;
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(TITLE)
                    .setContentText(TEXT)
                    .setAutoCancel(true);
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (open != null) {
                open.putExtra("fromOneTimeNotifiacation", true);
                builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
