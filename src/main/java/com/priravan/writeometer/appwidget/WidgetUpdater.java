/*
 * Builds the home-screen widget view for one novel and hands it to AppWidgetManager. updateWidget
 * fills a RemoteViews with the title, tap actions for the timer and new-entry screens, an optional
 * launcher button, and a words-against-goal line with a progress bar, then publishes it under the
 * widget's id. updateForNovel looks up every widget linked to a novel and runs updateWidget on
 * each. Both constructors take the Context from the NovelDao, so the DAO and the views always
 * share one context.
 */
package com.priravan.writeometer.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.entry.AddEntryActivity;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.timer.TimerActivity;

public class WidgetUpdater {
    private final NovelDao novelDao;
    private final Context context;

    public WidgetUpdater(NovelDao novelDao) {
        this.novelDao = novelDao;
        this.context = this.novelDao.getContext();
    }

    public WidgetUpdater(Context context) {
        // Builds its own NovelDao from the given context; the context kept is the one that DAO
        // reports, not the argument itself.
        this.novelDao = DataFactory.createNovelRepositoryFromContext(context);
        this.context = this.novelDao.getContext();
    }

    public void updateWidget(WidgetItem widgetItem, AppWidgetManager appWidgetManager) {
        final RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.appwidget);

        Novel novel = widgetItem.getNovel();

        // The launcher button is only shown on wide widgets; hiding it with GONE rather than
        // INVISIBLE lets the other views take its space.
        if (this.isWideEnough(widgetItem, appWidgetManager)) {
            views.setViewVisibility(R.id.widget_launcher, View.VISIBLE);
            Intent launcherIntent = new Intent(this.context, DrawerActivity.class);
            launcherIntent.setAction(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and no flags are used here, so every widget gets an equivalent
            // PendingIntent for the same launcher intent.
            PendingIntent launcherPendingIntent = PendingIntent.getActivity(
                    this.context, 0, launcherIntent, 0);
            views.setOnClickPendingIntent(R.id.widget_launcher, launcherPendingIntent);
        } else {
            views.setViewVisibility(R.id.widget_launcher, View.GONE);
        }

        views.setOnClickPendingIntent(
                R.id.widget_timer, TimerActivity.createStartPendingIntent(this.context, novel.getId()));
        views.setOnClickPendingIntent(
                R.id.widget_entry, AddEntryActivity.createPendingIntent(this.context, novel.getId()));
        views.setTextViewText(R.id.widget_title, novel.getTitle());

        // When bit 0 of the flags is clear, today's words are shown against the daily goal; when it
        // is set, the total count is shown against the total goal. For example, 350 words today with
        // a goal of 1000 gives "350/1000" and a bar at 35%.
        if ((widgetItem.getOptions() & (1 << 0)) == 0) {
            // A repository is created on each update to read today's word total for this novel.
            EntryRepository entryRepository = new EntryRepository(this.context);
            final int todayWords = entryRepository.getTodayWordCount(novel.getId());
            views.setTextViewText(R.id.widget_words, String.valueOf(todayWords)
                    + "/" + String.valueOf(novel.getDailyGoal()));
            views.setProgressBar(R.id.widget_progress, novel.getDailyGoal(), todayWords, false);
        } else {
            views.setTextViewText(R.id.widget_words, String.valueOf(novel.getTotalCount())
                    + "/" + String.valueOf(novel.getTotalGoal()));
            views.setProgressBar(R.id.widget_progress, novel.getTotalGoal(), novel.getTotalCount(), false);
        }

        // Replaces whatever the widget showed before with this full set of views.
        appWidgetManager.updateAppWidget(widgetItem.getAppWidgetId(), views);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isWideEnough(WidgetItem widgetItem, AppWidgetManager appWidgetManager) {
        // Defaults to wide, so the launcher shows below API 16, when the host gives no options, or
        // when the minimum width is absent.
        boolean isWideEnough = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetItem.getAppWidgetId());
            if (options != null) {
                if (options.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) {
                    int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                    // The minimum width is in dp; for example, 180 gives false and hides the
                    // launcher, while 250 gives true.
                    isWideEnough = minWidth > 200;
                }
            }
        }
        return isWideEnough;
    }

    public void updateForNovel(NovelDatabaseHelper helper, long novelId) {
        // Widgets are looked up through the given database helper, while the updates use this
        // updater's context.
        WidgetDao widgetDao = DataFactory.createAppWidgetRepository(helper);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        for (final WidgetItem widgetItem : widgetDao.findByNovel(novelId)) {
            this.updateWidget(widgetItem, appWidgetManager);
        }
    }
}
