package com.priravan.writeometer.appwidget;

import com.priravan.writeometer.novel.Novel;

/**
 * One home-screen widget: its app widget id, its option bits (bit 0 set shows the total instead of
 * the daily count) and the novel it shows.
 */
public class WidgetItem {
    private final int appWidgetId;
    private final int options;
    private final Novel novel;

    public WidgetItem(int appWidgetId, int options, Novel novel) {
        this.appWidgetId = appWidgetId;
        this.options = options;
        this.novel = novel;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public int getOptions() {
        return options;
    }

    public Novel getNovel() {
        return novel;
    }
}
