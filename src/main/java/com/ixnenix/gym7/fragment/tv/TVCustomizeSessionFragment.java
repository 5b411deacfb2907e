/*
 * Lets the user rename a session on TV and confirm it. The name field starts locked (not
 * focusable, TYPE_NULL input); the edit button unlocks it and shows the soft keyboard, and IME
 * Done or an Enter key press writes the text into the container and locks the field again. Text
 * changes are reported to the host activity, which must implement TVCustomizeSessionFragmentEvent,
 * and the validate button hands the container to it. The view also hosts a
 * TVChosenExerciseListFragment child. setContainer must run after onCreateView, because updateUI
 * writes into the name field.
 */
package com.ixnenix.gym7.fragment.tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.tv.TVcustomizeContainerActivity;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

public class TVCustomizeSessionFragment extends Fragment implements View.OnClickListener {

    /*
     ******* INNER ***************************************************************
     */

    public interface TVCustomizeSessionFragmentEvent {
        /**
         * Receives the container held by this fragment, whose name reflects only the last Done or
         * Enter commit.
         */
        public void onValidateSession(ExerciseContainer container);
        /**
         * Can be called several times for one edit: by the text watcher on every change and again
         * by the editor and key handlers.
         */
        public void onSessionNameChanged(String name);
    }

    /*
     ******* MEMBERS *************************************************************
     */

    private static final String TAG = TVCustomizeSessionFragment.class.getCanonicalName();

    /**
     * Taken from the host activity in onAttach.
     */
    private TVCustomizeSessionFragmentEvent mListener;

    private EditText mSessionName;
    private View mValidateSessionBtn;
    private View mEditSessionBtn;
    /**
     * Set only by setContainer; it must be set before the user commits a name or presses validate.
     */
    private ExerciseContainer mContainer;

    /*
     ******* CALLBACKS ***********************************************************
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // TVCustomizeSessionFragmentEvent.
        mListener = (TVCustomizeSessionFragmentEvent) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.customize_session_fragment, container, false);

        // Validate button
        mValidateSessionBtn = view.findViewById(R.id.validate_btn);
        mValidateSessionBtn.setOnClickListener(this);

        // Get fields
        mSessionName = (EditText) view.findViewById(R.id.session_name);
        // Locked so the field neither takes focus nor brings up a keyboard until the edit button
        // unlocks it.
        mSessionName.setFocusable(false);
        mSessionName.setInputType(InputType.TYPE_NULL);
        mSessionName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for programmatic changes such as setText in updateUI or the clearing
                // in onClick, so the listener sees those too.
                if ((mSessionName != null) && (mListener != null)) {
                    GYMLog.d(TAG, "afterTextChanged");
                    mListener.onSessionNameChanged(mSessionName.getText().toString());
                }
            }
        });
        mSessionName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                GYMLog.d(TAG, "onEditorAction, actionId : " + actionId);
                boolean handled = false;
                // Reported for every editor action, and once more below when the action is Done.
                mListener.onSessionNameChanged(mSessionName.getText().toString());

                // Only IME_ACTION_DONE commits; any other action returns false so default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSessionName.getWindowToken(), 0);
                    mListener.onSessionNameChanged(mSessionName.getText().toString());
                    // The text watcher only notifies; the container's name changes only here and
                    // in the Enter key path.
                    mContainer.setName(mSessionName.getText().toString());
                    mSessionName.setFocusable(false);
                    mSessionName.setFocusableInTouchMode(false);
                    mSessionName.setInputType(InputType.TYPE_NULL);
                    handled = true;
                }
                return handled;
            }
        });
        // Remote or hardware Enter follows the same commit-and-lock steps as Done. Only
        // ACTION_DOWN is handled, so one press commits once.
        mSessionName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                GYMLog.d(TAG, "onKey, keyCode : " + keyCode);
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSessionName.getWindowToken(), 0);
                        mListener.onSessionNameChanged(mSessionName.getText().toString());
                        mContainer.setName(mSessionName.getText().toString());
                        mSessionName.setFocusable(false);
                        mSessionName.setFocusableInTouchMode(false);
                        mSessionName.setInputType(InputType.TYPE_NULL);
                        handled = true;
                    }
                }
                return handled;
            }
        });

        mEditSessionBtn = view.findViewById(R.id.exo_session_name_edit_btn);
        mEditSessionBtn.setOnClickListener(this);

        // replace, not add, so the container holds a single exercise list each time a view is
        // created.
        getChildFragmentManager().beginTransaction().replace(R.id.exercises_container, new TVChosenExerciseListFragment()).commit();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host must be a TVcustomizeContainerActivity or the cast below throws
        // ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((TVcustomizeContainerActivity)getActivity()).onInitfragment(this);
    }

    /*
     ******* METHODS *************************************************************
     */

    public void setContainer(ExerciseContainer container) {
        mContainer = container;
        updateUI();
    }

    private void updateUI() {
        // Needs both the view (mSessionName) and mContainer to be set. The setText also triggers
        // the text watcher.
        mSessionName.setText(mContainer.getName());
    }

    /*
     ******* LISTENERS ***********************************************************
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exo_session_name_edit_btn:
                // The placeholder "New session" is cleared so typing starts empty; any other name
                // is kept, and the cursor goes after its last character, e.g. "Leg day" puts it at
                // index 7.
                if (TextUtils.equals(mSessionName.getText(), "New session")) {
                    mSessionName.setText("");
                }
                mSessionName.setFocusable(true);
                mSessionName.setFocusableInTouchMode(true);
                mSessionName.setInputType(InputType.TYPE_CLASS_TEXT);
                mSessionName.requestFocus();
                mSessionName.setSelection(mSessionName.getText().length());
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSessionName, 0);
                break;
            case R.id.validate_btn:
                // Sends the container as it stands, so text typed but not committed with Done or
                // Enter is not in its name.
                mListener.onValidateSession(mContainer);
                break;
        }
    }
}
