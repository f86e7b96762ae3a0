/*
 * Supplies the key material for the forced login: a cached auth key taken from the account, and
 * two MD5 digests of it. The static authKey is shared by all callers, and the getters refill it
 * only when it is null or empty.
 */
package app.order;

import app.account.UserAccountManager;
import app.common.util.Md5Util;

import com.pelvetor.docinreaderx3.DocinApplication;

import util.Logger2;

/**
 * 订购登录所需的密钥
 */
public class OrderKeyProvider {
    public static String authKey;

    public static String getSecretHeadKey() {
        if(authKey == null || authKey.length() < 1) {
            authKey = loadAuthKey();
        }
        // Hashes the auth key with the fixed suffix "heread", so this digest differs from the
        // digest of the bare key in getSecretKey.
        return  Md5Util.md5(authKey + "heread", "utf-8");
    }

    public static String getSecretKey() {
        if(authKey == null || authKey.length() < 1) {
            authKey = loadAuthKey();
        }
        return Md5Util.md5(authKey, "utf-8");
    }

    public static String loadAuthKey() {
        // Clears the cache first, so when the account cannot be synced both the return value and
        // authKey are null.
        authKey = null;
        UserAccountManager userAccountManager = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
        if (userAccountManager.syncUserInfo()) {
            authKey = userAccountManager.userCountry;
            Logger2.check(authKey != null && authKey.trim().length() > 1);
            return authKey;
        }else  {
            return null;
        }
    }
}
