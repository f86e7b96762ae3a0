package com.pelvetor.newshelf.sign;

/**
 * One grid cell; SignActivity.resetView rebuilds these each time data loads.
 */
public class SignDay {
	public int dayOfMonth;
	public int month;
	public SignStatus status;
	public int lotteryNumber;
	public int coins;
	// 1 = sign today, 2 = resign a past day
	public int signType;
	public enum SignStatus {
		UNSIGN, CANSIGN, RESIGN, SIGNED, INFO, NOTHING
	}
}
