/*
 * Shows a time picker for one ReminderDay. On validate, it writes the picked hour and minute into
 * that day and marks the day selected. configure must be called with the day before the validate
 * button is pressed, since the click writes straight into it. Both outcomes are reported to the
 * attached handler, which must implement the nested event interface.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ReminderDay;

public class ReminderTimeFragment extends ABaseFragment implements View.OnClickListener {

    private static final String TAG = ReminderTimeFragment.class.getCanonicalName();

    private TimePicker mPicker;
    private View mValidate;
    private View mCancel;

    /**
     * The day is edited in place on validate, so the caller holding the same reference sees the
     * new time.
     */
    private ReminderDay mDay;

    private ReminderTimeFragmentEvent mListener;

    // -------------------------------------------------------------------------------------------
    //
    // EVENT INTERFACE
    //
    // -------------------------------------------------------------------------------------------

    public interface ReminderTimeFragmentEvent{
        public void onDateSelected();
        public void onCancel();
    }

    // -------------------------------------------------------------------------------------------
    //
    // LIFE CYCLE
    //
    // -------------------------------------------------------------------------------------------

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        // Plain cast: a handler without the event interface throws ClassCastException here.
        mListener = (ReminderTimeFragmentEvent) fragmentHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reminder_time, container, false);

        mCancel = root.findViewById(R.id.validator_cancel);
        mValidate = root.findViewById(R.id.validator_validate);
        mPicker = (TimePicker) root.findViewById(R.id.timePicker);

        mCancel.setOnClickListener(this);
        mValidate.setOnClickListener(this);

        return root;
    }

    // -------------------------------------------------------------------------------------------
    //
    // PUBLIC
    //
    // -------------------------------------------------------------------------------------------

    public void configure(ReminderDay day){
        mDay = day;
    }

    @Override
    public void onClick(View v) {
        GYMLog.d(TAG, "onClick");
        switch (v.getId()){
            case R.id.validator_cancel:
                // Cancel leaves the day untouched.
                mListener.onCancel();
                break;
            case R.id.validator_validate:
                // getCurrentHour uses a 0–23 range, so a pick of 7:30 pm is stored as hour 19,
                // minute 30.
                mDay.setTime(mPicker.getCurrentHour(), mPicker.getCurrentMinute());
                mDay.select(true);
                // The day is fully updated before the handler is told, so the handler can read the
                // new time at once.
                mListener.onDateSelected();
                break;

            default:
                break;
        }
    }
}
