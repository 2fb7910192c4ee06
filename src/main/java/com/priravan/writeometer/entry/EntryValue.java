/*
 * Immutable value implementation of Entry with field-by-field equality, hashing and toString, plus
 * the builder that produces it. The builder keeps each field in a nullable slot, so build can name
 * every unset required field in one exception, while time and note may stay null. build always
 * returns a ParcelableEntry, the subclass that adds Parcel support.
 */
package com.priravan.writeometer.entry;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

abstract class EntryValue extends Entry {

    /**
     * Only date and timeStamp are null-checked, since equals and hashCode dereference them
     * directly; time and note may be null.
     */
    EntryValue(long id, LocalDate date, LocalTime time, String timeStamp,
               int wordCount, int total, int numGuavas, String note, long novelId, int duration) {
        this.id = id;
        if (date == null) {
            throw new NullPointerException("Null date");
        }
        this.date = date;
        this.time = time;
        if (timeStamp == null) {
            throw new NullPointerException("Null timeStamp");
        }
        this.timeStamp = timeStamp;
        this.wordCount = wordCount;
        this.total = total;
        this.numGuavas = numGuavas;
        this.note = note;
        this.novelId = novelId;
        this.duration = duration;
    }

    private final long id;
    private final LocalDate date;
    private final LocalTime time;
    private final String timeStamp;
    private final int wordCount;
    private final int total;
    private final int numGuavas;
    private final String note;
    private final long novelId;
    private final int duration;

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public LocalDate getDate() {
        return this.date;
    }

    @Override
    public LocalTime getTime() {
        return this.time;
    }

    @Override
    public String getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public int getWordCount() {
        return this.wordCount;
    }

    @Override
    public int getTotal() {
        return this.total;
    }

    @Override
    public int getNumGuavas() {
        return this.numGuavas;
    }

    @Override
    public String getNote() {
        return this.note;
    }

    @Override
    public long getNovelId() {
        return this.novelId;
    }

    @Override
    public int getDuration() {
        return this.duration;
    }

    @Override
    public String toString() {
        return "Entry{"
                + "id=" + this.id
                + ", date=" + this.date
                + ", time=" + this.time
                + ", timeStamp=" + this.timeStamp
                + ", wordCount=" + this.wordCount
                + ", total=" + this.total
                + ", numGuavas=" + this.numGuavas
                + ", note=" + this.note
                + ", novelId=" + this.novelId
                + ", duration=" + this.duration
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Entry is accepted and compared through its getters, so equality does not depend on
        // the concrete class. time and note are compared null-aware.
        if (o instanceof Entry) {
            Entry that = (Entry) o;
            return this.id == that.getId()
                    && (this.date.equals(that.getDate()))
                    && ((this.time == null) ? (that.getTime() == null) : this.time.equals(that.getTime()))
                    && (this.timeStamp.equals(that.getTimeStamp()))
                    && (this.wordCount == that.getWordCount())
                    && (this.total == that.getTotal())
                    && (this.numGuavas == that.getNumGuavas())
                    && ((this.note == null) ? (that.getNote() == null) : this.note.equals(that.getNote()))
                    && (this.novelId == that.getNovelId())
                    && (this.duration == that.getDuration());
        }
        return false;
    }

    /**
     * Multiplies by 1000003 before mixing in each field, over the same ten fields that equals
     * compares, so equal entries hash alike.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id by xoring its high half into its low half. The compound ^= then
        // keeps the low 32 bits, so id 1 contributes 1.
        h ^= (this.id >>> 32) ^ this.id;
        h *= 1000003;
        h ^= this.date.hashCode();
        h *= 1000003;
        h ^= (this.time == null) ? 0 : this.time.hashCode();
        h *= 1000003;
        h ^= this.timeStamp.hashCode();
        h *= 1000003;
        h ^= this.wordCount;
        h *= 1000003;
        h ^= this.total;
        h *= 1000003;
        h ^= this.numGuavas;
        h *= 1000003;
        h ^= (this.note == null) ? 0 : this.note.hashCode();
        h *= 1000003;
        h ^= (this.novelId >>> 32) ^ this.novelId;
        h *= 1000003;
        h ^= this.duration;
        return h;
    }

    /**
     * Fields are boxed so that null means "never set", even though the setters take primitives.
     */
    static final class EntryValueBuilder extends EntryBuilder {
        private Long id;
        private LocalDate date;
        private LocalTime time;
        private String timeStamp;
        private Integer wordCount;
        private Integer total;
        private Integer numGuavas;
        private String note;
        private Long novelId;
        private Integer duration;

        EntryValueBuilder() {
        }

        @Override
        public EntryBuilder setId(long id) {
            this.id = id;
            return this;
        }

        @Override
        public EntryBuilder setDate(LocalDate date) {
            this.date = date;
            return this;
        }

        @Override
        public EntryBuilder setTime(LocalTime time) {
            this.time = time;
            return this;
        }

        @Override
        public EntryBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        @Override
        public EntryBuilder setWordCount(int wordCount) {
            this.wordCount = wordCount;
            return this;
        }

        @Override
        public EntryBuilder setTotal(int total) {
            this.total = total;
            return this;
        }

        @Override
        public EntryBuilder setNumGuavas(int numGuavas) {
            this.numGuavas = numGuavas;
            return this;
        }

        @Override
        public EntryBuilder setNote(String note) {
            this.note = note;
            return this;
        }

        @Override
        public EntryBuilder setNovelId(long novelId) {
            this.novelId = novelId;
            return this;
        }

        @Override
        public EntryBuilder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        @Override
        Entry build() {
            // Collects every missing name before failing. For example, a defaultBuilder given
            // nothing else lacks date and timeStamp, giving "Missing required properties: date
            // timeStamp".
            String missing = "";
            if (this.id == null) {
                missing += " id";
            }
            if (this.date == null) {
                missing += " date";
            }
            if (this.timeStamp == null) {
                missing += " timeStamp";
            }
            if (this.wordCount == null) {
                missing += " wordCount";
            }
            if (this.total == null) {
                missing += " total";
            }
            if (this.numGuavas == null) {
                missing += " numGuavas";
            }
            if (this.novelId == null) {
                missing += " novelId";
            }
            if (this.duration == null) {
                missing += " duration";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing here cannot hit null because every boxed field was checked above.
            return new ParcelableEntry(this.id, this.date, this.time, this.timeStamp,
                    this.wordCount, this.total, this.numGuavas, this.note, this.novelId, this.duration);
        }
    }
}
