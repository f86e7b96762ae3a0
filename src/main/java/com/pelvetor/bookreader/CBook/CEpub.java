/*
 * Gives each EPUB native call an instance form. Each method forwards to the matching static native
 * function in CBookLib, passing this object as the NativeObjectAccesser argument where one is
 * taken, and returns the native result unchanged.
 */
package com.pelvetor.bookreader.CBook;

public class CEpub extends CBookLib {

    public int openEpubBook_(String path)
    {
        return openEPUBBook( this,  path);
    }

    public int parseCss_(String path)
    {
        return parseCss( this,  path);
    }

    public int findCss_(
            String artributeName,
            String attributeValue,
            String tagName,
            MapGetterCallback callback
    )
    {
        return findCss(this, artributeName, attributeValue, tagName, callback);
    }

    public int parseInternalCss_(String path)
    {
        return parseInternalCss(this, path);
    }

    /**
     * getCoverData takes only the key and not this object, so the result does not depend on this
     * instance.
     */
    public int getCoverData_(String key,ByteArrayGetterCallback callback)
    {
        return getCoverData(key, callback);
    }

    public int getChapterArray_(ChapterGetterCallback callback)
    {
        return getChapterArray(this, callback);
    }

    public int getNavPointArray_(NcxGetterCallback callback)
    {
        return getNavPointArray(this, callback);
    }

    public int closeEpubBook_()
    {
        return closeEPUBBook(this);
    }

    /**
     * CDoc overrides this to read the file directly from disk instead.
     */
    public int dataWithFilePath_(String filePath, ByteArrayGetterCallback callback)
    {
        return dataWithFilePath(this, filePath, callback);
    }

}
