/*
 * Keeps one lazily loaded current account, the database user in state 1, for the whole process. A
 * placeholder with description "-1" stands in when there is none, and isLoggedIn tests for that
 * marker.
 */
package com.pelvetor.cloud.account;

import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.book.sync.CloudNote;

public class UserSession {
	private CloudNote account;
	
	public synchronized CloudNote getAccount() {
		if (account == null) {
			account = ShelfDatabase.getInstance().getUserByState(1);
			// The placeholder is cached too, so a later login shows only after clearCache.
			if (account == null) {
				account = new CloudNote();
				account.setTitle("未登录");
				account.setDescription("-1");
			}
		}
		return account;
	}
	
	public synchronized void clearCache() {
		account = null;
		getAccount();
	}
	
	private static UserSession instance;
	private UserSession() {
		
	}

	public static UserSession getInstance() {
		if (null == instance) {
			synchronized (UserSession.class) {
				if (null == instance) {
					instance = new UserSession();
				}
			}
		}
		return instance;
	}
	
	public boolean isLoggedIn() {
		return !"-1".equals(getAccount().getDescription());
	}
}
