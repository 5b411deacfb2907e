/*
 * Draws up to four exercise images from an ExerciseContainer as a horizontal carousel of round
 * tiles and animates them on a private HandlerThread. setContainer loads bitmaps scaled to the
 * tile size that onLayout computes, then initAnimations has initValues build one Holder per
 * exercise holding its start and end position, scale and alpha. With three or more exercises,
 * mAnimRunnable moves the holders over two seconds, ticking every 10 ms and calling
 * postInvalidate. It then rotates the exercise list by one and starts a new step after a random
 * pause under three seconds. onDraw paints the holders under HOLDER_LOCK, and the visibility and
 * attach callbacks stop, restart or replace the animation thread.
 */
package com.ixnenix.gym7.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WorkoutGridItemView extends RelativeLayout {

	/**
	 * Counts constructed instances so each one gets its own log TAG suffix.
	 */
	private static int indexer = 0;
	/**
	 * Static, so one lock guards the holders of every instance; the animation thread and onDraw
	 * both take it.
	 */
	private static final Object HOLDER_LOCK = new Object();	
	private String		TAG				= WorkoutGridItemView.class.getCanonicalName();

	private WorkoutGridItemViewEvent	mListener;
	private boolean			isReady 			= false;

	/**
	 * Scaled bitmaps keyed by exercise id; emptied when the view turns invisible and refilled by
	 * setContainer.
	 */
	private HashMap<String, Bitmap> 		mBitmapMap 			= new HashMap<String, Bitmap>();
	private HandlerThread				mAnimThread;
	private Handler				mAnimHandler;
	private Paint				mPaint;
	private ExerciseContainer				mContainer;
	private Random					mRandom;
	private int				mTop;
	private int				mBottom;
	/**
	 * Horizontal step between stacked tiles, set by initValues from the space left of the front
	 * tile.
	 */
	private int 					mBandWidth;
	private DisplayMetrics			mDisplay;
	private RectF					mRect				= new RectF();	
	private int					mSquareSize;
	private Matrix					mMatrix;
	
	private List<Holder>				mHolders			= new ArrayList<Holder>();
	/**
	 * At most four exercises in carousel order; the head is the front, rightmost tile.
	 */
	private LinkedList<IExercise>			mAnimExercise 		= new LinkedList<IExercise>();
	
	/**
	 * Length of one slide step in milliseconds.
	 */
	private int 					mAnimTotalDuration	= 2000;
	/**
	 * Zero means the next run of the runnable takes its own clock time as the start.
	 */
	private long 					mAnimStartTime		= 0;
	private Runnable 				mAnimRunnable		= new Runnable() {

		@Override
		public void run() {
			if (mAnimStartTime <= 0) mAnimStartTime = System.currentTimeMillis();
			
			long time = System.currentTimeMillis();
			long delta = time - mAnimStartTime;
			float progress = (float)delta/(float)mAnimTotalDuration;
			if (progress >= 1.0f) progress = 1.0f;
			
			synchronized (HOLDER_LOCK) {
				int index = mHolders.size()-1;
				for (Holder holder : mHolders) {
					// Holders are ordered leftmost first, so the leftmost starts latest: with four
					// holders the shifts are 0.3, 0.2, 0.1 and 0 of the duration.
					float timeShift = 0.1f*index;
					// Chosen so the eased move ends 0.9 px short of mLeftObjectif when progress
					// reaches 1; the target must be positive for the log to be finite.
					double coeffDistance = -Math.log(0.9f/(float)holder.mLeftObjectif) / (1f-timeShift);
					// Equals objectif*(1-exp(-coeff*(progress-shift))), which is zero at progress
					// == shift and rises fast, then slowly; objectif 400 at progress 1 gives
					// -(int)(-399.1) = 399.
					int deltaX = -(int)(holder.mLeftObjectif * Math.expm1(-coeffDistance*(progress-timeShift)));
					float deltaScale = progress*(holder.mScaleMax-holder.mScaleMin);
					float deltaAlpha = progress*(holder.mAlphaEnd-holder.mAlphaStart);
					
					// Before its shift the result is negative and the holder is left untouched, so
					// scale and alpha wait too and then jump to their linear value.
					if (deltaX > 0) {
						holder.mLeft = holder.mLeftInit+deltaX;
						holder.mScale = holder.mScaleMin+deltaScale;
						holder.mAlpha = holder.mAlphaStart+deltaAlpha;
					}
					index--;
				}
			}
			
			postInvalidate();
			// On the last tick initAnimations(false) rotates the list, and initValues rebuilds
			// every holder from its new slot.
			if (progress < 1.0f) mAnimHandler.postDelayed(mAnimRunnable, 10);
			else initAnimations(false);
		}		
	};
	public WorkoutGridItemView(Context context) {
		super(context);
		init();
	}

	public WorkoutGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WorkoutGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setWorkoutGridItemViewEvent(WorkoutGridItemViewEvent listener) {
		mListener = listener;
	}

	/**
	 * Runs from every constructor; creates the paint, the matrix and the animation thread whose
	 * Handler runs mAnimRunnable.
	 */
	private void init() {
		TAG = WorkoutGridItemView.class.getCanonicalName()+"/"+indexer;
		indexer++;
		GYMLog.d(this.TAG, "init, isReady : "+isReady);
		
		//Important for view animation
		setWillNotDraw(false);
		// setWillNotDraw(false) above is needed because a ViewGroup otherwise skips onDraw; the
		// hardware layer is only requested from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		mMatrix = new Matrix();
		mRandom = new Random();
		mPaint	= new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setAntiAlias(true);
		mDisplay = this.getContext().getResources().getDisplayMetrics();
		mAnimThread = new HandlerThread("workoutGridItemThread");
		mAnimThread.start();
		mAnimHandler = new Handler(mAnimThread.getLooper());
	}
	
	/**
	 * With init true the current order is kept; with false the list is rotated one step first. A
	 * step is posted only for more than two holders, after pending ones are dropped, with a random
	 * delay below 3000 ms.
	 */
	private void initAnimations(boolean init) {
		// The holders and the exercise list are shared with the animation thread.
		synchronized (HOLDER_LOCK) {initValues(getWidth(), init);}
		
		if (mHolders.size() > 2) {
			mAnimStartTime = 0;
			mAnimHandler.removeCallbacksAndMessages(null);
			mAnimHandler.postDelayed(mAnimRunnable, mRandom.nextInt(3000));
		}
		
		postInvalidate();		
	}

	@SuppressWarnings("deprecation")
	public void setContainer(ExerciseContainer container) {
		mContainer = container;
		synchronized (HOLDER_LOCK) {
			mAnimExercise.clear();
			mBitmapMap.clear();
		
			List<IExercise> copy = new ArrayList<IExercise>();
			copy.addAll(container.getExercises());
		
			int size = Math.min(4, copy.size());
		
			for (int i = 0; i < size; i++) {
				IExercise exo = copy.get(i);
				GYMLog.d(TAG, "setContainer, add exo :"+exo.getId()+", name : "+exo.getName());
				mAnimExercise.add(exo);
			
				try {
					Bitmap btm = ((BitmapDrawable) this.getResources().getDrawable(exo.getImageResId())).getBitmap();
					int sizeBtm = mSquareSize;
					GYMLog.d(this.TAG, "setContainer "
							+ "img id : "+exo.getId());
				
					mBitmapMap.put(exo.getId(), Bitmap.createScaledBitmap(btm, sizeBtm, sizeBtm, false));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		initAnimations(true);
	}

	/**
	 * Animation state of one tile: left moves from mLeftInit by up to mLeftObjectif, while scale
	 * and alpha go linearly from min to max and from start to end.
	 */
	private class Holder {
		public Holder(int left, int leftObj, IExercise exo, float scaleMin, float scaleMax, float alphaStart, float alphaEnd) {
			mExercice = exo;
			mLeftInit = left;
			mLeftObjectif = leftObj;
			mLeft = left;
			mScaleMin = scaleMin;
			mScaleMax = scaleMax;
			mScale = scaleMin;
			mAlphaStart = alphaStart;
			mAlphaEnd = alphaEnd;
			mAlpha = alphaStart;
		} 
		/**
		 * Looks the bitmap up on each call, so it returns null once mBitmapMap is cleared.
		 */
		public Bitmap getBitmap() {return mBitmapMap.get(mExercice.getId());};
		IExercise 			mExercice;
		int mLeftInit;
		int mLeftObjectif;
		int mLeft;
		float mScaleMin;
		float mScaleMax;
		float mScale;	
		float mAlphaStart;
		float mAlphaEnd;
		float mAlpha;
	}
	
	// Rotates the first exercise to the end of the animated list
	private List<IExercise> getNextExercices() {
		
		// The front exercise has just slid out on the right; at the tail, initValues places it off
		// screen on the left.
		mAnimExercise.add(mAnimExercise.pop());
		return mAnimExercise;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// GONE has no case here and changes nothing.
		switch (visibility) {
			case View.VISIBLE:
				// The bitmaps dropped while invisible are made again from the container.
				if (mContainer != null && mBitmapMap.isEmpty()) setContainer(mContainer);
				else initAnimations(true);
				break;
			case View.INVISIBLE:
				// Stops the loop and frees the bitmaps; onDraw then skips every holder.
				mAnimHandler.removeCallbacksAndMessages(null);
				mBitmapMap.clear();
				break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A detach quits the animation thread, so a view attached again gets a new one; the
		// visibility change that follows the attach starts the animation on it.
		if (mAnimThread == null) {
			mAnimThread = new HandlerThread("workoutGridItemThread");
			mAnimThread.start();
			mAnimHandler = new Handler(mAnimThread.getLooper());
		}
	}

	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		// Only pending steps are dropped; unlike onDetachedFromWindow, this keeps the thread.
		mAnimHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		GYMLog.d(this.TAG, "onDetachedFromWindow");
		super.onDetachedFromWindow();
		mAnimHandler.removeCallbacksAndMessages(null);
		mAnimThread.quit();
		mAnimThread = null;
	}

	@Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		GYMLog.d(this.TAG, "onMeasure, isReady : "+isReady);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		GYMLog.d(this.TAG, "onMeasure, received dim width : "+widthSize+", height : "+heightSize);
		
		int height = -1;
		int width = -1;
		int desiredWidth = widthSize;
		// Preferred height is two thirds of the width, e.g. 600 wide gives 400 high, matching the
		// tile size onLayout computes.
		int desiredHeight = (int)((float)widthSize/1.5f);
		
		if (widthMode == MeasureSpec.EXACTLY) {
			GYMLog.d(this.TAG, "onMeasure, widthMode EXACTLY");
			width = widthSize;
		}
		else if (widthMode == MeasureSpec.AT_MOST) {
			GYMLog.d(this.TAG, "onMeasure, widthMode AT_MOST");
			width = Math.min(desiredWidth, widthSize);
		}
		else {
			GYMLog.d(this.TAG, "onMeasure, widthMode else");
			width = desiredWidth;
		}
		
		if (heightMode == MeasureSpec.EXACTLY) {
			GYMLog.d(this.TAG, "onMeasure, heightMode EXACTLY");
			height = heightSize;
		}
		else if (heightMode == MeasureSpec.AT_MOST) {
			GYMLog.d(this.TAG, "onMeasure, heightMode AT_MOST");
			height = Math.min(desiredHeight, heightSize);
		}
		else {
			GYMLog.d(this.TAG, "onMeasure, heightMode else");
			height = desiredHeight;
		}
		GYMLog.d(this.TAG, "onMeasure, set dim width : "+width+", height : "+height);
		/*
		 * Save the width and height in the measurement fields.*/
		setMeasuredDimension(width, height);
		

	}	
	
	public interface WorkoutGridItemViewEvent {
		void onViewReady();
	}

	public boolean isReady() {
		return isReady;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Tile side is two thirds of the width, centred vertically: width 600 and height 400 give
		// a 400 square with mTop 0 and mBottom 400.
		if (changed) {
			int width = r-l;
			int height = b-t;
			mSquareSize = (int)((float)width/1.5f);
			mTop = (height/2-mSquareSize/2);
			mBottom = mTop + mSquareSize;
		}
		
		// isReady never returns to false, so the listener is called once; a listener set after
		// that must check isReady().
		if (getWidth() > 0 && !isReady) {
			isReady = true;
			
			if (mListener != null) mListener.onViewReady();
			else GYMLog.e(this.TAG, "onLayout view ready, NO listener !!!!");
		}
	}
	
	/**
	 * Builds holders right to left, then reverses them, so drawing goes left to right with the
	 * front tile on top and the runnable's countdown index matches. Each tile moves to its right
	 * neighbour's slot: for width 600, tile 400 and four exercises, lefts 200, 100, 0 and -400
	 * with targets 400, 100, 100 and 400 end near 599, 199, 99 and -1.
	 */
	private void initValues(int viewWidth, boolean init) {
		synchronized (HOLDER_LOCK) {mHolders.clear();}
		
		int left = 0;
		int objectif = 0;
		float scaleMin = 0, scaleMax = 0, alphaStart = 0, alphaEnd = 0;
		
		List<IExercise> exercices = init ? mAnimExercise : getNextExercices();
		int size = exercices.size();
		
		// A single exercise is centred and never animated.
		if (size == 1) {
			left = viewWidth/2-mSquareSize/2;
			mHolders.add(new Holder(left, objectif, exercices.get(0), 1f, 1f, 1f, 1f));
		}
		else if (size == 2) {
			// Two exercises: the front tile sits at the right edge and the second one halfway into
			// the space left of it; no step is posted for two.
			left = viewWidth-mSquareSize;
			objectif = mSquareSize;
			mHolders.add(new Holder(left, objectif, exercices.get(0), 1f, 1f, 1f, 1f));
			
			mBandWidth = left/2;
			
			left -= mBandWidth;
			objectif = mBandWidth;
			scaleMax = 1f;
			scaleMin = 0.9f;
			mHolders.add(new Holder(left, objectif, exercices.get(1), scaleMin, scaleMax, 1f, 1f));
			
			Collections.reverse(mHolders);
		}
		else {
			int index = 0;
			int nbStripes = exercices.size()-2;			
			for (IExercise exo: exercices) {				
				if (index == 0) {
					left = viewWidth-mSquareSize;
					objectif = mSquareSize;
					mBandWidth = left/nbStripes;
					// The front tile keeps full scale and alpha; each next tile starts 0.1 lower
					// in both and ends where its right neighbour started.
					scaleMin = 1f;
					scaleMax = 1f;
					alphaStart = 1f;
					alphaEnd = 1f;
				}
				else if (index ==  exercices.size()-1) {
					// The last tile starts fully off screen on the left and slides in by a whole
					// tile.
					left = -mSquareSize;
					objectif = mSquareSize;
					scaleMax = scaleMin;
					scaleMin -= 0.1f;
					alphaEnd = alphaStart;
					alphaStart-= 0.1f;
				}
				else {
					left -= mBandWidth;
					objectif = mBandWidth;
					scaleMax = scaleMin;
					scaleMin -= 0.1f;
					alphaEnd = alphaStart;
					alphaStart-= 0.1f;
				}

				Holder holder = new Holder(left, objectif, exo, scaleMin, scaleMax, alphaStart, alphaEnd);
				synchronized (HOLDER_LOCK) {mHolders.add(holder);index++;}				
			}
			Collections.reverse(mHolders);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mContainer == null)
		{
			GYMLog.e(this.TAG, "onDraw, container is null");
			return;
		}
		
		synchronized (HOLDER_LOCK) {
			for (Holder holder : mHolders) {
				mPaint.setColor(holder.mExercice.getBgColor());
				// setColor also sets alpha, so the holder alpha has to be applied after it.
				mPaint.setAlpha((int)(holder.mAlpha*255f));
				if (holder.getBitmap() != null) {
					mMatrix.reset();
					// Scale pivots on x 0 and half the tile height in view coordinates; mapRect
					// runs on the rect already placed at the holder, before preTranslate, so the
					// circle and the bitmap get the same transform.
					mMatrix.preScale(holder.mScale, holder.mScale, 0, mSquareSize>>1);
					mRect.set(holder.mLeft, mTop, holder.mLeft+mSquareSize, mBottom);
					mMatrix.mapRect(mRect);
					mMatrix.preTranslate(holder.mLeft, mTop);
					mPaint.setStyle(Paint.Style.FILL);
					// Background disc in the exercise colour, then the bitmap, then a 3 dp ring
					// inset by half its stroke so it stays inside the disc.
					canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width()/2f, mPaint);					
					canvas.drawBitmap(holder.getBitmap(), mMatrix, mPaint);
					
					mPaint.setStyle(Paint.Style.STROKE);
					float strokeWidth = 3f*mDisplay.density;
					mPaint.setStrokeWidth(strokeWidth);
					canvas.drawCircle(mRect.centerX(), mRect.centerY(), mRect.width()/2f-strokeWidth/2f, mPaint);					
				}
			}
		}
	}
}
