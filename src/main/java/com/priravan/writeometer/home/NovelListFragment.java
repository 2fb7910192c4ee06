/*
 * Base for screens that show novels in a vertical RecyclerView and keep the list current through a
 * loader. onCreate obtains the NovelDao, and onCreateView inflates the subclass layout and
 * installs the adapter from createAdapter(). onActivityCreated then starts loader 0, and
 * onLoadFinished pushes each result into that adapter. Subclasses pick the layout and may replace
 * the adapter or the loader. The default loader returns active novels and reloads on each
 * NovelUpdateEvent.
 */
package com.priravan.writeometer.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrotix.widget.SpacingItemDecoration;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.ui.DensityUtils;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.typography.EventBusLoader;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Base class for fragments that display a list of novels.
 */

public abstract class NovelListFragment extends TrackedFragment implements
    LoaderManager.LoaderCallbacks<List<Novel>>, ItemClickListener {

  private NovelsAdapter adapter;
  private NovelDao novels;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Until onCreate runs, getNovels() returns null, so subclasses must not use it earlier in the
    // lifecycle.
    novels = DataFactory.createNovelRepositoryFromContext(getActivity());
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View view = inflater.inflate(getLayoutResId(), container, false);
    // Every subclass layout must contain a RecyclerView with id recycler, or this cast and the
    // setup below fail.
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // The gap between rows is given as 16dp and converted to pixels before SpacingItemDecoration
    // gets it.
    int spacing = DensityUtils.dpToPx(getActivity(), 16f);
    recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
    // Built with each new view through the overridable hook. onLoadFinished depends on it
    // existing, which holds because onCreateView runs before onActivityCreated starts the loader.
    adapter = createAdapter();
    recyclerView.setAdapter(adapter);
    return view;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Initialize loader so it can send updates
    getLoaderManager().initLoader(0, null, this);
  }

  protected NovelsAdapter createAdapter() {
    return new NovelsAdapter(getActivity(), this);
  }

  @Override public android.support.v4.content.Loader<List<Novel>> onCreateLoader(int id, Bundle args) {
    return new NovelListLoader(getActivity());
  }

  @Override public void onLoadFinished(android.support.v4.content.Loader<List<Novel>> loader, List<Novel> novels) {
    adapter.setNovels(novels);
  }

  @Override public void onLoaderReset(android.support.v4.content.Loader<List<Novel>> loader) {
  }

  protected abstract int getLayoutResId();

  protected NovelsAdapter getAdapter() {
    return adapter;
  }

  protected NovelDao getNovels() {
    return novels;
  }

  public static class NovelListLoader extends EventBusLoader {

    private final NovelDao novels;

    @Override protected Object loadData() {
      return loadNovels();
    }

    NovelListLoader(Context context) {
      super(context);
      novels = new NovelDao(context);
    }

    /**
     * Runs on the main thread. onContentChanged() makes a started loader load again, so every
     * posted NovelUpdateEvent refreshes the list.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN) public void onNovelsUpdate(NovelDao.NovelUpdateEvent event) {
      onContentChanged();
    }

    protected List<Novel> loadNovels() {
      // Subclass hook for the query; loadData() returns whatever this yields.
      return novels.getActiveNovels();
    }
  }
}
