package com.valrotix.parcel;

import android.os.Parcel;

import org.joda.time.LocalDate;

public class PointParcelHelper
{

   public LocalDate readPoint(Parcel in)
   {
      // Read order must match writePoint: x, y, then event. A parcel has no field names, so both
      // sides must change together.
      final int x = in.readInt();
      final int y = in.readInt();
      final int event = in.readInt();
      return new LocalDate(x, y, event);
   }

   public void writePoint(final LocalDate point, final Parcel parcel)
   {
      parcel.writeInt(point.getYear());
      parcel.writeInt(point.getMonthOfYear());
      parcel.writeInt(point.getDayOfMonth());
   }
}
