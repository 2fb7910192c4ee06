package com.priravan.writeometer.novel;

/**
 * Value implementation of {@link Novel}.
 */
abstract class AutoValueNovel extends Novel {

    private final NovelSettings novelBase;
    private final long id;
    private final int progress;
    private final int progressToday;
    private final org.a.a.b_2 lastModded;
    private final int weeklyAlarms;
    private final int notifs;
    private final boolean archived;
    private final int localId;

    /**
     * Only novelBase is rejected when null. lastModded may be null, and equals and hashCode both
     * allow for that.
     */
    AutoValueNovel(NovelSettings novelBase, long id, int progress, int progressToday, org.a.a.b_2 lastModded, int weeklyAlarms, int notifs, boolean archived, int localId) {
        if (novelBase == null) {
            throw new NullPointerException("Null novelBase");
        }
        this.novelBase = novelBase;
        this.id = id;
        this.progress = progress;
        this.progressToday = progressToday;
        this.lastModded = lastModded;
        this.weeklyAlarms = weeklyAlarms;
        this.notifs = notifs;
        this.archived = archived;
        this.localId = localId;
    }

    @Override
    public NovelSettings novelBase() {
        return novelBase;
    }

    @Override
    public long id() {
        return id;
    }

    @Override
    public int progress() {
        return progress;
    }

    @Override
    public int progressToday() {
        return progressToday;
    }

    @Override
    public org.a.a.b_2 lastModded() {
        return lastModded;
    }

    @Override
    public int weeklyAlarms() {
        return weeklyAlarms;
    }

    @Override
    public int notifs() {
        return notifs;
    }

    @Override
    public boolean archived() {
        return archived;
    }

    @Override
    public int localId() {
        return localId;
    }

    @Override
    public String toString() {
        return "Novel{novelBase=" + novelBase + ", id=" + id + ", progress=" + progress + ", progressToday=" + progressToday
                + ", lastModded=" + lastModded + ", weeklyAlarms=" + weeklyAlarms + ", notifs=" + notifs
                + ", archived=" + archived + ", localId=" + localId + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the accessors, so any Novel with the same values is equal, whatever its
        // subclass.
        if (o instanceof Novel) {
            Novel that = (Novel) o;
            return novelBase.equals(that.novelBase())
                    && id == that.id()
                    && progress == that.progress()
                    && progressToday == that.progressToday()
                    && (lastModded == null ? that.lastModded() == null : lastModded.equals(that.lastModded()))
                    && weeklyAlarms == that.weeklyAlarms()
                    && notifs == that.notifs()
                    && archived == that.archived()
                    && localId == that.localId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each field in by multiplying by 1000003 and then XOR-ing. Overflow wraps silently,
        // and equal fields always give equal hashes.
        int h = 1;
        h *= 1000003;
        h ^= novelBase.hashCode();
        h *= 1000003;
        // Folds the 64-bit id into 32 bits by XOR-ing its halves. For example, (1L << 32) | 1
        // gives 0.
        h ^= (int) ((id >>> 32) ^ id);
        h *= 1000003;
        h ^= progress;
        h *= 1000003;
        h ^= progressToday;
        h *= 1000003;
        h ^= (lastModded == null) ? 0 : lastModded.hashCode();
        h *= 1000003;
        h ^= weeklyAlarms;
        h *= 1000003;
        h ^= notifs;
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h ^= archived ? 1231 : 1237;
        h *= 1000003;
        h ^= localId;
        return h;
    }

}
