/*
 * Holds the current user's profile in public string fields and loads them from a stored
 * BookFileEntity, taken from UserSession, from the stored user whose state is 2, or from a name
 * and password lookup in BookDao. Each loader first calls initDeviceInfo and then copies entity
 * fields in the same way: filePath to userName, fileName to userNickname, checksum to userMail,
 * fileSize as text to userScore, url to userAddress, fileHash to userCity and etag to userCountry.
 * The remaining methods write user state codes "0", "1" or "2" through BookDao.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.cloud.CloudSettings;
import app.cloud.ShelfOperationBase;

import app.notify.BookFileEntity;

import app.storage.BookDao;

public class UserAccountManager extends ShelfOperationBase {
    public String userName = null;
    public static String defaultUserName = "";
    public static String defaultPassword = "";
    public String userNickname = null;
    public String userMail = "";
    public String deviceId = null;
    public String deviceToken = null;
    public String userScore = null;
    public String userAddress = "";
    public String userCity = "";
    public String userCountry = "";

    public UserAccountManager(Context context) {
        super(context);
    }


    /**
     * Fills the two device fields only when they are unset, so repeated loads keep the first
     * values; deviceId is fetched again when it holds the text "unknow".
     */
    public final void initDeviceInfo() {
        if (deviceToken == null) {
            deviceToken = CloudSettings.getMacAddress(getContext());
        }

        if (deviceId == null || deviceId.equals("unknow")) {
            deviceId = CloudSettings.getLocalIp();
        }
    }

    /**
     * When UserSession reports no login, cloud-open state is switched off and false is returned,
     * and the profile fields keep their previous values. A logged-in user is one whose url is not
     * "-1".
     */
    public boolean syncUserInfo() {
        initDeviceInfo();

        BookFileEntity user = UserSession.getInstance().getUser();
        if (!UserSession.getInstance().isLoggedIn()) {
            CloudSettings.setCloudOpenState(false, getContext());
            return false;
        }

        userName = user.getFilePath();
        userNickname = user.getFileName();
        userMail = user.getChecksum();
        userScore = String.valueOf(user.getFileSize());
        userAddress = user.getUrl();
        userCity = user.getFileHash();
        userCountry = user.getEtag();
        return true;
    }

    /**
     * Whether a user is logged in; loads that user's profile fields as syncUserInfo does.
     */
    public boolean isLoggedIn() {
        return syncUserInfo();
    }

    /**
     * The parameter shadows the userName field. With a non-empty application uid, the result is
     * true only if a user is logged in and that user's url (userAddress) is empty; otherwise
     * BookDao is asked whether the uid exists. Without a uid, the lookup uses the passed name
     * instead.
     */
    public boolean checkLoginState(String userName) {
        if (!TextUtils.isEmpty(DocinApplication.getInstance().uid)) {
            if (syncUserInfo() && TextUtils.isEmpty(userAddress)) {
                return true;
            } else {
                return BookDao.getInstance().hasUserByUid(DocinApplication.getInstance().uid);
            }
        }
        return BookDao.getInstance().isUserExists(userName);

    }

    /**
     * A null or empty id returns false without querying BookDao.
     */
    public boolean verifyUser(String userId) {
        boolean isExists = false;
        if (!TextUtils.isEmpty(userId)) {
            isExists = BookDao.getInstance().hasUserByUid(userId);
        }
        return isExists;
    }

    /**
     * Returns false when no stored user has state 2, and the fields are then left as they were.
     */
    public boolean loadCachedUser() {
        initDeviceInfo();

        BookFileEntity user = BookDao.getInstance().getUserByState(2);
        if (user == null) {
            return false;
        }

        userName = user.getFilePath();
        userNickname = user.getFileName();
        userMail = user.getChecksum();
        userScore = String.valueOf(user.getFileSize());
        userAddress = user.getUrl();
        userCity = user.getFileHash();
        return true;
    }

    /**
     * Returns false when BookDao finds no user for this name and password.
     */
    public boolean loadUserByCredentials(String username, String password) {
        initDeviceInfo();

        BookFileEntity user = BookDao.getInstance().getUserByName(username, password);
        if (user == null) {
            return false;
        }

        userName = user.getFilePath();
        userNickname = user.getFileName();
        userMail = user.getChecksum();
        userScore = String.valueOf(user.getFileSize());
        userAddress = user.getUrl();
        userCity = user.getFileHash();
        userCountry = user.getEtag();
        return true;
    }

    /**
     * Stores state "1" for the given user, then stores state "0" for any user that still has state
     * 2.
     */
    public void logout(String userId) {
        BookDao.getInstance().updateUserState(userId, "1");
        BookFileEntity user = BookDao.getInstance().getUserByState(2);
        if (user != null) {
            markUserInactive(user.getFilePath());
        }
    }

    public void saveUserInfo(String username, String userInfo, String statedate) {
        BookDao.getInstance().insertUser(username, userInfo, statedate);
    }

    /**
     * Stores state "2" for the given name; clearUserFlag stores the same code, but looked up by
     * uid.
     */
    public void getNoLoginChangeRecord(String userName) {
        BookDao.getInstance().updateUserState(userName, "2");
    }

    public void clearUserFlag(String username) {
        BookDao.getInstance().updateUserStateByUid(username, "2");
    }

    public void markUserInactive(String username) {
        BookDao.getInstance().updateUserState(username, "0");
    }

    public void saveUserExtra(String username, String useraddress, String usercity) {
        BookDao.getInstance().updateUserProfile(username, useraddress, usercity);
    }
}
