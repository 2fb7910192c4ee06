/*
 * Three mutable ints: a start, a length and a type code.
 */
package com.priravan.writeometer.chart;

class RunSegment {

    int start;
    int length;
    int type;

    RunSegment(int start, int length, int type) {
        this.start = start;
        this.length = length;
        this.type = type;
    }
}
