/*
 * Adds a point amount to the signed-in Parse user's weekly and running totals as a background
 * request task. A non-positive amount or a missing current user leaves the user untouched, and the
 * task always yields null to its listener.
 */
package com.ixnenix.gym7.network.request.user;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.IOException;

public class AddPointsToUserRequest extends RequestTask<Void> {

    private int mPointsToAdd;

    public AddPointsToUserRequest(int pointsToAdd, RequestListener<Void> listener) {
        super(listener);
        mPointsToAdd = pointsToAdd;
    }

    @Override
    public Void doSpecificWork() throws IOException, ParseException {
        GYMLog.d("AddPointsToUserRequest", "doSpecificWork, mPointsToAdd : " + mPointsToAdd);

        // Zero or negative amounts are ignored, so the totals can only grow.
        if(mPointsToAdd > 0){
            ParseUser user = ParseUser.getCurrentUser();
            if(user != null) {
                user.increment("weekPoints", new Integer(mPointsToAdd));
                user.increment("totalPoints", new Integer(mPointsToAdd));
                user.saveEventually();
                GYMLog.d("AddPointsToUserRequest", "doSpecificWork, save");
            }
        }
        return null;
    }
}
