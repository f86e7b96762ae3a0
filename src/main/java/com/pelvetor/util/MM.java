package com.pelvetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import util.Logger2;

/**
 * File, asset and screen helpers of the legacy shelf, catalogue and TTS classes. Files go under
 * the external storage's DocIn/BookReader folder.
 */
public class MM {

    /** Application context, set by the shelf screen at start. */
    public static Context mContext4All;

    public static final String BOOKSHELF_FOLDER = getSDPath() + "/DocIn/BookReader/";

    private static DisplayMetrics screen;

    public static void sysout(Object msg) {
        Logger2.log("MM", msg);
    }

    public static void whosysout(Object msg) {
        Logger2.log("MM", msg);
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static void initScreenSize(Context context) {
        screen = context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getScreenSize() {
        if (screen == null && mContext4All != null) {
            initScreenSize(mContext4All);
        }
        return screen;
    }

    public static String shiftStringToLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** The file's size in bytes (0 when it does not exist). */
    public static int getFileSize(String path) {
        return (int) new File(path).length();
    }

    public static byte[] join(byte[] a, byte[] b) {
        if (a == null) return b;
        if (b == null) return a;
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Replaces the characters that file names may not hold (\ / : * ? " < > |) with "_". */
    public static String replaceIllegalityChar(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static boolean isSameFile(String a, String b) {
        try {
            return new File(a).getCanonicalPath().equals(new File(b).getCanonicalPath());
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
    }

    /** Writes the stream to the file, making its folders. */
    public static void saveToLocal(InputStream in, String filePath) throws IOException {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        copy(in, new FileOutputStream(file));
    }

    /** Copies an asset (e.g. the network error page) into BOOKSHELF_FOLDER. */
    public static void CopyPageErrorFromAssets(String name, Context context) {
        try {
            saveToLocal(context.getAssets().open(name), BOOKSHELF_FOLDER + name);
        } catch (IOException e) {
            Logger2.error("MM", e);
        }
    }

    /** Copies an asset folder (recursively) into the target folder. */
    public static void CopyAssets(Context context, String assetDir, String target) {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null || names.length == 0) {
                saveToLocal(context.getAssets().open(assetDir), target);
                return;
            }
            for (String name : names) {
                String sub = assetDir + "/" + name;
                String[] children = context.getAssets().list(sub);
                if (children != null && children.length > 0) {
                    CopyAssets(context, sub, target + name + "/");
                } else {
                    saveToLocal(context.getAssets().open(sub), target + name);
                }
            }
        } catch (IOException e) {
            Logger2.error("MM", e);
        }
    }

    /** Appends the text to the log file of that name in BOOKSHELF_FOLDER. */
    public static void Savetolog(String text, String logName) {
        try {
            new File(BOOKSHELF_FOLDER).mkdirs();
            FileWriter w = new FileWriter(BOOKSHELF_FOLDER + logName, true);
            try {
                w.write(text + "\n");
            } finally {
                w.close();
            }
        } catch (IOException e) {
            Logger2.error("MM", e);
        }
    }
}
