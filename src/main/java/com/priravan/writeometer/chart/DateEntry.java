/*
 * Provides the immutable concrete ChartEntry and its builder. Instances are made only through
 * DateEntryBuilder, either from scratch or copied from an existing entry. build refuses to create
 * one while any required property is unset, so every getter except getNote returns a set value.
 * equals and hashCode use the same eleven properties, so equal entries also hash alike.
 */
package com.priravan.writeometer.chart;

import org.joda.time.LocalDate;

final class DateEntry extends ChartEntry {
    /**
     * All fields are final and set once by the private constructor; note is the only one that may
     * be null.
     */
    private final long id;
    private final LocalDate date;
    private final int numEntries;
    /**
     * ChartBuilder may subtract the previous entry's count from wordCount when both fall on the
     * same day; total is the running sum the cursor builds.
     */
    private final int wordCount;
    private final int total;
    private final int numGuavas;
    private final String note;
    private final int numNotes;
    private final int duration;
    private final boolean fillerEntry;
    private final long novelId;

    /**
     * Private, so build is the only way in, and it passes values it has already checked.
     */
    private DateEntry(long id, LocalDate date, int numEntries, int wordCount, int total, int numGuavas, String note,
            int numNotes, int duration, boolean fillerEntry, long novelId) {
        this.id = id;
        this.date = date;
        this.numEntries = numEntries;
        this.wordCount = wordCount;
        this.total = total;
        this.numGuavas = numGuavas;
        this.note = note;
        this.numNotes = numNotes;
        this.duration = duration;
        this.fillerEntry = fillerEntry;
        this.novelId = novelId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public LocalDate getDate() {
        return date;
    }

    @Override
    public int getNumEntries() {
        return numEntries;
    }

    @Override
    public int getWordCount() {
        return wordCount;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public int getNumGuavas() {
        return numGuavas;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public int getNumNotes() {
        return numNotes;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public boolean isFillerEntry() {
        return fillerEntry;
    }

    @Override
    public long getNovelId() {
        return novelId;
    }

    @Override
    public String toString() {
        // Lists every property, with an unset note printed as null.
        return "DateEntry{id=" + id + ", date=" + date + ", numEntries=" + numEntries + ", wordCount=" + wordCount
                + ", total=" + total + ", numGuavas=" + numGuavas + ", note=" + note + ", numNotes=" + numNotes
                + ", duration=" + duration + ", fillerEntry=" + fillerEntry + ", novelId=" + novelId + "}";
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Compares through the ChartEntry getters, so a DateEntry can equal any ChartEntry
        // implementation with the same eleven values; the note is compared null-safely since it is
        // optional.
        if (other instanceof ChartEntry) {
            ChartEntry that = (ChartEntry) other;
            return id == that.getId()
                    && date.equals(that.getDate())
                    && numEntries == that.getNumEntries()
                    && wordCount == that.getWordCount()
                    && total == that.getTotal()
                    && numGuavas == that.getNumGuavas()
                    && (note == null ? that.getNote() == null : note.equals(that.getNote()))
                    && numNotes == that.getNumNotes()
                    && duration == that.getDuration()
                    && fillerEntry == that.isFillerEntry()
                    && novelId == that.getNovelId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order as equals by multiplying by 1000003 and XOR-ing in
        // each one.
        int hash = 1;
        hash *= 1000003;
        // Longs are folded by XOR of their high and low 32 bits, as Long.hashCode does; an id of 1
        // contributes 1.
        hash ^= (int) ((id >>> 32) ^ id);
        hash *= 1000003;
        hash ^= date.hashCode();
        hash *= 1000003;
        hash ^= numEntries;
        hash *= 1000003;
        hash ^= wordCount;
        hash *= 1000003;
        hash ^= total;
        hash *= 1000003;
        hash ^= numGuavas;
        hash *= 1000003;
        hash ^= (note == null) ? 0 : note.hashCode();
        hash *= 1000003;
        hash ^= numNotes;
        hash *= 1000003;
        hash ^= duration;
        hash *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        hash ^= fillerEntry ? 1231 : 1237;
        hash *= 1000003;
        hash ^= (int) ((novelId >>> 32) ^ novelId);
        return hash;
    }

    /**
     * Holds each property in a boxed field so null means not yet set, which lets build tell unset
     * properties apart from zero values.
     */
    static final class DateEntryBuilder extends ChartEntryBuilder {
        private Long id;
        private LocalDate date;
        private Integer numEntries;
        private Integer wordCount;
        private Integer total;
        private Integer numGuavas;
        private String note;
        private Integer numNotes;
        private Integer duration;
        private Boolean fillerEntry;
        private Long novelId;

        DateEntryBuilder() {}

        /**
         * Copies through the setters, so a null note is copied as null and build still accepts it.
         */
        DateEntryBuilder(ChartEntry other) {
            setId(other.getId());
            setDate(other.getDate());
            setNumEntries(other.getNumEntries());
            setWordCount(other.getWordCount());
            setTotal(other.getTotal());
            setNumGuavas(other.getNumGuavas());
            setNote(other.getNote());
            setNumNotes(other.getNumNotes());
            setDuration(other.getDuration());
            setFillerEntry(other.isFillerEntry());
            setNovelId(other.getNovelId());

        }

        @Override
        public ChartEntryBuilder setId(long id) {
            // Each setter stores its value and returns this builder so calls can be chained;
            // calling one again overwrites the earlier value.
            this.id = id;
            return this;
        }

        @Override
        public ChartEntryBuilder setDate(LocalDate date) {
            this.date = date;
            return this;
        }

        @Override
        public ChartEntryBuilder setNumEntries(int numEntries) {
            this.numEntries = numEntries;
            return this;
        }

        @Override
        public ChartEntryBuilder setWordCount(int wordCount) {
            this.wordCount = wordCount;
            return this;
        }

        @Override
        public ChartEntryBuilder setTotal(int total) {
            this.total = total;
            return this;
        }

        @Override
        public ChartEntryBuilder setNumGuavas(int numGuavas) {
            this.numGuavas = numGuavas;
            return this;
        }

        @Override
        public ChartEntryBuilder setNote(String note) {
            this.note = note;
            return this;
        }

        @Override
        public ChartEntryBuilder setNumNotes(int numNotes) {
            this.numNotes = numNotes;
            return this;
        }

        /**
         * The duration is in minutes.
         */
        @Override
        public ChartEntryBuilder setDuration(int minutes) {
            this.duration = minutes;
            return this;
        }

        @Override
        public ChartEntryBuilder setFillerEntry(boolean fillerEntry) {
            this.fillerEntry = fillerEntry;
            return this;
        }

        @Override
        public ChartEntryBuilder setNovelId(long novelId) {
            this.novelId = novelId;
            return this;
        }

        @Override
        public ChartEntry build() {
            // The note is optional; every other property must be set
            String missing = "";
            // Each unset property appends a space and its name, so building with only id and date
            // set throws with the message "Missing required properties: numEntries wordCount total
            // numGuavas numNotes duration fillerEntry novelId".
            if (id == null) {
                missing += " id";
            }
            if (date == null) {
                missing += " date";
            }
            if (numEntries == null) {
                missing += " numEntries";
            }
            if (wordCount == null) {
                missing += " wordCount";
            }
            if (total == null) {
                missing += " total";
            }
            if (numGuavas == null) {
                missing += " numGuavas";
            }
            if (numNotes == null) {
                missing += " numNotes";
            }
            if (duration == null) {
                missing += " duration";
            }
            if (fillerEntry == null) {
                missing += " fillerEntry";
            }
            if (novelId == null) {
                missing += " novelId";
            }
            // Any missing name blocks construction; the builder keeps its values, so a caller can
            // set the rest and call build again.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // The boxed values unbox here; the check above ensures none of the required ones is
            // null.
            return new DateEntry(id, date, numEntries, wordCount, total, numGuavas, note, numNotes, duration,
                    fillerEntry, novelId);
        }
    }
}
