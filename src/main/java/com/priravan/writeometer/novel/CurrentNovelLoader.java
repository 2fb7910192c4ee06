/*
 * Loads the novel a screen should show: the requested id if that novel exists and isn't archived,
 * otherwise the first active novel from NovelDao.getActiveNovels. It reloads through
 * onContentChanged when a NovelUpdateEvent matches the remembered id.
 */
package com.priravan.writeometer.novel;

import android.content.Context;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.priravan.writeometer.typography.EventBusLoader;

public class CurrentNovelLoader extends EventBusLoader {
    private long novelId;
    private final NovelDao dao;

    public CurrentNovelLoader(Context context, long novelId) {
        super(context);
        this.novelId = novelId;
        dao = new NovelDao(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNovelsUpdate(NovelDao.NovelUpdateEvent event) {
        if (event.matches(novelId)) {
            onContentChanged();
        }
    }

    @Override
    protected Object loadData() {
        return findCurrentNovel();
    }

    /**
     * A negative novelId skips the direct lookup. The fallback overwrites novelId, so later events
     * for the substituted novel trigger reloads. With no active novels it returns null and keeps
     * novelId unchanged.
     */
    protected Novel findCurrentNovel() {
        Novel novel = null;
        if (novelId >= 0) {
            novel = dao.getNovel(novelId);
            if (novel != null && novel.isArchived()) {
                novel = null;
            }
        }
        if (novel == null) {
            List<Novel> activeNovels = dao.getActiveNovels();
            if (!activeNovels.isEmpty()) {
                novel = activeNovels.get(0);
                novelId = novel.getId();
            }
        }
        return novel;
    }
}
