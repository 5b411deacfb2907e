/*
 * Drives the app's account screens end to end under Robolectric against a local Parse server, then
 * checks what the server holds through its REST API. Each test launches the app through Start,
 * feeds it named UI steps, and uses settle so that network work can finish before the REST helpers
 * query the server. newName gives fresh random names, so tests do not depend on users left by
 * earlier runs. createUser makes a user behind the app's back, so the taken-name and sign-in cases
 * have a known password. AppTest resets the singletons and Parse around each test, so
 * ParseUser.getCurrentUser reflects only this test's steps.
 */
package com.ixnenix.gym7;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.ixnenix.gym7.activity.HomeActivity;
import com.ixnenix.gym7.activity.LoginActivity;
import com.ixnenix.gym7.activity.SignInActivity;
import com.ixnenix.gym7.activity.SignUpActivity;
import com.ixnenix.gym7.activity.ASignActivity;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts on the Parse server: sign up, sign in, without account, relaunch, log out, nickname, Facebook, push. */
public class AccountTest extends AppTest {

    private static String newName() {
        // Keeps the first 12 hex digits of a random UUID with its dashes removed and puts a letter
        // in front, so a UUID starting 1f2e3d4c-5b6a-... gives u1f2e3d4c5b6a, 13 characters that
        // need no escaping in JSON or queries.
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** The server's answer to a REST GET, read with the master key (what the server holds). */
    private static String server(String path) throws Exception {
        // The master key lets the query see users and installations whatever their access rules,
        // which is what the server itself holds.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "gym7-local-master-key");
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body as UTF-8; an error status makes getInputStream throw, so a
            // failed query fails the test instead of returning an empty answer.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String whereUsername(String name) throws Exception {
        // The where clause is JSON and must be URL-encoded to travel in the query string; callers
        // only search the raw answer with contains, so it is never parsed.
        return server("users?where=" + URLEncoder.encode("{\"username\":\"" + name + "\"}", "UTF-8"));
    }

    /** A user made on the server by another device, with the password "pw". */
    private static String createUser() throws Exception {
        String name = newName();
        // Signs up with the client key, as an ordinary device would, so the app meets a user it
        // did not create.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/users").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
        c.setRequestProperty("Content-Type", "application/json");
        // Writing to the output stream sends the JSON body; the name comes from newName, so it can
        // sit inside the quotes unescaped.
        c.getOutputStream().write(("{\"username\":\"" + name + "\",\"password\":\"pw\"}").getBytes(StandardCharsets.UTF_8));
        // Parse answers 201 Created for a new user, and reading the code also makes the request
        // actually go out.
        assertEquals(201, c.getResponseCode());
        return name;
    }

    private static Start signUp(String name) {
        Start app = new Start().launch(false);
        // Fills every sign-up field and submits; settle gives the sign-up request 1500 ms before
        // callers look at the top activity.
        app.step("click:create_account_btn").step("type:signup_username=" + name)
                .step("type:signup_email=" + name + "@example.com").step("type:signup_password=pw")
                .step("click:sign_btn").settle(1500);
        return app;
    }

    private static int color(Start app, String field) {
        // The tests read a field's text colour to see whether the app marked it in error, in red.
        return ((TextView) app.find(field)).getCurrentTextColor();
    }

    @Test
    public void signUpCreatesTheUserAndOpensHomeWithTheInstallationAndCacheOfThatUser() throws Exception {
        String name = newName();
        Start app = signUp(name);
        assertEquals(HomeActivity.class, app.top().getClass());
        String id = ParseUser.getCurrentUser().getObjectId();
        // The server's record for the name must carry the objectId the device holds, which ties
        // the local session to the created user.
        assertTrue(whereUsername(name).contains("\"objectId\":\"" + id + "\""));
        // The extra wait lets the installation, saved in the background, reach the server before
        // it is queried.
        app.settle(1000);
        // Queries installations whose user pointer targets the new user; any installationId in the
        // answer shows the device's installation was linked to it.
        assertTrue(server("installations?where=" + URLEncoder.encode("{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + id + "\"}}", "UTF-8"))
                .contains("\"installationId\""));
        // Each user's cache is a folder named by objectId under the external cache dir, with a
        // sessions subfolder.
        assertTrue(new File(app.top().getExternalCacheDir(), id + "/sessions").isDirectory());
    }

    @Test
    public void signUpIsBlockedWithAnEmptyFieldAndATakenNameShowsTheAppsError() throws Exception {
        String taken = createUser();
        Start app = new Start().launch(false);
        // The email is left empty on purpose, so the first submit must be stopped on the device.
        app.step("click:create_account_btn").step("type:signup_username=" + taken).step("type:signup_password=pw");
        app.step("click:sign_btn");
        assertEquals(SignUpActivity.class, app.top().getClass());
        // The empty email field turns red and no toast appears, so the app refused before any
        // server answer.
        assertEquals(Color.RED, color(app, "signup_email"));
        assertNull(ShadowToast.getLatestToast());

        // With the email filled, the request reaches the server, which refuses the name already
        // taken.
        app.step("type:signup_email=" + taken + "@example.com").step("click:sign_btn").settle(1000);
        assertEquals(SignUpActivity.class, app.top().getClass());
        // The toast is the app's own string, not the server's error text.
        assertEquals(app.top().getString(R.string.user_name_already_used), ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, color(app, "signup_username"));
        // After the refusal nobody is signed in.
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void signInWithAWrongPasswordShowsTheAppsErrorAndWithTheRightOneByImeDoneOpensHome() throws Exception {
        String name = createUser();
        Start app = new Start().launch(false);
        app.step("click:connect_btn").step("type:signin_username=" + name).step("type:signin_password=wrong");
        app.step("click:sign_btn").settle(1000);
        assertEquals(SignInActivity.class, app.top().getClass());
        // A wrong password gives the app's account-not-found text, and the user stays on the
        // sign-in screen.
        assertEquals(app.top().getString(R.string.account_not_found_error), ShadowToast.getTextOfLatestToast());

        // Submitting with the keyboard's done action on the password field, not the button, must
        // also sign in.
        app.step("type:signin_password=pw").step("done:signin_password").settle(1000);
        assertEquals(HomeActivity.class, app.top().getClass());
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void withoutAccountHomeOpensOnTheAnonymousCacheWithoutChallengeAndProfile() {
        Start app = new Start().launch(false);
        // Opens the menu so its entries can be looked up by their text.
        app.step("click:no_connection_btn").step("click:Open menu");
        assertEquals(HomeActivity.class, app.top().getClass());
        // find throws when nothing matches, so this line by itself asserts that Settings is shown.
        app.find("Settings");
        assertMissing(app, "Challenge");
        assertMissing(app, "Profile");
        // Without an account the cache folder is anonymous_user_id instead of an objectId.
        assertTrue(new File(app.top().getExternalCacheDir(), "anonymous_user_id/sessions").isDirectory());
    }

    private static void assertMissing(Start app, String text) {
        // Passes only when find fails with IllegalStateException; any other exception fails the
        // test, and a successful find fails it with the text named.
        try {
            app.find(text);
        } catch (IllegalStateException e) {
            return;
        }
        throw new AssertionError(text + " is shown");
    }

    @Test
    public void relaunchWhileSignedInGoesHomeAndLogOutFromSettingsClearsAll() {
        Start app = signUp(newName());
        // Relaunching while the user stays signed in must skip login and open Home directly.
        app.step("launch");
        assertEquals(HomeActivity.class, app.top().getClass());
        // The signed-in user's exercise containers are loaded in memory, and log out must empty
        // them.
        assertFalse(ExerciseContainer.getAllExercisesContainers().isEmpty());

        app.step("click:Open menu").step("click:Settings").step("click:Log out");
        assertEquals(LoginActivity.class, app.top().getClass());
        // LoginActivity must be started with FLAG_ACTIVITY_CLEAR_TASK, so the signed-in screens
        // are gone from the back stack.
        assertTrue((app.top().getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(ParseUser.getCurrentUser());
        assertTrue(ExerciseContainer.getAllExercisesContainers().isEmpty());
    }

    @Test
    public void profileNicknameIsSavedOnTheServerAndAUsedOneShowsTheAppsError() throws Exception {
        String taken = createUser();
        String name = newName();
        Start app = signUp(name);
        // Puts the name of another existing user as nickname and submits it with the done action.
        app.step("click:Open menu").step("click:Profile").step("click:username_edit_button")
                .step("type:username_edit_textview=" + taken).step("done:username_edit_textview");
        String used = app.top().getString(R.string.user_name_already_used);
        // The server answers in the background, so the toast is polled rather than read once.
        assertEquals(used, latestToastOnceItIs(app, used));
        // The refused rename leaves the user findable under its original name.
        assertTrue(whereUsername(name).contains("\"objectId\""));

        String nickname = newName();
        app.step("click:username_edit_button").step("type:username_edit_textview=" + nickname)
                .step("done:username_edit_textview");
        assertEquals("Done", latestToastOnceItIs(app, "Done"));
        // The server holds the new nickname on the same objectId, so the rename updated this user
        // rather than adding another.
        assertTrue(whereUsername(nickname).contains("\"objectId\":\"" + ParseUser.getCurrentUser().getObjectId() + "\""));
    }

    @Test
    public void facebookCancelReachesTheAppsCancelBranch() {
        Start app = new Start().launch(false);
        // The test expects the Facebook attempt to end cancelled: no user is set, and
        // ASignActivity logs its cancel message under its canonical-name tag.
        app.step("click:connect_btn").step("click:facebook_btn");
        assertEquals(SignInActivity.class, app.top().getClass());
        assertNull(ParseUser.getCurrentUser());
        assertTrue(ShadowLog.getLogsForTag(ASignActivity.class.getCanonicalName()).stream()
                .anyMatch(log -> log.msg.contains("cancelled the Facebook login")));
    }

    @Test
    public void aTappedPushOpensLoginActivity() {
        Start app = new Start().launch(false);
        app.step("click:no_connection_btn");
        // Broadcasts the Parse push open action with a JSON alert in the com.parse.Data extra, as
        // a tapped push notification does.
        app.step("broadcast:com.parse.push.intent.OPEN com.parse.Data={\"alert\":\"Well done!\"}");
        // A tapped push opens LoginActivity even after the user chose to go on without an account.
        assertEquals(LoginActivity.class, app.top().getClass());
    }

    /** The server answers in its own time: waits up to 15 s for the expected toast. */
    private static String latestToastOnceItIs(Start app, String expected) {
        // 75 rounds of 200 ms make 15 s; the loop stops as soon as the latest toast equals
        // expected. The toast is returned either way, so a failing assertEquals in the caller
        // shows what was really shown.
        for (int i = 0; i < 75 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            app.settle(200);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
