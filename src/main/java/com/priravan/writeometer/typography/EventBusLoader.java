package com.priravan.writeometer.typography;

import android.content.Context;

import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers with the event bus when created and unregisters in onReset(); each NovelDatabaseHelper.DbUpdateEvent
 * event triggers a reload.
 */
public abstract class EventBusLoader<D> extends android.support.v4.content.AsyncTaskLoader<D> {
    public EventBusLoader(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    /**
     * The handler runs on the main thread, as the annotation requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDbUpdate(NovelDatabaseHelper.DbUpdateEvent event) {
        onContentChanged();
    }

    public void reload() {
        onContentChanged();
    }

    @Override
    public D loadInBackground() {
        return loadData();
    }

    private D data;

    // Loads the data on the background thread.
    protected abstract D loadData();

    // Delivers cached data right away and reloads when content changed or nothing is cached.
    @Override
    protected void onStartLoading() {
        if (data != null) {
            this.deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            this.forceLoad();
        }
    }

    @Override
    public void deliverResult(D data) {
        // The result is cached even when it is not delivered, so the next start can hand it over
        // at once.
        this.data = data;
        if (this.isStarted())
            super.deliverResult(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        EventBus.getDefault().unregister(this);
        data = null;
    }
}
