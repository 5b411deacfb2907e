/*
 * Hosts the Google Fit session screen in a TV activity. It places a TVFitSessionFragment in
 * fragment_container. Once the fragment reports itself through onInitRootFragment, the activity
 * wraps it in a TVFitSessionFragmentHandler and passes activity results on to that handler.
 */
package com.ixnenix.gym7.activity.tv;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.tv.TVFitSessionFragment;
import com.ixnenix.gym7.fragment.tv.TVIBaseFragment;
import com.ixnenix.gym7.fragmentHandler.tv.TVFitSessionFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

public class TVGoogleFitActivity extends AppCompatActivity implements TVIBaseFragment.TVIBaseFragmentEvent {

    public static final String TAG = TVGoogleFitActivity.class.getCanonicalName();

    private TVFitSessionFragmentHandler mFragmentHandler;

    public TVGoogleFitActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG, "onCreate");

        setContentView(R.layout.activity_google_fit);

        // After a recreation the fragment manager restores the tagged fragment, so this check
        // stops a second copy from being added.
        if (getFragmentManager().findFragmentByTag("TVFitSessionFragment") == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, new TVFitSessionFragment(), "TVFitSessionFragment")
                    .commit();
        }
    }

    @Override
    public void onInitRootFragment(TVIBaseFragment frag) {
        GYMLog.d(TAG, "onInitRootFragment frag : " + frag);

        // Only this fragment type gets a handler; any other fragment reported here is ignored.
        if (frag instanceof TVFitSessionFragment) {
            mFragmentHandler = new TVFitSessionFragmentHandler((TVFitSessionFragment)frag);
        }

    }

    @Override
    public void requestMenuRefresh() {
        // NOT USED
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before onInitRootFragment has run are dropped, because there is no
        // handler yet.
        if (mFragmentHandler != null) {
            mFragmentHandler.onActivityResult(requestCode, resultCode, data, true);
        }
    }
}
