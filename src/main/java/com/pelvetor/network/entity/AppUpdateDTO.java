/*
 * Holds an app-update check result on top of the shared base result type. It exposes the download
 * address, release notes, version name and update flag exactly as stored. The version code is kept
 * as text and only turned into an int when read, so a missing value can fall back to the installed
 * app's code.
 */
package com.pelvetor.network.entity;

import android.text.TextUtils;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import util.AppContext;
import util.Logger2;

public class AppUpdateDTO extends BaseResultVTO {

    private String updateUrl;
    private boolean app_update;
    private String versionCode;
    private String features;
    private String versionName;
    
    public String getFeatures() {
        return features;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * For example, a versionCode of "120" returns 120, and null or "" takes the fallback below. A
     * non-numeric string such as "1.2" makes Integer.parseInt throw NumberFormatException, and so
     * does a value above Integer.MAX_VALUE.
     */
    public int getVersionCode() {
        String versionCodeTmp = versionCode;
        if (TextUtils.isEmpty(versionCodeTmp)) {
            // fall back to the installed app's version code
            versionCodeTmp = Logger2.getVersionCode(AppContext.getContext()) + "";
        }
        return Integer.parseInt(versionCodeTmp);
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isApp_update() {
        return app_update;
    }

    public void setApp_update(boolean app_update) {
        this.app_update = app_update;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
