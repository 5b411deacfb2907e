/*
 * Shows a session's name in a text field that stays read-only until the edit button is pressed,
 * and hosts a ChosenExercisesListFragment for the exercise list below it. setContainer supplies
 * the ExerciseContainer and writes its name into the field, but only after onCreateView has built
 * the views. While editing, each text change goes to the attached handler. Pressing Done or
 * hardware Enter also stores the name in the container and locks the field again. onClick on the
 * edit button unlocks it, so the calls follow the cycle: unlock, edit, confirm, lock.
 */
package com.ixnenix.gym7.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

/**
 * Fragment
 * Have 2 parts
 * 1: Session name -> Edit text + button to modify it
 * 2: Exercise list -> child {@link ChosenExercisesListFragment}
 */
public class CustomizeSessionFragment extends ABaseFragment implements View.OnClickListener {

    /**
     * TAG
     */
    private static final String TAG = CustomizeSessionFragment.class.getCanonicalName();

    /**
     * Client to CustomizeSessionFragment
     */
    public interface CustomizeSessionFragmentEvent {

        /**
         * Called when the name of the session changed
         *
         * @param name
         */
        void onSessionNameChanged(final String name);
    }

    /**
     * The client
     */
    private CustomizeSessionFragmentEvent mListener;

    /**
     * Set the parent
     *
     * @param fragmentHandler the parent, must implement {@link CustomizeSessionFragmentEvent} interface
     */
    @Override
    public void onAttach(final ABaseFragmentHandler fragmentHandler) {
        // The handler must implement CustomizeSessionFragmentEvent, or this cast throws
        // ClassCastException.
        mListener = (CustomizeSessionFragmentEvent) fragmentHandler;
    }

    /**
     * The edittext of the name of the session
     */
    private EditText mSessionName;

    /**
     * The button 'edit' target to change the session name
     */
    private View mEditSessionBtn;

    /**
     * The Session container
     */
    private ExerciseContainer mContainer;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.customize_session_fragment, container, false);

        mSessionName = (EditText) view.findViewById(R.id.session_name);
        // Not focusable and with no input type, the field starts read-only; only onClick on the
        // edit button unlocks it.
        mSessionName.setFocusable(false);
        mSessionName.setInputType(InputType.TYPE_NULL);
        mSessionName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // This also fires for setText in updateUI, so the handler gets the container's
                // name on each setContainer call, not only on user edits.
                if (mSessionName != null && mListener != null) {
                    GYMLog.d(TAG, "afterTextChanged");
                    mListener.onSessionNameChanged(mSessionName.getText().toString());
                }
            }
        });
        mSessionName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                GYMLog.d(TAG, "onEditorAction, actionId : " + actionId);
                // The name is reported for every editor action, not only Done.
                mListener.onSessionNameChanged(mSessionName.getText().toString());
                // On Done the keyboard is hidden, the name is stored in mContainer and the field
                // is locked as at creation. Returning true consumes the action. setContainer must
                // have run before this point.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSessionName.getWindowToken(), 0);

                    mListener.onSessionNameChanged(mSessionName.getText().toString());
                    mContainer.setName(mSessionName.getText().toString());
                    mSessionName.setFocusable(false);
                    mSessionName.setFocusableInTouchMode(false);
                    mSessionName.setInputType(InputType.TYPE_NULL);
                    return true;
                }
                // Other actions are not consumed, so the default editor handling still applies.
                return false;
            }
        });
        mSessionName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                GYMLog.d(TAG, "onKey, keyCode : "+ keyCode);
                // Only the key-down event of Enter is handled, so the lock sequence runs once per
                // press; key-up and other keys return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mSessionName.getWindowToken(), 0);

                        mListener.onSessionNameChanged(mSessionName.getText().toString());
                        mContainer.setName(mSessionName.getText().toString());
                        mSessionName.setFocusable(false);
                        mSessionName.setFocusableInTouchMode(false);
                        mSessionName.setInputType(InputType.TYPE_NULL);
                        return true;
                    }
                }
                return false;
            }
        });
        mEditSessionBtn = view.findViewById(R.id.exo_session_name_edit_btn);
        mEditSessionBtn.setOnClickListener(this);

        // Replace rather than add, so a rebuilt view gets one child list fragment in the container
        // instead of a stacked copy.
        getChildFragmentManager().beginTransaction().replace(R.id.exercises_container, new ChosenExercisesListFragment()).commit();
        return view;
    }

    /**
     * Set the current exercise container
     *
     * @param container
     */
    public void setContainer(final ExerciseContainer container) {
        // Calls updateUI, which reads mSessionName, so this needs onCreateView to have run first.
        this.mContainer = container;
        updateUI();
    }

    /**
     * Fill the views
     */
    private void updateUI() {
        mSessionName.setText(mContainer.getName());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.exo_session_name_edit_btn:
                // Undoes the read-only setup from onCreateView. The cursor is put at the end of
                // the text and the keyboard is shown, so the user can type at once.
                mSessionName.setFocusable(true);
                mSessionName.setFocusableInTouchMode(true);
                mSessionName.setInputType(InputType.TYPE_CLASS_TEXT);
                mSessionName.requestFocus();
                mSessionName.setSelection(mSessionName.getText().length());
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSessionName, 0);
                break;
        }
    }
}
