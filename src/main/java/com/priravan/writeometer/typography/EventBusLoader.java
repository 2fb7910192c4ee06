package com.priravan.writeometer.typography;

import android.content.Context;

import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.c_2;
import org.greenrobot.eventbus.m;

/**
 * Registers with the event bus when created and unregisters in u(); each NovelDatabaseHelper.Empty
 * event triggers a reload.
 */
public abstract class EventBusLoader<D> extends android.support.v4.content.a_2<D> {
    public EventBusLoader(Context context) {
        super(context);
        c_2.a().a(this);
    }

    /**
     * The handler runs on the main thread, as the annotation requests.
     */
    @m(a = ThreadMode.MAIN)
    public void onDbUpdate(NovelDatabaseHelper.Empty event) {
        y();
    }

    @Override
    public D d() {
        return loadData();
    }

    private D data;

    // Loads the data on the background thread.
    protected abstract D loadData();

    // Delivers cached data right away and reloads when content changed or nothing is cached.
    @Override
    protected void m() {
        if (data != null) {
            this.b(data);
        }

        if (v() || data == null) {
            this.o();
        }
    }

    @Override
    public void b(D data) {
        // The result is cached even when it is not delivered, so the next start can hand it over
        // at once.
        this.data = data;
        if (this.i())
            super.b(data);
    }

    @Override
    protected void u() {
        super.u();
        c_2.a().b(this);
        data = null;
    }
}
