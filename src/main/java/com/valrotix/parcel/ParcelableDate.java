/*
 * Wraps a Joda LocalDate so it can travel in a Parcel as three ints (year, month, day), rebuilt by
 * the CREATOR through the private Parcel constructor. Equality, hash code and text all come from
 * the wrapped date, so two wrappers of the same day are interchangeable as map keys.
 */
package com.valrotix.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;

public class ParcelableDate implements Parcelable
{

   public static final Parcelable.Creator<ParcelableDate> CREATOR = new DateCreator();
   private final LocalDate date;

   public ParcelableDate(final LocalDate date)
   {
      // Rejecting null here lets equals, hashCode and toString use date without checks.
      if (date == null) {
         throw new NullPointerException();
      }
      this.date = date;
   }
   public LocalDate getDate()
   {
      return date;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) {
         return true;
      }
      // getClass is used rather than instanceof, so a subclass is never equal to a
      // ParcelableDate.
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      ParcelableDate that = (ParcelableDate) o;

      return date.equals(that.date);
   }

   @Override
   public int hashCode()
   {
      return date.hashCode();
   }

   @Override
   public String toString()
   {
      return date.toString();
   }

   /**
    * Must read in the order writeToParcel writes (year, month, day), since parcel values are
    * positional; a bad int pair such as month 13 makes LocalDate throw.
    */
   private ParcelableDate(Parcel in)
   {
      int year = in.readInt();
      int month = in.readInt();
      int day = in.readInt();
      date = new LocalDate(year, month, day);
   }

   @Override
   public int describeContents()
   {
      // Zero because the parcel holds only plain ints, no file descriptors.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int flags)
   {
      parcel.writeInt(date.getYear());
      parcel.writeInt(date.getMonthOfYear());
      parcel.writeInt(date.getDayOfMonth());
   }

   /**
    * The Creator methods only delegate to createDate and createDateArray.
    */
   static class DateCreator implements Creator<ParcelableDate>
   {

      @Override
      public ParcelableDate createFromParcel(Parcel parcel)
      {
         return createDate(parcel);
      }
      public ParcelableDate createDate(Parcel parcel)
      {
         return new ParcelableDate(parcel);
      }


      @Override
      public ParcelableDate[] newArray(int size)
      {
         return createDateArray(size);
      }

      public ParcelableDate[] createDateArray(int size)
      {
         return new ParcelableDate[size];
      }

   }
}
