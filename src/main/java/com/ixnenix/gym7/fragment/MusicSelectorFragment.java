/*
 * Hosts the music provider screen and swaps a child fragment inside it between a logged-out view
 * and a logged-in view. onCreateView inflates the container layout. Each of the two public methods
 * replaces whatever sits in R.id.fragment_container with a newly built child, using the child
 * fragment manager of getFragment(). The handler passed to onAttach is not stored, so this
 * fragment reports no events of its own.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

public class MusicSelectorFragment extends ABaseFragment {

    // ---------------------------------------------------------------------------------------------
    //
    // STATIC FIELD
    //
    // ---------------------------------------------------------------------------------------------

    private static final String TAG = MusicSelectorFragment.class.getCanonicalName();

    // ---------------------------------------------------------------------------------------------
    //
    // ABaseFragment
    //
    // ---------------------------------------------------------------------------------------------

	@Override
	public void onAttach(ABaseFragmentHandler fragmentHandler) {}


    // ---------------------------------------------------------------------------------------------
    //
    // Life cycles
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching it, so the container's layout
        // parameters apply while the fragment system adds the view itself.
        return inflater.inflate(R.layout.activity_deezer_login,container, false);
    }

    // ---------------------------------------------------------------------------------------------
    //
    // PUBLIC METHODS
    //
    // ---------------------------------------------------------------------------------------------

    public void changeToUnloggedFragment(){
        GYMLog.d(TAG,"changeToUnloggedFragment");
        MusicSelectorUnloggedFragment fragment = new MusicSelectorUnloggedFragment();

        // The child fragment manager keeps the swapped fragment nested inside this one and bound
        // to its life cycle.
        FragmentTransaction transaction = this.getFragment().getChildFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_container, fragment, "MusicSelectorUnloggedFragment");
        // commitAllowingStateLoss lets the swap run even after the host state has been saved; in
        // that case the change can be lost when the state is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void changeToLoggedFragment(){
        GYMLog.d(TAG, "changeToLoggedFragment");
        MusicSelectorLoggedFragment fragment = new MusicSelectorLoggedFragment();

        FragmentTransaction transaction = this.getFragment().getChildFragmentManager().beginTransaction();

        // The tag lets the current child be found by name later. Each call creates a new instance
        // rather than reusing an existing one.
        transaction.replace(R.id.fragment_container, fragment, "MusicSelectorLoggedFragment");
        transaction.commitAllowingStateLoss();

    }

	@Override
	public void onDetach() {
		super.onDetach();
		GYMLog.d(TAG, "onDetach");
	}
}
