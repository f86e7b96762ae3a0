/*
 * One-method contract for anything that can be asked to refresh itself.
 */
package com.pelvetor.newshelf.listener;

public interface Refreshable {
	/**
	 * 刷新
	 */
	public void refresh();
}
