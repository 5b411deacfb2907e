/*
 * Presents PresenterOptionsData entries as leanback image cards showing a title and image, and
 * reports a click as the option's index. Each card overrides setSelected to recolor its info area
 * between the selected and idle button colors before applying the state. Each card starts in the
 * idle color.
 */
package com.ixnenix.gym7.presenters;

import android.content.Context;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.PresenterOptionsData;
import com.ixnenix.mymodule.app.GYMLog;

public class OptionsCardPresenter extends Presenter {

    public interface OptionsCardPresenterListener{
        public void onOptionClick(int index);
    }

    private static final String TAG = SessionCardPresenter.class.getCanonicalName();
    /**
     * A fixed pixel size for the main image, not scaled by display density.
     */
    private static int CARD_WIDTH = 613;
    private static int CARD_HEIGHT = 376;
    private Context mContext;
    private OptionsCardPresenterListener mListener;

    public OptionsCardPresenter(OptionsCardPresenterListener listener){
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        GYMLog.d(TAG, "onCreateViewHolder, this :" + this);

        // Cached so confsetSelected can read colors; it is set before the first confsetSelected
        // call below.
        mContext = parent.getContext();
        ImageCardView cardView = new ImageCardView(mContext) {
            @Override
            public void setSelected(boolean selected) {
                confsetSelected(selected, findViewById(R.id.info_field));
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        // Only vertical padding of 30 px is added, and CENTER_INSIDE keeps the whole image visible
        // within 613 by 376 without cropping.
        cardView.getMainImageView().setPadding(0, 30, 0, 30);
        cardView.setMainImageScaleType(ImageView.ScaleType.CENTER_INSIDE);

        confsetSelected(false, cardView.findViewById(R.id.info_field));
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        GYMLog.d(TAG, "onBindViewHolder, this :" + this);

        // The item is captured as final so the click listener reports the index of the data bound
        // at this time.
        final PresenterOptionsData data = (PresenterOptionsData)item;
        ImageCardView card = (ImageCardView) viewHolder.view;
        card.setTitleText(data.title);
        card.setMainImage(data.img);
        setOnClickListener(viewHolder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, clicks do nothing.
                if(mListener != null){
                    mListener.onOptionClick(data.index);
                }
            }
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    /**
     * Receives the info_field view itself; findViewById on a view whose own id matches returns
     * that view, so the lookup resolves to it.
     */
    private void confsetSelected(boolean viewSelected, View view) {
        int selected_background = mContext.getResources().getColor(R.color.btn_selected_color);
        int default_background = mContext.getResources().getColor(R.color.btn_idle_color);
        view.findViewById(R.id.info_field).setBackgroundColor(viewSelected ? selected_background : default_background);
    }
}
