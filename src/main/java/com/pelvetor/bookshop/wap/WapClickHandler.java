/*
 * Turns bookshop links clicked in web pages into native navigation. handleUrl strips the SCHEME
 * prefix, and dispatch URL-decodes the rest as a JSON object whose type picks a handler and whose
 * body carries that handler's fields. Each handler checks its ids, records statistics events based
 * on the body's origin or position, and then starts a detail activity through ActivityTransition
 * or opens a fragment through FragmentNavigator. One instance holding the application context is
 * shared through getInstance, and parsing errors inside dispatch are printed and the link is
 * dropped.
 */
package com.pelvetor.bookshop.wap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity;
import com.pelvetor.bookshop.fragment.BookListOriginalUrlFragment;
import com.pelvetor.bookshop.fragment.BookShudanDetailFragment;
import com.pelvetor.bookshop.fragment.BookSubjectDetailFragment;
import com.pelvetor.bookshop.home.BookshopMainFragment;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.model.BookCategory;
import com.pelvetor.comtools.Logger;
import com.pelvetor.home.FragmentNavigator;
import com.pelvetor.statistics.StatisticsLogger;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WapClickHandler {
    private static WapClickHandler instance;
    private Context context;

    /**
     * handleUrl expects a URL that starts with exactly this prefix; everything after value= is the
     * encoded JSON.
     */
    public static final String SCHEME = "docin://native_bookshop?value=";//用于各类跳转
    // subjectdetail, shudandetail, bookdetail
    private static final String KEY_CLICK_TYPE = "type";
    private static final String KEY_CLICK_BODY = "body";
    private static final String KEY_SUBJECT_ID = "subject_id";
    private static final String KEY_SHUDAN_ID = "shudan_id";
    private static final String KEY_BOOK_ID = "book_id";
    /**
     * Same key as KEY_CLICK_TYPE but read from the body, where it holds the book kind "1" or "2";
     * KEY_TYPE below reads it again in showMessage as a block type.
     */
    private static final String KEY_BOOK_TYPE = "type";
    private static final String KEY_BOOKLIST_ID = "category_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_INDEX = "index";//统计点击位置
    private static final String KEY_ORIGIN = "origin";//统计点击来源
    private static final String KEY_PAGE_TYPE = "pagetype";
    private static final String KEY_ACTION = "action";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ACTIVE_ID = "active_id";
    private static final String KEY_POSITION = "position";//1：出版，2：原创


    private static final String TYPE_SUBJECT= "subjectdetail";
    private static final String TYPE_SHUDAN = "shudandetail";
    private static final String TYPE_BOOK = "bookdetail";
    private static final String TYPE_BOOKLIST = "booklist";
    private static final String TYPE_SKIP = "pageskip";
    private static final String TYPE_MESSAGE = "message";

    private WapClickHandler(Context context){
        this.context = context;
    }

    public static WapClickHandler getInstance(Context context){
        if (instance == null){
            synchronized (WapClickHandler.class){
                if (instance == null){
                    // Keeps the application context, so the shared instance does not hold the
                    // first caller's activity; activities are started from FragmentNavigator's
                    // activity instead.
                    instance = new WapClickHandler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void handleUrl(String url){
        // Precondition: url begins with SCHEME; a shorter string throws here, before dispatch's
        // catch blocks are reached.
        url = url.substring(SCHEME.length());
        dispatch(url);
    }

    private void dispatch(String url){
        try{
            if (!TextUtils.isEmpty(url)){
                // Example:
                // %7B%22type%22%3A%22pageskip%22%2C%22body%22%3A%7B%22pagetype%22%3A%222%22%7D%7D
                // decodes to {"type":"pageskip","body":{"pagetype":"2"}}, which reaches skipPage
                // and selects pager page 1.
                url = URLDecoder.decode(url, "UTF-8");
                Logger.log("WapClickHandler", url);
                JSONObject jsonObject = new JSONObject(url);
                String type = jsonObject.optString(KEY_CLICK_TYPE, "");
                JSONObject body = jsonObject.optJSONObject(KEY_CLICK_BODY);
                // A missing type, or a body that is not a JSON object, ends the click silently; an
                // unknown type also falls through every branch below and does nothing.
                if (TextUtils.isEmpty(type) || body == null) return;

                if (type.equals(TYPE_SUBJECT))                         openSubject(body);
                else if (type.equals(TYPE_SHUDAN))                     openShudan(body);
                else if (type.equals(TYPE_BOOK))                       openBookDetail(body);
                else if (type.equals(TYPE_BOOKLIST))                   openBookList(body);
                else if (type.equals(TYPE_SKIP))                       skipPage(body);
                else if (type.equals(TYPE_MESSAGE))                    showMessage(body);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the numeric origin to one or two analytics events, and index only enters the labels for
     * origins 1 and 6; for example, origin "1" with index "3" logs the label 大图3点击 followed by a
     * plain 大图 event. The default origin "0" or any unlisted value logs nothing, and a non-numeric
     * origin is printed and ignored.
     */
    private void sendClickStat(String origin, String index){
        try{
            int originStat  = Integer.parseInt(origin);
            switch (originStat) {
                case 1:
                    StatisticsLogger.logEventWithLabel(context, "Y_Bout_Bigpic_Speaker_C", "大图" + index + "点击");
                    StatisticsLogger.logEventWithLabel(context, "Y_Bout_Bigpic_Speaker_C", "大图");
                    break;
                case 2:
                    StatisticsLogger.logEventWithLabel(context, "Y_Book_Sell_Well", "畅销图书点击");
                    break;
                case 3:
                    StatisticsLogger.logEventWithLabel(context, "Y_Book_Original_Recom", "原创推荐点击");
                    break;
                case 4:
                    StatisticsLogger.logEventWithLabel(context, "Y_Book_Everyone_Look", "大家都在看点击");
                    StatisticsLogger.logEventWithLabel(context, "Y_Book_Everyone_Look", "大家都在看推荐位点击");
                    break;
                case 5:
                    StatisticsLogger.logEventWithLabel(context, "Y_Book_New_Putaway", "最新上架点击");
                    StatisticsLogger.logEventWithLabel(context, "Y_Book_New_Putaway", "最新上架推荐位点击");
                    break;
                case 6:
                    StatisticsLogger.logEventWithLabel(context, "Y_Shudan_Recom", "书单" + index);
                    break;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Translates the same origin codes into the come_from int extra for the detail activities: 1
     * gives 18, 2 gives 3, 3 gives 5, 4 gives 4 and 5 gives 6; any other value leaves the extra
     * unset.
     */
    private void putComeFromExtra(String origin, Intent intent){
        try{
            int originStat  = Integer.parseInt(origin);
            switch (originStat) {
                case 1:
                    intent.putExtra("come_from", 18);
                    break;
                case 2:
                    intent.putExtra("come_from", 3);
                    break;
                case 3:
                    intent.putExtra("come_from", 5);
                    break;
                case 4:
                    intent.putExtra("come_from", 4);
                    break;
                case 5:
                    intent.putExtra("come_from", 6);
                    break;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Fragment counterpart of putComeFromExtra with its own mapping: only origin 1 (giving 3) and
     * origin 6 (giving 2) set come_from.
     */
    private void putComeFromBundle(String origin, Bundle bundle){
        try{
            int originStat  = Integer.parseInt(origin);
            switch (originStat){
                case 1:
                    bundle.putInt("come_from", 3);
                    break;
                case 6:
                    bundle.putInt("come_from", 2);
                    break;
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Needs both book_id and the body's type; type "1" opens the publish detail activity and "2"
     * opens the original one.
     */
    private void openBookDetail(JSONObject body){
        String id = body.optString(KEY_BOOK_ID, "");
        String book_type = body.optString(KEY_BOOK_TYPE, "");
        String origin = body.optString(KEY_ORIGIN, "0");
        String index = body.optString(KEY_INDEX, "0");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(book_type)) return;

        // Statistics are sent before the book type is checked, so a type other than "1" or "2"
        // still logs the click but opens nothing. For example, origin "2" logs the sell-well event
        // and, for a real book, sets come_from 3.
        sendClickStat(origin, index);

        if (book_type.equals("1")){//出版
            Intent intent = new Intent(context, BookDetailPublishActivity.class);
            putComeFromExtra(origin, intent);
            // The extra key is book_id, the same string as the JSON field.
            intent.putExtra(KEY_BOOK_ID, id);
            ActivityTransition.startSlideInAlt(intent, FragmentNavigator.getInstance().getActivity());
        }else if (book_type.equals("2")){//原创
            Intent intent = new Intent(context, BookDetailOriginalActivity.class);
            putComeFromExtra(origin, intent);
            intent.putExtra(KEY_BOOK_ID, id);
            ActivityTransition.startSlideInAlt(intent, FragmentNavigator.getInstance().getActivity());
        }
    }

    private void openSubject(JSONObject body){
        String subject_id = body.optString(KEY_SUBJECT_ID, "");
        String origin = body.optString(KEY_ORIGIN, "0");
        String index = body.optString(KEY_INDEX, "0");
        // Only the id is required; origin and index default to "0", which logs no statistics and
        // sets no come_from.
        if (TextUtils.isEmpty(subject_id)) return;

        sendClickStat(origin, index);

        Bundle bundle = new Bundle();
        putComeFromBundle(origin, bundle);
        bundle.putString(KEY_SUBJECT_ID, subject_id);
        FragmentNavigator.getInstance().openFragment(BookSubjectDetailFragment.class, bundle);
    }

    private void openShudan(JSONObject body){
        String shudan_id = body.optString(KEY_SHUDAN_ID, "");
        String origin = body.optString(KEY_ORIGIN, "0");
        String index = body.optString(KEY_INDEX, "0");
        // Same flow as openSubject, differing only in the id key and the target fragment.
        if (TextUtils.isEmpty(shudan_id)) return;

        sendClickStat(origin, index);

        Bundle bundle = new Bundle();
        putComeFromBundle(origin, bundle);
        bundle.putString(KEY_SHUDAN_ID, shudan_id);
        FragmentNavigator.getInstance().openFragment(BookShudanDetailFragment.class, bundle);
    }

    private void openBookList(JSONObject body){
        try{
            String id = body.optString(KEY_BOOKLIST_ID, "");
            String name = body.optString(KEY_TITLE, "");
            String from = body.optString(KEY_ORIGIN, "0");
            if (TextUtils.isEmpty(id)) return;

            // Parsed before the fragment opens, so a non-numeric origin lands in the catch below
            // and no list is shown; only origins 4 and 5 log an event.
            int originStat = Integer.parseInt(from);
            switch (originStat) {
                case 4:
                    StatisticsLogger.logEventWithLabel(context, "Y_Book_Everyone_Look", "\"全部\"载入");
                    break;
                case 5:
                    StatisticsLogger.logEventWithLabel(context, "Y_Book_New_Putaway", "\"全部\"载入");
                    break;
            }

            // The list fragment receives a BookCategory built from only the id and title, stored
            // as a Serializable under category_data.
            BookCategory category = new BookCategory();
            category.setCategory_id(id);
            category.setName(name);

            Bundle bundle = new Bundle();
            bundle.putSerializable("category_data", category);
            FragmentNavigator.getInstance().openFragment(BookListOriginalUrlFragment.class, bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void skipPage(JSONObject body){
        try{
            String pageType = body.optString(KEY_PAGE_TYPE, "");
            // An empty or non-numeric pagetype throws and is caught below.
            int type = Integer.parseInt(pageType);
            if (type >= 1 && type <= 5){
                // pagetype is 1-based: "1" selects the first pager page and "5" the fifth; values
                // outside 1 to 5 are ignored.
                BookshopMainFragment.pager.setCurrentItem(type - 1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles a banner message: action "1" is a click that logs by position and opens a target by
     * type, and action "2" is a close that only logs; other actions do nothing. All four fields
     * default to "0".
     */
    private void showMessage(JSONObject body){
        String action = body.optString(KEY_ACTION, "0");
        String type = body.optString(KEY_TYPE, "0");
        String id = body.optString(KEY_ACTIVE_ID, "0");
        String position = body.optString(KEY_POSITION, "0");

        if (action.equals("1")){
            try{
                int pos = Integer.parseInt(position);
                // Positions 1 and 2 tell publish and original banners apart; other values skip
                // logging but still allow the open below.
                switch (pos) {
                    case 1:
                        StatisticsLogger.logEventWithLabel(context, "Y_Bout_Bigpic_Speaker_C", "出版喇叭点击");
                        break;
                    case 2:
                        StatisticsLogger.logEventWithLabel(context, "Y_Bout_Bigpic_Speaker_C", "原创喇叭点击");
                        break;
                }

                // Block types 1 and 8 start book detail activities, and 2 and 3 open the subject
                // and shudan fragments, all using active_id as the id; no come_from is set, and a
                // missing id is passed on as "0".
                int blockType = Integer.parseInt(type);
                switch (blockType) {
                    case 1://出版
                        Intent bookDetailIntent = new Intent(context, BookDetailPublishActivity.class);
                        bookDetailIntent.putExtra(KEY_BOOK_ID, id);
                        ActivityTransition.startSlideInAlt(bookDetailIntent, FragmentNavigator.getInstance().getActivity());
                        break;
                    case 2://专题
                        Bundle subjectBundle = new Bundle();
                        subjectBundle.putString(KEY_SUBJECT_ID, id);
                        FragmentNavigator.getInstance().openFragment(BookSubjectDetailFragment.class, subjectBundle);
                        break;
                    case 3://书单
                        Bundle shudanBundle = new Bundle();
                        shudanBundle.putString(KEY_SHUDAN_ID, id);
                        FragmentNavigator.getInstance().openFragment(BookShudanDetailFragment.class, shudanBundle);
                        break;
                    case 8://原创
                        Intent detailIntent = new Intent(context, BookDetailOriginalActivity.class);
                        detailIntent.putExtra(KEY_BOOK_ID, id);
                        ActivityTransition.startSlideInAlt(detailIntent, FragmentNavigator.getInstance().getActivity());
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }else if (action.equals("2")){
            // Parsed outside a local try, so a non-numeric position propagates to dispatch, which
            // prints it.
            int pos = Integer.parseInt(position);
            switch (pos) {
                case 1:
                    StatisticsLogger.logEventWithLabel(context, "Y_Bout_Bigpic_Speaker_C", "出版喇叭关闭点击");
                    break;
                case 2:
                    StatisticsLogger.logEventWithLabel(context, "Y_Bout_Bigpic_Speaker_C", "原创喇叭关闭点击");
                    break;
            }
        }
    }
}
