package com.pelvetor.network.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One privilege of the plus membership, as privilege_list gives it. */
public class PlusPrivilegeDTO implements Serializable {
    private String name;
    @SerializedName("icon_url")
    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
