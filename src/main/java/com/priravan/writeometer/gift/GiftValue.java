/*
 * Holds a gift's four fields immutably and gives it value semantics. equals compares against any
 * Gift through its getters, and hashCode mixes the same four fields so equal gifts hash alike.
 */
package com.priravan.writeometer.gift;

abstract class GiftValue extends Gift {

    private final long giftId;
    private final String name;
    private final int cost;
    private final boolean bought;

    GiftValue(long id, String name, int cost, boolean bought) {
        this.giftId = id;
        // A null name is rejected at once, since equals and hashCode call methods on it.
        if (name == null) {
            throw new NullPointerException("Null name");
        } else {
            this.name = name;
            this.cost = cost;
            this.bought = bought;
        }
    }

    @Override
    public long getId() {
        return this.giftId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getCost() {
        return this.cost;
    }

    @Override
    public boolean isBought() {
        return this.bought;
    }

    @Override
    public String toString() {
        return "Gift{id=" + this.giftId + ", name=" + this.name + ", cost=" + this.cost + ", bought=" + this.bought + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Gift) {
            Gift that = (Gift)o;
            return this.giftId == that.getId() && this.name.equals(that.getName()) && this.cost == that.getCost() && this.bought == that.isBought();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, so an id of 5 gives
        // 5.
        h ^= (int)(this.giftId >>> 32 ^ this.giftId);
        h *= 1000003;
        h ^= this.name.hashCode();
        h *= 1000003;
        h ^= this.cost;
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        h ^= this.bought?1231:1237;
        return h;
    }
}
