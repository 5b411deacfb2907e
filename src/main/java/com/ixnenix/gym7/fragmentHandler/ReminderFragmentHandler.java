/*
 * Manages the reminders screen, where the user picks a saved session from a spinner and toggles
 * reminder days for it in a seven-day grid. On resume it registers with ExerciseContainerManager
 * and requests the saved sessions asynchronously; the result refills the spinner list and selects
 * spinner position 0. Each session selection first saves the previous session's selected days and
 * their alarms, then rebuilds the grid from the new session's stored days. Validating saves the
 * current session and returns the navigation activity to its first page, while cancelling returns
 * without saving.
 */
package com.ixnenix.gym7.fragmentHandler;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.ANavigationActivity;
import com.ixnenix.gym7.fragment.ReminderFragment;
import com.ixnenix.gym7.fragment.ReminderTimeFragment;
import com.ixnenix.gym7.listAdapter.ReminderGridAdapter;
import com.ixnenix.gym7.listAdapter.ReminderSpinnerAdapter;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.gym7.receiver.AlarmReceiver;
import com.ixnenix.gym7.view.ReminderGridItemView;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.ReminderDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderFragmentHandler extends ABaseFragmentHandler<ReminderFragment>
        implements ExerciseContainerManager.ExerciseContainerManagerEvent,
        ReminderFragment.ReminderFragmentEventListener,
        ReminderGridItemView.ReminderGridItemViewEvent,
        ReminderTimeFragment.ReminderTimeFragmentEvent {

	private static final String TAG = ReminderFragmentHandler.class.getCanonicalName();

	/**
	 * Backing list of the spinner adapter; it is refilled in place so the adapter keeps seeing the
	 * same list object.
	 */
	private List<ExerciseContainer> mSessions;

    private ReminderSpinnerAdapter mSpinnerAdapter;

    /**
     * Backing list of the grid adapter; after any session selection it holds exactly seven
     * entries, one per day in mDays order.
     */
    private List<ReminderDay> mReminderDays;

    private ReminderGridAdapter mGridAdapter;

    /**
     * Session whose days the grid shows; null until the first selection, and while null nothing is
     * saved on a switch or on validate.
     */
    private ExerciseContainer mSelectedSession;

    /**
     * Grid order runs Monday to Sunday rather than the Sunday-first Calendar numbering, so grid
     * position 0 is Monday.
     */
    private int[] mDays = new int[] {
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY,
    };

	public ReminderFragmentHandler(ReminderFragment fragment) {
		super(fragment);
		GYMLog.d(TAG, "ctr");
        mSessions = new ArrayList<ExerciseContainer>();
        // Adapters wrap the lists created just above, so later in-place changes need only
        // notifyDataSetChanged.
        mSpinnerAdapter = new ReminderSpinnerAdapter(getActivity(), mSessions);
        mReminderDays = new ArrayList<ReminderDay>();
        mGridAdapter = new ReminderGridAdapter(getActivity(), mReminderDays, this);

    }

	@Override
	public void onCreate(ReminderFragment fragment) {
		GYMLog.d(TAG, "onCreate");
        fragment.configure(mSpinnerAdapter, mGridAdapter);
    }

    @Override
    public void onInitInnerFragment(Fragment innerFragment) {
        if (innerFragment instanceof ReminderTimeFragment) {
            if(getFragment() != null) {
                getFragment().configureReminderTimeFragment();
            }
        }
    }

    @Override
	public void onStart() {

    }

    @Override
	public void onResume() {
        // The listener is registered before the asynchronous fetch starts so the result can reach
        // onExerciseContainersRetrieved; onPause removes it again.
        ExerciseContainerManager.addListener(this);
        getSavedExerciseContainers();
    }

    @Override
	public void onPause() {
        ExerciseContainerManager.removeListener(this);
    }

    @Override
	public void onStop() {

    }

    @Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data,
			boolean isFragmentActivity) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDispatchPrepareOptionMenu(Menu menu) {
	}

	@Override
	public String getTitle() {
		return getActivity() != null ? getActivity().getString(R.string.left_menu_reminders) : "";
	}

    private void getSavedExerciseContainers() {
        ExerciseContainerManager.getExercisesContainersAsync();
    }

    @Override
	public void onExerciseContainersRetrieved(List<ExerciseContainer> sessions) {
        // Contents are replaced rather than the list itself, because the spinner adapter holds
        // this exact list.
        mSessions.clear();
        mSessions.addAll(sessions);
        GYMLog.d(TAG, "onExerciseContainersRetrieved, size : " + mSessions.size());
        mSpinnerAdapter.notifyDataSetChanged();
        getFragment().selectSpinnerPosition(0);
	}

    @Override
    public void onExerciseContainersRetrieveFailed() {

    }

    @Override
    public void onExerciseContainerDeleted() {

    }

    @Override
    public void onExerciseContainerDeleteFailed() {

    }

    @Override
    public void onExerciseContainerSaved() {

    }

    @Override
    public void onExerciseContainerSaveFailed() {

    }

    @Override
    public void onExerciseContainerUpdated() {

    }

    @Override
    public void onExerciseContainerUpdateFailed() {

    }

    @Override
    public void onSessionSelected(int position) {
        GYMLog.d(TAG, "onSessionSelected");
        // Saves the previous session before switching, so day toggles are not lost when another
        // session is picked.
        if(mSelectedSession != null) {
            GYMLog.d(TAG, "onSessionSelected, save previous" );
            saveReminderDays(mSelectedSession);
        }

        mSelectedSession = (ExerciseContainer) mSpinnerAdapter.getItem(position);
        mReminderDays.clear();
        List<ReminderDay> reminders = mSelectedSession.getReminderDays();
        GYMLog.d(TAG, "onSessionSelected, reminders :" + reminders.size() );
        ReminderDay dayToAdd = null;
        // For each weekday, reuses the session's stored ReminderDay for that day if one exists,
        // otherwise adds a new one; a session storing only Wednesday yields seven entries with the
        // stored object at index 2 and new objects elsewhere.
        for(int day : mDays) {
            for(ReminderDay reminderDay : reminders) {
                if(reminderDay != null && reminderDay.getDay() == day) {
                    GYMLog.d(TAG, "onSessionSelected, day already exist : " + day);
                    dayToAdd = reminderDay;
                    break;
                }
            }
            if(dayToAdd == null) {
                dayToAdd = new ReminderDay(day);
            }
            mReminderDays.add(dayToAdd);
            // Reset so the next weekday does not inherit this day's match.
            dayToAdd = null;
        }
        mGridAdapter.notifyDataSetChanged();
    }

    private void saveReminderDays(ExerciseContainer session) {
        GYMLog.d(TAG, "saveReminderDays, save reminder days");
        if(session != null) {
            // Rebuilds the session's list from the grid: only days marked selected are kept, and
            // each kept day has its alarm set.
            session.getReminderDays().clear();
            for(ReminderDay day : mReminderDays) {
                if(day.isSelected()) {
                    session.getReminderDays().add(day);
                    AlarmReceiver.setReminderDay(getActivity(), day, session);
                }
            }

            GYMLog.d(TAG, "saveReminderDays,size : " + session.getReminderDays().size() );
            // Persists the session once its day list has been rebuilt.
            ExerciseContainerManager.updateContainer(session);
        }
    }

    /**
     * Saves before leaving; the cast requires the host activity to be an ANavigationActivity.
     */
    @Override
    public void onValidateReminds() {
        GYMLog.d(TAG, "onValidateReminds");
        if(mSelectedSession != null) {
            saveReminderDays(mSelectedSession);
        }

        ((ANavigationActivity)getActivity()).switchToPage(0);
    }

    @Override
    public void onCancelReminds() {
        GYMLog.d(TAG, "onCancelReminds");
        ((ANavigationActivity)getActivity()).switchToPage(0);

    }

    @Override
    public void onDaySelected(ReminderDay day) {
        GYMLog.d(TAG, "onDaySelected");
        getFragment().onDaySelected(day);
    }

    @Override
    public void onDayUnselected(ReminderDay day) {
        // Cancels the alarm for a deselected day against the current session; the stored day list
        // itself changes only on the next save.
        AlarmReceiver.cancelReminderDay(getActivity(), day, mSelectedSession);
    }

    @Override
    public void onDateSelected() {
        getFragment().onDateSelected();
        // The grid is refreshed after the fragment has handled the date, so the cells redraw with
        // the updated days.
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel() {
        getFragment().onCancel();
    }
}
