package com.priravan.writeometer.alarm;

/** When the next reminder fires and for which novel. */
public final class NextAlarm {
    public final long triggerMillis;
    public final long novelId;

    public NextAlarm(long triggerMillis, long novelId) {
        this.triggerMillis = triggerMillis;
        this.novelId = novelId;
    }
}
