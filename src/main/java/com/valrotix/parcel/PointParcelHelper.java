package com.valrotix.parcel;

import android.os.Parcel;

import org.a.a.o;

public class PointParcelHelper
{

   public o readPoint(Parcel in)
   {
      // Read order must match writePoint: x, y, then event. A parcel has no field names, so both
      // sides must change together.
      final int x = in.readInt();
      final int y = in.readInt();
      final int event = in.readInt();
      return new o(x, y, event);
   }

   public void writePoint(final o point, final Parcel parcel)
   {
      parcel.writeInt(point.f());
      parcel.writeInt(point.g());
      parcel.writeInt(point.h());
   }
}
