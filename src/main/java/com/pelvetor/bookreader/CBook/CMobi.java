package com.pelvetor.bookreader.CBook;

/**
 * These instance methods overload the static natives of the same name. The inner calls pick the
 * static versions through the extra NativeObjectAccesser argument.
 */
public class CMobi extends CBookLib {

    /**
     * read a MOBI book buffer: Book index: n, the starting location index for
     * the buffer is readSize
     */
    public int readMOBIBuffer(int readSize,int n,  ByteArrayGetterCallback callback)
    {
        return readMOBIBuffer(this, readSize, n, callback);
    }

    /** read a MOBI image: to find the index for the image: n */
    public int readMOBIImage(int  imgIdx, ByteArrayGetterCallback callback)
    {
        return readMOBIImage(this, imgIdx, callback);
    }

    /**
     * to open a MOBI book: take filePath as argument, password as argument P
     */
    public int openMOBIBook(String filePath, String P)
    {
        return openMOBIBook(this, filePath, P);
    }

    /** to close a MOBI book */
    public int closeMOBIBook()
    {
        return closeMOBIBook(this);
    }
}
