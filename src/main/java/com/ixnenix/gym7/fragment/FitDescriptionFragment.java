package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

/**
 * This is just an interface to send the user, the first time, Google Fit authorization
 * Implemented in order to have better View hierarchy management
 */
public class FitDescriptionFragment extends ABaseFragment {

    /**
     * TAG
     */
    private static final String TAG = FitDescriptionFragment.class.getCanonicalName();

    /**
     * Helper
     */
    private FitDescriptionFragmentHelper mHelper = new FitDescriptionFragmentHelper();

    @Override
    public void onAttach(final ABaseFragmentHandler fragmentHandler) {
        // The handler must implement FitDescriptionFragmentEvent, or this cast throws. The helper
        // keeps it for the button clicks.
        mHelper.onAttach((FitDescriptionFragmentHelper.FitDescriptionFragmentEvent) fragmentHandler);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        GYMLog.d(TAG,"onCreateView");
        // The helper builds the view and owns both button listeners.
        return mHelper.onCreateView(inflater, container, savedInstanceState);
    }
}
