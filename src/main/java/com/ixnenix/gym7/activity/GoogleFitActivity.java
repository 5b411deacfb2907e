/*
 * Hosts a FitSessionFragment and the FitSessionFragmentHandler that drives it. The fragment is
 * added once under a tag and announces itself through onInitRootFragment. There the handler is
 * either taken over from the previous instance after a configuration change or built fresh around
 * the fragment. Activity results are passed to the handler once it exists.
 */
package com.ixnenix.gym7.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.FitSessionFragment;
import com.ixnenix.gym7.fragment.IBaseFragment;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.FitSessionFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;

import java.util.ArrayList;

public class GoogleFitActivity extends AppCompatActivity implements IBaseFragment.IBaseFragmentEvent {

    public static final String TAG = GoogleFitActivity.class.getCanonicalName();

    private FitSessionFragmentHandler mFragmentHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_google_fit);


        // The tag check stops a recreated activity from replacing the fragment the manager
        // restored.
        if (getSupportFragmentManager().findFragmentByTag("FitSessionFragment") == null){
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FitSessionFragment(), "FitSessionFragment").commit();
        }

    }


    @Override
    public void onInitRootFragment(IBaseFragment fragment) {
        GYMLog.d(TAG, "onInitRootFragment frag : " + fragment);

        if (fragment instanceof FitSessionFragment){
            ABaseFragmentHandler handler = null;
            if (getLastCustomNonConfigurationInstance() != null){
                // Index 0 of the list returned by onRetainCustomNonConfigurationInstance holds the
                // handler from before the configuration change.
                handler = (ABaseFragmentHandler) ((ArrayList)getLastCustomNonConfigurationInstance()).get(0);
            }

            // The instanceof test alone already rejects a null handler.
            if (handler != null && handler instanceof FitSessionFragmentHandler){
                mFragmentHandler = (FitSessionFragmentHandler) handler;
                fragment.setFragmentHandler(mFragmentHandler);
            }
            else{
                mFragmentHandler = new FitSessionFragmentHandler((FitSessionFragment) fragment);
            }
        }

    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        GYMLog.e(TAG, "onRetainCustomNonConfigurationInstance");
        ArrayList<Object> res = new ArrayList<>();
        res.add(0, mFragmentHandler);
        return res;
    }

    @Override
    public void requestMenuRefresh() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mFragmentHandler != null){
            // Results that arrive before the fragment has reported itself are dropped, because the
            // handler is still null.
            mFragmentHandler.onActivityResult(requestCode, resultCode, data, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GYMLog.d(TAG, "onDestroy");
    }
}
