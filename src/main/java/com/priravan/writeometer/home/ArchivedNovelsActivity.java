/*
 * Shows archived novels, starting with the archive list. When a novel is picked through
 * ArchivedNovelListener, it swaps in that novel's info screen. The picked id is kept across
 * recreation so that navigate(NOVEL_INFO) can show it again; it stays -1 until something is
 * picked.
 */
package com.priravan.writeometer.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.priravan.writeometer.DrawerScreen;
import com.priravan.writeometer.NovelHost;
import com.priravan.writeometer.novel.NovelInfoFragment;
import com.priravan.writeometer.typography.SinglePaneActivity;

/**
 * Shows novels you've archived.
 */
public class ArchivedNovelsActivity extends SinglePaneActivity implements
        NovelHost, ArchivedNovelsFragment.ArchivedNovelListener {

    private long novelId = -1;

    @Override
    protected Fragment createFragment() {
        return new ArchivedNovelsFragment();
    }

    @Override protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // A missing key falls back to -1, the same "no selection" value the field starts with.
        novelId = state.getLong("ArchivedAct.novelId", -1);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("ArchivedAct.novelId", novelId);
    }

    @Override public void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override public void onNovelSelected(long novelId) {
        this.novelId = novelId;
        showFragment(NovelInfoFragment.newInstance(novelId));
    }

    @Override public boolean isShowingArchive() {
        return true;
    }

    /**
     * Status bar colour requests from hosted screens are ignored here.
     */
    @Override public void setStatusBarColor(int color) {
        // noop
    }

    /**
     * Only NOVEL_INFO is handled; every other screen is ignored by this host.
     */
    @Override public void navigate(DrawerScreen screen) {
        switch (screen) {
            case NOVEL_INFO:
                onNovelSelected(novelId);
                break;
        }
    }

    @Override public long getSelectedNovelId() {
        return novelId;
    }
}
