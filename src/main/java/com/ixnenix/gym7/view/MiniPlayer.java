/*
 * Shows a small player bar inside a given FrameLayout and keeps it in step with the shared
 * PlayerHelper. It listens to player events only between onResume and onPause. The bar's view is
 * inflated and added the first time it is shown, and after that it is only made visible or hidden.
 * Each player callback that touches views posts its work with runOnUiThread. The drawable level of
 * the play/pause button is set to 0, 1 or 2, as the inline comments mark: stop, pause and play.
 * Button clicks are passed to PlayerHelper, and a click on the root opens GymActivity for the
 * current session.
 */
package com.ixnenix.gym7.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.GymActivity;
import com.ixnenix.gym7.controller.PlayerHelper;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;
import com.ixnenix.playerservice.module.service.PlayerService;
import com.ixnenix.playerservice.module.utils.AMusicLoginHelper;

public class MiniPlayer implements PlayerService.PlayerServiceEvent, View.OnClickListener
{

    private final static String   TAG = "MiniPlayer";

    private Activity              mActivity;
    private View                  mMiniPlayerView;
    private ImageView             mImageView;
    private ImageView             mPlayPause;
    private TextView              mTitle;
    private TextView              mContent;
    private View                  mPrev, mNext;
    private FrameLayout           mRoot;

    /**
     * Nothing is inflated here; the view fields stay null until displayMiniPlayer first runs.
     */
    public MiniPlayer(Activity activity, FrameLayout root)
    {
        mActivity = activity;
        mRoot = root;

    }

    /**
     * This must be paired with onPause, which removes the listener; otherwise PlayerHelper keeps
     * calling back into this activity.
     */
    public void onResume()
    {
        GYMLog.d(TAG, "UIvis, onResume");
        PlayerHelper.getInstance().addListener(this);

        if (PlayerHelper.getInstance().getCurrentSession() != null)
        {
            displayMiniPlayer();
            // mPlayPause is set at this point because displayMiniPlayer has just inflated the bar
            // if it did not exist.
            mPlayPause.getDrawable().setLevel(1); //PAUSE
        }
        else
        {
            hideMiniPlayer();
        }


    }

    public void onPause()
    {
        GYMLog.d(TAG, "UIvis, onPause");
        PlayerHelper.getInstance().removeListener(this);
    }

    private void displayMiniPlayer()
    {
        GYMLog.d(TAG, "miniPlayer, displayMiniPlayer");
        // The view is inflated without attaching it and then added with its own layout params, so
        // the params from the XML layout are kept.
        if (mMiniPlayerView == null)
        {
            mMiniPlayerView = mActivity.getLayoutInflater().inflate(R.layout.mini_player, mRoot, false);
            mImageView = mMiniPlayerView.findViewById(R.id.image_view);
            mTitle = mMiniPlayerView.findViewById(R.id.title);
            mContent = mMiniPlayerView.findViewById(R.id.content);
            mPlayPause = mMiniPlayerView.findViewById(R.id.mini_player_play_pause);
            mPlayPause.setOnClickListener(this);
            mPrev = mMiniPlayerView.findViewById(R.id.mini_player_prev);
            mPrev.setOnClickListener(this);
            mNext = mMiniPlayerView.findViewById(R.id.mini_player_next);
            mNext.setOnClickListener(this);

            mRoot.addView(mMiniPlayerView, mMiniPlayerView.getLayoutParams());

            // The listener goes on the root container that was passed in, not on the bar, so
            // clicks that reach the root open the session screen.
            mRoot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    GYMLog.d(TAG, "click on root");
                    //retrieve the session and start GymActivity
                    ExerciseContainer session = PlayerHelper.getInstance().getCurrentSession();
                    if (session != null)
                    {
                        Intent intent = new Intent(mActivity, GymActivity.class);
                        // GymActivity has to read the session id under this same "sessionID" key.
                        intent.putExtra("sessionID", session.getId());
                        mActivity.startActivity(intent);
                    }
                }
            });
        }
        else
        {
            if (mMiniPlayerView.getVisibility() != View.VISIBLE)
            {
                mMiniPlayerView.setVisibility(View.VISIBLE);
            }
        }
        // This runs on every display, including the first, so the labels show the current session
        // and exercise.
        updateMiniPlayerUI(PlayerHelper.getInstance().getCurrentSession(), PlayerHelper.getInstance().getCurrentExercise());
    }

    private void hideMiniPlayer()
    {
        GYMLog.d(TAG, "miniPlayer, hideMiniPlayer");
        if (mMiniPlayerView != null)
        {
            mMiniPlayerView.setVisibility(View.GONE);
        }
    }

    private void updateMiniPlayerUI(ExerciseContainer session, IExercise exercise)
    {
        GYMLog.d(TAG, "miniPlayer, updateMiniPlayerUI START");
        // If either value is null, the earlier image and text stay as they were.
        if (session != null && exercise != null)
        {
            GYMLog.d(TAG, "miniPlayer, updateMiniPlayerUIr");

            mImageView.setBackgroundColor(exercise.getBgColor());
            mImageView.setImageResource(exercise.getImageResId());
            mTitle.setText(session.getName());
            mContent.setText(exercise.getDescription());


        }
    }

    @Override
    public void onLoadingStateChanged(boolean isLoading, String explanation)
    {
    }

    @Override
    public void requestMusicServiceConnection(AMusicLoginHelper musicLoginHelper)
    {

    }

    @Override
    public void onError(int errorCode)
    {

    }

    @Override
    public void onSelectExercise(IExercise exo, int position, int totalExercisesCount)
    {
        // runOnUiThread runs the task at once when already on the main thread, and otherwise posts
        // it there, so views are changed only on that thread.
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayMiniPlayer();
            }
        });
    }

    @Override
    public void onStartPrepare(int position)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayMiniPlayer();
                mPlayPause.getDrawable().setLevel(2); //PLAY
            }
        });
    }

    @Override
    public void onUpdatePrepare(IExercise exercise, long currentTime)
    {

    }

    @Override
    public void onStartExercise(IExercise exercise, int position)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayMiniPlayer();
                mPlayPause.getDrawable().setLevel(2); //PLAY
            }
        });
    }

    @Override
    public void onPauseExercise(IExercise exercise, long currentTime)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayMiniPlayer();
                mPlayPause.getDrawable().setLevel(1); //PAUSE
            }
        });
    }

    @Override
    public void onSessionChanged(ExerciseContainer oldSession, ExerciseContainer newSession)
    {

    }

    @Override
    public void onSessionStopped(ExerciseContainer session)
    {

    }

    @Override
    public void onResumeExercise(IExercise exercise, long currentTime)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                displayMiniPlayer();
                mPlayPause.getDrawable().setLevel(2); //PLAY
            }
        });
    }

    @Override
    public void onUpdateExercise(IExercise exercise, long currentTime)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mMiniPlayerView != null)
                {
                }
                mPlayPause.getDrawable().setLevel(2); //PLAY
            }
        });
    }

    @Override
    public void onStopExercise(IExercise exercise, long currentTime)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // This hides the bar and resets the icon to level 0, but only once the bar has
                // been inflated.
                if (mMiniPlayerView != null)
                {
                    hideMiniPlayer();
                    mPlayPause.getDrawable().setLevel(0); //STOP
                }
            }
        });
    }

    @Override
    public void onKilled()
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // hideMiniPlayer checks for a missing view itself, so this is a no-op before the
                // first display.
                hideMiniPlayer();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // The icon is not changed here; it follows the level the listener callbacks above set when
        // PlayerHelper reports the new state.
        switch (v.getId())
        {
            case R.id.mini_player_prev:
                PlayerHelper.getInstance().prevExercise();
                break;
            case R.id.mini_player_play_pause:
                PlayerHelper.getInstance().togglePlayPause();
                break;
            case R.id.mini_player_next:
                PlayerHelper.getInstance().nextExercise();
                break;
        }
    }
}
