/*
 * Binds a workout tile: a name label, a custom WorkoutGridItemView that draws the container, and
 * an erase button. The custom view may not be ready when setContent runs, so the holder registers
 * itself as its event listener and passes the container either at once or later in onViewReady,
 * using the content stored in mContent. The erase button shows only when erase mode is on and the
 * container is erasable; a tap on it reports mContent to the listener set through setListener.
 */
package com.ixnenix.gym7.viewHolder;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.view.WorkoutGridItemView;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

public class WorkoutGridViewHolder extends AbstractViewHolder<ExerciseContainer>
        implements WorkoutGridItemView.WorkoutGridItemViewEvent,
                    View.OnClickListener{

    private static final String TAG = WorkoutGridViewHolder.class.getCanonicalName();
    private WorkoutGridItemView mWorkoutView;
    private TextView mExerciceName;
    private ImageView mEraseSession;
    /**
     * May be null; erase taps are then ignored.
     */
    private WorkoutGridViewHolderEvent mListener;
    private ExerciseContainer mContent;
    /**
     * Read only during setContent, so a change to the mode shows after the next bind.
     */
    private boolean isInEraseMode = false;

    public interface WorkoutGridViewHolderEvent{
        void onEraseButtonClicked(ExerciseContainer container);
    }

    public WorkoutGridViewHolder(View rootView) {
        super(rootView);
    }

    public void setListener(WorkoutGridViewHolderEvent listener){
        mListener = listener;
    }

    public void setEraseMode(boolean erase){
        isInEraseMode = erase;
    }

    @Override
    public void setContent(Context context, int globalPosition, int elementPosition, ExerciseContainer content) {
        GYMLog.d(TAG, "setContent");
        // Stored first so a later onViewReady or erase tap uses this container.
        mContent = content;

        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // On a television UI mode the name label is hidden and its text left unset.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            getExoName().setVisibility(View.GONE);
        }else{
            getExoName().setText(content.getName());
        }
        getWorkoutView().setWorkoutGridItemViewEvent(this);
        // When the view is not ready yet, the container is passed later from onViewReady.
        if( getWorkoutView().isReady() ) {
            getWorkoutView().setContainer(content);
        }

        getEraseSession().setOnClickListener(this);
        boolean canBeErased = true;
        // A container whose id is "classicId" never shows the erase button.
        if( content.getId().equals("classicId") ){
            canBeErased = false;
        }
        GYMLog.d("WorkoutGridViewHolder", "setContent, isInEraseMode : " +isInEraseMode+ ", canBeErased : "+canBeErased);
        if( isInEraseMode && canBeErased ){
            getEraseSession().setVisibility(View.VISIBLE);
        }else{
            getEraseSession().setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewReady() {
        if (getWorkoutView().isReady()) {
            getWorkoutView().setContainer(mContent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // The button is one of the views with this holder as click listener, so this id is the
            // case that does anything.
            case R.id.erase_session:
                if( mListener != null ){
                    mListener.onEraseButtonClicked(mContent);
                }
                break;
        }
    }

    private ImageView getEraseSession(){
        if( mEraseSession == null ){
            mEraseSession = (ImageView)mRootView.findViewById(R.id.erase_session);
        }
        return mEraseSession;
    }


    private WorkoutGridItemView getWorkoutView(){
        if( mWorkoutView == null ){
            mWorkoutView = (WorkoutGridItemView) mRootView.findViewById(R.id.workout_view);
        }
        return mWorkoutView;
    }

    private TextView getExoName(){
        if( mExerciceName == null ){
            mExerciceName = (TextView)mRootView.findViewById(R.id.session_name);
        }
        return mExerciceName;
    }
}
