package com.pelvetor.bookreader.CBook;

/**
 * Only searchString_ and synReadBuffer_ are synchronized, on the instance. Searches and buffer
 * reads on one book never overlap each other, while the other calls take no lock.
 */
public class CTXT extends CBookLib {

    /**
     * search a String map: string
     */
    public synchronized int searchString_( byte[] string, int n, searchCallback callback)
    {
        return searchString(this, string, n, callback);
    }

    /**
     * open TXT book : filePath; encoding
     */
    public int openTXTBook_(String path, int encoding)
    {
        return openTXTBook(this, path, encoding);
    }

    public int getFileSize_(fileSizeCallback callback)
    {
        return  getFileSize(this, callback);
    }

    public int findChapter_(findChapterCallback callback)
    {
        return findChapter(this, callback);
    }


    /**
     * to close the txt book
     */
    public int closeTXTBook_()
    {
        return closeTXTBook(this);
    }


    //decode the txt encoding
    public int decodeEncoding_( decodeGetterCallback callback )
    {
        return decodeEncoding(this, callback);
    }

    /**
     * when the file size is too big,need to read half of the file byte array in every need
     */
    public synchronized int synReadBuffer_(int readSize, int n,
                            ByteArrayGetterCallback callback)
    {
        return readBuffer(this, readSize, n, callback);
    }

    public int findLineBreaker_(lineBreakGetterCallback callback)
    {
        return findLineBreaker(this, callback);
    }

}
