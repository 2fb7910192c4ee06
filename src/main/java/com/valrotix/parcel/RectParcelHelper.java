package com.valrotix.parcel;

import android.os.Parcel;

import org.a.a.q;

public class RectParcelHelper
{

   public q readRect(Parcel in)
   {
      // Read order must match the four writes in writeRect. Parcel values are positional, so both
      // methods must change together.
      final int left = in.readInt();
      final int top = in.readInt();
      final int right = in.readInt();
      final int bottom = in.readInt();
      return new q(left, top, right, bottom);
   }

   public void writeRect(final q rect, final Parcel parcel)
   {
      parcel.writeInt(rect.d());
      parcel.writeInt(rect.e());
      parcel.writeInt(rect.f());
      parcel.writeInt(rect.g());
   }
}
