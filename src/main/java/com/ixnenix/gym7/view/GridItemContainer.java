/*
 * A RelativeLayout that sizes its height from the width it is offered, at a 1.0 ratio. A fixed
 * (EXACTLY) height from the parent still wins, and an AT_MOST height caps it. Its children are
 * then laid out in that height.
 */
package com.ixnenix.gym7.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixnenix.mymodule.app.GYMLog;

/**
 * Grid item view forcing a square ratio.
 */
public class GridItemContainer extends RelativeLayout
{

    private String TAG = GridItemContainer.class.getCanonicalName();

    public GridItemContainer(Context context)
    {
        super(context);
        init();
    }

    public GridItemContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public GridItemContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        GYMLog.d(TAG, "onMeasure, received dim width : " + widthSize + ", height : " + heightSize);

        int desiredWidth = widthSize;
        // With the ratio at 1.0, an offered width of 300 px gives a desired height of 300 px.
        int desiredHeight = (int)((float)desiredWidth * 1.0f);

        int width;
        int height;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY)
        {
            GYMLog.d(TAG, "onMeasure, widthMode EXACTLY");
            //Must be this size
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST)
        {
            GYMLog.d(TAG, "onMeasure, widthMode AT_MOST");
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthSize);
        }
        else
        {
            GYMLog.d(TAG, "onMeasure, widthMode else");
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY)
        {
            GYMLog.d(TAG, "onMeasure, heightMode EXACTLY");
            //Must be this size
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            GYMLog.d(TAG, "onMeasure, heightMode AT_MOST");
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightSize);
        }
        else
        {
            GYMLog.d(TAG, "onMeasure, heightMode else");
            //Be whatever you want
            height = desiredHeight;
        }

        GYMLog.d(TAG, "onMeasure, set dim width : " + width + ", height : " + height);
        //MUST CALL THIS
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
