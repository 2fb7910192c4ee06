/*
 * Defines the gift model as a Parcelable abstract type. createNew makes an unsaved gift with id -1
 * that is not bought, and create wraps any set of fields in a ParcelableGift.
 */
package com.priravan.writeometer.gift;

import android.os.Parcelable;

public abstract class Gift implements Parcelable {

    public static Gift createNew(String name, int cost) {
        return create(-1, name, cost, false);
    }

    public static Gift create(long id, String name, int cost,
                              boolean bought) {
        return new ParcelableGift(id, name, cost, bought);
    }

    public abstract long getId();
    public abstract String getName();
    public abstract int getCost();
    public abstract boolean isBought();
}
