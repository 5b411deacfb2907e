/*
 * Shows the current Parse user's e-mail and username and lets the user change the name in place.
 * The name field starts read-only. The edit button makes it editable and opens the keyboard.
 * Pressing Done hides the keyboard, sends the text to the handler's updateUserNickname and locks
 * the field again. The handler passed to onAttach must implement the nested event interface. Views
 * are wired and filled in onViewCreated from ParseUser.getCurrentUser, and nothing is filled in
 * when no user is logged in.
 */
package com.ixnenix.gym7.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseUser;

/**
 * Fragment pour modifier le pseudo et voir le profil de l'utilisateur 
 */
public class UserProfileFragment extends ABaseFragment {
	// Static
	private static final String	TAG	= UserProfileFragment.class.getCanonicalName();

	// Fragment event listener
	public interface UserProfileFragmentEvent {
		/**
		 * Receives the text exactly as typed; no trimming or empty check happens before this call.
		 */
		public void updateUserNickname(String nickname);
	}

	private ImageView mUserImageView;
	private EditText mUserNicknameEditText;
	private ImageView mUserEditNameButton;
	private TextView mUserMail;
	private UserProfileFragmentEvent mListener;

	@Override
	public void onAttach(ABaseFragmentHandler fragmentHandler) {
		try {
			mListener = (UserProfileFragmentEvent) fragmentHandler;
		} catch (ClassCastException e) {
			throw new ClassCastException(ABaseFragmentHandler.class.getCanonicalName() +
				" must extends " + getClass().getCanonicalName() + "_EventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_create_pseudo, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mUserImageView = (ImageView) view.findViewById(R.id.image_user);
		mUserNicknameEditText = (EditText) view.findViewById(R.id.username_edit_textview);
		// Turning off focus and clicks and setting TYPE_NULL together keep the field read-only and
		// the keyboard closed until the edit button is pressed.
		mUserNicknameEditText.setFocusable(false);
		mUserNicknameEditText.setClickable(false);
		mUserNicknameEditText.setInputType(InputType.TYPE_NULL);
		mUserNicknameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				GYMLog.d(TAG, "onEditorAction actionId : " + actionId);
				// Only the Done action saves and locks the field; other editor actions are only
				// logged.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Hide the keyboard once editing is done
					InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mUserNicknameEditText.getWindowToken(), 0);

					// The handler gets the name before the field is locked again.
					mListener.updateUserNickname(mUserNicknameEditText.getText().toString());
					mUserNicknameEditText.setFocusable(false);
					mUserNicknameEditText.setClickable(false);
					mUserNicknameEditText.setInputType(InputType.TYPE_NULL);
				}
				// Returning false leaves the action unconsumed, so the default handling for the
				// editor action still runs.
				return false;
			}
		});

		mUserEditNameButton = (ImageView) view.findViewById(R.id.username_edit_button);
		mUserEditNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GYMLog.d(TAG, "mUserEditNameButton onKey");
				mUserNicknameEditText.setFocusable(true);
				// Touch-mode focusability is needed for requestFocus to succeed on a touch screen.
				mUserNicknameEditText.setFocusableInTouchMode(true);
				mUserNicknameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				mUserNicknameEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mUserNicknameEditText, 0);
			}
		});

		mUserMail = (TextView) view.findViewById(R.id.username_mail);

		ParseUser user = ParseUser.getCurrentUser();
		this.initContent(user);
	}

	private void initContent(ParseUser user) {
		// With no logged-in user, the e-mail and name keep whatever the layout sets.
		if (user != null) {
			mUserMail.setText(user.getEmail());
			mUserNicknameEditText.setText(user.getUsername());
		} else {
			GYMLog.d(TAG, "initContent, user null");
		}
	}
}
