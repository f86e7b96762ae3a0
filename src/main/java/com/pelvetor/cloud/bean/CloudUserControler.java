/*
 * Holds the current user's details in public fields, filled from DatabaseModel user rows picked by
 * state code (1 for the currently logged-in user, 2 for the last one) or by a name and password
 * check. It also sends registration requests through CloudNetWorker and turns the server's retcode
 * into listener callbacks. Login state is written back as the strings "1", "2" and "0" via
 * updateUserState. Each lookup and registration first calls initIPnMac so the cached MAC and IP
 * fields are filled before use.
 */
package com.pelvetor.cloud.bean;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.cloud.CloudControler;
import com.pelvetor.cloud.CloudNetWorker;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.database.entity.UserEntity;
import com.pelvetor.docinreaderx3.DocinApplication;

import org.json.JSONObject;

public class CloudUserControler extends CloudControler {

	public static String OpenUDID = "";
	public static String DESOpenUDID = "";

	/**
	 * Per-instance user state, overwritten by isLogin, loadLastLoginUser and
	 * loadUserByUserNameNPassWord; clearUserMessgae resets only the name, password, nickname and
	 * ID.
	 */
	public String UserName = null;
	public String PassWord = null;
	public String NickName = "";
	/**
	 * Filled lazily by initIPnMac; ip is fetched again whenever it is null or "unknow".
	 */
	public String ip = null;
	public String MacAddress = null;
	public String ID = null;
	public String uid = "";
	public String channel = "";

	public CloudUserControler(Context context) {
		super(context);
	}

	/**
	 * Registers a user, sending "android_" plus the MAC address as the origin along with the local
	 * IP. The reply's retcode selects the callback: 0 success, 1 bad user name, 2 bad email, and
	 * anything else, including a missing retcode (read as -1), goes to onError.
	 */
	public void toRegUser(String userName, String passWord, String email,
			final CloudNetWorkListener.CloudUserRegisterListener listener) {
		// Must run before building the origin string, or MacAddress could still be null and the
		// request would carry "android_null".
		initIPnMac();
		CloudNetWorker worker = new CloudNetWorker();
		String from = "android_" + MacAddress;
		worker.postReg(userName, passWord, email, from, ip,
				new CloudNetWorker.NetworkListener() {
					@Override
					public void onFinish(JSONObject result) {
						int retCode = result.optInt("retcode", -1);
						switch (retCode) {
						case 0:
							listener.onSuccess(result);
							break;
						case 1:
							listener.onUserNameError();
							break;
						case 2:
							listener.onEmailError();
							break;

						default:
							listener.onError();
							break;
						}
					}
				});
	}

	/**
	 * Loads the row with state code 1 into the fields and returns true. If there is none, it opens
	 * the cloud screen through CloudTools.openCloud(false, ...) and returns false, leaving the
	 * fields unchanged.
	 */
	public boolean isLogin() {
		boolean isLoginSucess = false;
		initIPnMac();
		// 1: currently logged-in user
		final UserEntity userInfo = DatabaseModel.getInstance().getUserInfo(1);
		if (userInfo == null) {
			CloudTools.openCloud(false, getContext());
		} else {
			isLoginSucess = true;
			UserName = userInfo.getUserName();
			PassWord = userInfo.getUserPassword();
			NickName = userInfo.getNickName();
			ID = String.valueOf(userInfo.getUserId());
			uid = userInfo.getUid();
			channel = userInfo.getChannel();
		}
		return isLoginSucess;
	}



	/**
	 * Same as isLogin but for state code 2, and without opening anything when no row exists.
	 */
	public boolean loadLastLoginUser() {
		boolean result = true;
		initIPnMac();
		// 2: last logged-in user
		UserEntity lastLoginUserInfo = DatabaseModel.getInstance().getUserInfo(2);
		if (lastLoginUserInfo == null) {
			result = false;
		} else {
			UserName = lastLoginUserInfo.getUserName();
			PassWord = lastLoginUserInfo.getUserPassword();
			NickName = lastLoginUserInfo.getNickName();
			ID = String.valueOf(lastLoginUserInfo.getUserId());
			uid = lastLoginUserInfo.getUid();
			channel = lastLoginUserInfo.getChannel();
		}

		return result;
	}


	/**
	 * Loads the row that matches the given name and password. Unlike the state-code loaders, it
	 * leaves uid and channel as they were.
	 */
	public boolean loadUserByUserNameNPassWord(String userName, String passWord) {
		boolean result = true;
		initIPnMac();
		UserEntity userInfo = DatabaseModel.getInstance().veryfyUser(userName,
				passWord);
		if (userInfo == null) {
			result = false;
		} else {
			UserName = userInfo.getUserName();
			PassWord = userInfo.getUserPassword();
			NickName = userInfo.getNickName();
			ID = String.valueOf(userInfo.getUserId());
		}
		return result;
	}


	public void clearUserMessgae() {
		UserName = null;
		PassWord = null;
		NickName = "";
		ID = null;
	}



	/**
	 * Looks up the MAC only once per instance, while the IP is retried as long as it is null or
	 * "unknow".
	 */
	private void initIPnMac() {
		if (MacAddress == null) {
			MacAddress = CloudTools.getLocalMacAddress(getContext());
		}
		if (ip == null || ip.equals("unknow")) {
			ip = CloudTools.getLocalIpAddress();
		}
	}


	/**
	 * When the application-wide uid is set, existence is checked by that uid. The one exception is
	 * a logged-in user whose stored uid is empty, which counts as present without a query. When
	 * the application uid is empty, the check falls back to userName. isLogin here may overwrite
	 * the fields or open the cloud screen.
	 */
	public boolean isUserInDB(String userName) {
		boolean isDBAlreadyExist = false;
		if (!TextUtils.isEmpty(DocinApplication.getInstance().uid)) {
			if (isLogin()) {
				if (!TextUtils.isEmpty(uid)) {
					isDBAlreadyExist = DatabaseModel.getInstance()
							.isUserIDExist(DocinApplication.getInstance().uid);
				} else {
					isDBAlreadyExist = true;
				}
			} else {
				isDBAlreadyExist = DatabaseModel.getInstance().isUserIDExist(
						DocinApplication.getInstance().uid);
			}
		} else {
			isDBAlreadyExist = DatabaseModel.getInstance().isUserNameExist(
					userName);
		}
		return isDBAlreadyExist;
	}


	public void saveUserIntoDB(String userName, String passWord, String nickName) {
		DatabaseModel.getInstance().insertUser(userName, passWord, nickName);
	}


	public void updateUserInfo(String userName, String passWord, String nickName) {
		DatabaseModel.getInstance().updateUserInfo(userName, passWord, nickName);
	}


	/**
	 * Marks userName as state "1", then sets the row returned for state code 2 back to "0". The
	 * first update must come first, so that the lookup sees the state after userName has been
	 * changed.
	 */
	public void setUserLogin(String userName) {
		DatabaseModel.getInstance().updateUserState(userName, "1");
		UserEntity userInfo = DatabaseModel.getInstance().getUserInfo(2);
		if (userInfo != null) {
			setUserQuite(userInfo.getUserName());
		}
	}


	/**
	 * State "2" is the code that loadLastLoginUser later reads back.
	 */
	public void setUserExit(String userName) {
		DatabaseModel.getInstance().updateUserState(userName, "2");
	}


	public void setUserQuite(String userName) {
		DatabaseModel.getInstance().updateUserState(userName, "0");
	}

}
