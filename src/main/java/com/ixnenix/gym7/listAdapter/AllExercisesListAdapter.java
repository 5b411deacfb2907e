/*
 * Shows exercises grouped into one headed section per category. Each notifyDataSetChanged first
 * lets sectionize regroup the whole exercise list into the base adapter's section container, which
 * is the same list as mSectionsWithElements, and then lets the base class rebuild its rows if the
 * content hash changed. Until the first notifyDataSetChanged the adapter has no rows. No divider
 * layout is passed, so the rows are only category headers and exercises.
 */
package com.ixnenix.gym7.listAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.SelectiveExercise;
import com.ixnenix.gym7.viewHolder.AllExerciseListItemViewHolder;
import com.ixnenix.gym7.viewHolder.ExerciseSectionViewHolder;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.IExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllExercisesListAdapter extends ASectionAdapter<SelectiveExercise> {
    private static final String TAG = AllExercisesListAdapter.class.getCanonicalName();
    /**
     * Category to section map, cleared and refilled on every sectionize.
     */
    private Map<IExercise.Categorie, Section<SelectiveExercise>> mMapSection = new HashMap<>();
    private static final int SECTION_RESOURCE_ID = R.layout.list_section_default;
    private List<SelectiveExercise> mExercisesList;
    private final ArrayList<Section<? extends SelectiveExercise>> mSectionsWithElements;


    public AllExercisesListAdapter(Context context, List<SelectiveExercise> list) {
        super(context, NO_DIVIDER_LAYOUT);// FIXME no divider ?
        GYMLog.d(TAG, "ctr");
        mExercisesList = list;
        mSectionsWithElements = getSectionsContainer();
    }

    /**
     * Flattens the sections in their current display order; it reflects the last sectionize, not
     * later changes to the source list.
     */
    public List<SelectiveExercise> getOrderedItems() {
        List<SelectiveExercise> res = new ArrayList<>();
        for (Section<? extends SelectiveExercise> sect : mSectionsWithElements) {
            for (SelectiveExercise exo : sect.getElements()) {
                res.add(exo);
            }
        }
        return res;
    }

    @Override
    public void notifyDataSetChanged() {
        // Regroups first so the base class hashes the new sections rather than the previous ones.
        sectionize(mExercisesList);
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isFastScrollOverlayEnabled() {
        return false;
    }

    @Override
    public int getElementViewTypeCount() {
        return 1;
    }

    @Override
    public int getElementViewType(Section<? extends SelectiveExercise> section, int elementPosition) {
        return 0;
    }

    @Override
    public View getViewFor(Section<? extends SelectiveExercise> section, View convertView, ViewGroup parent) {
        ExerciseSectionViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(SECTION_RESOURCE_ID, parent, false);
            viewHolder = new ExerciseSectionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExerciseSectionViewHolder) convertView.getTag();
        }
        viewHolder.setContent(getContext(), 0, 0, section);
        return convertView;
    }

    @Override
    public View getViewFor(SelectiveExercise element, int globalPosition, int elementPosition, View convertView, ViewGroup parent) {
        GYMLog.d(TAG, "getViewFor globalPosition : " + globalPosition + ", elementPosition :" + elementPosition);
        AllExerciseListItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.exercise_list_item, parent, false);
            viewHolder = new AllExerciseListItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AllExerciseListItemViewHolder) convertView.getTag();
        }

        // getItem at this row returns the same exercise that was passed as element.
        SelectiveExercise exercise = (SelectiveExercise) getItem(globalPosition);
        viewHolder.setContent(getContext(), globalPosition, elementPosition, exercise);
        return convertView;
    }

    /**
     * Exercises keep their list order inside a category, while sections follow the HashMap's
     * iteration order, not the order in which categories first appear. Example: exercises of
     * categories X, Y, X make two sections, X holding the first and third. Each caption is the
     * category's description.
     */
    private void sectionize(List<SelectiveExercise> exoList) {
        mMapSection.clear();
        mSectionsWithElements.clear();
        for (SelectiveExercise selctExo : exoList) {
            Section<SelectiveExercise> section = mMapSection.get(selctExo.getCategorie());
            if (section == null) {
                section = new Section<>(selctExo.getCategorie().getDescription(), new ArrayList<SelectiveExercise>());
                mMapSection.put(selctExo.getCategorie(), section);
            }
            section.elements.add(selctExo);
        }
        mSectionsWithElements.addAll(mMapSection.values());
    }
}
