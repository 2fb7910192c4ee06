/*
 * Shows a novel's writing progress for today and overall, as two progress bars with numeric
 * labels, face icons and commentary lines. onActivityCreated picks a novel id from the arguments
 * or the host and starts loader 0. onCreateLoader builds a NovelSettingsLoader for mLastNovelId,
 * and onLoadFinished hands the resulting NovelSummary to bindProgress, which fills the labels and
 * commentary and animates both bars. mLastNovelId is shared by these steps and kept in the saved
 * state, so a recreated fragment showing the same novel reuses its loader instead of restarting
 * it.
 */
package com.priravan.writeometer.novel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priravan.writeometer.R;
import com.priravan.writeometer.NovelHost;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.data.DataFactory;

import java.text.NumberFormat;
import java.util.Locale;

public class NovelProgressFragment extends TrackedFragment
        implements LoaderManager.LoaderCallbacks<NovelSummary> {

    /**
     * These view fields are filled by ButterKnife from the novel_progress_frag layout in
     * onCreateView, and they are null again after onDestroyView.
     */
    @Bind(R.id.progress_today_value)
    TextView mProgressTodayTv;
    @Bind(R.id.progress_today_value_total)
    TextView mProgressTodayTotalTv;
    @Bind(R.id.progress_today_bar)
    ProgressBar mProgressTodayBar;

    @Bind(R.id.progress_overall_value)
    TextView mProgressOverallTv;
    @Bind(R.id.progress_overall_value_total)
    TextView mProgressOverallTotalTv;
    @Bind(R.id.progress_overall_bar)
    ProgressBar mProgressOverallBar;

    /**
     * The face icons start hidden or shown according to the layout; after that, animateProgressBar
     * and updateOverallProgress switch their visibility.
     */
    @Bind(R.id.progress_today_star)
    ImageView mTodayHappyFace;
    @Bind(R.id.progress_overall_star)
    ImageView mOverallHappyFace;

    @Bind(R.id.progress_overall_commentary)
    TextView mOverallCommentaryTv;
    @Bind(R.id.progress_today_commentary)
    TextView mTodayCommentaryTv;

    /**
     * Both formatters are created in onCreate using the default locale, so numbers get locale
     * grouping (12345 prints as "12,345" in US English) and dates print in the long date style.
     */
    private NumberFormat mNumberFormat;
    private org.joda.time.format.DateTimeFormatter mDateFormat;

    /**
     * A value of -1 means no novel has been loaded yet. onCreateLoader reads this field, so it
     * must hold the wanted id before a loader is created.
     */
    private long mLastNovelId = -1;

    private NovelHost mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement NovelHost, or this cast throws ClassCastException.
        mActivity = (NovelHost) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the id lets onActivityCreated recognise the same novel after recreation
            // and call initLoader instead of restartLoader.
            mLastNovelId = savedInstanceState.getLong("mLastNovelId", -1);
        }
        mNumberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        mDateFormat = org.joda.time.format.DateTimeFormat.longDate();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mLastNovelId", mLastNovelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.novel_progress_frag, container, false);
        // Binding happens here, before any load result can arrive, because bindProgress writes to
        // these fields.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, every @Bind field is null until onCreateView runs again.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        long novelId;
        Bundle args = getArguments();
        if (args != null) {
            // The default of -1 covers arguments that exist but have no novel id.
            novelId = args.getLong("com.valrotix.writeometer.novelId", -1);
        } else {
            novelId = -1;
        }
        // Falls back to the host's selected novel; mActivity is set at this point, because
        // onAttach runs before onActivityCreated.
        if (novelId == -1) {
            novelId = mActivity.getSelectedNovelId();
        }

        // When neither source yields an id, no loader starts and the views keep their layout
        // defaults.
        if (novelId != -1) {
            // a different novel than last time is loaded from scratch, the same one reuses the loader
            if (mLastNovelId != novelId) {
                // The id is assigned before restartLoader, because restartLoader calls
                // onCreateLoader, which reads mLastNovelId.
                mLastNovelId = novelId;
                getLoaderManager().restartLoader(0, null, this);
            } else {
                // initLoader reconnects to an existing loader 0 and, if that loader already has
                // data, delivers it again without loading anew.
                getLoaderManager().initLoader(0, null, this);
            }
        }
    }

    @Override
    public Loader<NovelSummary> onCreateLoader(int id, Bundle args) {
        // Each new loader gets a fresh repository built from the activity and asks for the
        // FOR_PROGRESS load mode.
        return new NovelSettingsLoader(DataFactory.createNovelRepositoryFromContext(getActivity()), mLastNovelId,
                NovelSettingsLoader.LoadMode.FOR_PROGRESS);
    }

    @Override
    public void
    onLoadFinished(Loader<NovelSummary> loader,
            NovelSummary settings) {
        // Every delivered summary rewrites the whole view, so a repeated delivery only replays the
        // bar animations.
        bindProgress(settings);
    }

    private void bindProgress(NovelSummary settings) {
        // With alwaysShowFace false, the face for today appears only once the quota is met: with a
        // quota of 500 and progress of 620 the bar fills to 500 and the face shows, while with
        // progress of 300 it stops at 300 and the face is hidden.
        animateProgressBar(mProgressTodayBar, mTodayHappyFace, settings.dailyProgress(),
                settings.dailyQuota(), false);
        mProgressTodayTv.setText(mNumberFormat.format(settings.dailyProgress()));
        // getQuantityString picks the plural form from the quota and inserts the formatted number,
        // so a quota of 1 and a quota of 500 can use different wording.
        String goalText = " / " +
                getResources().getQuantityString(
                        settings.countType().getSingularRes(),
                        settings.dailyQuota(),
                        mNumberFormat.format(settings.dailyQuota()));
        mProgressTodayTotalTv.setText(goalText);

        updateTodayCommentary(settings);

        mProgressOverallTv.setText(mNumberFormat.format(settings.progress()));

        goalText = " / " + getResources().getQuantityString(
                settings.countType().getSingularRes(),
                settings.totalGoal(),
                mNumberFormat.format(settings.totalGoal()));
        mProgressOverallTotalTv.setText(goalText);

        updateOverallCommentary(settings);

        updateOverallProgress(settings);
    }

    /**
     * The daily pace line is hidden once the novel is FINISHED or ARCHIVED; otherwise the pace
     * status decides what it shows.
     */
    private void updateTodayCommentary(NovelSummary settings) {
        NovelProgress.Status timeStatus = settings.timeStatus();
        if (timeStatus == NovelProgress.Status.FINISHED
                || timeStatus == NovelProgress.Status.ARCHIVED) {
            mTodayCommentaryTv.setVisibility(View.GONE);
            return;
        }

        switch (settings.paceStatus()) {
            case NONE:
                mTodayCommentaryTv.setVisibility(View.GONE);
                break;
            case DELAYED:
                // The DELAYED text fills in the quota, the current daily rate, the unit label and
                // the deadline, and is parsed as HTML so that markup in the string resource takes
                // effect.
                String badRate =
                        getContext().getString(R.string.novel_rate_bad,
                                mNumberFormat.format(settings.dailyQuota()),
                                mNumberFormat.format(settings.dailyRate()),
                                getUnitLabel(settings.novel()),
                                mDateFormat.print(settings.deadline()));
                mTodayCommentaryTv.setText(Html.fromHtml(badRate));
                mTodayCommentaryTv.setVisibility(View.VISIBLE);
                break;
            case ON_TIME:
                String goodRate =
                        getContext().getString(R.string.Novel_rate_good,
                                mNumberFormat.format(settings.dailyRate()),
                                getUnitLabel(settings.novel()));
                mTodayCommentaryTv.setText(Html.fromHtml(goodRate));
                mTodayCommentaryTv.setVisibility(View.VISIBLE);
                break;
            // Any pace value not listed above hides the line.
            default:
                mTodayCommentaryTv.setVisibility(View.GONE);
        }
    }

    /**
     * For an archived novel the overall line is hidden; for a finished one it shows a fixed
     * string; otherwise it shows the projected finish date, if there is one.
     */
    private void updateOverallCommentary(NovelSummary settings) {
        NovelProgress.Status timeStatus = settings.timeStatus();
        if (timeStatus == NovelProgress.Status.ARCHIVED) {
            mOverallCommentaryTv.setVisibility(View.GONE);
            return;
        } else if (timeStatus == NovelProgress.Status.FINISHED) {
            mOverallCommentaryTv.setText(getString(R.string.timer_WC_act_title));
            mOverallCommentaryTv.setVisibility(View.VISIBLE);
            return;
        }

        // Without a finish date there is nothing to show, so the line is hidden.
        if (settings.finishDate() == null) {
            mOverallCommentaryTv.setVisibility(View.GONE);
            return;
        }

        String finishDate = "";
        // The slow-rate wording is used when the pace is DELAYED or the time status is PAST, and
        // the current-rate wording in every other case; the long-format finish date is then
        // appended to it.
        if (settings.paceStatus() == NovelSummary.PaceStatus.DELAYED
                || timeStatus == NovelProgress.Status.PAST) {
            finishDate += getContext().getString(R.string.report_finish_date_at_slow_rate);
        } else {
            finishDate += getContext().getString(R.string.report_finish_date_at_curr_rate);
        }
        finishDate += mDateFormat.print(settings.finishDate());
        mOverallCommentaryTv.setText(finishDate);
        mOverallCommentaryTv.setVisibility(View.VISIBLE);
    }

    /**
     * ARCHIVED and PAST novels keep the current face image and use goal-based face visibility; any
     * other novel gets a face image chosen by pace, and that face is shown after the animation.
     */
    private void updateOverallProgress(final NovelSummary settings) {
        ProgressBar bar = mProgressOverallBar;
        NovelProgress.Status timeStatus = settings.timeStatus();
        if (timeStatus == NovelProgress.Status.ARCHIVED) {
            animateProgressBar(bar, mOverallHappyFace, settings.progress(),
                    settings.totalGoal(), false);
            return;
        } else if (timeStatus == NovelProgress.Status.PAST) {
            // Hidden up front so it stays hidden when progress is 0 and the animation listener
            // never runs.
            setFaceVisible(mOverallHappyFace, false);
            int progress = settings.progress();
            animateProgressBar(bar, mOverallHappyFace, progress, settings.totalGoal(), false);
            return;
        }

        // NONE and ON_TIME pick the happy face and DELAYED the sad one; a pace value not listed
        // keeps the previous image.
        switch (settings.paceStatus()) {
            case NONE:
                setFaceImage(mOverallHappyFace, true);
                break;
            case DELAYED:
                setFaceImage(mOverallHappyFace, false);
                break;
            case ON_TIME:
                setFaceImage(mOverallHappyFace, true);
                break;
        }
        animateProgressBar(bar, mOverallHappyFace, settings.progress(),
                settings.totalGoal(), true);
    }

    /**
     * The bar is reset to 0 and then animated to the lower of progress and max over 500 ms. For
     * example, with max 50000 and progress 12000 the bar stops at 12000, and the face is hidden
     * unless alwaysShowFace is true.
     */
    private void animateProgressBar(final ProgressBar bar, final ImageView face,
            final int progress, final int max, final boolean alwaysShowFace) {
        bar.setMax(max);
        bar.setProgress(0);
        // For progress 0 the bar stays at 0 and the face visibility is left unchanged.
        if (progress > 0) {
            ObjectAnimator anim = ObjectAnimator.ofInt(bar, "progress",
                    ((max < progress) ? max : progress));
            anim.setDuration(500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // This runs only when the animation ends, so until then the face keeps
                    // whatever visibility it had before.
                    setFaceVisible(face, alwaysShowFace || progress >= max);
                }
            });
            anim.start();
        }
    }

    /**
     * There is nothing to release here, because bindProgress copies values into the views and
     * keeps no reference to the summary.
     */
    @Override
    public void onLoaderReset(Loader<NovelSummary> loader) {
    }

    /**
     * GONE, rather than INVISIBLE, also frees the space the icon takes in the layout.
     */
    private void setFaceVisible(ImageView view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setFaceImage(ImageView view, boolean good) {
        if (view != null) {
            view.setImageResource(good ? R.drawable.ic_face_happy : R.drawable.ic_face_sad);
            view.setContentDescription(getString(good ? R.string.novel_desc_star
                    : R.string.novel_desc_sad_face));
        }
    }

    /**
     * The unit title is lower-cased in the default locale so it reads naturally in the middle of
     * the pace sentence.
     */
    private String getUnitLabel(Novel novel) {
        return getContext().getString(novel.getCountUnit().getTitleRes()).toLowerCase(Locale.getDefault());
    }
}
