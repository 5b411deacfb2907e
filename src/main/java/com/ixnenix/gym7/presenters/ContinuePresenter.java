/*
 * Builds a white, focusable leanback card holding a single padded text label and shows a String
 * item in it. Clicking the card calls the listener's onContinueClicked with no item data, so the
 * card acts as one fixed action.
 */
package com.ixnenix.gym7.presenters;

import android.graphics.Color;
import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnenix.gym7.R;

public class ContinuePresenter extends Presenter {

    /**
     * Assigned on each onCreateViewHolder call and written by onBindViewHolder.
     */
    private TextView mTextView;
    private ContinuePresenterListener mListener;
    private int CARD_WIDTH = 313;
    private int CARD_HEIGHT = 176;

    public interface ContinuePresenterListener{
        public void onContinueClicked();
    }

    public ContinuePresenter(ContinuePresenterListener listener){
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        BaseCardView cardView = new BaseCardView(parent.getContext());
        cardView.setBackgroundColor(Color.WHITE);
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // The minimum size adds 20 px to each pixel constant, giving at least 333 by 196.
        cardView.setMinimumWidth(CARD_WIDTH + 20);
        cardView.setMinimumHeight(CARD_HEIGHT + 20);

        mTextView = new TextView(parent.getContext());
        mTextView.setFocusable(true);
        mTextView.setFocusableInTouchMode(true);
        mTextView.setPadding(32, 32, 32, 32);
        // The label gets the focused-button color as its background, set once here rather than on
        // focus changes.
        mTextView.setBackgroundColor(parent.getResources().getColor(R.color.btn_focused_color));
        cardView.addView(mTextView);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        setOnClickListener(viewHolder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onContinueClicked();
            }
        });

        // Items must be Strings; any other type fails this cast with a ClassCastException.
        String obj = (String)item;
        mTextView.setText(obj);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
