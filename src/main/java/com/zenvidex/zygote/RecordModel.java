/*
 * Pairs a public int value with a public long time.
 */
package com.zenvidex.zygote;

public class RecordModel {
    public int value;
    public long time;

    public RecordModel(int value, long time) {
        this.value = value;
        this.time = time;
    }
}
