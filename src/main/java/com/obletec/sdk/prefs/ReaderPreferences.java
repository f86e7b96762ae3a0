/*
 * Keeps one shared SharedPreferences file and its editor in static fields, and stores the account
 * number and password under fixed keys, encrypted with AesCrypto. load2 must run first, since
 * every other method uses prefs or editor. When migrationPending is set before load2, stored
 * credentials are decrypted with a key chosen by channel, re-encrypted with the fixed key the
 * setters use, and committed.
 */
package com.obletec.sdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.sdk.httpservice.data.AesCrypto;
import com.obletec.sdk.util.DeviceInfo;
import com.obletec.sdk.util.Logger;

public class ReaderPreferences {

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    ///用于记录播放状态
    private static String playStatusKey = "CURPlAYSTATUS";
    private static String backPosKey = "BACKPOS";
    private static String fontPosKey = "FONTPOS";
    private static String backAngleKey = "BACKANGLE";
    private static String fontAngleKey = "FONTANGLE";
    private static String fontColorKey = "FONTCOLOR";
    private static String backColorKey = "BACKCOLOR";

    /**
     * Read by load2 and decryptStoredCredentials; both clear it once the migration step has run,
     * so it runs at most once per setting.
     */
    public static boolean migrationPending = false;

    /**
     * 初始化文件句柄
     *
     * @param context
     */
    public static void load2(Context context) {
        try {
            prefs = context.getSharedPreferences("CMReader", Context.MODE_PRIVATE); // CMReader表示存放数据的表名
            editor = prefs.edit();

            if (migrationPending) {
                decryptStoredCredentials();
                migrationPending = false;
            }
        } catch (Exception e) {
            Logger.error("ReaderPreferences", "Neu0001943 load(Activity a)=" + e);
        }
    }

    public static void setPassword(String password) {
        // Only stages the value on editor; nothing is written until a caller commits, as
        // decryptStoredCredentials does. A null or empty password stores an empty string instead
        // of ciphertext.
        if (password != null && !"".equals(password)) {
            editor.putString("eptPassword", AesCrypto.encrypt(password, "PLACEHOLDER_KEY_0".getBytes()));
        } else {
            editor.putString("eptPassword", "");
        }
    }

    public static void decryptStoredCredentials() {
        if (migrationPending) {
            String eptAccountnumber = prefs.getString("eptAccountnumber", "");
            String eptPassword = prefs.getString("eptPassword", "");

            String sKey = getSecretKey();
            // The stored values were encrypted with the channel key; each is decrypted and passed
            // to the setters, which re-encrypt it with their fixed key, and the single commit
            // writes both together.
            if (sKey != null && eptAccountnumber != null && eptPassword != null) {
                String tmp1 = AesCrypto.decrypt(eptAccountnumber, sKey.getBytes());
                String tmp2 = AesCrypto.decrypt(eptPassword, sKey.getBytes());
                setAccountNumber(tmp1);
                setPassword(tmp2);
                editor.commit();
            }

            // Cleared even when the decrypt branch was skipped, so the step is not retried.
            migrationPending = false;
        }
    }

    public static void setAccountNumber(String accountNumber) {
        if (accountNumber != null && !"".equals(accountNumber)) {
            editor.putString("eptAccountnumber", AesCrypto.encrypt(accountNumber, "PLACEHOLDER_KEY_0".getBytes()));
        } else {
            editor.putString("eptAccountnumber", "");
        }
    }

    public static String getSecretKey() {
        String sKey;
        // init runs only when channel is unset; the contains checks below read channel directly.
        if (DeviceInfo.channel == null) {
            DeviceInfo.init();
        }

        // Substrings are tested in this order and the first match wins, so a channel containing
        // both _prein_ and _360_ gets the first key; a channel matching none gets the last key.
        if (DeviceInfo.channel.contains("_prein_")) {
            sKey = "PLACEHOLDER_KEY_1";
        } else if (DeviceInfo.channel.contains("_ICS_")) {
            sKey = "PLACEHOLDER_KEY_2";
        } else if (DeviceInfo.channel.contains("_360_")) {
            sKey = "PLACEHOLDER_KEY_3";
        } else {
            sKey = "PLACEHOLDER_KEY_4";
        }
        return sKey;
    }
}
