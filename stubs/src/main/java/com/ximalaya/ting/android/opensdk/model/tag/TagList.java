// Replacement for the audio-book SDK (com.ximalaya.ting, not served by the registry): the tags that albums are listed under.
package com.ximalaya.ting.android.opensdk.model.tag;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagList {
    public static class Tag {
        @SerializedName("tag_name")
        private String tagName;

        public String getTagName() {
            return tagName;
        }
    }

    @SerializedName("tags")
    private List<Tag> tagList;

    public List<Tag> getTagList() {
        return tagList;
    }
}
