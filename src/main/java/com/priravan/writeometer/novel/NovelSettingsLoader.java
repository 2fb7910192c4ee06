/*
 * Builds a NovelSummary for one novel on each load and reloads it through onContentChanged when a
 * matching NovelUpdateEvent arrives. Both build paths read the novel with NovelDao.getNovel and
 * create a fresh NovelProgress over an EntryRepository; the progress field keeps the latest one.
 * The progress build adds goals, today's count, the rounded daily average and a pace verdict from
 * the remaining count and the days left.
 */
package com.priravan.writeometer.novel;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.typography.EventBusLoader;

/**
 * Builds NovelSummary for one novel. mode selects the overview or the progress fields.
 */
public class NovelSettingsLoader extends EventBusLoader {
    private final NovelDao dao;
    private final long novelId;
    private final LoadMode mode;
    private NovelProgress progress;

    public NovelSettingsLoader(NovelDao dao, long novelId, LoadMode mode) {
        super(dao.getContext());
        this.novelId = novelId;
        this.dao = dao;
        this.mode = mode;
    }

    /**
     * Only events for this novel, or broadcasts with a negative id, lead to onContentChanged().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNovelsUpdate(NovelDao.NovelUpdateEvent event) {
        if (event.matches(novelId)) {
            onContentChanged();
        }
    }

    @Override
    public Object loadData() {
        return buildSettings();
    }

    public NovelSummary buildSettings() {
        if (mode == LoadMode.FOR_OVERVIEW) {
            return buildOverviewSettings();
        } else {
            return buildProgressSettings();
        }
    }

    /**
     * Fills only progress (here total guavas, not words), novel, deadline, time status and days
     * left; everything else keeps the defaults.
     */
    private NovelSummary buildOverviewSettings() {
        NovelSummary.Builder builder = NovelSummary.defaults();
        Novel novel = dao.getNovel(novelId);
        progress = new NovelProgress(new EntryRepository(getContext()), novel);
        builder.setProgress(progress.getTotalGuavas())
                .setNovel(novel)
                .setDeadline(novel.getDeadline())
                .setTimeStatus(progress.getStatus())
                .setDaysLeft(progress.getDaysToDeadline());
        return builder.build();
    }

    /**
     * Unlike the overview, progress here is novel.getTotalCount(). Days left is stored as the raw
     * value, even though the switch later adjusts its local copy.
     */
    private NovelSummary buildProgressSettings() {
        NovelSummary.Builder builder = NovelSummary.defaults();
        Novel novel = dao.getNovel(novelId);
        progress = new NovelProgress(new EntryRepository(getContext()), novel);
        NovelProgress.Status status = progress.getStatus();
        int daysToDeadline = progress.getDaysToDeadline();

        builder.setNovel(novel)
                .setCountType(dao.getCountType(novelId))
                .setDailyProgress(progress.getWordsToday())
                .setDailyRate((int) Math.round(progress.getDailyAverage()))
                .setDailyGoal(novel.getDailyGoal())
                .setProgress(novel.getTotalCount())
                .setTotalGoal(novel.getTotalGoal())
                .setDeadline(novel.getDeadline())
                .setTimeStatus(status)
                .setDaysLeft(daysToDeadline);
        // PAST sets only the finish date, so pace stays NONE and dailyQuota stays 0.
        switch (status) {
            case PAST:
                builder.setFinishDate(progress.getFinishDate());
                break;
            case FUTURE:
            case TODAY:
                // Today counts as a writing day, so 3 days left spreads the remaining count over 4
                // days. The floor of that share decides the pace: 1001 remaining gives 250, which
                // is DELAYED only if the daily goal is below 250, while the quota shown is rounded
                // up to 251.
                daysToDeadline = daysToDeadline + 1;
                int quota = progress.getCountRemaining() / daysToDeadline;
                NovelSummary.PaceStatus paceStatus = quota > novel.getDailyGoal() ?
                        NovelSummary.PaceStatus.DELAYED : NovelSummary.PaceStatus.ON_TIME;
                // rounded up
                builder.setDailyQuota((progress.getCountRemaining() + daysToDeadline - 1) / daysToDeadline)
                        .setPaceStatus(paceStatus)
                        .setFinishDate(progress.getFinishDate());
                break;
        }
        return builder.build();
    }

    public enum LoadMode {FOR_OVERVIEW, FOR_PROGRESS}
}
