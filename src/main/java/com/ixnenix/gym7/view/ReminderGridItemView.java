/*
 * A view that draws a day as a circle with its short name in the middle and a reminder time below
 * it. When the day is selected, the circle is filled and the time is shown. Otherwise the circle
 * is outlined and the time reads "-- : --". A click flips the selected state on the ReminderDay
 * object itself, tells the listener, and redraws. Sizes are given in dp or sp and turned into
 * pixels in the constructor.
 */
package com.ixnenix.gym7.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ixnenix.gym7.R;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ReminderDay;

public class ReminderGridItemView extends View
{
    private static final String   TAG           = ReminderGridItemView.class.getCanonicalName();

    private ReminderDay           mReminderDay;
    private Paint                 mCirclePaint;
    private ReminderGridItemViewEvent mListener;

    /**
     * These start as dp/sp values and are scaled to pixels in the constructor; for example, 8 dp
     * of padding at density 3 becomes 24 px.
     */
    private float                 mTextPadding  = 8;
    private float                 mTextSize     = 14;
    private float                 mStrokeSize   = 2;

    /**
     * When this is true, the view is drawn as selected, in addition to mReminderDay.isSelected().
     */
    private boolean               mSimulateSelected = false;

    public interface ReminderGridItemViewEvent
    {
        void onDaySelected(ReminderDay day);
        void onDayUnselected(ReminderDay day);
    }

    public ReminderGridItemView(Context context)
    {
        super(context);
        mTextSize *= context.getResources().getDisplayMetrics().scaledDensity;
        mTextPadding *= context.getResources().getDisplayMetrics().density;
        mStrokeSize *= context.getResources().getDisplayMetrics().density;
        mCirclePaint = new Paint();
        mCirclePaint.setColor(getResources().getColor(R.color.app_text_color));
        mCirclePaint.setAntiAlias(true);

        // setReminderDay must be called before the view can be clicked, because the handler reads
        // mReminderDay without a null check.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GYMLog.d(TAG, "onClick");

                if (mReminderDay.isSelected())
                {
                    mSimulateSelected = false;
                    mReminderDay.select(false);

                    if (mListener != null)
                    {
                        mListener.onDayUnselected(mReminderDay);
                    }
                }
                else
                {
                    mReminderDay.select(true);
                    if (mListener != null)
                    {
                        mListener.onDaySelected(mReminderDay);
                    }
                }
                invalidate();
            }
        });
    }

    public void setReminderDay(ReminderDay day)
    {
        mReminderDay = day;
        invalidate();
    }

    public void setListener(ReminderGridItemViewEvent listener)
    {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The height is the width plus the padding plus the text size, leaving room for the time
        // line below a circle as wide as the view. For example, 120 + 24 + 42 gives 186, set
        // EXACTLY.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)mTextPadding + widthSize + (int) mTextSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (mReminderDay != null)
        {
            // The vertical centre is taken from the width, so the circle fills the top square and
            // the extra height below holds the time.
            float middleX = (float) (getWidth() / 2);
            float middleY = (float) (getWidth() / 2);
            float radius = (float) (getWidth() / 2);

            if (! mReminderDay.isSelected() && ! mSimulateSelected)
            {
                // circle
                mCirclePaint.setColor(getResources().getColor(R.color.app_text_color));
                mCirclePaint.setStyle(Paint.Style.STROKE);
                mCirclePaint.setStrokeWidth(mStrokeSize);
                // A stroke is drawn centred on the circle's path, so the radius shrinks by half
                // the stroke to keep the outline inside the view. A width of 120 with a 6 px
                // stroke gives a radius of 57.
                radius -= mStrokeSize / 2f;
            }
            else
            {
                //circle
                mCirclePaint.setColor(Color.WHITE);
                mCirclePaint.setStyle(Paint.Style.FILL);
            }

            canvas.drawCircle(middleX, middleY, radius, mCirclePaint);

            // dayName for center
            mCirclePaint.setStyle(Paint.Style.FILL);
            mCirclePaint.setTextSize(mTextSize);
            String dayName = mReminderDay.getDayShortName();
            float textX = middleX - (mCirclePaint.measureText(dayName) / 2f);
            // Adding half the text size to the centre puts the baseline so the text sits roughly
            // centred in the circle.
            float textY = middleY + (mTextSize / 2f);

            if (! mReminderDay.isSelected() && ! mSimulateSelected)
            {
                mCirclePaint.setColor(getResources().getColor(R.color.app_text_color));
            }
            else
            {
                mCirclePaint.setColor(getResources().getColor(R.color.colorPrimary));
            }
            canvas.drawText(dayName, textX, textY, mCirclePaint);

            // day time as text
            mCirclePaint.setTextSize(mTextSize);
            mCirclePaint.setColor(getResources().getColor(R.color.app_text_color));
            String time = "-- : --";

            if (mReminderDay.isSelected() || mSimulateSelected)
            {
                // Two digits each: 7 and 5 give "07 : 05".
                time = String.format("%02d : %02d", mReminderDay.getHours(), mReminderDay.getMinutes());
            }
            textX = middleX - (mCirclePaint.measureText(time) / 2f);
            // The time baseline goes below the circle's bottom edge: 60 + 57 + 24 + 21 = 162,
            // which is inside a height of 186.
            textY = middleY + radius + mTextPadding + (mTextSize / 2f);
            canvas.drawText(time, textX, textY, mCirclePaint);
        }
    }
}
