package com.ixnenix.playerservice.module.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.R;
import com.ixnenix.playerservice.module.model.MediaInfo;
import com.ixnenix.playerservice.module.service.CommandSenderHelper;

/**
 * Builds the media notification of PlayerService: the current exercise with previous, play/pause,
 * next and stop buttons, linked to the media session. PlayerService shows it with startForeground.
 */
public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getCanonicalName();

    private static final String CHANNEL_ID = "gym_player";
    private static final int NOTIFICATION_ID = 7;

    private Context mContext;
    private MediaSessionCompat mMediaSession;
    private CommandSenderHelper mCommandSender;
    private Notification mNotification;

    public NotificationHelper(Context appContext, MediaSessionCompat mediaSession) {
        mContext = appContext;
        mMediaSession = mediaSession;
        mCommandSender = new CommandSenderHelper();

        // From Android O a notification needs a channel. Low importance: no sound on each update.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.gym_notification_channel), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Null until setupNotification has been called once.
     */
    public Notification getNotification() {
        return mNotification;
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    /**
     * Builds the notification for the given exercise. Showing it is up to PlayerService.
     */
    public void setupNotification(boolean isPlaying, MediaInfo info) {
        GYMLog.d(TAG, "setupNotification, isPlaying : " + isPlaying);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_gym_play)
                .setContentTitle(info.getExerciseDescription())
                .setContentText(info.getSessionName())
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), info.getImageResId()))
                .setColor(info.getBackgroundColor())
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(getOpenIntent());

        builder.addAction(R.drawable.ic_gym_prev, mContext.getString(R.string.gym_previous),
                getServiceIntent(mCommandSender.getPrevCommandIntent(mContext)));
        if (isPlaying) {
            builder.addAction(R.drawable.ic_gym_pause, mContext.getString(R.string.gym_pause),
                    getServiceIntent(mCommandSender.getTogglePlaybackCommandIntent(mContext)));
        } else {
            builder.addAction(R.drawable.ic_gym_play, mContext.getString(R.string.gym_play),
                    getServiceIntent(mCommandSender.getTogglePlaybackCommandIntent(mContext)));
        }
        builder.addAction(R.drawable.ic_gym_next, mContext.getString(R.string.gym_next),
                getServiceIntent(mCommandSender.getNextCommandIntent(mContext)));
        builder.addAction(R.drawable.ic_gym_stop, mContext.getString(R.string.gym_stop),
                getServiceIntent(mCommandSender.getStopCommandIntent(mContext)));

        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mMediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1, 2));

        mNotification = builder.build();
    }

    private int getPendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    /**
     * Each command intent has its own action, so each gives its own PendingIntent.
     */
    private PendingIntent getServiceIntent(Intent command) {
        return PendingIntent.getService(mContext, 0, command, getPendingIntentFlags());
    }

    /**
     * Opens the workout screen of the app, named by component as PlayerService does for the media
     * session. With no extra, GymActivity shows the current session. Request code 1 keeps it apart
     * from the media session's PendingIntent (request code 0, same component).
     */
    private PendingIntent getOpenIntent() {
        Intent open = new Intent();
        open.setComponent(new ComponentName("com.ixnenix.gym7", "com.ixnenix.gym7.activity.GymActivity"));
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(mContext, 1, open, getPendingIntentFlags());
    }
}
