/*
 * Computes NovelStats for one novel on each load, from NovelDao, EntryRepository and a
 * NovelProgress built over both, and reloads when a matching NovelUpdateEvent arrives. Any
 * NullPointerException during the computation gives the default stats: zeros, WORDS and no lists.
 */
package com.priravan.writeometer.novel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.typography.EventBusLoader;

public class NovelStatsLoader extends EventBusLoader {

    private final NovelDao dao;
    private final EntryRepository entries;
    private final long novelId;
    private NovelProgress progress;

    /**
     * Both repositories share the given helper, so they read the same database.
     */
    public NovelStatsLoader(NovelDatabaseHelper dbHelper, long novelId) {
        super(dbHelper.getContext());
        this.novelId = novelId;
        dao = new NovelDao(dbHelper);
        entries = new EntryRepository(dbHelper);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNovelsUpdate(NovelDao.NovelUpdateEvent event) {
        if (event.matches(novelId)) {
            onContentChanged();
        }
    }

    @Override
    protected Object loadData() {
        return buildStats();
    }

    protected NovelStats buildStats() {
        NovelStats stats;
        try {
            stats = computeStats();
        } catch (NullPointerException e) {
            stats = NovelStats.defaultStats().build();
        }
        return stats;
    }

    /**
     * Weekly and monthly averages scale the unrounded daily average before rounding: 123.4 a day
     * gives 123, 864 and 3702. averagePerEntry divides as integers first, so 1000 words over 3
     * entries gives 333, and no entries gives 0.
     */
    private NovelStats computeStats() {
        progress = new NovelProgress(entries, dao.getNovel(novelId));
        int totalWords = entries.getTotalWordCount(novelId);
        double dailyAverage = progress.getDailyAverage();
        int rowCount = entries.countEntries(novelId);
        int averagePerEntry = rowCount < 1 ?
                0 : Math.round(totalWords / rowCount);
        return NovelStats.defaultStats()
                .setCountType(dao.getCountType(novelId))
                .setEntryCount(entries.countEntries(novelId))
                .setEmptyDays(progress.getEmptyDays())
                .setDailyAverage((int) Math.round(dailyAverage))
                .setWeeklyAverage((int) Math.round(dailyAverage * 7))
                .setMonthlyAverage((int) Math.round(dailyAverage * 30))
                .setAveragePerEntry(averagePerEntry)
                .setGuavaCounts(progress.getTopGuavaDays())
                .setDailyCounts(progress.getTopWordCountDays())
                .setDateRanges(progress.getWritingStreaks())
                .build();
    }
}
