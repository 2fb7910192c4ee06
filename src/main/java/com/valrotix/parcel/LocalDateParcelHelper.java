package com.valrotix.parcel;

import android.os.Parcel;

import org.joda.time.LocalDate;

public class LocalDateParcelHelper
{

   public LocalDate readDate(Parcel in)
   {
      // Read order must match writeDate: year, month, then day. A parcel has no field names, so
      // both sides must change together.
      final int year = in.readInt();
      final int month = in.readInt();
      final int day = in.readInt();
      return new LocalDate(year, month, day);
   }

   public void writeDate(final LocalDate date, final Parcel parcel)
   {
      parcel.writeInt(date.getYear());
      parcel.writeInt(date.getMonthOfYear());
      parcel.writeInt(date.getDayOfMonth());
   }
}
