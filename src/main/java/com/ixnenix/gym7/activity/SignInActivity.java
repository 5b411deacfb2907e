/*
 * Username and password sign-in screen backed by Parse. Every text change runs updateUI, which
 * stores whether both fields are non-empty as the drawable level of the sign button's background.
 * signIn reads that level to choose between an asynchronous ParseUser login and flagging empty
 * fields as errors. A successful login goes to UserManager.onUserAuthenticated and a failure to
 * the inherited handleError, while the Facebook button and GooglePlusFragment offer other sign-in
 * routes. The inherited mUserName and mPassword are assigned in onCreate before their listeners
 * are attached.
 */
package com.ixnenix.gym7.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.GooglePlusFragment;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class SignInActivity extends ASignActivity 
					    implements View.OnClickListener, TextWatcher{
	

	/////////////////////////////////////////////////////////////////////////////
	// static contants
	/////////////////////////////////////////////////////////////////////////////

	private static final String TAG = SignInActivity.class.getCanonicalName();
	
	/**
	 * These two values are written as drawable levels on the sign button's background, and that
	 * level is the only record of whether sign-in is allowed.
	 */
	private static final int STATE_SIGN_BTN_BLOCKED = 0;
	private static final int STATE_SIGN_BTN_ALLOWED = 1;
	 
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////
	
	private View mSignInView;
	private View mFacebookBtn;
	private ProgressBar mProgress;
	
	private Drawable mSignViewBgDrawable;
	/**
	 * Starts false, so empty fields are not shown as errors while the user is still typing. The
	 * first tap on a blocked button sets it to true, after which every text change recolors empty
	 * fields as errors. Nothing in this class resets it.
	 */
	private boolean mNotifyError = false;
	
	/////////////////////////////////////////////////////////////////////////////
	//
	// Activity life cycle
	//
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sign_in_activity);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle(R.string.app_signin_msg);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));
		}
		
		// Also setup signIn view
		mSignInView = findViewById(R.id.sign_btn);
		mSignInView.setOnClickListener(this);
		// The background drawable is kept so that its level can serve as the allowed/blocked
		// state. It starts blocked until updateUI sees both fields filled.
		mSignViewBgDrawable = mSignInView.getBackground();
		mSignViewBgDrawable.setLevel(STATE_SIGN_BTN_BLOCKED);
		
		mProgress = (ProgressBar)findViewById(R.id.sign_progress);
		mProgress.setVisibility(View.INVISIBLE);
		
		TextView signBtntext = (TextView)findViewById(R.id.sign_text);
		signBtntext.setText(getString(R.string.app_signin_msg));
		
		mUserName = (EditText)findViewById(R.id.signin_username);
		mPassword = (EditText)findViewById(R.id.signin_password);
		
		// Add listeners
		mUserName.addTextChangedListener(this);
		mPassword.addTextChangedListener(this);
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				GYMLog.d(TAG, "onEditorAction, actionId : "+actionId);
				boolean result = false;
				// Only the Done action triggers sign-in; returning false for other actions leaves
				// them to the default editor handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					signIn();
					result = true;
				}
				return result;
			}
		});
		
		mFacebookBtn = findViewById(R.id.facebook_btn);
		if (mFacebookBtn != null) {
			mFacebookBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					signinOrSignUpWithFacebook();
				}
			});
		}
		
		// Create GooglePlus fragment
		final String fragTag = "GooglePlusFragment";
		// Looking the fragment up by its tag first stops a fragment restored after a configuration
		// change from being duplicated in the container.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragTag);
		if (fragment == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.google_plus_container, new GooglePlusFragment(), fragTag)
			.commit();
		}
	}
	
	public void onInitRootFragment(Fragment fragment) {
		if (fragment instanceof GooglePlusFragment) {
		}
	}
	

	/////////////////////////////////////////////////////////////////////////////
	//
	// Options menu
	//
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		int id = item.getItemId();
		GYMLog.d(TAG, "onOptionsItemSelected for id : "+id);
	    switch (id) {
	        case android.R.id.home:
			this.finish();
	            break;
	            

	        default:
	            break;
	    }

	    // Every item, including unknown ids, is reported as consumed.
	    return true;
	}

	
	/////////////////////////////////////////////////////////////////////////////
	//
	// OnClickListener interface
	//
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
		case R.id.sign_btn:
			
			signIn();
			break;
			
		default:
			break;
		}
	}
	
	private void signIn() {
		
		// Sign-in proceeds only at the allowed level. The blocked branch instead turns error
		// display on and reruns updateUI, so empty fields are marked right away.
		if (mSignViewBgDrawable.getLevel() 		== STATE_SIGN_BTN_ALLOWED) {
			mProgress.setVisibility(View.VISIBLE);
			ParseUser.logInInBackground(	mUserName.getText().toString(), 
					mPassword.getText().toString(), new LogInCallback() {
				
				@Override
				public void done(ParseUser user, ParseException e) {
					
					// Hide sign progress
					mProgress.setVisibility(View.INVISIBLE);
					
					// The callback signals success with a non-null user; otherwise the Parse error
					// code is passed to handleError. The progress bar is hidden first in both
					// cases.
					if (user != null) {
						
						// we have correctly authentificate the user
						UserManager mgr = UserManager.getInstance();
						mgr.onUserAuthenticated(SignInActivity.this);
						
					} else {
						handleError(e.getCode());
					}
				}
			});
			
		} else if (mSignViewBgDrawable.getLevel() == STATE_SIGN_BTN_BLOCKED) {
			
			mNotifyError = true;
			updateUI(mNotifyError);
		}
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	// TextWatcher interface
	//
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		updateUI(mNotifyError);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Nothing to do
		
	}
	
	/**
	 * signAllowed starts as allowed, and each empty field ANDs in the blocked value, so one empty
	 * field is enough to block. For example, with a username of bob and an empty password, 1 & 0
	 * gives 0 and the button level becomes blocked. Only empty fields are recolored: as errors
	 * when notifyError is true, and black otherwise. Filled fields keep their current color.
	 */
	private void updateUI(boolean notifyError) {
		
		// this is the boolean used to allow or not user sign in
		int signAllowed  = STATE_SIGN_BTN_ALLOWED;
		// Username check
		if (mUserName.getText().length() == 0) {
			
			// User name is empty, so can not sign in
			signAllowed &= STATE_SIGN_BTN_BLOCKED;
			if (notifyError == true) {
				notifyErrorOnEditText(mUserName);
			} else {
				notifyCorrectStateOnEditText(mUserName);
			}
		}
		
		// Password check
		if (mPassword.getText().length() == 0) {
			
			// Passord is empty, so can not sign in
			signAllowed &= STATE_SIGN_BTN_BLOCKED;
			if (notifyError == true){
				notifyErrorOnEditText(mPassword);
			}else {
				notifyCorrectStateOnEditText(mPassword);
			}
		}
		
		if (signAllowed == STATE_SIGN_BTN_ALLOWED) {
			mSignViewBgDrawable.setLevel(STATE_SIGN_BTN_ALLOWED);
		} else {
			mSignViewBgDrawable.setLevel(STATE_SIGN_BTN_BLOCKED);
		}
	}
	

	private void notifyCorrectStateOnEditText(EditText txt) {
		txt.setTextColor(Color.BLACK);
	}

}
