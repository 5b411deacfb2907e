/*
 * Binds FitSession entries into an inflated fit_session_layout card showing the session name, its
 * start date and a spelled-out duration. onBindViewHolder stores the bound view in mRootView so
 * the three small lookup helpers read from it.
 */
package com.ixnenix.gym7.presenters;

import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.FitSession;
import com.ixnenix.mymodule.app.GYMLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FitSessionPresenter extends Presenter {

    private static final String TAG = FitSessionPresenter.class.getCanonicalName();

    /**
     * Only meaningful after a bind; the name, date and duration getters find their views inside
     * it.
     */
    private View mRootView;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        GYMLog.d(TAG, "onCreateViewHolder");

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fit_session_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        mRootView = viewHolder.view;
        FitSession content = (FitSession) item;
        GYMLog.d(TAG, "onBindViewHolder, content :" + content.toString());

        getSessionName().setText(content.name);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(content.startTime);

        // The pattern gives the abbreviated weekday, two-digit day and abbreviated month in the
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM");
        getSessionDate().setText(format.format(cal.getTime()));

        // Session timestamps are in milliseconds, so dividing by 1000 gives whole seconds,
        // truncated.
        long durationSec = (content.endTime - content.startTime) / 1000;
        getSessionDuration().setText(getDurationMessage(durationSec));

        GYMLog.d(TAG, "onBindViewHolder view w" + mRootView.getWidth() + ", h : " + mRootView.getHeight() + ", vis : " + mRootView.getVisibility());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    /**
     * Converts seconds to whole minutes and hours. For example, 3725 s gives 62 min and 1 h,
     * printed as 1 h 2 min, while 45 s gives 0 min and the under-a-minute text. Zero or negative
     * durations also take that first branch.
     */
    private String getDurationMessage(long durationSec){
        String msg;
        int minutes = (int) durationSec / 60;
        int heures = minutes / 60;

        if(minutes <= 0){
            msg = "moins d'une minute";
        }
        else if(heures <= 0){
            msg = minutes + " min";
        }
        else{
            msg = heures + " h " + (minutes - heures * 60) + " min";
        }

        return msg;
    }

    private TextView getSessionName(){
        return (TextView) mRootView.findViewById(R.id.session_name);
    }

    private TextView getSessionDate(){
        return (TextView) mRootView.findViewById(R.id.session_date);
    }

    private TextView getSessionDuration(){
        return (TextView) mRootView.findViewById(R.id.session_duration);
    }
}
