/*
 * Checked exception with a message and optional cause; readBlocks catches it and returns null.
 */
package app.channel;

/**
 * 渠道异常类
 *
 */
public class ChannelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ChannelException(String detailMessage) {
		super(detailMessage);
	}
	
	public ChannelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
