/*
 * Reuses the novel list screen with its own layout and adapter setting, and forwards the id of a
 * tapped novel to the host activity, which must implement NovelSelectListener.
 */
package com.priravan.writeometer.appwidget;

import android.app.Activity;
import android.view.View;

import com.priravan.writeometer.R;
import com.priravan.writeometer.home.NovelListFragment;
import com.priravan.writeometer.home.NovelsAdapter;

/** Fragment that displays a list of novels that the user can choose from. */
public class NovelPickerFragment extends NovelListFragment {

    interface NovelSelectListener {
        void onNovelSelected(long novelId);
    }

    NovelSelectListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException at attach time if the activity lacks the interface.
        listener = (NovelSelectListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    protected NovelsAdapter createAdapter() {
        return new NovelsAdapter(getActivity(), this, 2);
    }

    @Override
    public void onItemClick(View view, int position, long novelId) {
        listener.onNovelSelected(novelId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.appwidget_config_novel;
    }
}
