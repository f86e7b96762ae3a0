/*
 * A payment choice: a channel from the three-value enum, a description and an integer amount. All
 * three are set by the constructor, and there are no setters.
 */
package com.pelvetor.bookshop.model;

public class PaymentOption {
	public enum PaymentChannel {
		ALIPAY, WEIXIN, BDWALLET
	}
	
	private PaymentChannel channel;
	private String description;
	private int amount;
	
	public PaymentOption(PaymentChannel channel, String description, int amount) {
		this.channel = channel;
		this.description = description;
		this.amount = amount;
	}

	public PaymentChannel getChannel() {
		return channel;
	}

	public int getAmount() {
		return amount;
	}

	public String getDescription() {
		return description;
	}

}
