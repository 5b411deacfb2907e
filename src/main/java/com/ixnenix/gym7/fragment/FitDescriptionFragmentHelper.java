package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.mymodule.app.GYMLog;

/**
 * Helper for {@link FitDescriptionFragment}
 */
public class FitDescriptionFragmentHelper implements View.OnClickListener {

    /**
     * TAG
     */
    private static final String TAG = FitDescriptionFragment.class.getCanonicalName();

    /**
     * Connect btn
     */
    private View mConnect;

    /**
     * Cancel btn
     */
    private View mSkip;

    /**
     * Listener
     */
    public interface FitDescriptionFragmentEvent {

        /**
         * Called when user does not want to use Google Fit
         */
        void onGoogleFitSkipBtnClicked();

        /**
         * Called when user wants to activate Google Fit lib support
         */
        void onGoogleFitConnectBtnClicked();

    }

    /**
     * Listener to this sub fragment
     */
    private FitDescriptionFragmentEvent mListener;

    /**
     * Init method
     * @param listener
     */
    public void onAttach(final FitDescriptionFragmentEvent listener) {
        // A null listener is accepted. Clicks are then ignored.
        mListener = listener;
    }


    /**
     * Called by the fragment when it is ready to display
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        GYMLog.d(TAG,"onCreateView");
        final View root = inflater.inflate(R.layout.fragment_google_fit_authorize, container, false);
        mConnect = root.findViewById(R.id.google_fit_ok);
        mSkip = root.findViewById(R.id.google_fit_cancel);

        // Both buttons share this listener, and onClick tells them apart by id.
        mConnect.setOnClickListener(this);
        mSkip.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(final View v) {
        GYMLog.d(TAG,"onClick");
        // Clicks from any other id are ignored, and so is any click while no listener is set.
        switch (v.getId()) {
            case R.id.google_fit_ok:
                if (mListener != null) {
                    mListener.onGoogleFitConnectBtnClicked();
                }
                break;
            case R.id.google_fit_cancel:
                if (mListener != null) {
                    mListener.onGoogleFitSkipBtnClicked();
                }
                break;
        }
    }
}
