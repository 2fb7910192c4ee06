/*
 * Gives gifts a Parcel form so they can travel in Bundles such as dialog arguments. writeToParcel
 * writes the id, the name, the cost and bought as 1 or 0, and CREATOR reads them back in that same
 * order.
 */
package com.priravan.writeometer.gift;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableGift extends GiftValue {

    public static final Parcelable.Creator<ParcelableGift> CREATOR = new Parcelable.Creator<ParcelableGift>() {
        @Override
        public ParcelableGift createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order; a
            // change to one side must be mirrored in the other.
            return new ParcelableGift(in.readLong(), in.readString(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public ParcelableGift[] newArray(int size) {
            return new ParcelableGift[size];
        }
    };

    ParcelableGift(long id, String name, int cost, boolean bought) {
        super(id, name, cost, bought);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        dest.writeString(this.getName());
        dest.writeInt(this.getCost());
        dest.writeInt(this.isBought()?1:0);
    }
}
