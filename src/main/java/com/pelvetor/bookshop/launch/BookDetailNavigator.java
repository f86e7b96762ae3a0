/*
 * Opens detail screens for shop items. Books are routed by their book_type string to one of three
 * Activities, each started with a book id and an origin code and a slide-in animation. Subjects
 * and book lists open as fragments through FragmentNavigator. Album items from both model types
 * end in openXmlyNovelDescription, which checks the network and starts its Activity from the
 * application's last Activity.
 */
package com.pelvetor.bookshop.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvetor.bookshop.activity.BookDetailObletecActivity;
import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.fragment.BookShudanDetailFragment;
import com.pelvetor.bookshop.fragment.BookSubjectDetailFragment;
import com.pelvetor.bookshop.model.AlbumInfo;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.model.BookShudan;
import com.pelvetor.bookshop.model.Subject;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.xmly.activity.XmlyNovelDescriptonActivity;
import com.ximalaya.ting.android.opensdk.model.album.Album;

public class BookDetailNavigator {

    
    /**
     * 根据book_type跳转不同的详情界面：1为出版书，2为原创书，3为CMREAD书
     */
    public static void openBookDetail(BookInfo bookinfo, Context mContext, int comeFrom) {
        // parseInt throws NumberFormatException when book_type is null or not a number; numeric
        // types other than 1, 2 and 3 open nothing.
        switch (Integer.parseInt(bookinfo.getBook_type())) {
            case 1:
                openPublishBookDetail(bookinfo, mContext, comeFrom);
                break;
            case 2:
                openOriginalBookDetail(bookinfo, mContext, comeFrom);
                break;
            case 3:
                openObletecBookDetail(bookinfo, mContext, comeFrom);
                break;
            default:
                break;
        }
    }
    
    public static void openPublishBookDetail(BookInfo bookinfo, Context mContext, int comeFrom) {
        // The type is checked again here, so a direct call with a book of another type does
        // nothing.
        if (TextUtils.equals(bookinfo.getBook_type(), "1")) {
            // The cast requires mContext to be an Activity; any other Context throws
            // ClassCastException.
            Activity activity = (Activity)mContext;
            Intent intent = new Intent(mContext, BookDetailPublishActivity.class);
            // Every book detail Activity receives the same two extras, "book_id" and "come_from".
            intent.putExtra("book_id",bookinfo.getBook_id());
            intent.putExtra("come_from",comeFrom);
            ActivityTransition.startSlideInAlt(intent, activity);
        }
    }
    
    public static void openOriginalBookDetail(BookInfo bookinfo, Context mContext, int comeFrom) {
        if (TextUtils.equals(bookinfo.getBook_type(), "2")) {
            Activity activity = (Activity)mContext;
            Intent intent = new Intent(mContext, BookDetailOriginalActivity.class);
            intent.putExtra("book_id",bookinfo.getBook_id());
            intent.putExtra("come_from",comeFrom);
            ActivityTransition.startSlideInAlt(intent, activity);
        }
    }
    
    public static void openObletecBookDetail(BookInfo bookinfo, Context mContext, int comeFrom) {
        if (TextUtils.equals(bookinfo.getBook_type(), "3")) {
            Activity activity = (Activity)mContext;
            Intent intent = new Intent(mContext, BookDetailObletecActivity.class);
            intent.putExtra("book_id",bookinfo.getBook_id());
            intent.putExtra("come_from",comeFrom);
            ActivityTransition.startSlideInAlt(intent, activity);
        }
    }
    
    /**
     * 跳转专题
     * @param subject
     * @param mContext
     * @param comeFrom
     */
    public static void openSubjectDetail(Subject subject, Context mContext, int comeFrom) {
            // Subjects open as a fragment, and the bundle carries only the id and the origin code.
            Bundle bundle = new Bundle();
            bundle.putString("subject_id",subject.getSubject_id());
            bundle.putInt("come_from", comeFrom);
            FragmentNavigator.getInstance().openFragment(BookSubjectDetailFragment.class,bundle);
    }
    
    
    /**
     * 书单 详情
     * @param shudan
     * @param mContext
     * @param comeFrom
     */
    public static void openShudanDetail(BookShudan shudan, Context mContext, int comeFrom) {
         // Same pattern as the subject path, with the key "shudan_id".
         Bundle bundle = new Bundle();
         bundle.putString("shudan_id",shudan.getShudan_id());
         bundle.putInt("come_from", comeFrom);
         FragmentNavigator.getInstance().openFragment(BookShudanDetailFragment.class,bundle);
    }
    
    public static void openAlbumBookDetail(AlbumInfo albumInfo, Context mContext, int comeFrom) {
        // An empty umStatic is passed for this path.
        BookDetailNavigator.openXmlyNovelDescription(albumInfo.album_id, albumInfo.playCount, 
                albumInfo.isFinished, comeFrom, "");
    }
    
    public static void openXmlyAlbumDetail(Album album, Context mContext, int comeFrom, String umStatic) {
	    // The numeric album id is turned into a String by concatenation, as
	    // openXmlyNovelDescription expects.
	    BookDetailNavigator.openXmlyNovelDescription("" + album.getId(), album.getPlayCount(), album.getIsFinished(), comeFrom,umStatic);
	}
    
    /**
     * 打开小说的详情页
     */
    public static void openXmlyNovelDescription(String albumId, long playcount,
            int isFinished, int comeFrom, String umStatic) {
        // With no network only a toast is shown; with a network but an empty albumId nothing
        // happens at all.
        if (!NetworkUtils.isNetworkAvailable(DocinApplication.getContext())) {
            ToastUtils2.showToast(DocinApplication.getInstance()
                    .getApplicationContext(), "请检查网络");
        } else if (!TextUtils.isEmpty(albumId)) {
            Intent intent = new Intent(DocinApplication.getContext(), XmlyNovelDescriptonActivity.class);
            intent.putExtra("albumId", albumId);
            intent.putExtra("playcount", playcount);
            intent.putExtra("finishstate", isFinished);
            intent.putExtra("umStatic", umStatic);
            // The Activity is started from the application's last Activity, not from a caller
            // context, so this method needs no Context argument.
            ActivityTransition
                    .startSlideInAlt(intent, DocinApplication.getInstance()
                            .getLastActivity());
        }
    }
}
