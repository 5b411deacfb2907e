/*
 * Exercises the workout player under Robolectric on phone and TV: the exercise screen and its
 * buttons, the preparation's captions, sounds and spoken cues, the mini player on the grid, the
 * background notification and media buttons with the idle stop, and the records sent to Google Fit
 * and to the Parse server. Tests reach the player through openClassic and read the screen through
 * text and button. until polls a condition, settling 100 ms at a time. Sounds are watched through
 * ShadowMediaPlayer hooks, notifications through the NotificationManager shadow, and points
 * through the server's REST users endpoint.
 */
package com.ixnenix.gym7;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.activity.GymActivity;
import com.ixnenix.gym7.activity.HomeActivity;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workout player: its screen, timer, sounds, voice, mini player, notification and records. */
public class PlayerTest extends AppTest {

    /**
     * On TV the Classic card is on the first screen, while the phone needs the no-account button
     * first; both skip the Fit opt-in.
     */
    private static Start openClassic(boolean tv) {
        Start app = new Start().launch(tv);
        return steps(app, (tv ? "" : "click:no_connection_btn;") + "click:Classic;click:google_fit_cancel");
    }

    private static String text(Start app, String id) {
        return String.valueOf(((TextView) app.find(id)).getText());
    }

    /**
     * The play/pause state is read from the button's content description, Play or Pause.
     */
    private static String button(Start app) {
        return String.valueOf(app.find("gym_play_pause").getContentDescription());
    }

    /**
     * The deadline is wall-clock time, not the shadow clock, so a condition that never comes true
     * fails after about 20 seconds.
     */
    private static void until(Start app, String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("still waiting for " + what, System.currentTimeMillis() < end);
            app.settle(100);
        }
    }

    @Test
    public void aSessionOnTheGridOpensThePlayerOnItsFirstExerciseWithItsDescription() {
        Start app = openClassic(false);
        assertEquals("Jumping jacks", text(app, "gym_exercise_name"));
        assertEquals("1 / 13", text(app, "gym_exercise_position"));
        assertEquals("Play", button(app));
        // The service counts positions from zero, while the screen shows 1 / 13.
        assertEquals(0, app.playerService().getCurrentPositionInSession());

        app.step("click:gym_description");
        assertTrue(text(app, "exercise_long_description").startsWith("Stand with your feet together"));
        app.step("click:exercise_long_description_ok");
        // OK hides the whole description container.
        assertFalse(app.top().findViewById(R.id.gym_description_container).isShown());
    }

    @Test
    public void aCardOnTvOpensThePlayerOnItsFirstExercise() {
        Start app = openClassic(true);
        assertEquals("Jumping jacks", text(app, "gym_exercise_name"));
        assertEquals(0, app.playerService().getCurrentPositionInSession());
    }

    @Test
    public void theButtonsSkipPauseResumeSetTheRoundsGoBackToTheFirstAndStop() {
        // Next starts its exercise at once, without preparation
        Start app = steps(openClassic(false), "click:gym_next");
        assertEquals("2 / 13", text(app, "gym_exercise_position"));
        // Reaching 0:29 shows that the timer is running for exercise 2.
        until(app, "exercise 2 to run", () -> text(app, "gym_time").equals("0:29"));
        app.step("click:gym_play_pause");
        assertEquals("Play", button(app));
        // While paused, the time shown must stay the same across 1.5 seconds of settling.
        String paused = text(app, "gym_time");
        app.settle(1500);
        assertEquals(paused, text(app, "gym_time"));
        app.step("click:gym_play_pause");
        assertEquals("Pause", button(app));
        until(app, "the time to go on", () -> !text(app, "gym_time").equals(paused));

        // The rounds set here are the ones the player reads back on the next exercise
        steps(app, "click:gym_repeat_plus;click:gym_prev;click:gym_prev");
        // The two prev clicks from exercise 2 land on the first exercise, which shows the 2 rounds
        // set just before.
        assertEquals("1 / 13", text(app, "gym_exercise_position"));
        assertEquals("2", text(app, "gym_repeat_value"));

        app.step("click:gym_stop");
        assertEquals(HomeActivity.class, app.top().getClass());
        // Stop goes back to home and ends the service, so playerService() returns null.
        assertNull(app.playerService());
    }

    @Test
    public void aWorkoutPreparesWithItsCuesPlaysMovesOnWithItsSoundsAndEndsItsRound() {
        Start app = new Start().launch(false);
        // The speaker: the sounds started, each once (the shadow player may report a start twice)
        List<String> sounds = new CopyOnWriteArrayList<>();
        Set<String> starts = ConcurrentHashMap.newKeySet();
        // Each source gets 500 ms of media with an event at 1 ms that notes the start; a key of
        // player identity and uptime drops a start reported twice at the same moment.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
            info.scheduleEventAtOffset(1, (player, shadow) -> {
                String raw = shadow.getSourceUri().getLastPathSegment();
                if (starts.add(System.identityHashCode(player) + "@" + SystemClock.uptimeMillis())) {
                    // Sounds are told apart by the last segment of their URI, the raw resource id;
                    // anything else counts as music.
                    sounds.add(raw.equals("" + com.ixnenix.playerservice.module.R.raw.gong128) ? "gong"
                            : raw.equals("" + com.ixnenix.playerservice.module.R.raw.tock) ? "tick" : "music");
                }
            });
            return info;
        });
        // A session of two 2-second exercises made with the app, played with music off and voice off at first
        steps(app, "click:no_connection_btn;click:New session;click:Wall sit;click:Squats;click:validator_validate;"
                + "type:session_name=Quick;click:Squats;type:exercise_duration_edit=2;click:validator_validate;"
                + "click:Wall sit;type:exercise_duration_edit=2;click:validator_validate;click:validator_validate;"
                + "click:Quick;click:google_fit_cancel;click:gym_music;click:gym_play_pause");
        // The first play shows the preparation caption.
        assertEquals("GET READY", text(app, "gym_caption"));
        // Pause, voice on, play: the voice is on from here, so the spoken list below begins with
        // the countdown.
        steps(app, "click:gym_play_pause;click:gym_voice;click:gym_play_pause");
        List<String> captions = new ArrayList<>(Arrays.asList("GET READY"));
        // Once the preparation is over, the first exercise shows its full 2 seconds.
        captionsUntil(app, captions, () -> !app.playerService().isPreparing());
        assertEquals("0:02", text(app, "gym_time"));
        // At least five ticks during the preparation and exactly one gong, which ends it.
        assertTrue("ticks through the preparation: " + sounds, count(sounds, "tick") >= 5);
        assertEquals("the gong ends the preparation: " + sounds, 1, count(sounds, "gong"));
        // before marks where the sounds of the first exercise begin.
        int before = sounds.size();
        captionsUntil(app, captions, () -> text(app, "gym_exercise_name").equals("Wall sit"));
        assertEquals("2 / 2", text(app, "gym_exercise_position"));
        // Captions are noted only when they change: the countdown, GO!, then GET READY before Wall
        // sit.
        assertEquals(Arrays.asList("GET READY", "3", "2", "1", "GO!", "GET READY"), captions);
        assertEquals(Arrays.asList("3", "2", "1", "Go!", "Wall sit", "Get ready"),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        List<String> during = sounds.subList(before, sounds.size());
        assertTrue("ticks (music off) and the gong in the exercise: " + during, during.containsAll(Arrays.asList("tick", "gong")));

        // The last exercise wraps to the first and the round ends; playing again adds a round
        until(app, "the end of the round", () -> text(app, "gym_exercise_name").equals("Squats"));
        // Once Squats shows again, 1.5 seconds more let the round end and the player stop on Play.
        app.settle(1500);
        assertEquals("Play", button(app));
        assertEquals("1 / 2", text(app, "gym_exercise_position"));
        assertEquals("the gongs: " + sounds, 4, count(sounds, "gong"));
        app.step("click:gym_play_pause");
        // Playing again counts a second round and starts a new preparation.
        assertEquals("2", text(app, "gym_repeat_value"));
        assertTrue(app.playerService().isPreparing());
    }

    private static long count(List<String> sounds, String sound) {
        return sounds.stream().filter(sound::equals).count();
    }

    /** Notes each new caption shown until done. */
    private static void captionsUntil(Start app, List<String> captions, BooleanSupplier done) {
        until(app, "the player", () -> {
            String caption = text(app, "gym_caption");
            // Empty captions and repeats of the last one are skipped; captions must not be empty,
            // since callers seed it with the first caption.
            if (!caption.isEmpty() && !caption.equals(captions.get(captions.size() - 1))) {
                captions.add(caption);
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void theMiniPlayerOnTheGridFollowsThePlayingSessionActsAndOpensThePlayer() {
        // back from the player leaves the session playing and shows the mini player on the grid.
        Start app = steps(openClassic(false), "click:gym_next;back");
        assertEquals("Classic", text(app, "title"));
        assertEquals("Wall sit", text(app, "content"));
        ImageView playPause = (ImageView) app.find("mini_player_play_pause");
        // Drawable level 2 is the playing state and 1 the paused one, as the click below shows.
        until(app, "the playing state", () -> playPause.getDrawable().getLevel() == 2);
        app.step("click:mini_player_play_pause");
        assertEquals(1, playPause.getDrawable().getLevel());
        app.step("click:mini_player_next");
        assertEquals("Push-ups", text(app, "content"));
        // prev returns to Wall sit, and the mini player's stub opens the player on exercise 2.
        steps(app, "click:mini_player_prev;click:mini_player_stub");
        assertEquals(GymActivity.class, app.top().getClass());
        assertEquals("2 / 13", text(app, "gym_exercise_position"));
    }

    @Test
    public void inTheBackgroundTheNotificationAndMediaButtonsDriveThePlayerUntilFiveIdleMinutesStopIt() throws Exception {
        Start app = steps(openClassic(false), "click:gym_next;back");
        // While the app is on screen there is no notification; a second back and 1.5 seconds bring
        // it up.
        assertEquals("[]", notification());
        steps(app, "back;wait:1500");
        assertEquals("[Previous, Pause, Next, Stop]", notification());
        assertFalse(shadowOf(app.playerService()).isForegroundStopped());
        // actions[1] is Pause; sending its intent pauses the player, so the second button turns to
        // Play.
        shadowOf(app.playerService()).getLastForegroundNotification().actions[1].actionIntent.send();
        app.settle(800);
        assertEquals("[Previous, Play, Next, Stop]", notification());
        // media:PLAY_PAUSE toggles the player just as the notification button does.
        app.step("media:PLAY_PAUSE");
        assertEquals("[Previous, Pause, Next, Stop]", notification());

        // Paused again, the shadow clock moves 298 s, just under five idle minutes, and the
        // service still runs.
        steps(app, "media:PLAY_PAUSE;clock:298000");
        assertTrue(app.playerService() != null);
        // The service's handler thread is picked by name before the stop, so its end can be
        // checked afterwards.
        List<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().equals("playerServiceHandlerThread"));
        // 2 s more make 300 s idle: the service stops and its notification goes.
        app.step("clock:2000");
        assertNull(app.playerService());
        assertEquals("[]", notification());
        // The stopped service leaves no thread of its own behind
        for (Thread thread : threads) {
            thread.join(2000);
        }
        // At least one of the named threads must have ended within its join.
        assertTrue(threads.stream().anyMatch(thread -> !thread.isAlive()));
    }

    /** The buttons of the notification shown, [] for none. */
    private static String notification() {
        Context context = RuntimeEnvironment.getApplication();
        List<CharSequence> buttons = new ArrayList<>();
        // The action titles of all notifications go into one list, so two notifications would show
        // as one string.
        for (Notification shown : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            for (Notification.Action action : shown.actions) {
                buttons.add(action.title);
            }
        }
        return buttons.toString();
    }

    @Test
    public void aFinishedWorkoutIsRecordedInGoogleFitAndAsPointsOnTheServer() throws Exception {
        String user = "u" + UUID.randomUUID().toString().substring(0, 8);
        Start app = steps(new Start().launch(false), "click:create_account_btn;type:signup_username=" + user
                + ";type:signup_email=" + user + "@example.com;type:signup_password=secret12;click:sign_btn;wait:2000");
        // The user's REST address is the app's server URL plus users/ and the new user's object
        // id.
        URL me = new URL(app.top().getString(R.string.parse_server_url) + "users/" + ParseUser.getCurrentUser().getObjectId());
        // Points start at 10 for the week and 40 in all, so one recorded workout should give 11
        // and 41.
        points(me, "{\"weekPoints\":10,\"totalPoints\":40}");
        steps(app, "click:New session;click:Wall sit;click:Squats;click:validator_validate;type:session_name=Quick;click:validator_validate;"
                + "click:Classic;click:google_fit_ok;click:gym_music;click:gym_next;clock:60000;back;click:Quick;click:gym_next;click:gym_stop");
        // The server is updated in the background, so the test polls until both counts have gone
        // up by one.
        until(app, "the points on the server", () -> points(me, null).equals("11 41"));
        steps(app, "click:Open menu;click:Google Fit");
        // The Fit page lists Quick, the finished workout, and Classic, played earlier with Fit
        // accepted.
        assertEquals("Quick", text(app, "session_name"));
        app.find("Classic");
    }

    /** The week and total points of the signed-in user, as the server has them; first set as in put, unless null. */
    private static String points(URL me, String put) {
        // One connection sends the PUT body, if any, and reads the answer; with put null it is a
        // plain GET.
        try {
            HttpURLConnection get = (HttpURLConnection) me.openConnection();
            // The Parse REST API takes the application id, the client key and the user's session
            // token as headers.
            get.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
            get.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
            get.setRequestProperty("X-Parse-Session-Token", ParseUser.getCurrentUser().getSessionToken());
            if (put != null) {
                get.setRequestMethod("PUT");
                get.setDoOutput(true);
                get.getOutputStream().write(put.getBytes("UTF-8"));
            }
            try (InputStream in = get.getInputStream()) {
                // The \A delimiter makes the scanner return the whole body as one token.
                JSONObject user = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                // A missing field reads as 0 through optInt.
                return user.optInt("weekPoints") + " " + user.optInt("totalPoints");
            }
        } catch (Exception e) {
            // Failures are wrapped unchecked so the method can be called inside until's
            // BooleanSupplier.
            throw new IllegalStateException(e);
        }
    }
}
