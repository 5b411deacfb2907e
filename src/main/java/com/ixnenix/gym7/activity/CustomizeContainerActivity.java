/*
 * Reviews and finalises an exercise container. The container comes from the "sessionID" extra or,
 * without one, from a serialized "newSession" extra, and goes with a CustomizeSessionFragment to a
 * handler that reports renames and exercise taps back here. The "customize_container" extra
 * selects create mode, the default, or modify mode. In create mode the exercises are first
 * interleaved by category, validate saves the container as new, and leaving by Cancel, Back or Up
 * deletes it. In modify mode validate updates the container and leaving keeps it.
 */
package com.ixnenix.gym7.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.CustomizeSessionFragment;
import com.ixnenix.gym7.fragment.IBaseFragment;
import com.ixnenix.gym7.fragmentHandler.CustomizeSessionFragmentHandler;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomizeContainerActivity extends AChromecastActivity implements View.OnClickListener, CustomizeSessionFragmentHandler.CustomizeSessionFragmentHandlerEvent, IBaseFragment.IBaseFragmentEvent {

    public final static String CUSTOMIZE_CONTAINER_FLAG = "customize_container";
    public final static int CUSTOMIZE_CONTAINER_CREATE_FLAG = 0;
    public final static int CUSTOMIZE_CONTAINER_MODIFY_FLAG = 1;


    private final static String TAG = CustomizeContainerActivity.class.getCanonicalName();

    /**
     * Callers start this screen with this code; CreateNewSessionActivity checks it before passing
     * the result on.
     */
    public final static int CUSTOMIZE_CONTAINER_REQUEST_CODE = 2222;
    private final static int CONFIG_EXO_REQUEST_CODE = 1111;

    private View mCancelView;
    private TextView mCreateView;

    private CustomizeSessionFragmentHandler mHandler;
    private ExerciseContainer mContainer;


    /**
     * Holds the create or modify flag. Any other extra value leaves the button text unset, and
     * validate then returns the id without saving or updating.
     */
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customise_container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.customize_session_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        mCancelView = findViewById(R.id.validator_cancel);
        mCreateView = (TextView) findViewById(R.id.validator_validate);
        mCreateView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        String sessionId = getIntent().getStringExtra("sessionID");
        if (sessionId != null){
            mContainer = ExerciseContainer.get(sessionId);

        }
        else{
            mContainer = (ExerciseContainer) getIntent().getSerializableExtra("newSession");
        }

        // The return is needed because finish() does not stop onCreate, and the code below reads
        // mContainer.
        if (mContainer == null){
            finish();
            return;
        }

        mMode = getIntent().getIntExtra(CUSTOMIZE_CONTAINER_FLAG, CUSTOMIZE_CONTAINER_CREATE_FLAG);
        if (mMode == CUSTOMIZE_CONTAINER_CREATE_FLAG){
            mCreateView.setText(getString(R.string.customise_container_create));
            // Reordering runs only in create mode, so an existing container keeps its saved order.
            reorderExercises(mContainer);
        }
        else if (mMode == CUSTOMIZE_CONTAINER_MODIFY_FLAG)
        {
            mCreateView.setText(getString(R.string.customise_container_modify));
        }

        CustomizeSessionFragment frag = new CustomizeSessionFragment();

        // The handler is built here directly, which is why onInitRootFragment is empty for this
        // screen.
        mHandler = new CustomizeSessionFragmentHandler(frag, mContainer, this);

        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, frag).commit();
    }

    @Override
    public void onBackPressed() {
        deleteSessionIfNecessary();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.validator_cancel:{
                setResult(Activity.RESULT_CANCELED);
                deleteSessionIfNecessary();
                finish();
                break;
            }
            case R.id.validator_validate:{

                if (mMode == CUSTOMIZE_CONTAINER_CREATE_FLAG){
                    createSession();
                }
                else if (mMode == CUSTOMIZE_CONTAINER_MODIFY_FLAG){
                    ExerciseContainerManager.updateContainer(mContainer);
                }

                // Both modes return the container id so the caller can reload it.
                Intent data = new Intent();
                data.putExtra("sessionID", mContainer.getId());

                setResult(Activity.RESULT_OK, data);
                finish();

                break;
            }

            default:
                break;
        }

    }

    /**
     * Called before leaving by Cancel, Back and Up. In modify mode it does nothing, so an existing
     * container is never removed here.
     */
    private void deleteSessionIfNecessary(){
        if (mMode == CUSTOMIZE_CONTAINER_CREATE_FLAG){
            ExerciseContainer.delete(mContainer.getId());
        }
    }

    private void createSession(){
        ExerciseContainerManager.createAndSaveNewContainer(mContainer);
    }

    @Override
    public void onItemClick(IExercise exo) {
        // A RESULT_OK from that screen makes onActivityResult refresh the list through the
        // handler.
        Intent intent = new Intent(this, ConfigureExerciseActivity.class);
        intent.putExtra("exerciseId", exo.getId());
        startActivityForResult(intent, CONFIG_EXO_REQUEST_CODE);
    }

    @Override
    public void onSessionNameChanged(String newName) {
        mContainer.setName(newName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        GYMLog.d(TAG, "onActivityResult, requestCode =" + requestCode + ", resultCode : " + resultCode);

        if (requestCode == CONFIG_EXO_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            mHandler.refreshUI();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onInitRootFragment(IBaseFragment fragment) {

    }

    @Override
    public void requestMenuRefresh() {

    }


    /**
     * Per-category bucket used only by reorderExercises. It is a LinkedList so exercises can be
     * taken from its end with pollLast.
     */
    private class Section{
        public Section(){
            mExercices = new LinkedList<IExercise>();
        }

        LinkedList<IExercise> mExercices;
    }

    // Interleaves exercises by category: one taken from each category per round.
    private void reorderExercises(ExerciseContainer container){

        if (container != null){
            Map<IExercise.Categorie, Section> map = new HashMap<>();

            // Buckets keep each category's exercises in container order; HashMap accepts a null
            // category as its own key.
            for (IExercise exo : container.getExercises()){

                IExercise.Categorie cat = exo.getCategorie();

                Section sect = map.get(cat);

                if (sect == null){
                    sect = new Section();
                    map.put(cat, sect);
                }

                sect.mExercices.add(exo);
            }

            int orderedCount = 0;
            List<IExercise> orderedList = new ArrayList<>();
            // Each round takes at most one exercise per category, from the end of its bucket.
            // Order within a category is therefore reversed, and categories follow HashMap
            // iteration order, which is not fixed. Example: A1, A2, A3, B1 gives rounds {A3, B1},
            // {A2}, {A1}, for instance A3, B1, A2, A1. The loop ends once every exercise is
            // placed, since each was added to exactly one bucket.
            while (container.getExercises().size() != orderedCount){
                for (Map.Entry<IExercise.Categorie, Section> entry : map.entrySet()){
                    IExercise exo = entry.getValue().mExercices.pollLast();
                    if (exo != null){
                        orderedCount++;
                        orderedList.add(exo);
                    }
                }
            }

            // The whole exercise list is swapped for the interleaved one.
            container.replaceExercises(orderedList);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leaves as Back does, so create mode removes the new container.
                deleteSessionIfNecessary();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
