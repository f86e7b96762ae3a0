/*
 * Holds the profile of one cloud account and fills it from a CloudNote record, taken either from
 * the UserSession cache or from ShelfDatabase. The CloudNote fields are reused as follows: title
 * is the user id, author the name, category the email, id the level, description the session
 * token, thumbnail the avatar and url the VIP status. It also sends registration requests and
 * writes a per-user state flag, where state 1 is the account UserSession treats as current.
 */
package com.pelvetor.cloud.account;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.book.sync.CloudNote;
import com.pelvetor.cloud.CloudActions;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.CloudTaskBase;
import com.pelvetor.cloud.account.AccountCallbacks.RegisterCallback;
import com.pelvetor.docinreaderx3.DocinApplication;

import org.json.JSONObject;

public class CloudAccount extends CloudTaskBase {
	
	public static String lastAccountId = "";
	public static String lastAccountToken = "";

	public String userId = null;
	public String userName = null;
	public String email = "";
	public String deviceUdid = null;
	public String appChannel = null;
	public String level = null;
	public String sessionToken = "";
	public String avatarUrl = "";
	public String vipStatus = "";
	/** The shelf's root folder on the server, the parent of a signed-in user's books. */
	public String rootFolderId = String.valueOf(com.pelvetor.cloud.CloudTools.RootFolderID);
	
	public CloudAccount(Context context) {
		super(context);
	}
	
	public void queryAccount(String password, String userId, String third_type, final RegisterCallback callback) {
		ensureDeviceInfo();
		(new CloudActions()).register(userId, password, third_type, "android_" + appChannel, deviceUdid, new CloudActions.CloudResponseCallback() {
			@Override
			public void onResponse(JSONObject response) {
				
				// Read retcode
				int retcode = response.optInt("retcode", -1);
				
				// retcode 0 means success, 1 rejection and 2 conflict. Any other value, including
				// -1 when the key is missing, goes to onError.
				if(retcode == 0) {
					callback.onSuccess(response);
				} else {
					if(retcode == 1){
						callback.onRejected();
					} else if(retcode == 2){
						callback.onConflict();
					} else {
						callback.onError();
					}
				}
			}
		});
	}
	
	/**
	 * When UserSession reports no login, this turns cloud sync off, leaves the fields unchanged
	 * and returns false. Otherwise it copies the session record into the fields and returns true.
	 */
	public boolean refreshSession() {
		ensureDeviceInfo();
		boolean result = false;
		
		CloudNote item = UserSession.getInstance().getAccount();
		if (!UserSession.getInstance().isLoggedIn()) {
			CloudSettings.setCloudSyncOpen(false, getContext());
		} else {
			this.userId = item.getTitle();
			this.userName = item.getAuthor();
			this.email = item.getCategory();
			this.level = String.valueOf(item.getId());
			this.sessionToken = item.getDescription();
			this.avatarUrl = item.getThumbnail();
			this.vipStatus = item.getUrl();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Loads the record in state 2. Unlike refreshSession, it does not set vipStatus.
	 */
	public boolean loadLocalAccount() {
		ensureDeviceInfo();
		boolean result = false;
		
		CloudNote item = ShelfDatabase.getInstance().getUserByState(2);
		if (item == null) {
			result = false;
		} else {
			this.userId = item.getTitle();
			this.userName = item.getAuthor();
			this.email = item.getCategory();
			this.level = String.valueOf(item.getId());
			this.sessionToken = item.getDescription();
			this.avatarUrl = item.getThumbnail();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Looks the user up by both id and name, and returns false with fields unchanged when there is
	 * no match.
	 */
	public boolean loadAccount(String accountId, String username) {
		ensureDeviceInfo();
		boolean result = false;
		
		CloudNote item = ShelfDatabase.getInstance().getUser(accountId, username);
		if (item == null) {
			result = false;
		} else {
			this.userId = item.getTitle();
			this.userName = item.getAuthor();
			this.email = item.getCategory();
			this.level = String.valueOf(item.getId());
			this.sessionToken = item.getDescription();
			this.avatarUrl = item.getThumbnail();
			result = true;
		}
		return result;
	}
	
	/**
	 * Fills appChannel and deviceUdid only when they are unset; deviceUdid is also refetched when
	 * it holds "unknow". The register request uses both.
	 */
	private void ensureDeviceInfo() {
		if(this.appChannel == null) {
			this.appChannel = CloudSettings.getMacAddress(getContext());
		}
		
		if(this.deviceUdid == null || this.deviceUdid.equals("unknow")) {
			this.deviceUdid = CloudSettings.getLocalIpAddress();
		}
	}
	
	/** Whether a signed-in account is stored (the session is refreshed from it). */
	public boolean isLoggedIn() {
		return refreshSession();
	}

	public boolean isLoggedIn(String userName) {
		if(!TextUtils.isEmpty(DocinApplication.getInstance().uid)) {
			// && binds tighter than ?:, so this is true when refreshSession succeeds and
			// sessionToken is empty; otherwise it is the database check by app uid. refreshSession
			// runs first and may overwrite the fields.
			return refreshSession() && TextUtils.isEmpty(sessionToken) ? true : ShelfDatabase.getInstance().hasUserByUid(DocinApplication.getInstance().uid);
		} else {
			return ShelfDatabase.getInstance().hasUser(userName);
		}
	}
	
	public boolean deleteAccount(String userName) {
		// Returns false for an empty name. Otherwise it only reports whether a user with that uid
		// exists; nothing is written.
		return !TextUtils.isEmpty(userName) ? ShelfDatabase.getInstance().hasUserByUid(userName) : false;
	}
	
	public void saveAccount(String userId, String email, String sessionToken) {
		ShelfDatabase.getInstance().insertUser(userId, email, sessionToken);
	}
	
	public void updateAccount(String userId, String email, String sessionToken) {
		ShelfDatabase.getInstance().updateUserByUsername(userId, email, sessionToken);
	}
	
	/**
	 * Marks userId as state 1, then puts any user in state 2 back to state 0.
	 */
	public void setDefaultAccount(String userId) {
		ShelfDatabase.getInstance().updateUserState(userId, "1");
		
		CloudNote typedItem = ShelfDatabase.getInstance().getUserByState(2);
		if (typedItem != null) {
			resetAccountFlag(typedItem.getTitle());
		}
	}
	
	public void markLoggedOut(String userId) {
		ShelfDatabase.getInstance().updateUserState(userId, "2");
	}
	
	public void clearAccountFlag(String userId) {
		ShelfDatabase.getInstance().updateUserStateByUid(userId, "2");
	}
	
	public void resetAccountFlag(String userId) {
		ShelfDatabase.getInstance().updateUserState(userId, "0");
	}
}
