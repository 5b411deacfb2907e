package com.ixnenix.gym7;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.fitness.StandInFitStore;
import com.ixnenix.gym7.activity.GoogleFitActivity;
import com.ixnenix.gym7.activity.GymActivity;
import com.ixnenix.gym7.activity.tv.TVGoogleFitActivity;
import com.ixnenix.gym7.utils.GGfitHelper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Google Fit: the opt-in when a workout opens (OK gives consent and connects, Skip is remembered), last week's
 * sessions (the drawer's Google Fit page, the TV card), and disabling Fit from Settings.
 */
public class FitTest extends AppTest {

    @Test
    public void okOnTheWorkoutsFitScreenAsksConsentAndConnects() {
        Start app = new Start().launch(false).step("click:no_connection_btn").step("click:Classic");
        assertEquals(GoogleFitActivity.class, app.top().getClass());
        app.step("click:google_fit_ok");
        assertEquals(GymActivity.class, app.top().getClass());
        assertTrue(StandInFitStore.hasConsent(app.top()));
        assertTrue(GGfitHelper.getInstance().isConnected());
    }

    @Test
    public void skipOnTheWorkoutsFitScreenIsRememberedAndNotAskedAgain() {
        Start app = new Start().launch(false).step("click:no_connection_btn").step("click:Classic").step("click:google_fit_cancel");
        assertEquals(GymActivity.class, app.top().getClass());
        app.step("back").step("click:Classic");
        assertEquals(GymActivity.class, app.top().getClass());
        assertFalse(StandInFitStore.hasConsent(app.top()));
    }

    @Test
    public void skipOnTheTvFitScreenIsRememberedToo() {
        Start app = new Start().launch(true).step("click:Classic");
        assertEquals(TVGoogleFitActivity.class, app.top().getClass());
        app.step("click:google_fit_cancel").step("back").step("click:Classic");
        assertEquals(GymActivity.class, app.top().getClass());
    }

    /** Skip on the drawer's Google Fit page only goes back to the sessions: the next workout asks again. */
    @Test
    public void skipOnTheDrawerPageIsNotRemembered() {
        Start app = new Start().launch(false).step("click:no_connection_btn")
                .step("click:Open menu").step("click:Google Fit").step("click:google_fit_cancel");
        app.find("New session");
        app.step("click:Classic");
        assertEquals(GoogleFitActivity.class, app.top().getClass());
    }

    /** Plays the Classic workout from the sessions shown and stops it: the player records it in Google Fit. */
    private static void playClassic(Start app) {
        app.step("click:Classic").step("click:gym_next").step("click:gym_stop");
    }

    /** The names of the sessions shown, in order. */
    private static List<String> shown(View view, List<String> names) {
        if (view.isShown() && view.getId() == R.id.session_name) {
            names.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), names);
        }
        return names;
    }

    @Test
    public void drawerPageListsThisWeeksWorkoutsOrTheEmptyMessage() {
        Start app = new Start().launch(false).step("click:no_connection_btn")
                .step("click:Open menu").step("click:Google Fit").step("click:google_fit_ok");
        app.find("No workout saved in Google Fit yet.");
        app.step("click:Open menu").step("click:Sessions");
        playClassic(app);
        app.step("click:Open menu").step("click:Google Fit");
        assertEquals(Arrays.asList("Classic"), shown(app.top().getWindow().getDecorView(), new ArrayList<>()));
    }

    /** Each return to the TV screen reads the sessions again and shows them once. */
    @Test
    public void tvCardListsTheSessionsOnceAfterEachReturn() {
        Start app = new Start().launch(true).step("click:Classic").step("click:google_fit_ok")
                .step("click:gym_next").step("click:gym_stop").step("click:Google Fit");
        assertEquals(Arrays.asList("Classic"), shown(app.top().getWindow().getDecorView(), new ArrayList<>()));
        app.step("home");
        assertEquals(Arrays.asList("Classic"), shown(app.top().getWindow().getDecorView(), new ArrayList<>()));
    }

    @Test
    public void disconnectInSettingsRevokesTheConsentAndDisablesTheSetting() {
        Start app = new Start().launch(false).step("click:no_connection_btn")
                .step("click:Open menu").step("click:Google Fit").step("click:google_fit_ok")
                .step("click:Open menu").step("click:Sessions");
        playClassic(app);
        app.step("click:Open menu").step("click:Settings");
        assertTrue(app.find("Disconnect Google Fit").isEnabled());
        app.step("click:Disconnect Google Fit");
        assertFalse(StandInFitStore.hasConsent(app.top()));
        assertFalse(app.find("Disconnect Google Fit").isEnabled());
        // Revoked, the sessions are no longer read
        app.step("back").step("click:Open menu").step("click:Google Fit");
        app.find("No workout saved in Google Fit yet.");
    }

    /** Without Fit connected there is nothing to disconnect: the setting stays disabled. */
    @Test
    public void settingIsDisabledUntilFitIsConnected() {
        Start app = new Start().launch(false).step("click:no_connection_btn").step("click:Open menu").step("click:Settings");
        assertFalse(app.find("Disconnect Google Fit").isEnabled());
    }
}
