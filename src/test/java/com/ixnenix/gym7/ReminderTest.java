/*
 * Drives the Reminders page through Start steps: open it from the drawer, give grid cells a time,
 * and validate. The tests then read back what the app did: the weekly alarms in Robolectric's
 * shadow AlarmManager, the reminders array in the session's saved JSON file, the pixels of a drawn
 * cell, and the notification posted when an alarm fires. alarms and savedDays both return sorted
 * strings, so the assertions do not depend on the order in which things were scheduled or stored.
 */
package com.ixnenix.gym7;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ixnenix.gym7.activity.LauncherActivity;
import com.ixnenix.gym7.receiver.AlarmReceiver;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weekly reminders: the drawer page Reminders, the alarms, their notification and the restart. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReminderTest extends AppTest {

    private static Start reminders(Start app) {
        return app.step("click:Open menu").step("click:Reminders");
    }

    /** Taps the day's cell (0 is Monday) and validates the time picked. */
    private static void setDay(Start app, int cell, String time) {
        // The cell is found as the N-th child of gridView. A TimePicker target makes "type" split
        // H:MM into hour and minute, so "18:45" sets 18 and 45.
        app.step("click:gridView[" + cell + "]").step("type:timePicker=" + time).step("click:validator_validate");
    }

    /** The weekly alarms scheduled, each as "session day-of-week hour:minute", sorted. */
    private static List<String> alarms(Start app) {
        List<String> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) app.top().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Every alarm must repeat weekly, exactly 7 times INTERVAL_DAY.
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.interval);
            // The first trigger must be the next occurrence of that weekday: at most a minute in
            // the past and at most one week ahead.
            assertTrue(alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY * 7);
            assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // DAY_OF_WEEK counts Sunday as 1, so Monday gives 2. The minute is not zero-padded, so
            // 19:00 gives "19:0". For example, "Classic 2 7:30".
            out.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("intent_session_name_key") + " "
                    + at.get(Calendar.DAY_OF_WEEK) + " " + at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        }
        Collections.sort(out);
        return out;
    }

    /** The reminders kept in the session's saved file, as "day hour:minute". */
    private static List<String> savedDays(Start app, String sessionId) throws Exception {
        File file = new File(app.top().getExternalCacheDir(), "anonymous_user_id/sessions/" + sessionId);
        // Each entry holds the integers day, hours and minutes. The tests compare day against
        // Calendar constants, so it uses the same numbering.
        JSONArray reminders = new JSONObject(new String(Files.readAllBytes(file.toPath()))).getJSONArray("reminders");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < reminders.length(); i++) {
            JSONObject day = reminders.getJSONObject(i);
            out.add(day.getInt("day") + " " + day.getInt("hours") + ":" + day.getInt("minutes"));
        }
        Collections.sort(out);
        return out;
    }

    /** Whether the day's cell is drawn selected (filled white). */
    private static boolean shownSelected(Start app, int cell) {
        View view = app.find("gridView[" + cell + "]");
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The pixel is sampled at mid-width, a quarter of the width down. It counts only if it is
        // exactly opaque white.
        return bitmap.getPixel(view.getWidth() / 2, view.getWidth() / 4) == Color.WHITE;
    }

    @Test
    public void twoDaysGetWeeklyAlarmsAndAreKeptWithTheSession() throws Exception {
        // no_connection_btn continues without an account. The only session is then Classic, saved
        // under the id classicId.
        Start app = reminders(new Start().launch(false).step("click:no_connection_btn"));
        setDay(app, 0, "7:30");
        setDay(app, 2, "18:45");
        // Validate is what commits the page's choices, so both checks come after it.
        app.step("click:Validate");
        assertEquals(Arrays.asList("Classic " + Calendar.MONDAY + " 7:30", "Classic " + Calendar.WEDNESDAY + " 18:45"), alarms(app));
        assertEquals(Arrays.asList(Calendar.MONDAY + " 7:30", Calendar.WEDNESDAY + " 18:45"), savedDays(app, "classicId"));
    }

    @Test
    public void switchingTheSessionShowsThatSessionsDays() {
        Start app = new Start().launch(false).step("click:no_connection_btn");
        // Creates a second session, Evening, with one exercise, so the spinner has two entries.
        app.step("click:New session").step("click:Push-ups").step("click:validator_validate")
                .step("click:exo_session_name_edit_btn").step("type:session_name=Evening").step("click:validator_validate");
        reminders(app).step("select:spinner=Evening");
        setDay(app, 4, "19:00");
        app.step("select:spinner=Classic");
        // Friday's time belongs to Evening only, so Classic's cell 4 stays unselected.
        assertFalse(shownSelected(app, 4));
        setDay(app, 0, "7:30");
        app.step("select:spinner=Evening");
        assertTrue(shownSelected(app, 4));
        assertFalse(shownSelected(app, 0));
        // Both sessions keep their alarms at once.
        assertEquals(Arrays.asList("Classic " + Calendar.MONDAY + " 7:30", "Evening " + Calendar.FRIDAY + " 19:0"), alarms(app));
    }

    @Test
    public void removingADayCancelsItsAlarmAndTheOtherStays() throws Exception {
        Start app = reminders(new Start().launch(false).step("click:no_connection_btn"));
        setDay(app, 0, "7:30");
        setDay(app, 2, "18:45");
        // Reopens Reminders after Validate. Tapping the selected Monday cell, with no time picked,
        // removes that day.
        reminders(app.step("click:Validate"));
        app.step("click:gridView[0]");
        // The alarm is cancelled on the tap itself, before Validate. Only the saved file waits for
        // Validate.
        assertEquals(Arrays.asList("Classic " + Calendar.WEDNESDAY + " 18:45"), alarms(app));
        app.step("click:Validate");
        assertEquals(Arrays.asList(Calendar.WEDNESDAY + " 18:45"), savedDays(app, "classicId"));
    }

    @Test
    public void theAlarmGoingOffShowsANotificationNamingTheSessionThatOpensTheApp() {
        Start app = reminders(new Start().launch(false).step("click:no_connection_btn"));
        setDay(app, 3, "12:00");
        // The "alarm" step fires the next scheduled alarm through the shadow, so AlarmReceiver
        // runs.
        app.step("click:Validate").step("alarm");
        List<Notification> shown = shadowOf((NotificationManager) app.top().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.top().getString(R.string.reminder_notification_text, "Classic"),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent opens LauncherActivity.
        assertEquals(LauncherActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void afterARestartTheSavedRemindersAreScheduledAgain() {
        Start app = new Start().launch(false).step("click:no_connection_btn");
        reminders(app);
        setDay(app, 0, "7:30");
        setDay(app, 2, "18:45");
        app.step("click:Validate");
        List<String> scheduled = alarms(app);
        // the restarted process has no session in memory: they come from the saved files; the
        // boot reaches the receiver only if setting a reminder enabled it
        ExerciseContainer.clearAll();
        // The "boot" step cancels every scheduled alarm, then sends BOOT_COMPLETED to the
        // receivers that resolve for it.
        app.step("boot");
        // An equal list shows the alarms were rebuilt from the saved files alone.
        assertEquals(scheduled, alarms(app));
    }
}
