package com.valrotix.parcel;

import android.os.Parcel;

import org.joda.time.LocalTime;

public class RectParcelHelper
{

   public LocalTime readRect(Parcel in)
   {
      // Read order must match the four writes in writeRect. Parcel values are positional, so both
      // methods must change together.
      final int left = in.readInt();
      final int top = in.readInt();
      final int right = in.readInt();
      final int bottom = in.readInt();
      return new LocalTime(left, top, right, bottom);
   }

   public void writeRect(final LocalTime rect, final Parcel parcel)
   {
      parcel.writeInt(rect.getHourOfDay());
      parcel.writeInt(rect.getMinuteOfHour());
      parcel.writeInt(rect.getSecondOfMinute());
      parcel.writeInt(rect.getMillisOfSecond());
   }
}
