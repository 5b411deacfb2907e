package com.ixnenix.gym7;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.ixnenix.gym7.activity.HomeActivity;
import com.parse.ParseUser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Signing in with Google+: the device's Google account becomes the app's user (server function accessGoogleUser). */
public class GooglePlusSignInTest extends AppTest {

    @Test
    public void googleButtonOnTheSignInScreenSignsInAndOpensHome() {
        Start app = new Start().launch(false).step("click:connect_btn").step("click:google_sign_in_button").settle(1000);
        // The server's answer may take a while on a busy machine
        for (int i = 0; i < 10 && !(app.top() instanceof HomeActivity); i++) {
            app.settle(500);
        }
        assertEquals(HomeActivity.class, app.top().getClass());
        assertEquals(GoogleAuthUtil.STAND_IN_ACCOUNT, ParseUser.getCurrentUser().getUsername());
        assertEquals(GoogleAuthUtil.STAND_IN_ACCOUNT, ParseUser.getCurrentUser().getEmail());
    }
}
