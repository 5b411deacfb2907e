/*
 * Renames the signed-in Parse user after first checking that no user already holds the requested
 * username. A taken name surfaces as a ParseException with code ERROR_ALREADY_USED. Without a
 * current user nothing happens and null is returned.
 */
package com.ixnenix.gym7.network.request.user;

import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.List;

public class UpdateUserNicknameRequest extends RequestTask<Void> {

    public static final int ERROR_ALREADY_USED = 1;
    private String mNewNickName;

    public UpdateUserNicknameRequest(String newNickName, RequestListener<Void> listener) {
        super(listener);
        mNewNickName = newNickName;
    }

    @Override
    public Void doSpecificWork() throws IOException, ParseException {
        GYMLog.d("UpdateUserNicknameRequest", "doSpecificWork, mNewNickName : " + mNewNickName);

        ParseUser user = ParseUser.getCurrentUser();
        if(user != null){

            ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.whereEqualTo("username", mNewNickName);
            List<ParseUser> users = query.find();
            // Any match rejects the change, including the current user's own record, so asking for
            // the name the user already has also throws ERROR_ALREADY_USED.
            if(!users.isEmpty()){
                throw new ParseException(ERROR_ALREADY_USED, "Username already used");
            }
            else{
                user.setUsername(mNewNickName);
                user.save();
            }
        }
        return null;
    }
}
