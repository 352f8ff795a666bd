/*
 * Posts a high-priority reminder notification whose tap or full-screen launch opens MainActivity
 * in a fresh task. The channel id is the app name plus "high". The one-argument constructor only
 * registers the channel, the three-argument one also posts a notification at once, and ShowNoti
 * can be called again later. Each ShowNoti call registers the channel first, since from Android
 * 8.0 a notification posted to an unknown channel is not shown.
 */
package com.quaravio.timebox;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class Push{
    private String CHANNEL_ID;
    private Context context;

    public Push(Context c) {
        context = c;
        // Both createNotificationChannel and the builder read this field, so the channel and the
        // notification always share one id.
        CHANNEL_ID = context.getString(R.string.app_name) + "high";
        createNotificationChannel();
    }

    public Push(Context c, String title, String message) {
        context = c;
        CHANNEL_ID = context.getString(R.string.app_name) + "high";

        ShowNoti(title, message);
    }

    public void ShowNoti(String title, String message) {
        createNotificationChannel();
        Intent fullScreenIntent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the screen; CLEAR_TASK removes the existing
        // task so MainActivity starts at its root.
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT: all notifications share one PendingIntent.
        // From API 31 on, a PendingIntent must say whether it is mutable.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With highPriority true, the full-screen intent may launch MainActivity directly while
        // the device is locked; otherwise the high priority shows it as a heads-up notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.img_btn_quaravio)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH) // 우선순위를 설정해야 헤드업 노티가 됨
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setContentIntent(fullScreenPendingIntent)
                .setFullScreenIntent(fullScreenPendingIntent, true)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Does nothing below API 26, where channels do not exist. Creating a channel that already
     * exists only updates its name and description, so repeated calls still leave one channel.
     */
    private void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.app_name);                    // 채널 이름
            String description = context.getString(R.string.channel_description);        // 채널 설명글 (채널을 구분할 때 사용)

            int importance = NotificationManager.IMPORTANCE_HIGH;       // 중요도
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
