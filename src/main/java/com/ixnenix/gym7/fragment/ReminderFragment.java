/*
 * Lets the user pick an entry in a spinner and work with a grid of ReminderDay items, with a
 * validate/cancel bar below them. The owner must call configure with both adapters once the view
 * exists. Every spinner selection is forwarded to the handler as a position. onDaySelected stores
 * the chosen day, opens a ReminderTimeFragment child and hides the bar.
 * configureReminderTimeFragment hands that day to the child, and onDateSelected or onCancel
 * removes the child and shows the bar again. The bar's buttons report validate or cancel to the
 * handler.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.listAdapter.ReminderSpinnerAdapter;
import com.ixnenix.gym7.view.CustomGridReminder;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ReminderDay;

public class ReminderFragment extends ABaseFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = ReminderFragment.class.getCanonicalName();

    private View mValidatorLayout;
    private Spinner mSpinner;
    private CustomGridReminder mGrid;
    private View mValidate;
    private View mCancel;

    /**
     * Current time picker child. Each onDaySelected call replaces it, and the remove calls in
     * onDateSelected and onCancel use it.
     */
    private ReminderTimeFragment mTimeFragment;

    private ReminderFragmentEventListener mListener;

    /**
     * This day is passed to the child in configureReminderTimeFragment, and the child writes the
     * chosen time into this same object.
     */
    private ReminderDay mSelectedDay;

    // -------------------------------------------------------------------------------------------
    //
    // INTERFACE
    //
    // -------------------------------------------------------------------------------------------

    public interface ReminderFragmentEventListener{
        public void onSessionSelected(int position);
        public void onValidateReminds();
        public void onCancelReminds();
    }


    // -------------------------------------------------------------------------------------------
    //
    // METHODS
    //
    // -------------------------------------------------------------------------------------------

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        mListener = (ReminderFragmentEventListener) fragmentHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GYMLog.d(TAG,"onCreateView");
        View root = inflater.inflate(R.layout.fragment_reminder, container, false);

        mValidatorLayout = root.findViewById(R.id.validator);
        mSpinner = (Spinner) root.findViewById(R.id.spinner);
        mGrid = (CustomGridReminder) root.findViewById(R.id.gridView);

        mValidate = root.findViewById(R.id.validator_validate);
        mCancel = root.findViewById(R.id.validator_cancel);

        mSpinner.setOnItemSelectedListener(this);

        mCancel.setOnClickListener(this);
        mValidate.setOnClickListener(this);

        return root;
    }

    public void configure(ReminderSpinnerAdapter adapter, ListAdapter gridAdapter){
        GYMLog.d(TAG,"configure");
        mSpinner.setAdapter(adapter);
        mGrid.setAdapter(gridAdapter);

        // Resets the spinner to its first entry each time new adapters are set.
        mSpinner.setSelection(0);
    }

    public void selectSpinnerPosition(int pos){
        mSpinner.setSelection(pos);
    }

    public void configureReminderTimeFragment(){
        // Does nothing before the first onDaySelected call, because no child exists yet.
        if(mTimeFragment != null){
            mTimeFragment.configure(mSelectedDay);
        }
    }

    public void onDaySelected(ReminderDay day){
        GYMLog.d(TAG,"onDaySelected");
        mSelectedDay = day;

        mTimeFragment = new ReminderTimeFragment();
        // The time picker goes into R.id.time_selector_container and replaces any earlier one.
        // commit() is asynchronous, so the child is not yet attached when this method returns.
        getChildFragmentManager().beginTransaction().replace(R.id.time_selector_container, mTimeFragment).commit();

        // The bar stays hidden while the time picker is open; onDateSelected or onCancel shows it
        // again.
        mValidatorLayout.setVisibility(View.GONE);
    }

    public void onDateSelected(){
        getChildFragmentManager().beginTransaction().remove(mTimeFragment).commit();
        mValidatorLayout.setVisibility(View.VISIBLE);
    }

    public void onCancel(){
        getChildFragmentManager().beginTransaction().remove(mTimeFragment).commit();
        mValidatorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        GYMLog.d(TAG,"onItemSelected");
        // Only the position is passed on, not the selected item.
        mListener.onSessionSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        GYMLog.d(TAG,"onNothingSelected");
    }

    @Override
    public void onClick(View v) {
        GYMLog.d(TAG,"onClick");
        // Both buttons share this listener and are told apart by view id.
        switch (v.getId()){
            case R.id.validator_cancel:
                // The null check skips the callback if the click arrives before onAttach has set a
                // handler.
                if(mListener != null) mListener.onCancelReminds();
                break;
            case R.id.validator_validate:
                if(mListener != null) mListener.onValidateReminds();
                break;
            default:
                break;
        }
    }
}
