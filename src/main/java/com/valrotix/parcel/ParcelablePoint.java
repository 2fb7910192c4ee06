package com.valrotix.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;

public class ParcelablePoint implements Parcelable
{

   /**
    * Parcelable requires a public static field named CREATOR to rebuild instances.
    */
   public static final Parcelable.Creator<ParcelablePoint> CREATOR = new PointCreator();
   private final LocalDate point;

   public ParcelablePoint(final LocalDate point)
   {
      // Rejecting null here lets equals, hashCode and toString use point without checks.
      if (point == null) {
         throw new NullPointerException();
      }
      this.point = point;
   }
   public LocalDate getPoint()
   {
      return point;
   }

   @Override
   public boolean equals(Object o)
   {
      if (this == o) {
         return true;
      }
      // getClass is used rather than instanceof, so a subclass is never equal to a
      // ParcelablePoint.
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      ParcelablePoint that = (ParcelablePoint) o;

      return point.equals(that.point);
   }

   @Override
   public int hashCode()
   {
      return point.hashCode();
   }

   @Override
   public String toString()
   {
      return point.toString();
   }

   /**
    * Reads the three ints in the same order writeToParcel writes them.
    */
   private ParcelablePoint(Parcel in)
   {
      int x = in.readInt();
      int y = in.readInt();
      int event = in.readInt();
      point = new LocalDate(x, y, event);
   }

   @Override
   public int describeContents()
   {
      // 0 means the parcel carries no file descriptors.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int i)
   {
      parcel.writeInt(point.getYear());
      parcel.writeInt(point.getMonthOfYear());
      parcel.writeInt(point.getDayOfMonth());
   }

   static class PointCreator implements Creator<ParcelablePoint>
   {

      @Override
      public ParcelablePoint createFromParcel(Parcel parcel)
      {
         return createPoint(parcel);
      }
      public ParcelablePoint createPoint(Parcel parcel)
      {
         return new ParcelablePoint(parcel);
      }


      @Override
      public ParcelablePoint[] newArray(int size)
      {
         return createPointArray(size);
      }

      public ParcelablePoint[] createPointArray(int size)
      {
         return new ParcelablePoint[size];
      }

   }
}
