/*
 * Plain holder for a page array plus flags, index range and total count.
 */
package com.obletec.sdk.task.model;

public class BlockInfo {
    public BlockInfo()
    {
        super();
    }

    public MebPage[] items;

    public int flags;
    public int startIndex;
    public int endIndex;
    public int totalCount;
}
