/*
 * Turns one novel's entries into list rows and rebuilds them when that novel changes. loadData
 * delegates to buildRows, which reads the repository's entries once, marks where each date's group
 * ends, and returns the rows reversed inside an EntryRows wrapper. onNovelsUpdate calls
 * onContentChanged only when the event matches this loader's novelId.
 */
package com.priravan.writeometer.entry;

import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.typography.EventBusLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EntryListLoader extends EventBusLoader {
    private final long novelId;
    private final EntryRepository repository;

    public EntryListLoader(EntryRepository repository, long novelId) {
        super(repository.getContext());
        this.repository = repository;
        this.novelId = novelId;
    }

    @Override
    protected Object loadData() {
        return buildRows();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNovelsUpdate(NovelDao.NovelUpdateEvent event) {
        // Updates for other novels are ignored, so only changes to this list trigger a reload.
        if (event.matches(novelId)) {
            onContentChanged();
        }
    }

    protected EntryRows buildRows() {
        List<EntryRow> rows = new ArrayList<>();

        // Each entry's row is added one step late, once the next entry shows whether its date
        // continues. currentCount is the running sum for the date through prev. Entries A(day1,
        // 100), B(day1, 50), C(day2, 30) give A(false, 100), B(true, 150), C(true, 30). Reversed
        // this becomes C, B, A, so the flagged row leads its day with the day's full total. An
        // empty list yields no rows.
        Entry prev = null;
        int currentCount = 0;
        for (Entry entry : repository.getEntries(novelId)) {
            if (prev == null) {
                currentCount = entry.getWordCount();
            } else if (!prev.getDate().equals(entry.getDate())) {
                rows.add(EntryRow.create(prev, true, currentCount));
                currentCount = entry.getWordCount();
            } else {
                rows.add(EntryRow.create(prev, false, currentCount));
                currentCount += entry.getWordCount();
            }

            prev = entry;
        }

        if (prev != null) {
            rows.add(EntryRow.create(prev, true, currentCount));
        }

        Collections.reverse(rows);

        return new EntryRows(rows);
    }


    static class EntryRows {
        private List<EntryRow> rows;

        public EntryRows(List<EntryRow> rows) {
            this.rows = rows;
        }

        public List<EntryRow> getRows() {
            return this.rows;
        }
    }
}
