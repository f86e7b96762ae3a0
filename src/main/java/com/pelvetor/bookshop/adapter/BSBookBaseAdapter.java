/*
 * Holds shared helpers for book-shop list adapters; its own adapter methods report zero rows and
 * return no views, so any real list comes from overriding them. A banner message is shown or
 * hidden using timestamps kept in the "InfoSetting" preferences and two static update flags on
 * BookshopMainFragment. deleteMessage writes those timestamps and flags, and decideShowMessage
 * reads them, so a dismissal changes what later checks return. The open* helpers and
 * handlerMessageOperate turn a category or banner into a fragment opened through
 * FragmentNavigator, an activity start, or a document lookup.
 */
package com.pelvetor.bookshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.fragment.BookListBookChannelFragment;
import com.pelvetor.bookshop.fragment.BookListBookFinishedFragment;
import com.pelvetor.bookshop.fragment.BookListOriginalUrlFragment;
import com.pelvetor.bookshop.fragment.BookListPublishUrlFragment;
import com.pelvetor.bookshop.fragment.BookShudanDetailFragment;
import com.pelvetor.bookshop.fragment.BookSubjectDetailFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.home.FragmentNavigator;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.common.util.DocumentNavigator;
import app.model3.BannerInfo;
import app.model3.CategoryInfo;
import app.model3.DocumentDetail;
import util.AppContext;
import util.ToastUtil;

public class BSBookBaseAdapter extends BaseAdapter {

    /**
     * Zero rows and the null/zero returns below make a plain instance act as an empty list.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Does nothing unless the layout is currently visible, so a second call after the layout is
     * set to GONE does not overwrite the stored timestamps.
     */
    public void deleteMessage(BannerInfo info, ViewGroup layout, Context context) {
        if (layout.getVisibility() == View.VISIBLE) {
            // Position 1 sets the publish flag and position 2 the original flag, and
            // decideShowMessage then hides banners for that position. Any other position sets
            // neither flag.
            switch (info.getPosition()) {
                case 1:
                    BookshopMainFragment.publishNeedsUpdate = true;
                    break;
                case 2:
                    BookshopMainFragment.originalNeedsUpdate = true;
                    break;
            }
            // Uses the same preferences file and keys that decideShowMessage reads.
            SharedPreferences share = context.getSharedPreferences("InfoSetting", Context.MODE_PRIVATE);
            // Flag 1 stores only the banner time under UpdateTimeA. Any other flag stores
            // UpdateTimeB plus the current time as DeleteTimeB, which starts the 72-hour re-show
            // window.
            if (info.getFlag() == 1) {
                SharedPreferences.Editor edit = share.edit();
                edit.putLong("UpdateTimeA", (long) info.getDatetime());
                edit.commit();
            } else {
                SharedPreferences.Editor edit = share.edit();
                edit.putLong("UpdateTimeB", (long) info.getDatetime());
                edit.putLong("DeleteTimeB", System.currentTimeMillis());
                edit.commit();
            }
            // Hiding the layout is what makes later calls with this layout skip the block above.
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the banner is newer than the last dismissed one of its kind. For non-1
     * flags it also returns true when the last dismissal was more than 72 whole hours ago.
     */
    public boolean decideShowMessage(BannerInfo info, Context context) {
        switch (info.getPosition()) {
            case 1:
                // While the static flag for this position is set, the banner is hidden no matter
                // what the stored timestamps say.
                if (BookshopMainFragment.publishNeedsUpdate) {
                    return false;
                }
                break;
            case 2:
                if (BookshopMainFragment.originalNeedsUpdate) {
                    return false;
                }
                break;
        }
        boolean isExist = false;
        SharedPreferences share = context.getSharedPreferences("InfoSetting", Context.MODE_PRIVATE);
        // Flag 1 banners never return after the 72-hour window. They show again only if their
        // datetime exceeds the stored UpdateTimeA.
        if (info.getFlag() == 1) {
            long lastUpdateTimeA = share.getLong("UpdateTimeA", 0);
            if (info.getDatetime() > lastUpdateTimeA) {
                isExist = true;
            }
        } else {
            long lastUpdateTimeB = share.getLong("UpdateTimeB", 0);
            if (info.getDatetime() > lastUpdateTimeB) {
                isExist = true;
            } else {
                // Example: with DeleteTimeB at T and now at T plus 73 hours, timeStamp is 262800
                // seconds, so hours is 73 and the result is true. Because of integer division, 72
                // hours 59 minutes still gives 72, which is not above 72, so the banner stays
                // hidden.
                long lastDeleteTime = share.getLong("DeleteTimeB", 0);
                long nowTime = System.currentTimeMillis();
                long timeStamp = (nowTime - lastDeleteTime) / 1000;
                long hours = (timeStamp / 60) / 60;
                if (hours > 72) {
                    isExist = true;
                } else {
                    isExist = false;
                }
            }
        }
        return isExist;
    }

    /**
     * Each open* helper puts the category under "category_data" and opens its own fragment class
     * through FragmentNavigator.
     */
    public void openBookListBookChannel(CategoryInfo info, Context mContext) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("category_data", info);
        FragmentNavigator.getInstance().openFragment(BookListBookChannelFragment.class, bundle);
    }

    public void openBookListBookFinish(CategoryInfo info, Context mContext) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("category_data", info);
        FragmentNavigator.getInstance().openFragment(BookListBookFinishedFragment.class, bundle);
    }

    public void openBookListOriginal(CategoryInfo info, Context mContext) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("category_data", info);
        FragmentNavigator.getInstance().openFragment(BookListOriginalUrlFragment.class, bundle);
    }

    public void openBookListPublish(CategoryInfo info, Context mContext) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("category_data", info);
        FragmentNavigator.getInstance().openFragment(BookListPublishUrlFragment.class, bundle);
    }

    /**
     * The context must be an Activity. A failed cast or a non-numeric type is caught and printed,
     * and nothing opens. Type values not listed in the switch also do nothing.
     */
    public void handlerMessageOperate(BannerInfo bannerInfo, final Context context) {
        try {
            Activity fragmentAct = (Activity) context;
            final String id = bannerInfo.getActive_id();
            int type = Integer.parseInt(bannerInfo.getType());
            switch (type) {
                // Types 1 and 8 start the publish or original detail activity with the active id
                // as "book_id". Types 2 and 3 open subject or shudan fragments.
                case 1:
                    Intent intent = new Intent(context, BookDetailPublishActivity.class);
                    intent.putExtra("book_id", id);
                    ActivityTransition.startActivityWithAnim(intent, fragmentAct);
                    break;
                case 2:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("subject_id", id);
                    FragmentNavigator.getInstance().openFragment(BookSubjectDetailFragment.class, bundle2);
                    break;
                case 8:
                    intent = new Intent(context, BookDetailOriginalActivity.class);
                    intent.putExtra("book_id", id);
                    ActivityTransition.startActivityWithAnim(intent, fragmentAct);
                    break;
                case 9:
                    // Type 9 fetches the document asynchronously. On success it moves to the UI
                    // thread through the activity before opening the preview, and on failure it
                    // posts a toast through AppContext.
                    BookStoreApi.getInstance().getDocumentInfo(new Callback2.ItemCallback() {

                        @Override
                        public void onFinish(final DocumentDetail detail) {
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DocumentNavigator.openPreview(detail, context, "", "");

                                }
                            });
                        }

                        @Override
                        public void onError(String message) {
                            AppContext.post(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.show("获取文档信息失败");
                                }
                            });

                        }

                    }, id, 1);
                    break;
                case 10:
                    // Type 10 opens the document detail screen directly by id, passing -1 as the
                    // third argument.
                    DocumentNavigator.openDocumentDetail(id, context, -1);
                    break;
                case 3:
                    Bundle bundle = new Bundle();
                    bundle.putString("shudan_id", id);
                    FragmentNavigator.getInstance().openFragment(BookShudanDetailFragment.class, bundle);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
