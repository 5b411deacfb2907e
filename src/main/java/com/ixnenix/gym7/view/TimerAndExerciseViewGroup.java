/*
 * A RelativeLayout that draws, behind its children, an exercise image centred in the view and a
 * timer arc around it. The image square is the smaller side of the view less two stroke widths and
 * two gaps, and the arc's path sits one gap outside that square. setArcAngle sets how far the arc
 * sweeps, and the new angle shows on the next draw. The arc is drawn only once an image has been
 * set.
 */
package com.ixnenix.gym7.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class TimerAndExerciseViewGroup extends RelativeLayout
{
    private Paint                   mPaint;
    private float                   mStrokeWidth;
    private float                   mTimerStrokeSpace;
    private float                   mSweepAngle;
    private RectF                   mTimeArcRect;
    private Drawable                mExerciceImage;

    public TimerAndExerciseViewGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TimerAndExerciseViewGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run.
        setWillNotDraw(false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // This is a 15 dp stroke and a 10 dp gap, so at density 2 they are 30 px and 20 px.
        mStrokeWidth = 15 * metrics.density;
        mTimerStrokeSpace = 10 * metrics.density;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // The value is ARGB, giving a partly transparent white arc.
        mPaint.setColor(0x77FFFFFF);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStyle(Paint.Style.STROKE);

        // The rectangle is made once and reset in every onDraw, so drawing creates no new
        // rectangle.
        mTimeArcRect = new RectF(0, 0, 200, 200);
    }

    public void setExerciceRes(int resId)
    {
        mExerciceImage = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setArcAngle(float sweepAngle)
    {
        // invalidate is not called here, so the caller must trigger a redraw to see the new angle.
        mSweepAngle = sweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int middleX = canvas.getWidth() >> 1;
        int middleY = canvas.getHeight() >> 1;

        //draw exercice image
        if (mExerciceImage != null)
        {
            float minCanvasSize = Math.min(canvas.getWidth(), canvas.getHeight());
            // remove stroke spaces
            float imageMaxAvailableSize = minCanvasSize - (2f * mStrokeWidth) - (2f * mTimerStrokeSpace);

            int halfImageAvailableSize = (int) (imageMaxAvailableSize / 2);
            mExerciceImage.setBounds(middleX - halfImageAvailableSize, middleY - halfImageAvailableSize, middleX + halfImageAvailableSize, middleY + halfImageAvailableSize);
            mExerciceImage.draw(canvas);

            //draw time
            mTimeArcRect.set(middleX - halfImageAvailableSize - mTimerStrokeSpace, middleY -  halfImageAvailableSize - mTimerStrokeSpace, middleX + halfImageAvailableSize + mTimerStrokeSpace, middleY + halfImageAvailableSize + mTimerStrokeSpace);
            // Starting at -90 degrees puts the start at the top. A positive angle sweeps
            // clockwise, and 360 draws a full ring.
            canvas.drawArc(mTimeArcRect, -90, mSweepAngle, false, mPaint);

        }
    }
}
