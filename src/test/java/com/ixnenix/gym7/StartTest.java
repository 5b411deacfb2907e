/*
 * Launches the app once as a phone and once as a TV, then checks which activity ends on top and
 * that its expected entries are on screen. Each find call is itself a check: as the assertThrows
 * calls in TvTest rely on, it throws IllegalStateException when nothing matches.
 */
package com.ixnenix.gym7;

import com.ixnenix.gym7.activity.LoginActivity;
import com.ixnenix.gym7.activity.tv.TVHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The app's start from its launcher, on a phone and on Android TV. */
public class StartTest extends AppTest {

    @Test
    public void phoneStartOpensTheLoginScreenWithItsThreeChoices() {
        Start app = new Start().launch(false);
        assertEquals(LoginActivity.class, app.top().getClass());
        app.find("create_account_btn");
        app.find("connect_btn");
        app.find("no_connection_btn");
    }

    @Test
    public void tvStartOpensTheTvHomeWithItsRows() {
        Start app = new Start().launch(true);
        assertEquals(TVHomeActivity.class, app.top().getClass());
        app.find("Your sessions");
        app.find("Classic");
        app.find("Customizations");
    }
}
