/*
 * Factory that returns a new DocinTxtBufferStream typed as its base class.
 */
package com.pelvetor.bookreader.book.txt;

public class DocinTxtBufferStreamCreator {

    public static DocinBufferStream txtBufferSteamWithFile() {
        DocinTxtBufferStream txtBuffer = new DocinTxtBufferStream();
        return txtBuffer;
    }

}
