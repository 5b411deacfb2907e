/*
 * Fills one leaderboard row: rank number, user name and point total.
 */
package com.ixnenix.gym7.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.model.Rank;

public class RankingViewHolder extends AbstractViewHolder<Rank> {

    private TextView mUserRank;
    private TextView mUserName;
    private TextView mUserPoints;

    public RankingViewHolder(View rootView) {
        super(rootView);
    }

    @Override
    public void setContent(Context context, int globalPosition, int elementPosition, Rank content) {
        // The rank shown comes from the row position, not from Rank, so position 0 shows "1" and
        // the list must already be sorted by rank.
        getUserRank().setText((globalPosition+1)+"");
        getUserName().setText(content.getUserName());
        // Points are turned into text by string concatenation.
        getUserPoints().setText(content.getPoints()+"");
    }

    private TextView getUserName(){
        if( mUserName == null ){
            mUserName = (TextView)mRootView.findViewById(R.id.user_name);
        }
        return mUserName;
    }

    private TextView getUserRank(){
        if( mUserRank == null ){
            mUserRank = (TextView)mRootView.findViewById(R.id.user_rank);
        }
        return mUserRank;
    }

    private TextView getUserPoints(){
        if( mUserPoints == null ){
            mUserPoints = (TextView)mRootView.findViewById(R.id.user_points);
        }
        return mUserPoints;
    }
}
