/*
 * Tests the home grid of sessions against a Parse server while Start drives the app. rest talks to
 * that server directly: it seeds users and sessions the way another install would, and checks what
 * the app wrote there. grid reads the adapter of the home GridView, and cached scans the sessions
 * folder of the external cache. Every user and session name gets a random suffix, so rows left by
 * earlier runs never match a lookup by name.
 */
package com.ixnenix.gym7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnenix.gym7.activity.ConfigureExerciseActivity;
import com.ixnenix.gym7.activity.CreateNewSessionActivity;
import com.ixnenix.gym7.activity.HomeActivity;
import com.ixnenix.gym7.model.SessionGridItem;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sessions on the phone home: browse, create, configure, modify, delete, and reload from the cloud. */
public class SessionsTest extends AppTest {

    private static String newName(String head) {
        // Takes the first 10 of the UUID's 32 hex digits once dashes are gone, so newName("Zeta")
        // gives "Zeta" followed by 10 hex characters.
        return head + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** A REST call to the Parse server: as the user of a session token, as a client with "", with the master key when null. */
    private static JSONObject rest(String method, String path, String body, String token) throws Exception {
        // The token chooses the credentials: null adds the master key, "" sends none beyond the
        // app headers, and any other value sends it as the user's session token.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
        if (token == null) {
            c.setRequestProperty("X-Parse-Master-Key", "gym7-local-master-key");
        } else if (!token.isEmpty()) {
            c.setRequestProperty("X-Parse-Session-Token", token);
        }
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            // The body is sent as UTF-8 JSON only when one is given. GET calls pass null.
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // getInputStream throws on an error status, so a rejected call fails the test there.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** The sessions of that name on the server. */
    private static JSONArray onServer(String name) throws Exception {
        // The where constraint is URL-encoded JSON. The call uses the master key, so ACLs hide no
        // row.
        return rest("GET", "classes/ExerciseContainer?where=" + URLEncoder.encode("{\"name\":\"" + name + "\"}", "UTF-8"), null, null)
                .getJSONArray("results");
    }

    /** A user made on the server whose other install saved the sessions (one exercise, exo5 for 40 s), signed in through the app. */
    private static Start signInWithCloudSessions(String... sessions) throws Exception {
        String name = newName("u");
        // The signup answer carries the new user's objectId and sessionToken.
        JSONObject user = rest("POST", "users", "{\"username\":\"" + name + "\",\"password\":\"pw\"}", "");
        // Starts with a comma and ends with the object's closing brace. Bodies are written without
        // their own final brace and end with acl, granting read and write to this user only.
        String acl = ",\"ACL\":{\"" + user.getString("objectId") + "\":{\"read\":true,\"write\":true}}}";
        for (String session : sessions) {
            // Each session gets its own Exercise row, which the container points to.
            String exo = rest("POST", "classes/Exercise", "{\"myId\":\"myId_exo5\",\"name\":\"exo5\",\"duration\":40" + acl,
                    user.getString("sessionToken")).getString("objectId");
            rest("POST", "classes/ExerciseContainer", "{\"myId\":\"" + newName("") + "\",\"name\":\"" + session + "\",\"exercises\":"
                    + "[{\"__type\":\"Pointer\",\"className\":\"Exercise\",\"objectId\":\"" + exo + "\"}]" + acl, user.getString("sessionToken"));
        }
        // Signs in through the app's own screens. settle(1500) leaves time for the login round
        // trip.
        return new Start().launch(false).step("click:connect_btn").step("type:signin_username=" + name)
                .step("type:signin_password=pw").step("click:sign_btn").settle(1500);
    }

    /** The grid's cells in order: session names, and "+" for the "new session" tile. */
    private static List<String> grid(Start app) {
        GridView grid = (GridView) app.find("gridview");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            SessionGridItem item = (SessionGridItem) grid.getAdapter().getItem(i);
            // Type 0 is a session cell. Any other type is written as "+".
            names.add(item.getType() == 0 ? item.getSession().getName() : "+");
        }
        return names;
    }

    /** The session of that name in the app's cache (its folder sessions/), or null. */
    private static JSONObject cached(Start app, String name) throws Exception {
        // Walks the whole external cache tree and keeps files whose parent folder is named
        // sessions. The first file with that name wins.
        try (Stream<Path> files = Files.walk(app.top().getExternalCacheDir().toPath())) {
            // Turns the Stream into an Iterable so a for-each can run inside try-with-resources,
            // which closes the walk.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (file.getParent().endsWith("sessions")) {
                    JSONObject json = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
                    if (name.equals(json.getString("name"))) {
                        return json;
                    }
                }
            }
        }
        return null;
    }

    /** On the create screen: picks the exercises (the first twice), then names the session on the customize screen. */
    private static void pickAndName(Start app, String exercises, String name) {
        String[] picked = exercises.split(",");
        // One extra tap on exercise_repeat_plus repeats the first exercise, so "Push-ups,Wall sit"
        // gives three entries.
        app.step("click:" + picked[0]).step("click:exercise_repeat_plus");
        for (int i = 1; i < picked.length; i++) {
            app.step("click:" + picked[i]);
        }
        // The "done" step sends IME_ACTION_DONE, which applies the typed name.
        app.step("click:validator_validate").step("click:exo_session_name_edit_btn")
                .step("type:session_name=" + name).step("done:session_name");
    }

    private static String duration(Start app) {
        return ((TextView) app.find("exercise_duration_value")).getText().toString();
    }

    @Test
    public void reloadBringsTheUsersCloudSessionsSortedAfterClassicBeforeTheNewTile() throws Exception {
        String zeta = newName("Zeta");
        String alpha = newName("Alpha");
        Start app = signInWithCloudSessions(zeta, alpha);
        // Sign-in alone does not fetch the cloud sessions. Only Reload does.
        assertEquals(List.of("Classic", "+"), grid(app));
        app.step("menu:Reload");
        // The server's answer may take a while on a busy machine
        for (int i = 0; i < 20 && !grid(app).containsAll(List.of(alpha, zeta)); i++) {
            app.settle(500);
        }
        List<String> names = grid(app);
        assertEquals("Classic", names.get(0));
        // The names are sorted, so the Alpha prefix places alpha before zeta whatever their random
        // suffixes.
        assertTrue(names.indexOf(alpha) > 0 && names.indexOf(alpha) < names.indexOf(zeta));
        assertEquals("+", names.get(names.size() - 1));
        // The cached copy keeps the 40 s duration set on the server.
        assertEquals(40, cached(app, alpha).getJSONArray("exercises").getJSONObject(0).getInt("duration"));
    }

    @Test
    public void offlineTheGridHasNoNewSessionTile() {
        // With the network off before continuing offline, the grid has no "+" tile.
        assertEquals(List.of("Classic"), grid(new Start().launch(false).step("network:off").step("click:no_connection_btn")));
    }

    @Test
    public void createSavesTheNamedSessionWithItsRepeatsInTheCacheAndOnTheServer() throws Exception {
        String user = newName("u");
        String name = newName("Morning");
        Start app = new Start().launch(false).step("click:create_account_btn").step("type:signup_username=" + user)
                .step("type:signup_email=" + user + "@example.com").step("type:signup_password=pw")
                .step("click:sign_btn").settle(1500);
        app.step("click:New session").step("click:validator_validate");
        assertEquals(CreateNewSessionActivity.class, app.top().getClass());
        // Validating with no exercise picked stays on the create screen and shows a toast.
        assertEquals("Must select at least one exercise", ShadowToast.getTextOfLatestToast());
        pickAndName(app, "Push-ups,Wall sit", name);
        // Three rows: Push-ups twice and Wall sit once.
        assertEquals(3, ((ListView) app.top().findViewById(android.R.id.list)).getCount());
        app.step("click:validator_validate").settle(2000);
        assertEquals(HomeActivity.class, app.top().getClass());
        assertTrue(grid(app).contains(name));
        assertEquals(3, cached(app, name).getJSONArray("exercises").length());
        JSONObject saved = onServer(name).getJSONObject(0);
        assertEquals(3, saved.getJSONArray("exercises").length());
        // The saved ACL has the signed-in user as its first key.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getJSONObject("ACL").keys().next());
    }

    @Test
    public void modifyInEraseModeSavesTheNameAndTheDurationConfiguredButNotACancelledOne() throws Exception {
        String before = newName("Before");
        String after = newName("After");
        // Modify, then tapping a session, opens it for editing. There the validate button reads
        // Save.
        Start app = signInWithCloudSessions(before).step("menu:Reload").settle(2000).step("menu:Modify").step("click:" + before);
        assertEquals("Save", ((TextView) app.find("validator_validate")).getText().toString());
        app.step("click:exo_session_name_edit_btn").step("type:session_name=" + after).step("done:session_name")
                .step("click:exercise_name");
        assertEquals(ConfigureExerciseActivity.class, app.top().getClass());
        app.step("type:exercise_duration_edit=50").step("click:validator_validate");
        assertEquals("50s", duration(app));
        app.step("click:exercise_name").step("type:exercise_duration_edit=99").step("click:validator_cancel");
        // The cancelled edit to 99 leaves the configured 50.
        assertEquals("50s", duration(app));
        app.step("click:validator_validate").settle(2000);
        assertEquals(List.of("Classic", after, "+"), grid(app));
        // The rename leaves no cached file under the old name.
        assertNull(cached(app, before));
        assertEquals(50, cached(app, after).getJSONArray("exercises").getJSONObject(0).getInt("duration"));
        String exercise = onServer(after).getJSONObject(0).getJSONArray("exercises").getJSONObject(0).getString("objectId");
        // The duration is saved on the Exercise row the renamed session points to.
        assertEquals(50, rest("GET", "classes/Exercise/" + exercise, null, null).getInt("duration"));
    }

    @Test
    public void deleteInEraseModeRemovesTheSessionFromGridCacheAndServerButClassicHasNoDelete() throws Exception {
        String gone = newName("Gone");
        String bare = newName("Bare");
        Start app = signInWithCloudSessions(gone, bare);
        // Removes the exercises field from Bare with the master key, giving a session with no
        // exercises.
        rest("PUT", "classes/ExerciseContainer/" + onServer(bare).getJSONObject(0).getString("objectId"),
                "{\"exercises\":{\"__op\":\"Delete\"}}", null);
        app.step("menu:Reload").settle(2000).step("menu:Modify");
        // Classic's erase button is GONE while it is hidden on the others.
        assertEquals(View.GONE, ((View) app.find("Classic").getParent()).findViewById(R.id.erase_session).getVisibility());
        assertTrue(cached(app, gone) != null);
        ((View) app.find(gone).getParent()).findViewById(R.id.erase_session).performClick();
        app.settle(2000);
        assertFalse(grid(app).contains(gone));
        assertNull(cached(app, gone));
        // No row with that name is left on the server.
        assertEquals(0, onServer(gone).length());
        ((View) app.find(bare).getParent()).findViewById(R.id.erase_session).performClick();
        app.settle(2000);
        // A session without exercises is deleted just the same.
        assertEquals(0, onServer(bare).length());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTileStillShowsItsExercisesWhenTheScreenIsShownAgain() {
        Start app = new Start().launch(false).step("click:no_connection_btn");
        // Looks up the tile before the window is hidden.
        View tile = app.find("workout_view");
        // as the system hides the window of a stopped screen and shows it again when it comes back
        app.top().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        app.top().getWindow().getDecorView().setVisibility(View.VISIBLE);
        app.settle(300);
        Bitmap blank = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap drawn = blank.copy(Bitmap.Config.ARGB_8888, true);
        tile.draw(new Canvas(drawn));
        // The blank bitmap is fully transparent, so any difference means the tile drew something.
        assertFalse(drawn.sameAs(blank));
    }
}
