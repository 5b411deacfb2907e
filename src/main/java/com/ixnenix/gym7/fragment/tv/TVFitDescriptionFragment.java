/*
 * Thin TV wrapper that hands attachment and view creation to a FitDescriptionFragmentHelper built
 * in the constructor, so layout and behaviour live in that helper.
 */
package com.ixnenix.gym7.fragment.tv;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.fragment.FitDescriptionFragmentHelper;
import com.ixnenix.gym7.fragmentHandler.tv.TVABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

public class TVFitDescriptionFragment extends TVABaseFragment {

    private static final String TAG = TVFitDescriptionFragment.class.getCanonicalName();

    private FitDescriptionFragmentHelper mHelper;

    public TVFitDescriptionFragment() {
        mHelper = new FitDescriptionFragmentHelper();
    }

    @Override
    public void onAttach(TVABaseFragmentHandler fragmentHandler) {
        // The handler must implement FitDescriptionFragmentEvent, or this cast throws
        // ClassCastException.
        mHelper.onAttach((FitDescriptionFragmentHelper.FitDescriptionFragmentEvent)fragmentHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreateView");
        return mHelper.onCreateView(inflater, container, savedInstanceState);
    }

}
