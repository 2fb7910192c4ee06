/*
 * Saves writing entries through EntryRepository and credits their reward to two counters in the
 * "Userdata" SharedPreferences. recordEntry works out the reward with GuavaSettings and stamps the
 * entry with the current time. recordEntryWithId updates an existing entry, and recordEntryAt
 * inserts one at a given date. Every path stores the entry first and then calls awardGuavas, so
 * crediting always comes after the repository write.
 */
package com.priravan.writeometer.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.settings.GuavaSettings;

public class EntryRecorder {
    private final EntryRepository entryRepo;
    private final SharedPreferences prefs;
    /**
     * Built on the same preferences object that awardGuavas writes to.
     */
    private final GuavaSettings calculator;

    public EntryRecorder(Context context) {
        this(new EntryRepository(context),
                context.getSharedPreferences("Userdata", Context.MODE_PRIVATE));
    }

    public EntryRecorder(EntryRepository entryRepository, SharedPreferences prefs) {
        entryRepo = entryRepository;
        this.prefs = prefs;
        calculator = new GuavaSettings(this.prefs);
    }

    /**
     * Computes the reward from unit, units and minutes, saves it with the entry, credits it and returns
     * it.
     */
    public int recordEntry(long novelId, CountUnit unit, int units, int minutes, String notes) {
        int guavas = calculator.calculateGuavas(unit, units, minutes);
        // A new DateTime here stamps the entry with the moment of recording.
        saveEntry(new org.joda.time.DateTime(), guavas, novelId, units, minutes, notes);
        awardGuavas(guavas);
        return guavas;
    }


    /**
     * Stores guavas on the entry but credits only deltaGuavas. A negative deltaGuavas throws after
     * the entry is already saved.
     */
    public void recordEntryWithId(long id, long novelId, int units, Integer minutes, String notes, int guavas, int deltaGuavas) {
        saveEntryById(id, guavas, novelId, units, minutes, notes);
        awardGuavas(deltaGuavas);
    }

    /**
     * Same split as recordEntryWithId: guavas is stored and deltaGuavas is credited, after the
     * save.
     */
    public void recordEntryAt(org.joda.time.DateTime date, long novelId, int units, Integer minutes, String notes, int guavas, int deltaGuavas) {
        saveEntry(date, guavas, novelId, units, minutes, notes);
        awardGuavas(deltaGuavas);
    }

    private void saveEntry(org.joda.time.DateTime date, int guavas, long novelId, int units, @Nullable Integer minutes, String notes) {
        EntryRepository.NewEntry newEntry = new EntryRepository.NewEntry(date, units, guavas, minutes, notes, novelId);

        entryRepo.addEntry(newEntry);
    }

    private void saveEntryById(long id, int guavas, long novelId, int units, @Nullable Integer minutes, String notes) {
        // The date is passed as null; id alone selects the entry that updateEntry changes.
        EntryRepository.NewEntry newEntry = new EntryRepository.NewEntry(null, units, guavas, minutes, notes, novelId);

        entryRepo.updateEntry(id, newEntry);
    }

    private void awardGuavas(int guavas) {
        // A zero award returns before the preferences are read or written, so no edit is made.
        if (guavas == 0) {
            return;
        } else if (guavas < 0) {
            throw new IllegalArgumentException("Putting user into guava debt with earnedGuavas: " + guavas);
        }

        // Both counters default to 0 when absent and grow by the same amount. For example,
        // available 3, total 10 and an award of 2 give 5 and 12. Both values go into one editor,
        // and apply() stores them asynchronously.
        int available = prefs.getInt("numPomodorosAvailable", 0);
        int total = prefs.getInt("numPomodorosDone", 0);

        available += guavas;
        total += guavas;

        prefs
                .edit()
                .putInt("numPomodorosDone", total)
                .putInt("numPomodorosAvailable", available)
                .apply();
    }
}
