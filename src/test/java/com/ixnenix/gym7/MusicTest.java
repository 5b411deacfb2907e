/*
 * Drives the app through its Music page and workout player under Robolectric. The tests check the
 * provider login, the library tabs, the album kept across a new process, logout, the refused
 * login, and which songs play under a workout. Starting points build on one another: musicPage,
 * then loggedIn. The current music helper is read from the MusicHelperManager singleton. Players
 * are collected through ShadowMediaPlayer's create listener and judged by their shadow state and
 * source. holdNextTrackLoader blocks a loader thread through ShadowLog's stream so that a track
 * can be made to arrive late. tracks calls DeezerLoginHelper.getTracks directly and idles the main
 * looper until its callback answers.
 */
package com.ixnenix.gym7;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.ixnenix.gym7.activity.HomeActivity;
import com.ixnenix.gym7.utils.DeezerLoginHelper;
import com.ixnenix.playerservice.module.model.Album;
import com.ixnenix.playerservice.module.model.PlayableContainer;
import com.ixnenix.playerservice.module.model.Playlist;
import com.ixnenix.playerservice.module.model.Track;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;
import com.ixnenix.playerservice.module.utils.DefaultDeezerLoginHelper;
import com.ixnenix.playerservice.module.utils.MusicHelperManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Workout music: the provider's login, the user's library, the pick kept per user, and the music under a workout. */
public class MusicTest extends AppTest {

    /**
     * Opens the phone home without an account and goes through the drawer to the Music page.
     */
    private static Start musicPage() {
        return new Start().launch(false).step("click:no_connection_btn").step("click:Open menu").step("click:Music");
    }

    private static Start loggedIn() {
        // The Music page after a click on the Deezer login button, which the tests below treat as
        // the signed-in state.
        return musicPage().step("click:deezerButtonLogin");
    }

    /**
     * The helper in use changes with login and logout, so the tests read it again each time
     * instead of keeping it.
     */
    private static AMusicLoginHelper helper() {
        return MusicHelperManager.getInstance().getMusicHelper();
    }

    @Test
    public void loginShowsTheUsersPlaylistsAndAlbumsUnderTwoTabs() {
        Start app = loggedIn();
        app.find("Logout");
        app.find("Playlists");
        app.find("High Intensity");
        // The albums sit under a second tab, so Albums must be clicked before the album can be
        // found.
        app.step("click:Albums").find("Iron Rhythm");
        // After a login the manager holds DeezerLoginHelper itself, not the
        // DefaultDeezerLoginHelper seen after logout or a refused login.
        assertTrue(helper() instanceof DeezerLoginHelper);
    }

    @Test
    public void offlineTheLoginButtonsHideAndThePageSaysSo() {
        // The network goes off before the Music page opens, so the page is built offline from the
        // start.
        Start app = new Start().launch(false).step("click:no_connection_btn").step("network:off")
                .step("click:Open menu").step("click:Music");
        assertEquals(app.top().getString(R.string.select_music_provider_no_network), String.valueOf(
                ((TextView) app.find("explanation_text_login")).getText()));
        assertFalse(app.top().findViewById(R.id.deezerButtonLogin).isShown());
        assertFalse(app.top().findViewById(R.id.spotifyButtonLogin).isShown());
        // Once the network is back, the login button is found again without reopening the page.
        app.step("network:on").find("deezerButtonLogin");
    }

    @Test
    public void thePickedAlbumBecomesTheWorkoutMusicAndComesBackAfterARestart() throws Exception {
        loggedIn().step("click:Albums").step("click:Iron Rhythm").find("gridview");
        // The pick takes effect at once: right after the click, the helper's container has the
        // album's id.
        assertEquals("420000001", helper().getPlayableContainer().getId());

        // After newProcess and a fresh launch, the container must still be an Album with the same
        // id.
        newProcess();
        Start app = new Start().launch(false).step("click:no_connection_btn");
        PlayableContainer kept = helper().getPlayableContainer();
        assertTrue(kept instanceof Album);
        assertEquals("420000001", kept.getId());
        // The saved provider signs in again by itself
        app.step("click:Open menu").step("click:Music").find("Logout");
        // The picked album shows again in the logged view.
        app.find("Iron Rhythm");
    }

    @Test
    public void reopeningThePageWithASavedProviderGoesStraightToTheLoggedView() {
        // Coming back to the page from Sessions needs no login click: Logout and the playlists
        // show straight away.
        Start app = loggedIn().step("click:Open menu").step("click:Sessions").step("click:Open menu").step("click:Music");
        app.find("Logout");
        app.find("High Intensity");
    }

    @Test
    public void logoutFromTheMenuGoesBackToTheDefaultMusic() {
        // Logout swaps the helper back to DefaultDeezerLoginHelper, whose container is the fixed
        // DEEZER_PLAYLIST_ID.
        Start app = loggedIn().step("menu:Logout");
        app.find("deezerButtonLogin");
        assertTrue(helper() instanceof DefaultDeezerLoginHelper);
        assertEquals(MusicHelperManager.DEEZER_PLAYLIST_ID, helper().getPlayableContainer().getId());
    }

    @Test
    public void theRefusedSpotifyLoginTakesTheFailureBranch() {
        // On a refused Spotify login the app stays on home, shows the network_error toast and
        // keeps the default helper.
        Start app = musicPage().step("click:spotifyButtonLogin");
        assertEquals(HomeActivity.class, app.top().getClass());
        assertEquals(app.top().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        app.find("deezerButtonLogin");
        assertTrue(helper() instanceof DefaultDeezerLoginHelper);
    }

    @Test
    public void thePickedPlaylistPlaysOneTrackPerExerciseAndMusicOffStopsIt() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        Start app = loggedIn().step("click:High Intensity");
        // The listener is set only after the playlist pick, so only players created from here on
        // are counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Skip the Fit screen, play, then next: the exercise's song is playlists[1].tracks[1] of
        // the catalog.
        app.step("click:Classic").step("click:google_fit_cancel").step("click:gym_play_pause").step("click:gym_next");
        assertEquals(List.of(preview(1, 1)), playing(players));
        // Each next exercise moves on to the following track, and still only one song plays.
        app.step("click:gym_next");
        assertEquals(List.of(preview(1, 2)), playing(players));
        // gym_music turns the music off: the service no longer allows it and no song is left
        // playing.
        app.step("click:gym_music");
        assertFalse(app.playerService().isMusicAllowed());
        assertEquals(List.of(), playing(players));
    }

    @Test
    public void aTrackLoadedLateLeavesNoSongPlayingOnPauseNorUnreleasedOnStop() throws Exception {
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        Start app = loggedIn().step("wait:1500").step("click:High Intensity").step("click:Classic").step("click:google_fit_cancel");
        // Collecting starts only once the player screen is open.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The preparation's track loader ends only after the next exercise's track plays
        CountDownLatch go = holdNextTrackLoader();
        // Play starts the preparation, whose loader is held, and next then plays the exercise's
        // track alone.
        app.step("click:gym_play_pause").step("click:gym_next");
        assertEquals(List.of(preview(1, 1)), playing(players));
        // Once let go, the held loader finishes late, and the pause that follows must leave no
        // song playing, the late one included.
        go.countDown();
        app.step("click:gym_play_pause");
        assertEquals(List.of(), playing(players));
        // Music off and on again while paused
        app.step("click:gym_music").step("click:gym_music");
        // Turning the music back on while paused must not start a song.
        assertEquals(List.of(), playing(players));
        // A track loader still running when the workout stops leaves no player unreleased
        go = holdNextTrackLoader();
        // The next exercise's loader is held while the workout is stopped, and let go only after
        // the stop.
        app.step("click:gym_next").step("click:gym_stop");
        go.countDown();
        // After settling, every collected player, the late loader's included, must be in END, that
        // is, released.
        app.settle(1000);
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** Holds the next track loader before it builds its player, until the latch returned is counted down. */
    private static CountDownLatch holdNextTrackLoader() {
        // held lets only the first matching line block, so later log lines pass straight through.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch go = new CountDownLatch(1);
        // Log lines are printed to ShadowLog.stream on the thread that logs them, so blocking
        // println stops the loader at its "initPlayer, preview" line, before it builds its player.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("initPlayer, preview") && held.getCount() > 0) {
                    held.countDown();
                    boolean interrupted = false;
                    // Waits until go is counted down, looping past interrupts so the hold cannot
                    // end early, then sets the interrupt flag again for the loader thread.
                    while (go.getCount() > 0) {
                        try {
                            go.await();
                        } catch (InterruptedException e) {
                            interrupted = true;
                        }
                    }
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        return go;
    }

    /** The catalog's preview of a track of a playlist of the signed-in user. */
    private static DataSource preview(int playlist, int track) throws Exception {
        // The catalog resource is read on each call; preview(1, 2) is serverUrl followed by the
        // preview of tracks[2] of playlists[1], with both indexes counted from zero.
        JSONObject catalog = new JSONObject(new String(MusicTest.class.getResourceAsStream("/music-catalog.json").readAllBytes()));
        return DataSource.toDataSource(catalog.getString("serverUrl") + catalog.getJSONArray("playlists")
                .getJSONObject(playlist).getJSONArray("tracks").getJSONObject(track).getString("preview"));
    }

    /** The songs playing now (the app's own gong and metronome are raw resources). */
    private static List<DataSource> playing(List<MediaPlayer> players) {
        List<DataSource> songs = new ArrayList<>();
        for (MediaPlayer player : players) {
            DataSource source = shadowOf(player).getDataSource();
            // A song is a player in STARTED whose source is neither the tock nor the gong128 raw
            // resource; prepared or paused players don't count.
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED && !source.equals(raw(R.raw.tock)) && !source.equals(raw(R.raw.gong128))) {
                songs.add(source);
            }
        }
        return songs;
    }

    private static DataSource raw(int id) {
        // Raw resources are compared by their android.resource URI, built from the package name
        // and the resource id.
        return DataSource.toDataSource("android.resource://com.ixnenix.gym7/" + id);
    }

    @Test
    public void tracksComeOnceAndAnUnknownPlaylistGivesNone() throws Exception {
        // A playlist in the catalog yields its three tracks; an id that isn't in the catalog
        // yields null, not an empty list.
        assertEquals(3, tracks(new Playlist("967947082", "High Intensity", null)).size());
        assertNull(tracks(new Playlist("1", "not in the catalog", null)));
    }

    /** What DeezerLoginHelper.getTracks delivers, checking it is delivered once. */
    @SuppressWarnings("unchecked")
    private static List<Track> tracks(PlayableContainer container) throws Exception {
        List<Object> got = new CopyOnWriteArrayList<>();
        // The callback is a dynamic proxy: onTracksObtained records its first argument and every
        // other method does nothing.
        new DeezerLoginHelper().getTracks(container, (AMusicLoginHelper.AMusicLoginHelperEvent) Proxy.newProxyInstance(
                MusicTest.class.getClassLoader(), new Class<?>[] {AMusicLoginHelper.AMusicLoginHelperEvent.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onTracksObtained")) {
                        got.add(args[0]);
                    }
                    return null;
                }));
        // Polls up to 250 times 20 ms, about five seconds, idling the main looper so answers
        // posted to it get delivered.
        for (int i = 0; i < 250 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Another 100 ms and an idle give a second delivery time to arrive, so the size check
        // catches a duplicate.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        return (List<Track>) got.get(0);
    }
}
