/*
 * Base result holding related keyword strings. When none were set, the getter returns a new empty
 * ArrayList, so callers never receive null, though edits to that empty list are discarded.
 */
package com.pelvetor.network.entity;

import com.pelvetor.reader.base.base.bean.BaseResultVTO;

import java.util.ArrayList;
import java.util.List;

public class RelativeKeywordsDTO extends BaseResultVTO {
    private List<String> relative_keywords;

    public List<String> getRelative_keywords() {
        return relative_keywords == null ? new ArrayList<>() : relative_keywords;
    }

    public void setRelative_keywords(List<String> relative_keywords) {
        this.relative_keywords = relative_keywords;
    }
}
