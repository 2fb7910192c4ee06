/*
 * Runs when an app widget is placed. It chooses a novel, directly if only one active novel exists
 * or through NovelPickerFragment otherwise, then opens ConfigDialogFragment for the display
 * options. When the options arrive it saves the widget row, draws the widget once and returns
 * RESULT_OK with the widget id. Any earlier exit leaves the result canceled.
 */
package com.priravan.writeometer.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;

import java.util.List;

public class WidgetConfigureAct extends TrackedActivity
        implements NovelPickerFragment.NovelSelectListener,
        ConfigDialogFragment.OnOptionsSelectedListener {
    private int widgetId;
    private NovelDao novelDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, so backing out or finishing early reports a canceled configuration to the
        // widget host.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_single_pane);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // With no extras, widgetId keeps its default of 0, which equals INVALID_APPWIDGET_ID, so
        // the activity also finishes in that case.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        novelDao = new NovelDao(this);
        // On recreation the fragment manager restores the picker or dialog, so they are not added
        // a second time.
        if (savedInstanceState != null) {
            return;
        }

        List<Novel> activeNovels = novelDao.getActiveNovels();
        if (activeNovels.isEmpty()) {
            Toast.makeText(this, R.string.widget_no_novels, Toast.LENGTH_LONG).show();
            finish();
        } else if (activeNovels.size() == 1) {
            onNovelSelected(activeNovels.get(0).getId());
        } else {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new NovelPickerFragment()).commit();
        }
    }

    @Override
    public void onNovelSelected(long novelId) {
        ConfigDialogFragment dialog = ConfigDialogFragment.newInstance(novelId);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    protected String getScreenName() {
        return "Widget config";
    }

    @Override
    public void onOptionsSelected(Novel novel, int widgetOptions) {
        WidgetItem widgetItem = new WidgetItem(widgetId, widgetOptions, novel);
        WidgetDao widgetDao = DataFactory.createAppWidgetRepositoryFromContext(this);
        // Stored before the first draw so that later updates from WomWidgetProvider can find this
        // widget by its id.
        widgetDao.insert(widgetItem);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        WidgetUpdater updater = new WidgetUpdater(novelDao);
        updater.updateWidget(widgetItem, appWidgetManager);

        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
