/*
 * Tests the challenge features of signed-in users against a local Parse server, using its REST API
 * with the master key to add other users, installations and Follow rows and to read back follows
 * and pushes. Each test signs up a fresh user in the app, adds rivals through otherUser and Follow
 * rows through rest, then drives the Challenge screen and checks either the screen or the server.
 * Work the app sends in the background is awaited with waitFor, which runs the app in 200 ms steps
 * until a Check passes, so server results are asserted once they appear.
 */
package com.ixnenix.gym7;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Challenges between signed-in users on the Parse server: rankings, share, follow link, pushes. */
public class ChallengeTest extends AppTest {

    /**
     * Prefix of the shared link, which ends with the user's objectId; tests also open it as a view
     * intent to reach the app's follow handling.
     */
    private static final String LINK = "http://gym7.ixnenix.com/follow/";

    /** A REST call to the Parse server with the master key (another device, or the server's view). */
    private static JSONObject rest(String method, String path, String body) throws Exception {
        // The path is relative to the server's root, so callers add the parse/ prefix themselves,
        // and the pushes call goes to a path outside it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", "gym7-local-master-key");
        c.setRequestProperty("Content-Type", "application/json");
        // Only calls with a body open the output stream; GET calls pass null.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A bare JSON array answer is wrapped as results, so every caller gets a JSONObject:
            // [1,2] becomes {"results":[1,2]}.
            return new JSONObject(answer.startsWith("[") ? "{\"results\":" + answer + "}" : answer);
        }
    }

    private static String pointer(String userId) {
        // A Parse pointer to a _User, as the Follow and installation records hold.
        return "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + userId + "\"}";
    }

    private static String newName() {
        // Same scheme as AccountTest.newName: a letter and 12 hex digits of a random UUID.
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /** Another user, on another device (an installation), with these points; gives its id. */
    private static String otherUser(String name, int week, int lastWeek) throws Exception {
        // Creates the user, then sets its points in a second call: weekPoints and lastWeekPoints
        // fill the two ranking pages.
        String id = rest("POST", "parse/users", "{\"username\":\"" + name + "\",\"password\":\"pw\"}").getString("objectId");
        rest("PUT", "parse/users/" + id, "{\"weekPoints\":" + week + ",\"lastWeekPoints\":" + lastWeek + "}");
        // An installation pointing at the user gives pushes to that user a target; the random
        // installationId keeps it unique.
        rest("POST", "parse/installations", "{\"deviceType\":\"android\",\"installationId\":\"" + UUID.randomUUID()
                + "\",\"user\":" + pointer(id) + "}");
        return id;
    }

    private static int follows(String fromId, String toId) throws Exception {
        String where = "{\"From\":" + pointer(fromId) + ",\"To\":" + pointer(toId) + "}";
        // Counts the Follow rows matching both pointers, so a duplicate follow shows as 2.
        return rest("GET", "parse/classes/Follow?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results").length();
    }

    private static Start signUp(String name) {
        return new Start().launch(false).step("click:create_account_btn").step("type:signup_username=" + name)
                .step("type:signup_email=" + name + "@example.com").step("type:signup_password=pw")
                .step("click:sign_btn").settle(1500);
    }

    private static Start challenge(Start app) {
        // settle gives the rankings time to load from the server.
        return app.step("click:Open menu").step("click:Challenge").settle(1500);
    }

    /**
     * ok may throw, so a check can call rest directly.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /** Lets the app run until the server shows what is checked (saves and pushes go out in the background). */
    private static void waitFor(Start app, Check check) throws Exception {
        // At most 50 rounds of 200 ms, about 10 s; assertTrue checks once more, so a success that
        // comes in the last round still passes.
        for (int i = 0; i < 50 && !check.ok(); i++) {
            app.settle(200);
        }
        assertTrue(check.ok());
    }

    /** The rows of both ranking pages, last week's first, each as "name points". */
    private static List<String> ranks(View view, List<String> out) {
        // A ListView's rows are its child views, and rows without a user_name view are skipped.
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
                View row = ((ListView) view).getChildAt(i);
                if (row.findViewById(R.id.user_name) != null) {
                    out.add(((TextView) row.findViewById(R.id.user_name)).getText() + " " + ((TextView) row.findViewById(R.id.user_points)).getText());
                }
            }
        } else if (view instanceof ViewGroup) {
            // Other groups are walked depth-first, so rows come in view order, last week's page
            // before this week's.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ranks(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void rankingsShowBothWeeksHighestFirstAfterReloadAndNoFollowsShowTheEmptyRanking() throws Exception {
        String anna = newName(), bob = newName(), me = newName();
        String annaId = otherUser(anna, 5, 9), bobId = otherUser(bob, 12, 1);
        Start app = challenge(signUp(me));
        // Before any Follow both lists have no rows, and the empty-ranking text is shown.
        assertEquals(Arrays.asList(), ranks(app.top().getWindow().getDecorView(), new ArrayList<>()));
        app.find(app.top().getString(R.string.challenge_empty));

        String myId = ParseUser.getCurrentUser().getObjectId();
        // The follows are added on the server behind the app's back, so they only show after
        // Reload.
        rest("POST", "parse/classes/Follow", "{\"From\":" + pointer(myId) + ",\"To\":" + pointer(annaId) + "}");
        rest("POST", "parse/classes/Follow", "{\"From\":" + pointer(myId) + ",\"To\":" + pointer(bobId) + "}");
        app.step("menu:Reload").settle(1500);
        // Last week's page runs 9, 1, 0 and this week's 12, 5, 0: each is highest first, and the
        // signed-in user ranks too with 0 points.
        assertEquals(Arrays.asList(anna + " 9", bob + " 1", me + " 0", bob + " 12", anna + " 5", me + " 0"),
                ranks(app.top().getWindow().getDecorView(), new ArrayList<>()));
    }

    @Test
    public void shareGivesTheChooserTheLinkWithTheUsersId() {
        // The menu item named Modify starts the share chooser, which is recorded as started
        // outside the app.
        Start app = challenge(signUp(newName())).step("menu:Modify");
        Intent chooser = app.startedOutside().get(app.startedOutside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT, and its text holds the link
        // ending with this user's objectId.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(LINK + ParseUser.getCurrentUser().getObjectId()));
    }

    @Test
    public void aSharedLinkFollowsBothWaysOnceAndNeverOneselfThenOpensTheChallenge() throws Exception {
        String annaId = otherUser(newName(), 0, 0);
        Start app = signUp(newName());
        String myId = ParseUser.getCurrentUser().getObjectId();
        // Opening the link as a view intent follows the named user and shows the challenge tabs.
        app.step("view:" + LINK + annaId);
        app.find("tabs");
        // The Follow rows are saved in the background, so the test waits until each direction
        // exists exactly once.
        waitFor(app, () -> follows(myId, annaId) == 1 && follows(annaId, myId) == 1);

        // Opening the same link again, and a link to oneself, must add no rows.
        app.step("view:" + LINK + annaId).step("view:" + LINK + myId).settle(1500);
        assertEquals(1, follows(myId, annaId));
        assertEquals(1, follows(annaId, myId));
        assertEquals(0, follows(myId, myId));
        app.find("tabs");

        // a link the filter takes but that names nobody: home, as for no link
        app.step("view:" + LINK.substring(0, LINK.length() - 1));
        // The gridview means the home screen is shown.
        app.find("gridview");
    }

    @Test
    public void praiseAndMockFromARankRowPushToThatUsersInstallation() throws Exception {
        String anna = newName();
        String annaId = otherUser(anna, 5, 9);
        Start app = signUp(newName());
        rest("POST", "parse/classes/Follow", "{\"From\":" + pointer(ParseUser.getCurrentUser().getObjectId()) + ",\"To\":" + pointer(annaId) + "}");
        challenge(app);
        // Each pair holds the menu item and the alert text the app should push, with the rival's
        // name filled in.
        for (String[] choice : new String[][] {{"Praise", app.top().getString(R.string.challenge_praise, anna)},
                {"Mock", app.top().getString(R.string.challenge_mock, anna)}}) {
            // Clicking the rival's row opens its menu, where the choice is made.
            app.step("click:" + anna).step("menu:" + choice[0]);
            // The toast appears when the push is sent, before the server has it.
            assertEquals(app.top().getString(R.string.challenge_push_sent), ShadowToast.getTextOfLatestToast());
            waitFor(app, () -> {
                // A push counts only if its alert matches and it targets exactly one installation,
                // whose user is the rival.
                JSONArray pushes = rest("GET", "pushes", null).getJSONArray("results");
                for (int i = 0; i < pushes.length(); i++) {
                    JSONObject push = pushes.getJSONObject(i);
                    JSONArray to = push.getJSONArray("installations");
                    if (choice[1].equals(push.getJSONObject("data").getString("alert"))
                            && to.length() == 1 && annaId.equals(to.getJSONObject(0).getString("user"))) {
                        return true;
                    }
                }
                return false;
            });
        }
    }
}
