/*
 * Extracts a zip into a directory and then recursively extracts every .epub it contained, and
 * builds zip files from files and directory trees. Extraction resolves each entry against the
 * target directory and skips entries whose canonical path lands outside it; per-entry IO errors
 * are logged and the partial file is removed. Packing walks directories depth first, naming
 * entries by their path below the top-level item, and marks empty directories with a
 * trailing-slash entry. Both zipFiles overloads share addToZip; the shorter one passes a null
 * entry comment.
 */
package app.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import app.util.IoUtils;

public class ZipUtils {

    /**
     * True for null, empty, or whitespace-only text; an empty string passes because the loop never
     * runs.
     */
    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The appended separator
     * stops a sibling sharing the prefix from passing: with base /data/out, /data/outside/x fails
     * because it does not start with "/data/out/". The base itself counts as inside.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * mkdir creates only the last level of sRoot, so its parent must already exist. Each .epub
     * found is later extracted into a directory named after it without the extension.
     */
    public static void unzipEpubs(String sInputZip, String sRoot) throws Exception {
        List<String> mStrList = new ArrayList<>();
        File f = new File(sInputZip);
        File mFile = new File(sRoot);
        mFile.mkdir();
        ZipFile zipSource = null;
        Enumeration<? extends ZipEntry> e = null;
        String sEntryName = null;
        File f2 = null;
        InputStream is = null;
        byte[] by = null;

        zipSource = new ZipFile(f, ZipFile.OPEN_READ);
        e = zipSource.entries();
        while (e.hasMoreElements()) {
            ZipEntry entryIn = e.nextElement();
            sEntryName = entryIn.getName();
            f2 = new File(mFile, sEntryName);
            // An entry such as "../x" resolves outside the root and is skipped without being
            // written.
            if (!isInsideDir(mFile, f2)) {
                continue;
            }
            // Only paths that passed the check are queued, so the nested extraction also stays
            // inside the root.
            if (sEntryName.endsWith(".epub")) {
                mStrList.add(f2.getAbsolutePath());
            }
            // A directory entry only gets its parent created here; its own directory appears once
            // a file below it is written.
            f2.getParentFile().mkdirs();
            BufferedOutputStream dest = null;
            try {
                if (!entryIn.isDirectory()) {
                    is = new BufferedInputStream(zipSource.getInputStream(entryIn));
                    by = new byte[1024];
                    FileOutputStream fos = new FileOutputStream(f2);
                    dest = new BufferedOutputStream(fos, 1024);
                    // Copies in 1024-byte chunks until read returns -1, then flushes and closes
                    // both streams before moving to the next entry.
                    while (true) {
                        int count = is.read(by, 0, 1024);
                        if (count != -1) {
                            dest.write(by, 0, count);
                        } else {
                            dest.flush();
                            dest.close();
                            is.close();
                            break;
                        }
                    }
                }
            } catch (IOException e2) {
                // A failed entry is logged and extraction continues. The partial output is deleted
                // only if its output stream was opened.
                e2.printStackTrace();
                IoUtils.closeQuietly(is);
                if (dest != null) {
                    IoUtils.closeQuietly(dest);
                    f2.delete();
                }
            }
        }

        zipSource.close();
        // 继续解压包内的 epub 文件
        for (String epubPath : mStrList){
            // Runs after the outer zip is closed. For example, root R with entry "books/a.epub"
            // extracts into R/books/a, and the .epub file itself is kept; epubs nested inside it
            // are handled by the same recursion.
            unzipEpubs(epubPath,epubPath.substring(0,epubPath.lastIndexOf(".epub")));
        }
    }

    /**
     * entryName joins the parent entry path and this file's name with File.separator; the
     * top-level call passes "" so the name stands alone. For example, directory docs holding a.txt
     * yields "docs" and then "docs/a.txt".
     */
    private static boolean addToZip(File srcFile, String fileName, ZipOutputStream zipOut, String zipComment) throws IOException {
        String entryName = fileName + (isBlank(fileName) ? "" : File.separator) + srcFile.getName();
        if (srcFile.isDirectory()) {
            File[] subFiles = srcFile.listFiles();
            if (subFiles == null || subFiles.length <= 0) {
                // A directory with no listable children still gets an entry ending in "/" so it
                // survives extraction.
                ZipEntry emptyZipEntry = new ZipEntry(entryName + "/");
                emptyZipEntry.setComment(zipComment);
                zipOut.putNextEntry(emptyZipEntry);
                zipOut.closeEntry();
            } else {
                for (File item : subFiles) {
                    if (!addToZip(item, entryName, zipOut, zipComment)) {
                        return false;
                    }
                }
            }
        } else {
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(srcFile));
                ZipEntry zipEntry = new ZipEntry(entryName);
                zipEntry.setComment(zipComment);
                zipOut.putNextEntry(zipEntry);

                // Streams the file in 8192-byte chunks into the open entry, and the finally block
                // closes the input even if writing throws.
                byte[] data = new byte[8192];
                int length = 0;

                while ((length = in.read(data, 0, 8192)) != -1) {
                    zipOut.write(data, 0, length);
                }
                zipOut.closeEntry();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        return true;
    }

    /**
     * Null arguments return false before any file is created. finish and close run in the finally
     * block, so the central directory is written even when adding an item throws.
     */
    public static boolean zipFiles(Collection<File> resourceFiles, File zipFile, String zipComment) throws IOException {
        if (resourceFiles == null || zipFile == null) {
            return false;
        }
        ZipOutputStream zipOut = null;
        try {
            zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File resourceFile : resourceFiles) {
                if (!addToZip(resourceFile, "", zipOut, zipComment)) {
                    return false;
                }
            }
        } finally {
            if (zipOut != null) {
                zipOut.finish();
                zipOut.close();
            }
        }
        return true;
    }

    /**
     * Same as the three-argument version with no entry comment.
     */
    public static boolean zipFiles(Collection<File> resourceFiles, File zipFile) throws IOException {
        return zipFiles(resourceFiles, zipFile, null);
    }
}
