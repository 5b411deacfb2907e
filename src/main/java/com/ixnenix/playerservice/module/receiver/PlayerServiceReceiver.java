package com.ixnenix.playerservice.module.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.service.CommandSenderHelper;

/**
 * Media button receiver of the player's MediaSessionCompat. A pressed button becomes the matching
 * PlayerService command.
 */
public class PlayerServiceReceiver extends BroadcastReceiver {

    private static final String TAG = PlayerServiceReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        GYMLog.d(TAG, "onReceive, intent : " + intent);
        handleMediaAction(context, intent);
    }

    /**
     * Sends the command matching the media button of the intent to PlayerService. Only the key
     * down is used, so one press gives one command. Returns true when a command was sent.
     */
    public static boolean handleMediaAction(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        GYMLog.d(TAG, "handleMediaAction, keyCode : " + event.getKeyCode());

        CommandSenderHelper sender = new CommandSenderHelper();
        Intent command;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = sender.getTogglePlaybackCommandIntent(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = sender.getNextCommandIntent(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = sender.getPrevCommandIntent(context);
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = sender.getStopCommandIntent(context);
                break;
            default:
                return false;
        }
        context.startService(command);
        return true;
    }
}
