/*
 * Immutable value pairing an Entry with whether it is the first of its day and that day's word
 * total. Equality and hashing cover all three parts.
 */
package com.priravan.writeometer.entry;

final class LogEntry extends EntryRow {

    /**
     * Only the entry can be null and is rejected; the other two values are primitives.
     */
    LogEntry(Entry entry, boolean isFirstOfDay, int totalForThisDay) {
        if (entry == null) {
            throw new NullPointerException("Null entry");
        }
        this.entry = entry;
        this.isFirstOfDay = isFirstOfDay;
        this.totalForThisDay = totalForThisDay;
    }

    private final Entry entry;
    private final boolean isFirstOfDay;
    private final int totalForThisDay;

    @Override
    public Entry getEntry() {
        return this.entry;
    }

    @Override
    public boolean isFirstOfDay() {
        return this.isFirstOfDay;
    }

    @Override
    public int getTotalForThisDay() {
        return this.totalForThisDay;
    }

    @Override
    public String toString() {
        return "LogEntry{"
                + "entry=" + this.entry
                + ", isFirstOfDay=" + this.isFirstOfDay
                + ", totalForThisDay=" + this.totalForThisDay
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any EntryRow and compares through its getters, so equality does not depend on
        // the concrete class.
        if (o instanceof EntryRow) {
            EntryRow that = (EntryRow) o;
            return (this.entry.equals(that.getEntry()))
                    && (this.isFirstOfDay == that.isFirstOfDay())
                    && (this.totalForThisDay == that.getTotalForThisDay());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.entry.hashCode();
        h *= 1000003;
        // Hashes the flag as 1231 or 1237, the same values Boolean.hashCode uses.
        h ^= this.isFirstOfDay ? 1231 : 1237;
        h *= 1000003;
        h ^= this.totalForThisDay;
        return h;
    }

}
