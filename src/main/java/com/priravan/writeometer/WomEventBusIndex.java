/*
 * Precomputed EventBus subscriber index that records, for each subscribing class, which method
 * receives which event type and on which thread, so EventBus can look up subscriber methods in
 * this table when a class registers. The static block fills one map when the class loads, putIndex
 * keys each entry by its subscriber class, and getSubscriberInfo answers EventBus's lookups from
 * that map. Each entry lists a single method and delivers on the main thread. Loaders and
 * fragments listen for novel, database, gift and word-selection events, DrawerActivity listens for
 * guava updates, and TimerFragment listens for novel selection.
 */
package com.priravan.writeometer;

import com.priravan.writeometer.chart.ChartLoader;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.entry.EntryListLoader;
import com.priravan.writeometer.gift.GiftRepository;
import com.priravan.writeometer.gift.GiftsFragment;
import com.priravan.writeometer.home.ArchivedNovelsFragment;
import com.priravan.writeometer.home.NovelListFragment;
import com.priravan.writeometer.novel.CurrentNovelLoader;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettingsLoader;
import com.priravan.writeometer.novel.NovelStatsLoader;
import com.priravan.writeometer.timer.TimerFragment;
import com.priravan.writeometer.toolbox.BaseFragment;
import com.priravan.writeometer.toolbox.DictionaryFragment;
import com.priravan.writeometer.toolbox.ThesaurusFragment;
import com.priravan.writeometer.toolbox.ToolboxFragment;
import com.priravan.writeometer.typography.EventBusLoader;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class WomEventBusIndex implements SubscriberInfoIndex {

    /**
     * Keyed by the exact subscriber class; a second putIndex for the same class would replace the
     * first entry.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX =
            new HashMap<>();

    static {

        // The true flag lets EventBus go on to the superclass when collecting subscriber methods.
        // The method is looked up by this name and event type, so renaming a subscriber method or
        // changing its parameter type requires the same change to its entry here.
        putIndex(new SimpleSubscriberInfo(NovelStatsLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onNovelsUpdate", NovelDao.NovelUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ChartLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onNovelsUpdate", NovelDao.NovelUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ThesaurusFragment.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onWordSelected", BaseFragment.WordSelectedEvent.class, ThreadMode.MAIN),
        }));

        // Nested loader classes such as this one are indexed by their own Class object, separately
        // from the fragment that contains them.
        putIndex(new SimpleSubscriberInfo(ArchivedNovelsFragment.ArchivedNovelsLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onNovelsUpdate", NovelDao.NovelUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DictionaryFragment.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onWordSelected", BaseFragment.WordSelectedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ToolboxFragment.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onWordSelected", BaseFragment.WordSelectedEvent.class, ThreadMode.MAIN),
        }));

        // Both gift loaders, this one and TimerFragment.GiftLoader below, react to
        // GiftRepository's GiftsChangedEvent.
        putIndex(new SimpleSubscriberInfo(GiftsFragment.GiftsLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onGiftsUpdate", GiftRepository.GiftsChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DrawerActivity.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onUpdateGuavas", DrawerActivity.GuavasUpdatedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(NovelSettingsLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onNovelsUpdate", NovelDao.NovelUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(NovelListFragment.NovelListLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onNovelsUpdate", NovelDao.NovelUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EventBusLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onDbUpdate", NovelDatabaseHelper.DbUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CursorLoaderBase.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onDbUpdate", NovelDatabaseHelper.DbUpdateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(TimerFragment.GiftLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onGiftsUpdate", GiftRepository.GiftsChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CurrentNovelLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onNovelsUpdate", NovelDao.NovelUpdateEvent.class, ThreadMode.MAIN),
        }));

        // TimerFragment is registered for novel selection, while its nested GiftLoader has its own
        // entry for gift changes.
        putIndex(new SimpleSubscriberInfo(TimerFragment.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onNovelSelected", DrawerActivity.NovelSelectedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(EntryListLoader.class,
                true, new SubscriberMethodInfo[] {
                    new SubscriberMethodInfo("onNovelsUpdate", NovelDao.NovelUpdateEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // The key is taken from the info object itself, so it always matches the class given to
        // SimpleSubscriberInfo.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not added above, including subclasses of listed classes,
        // because the lookup matches the exact Class object.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
