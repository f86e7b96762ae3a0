/*
 * Feeds a ListView on the bookshop publishing page from a list of sections and a list of messages,
 * and adds one fixed message-and-entry row at position 1. getCount and getItem map each list
 * position onto sectionList. getItemViewType picks a row kind from the section's numeric category
 * type, and getView creates or reuses a holder of that kind and binds the section to it. Each
 * holder inflates its layout once, then resets texts, images and click listeners on every bind;
 * those listeners open detail pages, fragments, analytics events and the free-book request. The
 * info row holder is also kept in a field so updateInfoStatus can hide its message later.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.fragment.BookSubjectListFragment;
import com.pelvetor.bookshop.fragment.ObleTecSortlistFragment;
import com.pelvetor.bookshop.fragment.MonthPaymentFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.view.BookshopBannerView;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cache.BookShelfHelper;
import app.common.util.ActivityTransition;
import app.common.util.BookDetailNavigator;
import app.common.util.TextFormatUtils;
import app.model3.BannerInfo;
import app.model3.BookInfo;
import app.model3.BoutiqueInfo;
import app.model3.CategoryInfo;
import app.model3.FeedItem;
import app.model3.GiftItem;
import app.statistics.AnalyticsEvents;
import util.DpUtils;
import app.vip.VipConstants;
import image.ImageOptions;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BSPublishBookAdapter extends BSBookBaseAdapter {
    /**
     * Sections in display order. Index 0 is shown at position 0, and each index k from 1 up is
     * shown at position k + 1, because position 1 belongs to the info row.
     */
    private ArrayList<BoutiqueInfo> sectionList;
    /**
     * Messages for the info row. Only the first entry is ever shown, opened or deleted, and the
     * list may be null or empty.
     */
    private ArrayList<BannerInfo> msgList;
    private Context mContext;
    private LayoutInflater inflater;
    private BookStoreApi worker;
    /**
     * One LayoutParams instance, computed once in the constructor and set on both pictures of
     * every two-picture row, so all of those images share one size.
     */
    private LinearLayout.LayoutParams smallPicParams;

    public BSPublishBookAdapter(ArrayList<BoutiqueInfo> sectionList, ArrayList<BannerInfo> msgList, Context mContext) {
        this.sectionList = sectionList;
        this.msgList = msgList;
        this.mContext = mContext;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        worker = BookStoreApi.getInstance();

        // two pictures side by side with a 30dp margin, each half as high as it is wide
        int picWidth = (DpUtils.getScreenWidth(this.mContext) - TextFormatUtils.dpToPx(this.mContext, 30.0F)) / 2;
        // Example: if the screen is 1080 px wide and 30dp converts to 90 px, the width is (1080 -
        // 90) / 2 = 495 px and the height is 495 / 2 = 247 px after integer division.
        smallPicParams = new LinearLayout.LayoutParams(picWidth, picWidth / 2);
    }

    /**
     * ListView keeps one recycle pool for each type from 0 up to this count minus one. The row
     * kinds below use 0 to 4, and TYPE_NONE is negative, so it uses no pool.
     */
    private final int VIEW_TYPE_COUNT = 6;
    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not recycle rows of this type,
     * and getView gets a null view for them.
     */
    private final int TYPE_NONE = -1;
    private final int TYPE_TOPPIC = 0;
    private final int TYPE_FREEGET = 1;
    private final int TYPE_TWOPIC = 2;
    private final int TYPE_BOOKLIST = 3;
    private final int TYPE_INFOANDICON = 4;

    /**
     * Returns an empty holder for a row kind, and getView calls createView on it straight away.
     * For the info row the holder is also stored in holderInfoIcon, replacing any earlier one, so
     * updateInfoStatus acts on the most recently created info row.
     */
    private ItemHolder createViewHolder(int type) {
        ItemHolder holder = null;
        switch (type) {
            case TYPE_NONE:
                holder = new EmptyHolder();
                break;
            case TYPE_TOPPIC:
                holder = new BannerHolder();
                break;
            case TYPE_FREEGET:
                holder = new FreeGetHolder();
                break;
            case TYPE_TWOPIC:
                holder = new TwoPicHolder();
                break;
            case TYPE_BOOKLIST:
                holder = new BooklistHolder();
                break;
            case TYPE_INFOANDICON:
                holder = new InfoIconHolder();
                holderInfoIcon = (InfoIconHolder) holder;
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int i) {
        // position 1 always holds the message and entry row
        if (i == 1)
            return TYPE_INFOANDICON;
        // The type is read from the same element that getItem returns: sectionList[0] for position
        // 0, and sectionList[i - 1] from position 2 on. Integer.parseInt throws
        // NumberFormatException if the type is not a plain integer.
        int type;
        if (i == 0)
            type = Integer.parseInt(sectionList.get(i).getCategory().getType());
        else
            type = Integer.parseInt(sectionList.get(i - 1).getCategory().getType());
        // Example: type "4" gives a booklist row. Type "9" with two feeds gives a two-picture row,
        // and type "9" with no feeds gives an empty row. An unlisted number such as "7" falls
        // through to the banner return below.
        switch (type) {
            case 1:
                return TYPE_TOPPIC;
            case 5:
                return TYPE_FREEGET;
            case 2:
            case 4:
            case 24:
            case 35:
                return TYPE_BOOKLIST;
            case 9: {
                ArrayList<FeedItem> list = getItem(i).getBoutique_data();
                if (list != null && list.size() > 0)
                    return TYPE_TWOPIC;
                else
                    return TYPE_NONE;
            }
        }
        // Every category type not matched above, including types 0, 3 and 6, is shown as a banner
        // row.
        return TYPE_TOPPIC;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemHolder holder;
        BoutiqueInfo boutiqueInfo = getItem(i);
        int type = getItemViewType(i);
        // A fresh view gets a new holder stored in its tag. A recycled view already carries its
        // holder, and ListView only passes back a view of the same type, so the cast holder fits
        // this kind. Bind runs in both cases, so a reused view shows the section of its new
        // position.
        if (view == null) {
            holder = createViewHolder(type);
            view = holder.createView(viewGroup);
            view.setTag(holder);
        } else
            holder = (ItemHolder) view.getTag();
        holder.bind(boutiqueInfo);
        return view;
    }

    /**
     * Holder of the most recently created info row. It stays null until getView first creates that
     * row.
     */
    private InfoIconHolder holderInfoIcon = null;

    /**
     * Hides the first message through the inherited deleteMessage, but only when messages exist
     * and BookshopMainFragment.publishNeedsUpdate is set. It works on holderInfoIcon's layout, so
     * the info row must have been created before this is called.
     */
    public void updateInfoStatus() {
        if (msgList != null && msgList.size() > 0) {
            if (BookshopMainFragment.publishNeedsUpdate) {
                deleteMessage(msgList.get(0), holderInfoIcon.msgLayout, mContext);
            }
        }
    }

    /**
     * Holder for the row at position 1. Its bind ignores the section it receives, which is the
     * empty BoutiqueInfo from getItem, and takes its data from msgList and fixed entry targets
     * instead.
     */
    public class InfoIconHolder extends ItemHolder {
        public RelativeLayout msgLayout;
        public TextView msgText;
        public ImageView closeButton;
        public TextView freeBookEntry;
        public TextView editRecommendEntry;
        public TextView subjectEntry;
        public TextView monthEntry;

        @Override
        public View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.module_publish_infoicon, parent, false);
            msgLayout = (RelativeLayout) view.findViewById(R.id.rl_bookshop_publish_message);
            msgText = (TextView) view.findViewById(R.id.tv_bookshop_publishmessage);
            closeButton = (ImageView) view.findViewById(R.id.iv_bookshop_messageclose);

            freeBookEntry = (TextView) view.findViewById(R.id.tv_bsdetail_freebook);
            editRecommendEntry = (TextView) view.findViewById(R.id.tv_bsdetail_editrecommend);
            subjectEntry = (TextView) view.findViewById(R.id.tv_bsdetail_subject);
            monthEntry = (TextView) view.findViewById(R.id.tv_bsdetail_month);
            return view;
        }

        @Override
        public void bind(BoutiqueInfo section) {
            // The message stays shown only while its layout is already visible, a first message
            // exists and the inherited decideShowMessage accepts it. Once this view's layout is
            // set to GONE, every later bind of the same view keeps it GONE.
            if (msgLayout.getVisibility() == View.VISIBLE && msgList != null && msgList.size() > 0) {
                if (decideShowMessage(msgList.get(0), mContext)) {
                    msgLayout.setVisibility(View.VISIBLE);
                    msgText.setText(msgList.get(0).getTitle());
                } else
                    msgLayout.setVisibility(View.GONE);
            } else
                msgLayout.setVisibility(View.GONE);

            // Listeners are replaced on each bind. Both message listeners read msgList's first
            // entry at click time, not at bind time.
            msgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsEvents.onEvent(mContext, "Y_Publish_Speaker", "喇叭点击");
                    handlerMessageOperate(msgList.get(0), mContext);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsEvents.onEvent(mContext, "Y_Publish_Speaker", "喇叭关闭");
                    deleteMessage(msgList.get(0), msgLayout, mContext);
                }
            });
            freeBookEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The free-book and editor-recommend entries build a CategoryInfo by hand,
                    // with ids "-3" and "-2", and pass it to the inherited openBookListPublish.
                    // That same helper serves the more link of booklist sections.
                    CategoryInfo c = new CategoryInfo();
                    c.setName("免费图书");
                    c.setCategory_id("-3");
                    openBookListPublish(c, mContext);
                }
            });
            editRecommendEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryInfo c = new CategoryInfo();
                    c.setName("编辑推荐");
                    c.setCategory_id("-2");
                    openBookListPublish(c, mContext);
                }
            });
            subjectEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentNavigator.getInstance().openFragment(BookSubjectListFragment.class, null);
                }
            });
            monthEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsEvents.onEvent(mContext, "Y_Month_Enter","出版页包月入口点击");
                    // The VIP area source is assigned before the month payment fragment is opened.
                    VipConstants.vipAreaSource = "FROM_MONTH_AREA";
                    FragmentNavigator.getInstance().openFragment(MonthPaymentFragment.class, null);
                }
            });
        }
    }

    public class BannerHolder extends ItemHolder {
        public BookshopBannerView bannerView;
        /**
         * bound and boundSection record which section the banner last drew. The check in bind
         * compares by reference, so an equal but separate BoutiqueInfo object is drawn again.
         */
        public boolean bound = false;
        private BoutiqueInfo boundSection = null;

        @Override
        public View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.module_bookshop_toppic_gallery, parent, false);
            BookshopBannerView banner = (BookshopBannerView) view.findViewById(R.id.bookshop_banner);
            bannerView = banner;
            return view;
        }

        @Override
        public void bind(BoutiqueInfo section) {
            // bind is skipped only when the same section is bound again, so refreshed data and
            // recycled views get the pictures of their current section.
            if (bound && boundSection == section)
                return;
            bound = true;
            boundSection = section;
            // The banner receives the section's whole feed list.
            bannerView.setImageResource(section.getBoutique_data());
            bannerView.setOnMyItemClickListener(new BookshopBannerView.OnMyItemClickListener() {
                @Override
                public void onItemPicked(FeedItem feed, int index) {
                    AnalyticsEvents.onEvent(mContext, "Y_Bigpic_Smallpic_C", "大图总点击");
                    // The label uses index + 1, so the first picture is reported as number 1. Feed
                    // types 1, 2 and 4 open the publish, subject and shudan detail pages; any
                    // other type only records the two events.
                    AnalyticsEvents.onEvent(mContext, "Y_Bigpic_Smallpic_C", "大图" + (index + 1) + "点击");
                    switch (Integer.parseInt(feed.getType())) {
                        case 1:
                            BookDetailNavigator.openPublishDetail(feed.getBook(), mContext, 19);
                            break;
                        case 2:
                            BookDetailNavigator.openSubjectDetail(feed.getSubject(), mContext, 4);
                            break;
                        case 4:
                            BookDetailNavigator.openShudanDetail(feed.getShudan(), mContext, 4);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Row for the daily free book. The section needs at least two feeds, the first holding today's
     * gift and the second tomorrow's; with fewer, get(1) throws IndexOutOfBoundsException.
     */
    public class FreeGetHolder extends ItemHolder {
        public TextView statusView;
        public TextView timeView;
        public TextView bookTitleView;
        public TextView bookDescView;
        public ImageView actionIcon;
        public ImageView coverView;

        @Override
        public View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.module_freeget, parent, false);
            statusView = ((TextView) view.findViewById(R.id.tv_freegetstatus));
            timeView = ((TextView) view.findViewById(R.id.tv_freegettime));
            bookTitleView = ((TextView) view.findViewById(R.id.tv_bookinfotitle));
            bookDescView = ((TextView) view.findViewById(R.id.tv_bookinfodesc));
            actionIcon = ((ImageView) view.findViewById(R.id.iv_freegeticon));
            coverView = ((ImageView) view.findViewById(R.id.iv_freebookcover));
            return view;
        }

        @Override
        public void bind(BoutiqueInfo section) {
            ArrayList<FeedItem> feeds = section.getBoutique_data();
            GiftItem today = feeds.get(0).getLimit();
            GiftItem tomorrow = feeds.get(1).getLimit();
            GiftItem showinfo;
            // Once today's gift has been received, the row switches to tomorrow's gift with the
            // upcoming status and icon. Otherwise it shows today's gift with the claim icon.
            if (today.isReceive()) {
                statusView.setText("即将开始");
                actionIcon.setImageResource(R.drawable.bookstore_home_freeget_tomorrow);
                showinfo = tomorrow;
            } else {
                statusView.setText("今日限免");
                actionIcon.setImageResource(R.drawable.bookstore_home_freeget_today);
                showinfo = today;
            }
            Date date = new Date(showinfo.getDatetime());
            // A new formatter is built on each bind and prints in the pattern year-month-day
            // hour:minute with Locale.CHINA.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            timeView.setText(sdf.format(date));
            bookTitleView.setText(showinfo.getTitle());
            bookDescView.setText(showinfo.getDesc());
            ImageLoader.getInstance().displayImage(
                    showinfo.getCover_url(),
                    coverView,
                    ImageOptions.bannerOptions
            );
            actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Claims only while today's gift is unreceived. After a successful claim,
                    // setReceive(true) makes further taps on the icon do nothing.
                    if (!today.isReceive()) {
                        //判断登陆
                        UserAccountManager ua = new UserAccountManager(mContext);
                        // If syncUserInfo returns false, the login screen opens and no request is
                        // sent. mContext is cast to Activity here, so an adapter built with a
                        // non-Activity context throws ClassCastException on this path.
                        if (!ua.syncUserInfo()) {
                            Intent i = new Intent(mContext, PhoneLoginActivity.class);
                            ActivityTransition.startActivityWithAnim(i, (Activity) mContext);
                            return;
                        }
                        AnalyticsEvents.onEvent(mContext, "Y_Today_Limitefree", "免费领取点击");
                        // The loading dialog is shown before the request and dismissed on each of
                        // the three outcomes: code 0, another code, and onError.
                        final LoadingDialog dialog = new LoadingDialog(mContext, "正在领取...");
                        dialog.show();
                        // The request carries exactly one book id, today's gift, and the call also
                        // passes the fixed arguments "2" and "".
                        ArrayList<String> list = new ArrayList<>();
                        list.add(today.getBook_id());
                        worker.getFreeBooks(new Callback2.IndexedListCallback() {
                            @Override
                            public void onIndexedList(int code, final ArrayList<BookInfo> data) {
                                // Results are posted to the UI thread because they touch the
                                // dialog, a toast and the adapter. Code 0 counts as success; any
                                // other code is reported as a failure.
                                if (code == 0)
                                    AppContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Marking the gift received before
                                            // notifyDataSetChanged makes the rebind show
                                            // tomorrow's gift. The first returned book is then
                                            // added to the shelf through BookShelfHelper.
                                            today.setReceive(true);
                                            notifyDataSetChanged();
                                            dialog.dismiss();
                                            ToastUtil.show("领取成功");
                                            BookShelfHelper.requestStoragePermission(BookShelfHelper.addOrderedBook(data.get(0)));
                                        }
                                    });
                                else
                                    AppContext.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            ToastUtil.show("领取失败");
                                        }
                                    });
                            }

                            @Override
                            public void onError(String msg) {
                                AppContext.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        ToastUtil.show("领取失败");
                                    }
                                });
                            }
                        }, "2", "", list);
                    }
                }
            });
        }

    }

    /**
     * Row of up to two pictures, taken from the section's first two feeds and sized by
     * smallPicParams.
     */
    public class TwoPicHolder extends ItemHolder {
        public ImageView leftImage;
        public ImageView rightImage;

        @Override
        public View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.module_twopic, parent, false);
            (leftImage = (ImageView) view.findViewById(R.id.iv_publisttopic_leftpic)).setLayoutParams(smallPicParams);
            (rightImage = (ImageView) view.findViewById(R.id.iv_publisttopic_rightpic)).setLayoutParams(smallPicParams);
            return view;
        }

        @Override
        public void bind(BoutiqueInfo section) {
            final ArrayList<FeedItem> feeds = section.getBoutique_data();
            // A missing feed makes the picture INVISIBLE rather than GONE, so it still takes its
            // place in the layout.
            if (feeds == null || feeds.size() < 1) {
                leftImage.setVisibility(View.INVISIBLE);
            } else {
                leftImage.setVisibility(View.VISIBLE);
                final FeedItem feed = feeds.get(0);
                // An image is loaded only for feed type 1, the book's large cover, and type 2, the
                // subject's cover. The click listener also handles type 4.
                switch (Integer.parseInt(feed.getType())) {
                    case 1:
                        ImageLoader.getInstance().displayImage(
                                feed.getBook().getLarge_cover(),
                                leftImage,
                                ImageOptions.avatarOptions
                        );
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage(
                                feed.getSubject().getCover_url(),
                                leftImage,
                                ImageOptions.avatarOptions
                        );
                        break;
                }
                leftImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The analytics event is sent only when the feed has a non-empty position
                        // label. Navigation happens either way.
                        if (!TextUtils.isEmpty(feed.getPosition())) {
                            AnalyticsEvents.onEvent(mContext, "Y_Bigpic_Smallpic_C", feed.getPosition());
                        }
                        switch (Integer.parseInt(feed.getType())) {
                            case 1:
                                BookDetailNavigator.openPublishDetail(feed.getBook(), mContext, 51);
                                break;
                            case 2:
                                BookDetailNavigator.openSubjectDetail(feed.getSubject(), mContext, 6);
                                break;
                            case 4:
                                BookDetailNavigator.openShudanDetail(feed.getShudan(), mContext, -1);
                                break;
                        }
                    }
                });
            }
            // The right picture follows the same rules, using the second feed.
            if (feeds == null || feeds.size() < 2) {
                rightImage.setVisibility(View.INVISIBLE);
            } else {
                rightImage.setVisibility(View.VISIBLE);
                final FeedItem feed = feeds.get(1);
                switch (Integer.parseInt(feed.getType())) {
                    case 1:
                        ImageLoader.getInstance().displayImage(
                                feed.getBook().getLarge_cover(),
                                rightImage,
                                ImageOptions.avatarOptions
                        );
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage(
                                feed.getSubject().getCover_url(),
                                rightImage,
                                ImageOptions.avatarOptions
                        );
                        break;
                }
                rightImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(feed.getPosition())) {
                            AnalyticsEvents.onEvent(mContext, "Y_Bigpic_Smallpic_C", feed.getPosition());
                        }
                        switch (Integer.parseInt(feed.getType())) {
                            case 1:
                                BookDetailNavigator.openPublishDetail(feed.getBook(), mContext, 51);
                                break;
                            case 2:
                                BookDetailNavigator.openSubjectDetail(feed.getSubject(), mContext, 6);
                                break;
                            case 4:
                                BookDetailNavigator.openShudanDetail(feed.getShudan(), mContext, -1);
                                break;
                        }
                    }
                });
            }
        }

    }

    /**
     * Titled grid of a section's feeds with a more link. Both click handlers branch on the
     * category type, which is 2, 4, 24 or 35 for rows of this kind.
     */
    public class BooklistHolder extends ItemHolder {
        public TextView titleView;
        public TextView moreView;
        public NoScrollGridView gridView;

        @Override
        public View createView(ViewGroup parent) {
            View view = inflater.inflate(R.layout.module_bookshop_booklist_layout, parent, false);
            titleView = ((TextView) view.findViewById(R.id.tv_booklisttitle));
            moreView = ((TextView) view.findViewById(R.id.tv_booklistmore));
            gridView = ((NoScrollGridView) view.findViewById(R.id.gv_booklistgridview));
            return view;
        }

        @Override
        public void bind(BoutiqueInfo section) {
            final ArrayList<FeedItem> boutiqueData = section.getBoutique_data();
            final CategoryInfo category = section.getCategory();
            titleView.setText(category.getName());
            // A new grid adapter is created on every bind, so a recycled row shows the feeds of
            // its current section.
            gridView.setAdapter(new BSBooklistPartGridAdapter(boutiqueData, mContext));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Logger2.e(category.getCategory_id());
                    // The clicked index selects from the same list the grid adapter was given.
                    // Every clicked feed is treated as a book.
                    BookInfo bookInfo = boutiqueData.get(i).getBook();
                    // Type 4 opens the publish detail and logs one event for category ids 1 to 4;
                    // any other id opens the detail without an event, and the id must parse as an
                    // integer. Types 2, 24 and 35 each open a detail page and log a fixed event.
                    switch (Integer.parseInt(category.getType())) {
                        case 4: {
                            BookDetailNavigator.openPublishDetail(bookInfo, mContext, 52);
                            switch (Integer.parseInt(category.getCategory_id())) {
                                case 1:
                                    AnalyticsEvents.onEvent(mContext, "Y_Book_XS", "小说推荐位点击");
                                    break;
                                case 2:
                                    AnalyticsEvents.onEvent(mContext, "Y_Book_JG", "经管推荐位点击");
                                    break;
                                case 3:
                                    AnalyticsEvents.onEvent(mContext, "Y_Book_SH", "生活推荐位点击");
                                    break;
                                case 4:
                                    AnalyticsEvents.onEvent(mContext, "Y_Book_SK", "社科推荐位点击");
                                    break;
                            }
                        }
                        break;
                        case 2: {
                            AnalyticsEvents.onEvent(mContext, "Y_Book_Editor_Recom", "编辑推荐位点击");
                            BookDetailNavigator.openPublishDetail(bookInfo, mContext, 53);
                        }
                        break;
                        case 24: {
                            BookDetailNavigator.openObletecDetail(bookInfo, mContext, -1);
                            AnalyticsEvents.onEvent(mContext, "Obletec_Part_Enter", "入口书籍点击");
                        }
                        break;
                        case 35: {
                            BookDetailNavigator.openPublishDetail(bookInfo, mContext, -1);
                            AnalyticsEvents.onEvent(mContext, "于-中文在线入口点击", "于-中文在线入口点击_出版页推荐位点击");
                        }
                        break;
                    }
                }
            });
            // Types 4 and 2 open the category list through openBookListPublish. Type 24 opens
            // ObleTecSortlistFragment with category_from set to "2". Type 35 has no case here, so
            // its more link does nothing.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger2.e(category.getCategory_id());
                    switch (Integer.parseInt(category.getType())) {
                        case 4: {
                            openBookListPublish(category, mContext);
                            switch (Integer.parseInt(category.getCategory_id())) {
                                case 1:
                                    AnalyticsEvents.onEvent(mContext, "Y_Book_XS", "\"全部\"点击");
                                    break;
                                case 2:
                                    AnalyticsEvents.onEvent(mContext, "Y_Book_JG", "\"全部\"点击");
                                    break;
                                case 3:
                                    AnalyticsEvents.onEvent(mContext, "Y_Book_SH", "\"全部\"点击");
                                    break;
                                case 4:
                                    AnalyticsEvents.onEvent(mContext, "Y_Book_SK", "\"全部\"点击");
                                    break;
                            }
                        }
                        break;
                        case 2: {
                            openBookListPublish(category, mContext);
                        }
                        break;
                        case 24: {
                            Bundle b = new Bundle();
                            b.putString("category_from", "2");
                            FragmentNavigator.getInstance().openFragment(ObleTecSortlistFragment.class, b);
                            AnalyticsEvents.onEvent(mContext, "Obletec_Part_Enter", "\"全部\"点击");
                        }
                        break;
                    }
                }
            });
        }

    }

    /**
     * Contract for each row kind: createView runs once per new row view and must set the holder's
     * fields, then bind runs on every getView with that position's section.
     */
    public abstract class ItemHolder {
        public abstract View createView(ViewGroup parent);

        public abstract void bind(BoutiqueInfo section);
    }

    @Override
    public BoutiqueInfo getItem(int position) {
        // Example: with four sections, position 0 gives sectionList[0], position 1 a new empty
        // BoutiqueInfo, and positions 2 to 4 give sectionList[1] to sectionList[3]. Any position
        // past those also gets a new empty BoutiqueInfo.
        if (position == 0)
            return sectionList.get(0);
        else if (position == 1)
            return new BoutiqueInfo();
        else if (position >= 2 && position < sectionList.size() + 1)
            return sectionList.get(position - 1);
        else
            return new BoutiqueInfo();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever sections are added or removed.
        return position;
    }

    /**
     * Adds one row for the info row. A null or empty list gives no rows at all, not even the info
     * row.
     */
    @Override
    public int getCount() {
        // Example: four sections give five rows. Only the size is checked, so getItem(0) relies on
        // a non-empty list.
        return sectionList != null && sectionList.size() > 0 ? sectionList.size() + 1 : 0;
    }

    /**
     * Blank row for type 9 sections without feeds. Its bind does nothing, because the layout has
     * no fields to fill.
     */
    public class EmptyHolder extends ItemHolder {
        @Override
        public View createView(ViewGroup parent) {
            return inflater.inflate(R.layout.module_blank, parent, false);
        }

        @Override
        public void bind(BoutiqueInfo section) {

        }
    }
}
