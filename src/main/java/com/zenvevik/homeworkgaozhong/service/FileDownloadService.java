/*
 * Shows download progress as a notification from a started service. onCreate gets the notification
 * manager and registers a channel on Android O and later. It then prepares a builder with a 0..100
 * progress bar and posts one update, with a fixed name and percentage, through
 * updateDownloadProgress. Each update rewrites the builder and posts it again under the same
 * notification id, so the shown notification is replaced rather than duplicated.
 */
package com.zenvevik.homeworkgaozhong.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zenvevik.homeworkgaozhong.R;

import java.util.Locale;

public class FileDownloadService extends Service {
    private NotificationManager mNotificationManager;
    private NotificationChannel mProgressNotificationChannel;
    private NotificationCompat.Builder mProgressNotificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        // The same id is used for the channel and the builder, so on O and later the notifications
        // go to this channel.
        String channelId = getPackageName() + "_download";
        // NotificationChannel exists only from API 26. Older versions ignore the channel id given
        // to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mProgressNotificationChannel = new NotificationChannel(channelId
                    , "文件下载notification channel name", NotificationManager.IMPORTANCE_DEFAULT);
            mProgressNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mProgressNotificationChannel);
            }
        }

        mProgressNotificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("文件下载 Ticker")
                .setAutoCancel(false)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setProgress(100, 0, false);

        updateDownloadProgress("复仇者联盟4", 64);
    }

    private void updateDownloadProgress(String name, int progress) {
        mProgressNotificationBuilder.setContentTitle(name);
        // For 64 this formats as "缓存中...64%". The %% writes a literal percent sign.
        mProgressNotificationBuilder.setContentText(String.format(Locale.getDefault(), "缓存中...%d%%", progress));
        mProgressNotificationBuilder.setProgress(100, progress, false);
        if (mNotificationManager != null) {
            mNotificationManager.notify(1000, mProgressNotificationBuilder.build());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns whatever restart mode the base Service reports.
        return super.onStartCommand(intent, START_STICKY, startId);
    }
}
