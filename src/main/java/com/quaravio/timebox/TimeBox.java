/*
 * Plain holder of four values, set once by the constructor and read directly as package-private
 * fields.
 */
package com.quaravio.timebox;

public class TimeBox {

    int idx;
    String name;
    int sec;
    String alarm;

    public TimeBox(int idx, String name, int sec, String alarm) {
        this.idx = idx;
        this.name = name;
        this.sec = sec;
        this.alarm = alarm;
    }
}
