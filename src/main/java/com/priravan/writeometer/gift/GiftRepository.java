/*
 * Stores gifts in a SQLite table through the shared database helper. createTables and
 * insertExamples build the schema and sample rows, the query methods turn rows into Gift objects
 * through GiftCursor, and each write method changes rows and then calls notifyChanged. Deleting
 * only sets a flag, so the list queries filter on deleted=0. A gift counts as bought when its
 * last_buy date equals today's local date, which insert and the examples avoid by storing
 * yesterday's date.
 */
package com.priravan.writeometer.gift;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Repository for gifts
 */
public final class GiftRepository {
    private final NovelDatabaseHelper dbHelper;

    /**
     * Names of the gifts table's columns apart from _id, matching the schema built in
     * createTables.
     */
    public static final String[] COLUMNS = new String[] {
            "gift_name",
            "cost",
            "num_buys",
            "last_buy",
            "deleted",
            "updated_at",
            "global_id"
    };

    public GiftRepository(NovelDatabaseHelper databaseHelper) {
        dbHelper = databaseHelper;
    }

    public GiftRepository(Context ctx) {
        this(NovelDatabaseHelper.getInstance(ctx));
    }

    /**
     * Builds the gifts table with an index on the deleted flag and an update trigger. global_id
     * defaults to a random non-negative integer and updated_at to the current Unix time in
     * seconds.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gifts("
                + "_id INTEGER PRIMARY KEY, "
                + "global_id INTEGER UNIQUE NOT NULL DEFAULT (abs(random())), "
                + "deleted INTEGER NOT NULL DEFAULT 0, "
                + "gift_name TEXT NOT NULL, "
                + "cost INTEGER NOT NULL, "
                + "num_buys INTEGER NOT NULL DEFAULT 0, "
                + "last_buy TEXT NOT NULL, "
                + "updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')) "
                + ")"
        );

        db.execSQL("CREATE INDEX gifts_deleted_index ON gifts(deleted)");

        // Before each update of a row, the trigger sets that row's updated_at to the current Unix
        // seconds, so writers never set it themselves.
        db.execSQL("CREATE TRIGGER update_gifts BEFORE UPDATE ON gifts BEGIN "
                + "UPDATE gifts SET updated_at = strftime('%s', 'now') WHERE _id = old._id; "
                + "END");
    }

    /**
     * One ContentValues is reused for all three inserts. last_buy is set once to yesterday and
     * kept, while name and cost are overwritten each time, so no example reads as bought today.
     */
    public static void insertExamples(SQLiteDatabase db, Context ctx) {
        // add some gift examples
        ContentValues gift = new ContentValues();
        gift.put("last_buy", NovelDatabaseHelper.DateFormatter.format(new org.joda.time.DateTime().minusDays(1)) );
        gift.put("gift_name", ctx.getString(R.string.gift_example_1));
        gift.put("cost", 1);
        db.insert("gifts", null, gift);

        gift.put("gift_name", ctx.getString(R.string.gift_example_2));
        gift.put("cost", 2);
        db.insert("gifts", null, gift);

        gift.put("gift_name", ctx.getString(R.string.gift_example_3));
        gift.put("cost", 1);
        db.insert("gifts", null, gift);
    }

    public List<Gift> getAll() {

        List<Gift> gifts = new ArrayList<>();
        // bought is 1 only when last_buy falls on today's local date. In the ordering,
        // never-bought gifts come first because SQLite sorts numbers before text, and their
        // negated julian day puts the most recent last_buy first. Gifts with purchases follow,
        // sorted by last_buy text in ascending order.
        Cursor cursorObject = dbHelper.getReadableDatabase().rawQuery("SELECT _id, gift_name, " +
                "cost, " +
                "(date(last_buy) == date('now', 'localtime')) AS bought " +
                "FROM gifts WHERE deleted=0 " +
                "ORDER BY CASE WHEN num_buys=0 then julianday(last_buy) * -1 ELSE last_buy END", null);
        GiftCursor curs =  new GiftCursor(cursorObject);
        while (curs.moveToNext()) {
            gifts.add(curs.getGift());
        }
        cursorObject.close();
        return gifts;
    }

    /**
     * Uses the same filter and order as getAll, limited further to gifts not bought today whose
     * cost is at most availablePoints. For example, with 3 points a gift costing 4 is left out.
     */
    public List<Gift> getAffordable(int availablePoints) {

        List<Gift> gifts = new ArrayList<>();
        Cursor cursorObject = dbHelper.getReadableDatabase().rawQuery("SELECT _id, gift_name, " +
                "cost, " +
                "(date(last_buy) == date('now', 'localtime')) AS bought " +
                "FROM gifts WHERE deleted=0 " +
                "AND bought=0 AND cost<=? " +
                "ORDER BY CASE WHEN num_buys=0 then julianday(last_buy) * -1 ELSE last_buy END",
                new String[]{String.valueOf(availablePoints)});


        GiftCursor curs = new GiftCursor(cursorObject);
        while (curs.moveToNext()) {
            gifts.add(curs.getGift());
        }
        cursorObject.close();
        return gifts;
    }

    /**
     * Looks up one row by _id without checking the deleted flag, so a soft-deleted gift is still
     * returned. Returns null when no row matches.
     */
    public Gift getById(long giftId) {

        Gift gift = null;
        Cursor cursorObject = dbHelper.getReadableDatabase()
                .rawQuery("select _id, gift_name, cost, "
                                + "(date(last_buy) == date('now', 'localtime')) as bought "
                                + "from gifts where _id=? "
                                + "limit 1",
                        new String[]{String.valueOf(giftId)});

        GiftCursor curs = new GiftCursor(cursorObject);
         if (curs.moveToFirst()) {
            gift = curs.getGift();
        }
        cursorObject.close();


        return gift;
    }

    public void recordPurchase(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Reading num_buys and writing num_buys + 1 inside one transaction keeps the count and the
        // last_buy change together, so 2 buys become 3. If the id has no row, longForQuery throws,
        // the transaction ends without success and notifyChanged is not reached.
        db.beginTransaction();
        try {
            long numBuys = DatabaseUtils.longForQuery(db, "select num_buys from gifts where _id = ?", new String[]{ String.valueOf(id) });
            ContentValues values = new ContentValues();
            values.put("num_buys", numBuys + 1);
            // last_buy becomes now, so the queries report this gift as bought for the rest of the
            // local day.
            values.put("last_buy", NovelDatabaseHelper.DateFormatter.format(new org.joda.time.DateTime()));
            db.update("gifts", values, "_id=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged();
    }

    /**
     * Adds a new gift to the database
     * @param giftName the name of the gift
     * @param cost the cost of the gift
     */
    public void insert(String giftName, int cost) {
        ContentValues values = new ContentValues();
        // Yesterday's date keeps a new gift from showing as bought today. num_buys defaults to 0,
        // so the gift sorts among the never-bought ones.
        values.put("last_buy",  NovelDatabaseHelper.DateFormatter.format(new org.joda.time.DateTime().minusDays(1)));
        values.put("gift_name", giftName);
        values.put("cost", cost);
        dbHelper.getWritableDatabase().insert("gifts", null, values);
        notifyChanged();
    }

    /**
     * Updates a gift's data
     * @param giftId the id of the gift
     * @param newGiftName the new gift name
     * @param newGiftCost the new gift cost
     */
    public void update(long giftId, String newGiftName, int newGiftCost) {
        ContentValues values = new ContentValues();
        values.put("gift_name", newGiftName);
        values.put("cost", newGiftCost);
        dbHelper.getWritableDatabase().update("gifts", values, "_id=?", new String[]{String.valueOf(giftId)});
        notifyChanged();
    }

    /**
     * Flags a gift as deleted
     * @param id the id of the gift
     */
    public void delete(long id) {
        ContentValues values = new ContentValues();
        // Soft delete: the row stays with deleted set, which getAll and getAffordable skip but
        // getById does not.
        values.put("deleted", true);
        dbHelper.getWritableDatabase().update("gifts", values, "_id=?", new String[]{String.valueOf(id)});
        notifyChanged();
    }

    // called after insert, delete or update of a gift
    // posts a change event and notifies the Android backup service
    private void notifyChanged() {
        // Each write posts a GiftsChangedEvent, which GiftsLoader turns into a reload, and tells
        // the backup service that data changed. createTables and insertExamples do not call this.
        Context context = dbHelper.getContext();
        EventBus.getDefault().post( new GiftsChangedEvent());
        BackupManager manager = new BackupManager(context);
        manager.dataChanged();
    }

    /**
     * Empty marker event: subscribers learn only that gifts changed, not which ones.
     */
    public static class GiftsChangedEvent { }
}
