package app.util;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ArchiveExtractor {

    public static boolean containsChinese(String str) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a base of
     * "/out" from matching "/outside/x". An empty base means the current directory.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir.length() == 0 ? "." : baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * targetDir is joined to entry names with no separator, so it should end with one. For
     * example, "/sdcard/out/" plus "a\b.txt" gives "/sdcard/out/a/b.txt". Entries whose path
     * resolves outside targetDir are skipped.
     */
    public static void extractRar(String rarFile, String targetDir) throws Exception {
        Archive archive = null;
        FileOutputStream os = null;
        try {
            archive = new Archive(new File(rarFile));
            FileHeader fh = archive.nextFileHeader();
            while (fh != null) {
                if (!fh.isDirectory()) {
                    // 1 根据不同的操作系统拿到相应的 destDirName 和 nameString
                    String destFileName = "";
                    String fileNameString = "";
                    // 2 创建文件夹
                    if (File.separator.equals("/")) {
                        // The wide name is kept only when it holds characters in the U+4E00 to
                        // U+9FA5 range; otherwise the plain name is used.
                        fileNameString = fh.getFileNameW().trim();
                        if (!containsChinese(fileNameString)) {
                            fileNameString = fh.getFileNameString().trim();
                        }
                        destFileName = targetDir + fileNameString.replaceAll("\\\\", "/");
                        if (!isInsideDir(targetDir, destFileName)) {
                            fh = archive.nextFileHeader();
                            continue;
                        }
                        // The joined path must contain "/", or lastIndexOf returns -1 and
                        // substring throws.
                        String destDirName = destFileName.substring(0, destFileName.lastIndexOf("/"));
                        File dir = new File(destDirName);
                        if (!dir.exists() || !dir.isDirectory()) {
                            dir.mkdirs();
                        }
                    } else {
                        fileNameString = fh.getFileNameW().trim();
                        if (!containsChinese(fileNameString)) {
                            fileNameString = fh.getFileNameString().trim();
                        }
                        destFileName = targetDir + fileNameString.replaceAll("/", "\\\\");
                        if (!isInsideDir(targetDir, destFileName)) {
                            fh = archive.nextFileHeader();
                            continue;
                        }
                        String destDirName = destFileName.substring(0, destFileName.lastIndexOf("\\"));
                        File dir = new File(destDirName);
                        if (!dir.exists() || !dir.isDirectory()) {
                            dir.mkdirs();
                        }
                    }
                    // 3 解压缩文件
                    os = new FileOutputStream(new File(destFileName));
                    // os stays in the outer variable so the finally block closes it if extraction
                    // throws. Closing an already closed stream again does nothing.
                    archive.extractFile(fh, os);
                    os.close();
                }
                fh = archive.nextFileHeader();
            }
            // a failing close is reported to the caller
            archive.close();
            // Nulled so the finally block does not close the archive a second time.
            archive = null;
        } catch (Exception e) {
            throw e;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (archive != null) {
                try {
                    archive.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized on this instance, so one unzip runs at a time per extractor. Entries whose path
     * resolves outside saveFilePath are skipped.
     */
    public synchronized void unzip(String zipFilePath, String saveFilePath) throws Exception {
        try {
            (new File(saveFilePath)).mkdirs();
            File f = new File(zipFilePath);
            ZipFile zipFile;
            zipFile = new ZipFile(zipFilePath);
            if ((!f.exists()) && (f.length() <= 0)) {
                throw new Exception("要解压的文件不存在!");
            }
            String strPath, gbkPath, strtemp;
            File tempFile = new File(saveFilePath);
            strPath = tempFile.getAbsolutePath();
            Enumeration e = zipFile.getEntries();
            while (e.hasMoreElements()) {
                ZipEntry zipEnt = (ZipEntry) e.nextElement();
                gbkPath = zipEnt.getName();
                if (!isInsideDir(strPath, strPath + File.separator + gbkPath)) {
                    continue;
                }
                if (zipEnt.isDirectory()) {
                    strtemp = strPath + File.separator + gbkPath;
                    File dir = new File(strtemp);
                    dir.mkdirs();
                    continue;
                } else {
                    // read
                    InputStream is = zipFile.getInputStream(zipEnt);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    gbkPath = zipEnt.getName();
                    strtemp = strPath + File.separator + gbkPath;
                    // creat dir
                    String strsubdir = gbkPath;
                    // Creates each parent level in turn with mkdir. For "a/b/c.txt" it creates "a"
                    // and then "a/b" before the file is written.
                    for (int i = 0; i < strsubdir.length(); i++) {
                        if (strsubdir.substring(i, i + 1).equalsIgnoreCase("/")) {
                            String temp = strPath + File.separator + strsubdir.substring(0, i);
                            File subdir = new File(temp);
                            if (!subdir.exists()) {
                                subdir.mkdir();
                            }
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(strtemp);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    int c;
                    // Copies one byte per read call. The buffered streams keep this from hitting
                    // the file for every byte.
                    while ((c = bis.read()) != -1) {
                        bos.write((byte) c);
                    }
                    bos.close();
                    fos.close();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
