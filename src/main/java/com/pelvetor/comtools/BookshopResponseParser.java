/*
 * Turns JSON response text from the bookshop service into model objects and hands them to
 * NetCallback listeners. Most methods follow one pattern: parse the text, compare the top-level
 * "result" with "0000", read named fields and arrays under "body", fill one model object per array
 * entry through its fillObject, parse or parseFrom method, and make one success call on the
 * callback. Any other result string is passed to onError unchanged, and an exception, including
 * one caused by a missing body or required array, is reported as onError("error"). A few methods
 * read their arrays straight from the top level with no result check. Three methods also write
 * shared state: parseCategories saves a category timestamp, parseFontInfos rewrites the stored
 * font table, and parseUserAccount replaces the application's cached profile.
 */
package com.pelvetor.comtools;

import android.text.TextUtils;

import com.pelvetor.bookreader.book.download.ChapterInfo2;
import com.pelvetor.bookreader.settingView.FontInfo;
import com.pelvetor.bookshop.crypto.ResponseDecryptor;
import com.pelvetor.bookshop.model.ActivityBanner;
import com.pelvetor.bookshop.model.Article;
import com.pelvetor.bookshop.model.BookDetail;
import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.model.BookListResult;
import com.pelvetor.bookshop.model.BookShudan;
import com.pelvetor.bookshop.model.BoutiqueList;
import com.pelvetor.bookshop.model.Category;
import com.pelvetor.bookshop.model.CategoryInfo;
import com.pelvetor.bookshop.model.Channel;
import com.pelvetor.bookshop.model.DocumentResult;
import com.pelvetor.bookshop.model.Gift;
import com.pelvetor.bookshop.model.HomePage;
import com.pelvetor.bookshop.model.ItemSource;
import com.pelvetor.bookshop.model.MonthProduct;
import com.pelvetor.bookshop.model.OrderInfo;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.model.PurchaseRecord;
import com.pelvetor.bookshop.model.PurchaseRecord2;
import com.pelvetor.bookshop.model.RechargeOption;
import com.pelvetor.bookshop.model.RechargeRecord;
import com.pelvetor.bookshop.model.SearchKeyword;
import com.pelvetor.bookshop.model.SubscribeCategory;
import com.pelvetor.bookshop.model.Subject;
import com.pelvetor.bookshop.model.Subscription;
import com.pelvetor.bookshop.model.UserInfo2;
import com.pelvetor.bookshop.model.VipProduct;
import com.pelvetor.bookshop.model.VipStatus;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.data.local.ReadRecordDao;
import com.pelvetor.book.sync.FontSetting;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetCallback;
import com.pelvetor.network.model.BookSource;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields. Each static method takes the raw response text plus a typed callback and works
 * independently of the others, so the order in which they are called does not matter to this
 * class.
 */
public class BookshopResponseParser {
    /**
     * Success needs body.source_list to be present. If either body or the array is missing,
     * optJSONObject or optJSONArray returns null, the length() call throws NullPointerException,
     * and the catch reports onError("error"). An empty array is not an error and gives onData an
     * empty list. Entries keep the server's order.
     */
    public static void parseSourceList(String responseString, NetCallback.BookSourceListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // optString yields "" when the key is absent, so a response without "result" takes the
            // else branch and onError receives an empty string rather than "error". The text
            // "0000" is the only value treated as success throughout this class.
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<BookSource> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("source_list");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    BookSource bookSource = new BookSource();
                    // getJSONObject throws if an entry is not a JSON object, which abandons the
                    // whole list instead of skipping that one entry.
                    bookSource.fillObject(jsonArray.getJSONObject(i));
                    list.add(bookSource);
                }
                // The success call runs inside the try. An exception thrown by the listener is
                // therefore caught here as well and followed by onError("error"). The same holds
                // for every success call in this class.
                callback.onData(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Delivers the body's category_timestamp, the parsed category_list and the optional subjects
     * strings in a single onFinish call. When common is true, it then passes the timestamp to
     * DocinConfig.saveCategoryTimestamp together with the current user id. category_list is
     * required and subjects is not.
     */
    public static void parseCategories(boolean common, String responseString, NetCallback.StringListCallback2 callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                // A missing timestamp becomes "" through optString. That empty value is delivered
                // and, when common is true, also saved.
                String timestamp = jsonObject.optJSONObject("body").optString("category_timestamp");
                ArrayList<Category> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("category_list");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    Category category = new Category();
                    category.fillObject(jsonArray.optJSONObject(i));
                    list.add(category);
                }
                ArrayList<String> subjects = new ArrayList<>();
                // Unlike category_list, subjects is optional. A null array leaves the subjects
                // list empty and does not raise an error.
                jsonArray = jsonObject.optJSONObject("body").optJSONArray("subjects");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        subjects.add(jsonArray.getString(i));
                    }
                }
                // The listener runs before the save below, so the stored timestamp is updated only
                // after onFinish has returned.
                callback.onFinish(timestamp, list, subjects);
                // Cache the timestamp per user, "-1" when nobody is logged in
                if (common) {
                    // A new CloudAccount is constructed on every call. Its login state decides
                    // which user id the timestamp is stored under.
                    CloudAccount account = new CloudAccount(DocinApplication.getInstance());
                    String userId = account.isLoggedIn() ? account.userId : "-1";
                    DocinConfig.saveCategoryTimestamp(DocinApplication.getInstance().getApplicationContext(), "documentcategory", timestamp, userId);
                }
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Collects body.relative_keywords as plain strings in server order. The array is required: its
     * absence ends in onError("error"), while an empty array gives an empty list.
     */
    public static void parseRelativeKeywords(String responseString, NetCallback.StringListErrCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<String> keywordlist = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("relative_keywords");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    keywordlist.add(jsonArray.getString(i));
                }
                callback.onData(keywordlist);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads the same source_books key as parseSourceBooks but keeps each whole entry as an
     * ItemSource, and delivers it together with the page info. Both page_info and the array come
     * from body, which must exist.
     */
    public static void parseSourceBooksWithPage(String responseString, NetCallback.ItemSourceListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                PageInfo pageInfo = new PageInfo();
                ArrayList<ItemSource> list = new ArrayList<>();
                // page_info is passed to PageInfo.parse without a null check, unlike
                // parseBooksWithPage and parseChapters. A missing object therefore reaches parse
                // as null.
                pageInfo.parse(jsonObject.optJSONObject("body").optJSONObject("page_info"));
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("source_books");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    ItemSource document = new ItemSource();
                    document.fillObject(jsonArray.getJSONObject(i));
                    list.add(document);
                }
                callback.onData(pageInfo, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Each source_books entry wraps its book under a "book" key. Only that inner object is filled
     * into a BookInfo, so any other fields of the entry are not used.
     */
    public static void parseSourceBooks(String responseString, NetCallback.BookInfoPageErrorCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                PageInfo pageInfo = new PageInfo();
                ArrayList<BookInfo> list = new ArrayList<>();
                pageInfo.parse(jsonObject.optJSONObject("body").optJSONObject("page_info"));
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("source_books");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    BookInfo book = new BookInfo();
                    // If an entry has no "book" object, optJSONObject returns null and fillObject
                    // receives null. The outcome then depends on BookInfo.fillObject.
                    book.fillObject(jsonArray.getJSONObject(i).optJSONObject("book"));
                    list.add(book);
                }
                callback.onData(pageInfo, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads body.msg_list into ActivityBanner objects, the same type the boutique parsers below
     * use for their top-level msg_list. Here the array sits under body and is required.
     */
    public static void parseMessages(String responseString, NetCallback.BannerListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("msg_list");
                ArrayList<ActivityBanner> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    ActivityBanner message = new ActivityBanner();
                    message.fillObject(jsonArray.getJSONObject(i));
                    list.add(message);
                }
                callback.onData(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Fills one Subscription per body.subscribe_list entry and delivers them through onFinish. A
     * missing list ends in onError("error").
     */
    public static void parseSubscribes(String responseString, NetCallback.SubscriptionListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<Subscription> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("subscribe_list");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    Subscription subscription = new Subscription();
                    subscription.fillObject(jsonArray.getJSONObject(i));
                    list.add(subscription);
                }
                callback.onFinish(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError("error");
        }
    }

    /**
     * A missing refined_pages array is not an exception here. It is reported through onError with
     * the result string, which on that path is always "0000", so callers see the success code as
     * the error value.
     */
    public static void parseRefinedPages(String responseString, NetCallback.HomePageListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("refined_pages");
                if (jsonArray != null) {
                    ArrayList<HomePage> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        HomePage homePage = new HomePage();
                        // optJSONObject returns null for an entry that is not an object. Such an
                        // entry is passed to fillObject as null instead of throwing at this line.
                        homePage.fillObject(jsonArray.optJSONObject(i));
                        list.add(homePage);
                    }
                    callback.onFinish(list);
                } else {
                    callback.onError(result);
                }
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Uses SubscribeCategory.parse rather than fillObject. category_list is required here, whereas
     * parseCategories reads the same key into Category objects.
     */
    public static void parseCategoryItems(String responseString, NetCallback.SubscribeCategoryListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<SubscribeCategory> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("category_list");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    SubscribeCategory subscribeCategory = new SubscribeCategory();
                    subscribeCategory.parse(jsonArray.getJSONObject(i));
                    list.add(subscribeCategory);
                }
                callback.onFinish(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * No result check: recommend_source is read from the top level and may be absent, in which
     * case onData receives an empty list. Text that is not a JSON object, or an entry that is not
     * an object, ends in onError("error").
     */
    public static void parseRecommendSources(String responseString, NetCallback.BookSourceErrorCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            ArrayList<BookSource> list = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray("recommend_source");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    BookSource bookSource = new BookSource();
                    bookSource.fillObject(jsonArray.getJSONObject(i));
                    list.add(bookSource);
                }
            }
            callback.onData(list);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Differs from the other parsers in three ways. The response is a bare JSON array with no
     * result envelope. The callback may be null and is checked before each use. The parsed fonts
     * replace the rows stored through ReadRecordDao.
     */
    public static void parseFontInfos(String responseString, NetCallback.SettingsListCallback callback) {
        try {
            // Logs the raw response under the "font" tag before any checks, so even rejected input
            // appears in the log.
            Logger.log("font", "jsonString: " + responseString);
            // An empty or null response is rejected before parsing and leaves the stored fonts
            // untouched.
            if (TextUtils.isEmpty(responseString)) {
                if (callback != null) {
                    callback.onError("error");
                }
            } else {
                // The response is parsed in full before the stored font table is replaced. If the
                // text is not a JSON array, or an entry fails partway through, the table keeps its
                // previous fonts and the callback gets onError.
                JSONArray array = new JSONArray(responseString);
                ArrayList<FontInfo> fontInfos = new ArrayList<>();
                ArrayList<FontSetting> settings = new ArrayList<>();

                for(int i = 0; i < array.length(); ++i) {
                    FontInfo fontInfo = new FontInfo();
                    fontInfo.fromJson(array.getJSONObject(i));
                    FontSetting setting = new FontSetting();
                    // Only the name, id and fileSize are copied into the stored FontSetting. Any
                    // other FontInfo fields reach the callback but are not persisted.
                    setting.setFontName(fontInfo.getFontName());
                    setting.setFontId(fontInfo.getFontId());
                    setting.setFontSize(fontInfo.fileSize);
                    // Each font is written once all entries are read. When parsing completes, the
                    // table and the returned list hold the same entries in the same order.
                    settings.add(setting);
                    fontInfos.add(fontInfo);
                }

                // clearFonts runs only after every entry has parsed. If an insert throws partway
                // through the loop below, the catch reports onError, and the rows inserted up to
                // that point stay in the table.
                ReadRecordDao.getInstance().clearFonts();
                for (FontSetting setting : settings) {
                    ReadRecordDao.getInstance().insertFont(setting.toMap());
                }

                // Logs how many fonts were parsed. For example, a three-element array logs 3 and
                // then delivers three FontInfo objects.
                Logger.log("font", "fontInfos: " + fontInfos.size());
                if (callback != null) {
                    callback.onData(fontInfos);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("error");
            }

            e.printStackTrace();
        }

    }

    /**
     * Delivers body.top_tips (default ""), body.exchange_rate (default 0) and one RechargeOption
     * per body.products entry. The two scalars are read first, but nothing is delivered until the
     * whole array has parsed, so a bad products entry discards the tips and rate as well.
     */
    public static void parseExchangeProducts(String responseString, NetCallback.StringIntListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                String topTips = jsonObject.optJSONObject("body").optString("top_tips", "");
                int exchangeRate = jsonObject.optJSONObject("body").optInt("exchange_rate", 0);
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("products");
                ArrayList<RechargeOption> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    RechargeOption recharge = new RechargeOption();
                    recharge.fillObject(jsonArray.getJSONObject(i));
                    list.add(recharge);
                }
                callback.onFinish(topTips, exchangeRate, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads three scalars with defaults: isvip false, expiry_date 0 and docin_coin 0. A body
     * without them is reported as a non-VIP with a zero expiry and zero coins. vip_list, by
     * contrast, is required.
     */
    public static void parseVipInfo(String responseString, NetCallback.BoolLongCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                boolean isVip = jsonObject.optJSONObject("body").optBoolean("isvip", false);
                long expiryDate = jsonObject.optJSONObject("body").optLong("expiry_date", 0);
                int docinCoin = jsonObject.optJSONObject("body").optInt("docin_coin", 0);
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("vip_list");
                ArrayList<VipProduct> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); ++i) {
                    VipProduct vip = new VipProduct();
                    vip.fillObject(jsonArray.getJSONObject(i));
                    list.add(vip);
                }
                // The argument order is VIP flag, expiry, coin count, then the product list.
                callback.onFinish(isVip, expiryDate, docinCoin, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Both lists are optional and default to empty, and page_info and voucher_text are read after
     * them. The callback gets voucher_text (default "") first, then the page info, the records and
     * the vouchers.
     */
    public static void parseRechargeRecords(String responseString, NetCallback.RechargeRecordCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("recharge_records");
                ArrayList<RechargeRecord> list = new ArrayList<>();
                JSONArray jsonArray2;
                // i is declared once and shared by both loops. Each loop starts it again at 0.
                int i;
                if (jsonArray != null) {
                    for (i = 0; i < jsonArray.length(); ++i) {
                        RechargeRecord record = new RechargeRecord();
                        record.fillObject(jsonArray.getJSONObject(i));
                        list.add(record);
                    }
                }
                jsonArray2 = jsonObject.optJSONObject("body").optJSONArray("vouchers");
                ArrayList<Gift> gifts = new ArrayList<>();
                if (jsonArray2 != null) {
                    for (i = 0; i < jsonArray2.length(); ++i) {
                        Gift object = new Gift();
                        object.fillObject(jsonArray2.getJSONObject(i));
                        gifts.add(object);
                    }
                }
                // page_info is passed to parse without a null check.
                JSONObject object = jsonObject.optJSONObject("body").optJSONObject("page_info");
                PageInfo pageInfo = new PageInfo();
                pageInfo.parse(object);
                callback.onFinish(jsonObject.optJSONObject("body").optString("voucher_text", ""), pageInfo, list, gifts);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Parses page_info first, then the optional purchase_records array. A missing array gives an
     * empty list, and the page info is still delivered.
     */
    public static void parsePurchaseRecords(String responseString, NetCallback.PurchaseRecordListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject object = jsonObject.optJSONObject("body").optJSONObject("page_info");
                PageInfo pageInfo = new PageInfo();
                pageInfo.parse(object);
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("purchase_records");
                ArrayList<PurchaseRecord> list = new ArrayList<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        PurchaseRecord record = new PurchaseRecord();
                        record.fillObject(jsonArray.getJSONObject(i));
                        list.add(record);
                    }
                }
                callback.onFinish(pageInfo, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads the same purchase_records key as parsePurchaseRecords but fills PurchaseRecord2
     * objects. The two methods differ only in the model type each entry becomes and in the
     * callback type.
     */
    public static void parseSimplePurchaseRecords(String responseString, NetCallback.PurchaseRecord2ListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject object = jsonObject.optJSONObject("body").optJSONObject("page_info");
                PageInfo pageInfo = new PageInfo();
                pageInfo.parse(object);
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("purchase_records");
                ArrayList<PurchaseRecord2> list = new ArrayList<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        PurchaseRecord2 record = new PurchaseRecord2();
                        record.fillObject(jsonArray.getJSONObject(i));
                        list.add(record);
                    }
                }
                callback.onFinish(pageInfo, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Fills a BookDetail from body.book_detail and a BookInfo from body.book_info, and delivers
     * both together. Neither object is null-checked, so a missing one is passed to fillObject as
     * null.
     */
    public static void parseBookDetail(String responseString, NetCallback.BookDetailCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                BookDetail detail = new BookDetail();
                BookInfo info = new BookInfo();
                JSONObject object = jsonObject.optJSONObject("body").optJSONObject("book_detail");
                JSONObject bObject = jsonObject.optJSONObject("body").optJSONObject("book_info");

                detail.fillObject(object);
                info.fillObject(bObject);
                callback.onFinish(detail, info);
            } else {
                callback.onError(result);
            }

        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * No result check: boutique_sections and msg_list are read from the top level. The sections
     * array is required, because length() on a null array throws and the method reports
     * onError("error"). msg_list is optional and becomes an empty banner list.
     */
    public static void parseBoutiqueSections(String responseString, NetCallback.BoutiqueBannerCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            ArrayList<ActivityBanner> list = new ArrayList<>();
            ArrayList<BoutiqueList> lists = new ArrayList<>();
            JSONArray sectionsArray = jsonObject.optJSONArray("boutique_sections");
            JSONArray msgArray = jsonObject.optJSONArray("msg_list");
            for (int i = 0; i < sectionsArray.length(); ++i) {
                BoutiqueList l = new BoutiqueList();
                l.fillObject(sectionsArray.getJSONObject(i));
                lists.add(l);
            }
            if (msgArray != null) {
                for (int j = 0; j < msgArray.length(); ++j) {
                    ActivityBanner banner = new ActivityBanner();
                    banner.fillObject(msgArray.getJSONObject(j));
                    list.add(banner);
                }
            }
            // onData gets the sections first and the banners second.
            callback.onData(lists, list);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as parseBoutiqueSections, except that the sections come from the
     * top-level "sections" key and delivery goes through BoutiqueBannerCallback2.
     */
    public static void parseSectionsWithMessages(String responseString, NetCallback.BoutiqueBannerCallback2 callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            ArrayList<ActivityBanner> list = new ArrayList<>();
            ArrayList<BoutiqueList> lists = new ArrayList<>();
            JSONArray sectionsArray = jsonObject.optJSONArray("sections");
            JSONArray msgArray = jsonObject.optJSONArray("msg_list");
            for (int i = 0; i < sectionsArray.length(); ++i) {
                BoutiqueList l = new BoutiqueList();
                l.fillObject(sectionsArray.getJSONObject(i));
                lists.add(l);
            }
            if (msgArray != null) {
                for (int j = 0; j < msgArray.length(); ++j) {
                    ActivityBanner banner = new ActivityBanner();
                    banner.fillObject(msgArray.getJSONObject(j));
                    list.add(banner);
                }
            }
            callback.onData(lists, list);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Same body as parseSectionsWithMessages and reads the same "sections" and "msg_list" keys.
     * Only the callback type, BoutiqueBannerCallback3, differs.
     */
    public static void parseSectionsAndMessages(String responseString, NetCallback.BoutiqueBannerCallback3 callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            ArrayList<ActivityBanner> list = new ArrayList<>();
            ArrayList<BoutiqueList> lists = new ArrayList<>();
            JSONArray sectionsArray = jsonObject.optJSONArray("sections");
            JSONArray msgArray = jsonObject.optJSONArray("msg_list");
            for (int i = 0; i < sectionsArray.length(); ++i) {
                BoutiqueList l = new BoutiqueList();
                l.fillObject(sectionsArray.getJSONObject(i));
                lists.add(l);
            }
            if (msgArray != null) {
                for (int j = 0; j < msgArray.length(); ++j) {
                    ActivityBanner banner = new ActivityBanner();
                    banner.fillObject(msgArray.getJSONObject(j));
                    list.add(banner);
                }
            }
            callback.onData(lists, list);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * body.status defaults to 1 when absent, so a body holding only books is reported with status
     * 1. The books array is required.
     */
    public static void parseBookListWithStatus(String responseString, NetCallback.IntListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                int status = jsonObject.optJSONObject("body").optInt("status", 1);
                ArrayList<BookInfo> list = new ArrayList<>();
                JSONArray bookArray = jsonObject.optJSONObject("body").optJSONArray("books");
                for (int i = 0; i < bookArray.length(); ++i) {
                    BookInfo book = new BookInfo();
                    book.fillObject(bookArray.getJSONObject(i));
                    list.add(book);
                }
                callback.onData(status, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Delivers the page info and one Subject per body.subject_list entry. subject_list is
     * required, and page_info is parsed without a null check.
     */
    public static void parseSubjects(String responseString, NetCallback.SubjectListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            PageInfo pageInfo;
            Subject subject;
            if ("0000".equals(result)) {
                JSONObject pageObject = jsonObject.optJSONObject("body").optJSONObject("page_info");
                pageInfo = new PageInfo();
                pageInfo.parse(pageObject);
                JSONArray subjectAray = jsonObject.optJSONObject("body").optJSONArray("subject_list");
                ArrayList<Subject> list = new ArrayList<>();
                for (int i = 0; i < subjectAray.length(); ++i) {
                    subject = new Subject();
                    subject.fillObject(subjectAray.getJSONObject(i));
                    list.add(subject);
                }
                callback.onData(pageInfo, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Fills a single Subject from body.subject plus a BookInfo list from body.books. books is
     * required, and the subject object is passed to fillObject without a null check.
     */
    public static void parseSubjectBooks(String responseString, NetCallback.SubjectCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject subjectObject = jsonObject.optJSONObject("body").optJSONObject("subject");
                Subject subject = new Subject();
                subject.fillObject(subjectObject);
                JSONArray bookArray = jsonObject.optJSONObject("body").optJSONArray("books");
                ArrayList<BookInfo> list = new ArrayList<>();
                for (int i = 0; i < bookArray.length(); ++i) {
                    BookInfo book = new BookInfo();
                    book.fillObject(bookArray.getJSONObject(i));
                    list.add(book);
                }
                callback.onData(subject, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Paged list of BookShudan entries built from body.shudan_list, which must be present. The
     * page info is parsed first and delivered alongside the list.
     */
    public static void parseBookLists(String responseString, NetCallback.BookShudanListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            PageInfo pageInfo;
            BookShudan shudan;
            if ("0000".equals(result)) {
                JSONObject pageObject = jsonObject.optJSONObject("body").optJSONObject("page_info");
                pageInfo = new PageInfo();
                pageInfo.parse(pageObject);
                JSONArray shudanAray = jsonObject.optJSONObject("body").optJSONArray("shudan_list");
                ArrayList<BookShudan> shudanList = new ArrayList<>();
                for (int i = 0; i < shudanAray.length(); ++i) {
                    shudan = new BookShudan();
                    shudan.fillObject(shudanAray.getJSONObject(i));
                    shudanList.add(shudan);
                }
                callback.onData(pageInfo, shudanList);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Tolerates missing parts. With a success result, a missing shudan leaves a
     * default-constructed BookShudan, and a missing books array gives an empty list, so onData is
     * still called.
     */
    public static void parseBookListDetail(String responseString, NetCallback.BookShudanCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = jsonObject.optJSONObject("body").optJSONObject("shudan");
                BookShudan shudan = new BookShudan();
                if (pageObject != null) {
                    shudan.fillObject(pageObject);
                }
                JSONArray bookAray = jsonObject.optJSONObject("body").optJSONArray("books");
                ArrayList<BookInfo> list = new ArrayList<>();
                if (bookAray != null) {
                    for (int i = 0; i < bookAray.length(); ++i) {
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.fillObject(bookAray.getJSONObject(i));
                        list.add(bookInfo);
                    }
                }
                callback.onData(shudan, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * One SearchKeyword per body.keywords entry. The array is required, and an empty one gives
     * onFinish an empty list.
     */
    public static void parseKeywords(String responseString, NetCallback.SearchKeywordListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONArray documentsArray = jsonObject.optJSONObject("body").optJSONArray("keywords");
                ArrayList<SearchKeyword> list = new ArrayList<>();
                for (int i = 0; i < documentsArray.length(); ++i) {
                    SearchKeyword keyword = new SearchKeyword();
                    keyword.fillObject(documentsArray.getJSONObject(i));
                    list.add(keyword);
                }
                callback.onFinish(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads three optional arrays from body: documents into BookDocument objects, and
     * original_books and publish_books into two separate BookInfo lists. onFinish receives them in
     * that order: documents, original books, published books. Any array that is absent arrives as
     * an empty list.
     */
    public static void parseDocumentsAndBooks(String responseString, NetCallback.BookDocumentListsCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONArray documentsArray = jsonObject.optJSONObject("body").optJSONArray("documents");
                JSONArray bookArray = jsonObject.optJSONObject("body").optJSONArray("original_books");
                JSONArray rbookArray = jsonObject.optJSONObject("body").optJSONArray("publish_books");
                ArrayList<BookDocument> list = new ArrayList<>();
                ArrayList<BookInfo> battleList = new ArrayList<>();
                ArrayList<BookInfo> rlist = new ArrayList<>();
                if (documentsArray != null) {
                    for (int i = 0; i < documentsArray.length(); ++i) {
                        BookDocument document = new BookDocument();
                        document.fillObject(documentsArray.getJSONObject(i));
                        list.add(document);
                    }
                }
                if (bookArray != null) {
                    for (int i = 0; i < bookArray.length(); ++i) {
                        BookInfo info = new BookInfo();
                        info.fillObject(bookArray.getJSONObject(i));
                        battleList.add(info);
                    }
                }
                if (rbookArray != null) {
                    for (int i = 0; i < rbookArray.length(); ++i) {
                        BookInfo info = new BookInfo();
                        info.fillObject(rbookArray.getJSONObject(i));
                        rlist.add(info);
                    }
                }
                callback.onFinish(list, battleList, rlist);
            } else {
                callback.onError(result);
            }

        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * page_info is optional here. When it is absent, the PageInfo is delivered as its no-argument
     * constructor left it. The books array is also optional.
     */
    public static void parseBooksWithPage(String responseString, NetCallback.BookInfoPageCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = jsonObject.optJSONObject("body").optJSONObject("page_info");
                PageInfo pageInfo = new PageInfo();
                if (pageObject != null) {
                    pageInfo.parse(pageObject);
                }

                JSONArray documentsArray = jsonObject.optJSONObject("body").optJSONArray("books");
                ArrayList<BookInfo> list = new ArrayList<>();
                if (documentsArray != null) {
                    for (int i = 0; i < documentsArray.length(); ++i) {
                        BookInfo document = new BookInfo();
                        document.fillObject(documentsArray.getJSONObject(i));
                        list.add(document);
                    }
                }
                callback.onData(pageInfo, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * The same body is filled into two models. UserInfo2 is delivered to the caller, while a
     * UserProfile is set as the application's account info and saved through
     * getUserAccountInfoSpUtil().
     */
    public static void parseUserAccount(String responseString, NetCallback.AccountInfoCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject object = jsonObject.optJSONObject("body");
                UserInfo2 userInfo = new UserInfo2();
                userInfo.fillObject(object);
                app.model3.UserProfile profile = new app.model3.UserProfile();
                profile.fillObject(object);
                // The profile is set and saved before onFinish is called. If either step throws,
                // the callback receives onError("error") instead of onFinish.
                DocinApplication.getInstance().setUserAccountInfo(profile);
                DocinApplication.getInstance().getUserAccountInfoSpUtil().saveUserInfo(profile);
                callback.onFinish(userInfo);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Hands the whole body to BookListResult.fillObject and delivers the result. Which fields are
     * read is decided inside that class.
     */
    public static void parseAccountDetail(String responseString, NetCallback.BookListResultCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                BookListResult listResult = new BookListResult();
                listResult.fillObject(jsonObject.optJSONObject("body"));
                callback.onFinish(listResult);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * A missing download_url gives "" and onData is still called, so callers see a success
     * carrying an empty URL rather than an error.
     */
    public static void parseDownloadUrl(String responseString, NetCallback.StringCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                String url = jsonObject.optJSONObject("body").optString("download_url", "");
                callback.onData(url);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * status defaults to 0 when absent. The URL is read only when status is 0. For example, status
     * 2 yields onData(2, "") even if download_url is present, while a body with no status and a
     * URL yields onData(0, url).
     */
    public static void parseDownloadStatus(String responseString, NetCallback.IntStringCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject object = jsonObject.optJSONObject("body");
                int status = object.optInt("status");
                callback.onData(status, status == 0 ? object.optString("download_url", "") : "");
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Fills a VipStatus from the whole body and delivers it through onFinish.
     */
    public static void parseDetailInfo(String responseString, NetCallback.VipStatusCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject object = jsonObject.optJSONObject("body");
                VipStatus vipStatus = new VipStatus();
                vipStatus.fillObject(object);
                callback.onFinish(vipStatus);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Only the first element of body.documents is used, and later elements are ignored. An absent
     * or empty documents array is reported through onError with the result string, which is "0000"
     * on that path. status defaults to 1.
     */
    public static void parseOrderInfo(String responseString, NetCallback.LongStringCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject object = jsonObject.optJSONObject("body");
                int status = object.optInt("status", 1);
                JSONArray aray = object.optJSONArray("documents");
                if (aray != null && aray.length() >= 1) {
                    JSONObject docObject = aray.optJSONObject(0);
                    int bookPropertyType = docObject.optInt("bookPropertyType");
                    long ordertime = docObject.optLong("order_date");
                    String orderid = docObject.optString("orderid");
                    String invoce = docObject.optString("invoiceid");
                    // The argument order is status, order date, invoice id, order id, then
                    // property type, so invoiceid is passed before orderid even though orderid is
                    // read first.
                    callback.onFinish(status, ordertime, invoce, orderid, bookPropertyType);
                } else {
                    callback.onError(result);
                }
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Five category groups are read from the top level without a result check. Each group is
     * optional and becomes an empty list when absent. The callback receives them in this order:
     * category_list, category_boy, category_girl, category_obletec, category_album.
     */
    public static void parseCategoryGroups(String responseString, NetCallback.FiveListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONArray categoryArray = jsonObject.optJSONArray("category_list");
            JSONArray boyArray = jsonObject.optJSONArray("category_boy");
            JSONArray girlArray = jsonObject.optJSONArray("category_girl");
            JSONArray cmartsArray = jsonObject.optJSONArray("category_obletec");
            JSONArray albumArray = jsonObject.optJSONArray("category_album");

            ArrayList<CategoryInfo> categoryList = new ArrayList<>();
            ArrayList<CategoryInfo> boyList = new ArrayList<>();
            ArrayList<CategoryInfo> girlList = new ArrayList<>();
            ArrayList<CategoryInfo> cmartList = new ArrayList<>();
            ArrayList<CategoryInfo> albumList = new ArrayList<>();
            if (categoryArray != null) {
                for (int i = 0; i < categoryArray.length(); ++i) {
                    CategoryInfo info = new CategoryInfo();
                    info.fillObject(categoryArray.getJSONObject(i));
                    categoryList.add(info);
                }
            }
            if (boyArray != null) {
                for (int i = 0; i < boyArray.length(); ++i) {
                    CategoryInfo info = new CategoryInfo();
                    info.fillObject(boyArray.getJSONObject(i));
                    boyList.add(info);
                }
            }
            if (girlArray != null) {
                for (int i = 0; i < girlArray.length(); ++i) {
                    CategoryInfo info = new CategoryInfo();
                    info.fillObject(girlArray.getJSONObject(i));
                    girlList.add(info);
                }
            }
            if (cmartsArray != null) {
                for (int i = 0; i < cmartsArray.length(); ++i) {
                    CategoryInfo info = new CategoryInfo();
                    info.fillObject(cmartsArray.getJSONObject(i));
                    cmartList.add(info);
                }
            }
            if (albumArray != null) {
                for (int i = 0; i < albumArray.length(); ++i) {
                    CategoryInfo info = new CategoryInfo();
                    info.fillObject(albumArray.getJSONObject(i));
                    albumList.add(info);
                }
            }
            callback.onData(categoryList, boyList, girlList, cmartList, albumList);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * getString, unlike optString, throws when "title" is absent. A body without a title therefore
     * ends in onError("error") before the books are read.
     */
    public static void parseTitledBooks(String responseString, NetCallback.StringListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                String title = jsonObject.optJSONObject("body").getString("title");
                if (title == null) {
                    title = "";
                }
                // books is optional, and a missing array delivers the title with an empty list.
                JSONArray documentsArray = jsonObject.optJSONObject("body").optJSONArray("books");
                ArrayList<BookInfo> list = new ArrayList<>();
                if (documentsArray != null) {
                    for (int i = 0; i < documentsArray.length(); ++i) {
                        BookInfo document = new BookInfo();
                        document.fillObject(documentsArray.getJSONObject(i));
                        list.add(document);
                    }
                }
                callback.onData(title, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Delivers the page info, body.auto_purchase (false when absent) and one ChapterInfo2 per
     * chapters entry, built with parseFrom rather than fillObject. page_info and chapters are both
     * optional.
     */
    public static void parseChapters(String responseString, NetCallback.FlagListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = jsonObject.optJSONObject("body").optJSONObject("page_info");
                PageInfo pageInfo = new PageInfo();
                if (pageObject != null) {
                    pageInfo.parse(pageObject);
                }
                boolean autoPurchase = jsonObject.optJSONObject("body").optBoolean("auto_purchase", false);
                JSONArray documentsArray = jsonObject.optJSONObject("body").optJSONArray("chapters");
                ArrayList<ChapterInfo2> chapterlist = new ArrayList<>();
                if (documentsArray != null) {
                    for (int i = 0; i < documentsArray.length(); ++i) {
                        ChapterInfo2 info = new ChapterInfo2();
                        info.parseFrom(documentsArray.getJSONObject(i));
                        chapterlist.add(info);
                    }
                }
                callback.onData(pageInfo, autoPurchase, chapterlist);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * One Channel per body.source_channels entry. The array is required.
     */
    public static void parseSourceChannels(String responseString, NetCallback.ChannelListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<Channel> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("source_channels");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    Channel channel = new Channel();
                    channel.fillObject(jsonArray.getJSONObject(i));
                    list.add(channel);
                }
                callback.onData(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads body.sections into the BoutiqueInfo type from app.model3, whereas parseSectionOnly
     * reads the same key into BoutiqueList. The callback types differ to match.
     */
    public static void parseSectionList(String responseString, NetCallback.ItemsCallback2 callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<app.model3.BoutiqueInfo> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("sections");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    app.model3.BoutiqueInfo boutiqueList = new app.model3.BoutiqueInfo();
                    boutiqueList.fillObject(jsonArray.getJSONObject(i));
                    list.add(boutiqueList);
                }
                callback.onData(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Delivers the page info and one BookInfo per body.book_list entry. Both parts are optional.
     */
    public static void parseBookListPage(String responseString, NetCallback.PairCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                Object pageObject = jsonObject.optJSONObject("body").optJSONObject("page_info");
                PageInfo pageInfo = new PageInfo();
                if (pageObject != null) {
                    // optJSONObject returns only a JSONObject or null, so once the null check
                    // passes, this cast back from Object cannot fail.
                    pageInfo.parse((JSONObject) pageObject);
                }
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("book_list");
                ArrayList<BookInfo> list = new ArrayList<>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        BookInfo info = new BookInfo();
                        info.fillObject(jsonArray.getJSONObject(i));
                        list.add(info);
                    }
                }
                callback.onData(pageInfo, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * One BoutiqueList per body.sections entry. The array is required here, unlike the optional
     * msg_list in the boutique parsers.
     */
    public static void parseSectionOnly(String responseString, NetCallback.ItemsCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<BoutiqueList> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("sections");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    BoutiqueList boutiqueList = new BoutiqueList();
                    boutiqueList.fillObject(jsonArray.getJSONObject(i));
                    list.add(boutiqueList);
                }
                callback.onData(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * One MonthProduct per body.products entry. The array is required.
     */
    public static void parseProductList(String responseString, NetCallback.MonthProductListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<MonthProduct> list = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("products");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    MonthProduct product = new MonthProduct();
                    product.fillObject(jsonArray.getJSONObject(i));
                    list.add(product);
                }
                callback.onFinish(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }


    /**
     * Success has two levels. The outer result must be "0000", and the decrypted payload's status
     * must be 0; it defaults to -1 when absent. If the outer check passes but the inner status is
     * not 0, onError receives the outer result, so the caller sees "0000" as the error code.
     */
    public static void parsePrepayResult(String responseString, NetCallback.OrderInfoCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                // The body carries an encrypted JSON payload
                ResponseDecryptor r = new ResponseDecryptor(CloudSettings.appKey);
                // A missing response_value is passed to decrypt as "".
                String decr = r.decrypt(jsonObject.optJSONObject("body").optString("response_value", ""));
                JSONObject object = new JSONObject(decr);
                int status = object.optInt("status", -1);
                if (status == 0) {
                    // paytype defaults to -1 and prepay_value to "", and both are delivered as
                    // read.
                    int maths = object.optInt("paytype", -1);
                    String prepayValue = object.optString("prepay_value", "");
                    OrderInfo orderInfo = new OrderInfo();
                    // prepay_object is optional. Without it, the OrderInfo keeps the state its
                    // constructor gave it.
                    JSONObject prepayObject = object.optJSONObject("prepay_object");
                    if (prepayObject != null)
                        orderInfo.parse(prepayObject);
                    callback.onFinish(maths, prepayValue, orderInfo);
                } else {
                    callback.onError(result);
                }
            } else {
                callback.onError(result);
            }

        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }


    /**
     * body.status picks the outcome. Status 0 goes to onError with the result string, which is
     * "0000" here. Status 1 fills a full BookInfo from body.book and takes the expiry window from
     * its document. Status 3 copies only the two prices from body.book and takes the window from
     * the body itself. Any other status reaches onFinish with start, end and current at 0 and a
     * null bookInfo.
     */
    public static void parseBookStatus(int requestCode, String responseString, NetCallback.IntLongsBookInfoCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                int status;
                long start = 0L, end = 0L, current = 0L;
                BookInfo bookInfo = null;
                JSONObject bodyJson = jsonObject.optJSONObject("body");
                // A missing status is treated as 0, so it goes to onError.
                status = bodyJson.optInt("status", 0);

                switch (status) {
                    case 0:
                        callback.onError(result);
                        return;
                    case 1:
                        bookInfo = new BookInfo();
                        bookInfo.fillObject(bodyJson.optJSONObject("book"));
                        // If getDocument() returns null, this access throws and onError("error")
                        // follows.
                        start = bookInfo.getDocument().expiry_start;
                        end = bookInfo.getDocument().expiry_end;
                        current = bookInfo.getDocument().current_time;
                        break;
                    case 3:
                        bookInfo = new BookInfo();
                        JSONObject bookObject = bodyJson.optJSONObject("book");
                        // In case 3, a missing book object makes bookObject null, so this call
                        // throws and the method reports onError("error"). Absent prices default to
                        // 0.
                        bookInfo.setOriginal_price(bookObject.optDouble("original_price", 0));
                        bookInfo.setCurrent_price(bookObject.optDouble("current_price", 0));
                        // In case 3 the window comes from body rather than the book, each value
                        // defaulting to 0.
                        start = bodyJson.optLong("expiry_start", 0);
                        end = bodyJson.optLong("expiry_end", 0);
                        current = bodyJson.optLong("current_time", 0);
                        break;
                }

                callback.onFinish(status, start, end, current, bookInfo);
            } else {
                callback.onError(result);
                // 处理错误result
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * No result check: a top-level "document" object is required. Its absence is reported as
     * onError("error"), the same code an exception produces.
     */
    public static void parseDocument(String responseString, NetCallback.BookDocumentCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject docObject = jsonObject.optJSONObject("document");
            if (docObject != null) {
                BookDocument doc = new BookDocument();
                doc.fillObject(docObject);
                callback.onFinish(doc);
            } else
                callback.onError("error");
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Fills a DocumentResult from the whole body and delivers it through onFinish.
     */
    public static void parseDetailObject(String responseString, NetCallback.DocumentResultCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject object = jsonObject.optJSONObject("body");
                DocumentResult document = new DocumentResult();
                document.fillObject(object);
                callback.onFinish(document);
            } else {
                callback.onError(result);
            }

        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads result with getString, so a response without that key throws and reports
     * onError("error"). A non-success result is also reported as "error" rather than as the
     * server's code, unlike most parsers here. The articles array is required, and page_info is
     * parsed without a null check.
     */
    public static void parseArticles(String responseString, NetCallback.ArticleListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String result = jsonObject.getString("result");
            if ("0000".equals(result)) {
                JSONObject page = jsonObject.optJSONObject("body").optJSONObject("page_info");
                PageInfo pageInfo = new PageInfo();
                pageInfo.parse(page);
                JSONArray array = jsonObject.optJSONObject("body").optJSONArray("articles");
                ArrayList<Article> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Article article = new Article();
                    article.fillObject(array.getJSONObject(i));
                    list.add(article);
                }
                callback.onFinish(pageInfo, list);
            } else
                callback.onError("error");
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }
}
