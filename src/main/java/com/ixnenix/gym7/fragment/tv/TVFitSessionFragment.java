/*
 * Hosts the TV fit flow: its layout holds a loading view and a main_layout slot. After the
 * activity is created it adds a view-less TVFitInitFragment, unless one with that tag already
 * exists. The change methods then swap main_layout between the description and the session browse
 * fragment, and each one hides the loading view. They rely on onCreateView having run, because
 * that is where the loading view is looked up.
 */
package com.ixnenix.gym7.fragment.tv;

import android.app.FragmentTransaction;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.tv.TVABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

public class TVFitSessionFragment extends TVABaseFragment {

    private static final String TAG = TVFitSessionFragment.class.getCanonicalName();

    /*
     ******* MEMBERS *************************************************************
     */

    private View mLoadingFitView;

    /*
     ******* CALLBACKS ***********************************************************
     */

    @Override
    public void onAttach(TVABaseFragmentHandler fragmentHandler) {
        // Only logs; the handler is not kept.
        GYMLog.d(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GYMLog.d(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_fit_session, container, false);
        mLoadingFitView = root.findViewById(R.id.loading_fit_layout);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tag check stops a restored child manager from ending up with a second init fragment.
        if (getChildFragmentManager().findFragmentByTag("TVFitInitFragment") == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(new TVFitInitFragment(), "TVFitInitFragment");
            transaction.commit();
        }
    }

    /*
     ******* METHODS *************************************************************
     */

    public void changeToFitDescriptionFragment() {
        GYMLog.i(TAG, "changeToFitDescriptionFragment");
        // If a description fragment is already shown it is left in place, yet the loading view is
        // still hidden.
        if (getChildFragmentManager().findFragmentByTag("TVFitDescriptionFragment") == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.main_layout, new TVFitDescriptionFragment(), "TVFitDescriptionFragment");
            transaction.commit();
        }
        hideLoadingFitLayout();
    }

    public void changeToFitSessionsListFragment() {
        GYMLog.i(TAG, "changeToFitSessionsListFragment");
        // The browse fragment is tagged "TVFitSessionNewFragment", so any lookup must use that
        // tag. Because both methods replace main_layout, switching removes the other fragment, and
        // its tag lookup then returns null again.
        if (getChildFragmentManager().findFragmentByTag("TVFitSessionNewFragment") == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            TVFitSessionBrowseFragment sessionsFrag = new TVFitSessionBrowseFragment();
            transaction.replace(R.id.main_layout, sessionsFrag, "TVFitSessionNewFragment");
            transaction.commit();
        }
        hideLoadingFitLayout();
    }

    private void hideLoadingFitLayout() {
        GYMLog.i(TAG, "hideLoadingFitLayout");
        // Throws NullPointerException if called before onCreateView has set mLoadingFitView.
        mLoadingFitView.setVisibility(View.GONE);
    }
}
