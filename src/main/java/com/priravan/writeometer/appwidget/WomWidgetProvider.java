/*
 * Keeps home-screen widgets in step with the widgets table. Update requests redraw each stored
 * widget, and a resize redraws that one widget. Removing a widget deletes its row, and onDisabled
 * clears the table once the last widget is gone.
 */
package com.priravan.writeometer.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.os.Bundle;

import com.priravan.writeometer.data.DataFactory;

public class WomWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetDao widgetDao = DataFactory.createAppWidgetRepositoryFromContext(context);
        WidgetUpdater updater = new WidgetUpdater(context);
        for (int appWidgetId : appWidgetIds) {
            WidgetItem widget = widgetDao.findWidget(appWidgetId);
            // Ids with no stored row, such as a widget whose configuration never finished, are
            // skipped.
            if (widget != null) {
                updater.updateWidget(widget, appWidgetManager);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // A size or option change is handled as a plain update of that single widget.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        WidgetDao widgetDao = DataFactory.createAppWidgetRepositoryFromContext(context);
        for (int widgetId : appWidgetIds) {
            widgetDao.delete(widgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Delete all widgets
        WidgetDao widgetDao = DataFactory.createAppWidgetRepositoryFromContext(context);
        widgetDao.deleteAll();
    }
}
