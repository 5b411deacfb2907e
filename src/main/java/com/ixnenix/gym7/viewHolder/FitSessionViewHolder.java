/*
 * Shows one past workout session: its name, its start day formatted as weekday, day and short
 * month, and its length. The length is the difference between end and start times in milliseconds,
 * turned into whole seconds and then into a French text built by getDurationMessage.
 */
package com.ixnenix.gym7.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.FitSession;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FitSessionViewHolder extends AbstractViewHolder<FitSession> {

    private TextView mSessionName;
    private TextView mSessionDate;
    private TextView mSessionDuration;

    public FitSessionViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void setContent(Context context, int globalPosition, int elementPosition, FitSession content) {
        getSessionName().setText(content.name);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(content.startTime);
        // Uses the device's default locale, so day and month names follow it.
        SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM");
        getSessionDate().setText(format.format(cal.getTime()));

        // Integer division drops the remaining milliseconds, e.g. 5,400,999 ms gives 5400 s.
        long durationSec = (content.endTime - content.startTime) / 1000;
        getSessionDuration().setText(getDurationMessage(durationSec));
    }

    /**
     * Whole minutes and hours, truncated: 5400 s is 90 min and 1 h, giving "1 h 30 min"; 2700 s
     * gives "45 min"; under 60 s, or a negative length, gives "moins d'une minute".
     */
    private String getDurationMessage(long durationSec){
        int minutes = (int)durationSec / 60;
        int heures = minutes/60;
        String msg;
        if( minutes <= 0 ){
             msg = "moins d'une minute";
        }else if( heures <= 0 ){
            msg = minutes + " min";
        }else{
            msg = heures + " h " + (minutes-(heures*60)) + " min";
        }
        return msg;
    }

    private TextView getSessionName(){
        if (mSessionName == null){
            mSessionName = (TextView)mRootView.findViewById(R.id.session_name);
        }
        return mSessionName;
    }

    private TextView getSessionDate(){
        if( mSessionDate == null ){
            mSessionDate = (TextView)mRootView.findViewById(R.id.session_date);
        }
        return mSessionDate;
    }

    private TextView getSessionDuration(){
        if( mSessionDuration == null ){
            mSessionDuration = (TextView)mRootView.findViewById(R.id.session_duration);
        }
        return mSessionDuration;
    }
}
