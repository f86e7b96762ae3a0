/*
 * Turns raw JSON response strings from the server into model objects and hands them to one of the
 * Callback2 listener interfaces. Most methods follow the same path: parse the string, compare the
 * "result" field with "0000", read arrays or objects under "body", build each model with its
 * fillObject method, then call the success method. Any other result code goes to onError. Any
 * exception is caught and reported as onError("error"), including the NullPointerException raised
 * when an expected "body" or list is absent. A few methods also write to local storage as they
 * parse: the font table, the system message table, shared preferences and the application's
 * current user profile. The class holds no fields of its own, so no state is shared between calls
 * except through those stores.
 */
package app.util;

import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.entity.PayOrderInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.cloud.CodeKey;
import app.model2.BookSource;
import app.model3.AccountInfo;
import app.model3.ArticleInfo;
import app.model3.BannerInfo;
import app.model3.BoutiqueInfo;
import app.model3.BookDetail;
import app.model3.BookInfo;
import app.model3.Category;
import app.model3.CategoryDetail;
import app.model3.CategoryItem2;
import app.model3.Document;
import app.model3.DocumentDetail;
import app.model3.DocumentPageData;
import app.model3.DocumentResult;
import app.model3.KeywordBlock;
import app.model3.MonthlyProduct;
import app.model3.PageInfo2;
import app.model3.PresentRecord;
import app.model3.PurchaseRecord;
import app.model3.PurchaseRecord2;
import app.model3.RechargeOption;
import app.model3.RechargePackage;
import app.model3.RechargeRecord;
import app.model3.ShudanInfo;
import app.model3.SubjectInfo;
import app.model3.SubscribeInfo;
import app.model3.UserMessage;
import app.model3.UserProfile;
import app.model3.VipInfo;
import app.model3.VipInfo2;
import app.notify.FontEntity;
import app.reader2.FontInfo;
import reader.db.ReadRecordStore;
import util.AppContext;
import util.Logger2;

public class ResponseParser {

    /**
     * Delivers the category timestamp, the category list and the optional "subjects" strings to
     * the listener. Only when needCache is true does it then sync the account and write
     * preferences. The callback fires first, so the listener is called before any of that account
     * and preference work runs.
     */
    public static void parseDocumentCategories(boolean needCache, String response, Callback2.VListStringCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                String timestamp = object.optJSONObject("body").optString("category_timestamp");
                ArrayList<Category> categories = new ArrayList<Category>();
                // category_list is required: if it is missing, array.length() throws and the
                // caller gets onError("error") instead of an empty list. Entries are read with
                // optJSONObject, so a non-object entry reaches Category.fillObject as null rather
                // than throwing here.
                JSONArray array = object.optJSONObject("body").optJSONArray("category_list");
                for (int i = 0; i < array.length(); i++) {
                    Category category = new Category();
                    category.fillObject(array.optJSONObject(i));
                    categories.add(category);
                }
                ArrayList<String> semesters = new ArrayList<>();
                // subjects is optional: a missing array leaves the semester list empty rather than
                // failing the whole parse.
                JSONArray semesterArray = object.optJSONObject("body").optJSONArray("subjects");
                if (semesterArray != null) {
                    for (int i = 0; i < semesterArray.length(); i++) {
                        semesters.add(semesterArray.getString(i));
                    }
                }
                callback.onFinish(timestamp, categories, semesters);
                if (needCache) {
                    UserAccountManager manager = new UserAccountManager(AppContext.getContext());
                    // funds stays "-1" whenever syncUserInfo returns false, so the preference
                    // entry is still written with a value. After a successful sync, userScore
                    // replaces it, and that value is stored next to the category timestamp under
                    // "documentcategory".
                    String funds = "-1";
                    boolean getUserScore = manager.syncUserInfo();
                    if (getUserScore) {
                        funds = manager.userScore;
                    }
                    AppConfig.putPrefString(AppContext.getContext(), "documentcategory",
                            timestamp, funds);
                }
            } else {
                // Non-success codes are passed through unchanged, so the caller can tell a server
                // code apart from the literal "error" used for exceptions.
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Builds one CategoryItem2 per entry of body.category_list. A missing body or list, or an
     * entry that is not an object (getJSONObject throws), ends in the catch and reports "error"
     * instead of a partial list.
     */
    public static void parseCategoryArray(String response, Callback2.ZListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                ArrayList<CategoryItem2> items = new ArrayList<CategoryItem2>();
                JSONArray array = object.optJSONObject("body").optJSONArray("category_list");
                for (int i = 0; i < array.length(); i++) {
                    CategoryItem2 item = new CategoryItem2();
                    item.fillObject(array.getJSONObject(i));
                    items.add(item);
                }
                callback.onFinish(items);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other parsers, this one expects a bare JSON array, not the result/body envelope.
     * Each font is both returned as a FontInfo and mirrored into ReadRecordStore as a FontEntity
     * map. callback may be null, and every call on it is guarded, so the method can be used purely
     * to refresh the stored font table.
     */
    public static void parseFontInfos(String response, Callback2.BookCallback callback) {
        try {
            Logger2.log("font", "jsonString: " + response);
            // An empty or null response is rejected before the stored font list is touched, so the
            // existing fonts survive a blank reply.
            if (TextUtils.isEmpty(response)) {
                if (callback != null) {
                    callback.onError("error");
                }
                return;
            }
            // The stored list is cleared before the JSON is even parsed. If the array is malformed
            // or an entry fails partway, the store keeps only the fonts inserted before that
            // point, and the caller gets "error".
            ReadRecordStore.getInstance().clearFontList();
            JSONArray array = new JSONArray(response);
            ArrayList<FontInfo> items = new ArrayList<FontInfo>();
            for (int i = 0; i < array.length(); i++) {
                FontInfo info = new FontInfo();
                info.fromJson(array.getJSONObject(i));
                // The stored entity copies exactly three values from the parsed font: its name,
                // its id as the font code, and fileSize as the font size.
                FontEntity entity = new FontEntity();
                entity.setFontName(info.getFontName());
                entity.setFontCode(info.getFontId());
                entity.setFontSize(info.fileSize);
                ReadRecordStore.getInstance().insertFont(entity.toMap());
                items.add(info);
            }
            Logger2.log("font", "fontInfos: " + items.size());
            if (callback != null) {
                callback.onBookList(items);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("error");
            }
            e.printStackTrace();
        }
    }

    /**
     * Reads the top-level "document" object directly, with no result code. An absent object or one
     * with no keys is treated as "not ready", and the transform field then picks the message.
     */
    public static void parseDocument(String response, Callback2.ItemCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            JSONObject jsonObject = object.optJSONObject("document");
            if (jsonObject != null && jsonObject.length() > 0) {
                DocumentDetail documentInfo = new DocumentDetail();
                documentInfo.fillObject(jsonObject);
                callback.onFinish(documentInfo);
            } else {
                // transform: 0 = still converting, 2 = conversion failed
                String error = "error";
                // -1 is the fallback when transform is absent, and it falls through to the plain
                // "error" message. For example, {"transform":2} reports the conversion-failed
                // text, while {} or {"transform":5} reports "error".
                int transform = object.optInt("transform", -1);
                if (transform == 0) {
                    error = "转换中";
                } else if (transform == 2) {
                    error = "转换失败";
                }
                callback.onError(error);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Saves every fetched system message for userId into ReadRecordStore, then reports the newly
     * inserted ones together with the timestamp that was passed in. Failures go through
     * onPair("error", timestamp) rather than onError, so the caller always gets its own timestamp
     * back.
     */
    public static void parseSystemMessages(final String timestamp, final String userId, String response,
                                           final Callback2.PairListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            // getString throws when "result" is missing, so that case lands in the catch. The
            // optString used elsewhere would instead yield "" and take the non-success branch.
            String result = object.getString("result");
            if ("0000".equals(result)) {
                JSONArray array = object.optJSONObject("body").optJSONArray("msg_list");
                ArrayList<UserMessage> messages = new ArrayList<UserMessage>();
                for (int i = 0; i < array.length(); i++) {
                    UserMessage message = new UserMessage();
                    // An empty or null timestamp marks every fetched message as already read. With
                    // a non-empty timestamp, read keeps whatever UserMessage sets by default. Both
                    // read and userId are assigned before fillObject runs.
                    if (TextUtils.isEmpty(timestamp)) {
                        message.read = true;
                    }
                    message.userId = userId;
                    message.fillObject(array.getJSONObject(i));
                    long insertStatus = ReadRecordStore.getInstance().
                            insertSystemMessage(message);
                    // Messages whose insert returns -1 are left out of the list given to the
                    // callback, so the listener sees only rows the store accepted.
                    if (-1 != insertStatus) {
                        messages.add(message);
                    }
                }
                // The server's new timestamp is saved for userId; when the body has no timestamp,
                // "" is stored.
                String userTimestamp = object.optJSONObject("body").optString("timestamp", "");
                AppConfig.putPrefString(AppContext.getContext(), "system_message", userTimestamp, userId);
                // The callback receives the caller's original timestamp, not the new one just
                // written to preferences.
                callback.onPairList(timestamp, messages);
            } else {
                callback.onPair("error", timestamp);
            }
        } catch (Exception e) {
            callback.onPair("error", timestamp);
            e.printStackTrace();
        }
    }

    /**
     * Returns body.download_url, or "" when that field is absent. A missing body throws and
     * reports "error" rather than an empty URL.
     */
    public static void parseDownloadUrl(String response, Callback2.TextCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                callback.onText(object.optJSONObject("body").optString("download_url", ""));
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Extracts a state code and, only for state 0, the download URL.
     */
    public static void parseDownloadState(String response, Callback2.TextResultCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject body = object.optJSONObject("body");
                // optInt falls back to 0 when status is absent, so a body without status is
                // treated like state 0 and its download_url is passed on.
                int state = body.optInt("status");
                // The URL is only read for state 0. Any other state, e.g. 1, reaches
                // onResultText(1, "") even if the body holds a URL.
                callback.onResultText(state, state == 0 ?
                        body.optString("download_url", "") : "");
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * There is no result check here: "recommend_source" is read at the top level, and a missing
     * array yields an empty list through onRecords rather than an error. A non-object entry throws
     * and reports "error".
     */
    public static void parseRecommendSources(String response, Callback2.RecordCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            ArrayList<BookSource> sources = new ArrayList<BookSource>();
            JSONArray array = object.optJSONArray("recommend_source");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    BookSource source = new BookSource();
                    source.fillObject(array.getJSONObject(i));
                    sources.add(source);
                }
            }
            callback.onRecords(sources);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Returns the payment options from body.payment_infos, minus one option, sorted for display.
     * Unlike most parsers, a non-success code reports the fixed "error" string rather than the
     * code itself.
     */
    public static void parsePaymentMethods(String response, Callback2.BookListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            // getString makes a missing result field throw into the catch instead of being
            // compared as "".
            String result = object.getString("result");
            if ("0000".equals(result)) {
                JSONArray array = object.optJSONObject("body").optJSONArray("payment_infos");
                ArrayList<RechargeOption> paymentInfos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    RechargeOption payment = new RechargeOption();
                    payment.fillObject(array.getJSONObject(i));
                    // Options whose title equals this fixed string are dropped. Every other option
                    // is kept, including ones with a null title, which TextUtils.equals treats as
                    // unequal.
                    if (!TextUtils.equals(payment.getTitle(), "百度钱包")) {
                        paymentInfos.add(payment);
                    }
                }
                // Sorting happens after filtering, so RechargeOption.positionComparator only
                // orders the options that remain.
                Collections.sort(paymentInfos, RechargeOption.positionComparator);
                callback.onFinish(paymentInfos);
            } else {
                callback.onError("error");
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * The whole body object is handed to DocumentResult.fillObject, so which keys are read is
     * decided there. A missing body reaches fillObject as null.
     */
    public static void parseOrderDetail(String response, Callback2.InfoCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject body = object.optJSONObject("body");
                DocumentResult purchase = new DocumentResult();
                purchase.fillObject(body);
                callback.onFinish(purchase);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Returns one page of purchase records with its paging data. page_info is filled straight from
     * the body as read. purchase_records is optional and gives an empty list when absent, so an
     * empty page still reaches onFinish.
     */
    public static void parseBuyRecords(String response, Callback2.OrderListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = object.optJSONObject("body").optJSONObject("page_info");
                PageInfo2 pageInfo = new PageInfo2();
                pageInfo.fillObject(pageObject);
                JSONArray array = object.optJSONObject("body").optJSONArray("purchase_records");
                ArrayList<PurchaseRecord> records = new ArrayList<PurchaseRecord>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        PurchaseRecord record = new PurchaseRecord();
                        record.fillObject(array.getJSONObject(i));
                        records.add(record);
                    }
                }
                callback.onFinish(pageInfo, records);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * The whole body object goes to VipInfo.fillObject, and the single result is returned through
     * PayCallback.onFinish. Error codes are passed through unchanged.
     */
    public static void parseAccountInfo(String response, Callback2.PayCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject body = object.optJSONObject("body");
                VipInfo vip = new VipInfo();
                vip.fillObject(body);
                callback.onFinish(vip);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Collects three independent lists from body: documents, original_books and publish_books. Any
     * of them may be missing and then arrives as an empty list, so a search that matches only one
     * kind still succeeds. The lists are passed in that fixed order.
     */
    public static void parseSearchResults(String response, Callback2.TripleListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONArray array = object.optJSONObject("body").optJSONArray("documents");
                JSONArray array2 = object.optJSONObject("body").optJSONArray("original_books");
                JSONArray array3 = object.optJSONObject("body").optJSONArray("publish_books");
                ArrayList<DocumentDetail> documents = new ArrayList<DocumentDetail>();
                ArrayList<BookInfo> originalBooks = new ArrayList<BookInfo>();
                ArrayList<BookInfo> publishBooks = new ArrayList<BookInfo>();

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        DocumentDetail document = new DocumentDetail();
                        document.fillObject(array.getJSONObject(i));
                        documents.add(document);
                    }
                }
                if (array2 != null) {
                    for (int i = 0; i < array2.length(); i++) {
                        BookInfo book = new BookInfo();
                        book.fillObject(array2.getJSONObject(i));
                        originalBooks.add(book);
                    }
                }
                if (array3 != null) {
                    for (int i = 0; i < array3.length(); i++) {
                        BookInfo book = new BookInfo();
                        book.fillObject(array3.getJSONObject(i));
                        publishBooks.add(book);
                    }
                }
                callback.onTripleLists(documents, originalBooks, publishBooks);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * keywords is required: a missing body or array throws, and the caller gets "error" instead of
     * an empty list.
     */
    public static void parseKeywords(String response, Callback2.CollectionCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONArray array = object.optJSONObject("body").optJSONArray("keywords");
                ArrayList<KeywordBlock> keywords = new ArrayList<KeywordBlock>();
                for (int i = 0; i < array.length(); i++) {
                    KeywordBlock keyword = new KeywordBlock();
                    keyword.fillObject(array.getJSONObject(i));
                    keywords.add(keyword);
                }
                callback.onFinish(keywords);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * The order data is not plain JSON. body.response_value is decrypted with a CodeKey keyed by
     * CloudSettings.desCode, and the decrypted text is parsed as a second JSON object. Only a
     * decrypted status of 0 reaches onFinish.
     */
    public static void parsePayOrder(String response, Callback2.OrderCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                // response_value carries the encrypted order payload
                String responseValue = object.optJSONObject("body").optString("response_value", "");
                CodeKey cipher = new CodeKey(CloudSettings.desCode);
                // If decryption fails or yields text that is not JSON, the code throws and the
                // caller gets "error". An absent response_value is decrypted as "".
                String decryptString = cipher.decrypt(responseValue);
                JSONObject decryptObject = new JSONObject(decryptString);
                // status defaults to -1, so a decrypted object without it takes the error path.
                // paytype likewise defaults to -1 when absent.
                int status = decryptObject.optInt("status", -1);
                if (status == 0) {
                    int payType = decryptObject.optInt("paytype", -1);
                    String prepayValue = decryptObject.optString("prepay_value", "");
                    PayOrderInfo detail = new PayOrderInfo();
                    JSONObject prepay = decryptObject.optJSONObject("prepay_object");
                    // prepay_object is optional. Without it, the PayOrderInfo is passed on
                    // unfilled while payType and prepay_value still arrive, so callers must not
                    // assume detail holds data.
                    if (prepay != null) {
                        detail.fillObject(payType, prepay);
                    }
                    callback.onFinish(payType, prepayValue, detail);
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
     * The parsed profile becomes the application's current account info and is saved through the
     * application's preference helper, both before the callback runs. Any code that reads the
     * application instance inside onFinish therefore already sees the new profile.
     */
    public static void parseUserAccount(String response, Callback2.SummaryCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                UserProfile userInfo = new UserProfile();
                userInfo.fillObject(object.optJSONObject("body"));
                DocinApplication.getInstance().setUserAccountInfo(userInfo);
                DocinApplication.getInstance().getUserAccountInfoSpUtil().saveUserInfo(userInfo);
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
     * Same page-plus-list shape as parseBuyRecords, but articles is required. Both a missing
     * result field (getString throws) and any non-success code report "error" rather than the
     * server code.
     */
    public static void parseArticles(String response, Callback2.GroupCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.getString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = object.optJSONObject("body").optJSONObject("page_info");
                PageInfo2 pageInfo = new PageInfo2();
                pageInfo.fillObject(pageObject);
                JSONArray array = object.optJSONObject("body").optJSONArray("articles");
                ArrayList<ArticleInfo> articles = new ArrayList<ArticleInfo>();
                for (int i = 0; i < array.length(); i++) {
                    ArticleInfo article = new ArticleInfo();
                    article.fillObject(array.getJSONObject(i));
                    articles.add(article);
                }
                callback.onFinish(pageInfo, articles);
            } else {
                callback.onError("error");
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Both parts are optional. Without page_info, a default-constructed PageInfo2 is passed.
     * Without books, an empty list is passed. So a success response always reaches onPairedList.
     */
    public static void parseBooksPage(String response, Callback2.PairedListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = object.optJSONObject("body").optJSONObject("page_info");
                PageInfo2 pageInfo = new PageInfo2();
                if (pageObject != null) {
                    pageInfo.fillObject(pageObject);
                }
                JSONArray array = object.optJSONObject("body").optJSONArray("books");
                ArrayList<BookInfo> books = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.fillObject(array.getJSONObject(i));
                        books.add(bookInfo);
                    }
                }
                callback.onPairedList(pageInfo, books);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Unlike parseBooksPage, shudan_list is required here; its absence throws and reports "error".
     * page_info is filled from the body without a presence check.
     */
    public static void parseShudanList(String response, Callback2.GroupedListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = object.optJSONObject("body").optJSONObject("page_info");
                PageInfo2 pageInfo = new PageInfo2();
                pageInfo.fillObject(pageObject);
                JSONArray array = object.optJSONObject("body").optJSONArray("shudan_list");
                ArrayList<ShudanInfo> shudanList = new ArrayList<ShudanInfo>();
                for (int i = 0; i < array.length(); i++) {
                    ShudanInfo bookList = new ShudanInfo();
                    bookList.fillObject(array.getJSONObject(i));
                    shudanList.add(bookList);
                }
                callback.onGroupedList(pageInfo, shudanList);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Both the shudan object and the books array are optional. A missing shudan yields an unfilled
     * ShudanInfo, and missing books an empty list, so the pair is always delivered on success.
     */
    public static void parseShudanDetail(String response, Callback2.TypedListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject object2 = object.optJSONObject("body").optJSONObject("shudan");
                ShudanInfo shudan = new ShudanInfo();
                if (object2 != null) {
                    shudan.fillObject(object2);
                }
                JSONArray array = object.optJSONObject("body").optJSONArray("books");
                ArrayList<BookInfo> books = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.fillObject(array.getJSONObject(i));
                        books.add(bookInfo);
                    }
                }
                callback.onTypedList(shudan, books);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Same shape as parseShudanDetail but stricter: books is required, and a missing array reports
     * "error". The subject object goes to fillObject whether present or not.
     */
    public static void parseSubjectDetail(String response, Callback2.NamedTypedListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject object2 = object.optJSONObject("body").optJSONObject("subject");
                SubjectInfo subject = new SubjectInfo();
                subject.fillObject(object2);
                JSONArray array = object.optJSONObject("body").optJSONArray("books");
                ArrayList<BookInfo> books = new ArrayList<BookInfo>();
                for (int i = 0; i < array.length(); i++) {
                    BookInfo bookInfo = new BookInfo();
                    bookInfo.fillObject(array.getJSONObject(i));
                    books.add(bookInfo);
                }
                callback.onNamedTypedList(subject, books);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * subject_list is required and a missing one reports "error". page_info is passed to
     * fillObject as read.
     */
    public static void parseSubjectList(String response, Callback2.GroupedItemsCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = object.optJSONObject("body").optJSONObject("page_info");
                PageInfo2 pageInfo = new PageInfo2();
                pageInfo.fillObject(pageObject);
                JSONArray array = object.optJSONObject("body").optJSONArray("subject_list");
                ArrayList<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
                for (int i = 0; i < array.length(); i++) {
                    SubjectInfo subject = new SubjectInfo();
                    subject.fillObject(array.getJSONObject(i));
                    subjects.add(subject);
                }
                callback.onGroupedItems(pageInfo, subjects);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * No result check: "sections" and "msg_list" are read from the top level. sections is
     * required, so its absence reports "error". msg_list is optional and becomes an empty list.
     * The parsing matches parseSections; only the callback interface and method differ.
     */
    public static void parseSectionsAlt(String response, Callback2.TwoListAltCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            ArrayList<BannerInfo> msgList = new ArrayList<BannerInfo>();
            ArrayList<BoutiqueInfo> sections = new ArrayList<BoutiqueInfo>();
            JSONArray sectionsArray = object.optJSONArray("sections");
            JSONArray msgArray = object.optJSONArray("msg_list");
            for (int i = 0; i < sectionsArray.length(); i++) {
                BoutiqueInfo section = new BoutiqueInfo();
                section.fillObject(sectionsArray.getJSONObject(i));
                sections.add(section);
            }
            if (msgArray != null) {
                for (int i = 0; i < msgArray.length(); i++) {
                    BannerInfo msg = new BannerInfo();
                    msg.fillObject(msgArray.getJSONObject(i));
                    msgList.add(msg);
                }
            }
            callback.onTwoListsAlt(sections, msgList);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * body.status defaults to 1 when absent and is passed as the index alongside the books. The
     * books array is required, so a missing one reports "error".
     */
    public static void parseBooksWithStatus(String response, Callback2.IndexedListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                int status = object.optJSONObject("body").optInt("status", 1);
                ArrayList<BookInfo> books = new ArrayList<BookInfo>();
                JSONArray array = object.optJSONObject("body").optJSONArray("books");
                for (int i = 0; i < array.length(); i++) {
                    BookInfo book = new BookInfo();
                    book.fillObject(array.getJSONObject(i));
                    books.add(book);
                }
                callback.onIndexedList(status, books);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * products is required. A missing body or array, or a non-object entry, reports "error"
     * instead of an empty list.
     */
    public static void parseMonthlyProducts(String response, Callback2.ListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                ArrayList<MonthlyProduct> products = new ArrayList<MonthlyProduct>();
                JSONArray array = object.optJSONObject("body").optJSONArray("products");
                for (int i = 0; i < array.length(); i++) {
                    MonthlyProduct product = new MonthlyProduct();
                    product.fillObject(array.getJSONObject(i));
                    products.add(product);
                }
                callback.onFinish(products);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads sections under body and checks the result code, unlike parseSections, which reads the
     * same key at the top level without a result check.
     */
    public static void parseSectionList(String response, Callback2.ItemListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                ArrayList<BoutiqueInfo> items = new ArrayList<BoutiqueInfo>();
                JSONArray array = object.optJSONObject("body").optJSONArray("sections");
                for (int i = 0; i < array.length(); i++) {
                    BoutiqueInfo item = new BoutiqueInfo();
                    item.fillObject(array.getJSONObject(i));
                    items.add(item);
                }
                callback.onItems(items);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Same rules as parseSectionsAlt: sections must be present at the top level, while msg_list
     * may be missing. The results go through TwoListCallback.onTwoLists.
     */
    public static void parseSections(String response, Callback2.TwoListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            ArrayList<BannerInfo> msgList = new ArrayList<BannerInfo>();
            ArrayList<BoutiqueInfo> sections = new ArrayList<BoutiqueInfo>();
            JSONArray sectionsArray = object.optJSONArray("sections");
            JSONArray msgArray = object.optJSONArray("msg_list");
            for (int i = 0; i < sectionsArray.length(); i++) {
                BoutiqueInfo section = new BoutiqueInfo();
                section.fillObject(sectionsArray.getJSONObject(i));
                sections.add(section);
            }
            if (msgArray != null) {
                for (int i = 0; i < msgArray.length(); i++) {
                    BannerInfo msg = new BannerInfo();
                    msg.fillObject(msgArray.getJSONObject(i));
                    msgList.add(msg);
                }
            }
            callback.onTwoLists(sections, msgList);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Same as parseSections except that the section list comes from "boutique_sections"; msg_list
     * handling is identical.
     */
    public static void parseBoutiqueSections(String response, Callback2.TwoListRawCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            ArrayList<BannerInfo> msgList = new ArrayList<BannerInfo>();
            ArrayList<BoutiqueInfo> sections = new ArrayList<BoutiqueInfo>();
            JSONArray sectionsArray = object.optJSONArray("boutique_sections");
            JSONArray msgArray = object.optJSONArray("msg_list");
            for (int i = 0; i < sectionsArray.length(); i++) {
                BoutiqueInfo section = new BoutiqueInfo();
                section.fillObject(sectionsArray.getJSONObject(i));
                sections.add(section);
            }
            if (msgArray != null) {
                for (int i = 0; i < msgArray.length(); i++) {
                    BannerInfo msg = new BannerInfo();
                    msg.fillObject(msgArray.getJSONObject(i));
                    msgList.add(msg);
                }
            }
            callback.onTwoListsRaw(sections, msgList);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * The whole body object is passed to AccountInfo.fillObject, and the single object is
     * returned. Non-success codes pass through unchanged.
     */
    public static void parseAccountDetail(String response, Callback2.HeaderCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.fillObject(object.optJSONObject("body"));
                callback.onFinish(accountInfo);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Reads five optional top-level arrays with no result check and returns them as five lists in
     * this fixed order: category_list, category_boy, category_girl, category_obletec,
     * category_album. A missing array becomes an empty list in its position, so the callback
     * always receives five non-null lists.
     */
    public static void parseCategoryGroups(String response, Callback2.FiveListCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array1 = jsonObject.optJSONArray("category_list");
            JSONArray array2 = jsonObject.optJSONArray("category_boy");
            JSONArray array3 = jsonObject.optJSONArray("category_girl");
            JSONArray array4 = jsonObject.optJSONArray("category_obletec");
            JSONArray array5 = jsonObject.optJSONArray("category_album");
            ArrayList<CategoryDetail> list1 = new ArrayList<CategoryDetail>();
            ArrayList<CategoryDetail> list2 = new ArrayList<CategoryDetail>();
            ArrayList<CategoryDetail> list3 = new ArrayList<CategoryDetail>();
            ArrayList<CategoryDetail> list4 = new ArrayList<CategoryDetail>();
            ArrayList<CategoryDetail> list5 = new ArrayList<CategoryDetail>();
            if (array1 != null) {
                for (int i = 0; i < array1.length(); i++) {
                    CategoryDetail category = new CategoryDetail();
                    category.fillObject(array1.getJSONObject(i));
                    list1.add(category);
                }
            }
            if (array2 != null) {
                for (int i = 0; i < array2.length(); i++) {
                    CategoryDetail category = new CategoryDetail();
                    category.fillObject(array2.getJSONObject(i));
                    list2.add(category);
                }
            }
            if (array3 != null) {
                for (int i = 0; i < array3.length(); i++) {
                    CategoryDetail category = new CategoryDetail();
                    category.fillObject(array3.getJSONObject(i));
                    list3.add(category);
                }
            }
            if (array4 != null) {
                for (int i = 0; i < array4.length(); i++) {
                    CategoryDetail category = new CategoryDetail();
                    category.fillObject(array4.getJSONObject(i));
                    list4.add(category);
                }
            }
            if (array5 != null) {
                for (int i = 0; i < array5.length(); i++) {
                    CategoryDetail category = new CategoryDetail();
                    category.fillObject(array5.getJSONObject(i));
                    list5.add(category);
                }
            }
            callback.onFiveLists(list1, list2, list3, list4, list5);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    public static void parseBookStatus(int status, String response, Callback2.ProgressCallback callback) {
        try {
            JSONObject responseObject = new JSONObject(response);
            String result = responseObject.optString("result");
            if ("0000".equals(result)) {
                JSONObject object = responseObject.optJSONObject("body");
                // A body status of 0, including an absent status, is treated as failure and sent
                // to onError. Any non-zero status reaches onFinish.
                int progress = object.optInt("status", 0);
                if (progress != 0) {
                    BookInfo bookInfo = null;
                    long startTime = 0;
                    long endTime = 0;
                    long currentTime = 0;
                    // Status 1 fills a full BookInfo from body.book and takes the validity window
                    // and current time from the book's document.
                    if (progress == 1) {
                        bookInfo = new BookInfo();
                        bookInfo.fillObject(object.optJSONObject("book"));
                        startTime = bookInfo.getDocument().expiry_start;
                        endTime = bookInfo.getDocument().expiry_end;
                        currentTime = bookInfo.getDocument().current_time;
                    } else if (progress == 3) {
                        bookInfo = new BookInfo();
                        JSONObject bookObject = object.optJSONObject("book");
                        bookInfo.setOriginal_price(bookObject.optDouble("original_price", 0));
                        bookInfo.setCurrent_price(bookObject.optDouble("current_price", 0));
                        startTime = object.optLong("expiry_start", 0);
                        endTime = object.optLong("expiry_end", 0);
                        currentTime = object.optLong("current_time", 0);
                    }
                    // For any other non-zero status, nothing is filled: status 2, for example,
                    // reaches onFinish(2, 0, 0, 0, null), so callers must handle a null book.
                    callback.onFinish(progress, startTime, endTime, currentTime, bookInfo);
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
     * msg_list is required under body. Each entry becomes a BannerInfo, the same type used for
     * msg_list in the section parsers.
     */
    public static void parseMessageList(String response, Callback2.CListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONArray array = object.optJSONObject("body").optJSONArray("msg_list");
                ArrayList<BannerInfo> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    BannerInfo msg = new BannerInfo();
                    msg.fillObject(array.getJSONObject(i));
                    list.add(msg);
                }
                callback.onCList(list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Fills book_detail and book_info separately from body and returns them as a pair. Either
     * object may be absent, and it then reaches its fillObject as null.
     */
    public static void parseBookDetail(String response, Callback2.PairResultCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                BookDetail detail = new BookDetail();
                BookInfo info = new BookInfo();
                JSONObject object1 = jsonObject.optJSONObject("body").optJSONObject("book_detail");
                JSONObject object2 = jsonObject.optJSONObject("body").optJSONObject("book_info");
                detail.fillObject(object1);
                info.fillObject(object2);
                callback.onFinish(detail, info);
            } else {
                // For code "1003" whose body reason contains a fixed phrase, the code is replaced
                // by a readable message before onError. Every other failure passes the raw code.
                // For example, "1003" without a body, or with a different reason, reports "1003".
                if ("1003".equals(result) && jsonObject.has("body")) {
                    JSONObject object = jsonObject.optJSONObject("body");
                    if (object.has("reason")) {
                        String reason = object.optString("reason");
                        if (!TextUtils.isEmpty(reason) && reason.contains("查无此书")) {
                            result = "此图书已下架";
                        }
                    }
                }
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * top_tips defaults to "" and exchange_rate to 0, and both are passed alongside the packages.
     * The products array is required, so a missing one reports "error".
     */
    public static void parseRechargePackages(String response, Callback2.NamedIndexedCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                String topTips = object.optJSONObject("body").optString("top_tips", "");
                int rate = object.optJSONObject("body").optInt("exchange_rate", 0);
                JSONArray array = object.optJSONObject("body").optJSONArray("products");
                ArrayList<RechargePackage> rechargePackages = new ArrayList<RechargePackage>();
                for (int i = 0; i < array.length(); i++) {
                    RechargePackage rechargePackage = new RechargePackage();
                    rechargePackage.fillObject(array.getJSONObject(i));
                    rechargePackages.add(rechargePackage);
                }
                callback.onFinish(topTips, rate, rechargePackages);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * recharge_records and vouchers are both optional and become empty lists when absent.
     * voucher_text defaults to "". page_info is filled only after both lists are built and goes to
     * fillObject as read.
     */
    public static void parseRechargeRecords(String response, Callback2.MultiFieldCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONArray array = object.optJSONObject("body").optJSONArray("recharge_records");
                JSONObject pageObject = object.optJSONObject("body").optJSONObject("page_info");
                JSONArray array2 = object.optJSONObject("body").optJSONArray("vouchers");
                ArrayList<RechargeRecord> list = new ArrayList<RechargeRecord>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        RechargeRecord rechargeRecord = new RechargeRecord();
                        rechargeRecord.fillObject(array.getJSONObject(i));
                        list.add(rechargeRecord);
                    }
                }
                ArrayList<PresentRecord> arrayList = new ArrayList<PresentRecord>();
                if (array2 != null) {
                    for (int i = 0; i < array2.length(); i++) {
                        PresentRecord presentRecord = new PresentRecord();
                        presentRecord.fillObject(array2.getJSONObject(i));
                        arrayList.add(presentRecord);
                    }
                }
                PageInfo2 pageInfo = new PageInfo2();
                pageInfo.fillObject(pageObject);
                callback.onFinish(object.optJSONObject("body").optString("voucher_text", ""),
                        pageInfo, list, arrayList);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * A missing subscribe_list throws and reports "error". Each entry is added to the list only
     * after its fillObject call has returned.
     */
    public static void parseSubscriptions(String response, Callback2.AListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                ArrayList<SubscribeInfo> list = new ArrayList<>();
                JSONArray array = object.optJSONObject("body").optJSONArray("subscribe_list");
                for (int i = 0; i < array.length(); i++) {
                    SubscribeInfo info = new SubscribeInfo();
                    JSONObject jsonObject = array.getJSONObject(i);
                    if (jsonObject != null) {
                        info.fillObject(jsonObject);
                        list.add(info);
                    }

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
     * The whole body object is handed to VipInfo2.fillObject. This is a different model from the
     * VipInfo built by parseAccountInfo, even though both read from body.
     */
    public static void parseVipDetail(String response, Callback2.ReplyCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject jsonObject = object.optJSONObject("body");
                VipInfo2 vip = new VipInfo2();
                vip.fillObject(jsonObject);
                callback.onFinish(vip);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * title defaults to "" and books is optional, so a success response always reaches
     * onNamedList, possibly with an empty list.
     */
    public static void parseTitledBooks(String response, Callback2.NamedListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                String title = object.optJSONObject("body").optString("title", "");
                JSONArray array = object.optJSONObject("body").optJSONArray("books");
                ArrayList<BookInfo> list = new ArrayList<BookInfo>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        BookInfo info = new BookInfo();
                        info.fillObject(array.getJSONObject(i));
                        list.add(info);
                    }
                }
                callback.onNamedList(title, list);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Same page-plus-records shape as parseBuyRecords but builds PurchaseRecord2 objects. A
     * missing purchase_records array yields an empty list.
     */
    public static void parsePurchaseRecords(String response, Callback2.ProductListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject pageObject = object.optJSONObject("body").optJSONObject("page_info");
                PageInfo2 pageInfo = new PageInfo2();
                pageInfo.fillObject(pageObject);
                JSONArray array = object.optJSONObject("body").optJSONArray("purchase_records");
                ArrayList<PurchaseRecord2> products = new ArrayList<PurchaseRecord2>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        PurchaseRecord2 product = new PurchaseRecord2();
                        product.fillObject(array.getJSONObject(i));
                        products.add(product);
                    }
                }
                callback.onFinish(pageInfo, products);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Only the first entry of body.documents is read. Its order date, invoice id, order id and
     * property type are returned with body.status, which defaults to 1 when absent. An empty or
     * missing documents array goes to onError with the result value.
     */
    public static void parseOrderStatus(String response, Callback2.MultiCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONObject order = object.optJSONObject("body");
                int buy = order.optInt("status", 1);
                JSONArray purchases = order.optJSONArray("documents");
                if (purchases != null && purchases.length() >= 1) {
                    JSONObject purchase = purchases.optJSONObject(0);
                    int bookPropertyType = purchase.optInt("bookPropertyType");
                    long orderDate = purchase.optLong("order_date");
                    String orderId = purchase.optString("orderid");
                    String invoiceId = purchase.optString("invoiceid");
                    // The ids are passed as invoiceId then orderId, the reverse of the order they
                    // are read in, so callers must match the callback's parameter order.
                    callback.onFinish(buy, orderDate, invoiceId, orderId, bookPropertyType);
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
     * Unlike parseRecommendSources, this reads source_list under body after a result check, and
     * the list is required: a missing array reports "error".
     */
    public static void parseSourceList(String response, Callback2.RecordCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("result");
            if ("0000".equals(result)) {
                ArrayList<BookSource> books = new ArrayList<BookSource>();
                JSONArray array = jsonObject.optJSONObject("body").optJSONArray("source_list");
                for (int i = 0; i < array.length(); i++) {
                    BookSource book = new BookSource();
                    book.fillObject(array.getJSONObject(i));
                    books.add(book);
                }
                callback.onRecords(books);
            } else {
                callback.onError(result);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * refined_pages is required. When it is absent, onError receives the result value rather than
     * "error".
     */
    public static void parseRefinedPages(String response, Callback2.TListCallback callback) {
        try {
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            if ("0000".equals(result)) {
                JSONArray array = object.optJSONObject("body").optJSONArray(
                        "refined_pages");
                if (array != null) {
                    ArrayList<DocumentPageData> pages = new ArrayList<DocumentPageData>();
                    for (int i = 0; i < array.length(); i++) {
                        DocumentPageData page = new DocumentPageData();
                        // Entries are read with optJSONObject, so a non-object entry reaches
                        // fillObject as null instead of throwing as getJSONObject would, and the
                        // page is still added to the list.
                        page.fillObject(array.optJSONObject(i));
                        pages.add(page);
                    }
                    callback.onFinish(pages);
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

}
