/*
 * SQLiteOpenHelper that builds or migrates the book database and seeds two bundled recommendation
 * books. onCreate creates the tables, deletes the DocIn folder on external storage, inserts the
 * two books with cover files and lets ReaderDatabaseHelper take the schema on from version 10.
 * onUpgrade runs chained ALTER steps from the old version, refreshes the two books' rows, gives
 * logged-out books to the logged-in user and then hands over from version 10 or higher. insertBook
 * also puts the folder named 未分类 at id 0 and removes the one named 系统推荐, moving its books to
 * folder 0.
 */
package com.pelvetor.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.storage.ReaderDatabaseHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.pelvetor.cloud.CloudTools;
import com.pelvetor.database.entity.BookInfoEntity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.plugin.PluginPaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MySqlitDatabase extends SQLiteOpenHelper {

    public MySqlitDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建书籍信息表
        TableStructure.createBookTable(db);
        //创建书籍分类信息表
        TableStructure.createFolderTable(db);
        //创建日志信息表
        TableStructure.createLogTable(db);
        //创建用户信息表
        TableStructure.createUserTable(db);
        //创建阅读记录表
        TableStructure.createCursorTable(db);
        //创建选择信息表
        TableStructure.createSelectionTable(db);
        //创建目录表
        TableStructure.createTOCTable(db);
        //创建下载明细表
        TableStructure.createDownloadInfo(db);
        //创建自定义事件先关表
        TableStructure.CreateEventDataTable(db);

        //清空sd卡上原有的DocIn文件夹
        File docinFolder = new File(Environment.getExternalStorageDirectory()
                + "/DocIn/");
        if (docinFolder.exists()) {
            PluginPaths.deleteRecursively(docinFolder);
        }

        // false: rows are inserted and cover files written, since the book table was just created.
        insertBook(db, false);
        // The tables above stand at version 10; the shared schema owner brings them to the one
        // version every helper of DocinReader.db opens.
        new ReaderDatabaseHelper(DocinApplication.getInstance()).onUpgrade(db, 10, 21);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case breaks until case 9, so entering at oldVersion runs that step and every later
        // one, e.g. oldVersion 7 adds the purchase and channel columns, then documentID, then the
        // event table.
        switch (oldVersion) {
            case 1:
                TableStructure.createCursorTable(db);
                TableStructure.createSelectionTable(db);
                TableStructure.createTOCTable(db);
                db.execSQL("alter table book add downloadUrl text");
            case 2:
                db.execSQL("alter table book add lastOpenTime Integer");
            case 3:
                TableStructure.createDownloadInfo(db);
            case 4:
                db.execSQL("alter table user add nickname text");
            case 5:
            // Version 5 has no step of its own and falls into the uid column step.
            case 6:
                db.execSQL("alter table user add uid text");
            case 7:
                db.execSQL("alter table book add purchasedID text");
                db.execSQL("alter table book add purchasedOrderID text");
                db.execSQL("alter table user add channel text");
            case 8:
                db.execSQL("alter table book add documentID Integer");
                //没有添加case break的，直接执行下面的代码
            case 9:
                TableStructure.CreateEventDataTable(db);
                break;

            // Any oldVersion outside 1 to 9 skips all steps here.
            default:
                break;
        }

        // true: the seed rows are updated by name, not inserted again, and no cover files are
        // written.
        insertBook(db, true);
        updataBookUserId(db);
        // Math.max keeps the shared helper from starting below 10, the level the switch brings the
        // tables to, e.g. oldVersion 4 passes 10 and oldVersion 15 passes 15.
        new ReaderDatabaseHelper(DocinApplication.getInstance()).onUpgrade(db, Math.max(oldVersion, 10), newVersion);
    }

    // 若存在登录用户，则将数据库中以退出状态存储的图书用户ID更新成!=-1的值
    private void updataBookUserId(SQLiteDatabase db) {
        String userId = null;
        // With several rows in state 1 the last one read wins; with none userId stays null and no
        // book changes.
        Cursor cs = db.rawQuery("SELECT id FROM user WHERE state=1", null);
        while (cs.moveToNext()) {
            userId = cs.getString(0);
        }
        cs.close();
        if (userId != null) {
            ContentValues cv = new ContentValues();
            cv.put("userID", userId);
            String[] values = {String.valueOf(-1)};
            // Only books stored with user id "-1" are moved to the logged-in user.
            db.update("book", cv, "userID=?", values);
        }
    }

    private void insertBook(SQLiteDatabase db, boolean isUpdate) {

        // Long.MAX_VALUE from getFolderIdByName means no folder has this name.
        long folderId = getFolderIdByName(db, "未分类");
        // No such folder: it is created with id 0.
        if (folderId == Long.MAX_VALUE) {
            ContentValues cv = new ContentValues();
            cv.put("id", 0);
            cv.put("name", "未分类");
            cv.put("userID", "-1");
            cv.put("orderId", -1f);
            cv.put("webID", "0");
            db.insert("floder", null, cv);
        } else if (folderId != 0) {
            ContentValues cv = new ContentValues();
            cv.put("id", 0);
            String[] values = {
                String.valueOf(folderId)};
            db.updateWithOnConflict("floder", cv, "id=?", values, SQLiteDatabase.CONFLICT_REPLACE);

            ContentValues cv2 = new ContentValues();
            cv2.put("folderID", 0);
            String[] value2 = {String.valueOf(folderId)};
            db.update("book", cv2, "folderID=?", value2);

            db.delete("floder", "id=?", value2);
        }

        folderId = getFolderIdByName(db, "系统推荐");
        // Any 系统推荐 folder is deleted and its books moved to folder 0; if several share the name
        // only the last id read is handled.
        if (folderId != Long.MAX_VALUE) {
            String[] value = {String.valueOf(folderId)};
            db.delete("floder", "id=?", value);
            ContentValues cv2 = new ContentValues();
            cv2.put("folderID", 0);
            String[] value2 = {String.valueOf(folderId)};
            db.update("book", cv2, "folderID=?", value2);
        }

        long bid;
        String path = CloudTools.Recommend_Book_PATH;
        File fileHelp = new File(path);
        if (!fileHelp.exists()) {
            // 创建目标目录
            fileHelp.mkdirs();
        }

        // 创建封面缓存目录
        File path2 = new File(CloudTools.getCoverCacheDir());
        if (!path2.exists()) {
            path2.mkdirs();
        }

        // 插入每天学点为人处事技巧
        BookInfoEntity mBookInfoEntity = new BookInfoEntity();
        mBookInfoEntity.setBookPath(path + "每天学点为人处事技巧" + ".epub");
        mBookInfoEntity.setBookName("每天学点为人处事技巧" + ".epub");
        mBookInfoEntity.setBookFloderId(0);
        // On create the second book queries again after the first is inserted, so it sorts lower,
        // e.g. minimum 0 gives -100 then -200. updateBookInfo stores no order id, so this value is
        // unused on upgrade.
        mBookInfoEntity.setBookOrderId(getBookMinSort(db) - 100);
        mBookInfoEntity.setBookType("101");
        mBookInfoEntity.setBookIsCloud("0");
        mBookInfoEntity.setBookUserId("-1");
        mBookInfoEntity.setBookStar("0");
        mBookInfoEntity.setBookWebId("-100");

        if (isUpdate) {
            // Matches rows by book name and rewrites only type and web id.
            updateBookInfo(db, mBookInfoEntity);
        } else {
            bid = insertBookInfo(db, mBookInfoEntity);
            // Each inserted row id is appended to the list kept by CloudTools, joined by
            // File.separator, e.g. nothing stored then id 5 gives "5", then id 6 gives "5/6" where
            // the separator is "/".
            if (CloudTools.readFiles() == null
                    || "".equals(CloudTools.readFiles())) {
                CloudTools.writeFiles("" + bid);
            } else {
                CloudTools.writeFiles(CloudTools.readFiles() + File.separator + bid);
            }

            Bitmap bm = null;
            try {
                InputStream is = DocinApplication.getInstance().getAssets()
                        .open("data/everydaycover.png");
                bm = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Index "1" becomes part of this cover's file name in saveBitmapIntoDisk.
            saveBitmapIntoDisk("1", "每天学点为人处事技巧.epub", bm);

            bm.recycle();
        }

        // Same two paths as the first book, using web id "-200" and cover index "2".
        if (isUpdate) {
            BookInfoEntity mBookInfoEntity2 = new BookInfoEntity();
            mBookInfoEntity2.setBookPath(path + "封神演义" + ".epub");
            mBookInfoEntity2.setBookName("封神演义" + ".epub");
            mBookInfoEntity2.setBookFloderId(0);
            mBookInfoEntity2.setBookOrderId(getBookMinSort(db) - 100);
            mBookInfoEntity2.setBookType("101");
            mBookInfoEntity2.setBookIsCloud("0");
            mBookInfoEntity2.setBookUserId("-1");
            mBookInfoEntity2.setBookStar("0");
            mBookInfoEntity2.setBookWebId("-200");

            updateBookInfo(db, mBookInfoEntity2);
        } else {
            // 插入封神演义
            BookInfoEntity mBookInfoEntity2 = new BookInfoEntity();
            mBookInfoEntity2.setBookPath(path + "封神演义" + ".epub");
            mBookInfoEntity2.setBookName("封神演义" + ".epub");
            mBookInfoEntity2.setBookFloderId(0);
            mBookInfoEntity2.setBookOrderId(getBookMinSort(db) - 100);
            mBookInfoEntity2.setBookType("101");
            mBookInfoEntity2.setBookIsCloud("0");
            mBookInfoEntity2.setBookUserId("-1");
            mBookInfoEntity2.setBookStar("0");
            mBookInfoEntity2.setBookWebId("-200");

            bid = insertBookInfo(db, mBookInfoEntity2);
            if (CloudTools.readFiles() == null
                    || "".equals(CloudTools.readFiles())) {
                CloudTools.writeFiles("" + bid);
            } else {
                CloudTools.writeFiles(CloudTools.readFiles() + File.separator + bid);
            }

            Bitmap bitmap = null;
            try {
                InputStream is = DocinApplication.getInstance().getAssets()
                        .open("data/fsyycover.png");
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            saveBitmapIntoDisk("2", "封神演义.epub", bitmap);

            bitmap.recycle();
        }
    }

    /**
     * Copies an asset to saveName in 1024-byte chunks, creating missing parent directories first;
     * IOExceptions are thrown to the caller.
     */
    private void setDefaultBooks(String fileName, String saveName)
            throws IOException {
        AssetManager am = DocinApplication.getInstance().getAssets();
        InputStream is = am.open(fileName);
        File fileHelp = new File(saveName);
        if (!fileHelp.getParentFile().exists()) {
            fileHelp.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(fileHelp);
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop.
        while ((len = is.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        is.close();
        out.close();
    }

    /**
     * Writes the cover to cover dir + "/" + index + hashCode of the name + ".docinpng", e.g. index
     * "1" and a name hashing to 12345 give ".../112345.docinpng". A null or recycled bitmap writes
     * nothing, and I/O errors are printed, not thrown.
     */
    public static void saveBitmapIntoDisk(String bookIndex, String bookName, Bitmap bm) {

        if(bm != null){
            // 创建书籍封面图片
            File file = new File(CloudTools
                    .getCoverCacheDir()
                    + "/"
                    + bookIndex
                    + bookName.hashCode() + ".docinpng");

            if (bm != null) {
                try {
                    if (!bm.isRecycled()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 插入书籍信息
     */
    private long insertBookInfo(SQLiteDatabase db, BookInfoEntity bookInfoEntity) {
        ContentValues cv = new ContentValues();
        cv.put("path", bookInfoEntity.getHKBookPath());
        cv.put("name", bookInfoEntity.getBookName());
        cv.put("type", bookInfoEntity.getBookType());
        cv.put("isCloud", bookInfoEntity.getBookIsCloud());
        cv.put("folderID", bookInfoEntity.getBookFloderId());
        cv.put("userID", bookInfoEntity.getBookUserId());
        cv.put("webID", bookInfoEntity.getBookWebId());
        cv.put("orderID", bookInfoEntity.getBookOrderId());
        cv.put("slt", bookInfoEntity.getBookSlt());
        cv.put("bookStar", bookInfoEntity.getBookStar());
        cv.put("picUrl", bookInfoEntity.getBookSltUrl());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long bookId = db.insert("book", null, cv);
        return bookId;
    }

    /**
     * 修改书籍信息
     */
    private boolean updateBookInfo(SQLiteDatabase db, BookInfoEntity bookInfoEntity) {
        boolean boo = true;
        ContentValues cv = new ContentValues();
        cv.put("type", bookInfoEntity.getBookType());
        cv.put("webID", bookInfoEntity.getBookWebId());

        String[] values = {String.valueOf(bookInfoEntity.getBookName())};
        // Every row with this name is updated; the result is false only when none matched.
        int i = db.update("book", cv, "name=?", values);
        if (i == 0) {
            boo = false;
        }

        return boo;
    }

    /**
     * 设置书籍缩略图
     */
    private void setBitMap(SQLiteDatabase db, long id, Bitmap bm) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The PNG bytes are stored in the slt column of the row with this id.
        bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        ContentValues cv = new ContentValues();
        cv.put("slt", os.toByteArray());
        String[] values = {String.valueOf(id)};
        db.update("book", cv, "id=?", values);
        try {
            os.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 根据分类名获取分类ID
     */
    private long getFolderIdByName(SQLiteDatabase db, String folderName) {
        // Long.MAX_VALUE is returned when no row matches; with several rows the last id read wins.
        long folderID = Long.MAX_VALUE;
        Cursor cursor = db.rawQuery(
                "SELECT id FROM floder WHERE name=?",
                new String[]{folderName});
        while (cursor.moveToNext()) {
            folderID = cursor.getLong(0);
        }
        cursor.close();
        return folderID;
    }

    /**
     * 获取当前书籍最小排序码
     */
    private float getBookMinSort(SQLiteDatabase db) {
        // Stays 0 when the query yields no row.
        float i = 0;
        Cursor cursor = db.rawQuery("SELECT MIN(orderID) FROM book", null);
        while (cursor.moveToNext()) {
            // getLong drops any fraction of the minimum, e.g. -150.5 is read as -150.
            i = cursor.getLong(0);
        }
        cursor.close();
        return i;
    }
}
