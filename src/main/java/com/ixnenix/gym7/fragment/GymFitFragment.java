/*
 * Shows the gym fit layout and manages two child fragments: a headless FitInitFragment added once
 * on attach, and a FitDescriptionFragment. addFitUserResolutionFragment adds or shows the
 * FitDescriptionFragment over main_layout, and removeFitUserResolutionFragment takes it away. Both
 * of these methods use getView, so they need the view to exist.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

/**
 * Display the fragment_gym_fit
 */
public class GymFitFragment extends ABaseFragment {
    private static final String TAG = GymFitFragment.class.getCanonicalName();

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        // The tag lookup keeps a restored FitInitFragment from being added twice.
        if(getChildFragmentManager().findFragmentByTag("FitInitFragment") == null){
            getChildFragmentManager().beginTransaction().add(
                    new FitInitFragment(), "FitInitFragment").commit();
        }else{
            GYMLog.d(TAG, "onAttach, FitIniFragment was already added");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gym_fit, container, false);
    }

    public void addFitUserResolutionFragment() {
        GYMLog.d(TAG, "addFitUserResolutionFragment");
        //put the root view clickable, to prevent the user to navigate in the app when the fit layout is on top
        getView().setClickable(true);
        getView().requestFocus();

        // A fragment already under this tag is only shown again, not added a second time.
        // commitAllowingStateLoss lets the change go through even after the state was saved.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("FitDescriptionFragment");
        if (fragment == null) {
            getChildFragmentManager().beginTransaction().add(
                    R.id.main_layout, new FitDescriptionFragment(), "FitDescriptionFragment"
            ).commitAllowingStateLoss();

        } else {
            getChildFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }

    public void removeFitUserResolutionFragment() {
        GYMLog.d(TAG, "removeFitUserResolutionFragment");
        final Fragment frag = getChildFragmentManager().findFragmentByTag("FitDescriptionFragment");
        if (frag != null) {
            GYMLog.d(TAG, "removeFitUserResolutionFragment DONE");

            getChildFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();
        }

        // The root stops taking clicks whether or not a description fragment was found.
        getView().setClickable(false);
    }

}
