/*
 * Folder entity extended with a book count and a selection flag; init sets both at once, and the
 * getters and setters read or overwrite the same public fields.
 */
package com.pelvetor.newshelf.data;

import com.pelvetor.database.entity.FolderEntity;

public class BookFolderData extends FolderEntity{
    public int Count;          // 数量
    public boolean IsSelect;   // 是否选中

    public void init(int count, boolean isSelect) {
        Count = count;
        IsSelect = isSelect;
    }
    public int getCount() {
        return Count;
    }
    public void setCount(int count) {
        Count = count;
    }
    public boolean isIsSelect() {
        return IsSelect;
    }
    public void setIsSelect(boolean isSelect) {
        IsSelect = isSelect;
    }

}
