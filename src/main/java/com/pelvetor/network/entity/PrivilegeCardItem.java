/*
 * Serializable trio of int resource ids for an image, a title and a detail text. They are set once
 * in the constructor and have no setters, so they are only read afterwards. The ints are held as
 * given, and nothing checks that they refer to existing resources.
 */
package com.pelvetor.network.entity;

import java.io.Serializable;

public class PrivilegeCardItem implements Serializable {

    private int mImgResource;
    private int mTitleResource;
    private int mDetailResource;

    public PrivilegeCardItem(int imgResource, int titleResource, int detailResource) {
        mImgResource = imgResource;
        mTitleResource = titleResource;
        mDetailResource = detailResource;
    }

    public int getDetailResource() {
        return mDetailResource;
    }

    public int getImgResource() {
        return mImgResource;
    }

    public int getTitleResource() {
        return mTitleResource;
    }
}
