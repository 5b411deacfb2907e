/*
 * Shows a grid of session tiles and passes each tap to the attached fragment handler as one of two
 * events: an existing session was chosen, or the "new session" tile was chosen. onAttach casts the
 * handler to the event interface. The adapter must be given through setAdapter after onCreateView,
 * because setAdapter writes to the grid view created there, and the click handler reads items back
 * from that same adapter.
 */
package com.ixnenix.gym7.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.fragmentHandler.ABaseFragmentHandler;
import com.ixnenix.gym7.gridAdapter.WorkoutGridAdapter;
import com.ixnenix.gym7.model.SessionGridItem;
import com.ixnenix.playerservice.module.model.ExerciseContainer;

public class WorkoutGridFragment extends ABaseFragment implements AdapterView.OnItemClickListener {

    public interface WorkoutGridFragmentEvent {
        void onNewSessionItemSelected();
        void onItemSelected(ExerciseContainer item);
    }

    private WorkoutGridFragmentEvent mListener;

    private WorkoutGridAdapter mAdapter;
    private GridView mGridView;

    @Override
    public void onAttach(ABaseFragmentHandler fragmentHandler) {
        // The handler must implement WorkoutGridFragmentEvent, or this cast throws
        // ClassCastException.
        this.mListener = (WorkoutGridFragmentEvent) fragmentHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workout_grid_fragment,container,false);
        mGridView = (GridView) view.findViewById(R.id.gridview);
        mGridView.setOnItemClickListener(this);
        return view;
    }

    public void setAdapter(WorkoutGridAdapter adapter) {
        this.mAdapter = adapter;
        // mGridView is only assigned in onCreateView, so calling this earlier throws
        // NullPointerException.
        this.mGridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that arrive before a handler is attached are dropped silently.
        if (mListener != null) {
            // The tapped position maps straight to the adapter's item, and the cast assumes every
            // item in the adapter is a SessionGridItem.
            SessionGridItem item = (SessionGridItem) mAdapter.getItem(position);
            // Type 0 is an existing session, anything else is the "new session" item
            if (item.getType() == SessionGridItem.TYPE_SESSION) {
                mListener.onItemSelected(item.getSession());
            } else {
                mListener.onNewSessionItemSelected();
            }
        }
    }
}
