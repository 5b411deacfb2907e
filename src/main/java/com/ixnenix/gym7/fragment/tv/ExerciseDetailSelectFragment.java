/*
 * Lets the user review one exercise on TV, choose how many repetitions to add, and confirm or
 * cancel. onCreateView inflates the layout, caches its views, reads spacing dimensions and font
 * metrics, and wires the minus, plus, Ok and Cancel controls. onActivityCreated then hands the
 * fragment to the hosting activity, which can call configure from that point. configure fills in
 * the texts and positions the title, subtitle and body by turning baseline distances from
 * resources into top margins. Choices are reported back to the same activity, which must be a
 * TVcreateNewSessionActivity.
 */
package com.ixnenix.gym7.fragment.tv;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.activity.tv.TVcreateNewSessionActivity;
import com.ixnenix.gym7.model.SelectiveExercise;
import com.ixnenix.mymodule.app.GYMLog;

public class ExerciseDetailSelectFragment extends Fragment {

    private static final String TAG = ExerciseDetailSelectFragment.class.getCanonicalName();

    private ExerciseDetailSelectFragmentListener mListener;
    private SelectiveExercise mExercise;

    private TVcreateNewSessionActivity mActivity;

    private ImageView mImage;

    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mBody;
    private TextView mRepeatCount;
    private TextView mRepeatMinus;
    private TextView mRepeatPlus;

    private int mUnderTitleBaselineMargin;
    private int mUnderSubtitleBaselineMargin;
    private FontMetricsInt mTitleFontMetricsInt;
    private FontMetricsInt mSubtitleFontMetricsInt;
    private FontMetricsInt mBodyFontMetricsInt;
    private int mTitleMargin;
    private int mTitleLineSpacing;
    private int mBodyLineSpacing;
    private int mBodyMaxLines;
    private int mBodyMinLines;

    /**
     * The repetition count chosen by the user. It starts at 1, and the minus and plus handlers
     * keep it between 1 and Integer.MAX_VALUE - 1.
     */
    private int mRepeatValue = 1;
    private View mValidate;
    private View mCancel;

    public interface ExerciseDetailSelectFragmentListener {
        void onExerciseSelected(SelectiveExercise exercise, int rep);
        void onCancel();
    }

    public ExerciseDetailSelectFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other activity class makes this cast throw ClassCastException. The same object
        // serves as the listener, because TVcreateNewSessionActivity implements
        // ExerciseDetailSelectFragmentListener, as this assignment needs in order to compile.
        mActivity = (TVcreateNewSessionActivity) activity;
        mListener = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_details_presenter, container, false);
        mImage = (ImageView) view.findViewById(R.id.details_overview_image);

        mTitle = (TextView) view.findViewById(R.id.lb_details_description_title);
        mSubtitle = (TextView) view.findViewById(R.id.lb_details_description_subtitle);
        mBody = (TextView) view.findViewById(R.id.lb_details_description_body);

        FontMetricsInt titleFontMetricsInt = getFontMetricsInt(mTitle);
        int titleBaseline = view.getResources().getDimensionPixelSize(
                R.dimen.lb_details_description_title_baseline);
        // Font ascent is negative, so the margin is the baseline minus the ascent's size. For
        // example, a baseline of 44 px and an ascent of -30 gives a top margin of 14, which places
        // the title's baseline 44 px below the top.
        mTitleMargin = titleBaseline + titleFontMetricsInt.ascent;
        mUnderTitleBaselineMargin = view.getResources().getDimensionPixelSize(
                R.dimen.lb_details_description_under_title_baseline_margin);
        mUnderSubtitleBaselineMargin = view.getResources().getDimensionPixelSize(
                R.dimen.lb_details_description_under_subtitle_baseline_margin);
        mTitleLineSpacing = view.getResources().getDimensionPixelSize(
                R.dimen.lb_details_description_title_line_spacing);
        mBodyLineSpacing = view.getResources().getDimensionPixelSize(
                R.dimen.lb_details_description_body_line_spacing);
        mBodyMaxLines = view.getResources().getInteger(
                R.integer.lb_details_description_body_max_lines);
        mBodyMinLines = view.getResources().getInteger(
                R.integer.lb_details_description_body_min_lines);

        mTitleFontMetricsInt = getFontMetricsInt(mTitle);
        mSubtitleFontMetricsInt = getFontMetricsInt(mSubtitle);
        mBodyFontMetricsInt = getFontMetricsInt(mBody);

        mRepeatCount = (TextView) view.findViewById(R.id.exercise_repeat_value);

        mRepeatMinus = (TextView) view.findViewById(R.id.exercise_repeat_minus);
        mRepeatMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRepeatValue--;
                // Clamps at 1, so pressing minus when the count is already 1 leaves it at 1.
                if (mRepeatValue < 1) {
                    mRepeatValue = 1;
                }
                mRepeatCount.setText(mRepeatValue + "");
            }
        });
        // Initial focus goes to the minus control, so remote-control navigation starts on the
        // repetition picker.
        mRepeatMinus.requestFocus();

        mRepeatPlus = (TextView) view.findViewById(R.id.exercise_repeat_plus);
        mRepeatPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRepeatValue++;
                // A step from Integer.MAX_VALUE - 1 to Integer.MAX_VALUE is pulled back here. The
                // next increment therefore never wraps around to a negative value.
                if (mRepeatValue > Integer.MAX_VALUE-1) {
                    mRepeatValue = Integer.MAX_VALUE-1;
                }
                mRepeatCount.setText(mRepeatValue + "");
            }
        });

        mValidate = view.findViewById(R.id.exercise_validation_ok);
        mValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mExercise stays null until configure runs, so pressing Ok before that reports a
                // null exercise along with the current count.
                mListener.onExerciseSelected(mExercise, mRepeatValue);
            }
        });

        mCancel = view.findViewById(R.id.exercise_validation_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onCancel();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views already exist here, because onCreateView runs before onActivityCreated, so the
        // activity can call configure from this callback.
        mActivity.onIniFragment(this);
    }

    /**
     * Fills the UI with the given exercise.
     */
    public void configure(SelectiveExercise exercise) {
        // This needs the views from onCreateView, and calling it earlier throws
        // NullPointerException on mImage. The subtitle text is never set here, so its visibility
        // depends on the text the layout gives it.
        GYMLog.d(TAG, "configure, exercise : " + exercise);
        mExercise = exercise;
        mImage.setImageResource(exercise.getImageResId());
        mTitle.setText(exercise.getDescription());
        mBody.setText(exercise.getLongDescription());

        boolean hasTitle = true;
        // If no title/subtitle, reduce baseline of body.
        if (TextUtils.isEmpty(mTitle.getText())) {
            mTitle.setVisibility(View.GONE);
            hasTitle = false;
        } else {
            mTitle.setVisibility(View.VISIBLE);
            // getLineHeight already includes the current extra spacing, so this extra equals the
            // target minus the natural height. For example, a natural height of 32 px with a
            // target of 40 gives an extra of 8, and lines end up 40 px apart.
            mTitle.setLineSpacing(
                    mTitleLineSpacing - mTitle.getLineHeight()
                            + mTitle.getLineSpacingExtra(),
                    mTitle.getLineSpacingMultiplier());
        }
        setTopMargin(mTitle, mTitleMargin);

        boolean hasSubtitle = true;
        if (TextUtils.isEmpty(mSubtitle.getText())) {
            mSubtitle.setVisibility(View.GONE);
            hasSubtitle = false;
        } else {
            mSubtitle.setVisibility(View.VISIBLE);
            if (hasTitle) {
                // Margin = gap + subtitle ascent - title descent. For example, a gap of 30, an
                // ascent of -20 and a descent of 6 give 4 px, and 6 + 4 + 20 places the subtitle
                // baseline 30 px below the title baseline.
                setTopMargin(mSubtitle, mUnderTitleBaselineMargin +
                        mSubtitleFontMetricsInt.ascent - mTitleFontMetricsInt.descent);
            } else {
                // Without a title, the subtitle takes the top position with no extra margin.
                setTopMargin(mSubtitle, 0);
            }
        }

        if (TextUtils.isEmpty(mBody.getText())) {
            mBody.setVisibility(View.GONE);
        } else {
            mBody.setVisibility(View.VISIBLE);
            mBody.setLineSpacing(
                    mBodyLineSpacing - mBody.getLineHeight() + mBody.getLineSpacingExtra(),
                    mBody.getLineSpacingMultiplier());
            // The body's baseline gap is measured from the nearest visible line above it: the
            // subtitle first, then the title. When neither is visible, the body gets no margin.
            if (hasSubtitle) {
                setTopMargin(mBody, mUnderSubtitleBaselineMargin +
                        mBodyFontMetricsInt.ascent - mSubtitleFontMetricsInt.descent);
            } else if (hasTitle) {
                setTopMargin(mBody, mUnderTitleBaselineMargin +
                        mBodyFontMetricsInt.ascent - mTitleFontMetricsInt.descent);
            } else {
                setTopMargin(mBody, 0);
            }
        }
    }

    private FontMetricsInt getFontMetricsInt(TextView textView) {
        // The Paint is built from the view's own text size and typeface, so its metrics match what
        // the view draws.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(textView.getTextSize());
        p.setTypeface(textView.getTypeface());
        return p.getFontMetricsInt();
    }

    private void setTopMargin(TextView textView, int topMargin) {
        // This assumes the parent supplies margin-capable layout params; otherwise the cast throws
        // ClassCastException.
        MarginLayoutParams lp = (MarginLayoutParams) textView.getLayoutParams();
        lp.topMargin = topMargin;
        // Setting the params again requests a new layout, which makes the changed margin take
        // effect.
        textView.setLayoutParams(lp);
    }

}
