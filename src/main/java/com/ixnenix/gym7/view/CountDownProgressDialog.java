/*
 * A progress dialog that counts how many times it has been opened. Each show() adds one to the
 * count and opens the window only if it is not already showing. Each dismiss() takes one away and
 * closes the window only once the count falls to zero or below. Both methods are synchronized, so
 * they update the count one caller at a time.
 */
package com.ixnenix.gym7.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

import com.ixnenix.mymodule.app.GYMLog;

public class CountDownProgressDialog extends ProgressDialog
{
    private static final String TAG = CountDownProgressDialog.class.getCanonicalName();

    private int mCount;

    public CountDownProgressDialog(Context context)
    {
        super(context);
        GYMLog.d(TAG, "ctr");
        setMessage("loading");
        mCount = 0;
    }

    @Override
    public synchronized void show()
    {
        mCount++;
        GYMLog.d(TAG, "show, mCount : " + mCount);
        onStart();
        if (! isShowing())
        {
            try
            {
                super.show();
            }
            catch (WindowManager.BadTokenException e)
            {

            }
        }
    }

    @Override
    public synchronized void dismiss()
    {
        mCount--;
        GYMLog.d(TAG, "show, dismiss : " + mCount);
        // For example, two show() calls and then one dismiss() leave the count at 1, so the dialog
        // stays open until the second dismiss().
        if (mCount <= 0)
        {
            if (isShowing())
            {
                try
                {
                    super.dismiss();
                }
                catch (WindowManager.BadTokenException e)
                {
                }
            }
        }
    }

}
