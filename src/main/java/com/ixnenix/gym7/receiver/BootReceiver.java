package com.ixnenix.gym7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixnenix.gym7.managers.CacheManager;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.ReminderDay;

import java.util.List;

/**
 * Enabled once a reminder is set (see AlarmReceiver.setReminderDay). After a reboot it loads the
 * saved sessions of the current user (signed in or anonymous) and schedules their reminders again.
 * MyApplication has initialised the managers before this runs.
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = BootReceiver.class.getCanonicalName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        GYMLog.d(TAG, "onReceive, boot completed");
        final PendingResult pendingResult = goAsync();
        final Context appContext = context.getApplicationContext();

        // the cache folder of the current Parse user
        CacheManager.getInstance().onUserObtained();

        ExerciseContainerManager.addListener(new ExerciseContainerManager.ExerciseContainerManagerEvent() {
            @Override
            public void onExerciseContainersRetrieved(List<ExerciseContainer> allSavedSessions) {
                final ExerciseContainerManager.ExerciseContainerManagerEvent listener = this;
                // removed after the manager's loop over its listeners is over
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ExerciseContainerManager.removeListener(listener);
                    }
                });
                for (ExerciseContainer session : allSavedSessions) {
                    for (ReminderDay day : session.getReminderDays()) {
                        AlarmReceiver.setReminderDay(appContext, day, session);
                    }
                }
                pendingResult.finish();
            }

            @Override
            public void onExerciseContainersRetrieveFailed() {
            }

            @Override
            public void onExerciseContainerSaved() {
            }

            @Override
            public void onExerciseContainerSaveFailed() {
            }

            @Override
            public void onExerciseContainerDeleted() {
            }

            @Override
            public void onExerciseContainerDeleteFailed() {
            }

            @Override
            public void onExerciseContainerUpdated() {
            }

            @Override
            public void onExerciseContainerUpdateFailed() {
            }
        });
        ExerciseContainerManager.getExercisesContainersAsync();
    }
}
