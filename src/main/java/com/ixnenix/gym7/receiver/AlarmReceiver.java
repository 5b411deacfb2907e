package com.ixnenix.gym7.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.LauncherActivity;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.ReminderDay;

import java.util.Calendar;

/**
 * Weekly session reminders: schedules and cancels the alarm of one (session, day), and shows the
 * reminder notification when the alarm goes off.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getCanonicalName();

    public static final String SESSION_NAME_KEY = "intent_session_name_key";

    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        String sessionName = intent.getStringExtra(SESSION_NAME_KEY);
        GYMLog.d(TAG, "onReceive, session : " + sessionName);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent open = new Intent(context, LauncherActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.reminder_notification_title))
                .setContentText(context.getString(R.string.reminder_notification_text, sessionName))
                .setContentIntent(openIntent)
                .setAutoCancel(true);
        // one notification per session: a reminder does not replace another session's one
        notificationManager.notify(String.valueOf(sessionName).hashCode(), builder.build());
    }

    /**
     * Each (session, day) has its own alarm, told apart by this request code.
     */
    private static int getRequestCode(ReminderDay day, ExerciseContainer session) {
        return 31 * session.getId().hashCode() + day.getDay();
    }

    private static PendingIntent getAlarmIntent(Context context, ReminderDay day, ExerciseContainer session) {
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(SESSION_NAME_KEY, session.getName());
        return PendingIntent.getBroadcast(context, getRequestCode(day, session),
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Schedules the weekly alarm of this day of the session, and enables the boot receiver that
     * schedules it again after a reboot.
     */
    public static void setReminderDay(Context context, ReminderDay day, ExerciseContainer session) {
        if(day != null && session != null) {
            GYMLog.d(TAG, "setReminderDay for " + session.getName());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent recurringAlarm = getAlarmIntent(context, day, session);

            Calendar calendar = Calendar.getInstance();

            int myAlarmDayOfTheWeek = day.getDay();
            int myAlarmHour = day.getHours();
            int myAlarmMinute = day.getMinutes();

            // if my alarm day is later this week, set the date as today's date + difference
            if(myAlarmDayOfTheWeek > calendar.get(Calendar.DAY_OF_WEEK))
            {
                // Example: today Wednesday (4), alarm Friday (6), so move 2 days ahead.
                int differenceInDays = myAlarmDayOfTheWeek - calendar.get(Calendar.DAY_OF_WEEK);
                calendar.add(Calendar.DAY_OF_YEAR, differenceInDays);
            }
            else if (myAlarmDayOfTheWeek < calendar.get(Calendar.DAY_OF_WEEK))
            {
                int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int differenceInDays = currentDayOfWeek - myAlarmDayOfTheWeek;

                // Example: today Wednesday (4), alarm Monday (2). The difference is 2, so add 7 -
                // 2 = 5 days to reach next Monday.
                calendar.add(Calendar.DAY_OF_YEAR, 7 - differenceInDays);
            }
            // If my alarm day is the same day (today).
            // If the alarm time is before the current time, add 7 days to set it for next week
            // If the alarm time is after the current time, set it for today
            else
            {
                if (myAlarmHour < calendar.get(Calendar.HOUR_OF_DAY))
                {
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                }
                else if (myAlarmHour == calendar.get(Calendar.HOUR_OF_DAY))
                {
                    if (myAlarmMinute < calendar.get(Calendar.MINUTE))
                    {
                        // Set 7 days after today's date.
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    }
                }
            }
            // The day shift above is worked out from the current time, so the alarm's hour and
            // minute are applied only afterwards.
            calendar.set(Calendar.HOUR_OF_DAY, day.getHours());
            calendar.set(Calendar.MINUTE, day.getMinutes());

            // Set the alarm up to trigger at the calendar [date & time] we selected, repeating weekly
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, recurringAlarm);

            // Enable the boot receiver
            ComponentName receiver = new ComponentName(context.getApplicationContext(), BootReceiver.class);
            // Enabled only once a reminder has been set. DONT_KILL_APP keeps the running app
            // process alive through the change.
            context.getApplicationContext().getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void cancelReminderDay(Context context, ReminderDay day, ExerciseContainer session) {
        if(day != null && session != null) {
            GYMLog.d(TAG, "cancelReminderDay for " + session.getName());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getAlarmIntent(context, day, session));
       }
    }
}
