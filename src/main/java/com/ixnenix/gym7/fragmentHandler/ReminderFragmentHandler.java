package com.ixnenix.gym7.fragmentHandler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.ixnenix.gym7.receiver.BootReceiver;
import com.ixnenix.gym7.view.ReminderGridItemView;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.ReminderDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits weekly reminders for saved sessions. A spinner picks the session, a seven-day grid picks
 * days and times, and saving schedules a repeating alarm for each selected day.
 */
public class ReminderFragmentHandler extends ABaseFragmentHandler<ReminderFragment>
        implements ExerciseContainerManager.ExerciseContainerManagerEvent,
        ReminderFragment.ReminderFragmentEventListener,
        ReminderGridItemView.ReminderGridItemViewEvent,
        ReminderTimeFragment.ReminderTimeFragmentEvent {

	private static final String TAG = ReminderFragmentHandler.class.getCanonicalName();

	private List<ExerciseContainer> mSessions;

    private ReminderSpinnerAdapter mSpinnerAdapter;

    private List<ReminderDay> mReminderDays;

    private ReminderGridAdapter mGridAdapter;

    private ExerciseContainer mSelectedSession;

    private AlarmManager mAlarmManager;

    /**
     * Grid order, Monday first. Calendar numbers Sunday as 1 and Monday as 2, so this order
     * differs from the numeric one.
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
        // The adapters keep references to these lists, so the lists are only cleared and refilled,
        // never replaced.
        mSessions = new ArrayList<ExerciseContainer>();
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
        // Paired with removeListener in onPause, so container callbacks only arrive while resumed.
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
		// Empty title when not attached to an activity.
		return getActivity() != null ? getActivity().getString(R.string.left_menu_reminders) : "";
	}

    private void getSavedExerciseContainers() {
        ExerciseContainerManager.getExercisesContainersAsync();
    }

    @Override
	public void onExerciseContainersRetrieved(List<ExerciseContainer> sessions) {
        // Refill in place, because the spinner adapter reads mSessions directly.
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
        // mReminderDays still holds the previous session's edits. They must be saved before the
        // list is rebuilt below, or they are lost.
        if(mSelectedSession != null) {
            GYMLog.d(TAG, "onSessionSelected, save previous" );
            saveReminderDays(mSelectedSession);
        }

        mSelectedSession = (ExerciseContainer) mSpinnerAdapter.getItem(position);
        mReminderDays.clear();
        List<ReminderDay> reminders = mSelectedSession.getReminderDays();
        GYMLog.d(TAG, "onSessionSelected, reminders :" + reminders.size() );
        ReminderDay dayToAdd = null;
        // Always yields seven entries, one per day in mDays. An existing ReminderDay is reused so
        // its selection and time carry over; otherwise a blank one is made.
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
            // Reset so that a match found for one day is not reused for the next.
            dayToAdd = null;
        }
        mGridAdapter.notifyDataSetChanged();
    }

    private void saveReminderDays(ExerciseContainer session) {
        GYMLog.d(TAG, "saveReminderDays, save reminder days");
        if(session != null) {
            // Rewrites the session's days from the grid. Only selected days are kept, and each
            // gets its alarm scheduled before the container is persisted.
            session.getReminderDays().clear();
            for(ReminderDay day : mReminderDays) {
                if(day.isSelected()) {
                    session.getReminderDays().add(day);
                    setReminderDay(day, session);
                }
            }

            GYMLog.d(TAG, "saveReminderDays,size : " + session.getReminderDays().size() );
            ExerciseContainerManager.updateContainer(session);
        }
    }

    private void setReminderDay(ReminderDay day, ExerciseContainer session) {
        if(day != null && session != null) {
            GYMLog.d(TAG, "setReminderDay for " + session.getName());
            // The alarm manager is fetched once and reused for later days.
            if(mAlarmManager == null) {
                mAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            }
            Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
            alarmIntent.putExtra("intent_session_name_key", session.getName());
            PendingIntent recurringAlarm = PendingIntent.getBroadcast(getActivity(), 0,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();

            int myAlarmDayOfTheWeek = day.getDay();
            int myAlarmHour = day.getHours();
            int myAlarmMinute = day.getMinutes();

            // if my alarm day is later this week, set the date as today's date + difference
            if(myAlarmDayOfTheWeek > calendar.get(Calendar.DAY_OF_WEEK))
            {
                // Example: today Wednesday (4), alarm Friday (6), so move 2 days ahead.
                int differenceInDays = myAlarmDayOfTheWeek - calendar.get(Calendar.DAY_OF_WEEK);
                calendar.add(Calendar.DAY_OF_YEAR, differenceInDays);
            }
            else if (myAlarmDayOfTheWeek < calendar.get(Calendar.DAY_OF_WEEK))
            {
                int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                int differenceInDays = currentDayOfWeek - myAlarmDayOfTheWeek;

                // Example: today Wednesday (4), alarm Monday (2). The difference is 2, so add 7 -
                // 2 = 5 days to reach next Monday.
                calendar.add(Calendar.DAY_OF_YEAR, 7 - differenceInDays);
            }
            // If my alarm day is the same day (today).
            // If the alarm time is before the current time, add 7 days to set it for next week
            // If the alarm time is after the current time, set it for today
            else
            {
                if (myAlarmHour < calendar.get(Calendar.HOUR_OF_DAY))
                {
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                }
                else if (myAlarmHour == calendar.get(Calendar.HOUR_OF_DAY))
                {
                    if (myAlarmMinute < calendar.get(Calendar.MINUTE))
                    {
                        // Set 7 days after today's date.
                        calendar.add(Calendar.DAY_OF_YEAR, 7);
                    }
                }
            }
            // The day shift above is worked out from the current time, so the alarm's hour and
            // minute are applied only afterwards.
            calendar.set(Calendar.HOUR_OF_DAY, day.getHours());
            calendar.set(Calendar.MINUTE, day.getMinutes());

            // Set the alarm up to trigger at the calendar [date & time] we selected, repeating weekly
            mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, recurringAlarm);

            // Enable the boot receiver
            ComponentName receiver = new ComponentName(getApplicationContext(), BootReceiver.class);
            // Enabled only once a reminder has been set. DONT_KILL_APP keeps the running app
            // process alive through the change.
            getApplicationContext().getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    private void cancelReminderDay(ReminderDay day, ExerciseContainer session) {
        if(day != null && session != null) {
            GYMLog.d(TAG, "cancelReminderDay for " + session.getName());
            mAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent(getActivity(), AlarmReceiver.class);
            alarmIntent.putExtra("intent_session_name_key", session.getName());
            PendingIntent recurringAlarm = PendingIntent.getBroadcast(getActivity(), 0,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mAlarmManager.cancel(recurringAlarm);
       }
    }

    /**
     * Saves the current session before leaving. onCancelReminds leaves without saving, although
     * days unselected in the grid already had their alarm cancelled in onDayUnselected.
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
        // Cancels right away rather than at save time.
        cancelReminderDay(day, mSelectedSession);
    }

    @Override
    public void onDateSelected() {
        getFragment().onDateSelected();
        // Refresh the grid so the newly chosen time shows.
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel() {
        getFragment().onCancel();
    }
}
