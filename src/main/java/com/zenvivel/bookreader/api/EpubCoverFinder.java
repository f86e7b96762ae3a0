/*
 * Extracts an EPUB cover as an RGB_565 bitmap, either from bytes a native library hands to a
 * callback or by reading the zip archive directly. The zip path first tries an image entry whose
 * name contains "cover". Next it tries the cover path that CoverDecoder reads from the first .opf
 * entry. When that path is not an image, it uses the image reference that SpecialCoverDecoder
 * reads from that document, resolved against the .opf directory.
 */
package com.zenvivel.bookreader.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.CEpub.CEpubLib;
import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.comtools.MM;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class EpubCoverFinder {

    /**
     * Set by the native callback and read right after getCoverData returns; being static, it is
     * shared by every call.
     */
    static byte[] buffer = null;

    public static Bitmap getCoverWithC(String filePath) {
        InputStream input = null;
        Bitmap bitmap = null;
        try {
            // Cleared first so bytes from an earlier call are never decoded for this path.
            buffer = null;
            // Only paths ending in .epub, in any case, reach the native library; any other path
            // leaves buffer null and returns null.
            if (filePath.toLowerCase().endsWith(".epub")) {
                CEpubLib.getCoverData(filePath, new CBookLib.ByteArrayGetterCallback() {
                    @Override
                    public void callback(byte[] buf) {
                        buffer = buf;
                    }
                });
            }

            if (buffer == null || buffer.length == 0) {
                return bitmap;
            }
            input = new ByteArrayInputStream(buffer);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four, halving the bitmap's memory.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            bitmap = BitmapFactory.decodeStream(input, null, opt);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Opening the zip or an entry stream may throw; the outer finally closes the zip in every
     * case.
     */
    public static Bitmap getCover(String filePath, EpubCoverFinderListener l) throws Exception {
        String bookName = AndroidTools.getFileName(filePath);

        ArrayList<String> arrayList = new ArrayList<String>();
        ZipFile zipFile = new ZipFile(new File(filePath));
        try {
        // Entry names are collected once so the searches below can scan them repeatedly.
        Enumeration enumeration = zipFile.getEntries();
        while (enumeration.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) enumeration.nextElement();
            arrayList.add(entry.getName());
        }
        String rootPath = "";

        String name = "";

        InputStream opfInputStream = null;
        InputStream coverInputStream = null;
        for (Iterator<String> iterator = arrayList.iterator(); iterator.hasNext(); ) {
            name = iterator.next();
            // Takes the text after the last dot; a name without a dot yields the whole name, so it
            // can't equal opf.
            String temp = name.substring(name.lastIndexOf(".") + 1);
            if (!temp.equals("opf")) {
                continue;
            }

            // rootPath is the .opf entry's directory, e.g. OEBPS/content.opf gives OEBPS; it stays
            // empty for an .opf at the archive root.
            if (name.contains("/")) {
                rootPath = name.substring(0, name.lastIndexOf("/"));
            }
            MM.sysout("cover", new StringBuilder().append("bookName: ").append(bookName).append(", rootPath: ").append(rootPath).toString());
            MM.sysout("cover", new StringBuilder().append("bookName: ").append(bookName).append(", name: ").append(name).toString());
            opfInputStream = zipFile.getInputStream(zipFile.getEntry(name));
            break;
        }

        for (Iterator<String> iterator = arrayList.iterator(); iterator.hasNext(); ) {
            name = iterator.next();
            // The match is case-sensitive and ignores the dot, and the first qualifying name wins.
            if ((name.endsWith("jpeg") || name.endsWith("jpg") || name.endsWith("bmp")
                    || name.endsWith("png")) && name.contains("cover")) {
                MM.sysout("cover", new StringBuilder().append("bookName: ").append(bookName).append(", name: ").append(name).toString());
                coverInputStream = zipFile.getInputStream(zipFile.getEntry(name));
                break;
            }
        }

        String coverPath = "";
        // Fallback when no entry name qualified: the cover path comes from the .opf content.
        if (coverInputStream == null) {
            CoverDecoder coverDecoder = new CoverDecoder();
            coverPath = coverDecoder.getCover(opfInputStream);
            MM.sysout("cover", new StringBuilder().append("bookName: ").append(bookName).append(", coverPath: ").append(coverPath).toString());
            String category = coverPath.substring(coverPath.lastIndexOf(".") + 1);
            if (!"".equals(coverPath)) {
                for (Iterator<String> iterator = arrayList.iterator(); iterator.hasNext(); ) {
                    String entryName = iterator.next();
                    // Matching by substring lets a relative coverPath find the entry under its
                    // directory prefix.
                    if (entryName.contains(coverPath)) {
                        MM.sysout("cover", new StringBuilder().append("bookName: ").append(bookName).append(", name: ").append(entryName).toString());
                        coverInputStream = zipFile.getInputStream(zipFile.getEntry(entryName));
                        // A non-image target such as Text/cover.xhtml is parsed again. A result of
                        // ../Images/cover.jpg loses its first three characters and, with rootPath
                        // OEBPS, becomes OEBPS/Images/cover.jpg.
                        if (!"jpeg".equals(category) && !"jpg".equals(category)
                                && !"png".equals(category) && !"bmp".equals(category)) {
                            SpecialCoverDecoder specialDecoder = new SpecialCoverDecoder();
                            String specialCover = specialDecoder.getCover(coverInputStream);
                            MM.sysout("cover", new StringBuilder().append("bookName: ").append(bookName).append(", coverName: ").append(specialCover).toString());

                            if (specialCover.startsWith("..")) {
                                specialCover = specialCover.substring(3);
                            }
                            if (!"".equals(rootPath)) {
                                specialCover = rootPath + "/" + specialCover;
                            }
                            coverInputStream.close();
                            coverInputStream = zipFile.getInputStream(zipFile.getEntry(specialCover));
                        }
                        break;
                    }
                }

            }
        }

        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // If no cover entry was found the stream is null, and decodeStream then returns null.
            Bitmap bitmap = BitmapFactory.decodeStream(coverInputStream, null, opt);
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Both entry streams are closed on success, on out-of-memory and on exceptions, before
            // the zip itself is closed.
            if (opfInputStream != null) {
                opfInputStream.close();
            }
            if (coverInputStream != null) {
                coverInputStream.close();
            }
        }
        return null;
        } finally {
            zipFile.close();
        }
    }

}
