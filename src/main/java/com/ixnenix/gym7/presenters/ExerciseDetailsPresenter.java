package com.ixnenix.gym7.presenters;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import com.ixnenix.gym7.model.SelectiveExercise;

/**
 * Description part of an exercise's details row: its description as title and its long
 * description as body.
 */
public class ExerciseDetailsPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        SelectiveExercise exercise = (SelectiveExercise) item;
        viewHolder.getTitle().setText(exercise.getDescription());
        viewHolder.getBody().setText(exercise.getLongDescription());
    }
}
