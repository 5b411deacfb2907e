/*
 * Hosts the TV screen where a workout session (an ExerciseContainer) is built or edited. The
 * container comes from the "sessionID" extra if present, otherwise from the serialized
 * "newSession" extra, and the activity finishes when neither yields one. In create mode the
 * exercises are first reordered so categories alternate, then TVCustomizeSessionFragment is shown,
 * and the customize fragments receive this same container through onInitfragment. Validating saves
 * (create) or updates (modify) it through ExerciseContainerManager and returns its id with
 * RESULT_OK, while pressing back in create mode deletes it.
 */
package com.ixnenix.gym7.activity.tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragment.tv.TVChosenExerciseListFragment;
import com.ixnenix.gym7.fragment.tv.TVCustomizeSessionFragment;
import com.ixnenix.gym7.managers.ExerciseContainerManager;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TVcustomizeContainerActivity extends AppCompatActivity implements TVCustomizeSessionFragment.TVCustomizeSessionFragmentEvent{
    public static final int CUSTOMIZE_CONTAINER_REQUEST_CODE =2222;
    private static final int CONFIG_EXO_REQUEST_CODE =1111;
    /**
     * Mode values read from the CUSTOMIZE_CONTAINER_FLAG extra; create is 0, so it is also the
     * mode when the extra is absent.
     */
    public static final int CUSTOMIZE_CONTAINER_CREATE_FLAG=0;
    public static final int CUSTOMIZE_CONTAINER_MODIFY_FLAG=1;
    public static final String CUSTOMIZE_CONTAINER_FLAG="customize_container";
    /**
     * The one instance handed to the fragments, so name changes and fragment edits all act on the
     * object that validation saves.
     */
    private ExerciseContainer mContainer;
    private final static String TAG = TVcustomizeContainerActivity.class.getCanonicalName();
    private int mMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG,"onCreate");
        setContentView(R.layout.activity_customise_container);

        //Check session id
        String sessionId= getIntent().getStringExtra("sessionID");
        // An id wins over a serialized object when the intent carries both.
        if(sessionId!=null){
            // Get session from ID
            mContainer= ExerciseContainer.get(sessionId);
        }
        else {

            // Get session from serializable object
            mContainer=(ExerciseContainer)getIntent().getSerializableExtra("newSession");
        }
        if(mContainer==null){
            finish();
        }
        else{
            // Get mode
            mMode=getIntent().getIntExtra(CUSTOMIZE_CONTAINER_FLAG,0);
            if(mMode==CUSTOMIZE_CONTAINER_CREATE_FLAG){
                reorderExercises(mContainer);
            }else if(mMode==CUSTOMIZE_CONTAINER_MODIFY_FLAG){
            }
            TVCustomizeSessionFragment frag =new TVCustomizeSessionFragment();
            // Uses the platform FragmentManager, matching the android.app.Fragment type that
            // onInitfragment checks.
            getFragmentManager().beginTransaction().replace(R.id.main_container, frag).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs before super so the deletion happens before the activity is finished.
        deleteSessionIfNecessary();
        super.onBackPressed();
    }

    /**
     * Delete session if it was in create mode
     */
    private void deleteSessionIfNecessary(){
        // Only a container made for this screen is deleted; in modify mode the stored session is
        // kept.
        if(mMode==CUSTOMIZE_CONTAINER_CREATE_FLAG){
            ExerciseContainer.delete(mContainer.getId());
        }
    }

    /**
     * Gives either customize fragment the activity's container; any other fragment type is
     * ignored.
     */
    public void onInitfragment(Fragment fragment) {
        // Init fragment with current container instance
        if(fragment instanceof TVCustomizeSessionFragment) {
            ((TVCustomizeSessionFragment) fragment).setContainer(mContainer);
        }else if(fragment instanceof TVChosenExerciseListFragment){
            ((TVChosenExerciseListFragment) fragment).setContainer(mContainer);
        }
    }

    private void createSession(){
        ExerciseContainerManager.createAndSaveNewContainer(mContainer);
    }
    /**
     * Queue of one category's exercises in their original order; the reorder takes from its tail.
     */
    private class Section{
        LinkedList<IExercise> mExercises = new LinkedList<IExercise>();
        public Section(){}
    }
    /**
     * Buckets exercises by category, then takes one per category per round until all are placed.
     * Example: A has a1,a2 and B has b1; round one yields a2 and b1, round two yields a1, giving
     * a2,b1,a1 (or b1,a2,a1, since HashMap fixes no category order, though the order stays the
     * same across rounds).
     */
    private void reorderExercises(ExerciseContainer container){
        if(container!=null){
            GYMLog.d(TAG,"reorderExercises,START exo count : "+container.getExercises().size());
            Map<IExercise.Categorie,Section> map = new HashMap<IExercise.Categorie,Section>();
            IExercise curExo =null;
            IExercise.Categorie cat = null;
            Section sect = null;

            // Group them by category
            for(Iterator<IExercise> iterator = container.getExercises().iterator();iterator.hasNext();){
                curExo=iterator.next();
                cat=curExo.getCategorie();
                sect = map.get(cat);
                if(sect==null){
                    sect=new Section();
                    map.put(cat,sect);
                }
                sect.mExercises.add(curExo);
            }
            Map.Entry<IExercise.Categorie,Section> entry = null;

            // Reorder exercises by alternating categories
            List<IExercise> orderedList =new ArrayList<IExercise>();
            int orderedCount = 0;
            IExercise exo=null;
            // Ends because every exercise sits in some section and each round places at least one
            // while any section is non-empty.
            while(container.getExercises().size()!=orderedCount){
                // Take the last remaining exercise of each category in turn
                Set<Map.Entry<IExercise.Categorie, Section>> set = map.entrySet();
                for(Iterator<Map.Entry<IExercise.Categorie, Section>> i = set.iterator();i.hasNext();){
                    entry=i.next();
                    // pollLast returns null for an emptied section, so exhausted categories are
                    // skipped without counting.
                    exo=entry.getValue().mExercises.pollLast();
                    if(exo!=null){
                        orderedCount++;
                        orderedList.add(exo);
                    }
                }
            }
            container.replaceExercises(orderedList);
            GYMLog.d(TAG,"reorderExercises,END exo count : "+container.getExercises().size());

        }

    }
    @Override
    public void onSessionNameChanged(String newName) {
        // Changes only the in-memory container; nothing is stored until the session is validated.
        mContainer.setName(newName);
    }

    @Override
    public void onValidateSession(ExerciseContainer session) {
        GYMLog.d(TAG,"onValidateSessionClicked mMode :"+mMode);

        if(mMode==CUSTOMIZE_CONTAINER_CREATE_FLAG){
            createSession();
        }
        else if(mMode==CUSTOMIZE_CONTAINER_MODIFY_FLAG){
            ExerciseContainerManager.updateContainer(mContainer);
        }

        // Set result
        Intent data = new Intent();
        // Same key that onCreate reads, so the caller can reopen this session by its id.
        data.putExtra("sessionID",mContainer.getId());
        setResult(Activity.RESULT_OK,data);
        finish();
    }
}
