/*
 * Shows the writing log of one novel. It resolves the novel id from the arguments or the host
 * activity, loads that novel's entries through EntryListLoader, and hands the rows to a
 * LogAdapter. Adding or editing an entry starts another activity for a result, and the returned
 * timestamp lets the adapter flash that entry; after an add, the list also scrolls to it once the
 * reloaded rows arrive. An entry_date argument scrolls to and highlights that day on the first
 * load only. The menu's export item starts EntryExportingService with the novel's title and id,
 * and the novel id survives recreation through the saved state.
 */
package com.priravan.writeometer.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.NovelHost;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.data.EntryExportingService;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.Novel;

import org.joda.time.LocalDate;

public class LogFragment extends TrackedFragment
        implements LoaderManager.LoaderCallbacks<EntryListLoader.EntryRows>, LogAdapter.EntryListener {
    private EntryRepository dataStore;
    private NovelHost hostActivity;
    private LogAdapter entryAdapter;
    /**
     * -1 means no novel yet. onActivityCreated compares this with the resolved id to choose
     * between restarting and reusing the loader.
     */
    private long novelId = -1;
    private String novelTitle = "";
    @Bind(R.id.log_recycler_view) RecyclerView mRecyclerView;

    // Timestamp of the entry created by the last add entry action, so that
    // it can be scrolled to once the entries are reloaded
    private String pendingTimestamp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement NovelHost; the cast throws otherwise.
        this.hostActivity = (NovelHost) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no activity reference once detached.
        this.hostActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created once per fragment instance and handed to each EntryListLoader this fragment
        // creates.
        dataStore = DataFactory.createEntryRepository(getActivity());
        if (savedInstanceState != null) {
            // Restoring the old id lets onActivityCreated reuse the existing loader instead of
            // restarting it when the same novel is shown again.
            novelId = savedInstanceState.getLong("statnovel", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("statnovel", novelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.log_frag, container, false);
        ButterKnife.bind(this, layout);

        // Changes to item content won't change the RecyclerView's own size, so it can skip
        // relaying out itself.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        getHostActivity().setSupportActionBar(toolbar);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mRecyclerView through the view binder, so the destroyed view hierarchy is not
        // kept.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long newNovelId = resolveNovelId();
        // A non-positive id means there is no novel: nothing is loaded and no adapter is created.
        if (newNovelId <= 0) return;
        // restartLoader discards results for a previous novel. initLoader reuses an existing
        // loader with id 0, so its data survives recreation without a new query.
        if (novelId != newNovelId) {
            novelId = newNovelId;
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }

        // The adapter needs the novel's count unit for its labels, so it is built only once the
        // novel has been read.
        Novel novel = DataFactory.createNovelRepositoryFromContext(getActivity()).getNovel(novelId);
        if (novel != null) {
            setActionBarTitle(novel.getTitle());
            novelTitle = novel.getTitle();
            entryAdapter = new LogAdapter(this, novel.getCountUnit(), getContext());
            mRecyclerView.setAdapter(entryAdapter);
        }
    }

    private long resolveNovelId() {
        Bundle bundle = getArguments();
        // Arguments take priority, and the host's selected novel is used only when there are none.
        // A bundle without the key yields -1, which onActivityCreated treats as no novel.
        return bundle != null ? bundle.getLong("com.valrotix.writeometer.novelId", -1)
                : hostActivity.getSelectedNovelId();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.writing_log, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menuDownloadLog) {
            exportEntries();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void exportEntries() {
        Intent intent = new Intent(getActivity(), EntryExportingService.class);
        intent.putExtra("novelTitle", novelTitle)
                .putExtra("novelId", novelId);
        getActivity().startService(intent);
        trackEvent(new HitBuilders.EventBuilder("log", "download csv"));
    }

    @OnClick(R.id.add_log_entry_fab)
    public void onAddEntryClick() {
        Intent intent = new Intent(getActivity(), AddEntryActivity.class);
        intent.putExtra("com.valrotix.writeometer.novelId", novelId);
        // This request code is matched in onActivityResult to tell an add apart from an edit.
        startActivityForResult(intent, 42);
        trackEvent(new HitBuilders.EventBuilder("log", "add entry"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an add, the timestamp goes to the adapter to flash the row, and to this fragment
        // to scroll to it when the reloaded rows arrive. After an edit, only the flash is set and
        // no scroll follows.
        if (requestCode == 42 &&
                resultCode == Activity.RESULT_OK &&
                data != null) {
            String ts = data.getStringExtra("entry_timestamp");
            entryAdapter.setPendingTimestamp(ts);
            pendingTimestamp = ts;
        } else if (requestCode == 43 &&
                resultCode == Activity.RESULT_OK &&
                data != null) {
            String ts = data.getStringExtra("entry_timestamp");
            entryAdapter.setPendingTimestamp(ts);
        }
    }

    @Override
    protected String getScreenName() {
        return "Writing log";
    }

    @Override
    public Loader<EntryListLoader.EntryRows> onCreateLoader(int id, Bundle args) {
        // Loader id 0 is the only one used; the loader reads the current novelId's entries from
        // dataStore.
        return new EntryListLoader(dataStore, novelId);
    }

    @Override
    public void onLoadFinished(Loader<EntryListLoader.EntryRows> loader, EntryListLoader.EntryRows data) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("entry_date") != null) {
            // Scroll to the date passed in the arguments, only the first time
            LocalDate date = NovelDatabaseHelper.DATE_FORMAT.parseLocalDate(bundle.getString("entry_date"));
            entryAdapter.setEntriesScrollingTo(data.getRows(), date);
            // Nulling the key in the fragment's own arguments bundle makes later reloads,
            // including the one after an add, take the else branch.
            bundle.putString("entry_date", null);
        } else {
            entryAdapter.setEntries(data.getRows());
            // The scroll comes after setEntries so indexOfTimestamp searches the new rows. The
            // timestamp is cleared so a later reload doesn't scroll again.
            if (pendingTimestamp != null) {
                onScrollRequested(entryAdapter.indexOfTimestamp(pendingTimestamp));
                pendingTimestamp = null;
            }
        }
    }

    @Override
    public void onScrollRequested(int position) {
        // Negative positions, from a date or timestamp that was not found, are ignored.
        if (position < 0) return;
        int paddingPx = getContext().getResources()
                .getDimensionPixelSize(R.dimen.padding_large);
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // The offset places the row padding_large pixels below the top edge instead of flush
        // against it.
        manager.scrollToPositionWithOffset(position, paddingPx);
    }

    @Override
    public void onEntrySelected(long entryId) {
        Intent intent = new Intent(getActivity(), EditEntryActivity.class);
        intent.putExtra("com.valrotix.writeometer.entryId", entryId);
        intent.putExtra("com.valrotix.writeometer.novelId", novelId);
        // The timestamp this returns makes the adapter flash the edited entry.
        startActivityForResult(intent, 43);
    }

    /**
     * Nothing is released here; the adapter keeps the last list it was given.
     */
    @Override
    public void onLoaderReset(Loader<EntryListLoader.EntryRows> loader) {
    }
}
