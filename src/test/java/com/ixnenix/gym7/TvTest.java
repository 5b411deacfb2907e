/*
 * Drives the TV build through Start with scripted steps (keys, clicks, typing, back, a new launch)
 * and checks three things: the activity on top, the entries found on screen and the sessions
 * stored in ExerciseContainer. The helpers read the open detail panel, list the sessions other
 * than the classic one, and run the picking sequence that three tests share on the create screen.
 * The tests take each launch as starting with the classic session alone, which the first test
 * checks by the missing Delete session card.
 */
package com.ixnenix.gym7;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.ixnenix.gym7.activity.GymActivity;
import com.ixnenix.gym7.activity.NewPreferencesActivity;
import com.ixnenix.gym7.activity.tv.TVDeleteSessionActivity;
import com.ixnenix.gym7.activity.tv.TVHomeActivity;
import com.ixnenix.gym7.activity.tv.TVcreateNewSessionActivity;
import com.ixnenix.gym7.activity.tv.TVcustomizeContainerActivity;
import com.ixnenix.gym7.controller.PlayerHelper;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

/** Android TV: the home rows, playing, creating, customising and deleting sessions, settings. */
public class TvTest extends AppTest {

    /** The exercise shown in the open detail panel. */
    private static String shown(Start app) {
        // The detail panel opened by DPAD_CENTER on a card titles the exercise about to be picked,
        // so this reads which one was chosen.
        return ((TextView) app.find("lb_details_description_title")).getText().toString();
    }

    /** The sessions other than the classic one. */
    private static List<ExerciseContainer> ownSessions() {
        // removeIf works on a copy, so whatever list getAllExercisesContainers returns is left as
        // it was.
        List<ExerciseContainer> own = new ArrayList<>(ExerciseContainer.getAllExercisesContainers());
        own.removeIf(c -> c.getId().equals(ExerciseContainer.CLASSIC_ID));
        return own;
    }

    /** On the create screen: the first card of the first row 3 times, the first of the second row once, then Continue. */
    private static List<String> pickAndContinue(Start app) {
        List<String> picked = new ArrayList<>();
        // Focus starts on the first card of the first row. Its count starts at 1, and two plus
        // clicks make it 3, the number of copies checked later.
        steps(app, "key:DPAD_CENTER;click:exercise_repeat_plus;click:exercise_repeat_plus");
        picked.add(shown(app));
        // OK confirms the first pick, and DPAD_DOWN moves to the second row, whose first card is
        // opened and lowered once.
        steps(app, "click:exercise_validation_ok;key:DPAD_DOWN;key:DPAD_CENTER;click:exercise_repeat_minus");
        picked.add(shown(app));
        // A minus on a count of 1 leaves 1, so the count never drops below one and the two picks
        // total 3 + 1 = 4 exercises.
        assertEquals("1", ((TextView) app.find("exercise_repeat_value")).getText().toString());
        // Three downs from the second row reach the Continue card, the same card that four downs
        // from the first row reach in the warning test.
        steps(app, "click:exercise_validation_ok;key:DPAD_DOWN;key:DPAD_DOWN;key:DPAD_DOWN;key:DPAD_CENTER");
        assertEquals(TVcustomizeContainerActivity.class, app.top().getClass());
        return picked;
    }

    @Test
    public void homeHasTheSessionsCustomisationsAndOptionsRowsAndTheSettingsCardOpensTheSettings() {
        Start app = new Start().launch(true);
        assertEquals(TVHomeActivity.class, app.top().getClass());
        app.find("Classic");
        app.find("New session");
        app.find("Google Fit");
        // one session: it can't be deleted
        assertThrows(IllegalStateException.class, () -> app.find("Delete session"));
        // Before any session has been played, the home has no Now Playing row.
        assertThrows(IllegalStateException.class, () -> app.find("Now Playing"));
        // Two downs reach the options row, which holds the Settings card.
        steps(app, "key:DPAD_DOWN;key:DPAD_DOWN;click:Settings");
        assertEquals(NewPreferencesActivity.class, app.top().getClass());
    }

    @Test
    public void aSessionCardOpensThePlayerOnItAndTheHomeThenShowsItAsNowPlaying() {
        // A session card first brings up a Google Fit prompt, and cancelling it still lets the
        // player open.
        Start app = steps(new Start().launch(true), "click:Classic;click:google_fit_cancel");
        assertEquals(GymActivity.class, app.top().getClass());
        // The PlayerHelper singleton holds the session the player was started on.
        assertEquals(ExerciseContainer.CLASSIC_ID, PlayerHelper.getInstance().getCurrentSession().getId());
        app.find("gym_exercise_name");
        app.step("back");
        assertEquals(TVHomeActivity.class, app.top().getClass());
        // Back from the player returns home, which now adds the Now Playing row.
        app.find("Now Playing");
    }

    @Test
    public void aCreatedSessionHoldsThePickedRepeatsSpreadByCategoryAndIsOnTheHomeUnderItsNewName() {
        Start app = steps(new Start().launch(true), "click:New session");
        List<String> picked = pickAndContinue(app);
        // Only the classic session existed before, so the single own session is the one just made.
        ExerciseContainer made = ownSessions().get(0);
        List<String> names = new ArrayList<>();
        for (IExercise exercise : made.getExercises()) {
            names.add(exercise.getDescription());
        }
        assertEquals(4, names.size());
        // Worked out: 3 copies of the first pick plus 1 of the second give the 4 exercises.
        assertEquals(3, names.stream().filter(picked.get(0)::equals).count());
        // the categories alternate: the two rows' exercises open the session
        assertNotEquals(made.getExercises().get(0).getCategorie(), made.getExercises().get(1).getCategorie());

        steps(app, "click:exo_session_name_edit_btn");
        // The name editor of a new session opens empty.
        assertEquals("", ((TextView) app.find("session_name")).getText().toString());
        // done sends the editor's action, and validate saves the session and returns home.
        steps(app, "type:session_name=Evening TV;done:session_name;click:validate_btn");
        assertEquals(TVHomeActivity.class, app.top().getClass());
        app.find("Evening TV");
        // With two sessions on the home, a session can now be deleted.
        app.find("Delete session");
    }

    @Test
    public void backWhileCustomisingANewSessionDropsIt() {
        Start app = steps(new Start().launch(true), "click:New session");
        pickAndContinue(app);
        // Two backs from the customize screen return home and drop the unsaved session.
        steps(app, "back;back");
        assertEquals(TVHomeActivity.class, app.top().getClass());
        assertEquals(0, ownSessions().size());
        app.find("Classic");
        assertThrows(IllegalStateException.class, () -> app.find("Delete session"));
    }

    @Test
    public void continueWithoutAnExerciseOnlyWarnsAndCancelUndoesAnEarlierChoice() {
        // The first card is picked with OK and then opened again and cancelled, which removes the
        // pick, so Continue finds no exercise chosen.
        Start app = steps(new Start().launch(true), "click:New session;key:DPAD_CENTER;click:exercise_validation_ok;"
                + "key:DPAD_CENTER;click:exercise_validation_cancel;"
                + "key:DPAD_DOWN;key:DPAD_DOWN;key:DPAD_DOWN;key:DPAD_DOWN;key:DPAD_CENTER");
        // Continue without a pick only shows the toast and stays on the create screen.
        assertEquals(TVcreateNewSessionActivity.class, app.top().getClass());
        assertEquals("Must select at least one exercise", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ownSessions().size());
    }

    @Test
    public void aConfirmedDeleteRemovesTheSessionAndTheClassicOneIsNotOffered() throws Exception {
        Start app = steps(new Start().launch(true), "click:New session");
        pickAndContinue(app);
        // Validating without a name saves the session, and the home then offers Delete session.
        steps(app, "click:validate_btn;click:Delete session");
        assertEquals(TVDeleteSessionActivity.class, app.top().getClass());
        assertThrows(IllegalStateException.class, () -> app.find("Classic"));
        // The New session card on the delete screen is the session just made, left unnamed. Ok
        // deletes it, after which no own session remains.
        steps(app, "click:New session;click:Ok");
        assertThrows(IllegalStateException.class, () -> app.find("New session"));
        assertEquals(0, ownSessions().size());
        steps(app, "back");
        assertEquals(TVHomeActivity.class, app.top().getClass());
        // The home refreshes after the deletion and drops the Delete session card once only the
        // classic session is left.
        assertThrows(IllegalStateException.class, () -> app.find("Delete session"));
        // the closed delete screen and the home left for a new launch hear no more of the sessions
        steps(app, "launch");
        // mListeners is a static field, so it is read with get(null). Any Activity still
        // registered in it must not be destroyed, so closed screens have to unregister.
        Field listeners = ExerciseContainerManager.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(null)) {
            assertFalse(listener instanceof Activity && ((Activity) listener).isDestroyed());
        }
    }

    /** What the view draws. */
    private static Bitmap drawn(View view) {
        // The view must already be laid out, since createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * NATIVE graphics make draw produce real pixels, so the frames can differ at all.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSessionCardScrolledOutOfSightAndBackStillMovesItsExercises() {
        // Two downs scroll the sessions row out of sight, and two ups bring it back.
        Start app = steps(new Start().launch(true), "key:DPAD_DOWN;key:DPAD_DOWN;key:DPAD_UP;key:DPAD_UP");
        View card = app.find("workout_view");
        Bitmap first = drawn(card);
        // they move after a pause of up to 3 s
        for (int i = 0; i < 25 && drawn(card).sameAs(first); i++) {
            app.settle(200);
        }
        assertFalse(drawn(card).sameAs(first));
    }
}
