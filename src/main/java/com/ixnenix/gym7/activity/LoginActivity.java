/*
 * Entry screen that offers three ways in: the create-account and connect buttons open
 * SignUpActivity and SignInActivity, and the underlined try text passes an anonymous session
 * straight to UserManager.onUserAuthenticated. The static launchActivity restarts this screen as
 * the root of a fresh task, which is how the logout in OldPreferencesActivity brings the user back
 * here. onCreate binds all three views and their listeners, and onClick then dispatches purely on
 * the clicked view's id.
 */
package com.ixnenix.gym7.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.mymodule.app.GYMLog;

public class LoginActivity extends AppCompatActivity
						   implements View.OnClickListener {

	private static final String TAG = LoginActivity.class.getCanonicalName();
	
	/////////////////////////////////////////////////////////////////////////////
	// static methods
	/////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Launch LoginActivity in a new, cleared task
	 */
	public static void launchActivity(Context context) {
		
		Intent i = new Intent(context, LoginActivity.class);
		// CLEAR_TASK takes effect only together with NEW_TASK. Any activities already in the
		// target task are finished, so pressing back from the login screen leaves the app instead
		// of returning to an earlier screen. NEW_TASK also lets a context that is not an activity
		// start this screen.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////
	
	private View mCreateAccountView;
	private View mSignInView;
	private TextView mTryView;
	private ProgressBar mProgress;
	
	/////////////////////////////////////////////////////////////////////////////
	//
	// Activity life cyle
	//
	/////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		GYMLog.d(TAG, "onCreate START, task id : "+getTaskId()
				+", isRoot :"+ isTaskRoot());
		
		setContentView(R.layout.activity_login);
		
		mCreateAccountView = findViewById(R.id.create_account_btn);
		mSignInView = findViewById(R.id.connect_btn);
		mTryView = (TextView) findViewById(R.id.no_connection_btn);
		mProgress = (ProgressBar)findViewById(R.id.progress);
		mProgress.setVisibility(View.INVISIBLE);
		
		mCreateAccountView.setOnClickListener(this);
		mSignInView.setOnClickListener(this);
		mTryView.setOnClickListener(this);
		// underline the no connection text
		String txt = getString(R.string.app_anonymous_try_msg);
		SpannableString content = new SpannableString(txt);
		// The underline spans the whole string, from index 0 up to its length, so a 20-character
		// message is underlined at indices 0 through 19.
		content.setSpan(new UnderlineSpan(), 0, txt.length(), 0);
		mTryView.setText(content);
	}
	
	@Override
	protected void onDestroy() {
		GYMLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

	
	/////////////////////////////////////////////////////////////////////////////
	//
	// OnClickListener interface
	//
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onClick(View view) {
		Intent intent;
		
		switch(view.getId()) {
		
		case R.id.no_connection_btn:
			
			setProgressBarIndeterminateVisibility(true);
			GYMLog.d(TAG, "authent, Anonymous user logged in.");
			// Anonymous path: no credentials are checked, and the activity is handed to
			// UserManager as if authentication had succeeded.
			UserManager.getInstance().onUserAuthenticated(this);
			break;
			
		case R.id.create_account_btn:

			intent = new Intent(this, SignUpActivity.class);
			startActivity(intent);
			break;
			
		case R.id.connect_btn:
			
			intent = new Intent(this, SignInActivity.class);
			startActivity(intent);
			break;
		}
	}
}
