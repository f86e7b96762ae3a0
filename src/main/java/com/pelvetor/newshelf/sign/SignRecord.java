/*
 * Plain holder for one date's sign result, lottery number, coins and re-sign flag, all public and
 * mutable, filled only through the constructor.
 */
package com.pelvetor.newshelf.sign;

public class SignRecord {
	public int date;
	public boolean signed;
	public int lotteryNumber;
	public int coins;
	public boolean resignable;
	public SignRecord(int date, boolean signed, int lotteryNumber, int coins,
			boolean resignable) {
		this.date = date;
		this.signed = signed;
		this.lotteryNumber = lotteryNumber;
		this.coins = coins;
		this.resignable = resignable;
	}
}
