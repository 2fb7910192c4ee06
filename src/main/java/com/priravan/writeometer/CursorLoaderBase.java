package com.priravan.writeometer;

import android.content.Context;
import android.database.Cursor;

import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loader that reloads on every NovelDatabaseHelper.DbUpdateEvent and owns the cursor it holds, closing it
 * when it is replaced or reset.
 */
public abstract class CursorLoaderBase<E extends Cursor> extends android.support.v4.content.AsyncTaskLoader
{
    private E cursor;

    @Override @SuppressWarnings("unchecked") public void deliverResult(Object data)
    {
        swapCursor((E)data);
    }

    /**
     * Runs on the main thread for every database update event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onDbUpdate(NovelDatabaseHelper.DbUpdateEvent event)
    {
        onContentChanged();
    }

    /**
     * Replaces the current cursor, which gets closed if not the same as {@code data}.
     */
    public void swapCursor(E data)
    {
        // A cursor that arrives after reset is closed at once and never stored.
        if(isReset()) // The loader has been reset
        {
            if(data != null) data.close();
            return;
        }
        // The old cursor is closed only after the new one is stored and passed on.
        final Cursor oldCursor = cursor;
        cursor = data;

        if(isStarted()) super.deliverResult(data);

        // Left open when it is the same cursor as the new one; skipped when already closed.
        if(oldCursor != null && oldCursor != data && !oldCursor.isClosed()) oldCursor.close();
    }

    @Override protected void onStartLoading()
    {
        if(cursor != null) swapCursor(cursor);
        if(takeContentChanged() || cursor == null) forceLoad();
    }

    @Override protected void onStopLoading()
    {
        cancelLoad();
    }

    @Override protected void onReset()
    {
        super.onReset();
        EventBus.getDefault().unregister(this);
        onStopLoading();
        // The cursor is closed and cleared last, so a later start loads from scratch.
        if(cursor != null && !cursor.isClosed()) cursor.close();
        cursor = null;
    }

    protected CursorLoaderBase(Context context)
    {
        super(context);
        EventBus.getDefault().register(this);
    }

}
