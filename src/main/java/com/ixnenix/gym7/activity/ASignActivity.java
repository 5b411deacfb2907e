/*
 * Shared sign-in base for subclasses that supply the username, email and password fields. It runs
 * Facebook login through Parse and takes Google sign-in results through the GooglePlusFragment
 * callbacks. Both login paths end in UserManager.onUserAuthenticated with this activity. Parse
 * error codes become a toast, plus red text on the field at fault where there is one. Activity
 * results go to the Google fragment and to ParseFacebookUtils, so whichever flow opened the
 * external screen can finish.
 */
package com.ixnenix.gym7.activity;

import android.content.Intent;
import android.graphics.Color;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.GooglePlusFragment;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;

public class ASignActivity extends AppCompatActivity implements GooglePlusFragment.GooglePlusFragmentEvent {

    private final static String TAG = ASignActivity.class.getCanonicalName();

    /**
     * Declared but not assigned in this class; handleError passes them to notifyErrorOnEditText,
     * which skips any that are still null.
     */
    protected EditText mUserName;
    protected EditText mEmail;
    protected EditText mPassword;

    /**
     * Related Parse codes share one message. The username codes and the missing-password code also
     * colour their field, and the four email codes colour the email field. Any other code, such as
     * the -1 sent after a failed Google sign-in, falls to the general error toast.
     */
    protected void handleError(int errorCode){
        GYMLog.d(TAG, "handleError : " + errorCode);

        switch (errorCode){
            case (ParseException.USERNAME_TAKEN):
            case (ParseException.USERNAME_MISSING):
                displayUsernameAlreadyUsed();
                notifyErrorOnEditText(mUserName);
                break;
            case (ParseException.PASSWORD_MISSING):
                displayPasswordMissing();
                notifyErrorOnEditText(mPassword);
                break;
            case (ParseException.OBJECT_NOT_FOUND):
                displayAccountNotFoundError();
                break;
            case (ParseException.INVALID_EMAIL_ADDRESS):
            case (ParseException.EMAIL_MISSING):
            case (ParseException.EMAIL_TAKEN):
            case (ParseException.EMAIL_NOT_FOUND):
            {
                displayEmailError();
                notifyErrorOnEditText(mEmail);
                break;
            }
            case (ParseException.ACCOUNT_ALREADY_LINKED):
            {
                displayAccountAlreadyLinkedError();
                break;
            }
            case (ParseException.CONNECTION_FAILED):
                displayNetworkError();
                break;
            default:
                displayGeneralError();
                break;
        }
    }

    /**
     * Only the text colour changes, and no code in this class sets it back.
     */
    protected void notifyErrorOnEditText(EditText txt){
        if (txt != null){
            txt.setTextColor(Color.RED);
        }
    }

    private void displayAccountNotFoundError(){
        Toast.makeText(this, getString(R.string.account_not_found_error), Toast.LENGTH_LONG).show();
    }

    private void displayAccountAlreadyLinkedError(){
        Toast.makeText(this, getString(R.string.account_already_linked_error), Toast.LENGTH_LONG).show();
    }

    private void displayGeneralError(){
        Toast.makeText(this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
    }

    private void displayNetworkError(){
        Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void displayEmailError(){
        Toast.makeText(this, getString(R.string.wrong_email), Toast.LENGTH_LONG).show();
    }

    private void displayPasswordMissing(){
        Toast.makeText(this, getString(R.string.password_missing), Toast.LENGTH_LONG).show();
    }

    private void displayUsernameAlreadyUsed(){
        Toast.makeText(this, getString(R.string.user_name_already_used), Toast.LENGTH_LONG).show();
    }

    protected void signinOrSignUpWithFacebook(){
        // Fixed read permissions requested from Facebook; adding a scope means editing this list.
        List<String> permissions = Arrays.asList("email", "public_profile", "user_friends");

        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                // An error is only logged here and handleError is not called; the user check below
                // alone decides what happens next.
                if (err != null){
                    GYMLog.d(TAG, "Uh oh, error : " + err.getLocalizedMessage());
                }
                // A null user is treated as a cancelled login. New and returning users both go to
                // the same authentication step and differ only in the log line.
                if (user == null) {
                    GYMLog.d(TAG, "Uh oh. The user cancelled the Facebook login.");
                } else if (user.isNew()) {
                    GYMLog.d(TAG, "User signed up and logged in through Facebook!, id : " + user.getObjectId());
                    UserManager.getInstance().onUserAuthenticated(ASignActivity.this);
                } else {
                    GYMLog.d(TAG, "User logged in through Facebook!, id " + user.getObjectId());
                    UserManager.getInstance().onUserAuthenticated(ASignActivity.this);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Google fragment, found by its tag, gets the result only while it is attached.
        // ParseFacebookUtils below receives every result either way, so both may see the same
        // request code.
        Fragment ggFrag = getSupportFragmentManager().findFragmentByTag("GooglePlusFragment");
        if (ggFrag != null){
            GYMLog.d(TAG, "onActivityResult GG finishAuthentication");
            ggFrag.onActivityResult(requestCode, resultCode, data);
        }

        GYMLog.d(TAG, "onActivityResult FB finishAuthentication");
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onUserSignedWithGG() {
        UserManager.getInstance().onUserAuthenticated(this);
    }

    @Override
    public void onUserSigninWithGGFailed() {
        // -1 matches none of handleError's cases, so a failed Google sign-in shows the general
        // error message.
        handleError(-1);
    }

}
