/*
 * Handles events for the user profile screen, which has no lifecycle or menu behaviour of its own
 * beyond supplying a title. Its one real job is to send a nickname change to CloudManager and
 * report the outcome in a toast. Success shows a short confirmation, and a ParseException failure
 * is turned into a specific or a general error message. Every other failure, and any cancellation,
 * is only logged.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.gym7.fragment.UserProfileFragment;
import com.ixnenix.gym7.managers.CloudManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseException;

public class UserProfileFragmentHandler  extends ABaseFragmentHandler<UserProfileFragment> implements UserProfileFragment.UserProfileFragmentEvent {

	private static final String TAG = UserProfileFragmentHandler.class.getCanonicalName();
	
	public UserProfileFragmentHandler(UserProfileFragment fragment) {
		super(fragment);
	}


	@Override
	public void onCreate(UserProfileFragment fragment) {
	}

	@Override
	public void onInitInnerFragment(Fragment fragment) {
	}

	@Override
	public void onDispatchPrepareOptionMenu(Menu menu) {
	}

    @Override
    public String getTitle() {
        // The title comes from a string resource, so it follows the device language.
        return getActivity().getString(R.string.left_menu_profile);
    }

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, boolean fromActivity) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
	
	//===========================================================================
	// UserProfileFragmentEvent implementation
	//===========================================================================
	@Override
	public void updateUserNickname(String nickname) {
		// The request runs through CloudManager, and its outcome comes back through the listener
		// below, which reports it on getActivity().
		CloudManager.getInstance().updateUserName(nickname, new RequestTask.RequestListener<Void>() {

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestSuccess(Void result) {
				GYMLog.d(TAG, "onRequestSuccess");
				// The confirmation text is fixed and is not taken from resources, unlike the error
				// messages below.
				Toast.makeText(getActivity(), "Done", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onRequestFailed(Exception e) {
				GYMLog.d(TAG, "onRequestFailed, cause :" + e.getCause().getClass().getName());
				// The class names must match exactly, so a subclass of ParseException as the cause
				// goes to the else branch.
				if (TextUtils.equals(e.getCause().getClass().getName(), ParseException.class.getName())) {
					int code = ((ParseException) e.getCause()).getCode();
					GYMLog.d(TAG, "onRequestFailed, code :" + code);
					switch (code) {
					// Code 1 is the only code with its own message. Any other ParseException code
					// falls through to the general error text.
					case 1:
						Toast.makeText(getActivity(), getActivity().getString(R.string.user_name_already_used), Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(getActivity(), getActivity().getString(R.string.general_error), Toast.LENGTH_LONG).show();
						break;
					}
				} else {
					// Failures whose cause is not a ParseException show the user nothing; they are
					// only logged.
					GYMLog.d(TAG, "onRequestFailed, not a ParseException ");
				}
			}

			@Override
			public void onRequestCancelled(Exception e) {
				// A cancelled request is only logged, and no toast is shown.
				GYMLog.d(TAG, "onRequestCancelled", e);
			}
		});
	}

}
