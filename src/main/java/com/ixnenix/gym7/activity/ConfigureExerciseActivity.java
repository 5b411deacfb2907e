/*
 * Edits one exercise, looked up by the "exerciseId" intent extra, inside a
 * ConfigureExerciseFragment. The fragment reports itself through onInitRootFragment, where a
 * handler is built around it and given the exercise. The handler's cancel and validate events
 * close the screen with RESULT_CANCELED or RESULT_OK.
 */
package com.ixnenix.gym7.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.ConfigureExerciseFragment;
import com.ixnenix.gym7.fragment.IBaseFragment;
import com.ixnenix.gym7.fragmentHandler.ConfigureExerciseFragmentHandler;
import com.ixnenix.playerservice.module.model.Exercise;
import com.ixnenix.playerservice.module.model.IExercise;

public class ConfigureExerciseActivity extends AChromecastActivity implements ConfigureExerciseFragmentHandler.ConfigureExerciseFragmentHandlerEvent, IBaseFragment.IBaseFragmentEvent {

    private ConfigureExerciseFragmentHandler mHandler;
    private IExercise mExo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configure_exo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.customize_exercise));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ConfigureExerciseFragment frag = new ConfigureExerciseFragment();

        // A missing or unknown id gives null here. finish() only schedules the close, so the
        // fragment transaction below still runs.
        mExo = Exercise.get(getIntent().getStringExtra("exerciseId"));
        if (mExo == null) {
            finish();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, frag).commit();
    }

    @Override
    public void onCancelClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onValidateClicked() {
        // The result intent carries no extras; CustomizeContainerActivity checks only the result
        // code before refreshing its list.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onInitRootFragment(IBaseFragment fragment) {
        if (fragment instanceof ConfigureExerciseFragment) {
            mHandler = new ConfigureExerciseFragmentHandler((ConfigureExerciseFragment) fragment, this);
            mHandler.setExercice(mExo);
        }
    }

    @Override
    public void requestMenuRefresh() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up finishes without setResult, so the caller receives the default RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
