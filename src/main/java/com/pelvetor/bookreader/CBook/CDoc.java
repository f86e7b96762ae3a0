/*
 * Handles Word documents. Static synchronized wrappers make the native doc and docx support checks
 * and HTML conversions run one at a time. dataWithFilePath_ is overridden to read the file from
 * disk in Java and hand the bytes to the callback, bypassing the native EPUB reader.
 */
package com.pelvetor.bookreader.CBook;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CDoc extends CEpub {

	/**
	 * Throws FileNotFoundException for a missing path and rethrows read errors after printing
	 * them.
	 */
	public byte[] toByteArray(String fileName) throws IOException {

		File f = new File(fileName);
		if (!f.exists()) {
			throw new FileNotFoundException(fileName);
		}

		// Capacity starts at the file length. A 5000-byte file fills it with four 1024-byte chunks
		// plus one of 904 bytes, with no regrowth.
		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			// read returns -1 only at end of stream, and the last read may return fewer than 1024
			// bytes, so only len bytes are copied.
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// A close failure is only printed, so it does not replace the return value or the
			// rethrown exception.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			bos.close();
		}
	}

    /**
     * All four wrappers lock CDoc.class, so no two of them run at the same time.
     */
    public static synchronized int isSupportDoc_(String filePath) {
        return isSupportDoc(filePath);
    }

    public static synchronized int isSupportDocx_(String filePath) {
        return isSupportDocx(filePath);
    }

    public static synchronized int convertDoc2Html_(String filePath, String htmlFile) {
        return convertDoc2Html(filePath, htmlFile);
    }

    public static synchronized int convertDocx2Html_(String filePath, String htmlFile) {
        return convertDocx2Html(filePath, htmlFile);
    }

    /**
     * The callback gets the whole file. It is skipped if reading fails, but 0 is returned either
     * way.
     */
    @Override
    public int dataWithFilePath_(String filePath, ByteArrayGetterCallback callback) {
        try {
            callback.callback(toByteArray(filePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
