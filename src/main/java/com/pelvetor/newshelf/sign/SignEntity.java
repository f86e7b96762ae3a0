/*
 * Holds one calendar cell's data: day, month, bonus coins, sign type, display state and remaining
 * lottery draws.
 */
package com.pelvetor.newshelf.sign;

public class SignEntity {

    public int day;
    public int month;
    public int bonusCoin;
    public int type;

    public enum SignState {
        UNSIGN, CANSIGN, RESIGN, SIGNED, INFO, NOTHING;
    }

    public SignState state;
    public int lotteryNumber;
}
