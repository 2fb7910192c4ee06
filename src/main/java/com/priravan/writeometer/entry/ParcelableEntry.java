/*
 * Adds Parcel serialization to EntryValue. writeToParcel and readFromParcel must handle the fields
 * in the same order: id, date, time, timestamp, word count, total, guavas, note, novel id and
 * duration. The nullable time and note are each preceded by an int flag. Date and time are encoded
 * by helper objects from a parcel library.
 */
package com.priravan.writeometer.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrotix.parcel.LocalDateParcelHelper;
import com.valrotix.parcel.LocalTimeParcelHelper;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

final class ParcelableEntry extends EntryValue {

    /**
     * Stateless helpers shared by every instance and by CREATOR.
     */
    private static final LocalDateParcelHelper dateSerializer = new LocalDateParcelHelper();
    private static final LocalTimeParcelHelper timeSerializer = new LocalTimeParcelHelper();

    ParcelableEntry(long id, LocalDate date, LocalTime time, String timeStamp,
                    int wordCount, int total, int numGuavas, String note, long novelId, int duration) {
        super(id, date, time, timeStamp, wordCount, total, numGuavas, note, novelId, duration);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(getId());
        dateSerializer.writeDate(getDate(), out);
        // a leading 1 marks a null value, 0 a present one
        if(getTime() == null) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
            timeSerializer.writeTime(getTime(), out);
        }
        // Written without a flag because the EntryValue constructor rejects a null timeStamp.
        out.writeString(getTimeStamp());
        out.writeInt(getWordCount());
        out.writeInt(getTotal());
        out.writeInt(getNumGuavas());

        if(getNote() == null) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
            out.writeString(getNote());
        }

        out.writeLong(getNovelId());
        out.writeInt(getDuration());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ParcelableEntry> CREATOR = new Parcelable.Creator<ParcelableEntry>() {
        @Override
        public ParcelableEntry createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        // Java evaluates constructor arguments left to right, so this argument list reads the
        // parcel in the order writeToParcel wrote it. Each flag int is read just before the value
        // it guards, so reordering arguments would misalign every read after it.
        public ParcelableEntry readFromParcel(Parcel in) {
            return new ParcelableEntry(
                in.readLong(),
                dateSerializer.readDate(in),
                (in.readInt() == 0) ? timeSerializer.readTime(in) : null,
                in.readString(),
                in.readInt(),
                in.readInt(),
                in.readInt(),
                (in.readInt() == 0) ? in.readString() : null,
                in.readLong(),
                in.readInt()
            );
        }

        @Override
        public ParcelableEntry[] newArray(int size) {
            return new ParcelableEntry[size];
        }
    };
}
