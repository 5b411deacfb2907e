/*
 * A bare TV activity that sets no layout and, on creation, only logs its task id and whether it is
 * the task root.
 */
package com.ixnenix.gym7.activity.tv;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.ixnenix.mymodule.app.GYMLog;

public class TVLoginActivity extends AppCompatActivity {

    private static final String TAG = TVLoginActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GYMLog.d(TAG, "onCreate START, task id : " + getTaskId() + ", isRoot :" + isTaskRoot());
    }

}
