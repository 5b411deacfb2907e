/*
 * Tests casting the Classic workout from the player screen to StandInCastDevice, which records
 * every message the app sends, while cast: steps bring the receiver's replies, quits and dropped
 * connections. castClassic opens the workout without an account and picks the device in the Cast
 * menu. received then returns only the messages sent since its last call, with mSeen as a cursor
 * into the device's growing list. Assertions combine those messages, the player's screen text, and
 * the route and session ids ChromeCastHelper saves in preferences, which decide whether a later
 * player screen rejoins a session.
 */
package com.ixnenix.gym7;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.google.android.gms.cast.StandInCastDevice;
import com.ixnenix.cast.ChromeCastHelper;
import com.ixnenix.cast.Utils;
import com.ixnenix.gym7.activity.GoogleFitActivity;
import com.ixnenix.gym7.activity.GymActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Chromecast: choosing the Cast device, casting the workout, stopping it, rejoining an interrupted session. */
public class CastTest extends AppTest {

    /**
     * Index in StandInCastDevice.getSentMessages of the first message received has not yet
     * returned; castClassic and received move it to the list's end.
     */
    private int mSeen;

    /** Opens the Classic workout and casts it to the stand-in device through the player's Cast menu. */
    private Start castClassic() {
        Start app = openClassic(new Start().launch(false).step("click:no_connection_btn"));
        // Messages from earlier casts stay in the same list, so the cursor starts at its current
        // size.
        mSeen = StandInCastDevice.getSentMessages().size();
        return app.step("menu:Cast").step("choose:Stand-in Cast device");
    }

    private static Start openClassic(Start app) {
        app.step("click:Classic");
        // The Google Fit screen may come up when the workout opens; when it is on top it is
        // cancelled, so the player screen follows either way.
        return app.top() instanceof GoogleFitActivity ? app.step("click:google_fit_cancel") : app;
    }

    /** The messages the device got since the last call. */
    private List<String> received() {
        List<String> sent = StandInCastDevice.getSentMessages();
        // With 5 messages sent and mSeen at 2, messages 2 to 4 are returned and mSeen becomes 5,
        // so each message is seen by one call only.
        List<String> news = sent.subList(mSeen, sent.size());
        mSeen = sent.size();
        return news;
    }

    private static String text(Start app, String id) {
        // String.valueOf turns the view's CharSequence into a String that assertEquals can
        // compare.
        return String.valueOf(((TextView) app.find(id)).getText());
    }

    private static String saved(String key) {
        // The tests read a null answer as a forgotten session or route.
        return Utils.getStringFromPreference(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void choosingTheDeviceLaunchesTheReceiverSavesTheSessionAndSendsItTheWorkout() {
        castClassic();
        // Choosing the device saves its route id, so a later screen can look for the same device.
        assertEquals("standin-cast:standin-cast-device", saved(ChromeCastHelper.PREFS_KEY_ROUTE_ID));
        // A session id is saved too; it is what a later player screen tries to rejoin.
        assertNotNull(saved(ChromeCastHelper.PREFS_KEY_SESSION_ID));
        // The player is now a CastController: it sends the workout, then its init with the repeat
        // total (1 round), not the count of rounds done (0)
        List<String> got = received();
        // The first message is the workout itself as JSON, starting with its exercises array.
        assertEquals(true, got.get(0).startsWith("{\"exercises\":[{\"myId\":\"myId_exo1\""));
        assertEquals(Arrays.asList("{\"action\":\"stop\"}", "{\"repeat\":1,\"current_pos\":0}"), got.subList(1, 3));
    }

    @Test
    public void commandsReachTheDeviceAndItsMessagesUpdateThePlayerAndItsNotification() throws Exception {
        Start app = castClassic();
        // Drops the set-up messages, so later checks see only what the commands send.
        received();
        // The press only sends a toggle; the player changes when the receiver replies with start
        // at position 0 and then a timer with playstate 2.
        app.step("click:gym_play_pause").step("cast:{\"action\":\"start\",\"position\":0}").step("cast:{\"timer\":12,\"playstate\":2}");
        assertEquals("0:18", text(app, "gym_time"));
        // Time and button follow the receiver's report: playstate 2 shows Pause and playstate 1
        // shows Play.
        assertEquals("Pause", playButton(app));
        app.step("cast:{\"playstate\":1}");
        assertEquals("Play", playButton(app));
        // Next only sends a command; 2 / 13 shows once the receiver selects index 1, so positions
        // are zero-based in messages and one-based on screen.
        app.step("click:gym_next").step("cast:{\"action\":\"select\",\"position\":1}");
        assertEquals("2 / 13", text(app, "gym_exercise_position"));
        app.step("click:gym_prev").step("click:gym_music");
        // Each press gives exactly one message, in order: the play toggle, next and prev with
        // force true, and the music switch as musicOnOff false.
        assertEquals(Arrays.asList("{\"action\":\"toggle_play_pause\"}", "{\"action\":\"next\",\"force\":true}",
                "{\"action\":\"prev\",\"force\":true}", "{\"musicOnOff\":false}"), received());

        // Out of the app, the notification follows the receiver, and its Stop reaches the device
        String third = app.playerService().getCurrentSession().getExercises().get(2).getDescription();
        // Two Backs leave the app's screens; the wait lets the notification come up before the
        // receiver reports playing at index 2.
        app.step("back").step("back").step("wait:1500").step("cast:{\"playstate\":2,\"action\":\"select\",\"position\":2}");
        Notification shown = notifications().get(0);
        // The notification's title is the description of exercise index 2, which the receiver
        // selected.
        assertEquals(third, String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Action 1 shows Pause because the receiver reported playing.
        assertEquals("Pause", String.valueOf(shown.actions[1].title));
        // Fires the PendingIntent of action index 3; settle then gives the service time to send
        // before received is read.
        shown.actions[3].actionIntent.send();
        app.settle(800);
        assertEquals(Arrays.asList("{\"action\":\"destroy\"}"), received());
    }

    @Test
    public void unselectingTheRouteOrTheReceiverQuittingPlaysOnThePhoneAgainFromTheFirstExercise() {
        // The receiver selects index 3, shown as 4 / 13.
        Start app = castClassic().step("cast:{\"action\":\"select\",\"position\":3}");
        assertEquals("4 / 13", text(app, "gym_exercise_position"));
        app.step("menu:Cast").step("choose:Phone");
        // Back on the phone the workout restarts at the first exercise, and the session id is
        // forgotten, so no later screen tries to rejoin.
        assertEquals("1 / 13", text(app, "gym_exercise_position"));
        assertNull(saved(ChromeCastHelper.PREFS_KEY_SESSION_ID));
        received();
        app.step("click:gym_play_pause");
        assertEquals("Pause", playButton(app));
        // A play press now only acts on the phone: the button changes and the device gets nothing.
        assertEquals(0, received().size());

        // The receiver app quits on the device
        app.step("menu:Cast").step("choose:Stand-in Cast device").step("cast:quit");
        // A receiver that quits forgets the session just as unselecting the route does.
        assertNull(saved(ChromeCastHelper.PREFS_KEY_SESSION_ID));
        received();
        app.step("click:gym_play_pause");
        assertEquals("Pause", playButton(app));
        assertEquals(0, received().size());
    }

    @Test
    public void afterADroppedConnectionTheNextPlayerScreenJoinsTheSavedSessionIfTheDeviceStillRunsIt() {
        Start app = castClassic();
        String session = saved(ChromeCastHelper.PREFS_KEY_SESSION_ID);
        // A dropped connection sends playback back to the phone but keeps the session id, unlike a
        // quit, so it can be rejoined.
        app.step("cast:drop");
        assertEquals("1 / 13", text(app, "gym_exercise_position"));
        assertEquals(session, saved(ChromeCastHelper.PREFS_KEY_SESSION_ID));

        received();
        // A new player screen joins the saved session; the receiver getting the init message again
        // shows it.
        openClassic(app.step("back"));
        assertEquals(GymActivity.class, app.top().getClass());
        assertEquals(session, saved(ChromeCastHelper.PREFS_KEY_SESSION_ID));
        assertEquals(true, received().contains("{\"repeat\":1,\"current_pos\":0}"));
        app.step("cast:{\"action\":\"select\",\"position\":2}").step("click:gym_next");
        assertEquals("3 / 13", text(app, "gym_exercise_position"));
        // After rejoining, commands reach the device again.
        assertEquals(true, received().contains("{\"action\":\"next\",\"force\":true}"));

        // Dropped again, and meanwhile the receiver app quit: the saved session is forgotten
        app.step("cast:drop").step("cast:quit");
        // The "Reconnecting ..." dialog waits for the join until it gives up
        openClassic(app.step("back")).step("wait:1500");
        assertNull(saved(ChromeCastHelper.PREFS_KEY_SESSION_ID));
        // When the join gives up, both the session and the route ids are cleared.
        assertNull(saved(ChromeCastHelper.PREFS_KEY_ROUTE_ID));
        received();
        app.step("click:gym_play_pause");
        assertEquals("Pause", playButton(app));
        // Playback falls back to the phone and nothing more goes to the device.
        assertEquals(0, received().size());
    }

    @Test
    public void theReconnectingDialogWaitsForASavedDeviceNotFoundYet() {
        Context context = RuntimeEnvironment.getApplication();
        // A session id and a route id of a device that is never found are saved before launch, as
        // if a cast were left over.
        Utils.saveStringToPreference(context, ChromeCastHelper.PREFS_KEY_SESSION_ID, "a-session");
        Utils.saveStringToPreference(context, ChromeCastHelper.PREFS_KEY_ROUTE_ID, "standin-cast:away-device");
        Start app = openClassic(new Start().launch(false).step("click:no_connection_btn")).step("wait:1500");
        // After 1500 ms the dialog still waits and the session is kept.
        assertEquals("a-session", saved(ChromeCastHelper.PREFS_KEY_SESSION_ID));
        // Cancelling the "Reconnecting ..." dialog gives the session up
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are cancelled; ShadowDialog also lists ones already
            // closed.
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
        app.settle(800);
        // Cancelling the dialog clears the saved session.
        assertNull(saved(ChromeCastHelper.PREFS_KEY_SESSION_ID));
    }

    private static String playButton(Start app) {
        // The play button's content description tells its state, Play or Pause.
        return String.valueOf(app.find("gym_play_pause").getContentDescription());
    }

    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's shadow of NotificationManager gives every notification posted.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
