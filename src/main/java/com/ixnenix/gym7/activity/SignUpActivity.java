/*
 * Account-creation screen backed by Parse, with username, email and password fields. Each text
 * change calls updateUI, which records whether all three fields are non-empty as the drawable
 * level of the sign button's background. signUp builds a ParseUser from the fields and signs it up
 * in the background only when that level says allowed; otherwise it switches on error display.
 * Success goes to UserManager.onUserAuthenticated and failure to the inherited handleError, while
 * the Facebook button and GooglePlusFragment offer other routes.
 */
package com.ixnenix.gym7.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.GooglePlusFragment;
import com.ixnenix.gym7.managers.UserManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class SignUpActivity extends ASignActivity 
					    implements View.OnClickListener, TextWatcher, GooglePlusFragment.GooglePlusFragmentEvent{
	
	/////////////////////////////////////////////////////////////////////////////
	// static contants
	/////////////////////////////////////////////////////////////////////////////

	private static final String TAG = SignUpActivity.class.getCanonicalName();
	
	/**
	 * Used as drawable levels on the sign button's background, and that level is the only record
	 * of whether sign-up is allowed.
	 */
	private static final int STATE_SIGN_BTN_BLOCKED = 0;
	private static final int STATE_SIGN_BTN_ALLOWED = 1;
	 
	/////////////////////////////////////////////////////////////////////////////
	// members
	/////////////////////////////////////////////////////////////////////////////
	
	private View mSignUpView;
	private View mFacebookBtn;
	private ProgressBar mProgress;
	
	/**
	 * False until the first tap on a blocked button, so fresh empty fields are not flagged while
	 * the user fills in the form. Once true it stays true in this class, and each later text
	 * change recolors empty fields as errors.
	 */
	private boolean mNotifyError = false;
	private Drawable mSignViewBgDrawable;
	/////////////////////////////////////////////////////////////////////////////
	//
	// Activity life cycle
	//
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sign_up_activity);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.app_signup_msg);
			
			getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));
		}
		
		// set up sign up view
		mSignUpView = findViewById(R.id.sign_btn);
		mSignViewBgDrawable = mSignUpView.getBackground();
		// The button starts blocked; updateUI moves it to allowed only after all three fields hold
		// text.
		mSignViewBgDrawable.setLevel(STATE_SIGN_BTN_BLOCKED);
		
		mSignUpView.setOnClickListener(this);
		
		mProgress = (ProgressBar)findViewById(R.id.sign_progress);
		mProgress.setVisibility(View.INVISIBLE);
		
		TextView signBtntext = (TextView)findViewById(R.id.sign_text);
		signBtntext.setText(getString(R.string.app_signup_msg));
		
		// Setting username edit text
		mUserName = (EditText)findViewById(R.id.signup_username);
		mEmail = (EditText)findViewById(R.id.signup_email);
		
		
		// set up password part of the UI
		mPassword = (EditText)findViewById(R.id.signup_password);
		
		// Add listeners
		mUserName.addTextChangedListener(this);
		// All three fields share this activity as their watcher, so any edit re-evaluates the
		// whole form.
		mEmail.addTextChangedListener(this);
		mPassword.addTextChangedListener(this);
		
		// Setup the vacebook btn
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
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragTag);
		// Checking for the tag first avoids adding a second GooglePlusFragment when the activity
		// is recreated with the restored one.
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

	    // Returns true for every item, so no menu event is passed on to the superclass.
	    return true;
	}

	
	/**
	 * signAllowed starts as allowed, and each empty field ANDs in the blocked value. For example,
	 * with username and password filled but email empty, 1 & 0 gives 0 and the level stays
	 * blocked. Only empty fields are recolored: through notifyErrorOnEditText when notifyError is
	 * set, and black otherwise. Filled fields keep their color.
	 */
	private void updateUI(boolean notifyError) {
		
		GYMLog.d(TAG, "updateUI, notifyError: "+notifyError);
		// this is the boolean used to allow or not user sign in
		int signAllowed  = STATE_SIGN_BTN_ALLOWED;
		// Username check
		if (mUserName.getText().length() == 0) {
			
			// User name is empty, so can not sign up
			signAllowed &= STATE_SIGN_BTN_BLOCKED;
			if (notifyError == true) {
				notifyErrorOnEditText(mUserName);
			} else {
				notifyCorrectStateOnEditText(mUserName);
			}
		}
		
		if (mEmail.getText().length() == 0) {
			
			// Email is empty, so can not sign up
			signAllowed &= STATE_SIGN_BTN_BLOCKED;
			if (notifyError == true) {
				notifyErrorOnEditText(mEmail);
			} else {
				notifyCorrectStateOnEditText(mEmail);
			}
		}
		
		// Password check
		if (mPassword.getText().length() == 0) {
			
			// Passord is empty, so can not sign up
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


	private void signUp() {
		
		// The level check is the gate: allowed starts the request, while blocked only enables
		// error display and reruns updateUI so empty fields are marked at once.
		if (mSignViewBgDrawable.getLevel() 		== STATE_SIGN_BTN_ALLOWED) {
			GYMLog.d(TAG, "sign up set user name and password");
			ParseUser user = new ParseUser();
			user.setUsername(mUserName.getText().toString());
			user.setPassword(mPassword.getText().toString());
			// The email goes to Parse as typed; nothing here checks it beyond the non-empty test
			// in updateUI.
			user.setEmail(mEmail.getText().toString());
			
			mProgress.setVisibility(View.VISIBLE);
			user.signUpInBackground(new SignUpCallback() {
				
				@Override
				public void done(ParseException e) {
					
					// Hide sign progress
					mProgress.setVisibility(View.INVISIBLE);
					GYMLog.d(TAG, "sign up request done");
					// A null exception means Parse accepted the account. The progress bar is
					// hidden before either outcome is handled.
					if (e == null) {
						
						// Request has be treated successfully, 
						UserManager mgr = UserManager.getInstance();
						mgr.onUserAuthenticated(SignUpActivity.this);
						
					} else {
						
						// manage the error code
						int errorCode = e.getCode();
						GYMLog.d(TAG, "sign up request error : "+errorCode);
						handleError(errorCode);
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
	// OnClickListener interface
	//
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()) {
		case R.id.sign_btn:
			
			signUp();
			break;
			
		default:
			break;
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
}
