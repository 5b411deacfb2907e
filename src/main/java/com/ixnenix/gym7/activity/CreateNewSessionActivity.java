/*
 * First step in building a workout session: the user picks exercises in an
 * AllExercisesListFragment. Validating packs them into a newly generated ExerciseContainer, which
 * is passed by id to CustomizeContainerActivity. When that screen returns RESULT_OK, this one also
 * returns RESULT_OK and closes, so its caller sees a single result. The list's handler holds the
 * selection and survives configuration changes through the non-configuration instance; it is
 * reattached when the fragment reports itself.
 */
package com.ixnenix.gym7.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.AllExercisesListFragment;
import com.ixnenix.gym7.fragment.IBaseFragment;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.fragmentHandler.AllExercisesListFragmentHandler;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

import java.util.ArrayList;

public class CreateNewSessionActivity extends AChromecastActivity implements View.OnClickListener, IBaseFragment.IBaseFragmentEvent {

    private final static String TAG = CreateNewSessionActivity.class.getCanonicalName();

    private View mCancelView, mCreateView;

    private AllExercisesListFragmentHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_newcontainter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.create_new_session_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mCancelView = findViewById(R.id.validator_cancel);
        mCreateView = findViewById(R.id.validator_validate);
        mCreateView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        // After recreation the fragment manager restores the tagged fragment, so a fresh list is
        // created only on first launch and the restored one keeps its state.
        if (getSupportFragmentManager().findFragmentByTag("AllExercisesListFragment") == null){
            AllExercisesListFragment fragment = new AllExercisesListFragment();

            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment, "AllExercisesListFragment").commit();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.validator_cancel:{
                finish();
                break;
            }
            case R.id.validator_validate:{

                // mHandler is set in onInitRootFragment once the fragment attaches. With nothing
                // selected, only a toast is shown and no container is created.
                if (mHandler.getSelectedExercises().size() > 0){
                    // getOrCreate with a freshly generated id gives a new container. The customize
                    // screen is opened without a mode extra, so it runs in create mode and deletes
                    // this container if the user backs out.
                    ExerciseContainer container = ExerciseContainer.getOrCreate(ExerciseContainer.generateId());
                    container.setName(getString(R.string.new_session));
                    container.addExercises(mHandler.getSelectedExercises());

                    Intent intent = new Intent(this, CustomizeContainerActivity.class);
                    intent.putExtra("sessionID", container.getId());
                    startActivityForResult(intent, CustomizeContainerActivity.CUSTOMIZE_CONTAINER_REQUEST_CODE);
                }
                else{
                    Toast.makeText(this, "Must select at least one exercise", Toast.LENGTH_LONG).show();
                }

                break;
            }

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GYMLog.d(TAG, "onActivityResult, requestCode =" + requestCode + ", resultCode : " + resultCode);

        // Only a confirmed customization closes this screen. A cancel there leaves the selection
        // in place for another try.
        if (requestCode == CustomizeContainerActivity.CUSTOMIZE_CONTAINER_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInitRootFragment(IBaseFragment fragment) {
        GYMLog.e(TAG, "onInitRootFragment, fragment : " + fragment);

        ABaseFragmentHandler handler = null;
        // The retained object is the list built in onRetainCustomNonConfigurationInstance, with
        // the handler at index 0.
        if (getLastCustomNonConfigurationInstance() != null){
            handler = (ABaseFragmentHandler) ((ArrayList)getLastCustomNonConfigurationInstance()).get(0);
        }

        if (fragment instanceof AllExercisesListFragment){

            // A retained handler keeps the earlier selection and is attached to the new fragment;
            // otherwise a fresh handler is built from the fragment.
            if (handler instanceof AllExercisesListFragmentHandler){
                mHandler = (AllExercisesListFragmentHandler) handler;
                fragment.setFragmentHandler(handler);
            }
            else{
                mHandler = new AllExercisesListFragmentHandler((AllExercisesListFragment) fragment);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        GYMLog.e(TAG, "onRetainCustomNonConfigurationInstance");
        // onInitRootFragment reads the handler back from index 0 of this list.
        ArrayList<Object> res = new ArrayList<>();
        res.add(0, mHandler);
        return res;
    }

    @Override
    public void requestMenuRefresh() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
