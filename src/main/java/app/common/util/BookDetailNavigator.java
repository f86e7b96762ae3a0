/*
 * Routes book-store items to their detail screens. Single books go, by their type string, to one
 * of three detail activities started with the forward animation. Book lists (shudan) and subjects
 * open as fragments through FragmentNavigator. Each launcher passes the item id and a come_from
 * code, as intent extras or as bundle arguments. Each per-type opener rechecks the type string
 * itself, so calling one directly with a book of another type does nothing.
 */
package app.common.util;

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
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.FragmentNavigator;

import app.model3.BookInfo;
import app.model3.ShudanInfo;
import app.model3.SubjectInfo;
import app.model3.UserProfile;
import app.statistics.AnalyticsEvents;
import app.vip.VipConstants;

public class BookDetailNavigator {

    /**
     * Dispatches on book_type: 1 is publish, 2 original, 3 obletec, and any other number opens
     * nothing. parseInt throws NumberFormatException on a null or non-numeric type.
     */
    public static void openBookDetail(BookInfo book_info, Context context,
                                      int come_from) {
        int book_type = Integer.parseInt(book_info.getBook_type());

        switch (book_type) {
            case 1:
                openPublishDetail(book_info, context, come_from);
                break;
            case 2:
                openOriginalDetail(book_info, context, come_from);
                break;
            case 3:
                openObletecDetail(book_info, context, come_from);
                break;
        }

    }

    /**
     * Launches only when book_type is exactly "3". A null book_info throws NullPointerException
     * here, because this method has no null guard.
     */
    public static void openObletecDetail(BookInfo book_info, Context context,
                                        int come_from) {
        if (TextUtils.equals(book_info.getBook_type(), "3")) {
            // The cast throws ClassCastException if context is not an Activity, for example an
            // application context.
            Activity activity = (Activity) context;
            Intent intent = new Intent(context, BookDetailObletecActivity.class);
            intent.putExtra("book_id", book_info.getBook_id());
            intent.putExtra("come_from", come_from);
            ActivityTransition.startActivityAnimated(intent, activity);
        }
    }

    public static void openOriginalDetail(BookInfo book_info, Context context,
                                          int come_from) {
        // A null book returns before any type check, so nothing is launched.
        if (book_info == null) {
            return;
        }

        if (TextUtils.equals(book_info.getBook_type(), "2")) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(context, BookDetailOriginalActivity.class);
            intent.putExtra("book_id", book_info.getBook_id());
            intent.putExtra("come_from", come_from);
            ActivityTransition.startActivityAnimated(intent, activity);
        }
    }

    public static void openPublishDetail(BookInfo book_info, Context context,
                                         int come_from) {
        UserProfile userInfo=DocinApplication.getInstance().getUserAccountInfo();
        // The Plus VIP click event fires before the type check, so it is logged even when the book
        // is not type "1" and nothing opens. It needs a logged-in Plus VIP user and vipAreaSource
        // equal to FROM_PLUS_VIP_AREA.
        if (userInfo!=null&&userInfo.isPlusVip()&&VipConstants.vipAreaSource.equals("FROM_PLUS_VIP_AREA")){
            AnalyticsEvents.onEvent(context, "Y_PlusVip_BookArea_Book_Click","Plus图书专区-书籍点击-推荐位+进入专区后的书籍");
        }
        if (TextUtils.equals(book_info.getBook_type(), "1")) {
            Activity activity = (Activity) context;
            Intent intent = new Intent(context, BookDetailPublishActivity.class);
            intent.putExtra("book_id", book_info.getBook_id());
            intent.putExtra("come_from", come_from);
            ActivityTransition.startActivityAnimated(intent, activity);
        }
    }

    /**
     * Opens the book-list detail as a fragment with shudan_id and come_from as its arguments;
     * context is not used.
     */
    public static void openShudanDetail(ShudanInfo shudan_info, Context context,
                                        int come_from) {
        Bundle bundle = new Bundle();
        bundle.putString("shudan_id", shudan_info.getShudan_id());
        bundle.putInt("come_from", come_from);
        FragmentNavigator.getInstance().openFragment(BookShudanDetailFragment.class, bundle);
    }

    /**
     * Works like openShudanDetail but passes subject_id to the subject detail fragment.
     */
    public static void openSubjectDetail(SubjectInfo subject_info, Context context,
                                         int come_from) {
        Bundle bundle = new Bundle();
        bundle.putString("subject_id", subject_info.getSubject_id());
        bundle.putInt("come_from", come_from);
        FragmentNavigator.getInstance().openFragment(BookSubjectDetailFragment.class, bundle);
    }

}
