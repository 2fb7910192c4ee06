/*
 * Connects InspirationFragment's annotated fields and click handlers to the views of an inflated
 * layout. bind looks up each view by id in the given source, casts it to the field's type and
 * stores it on the target. It also attaches click listeners that call the fragment's
 * getInspirationWords and onWordnikBadgeClicked. unbind later clears the six view fields.
 */
package com.priravan.writeometer.toolbox;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

/**
 * A view binder for {@link com.priravan.writeometer.toolbox.InspirationFragment}
 */
public class InspirationFragment$$ViewBinder<T extends com.priravan.writeometer.toolbox.InspirationFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the layout lacks this id, so a
        // renamed id is caught at bind time rather than leaving a null field.
        view = finder.findRequiredView(source, R.id.words, "field 'mTvWords'");
        target.mTvWords = finder.castView(view, R.id.words, "field 'mTvWords'");
        view = finder.findRequiredView(source, R.id.get_words_button, "field 'mButtonGetWords' and method 'getInspirationWords'");
        target.mButtonGetWords = finder.castView(view, R.id.get_words_button, "field 'mButtonGetWords'");
        // The debouncing listener drops a second click that arrives while the first is still being
        // handled, so one quick double tap starts only one word fetch.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView
            ) {
                target.getInspirationWords();
            }
        });
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
        // No cast is needed because the field is declared as a plain View.
        target.mProgressBar = view;
        view = finder.findRequiredView(source, R.id.spinnerSaladType, "field 'mSpinnerSaladType'");
        target.mSpinnerSaladType = finder.castView(view, R.id.spinnerSaladType, "field 'mSpinnerSaladType'");
        view = finder.findRequiredView(source, R.id.spinnerSaladSize, "field 'mSpinnerSaladSize'");
        target.mSpinnerSaladSize = finder.castView(view, R.id.spinnerSaladSize, "field 'mSpinnerSaladSize'");
        view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
        target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
        // The badge gets a listener but no field, which is why unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.wordnik_badge, "method 'onWordnikBadgeClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View clickedView
            ) {
                target.onWordnikBadgeClicked();
            }
        });
    }

    /**
     * Only the fields are nulled; the listeners set in bind stay on the views and still refer to
     * the target.
     */
    @Override public void unbind(T target) {
        target.mTvWords = null;
        target.mButtonGetWords = null;
        target.mProgressBar = null;
        target.mSpinnerSaladType = null;
        target.mSpinnerSaladSize = null;
        target.mScrollView = null;
    }
}
