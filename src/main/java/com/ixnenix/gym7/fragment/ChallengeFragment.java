package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;

/**
 * Container whose main_layout shows the library pager, in place of the ranking list.
 */
public class ChallengeFragment extends ABaseFragment {
    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs every time the view is created and puts a new pager in main_layout, unless the
        // child fragment manager already holds one (restored after recreation).
        if (getChildFragmentManager().findFragmentByTag("FragmentUserLibraryViewPager") == null) {
            changeToViewPagerFragment();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        // The tag checks avoid a second ranking list, or one over the pager, when the child
        // fragment manager restores its fragments after recreation.
        if (fm.findFragmentByTag("RankingUserList") == null && fm.findFragmentByTag("FragmentUserLibraryViewPager") == null) {
            RankingUserList frag = new RankingUserList();
            fm.beginTransaction().replace(R.id.main_layout, frag, "RankingUserList").commit();
        }
    }

    private void changeToViewPagerFragment() {
        FragmentUserLibraryViewPager fragment = new FragmentUserLibraryViewPager();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_layout, fragment, "FragmentUserLibraryViewPager");
        // If state was already saved, the replacement may be lost instead of throwing
        // IllegalStateException.
        ft.commitAllowingStateLoss();
    }
}
