/*
 * Checks the phone home's drawer under Robolectric: with a new account each entry opens its page,
 * titled in the action bar, and the drawer closes; without an account Challenge and Profile are
 * absent.
 */
package com.ixnenix.gym7;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixnenix.gym7.activity.NewPreferencesActivity;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The phone home's drawer: each entry opens its page under its title, and the drawer closes. */
public class NavigationTest extends AppTest {

    private static CharSequence title(Start app) {
        return ((AppCompatActivity) app.top()).getSupportActionBar().getTitle();
    }

    @Test
    public void signedInEveryEntryOpensItsPageAndSettingsOpensThePreferences() {
        // The first 12 hex digits of a random UUID keep each run's account name new on the server.
        String name = "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Start app = new Start().launch(false).step("click:create_account_btn").step("type:signup_username=" + name)
                .step("type:signup_email=" + name + "@example.com").step("type:signup_password=pw")
                .step("click:sign_btn").settle(1500);
        assertEquals("Sessions", title(app));
        // Sessions comes last, so the grid is back when Settings is opened.
        for (String page : new String[] {"Reminders", "Music", "Google Fit", "Challenge", "Profile", "Sessions"}) {
            app.step("click:Open menu").step("click:" + page);
            assertEquals(page, title(app));
            DrawerLayout drawer = (DrawerLayout) app.find("drawer_layout");
            // The drawer closes with an animation, so up to 50 settles of 100 ms, five seconds in
            // all, are allowed before the check.
            for (int i = 0; i < 50 && drawer.isDrawerOpen(GravityCompat.START); i++) {
                app.settle(100);
            }
            assertFalse(page + ": drawer still open", drawer.isDrawerOpen(GravityCompat.START));
        }
        app.find("gridview");
        app.step("click:Open menu").step("click:Settings");
        assertEquals(NewPreferencesActivity.class, app.top().getClass());
    }

    @Test
    public void withoutAccountTheDrawerHasNoChallengeNorProfile() {
        Start app = new Start().launch(false).step("click:no_connection_btn").step("click:Open menu");
        app.find("Settings");
        for (String entry : new String[] {"Challenge", "Profile"}) {
            // find throws IllegalStateException when nothing matches, so finding the entry is the
            // failure.
            try {
                app.find(entry);
                throw new AssertionError(entry + " shown without account");
            } catch (IllegalStateException expected) {
                // not in the drawer
            }
        }
    }
}
