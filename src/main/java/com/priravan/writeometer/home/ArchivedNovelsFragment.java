/*
 * Lists archived novels and lets the user open, restore or delete one through a popup menu on each
 * row. The base list fragment drives the loader and adapter, and this subclass swaps in an
 * ArchivedNovelsLoader that queries archived novels and reloads when a NovelUpdateEvent arrives.
 * Restore and delete write through the base class's NovelDao, show a toast and record an analytics
 * event. Opening a novel's info is handed to the host activity through ArchivedNovelListener. When
 * a load delivers an empty list, the host activity is finished.
 */
package com.priravan.writeometer.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.typography.EventBusLoader;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Displays all archived novels and gives options to unarchive or delete.
 */

public class ArchivedNovelsFragment extends NovelListFragment {

  /**
   * Holds the host activity cast to the callback. It is null again once onDetach() runs, so the menu
   * handlers only work while this field is set.
   */
  private ArchivedNovelListener listener;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement ArchivedNovelListener, or this cast throws
    // ClassCastException at attach time.
    listener = (ArchivedNovelListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    getHostActivity().setupToolbar(toolbar);
  }

  @Override
  public void onItemClick(View view, int position, long novelId) {
    // Clicking a row only opens the menu. The row's view anchors the popup, and novelId is carried
    // into the menu handler.
    showItemMenu(view, novelId);
  }

  private void showItemMenu(View view, final long novelId) {
    // Prepare popup menu
    final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
    popupMenu.inflate(R.menu.home_archived_context);
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true marks every item as handled, including ids the switch below does not
        // match.
        handleMenuItem(menuItem, novelId);
        return true;
      }
    });
    popupMenu.show();
  }

  private void handleMenuItem(MenuItem menuItem, long novelId) {
    switch (menuItem.getItemId()) {
      case R.id.menuNovelInfo:
        listener.onNovelSelected(novelId);
        break;
      case R.id.menuRestore:
        // The adapter is not touched here, so the row disappears only when the loader delivers a
        // new list.
        getNovels().setArchived(novelId, false);
        Toast.makeText(getActivity(), R.string.archived_restored, Toast.LENGTH_SHORT).show();
        trackEvent(new HitBuilders.EventBuilder("novels", "unarchive"));
        break;
      case R.id.menuNovelDelete:
        getNovels().deleteNovel(novelId);
        Toast.makeText(getActivity(), R.string.archived_deleted, Toast.LENGTH_SHORT).show();
        trackEvent(new HitBuilders.EventBuilder("novels", "delete"));
        break;
    }
  }

  @Override
  protected NovelsAdapter createAdapter() {
    return new NovelsAdapter(getActivity(), this, 1);
  }

  @Override public android.support.v4.content.Loader<List<Novel>> onCreateLoader(int id, Bundle args) {
    // Replaces the base loader so this screen lists archived novels instead of active ones.
    return new ArchivedNovelsLoader(getActivity());
  }

  @Override public void onLoadFinished(android.support.v4.content.Loader<List<Novel>> loader, List<Novel> novels) {
    super.onLoadFinished(loader, novels);
    // Close the screen once no archived novels remain
    if (novels.isEmpty()) {
      // The check runs after the base class has already given the list to the adapter. A reload
      // that finds no archived novels, for example after the last one is restored or deleted,
      // closes the whole activity.
      getActivity().finish();
    }
  }

  @Override protected int getLayoutResId() {
    return R.layout.home_archived_frag;
  }

  @Override protected String getScreenName() {
    return "Archived list";
  }

  interface ArchivedNovelListener {
    void onNovelSelected(long novelId);
  }

  /**
   * A new instance is built on each onCreateLoader call with its own NovelDao. loadData() runs the
   * archived query, and each NovelUpdateEvent delivered on the main thread calls
   * onContentChanged() so the loader fetches again.
   */
  public static class ArchivedNovelsLoader extends EventBusLoader {

    private final NovelDao novels;

    @Override protected Object loadData() {
      return loadNovels();
    }

    ArchivedNovelsLoader(Context context) {
      super(context);
      novels = new NovelDao(context);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN) public void onNovelsUpdate(NovelDao.NovelUpdateEvent event) {
      onContentChanged();
    }

    protected List<Novel> loadNovels() {
      return novels.getArchivedNovels();
    }
  }
}
