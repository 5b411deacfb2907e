/*
 * Builds explicit intents aimed at PlayerService, each carrying one of its action constants.
 * PlayerService.onStartCommand reads that action to toggle playback, step back, step forward or
 * stop.
 */
package com.ixnenix.playerservice.module.service;

import android.content.Context;
import android.content.Intent;

/**
 * Helper to send commands to PlayerService.
 */
public class CommandSenderHelper {

    public CommandSenderHelper() {
    }

    /**
     * Each call returns a new Intent for the given context, with no extras. The four methods
     * differ only in the action they set.
     */
    public Intent getTogglePlaybackCommandIntent(Context context) {
        Intent service = new Intent(context, PlayerService.class);
        service.setAction(PlayerService.ACTION_TOGGLE_PLAYBACK);
        return service;
    }

    public Intent getPrevCommandIntent(Context context) {
        Intent service = new Intent(context, PlayerService.class);
        service.setAction(PlayerService.ACTION_PREV_PLAYBACK);
        return service;
    }

    public Intent getNextCommandIntent(Context context) {
        Intent service = new Intent(context, PlayerService.class);
        service.setAction(PlayerService.ACTION_NEXT_PLAYBACK);
        return service;
    }

    public Intent getStopCommandIntent(Context context) {
        Intent service = new Intent(context, PlayerService.class);
        service.setAction(PlayerService.ACTION_STOP);
        return service;
    }

}
