/*
 * Loads the chart for one novel through EventBusLoader. loadData builds it from the entry
 * repository and the novel repository. An update event for the same novel triggers a reload on the
 * main thread.
 */
package com.priravan.writeometer.chart;

import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.entry.Entry;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.typography.EventBusLoader;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChartLoader extends EventBusLoader {

    private final EntryRepository dataSource;
    /**
     * One builder is reused across loads; build resets its run and date state at the start of each
     * call.
     */
    private final ChartBuilder builder;
    private final long novelId;

    public ChartLoader(EntryRepository dataSource,
                       long novelId) {
        super(dataSource.getContext());
        this.dataSource = dataSource;
        this.novelId = novelId;
        builder = new ChartBuilder();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNovelsUpdate(NovelDao.NovelUpdateEvent event) {
        if (event.matches(novelId)) {
            reload();
        }
    }

    protected ChartData buildChart() {
        Novel novel = DataFactory
                .createNovelRepositoryFromContext(dataSource.getContext()).getNovel(novelId);
        if (novel == null) {
            throw new IllegalStateException();
        }

        List<ChartEntry> dateEntries = dataSource.getChartData(novelId);
        // The first entry is fetched only when there is log data, and is passed as the builder's
        // previous entry.
        Entry firstEntry =
                dateEntries.isEmpty() ? null : dataSource.getFirstEntry(novelId);

        return builder.build(dateEntries, firstEntry, novel);
    }

    @Override
    protected Object loadData() {
        return buildChart();
    }
}
