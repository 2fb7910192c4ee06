package com.valrotix.parcel;

import android.os.Parcel;

import org.joda.time.LocalTime;

public class LocalTimeParcelHelper
{

   public LocalTime readTime(Parcel in)
   {
      // Read order must match the four writes in writeTime. Parcel values are positional, so both
      // methods must change together.
      final int hour = in.readInt();
      final int minute = in.readInt();
      final int second = in.readInt();
      final int millis = in.readInt();
      return new LocalTime(hour, minute, second, millis);
   }

   public void writeTime(final LocalTime time, final Parcel parcel)
   {
      parcel.writeInt(time.getHourOfDay());
      parcel.writeInt(time.getMinuteOfHour());
      parcel.writeInt(time.getSecondOfMinute());
      parcel.writeInt(time.getMillisOfSecond());
   }
}
