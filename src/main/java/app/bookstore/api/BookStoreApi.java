package app.bookstore.api;

import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.util.AppConfig;
import app.util.IoUtils;
import app.util.ResponseParser;
import app.account.UserAccountManager;
import app.channel.ChannelUtils;
import app.cloud.CloudSettings;
import app.cloud.CodeKey;
import app.cover.CacheFiles;
import app.document.DocumentInfo;
import app.model2.CollectionDocument;
import app.model2.DeviceInfo;
import app.model2.ChapterItem;
import app.model3.Document;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;
import app.model3.SubscribeInfo;
import app.model3.TextCountInfo;
import app.stats.ActionRecord;
import app.vip.VipConstants;
import ad.AdClickInfo;
import adreport.AdClickReporter;
import http.UrlConnections;
import executor.BackgroundExecutor;
import request.BoutiqueSectionRequest;
import request.CategoryGroupRequest;
import request.HomeSectionRequest;
import request.SectionGroupRequest;
import request.SectionMessageRequest;
import util.AppContext;
import util.Logger;
import util.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state apart from the encoder field, so the single instance from getInstance can serve
 * every caller. Each method builds its own JSONObject per call.
 */
public class BookStoreApi {

    public BookStoreApi() {}

    /**
     * Lazy holder: INSTANCE is created when this nested class is first initialized, which the JVM
     * does once and thread-safely. So the first getInstance call builds the instance and every
     * later call returns the same one.
     */
    public static class SingletonHolder {
        public static final BookStoreApi INSTANCE = new BookStoreApi();

        public static BookStoreApi get() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static BookStoreApi getInstance() {
        return SingletonHolder.get();
    }

    // Adds account, device and version fields shared by every request
    public final void addCommonParams(JSONObject param, String type) {
        // Runs before any field is read, so the AppConfig account values put below are the ones
        // left after AppConfig.updateUserInfo has run.
        AppConfig.updateUserInfo();
        // Any exception part-way through is only printed. The caller still sends whatever fields
        // were put before the failure, with no sign that the envelope is incomplete.
        try {
            param.put("account", AppConfig.userId);
            param.put("pwd", AppConfig.userNickname);
            param.put("uid", AppConfig.userLevel);
            // engine_id and version are fixed strings. The numeric app build goes separately into
            // extra_info.app_version below.
            param.put("engine_id", "Android_BookStore");
            param.put("version", "7.36");
            param.put("type", type);
            // The DeviceInfo JSON gets an extra openUDID entry from
            // UserAccountManager.defaultUserName and is then nested under device_info.
            param.put("device_info", DeviceInfo.getInstannce().getJsonString().put("openUDID", UserAccountManager.defaultUserName));
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("app_version", Logger2.getVersionCode(AppContext.getContext()));
            param.put("extra_info", extraInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the serialized envelope instead of sending it. type becomes the envelope's "type",
     * and body, when non-null, becomes its "body". A null body leaves the key out entirely, while
     * new JSONObject() sends "body":{}. The builders below use both forms, so pick the one the
     * server expects for that type.
     */
    public String buildRequest(String type, JSONObject body) {
        JSONObject request = new JSONObject();
        addCommonParams(request, type);
        if (body != null) {
            try {
                request.put("body", body);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return request.toString();
    }

    // ========== Build request JSON strings ==========

    public String buildRelativeKeywordsRequest(String type, String keywords) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", type);
            param.put("keyword", keywords);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("relativekeywords", param);
    }

    /**
     * Despite the get prefix, this only returns the uploader_info request string. Nothing is sent
     * here.
     */
    public String getUploaderInfo(String uploaderId) {
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", uploaderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("uploader_info", param);
    }

    /**
     * duration goes out unchanged as read_time, in whatever unit the caller uses.
     */
    public String buildReadBookRequest(String bookId, long duration) {
        JSONObject param = new JSONObject();
        try {
            param.put("book_id", bookId);
            param.put("read_time", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("plus_read_book", param);
    }

    /**
     * Sends no body key at all, like the other plus_* builders that pass null.
     */
    public String buildPlusMemberInfoRequest() {
        return buildRequest("plus_member_info", null);
    }

    public String buildUnregisterRequest(String userId) {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("unregister_docin", param);
    }

    /**
     * The body's type is the caller's value, and the envelope type stays plus_member_area.
     */
    public String buildMemberAreaRequest(String type) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("plus_member_area", param);
    }

    /**
     * Both ints are sent as JSON numbers. Example: couponType 1 and sortType 2 give body
     * {"type":1,"sort":2}.
     */
    public String buildUnusedCouponListRequest(int couponType, int sortType) {
        JSONObject param = new JSONObject();
        try {
            param.put("type", couponType);
            param.put("sort", sortType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("coupon_unused_list", param);
    }

    public String buildPlusAutorenewListRequest() {
        return buildRequest("plus_autorenew_list", null);
    }

    public String buildPlusVipPayRequest() {
        return buildRequest("plus_vip_pay", null);
    }

    /**
     * param is sent as the body's type field, inside a plus_coupon_list envelope.
     */
    public String buildCouponListRequest(String param) {
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("type", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("plus_coupon_list", paramObj);
    }

    /**
     * msg_id is added only for a positive msgId; for 0 or below the envelope has no body key.
     * Example: msgId 42 gives body {"msg_id":42}, and msgId 0 gives no body at all.
     */
    public String buildShoppingListRequest(long msgId) {
        JSONObject param = null;
        if (msgId > 0) {
            try {
                param = new JSONObject();
                param.put("msg_id", msgId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buildRequest("plus_shopping_list", param);
    }

    public String buildPlusConsumeListRequest() {
        return buildRequest("plus_consume_list", null);
    }

    /**
     * Sends an empty body object rather than no body, unlike the plus_* builders that pass null.
     */
    public String buildAppUpdateRequest() {
        return buildRequest("app_update", new JSONObject());
    }

    public String buildSurveyInfoRequest(long surveyId) {
        JSONObject param = new JSONObject();
        try {
            param.put("survey_id", surveyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("survey_info", param);
    }

    /**
     * The lottery request carries both the survey and the lottery id.
     * buildSurveyLotteryListRequest sends only the survey id.
     */
    public String buildSurveyDrawRequest(long surveyId, int lotteryId) {
        JSONObject param = new JSONObject();
        try {
            param.put("survey_id", surveyId);
            param.put("lottery_id", lotteryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("survey_draw_lottery", param);
    }

    public String buildSurveyLotteryListRequest(long surveyId) {
        JSONObject param = new JSONObject();
        try {
            param.put("survey_id", surveyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("survey_lottery_list", param);
    }

    public String buildCancelAutorenewRequest(int productType) {
        JSONObject param = new JSONObject();
        try {
            param.put("plus_product_type", productType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("plus_cancel_autorenew", param);
    }

    /**
     * The channel is read from the application instance with "DocIn" passed to
     * ChannelUtils.getChannelOr alongside it, and is sent as app_channel.
     */
    public String buildOnlineConfigRequest() {
        JSONObject param = new JSONObject();
        try {
            param.put("app_channel", ChannelUtils.getChannelOr(DocinApplication.getInstance(), "DocIn"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("onlineconfig", param);
    }

    public String buildSurveyCheckRequest() {
        return buildRequest("survey_check", new JSONObject());
    }

    /**
     * param1 goes out as pay_type and param2 as plus_product_type. msg_id is added only when
     * param3 > 0, so 0 produces an order body without a message id.
     */
    public String buildThirdPayOrderRequest(String param1, int param2, long param3) {
        JSONObject param = new JSONObject();
        try {
            param.put("pay_type", param1);
            param.put("plus_product_type", param2);
            if (param3 > 0) {
                param.put("msg_id", param3);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return buildRequest("plus_thirdpay_order", param);
    }

    /**
     * Queued on BackgroundExecutor and posted to boutiqueBookUrl through encryptForBookService;
     * categoryId travels as click_from. Any exception thrown while building, sending or parsing
     * ends in onError("error"). This callback, like most in this class, runs on the worker thread,
     * not the UI thread.
     */
    public void getSubjectDetail(final Callback2.NamedTypedListCallback callback, final String subjectId, final int categoryId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "subjectdetail";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("subject_id", subjectId);
                    body.put("click_from", categoryId);

                    param.put("body", body);
                    String res = encryptForBookService(param);

                    ResponseParser.parseSubjectDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts a dedicated thread per call instead of using BackgroundExecutor. Each ActionRecord's
     * getJsonObject goes into event_list in list order, so an empty list still sends an empty
     * array.
     */
    public void reportBackStatistics(final Callback2.StatusCallback callback,
                                      final ArrayList<ActionRecord> listRecord) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "backstatistics";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();

                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < listRecord.size(); i++) {
                        jArr.put(listRecord.get(i).getJsonObject());
                    }
                    body.put("event_list", jArr);

                    param.put("body", body);

                    // Unlike the other requests, this calls encoder.postJson directly with a third
                    // argument of true instead of going through an encryptFor* helper. The URL is
                    // the same one encryptWithDefaultKey uses.
                    String jsonRes = encoder.postJson(param, AppConfig.newBoutiqueBookUrl, true);

                    JSONObject json = new JSONObject(jsonRes);
                    String result = json.optString("result");
                    // Success needs both result "0000" and body.status 1. A missing status
                    // defaults to 0 and counts as failure, reported with the result, which is
                    // "0000" in that case. A missing body makes optInt throw NullPointerException,
                    // which the catch turns into "error".
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        int state = bodyObj.optInt("status", 0);
                        if (state == 1) {
                            callback.onStatus(state);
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
        }.start();
    }

    public void getBookList(final Callback2.PairedListCallback callback,
                            final String type, final String gradeName,
                            final int curPage, final String subscribeId,
                            final String limit, final String discount) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "booklist";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("category_id", gradeName);
                    body.put("cur_page", curPage);
                    // subscribeId is URL-encoded as UTF-8 before it is placed in the JSON.
                    // Example: "a b" is sent as "a+b" and a Chinese keyword as %-escaped bytes.
                    body.put("keywords", URLEncoder.encode(subscribeId, "UTF-8"));
                    body.put("book_sort", limit);
                    body.put("copyright_id", discount);

                    param.put("body", body);
                    String res = encryptForBookService(param);

                    ResponseParser.parseBooksPage(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Queued on BackgroundExecutor instead of a new thread and posted to originalBookUrl.
     * Otherwise the body, including the URL-encoded keywords, is built exactly as in getBookList.
     */
    public void getBookListAsync(final Callback2.PairedListCallback callback,
                                  final String type, final String gradeName,
                                  final int curPage, final String subscribeId,
                                  final String limit, final String discount) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "booklist";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("category_id", gradeName);
                    body.put("cur_page", curPage);
                    body.put("keywords", URLEncoder.encode(subscribeId, "UTF-8"));
                    body.put("book_sort", limit);
                    body.put("copyright_id", discount);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parseBooksPage(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The caller's type stays inside the body, while the envelope type is obletec_booklist.
     * filterType and bookType are sent as strings under filter_type and book_type.
     */
    public void getObletecBookList(final Callback2.PairedListCallback callback, final String type,
                                  final int curPage, final String filterType, final String bookType) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "obletec_booklist";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("cur_page", curPage);
                    body.put("filter_type", filterType);
                    body.put("book_type", bookType);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parseBooksPage(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends an empty body object and leaves all reply handling, success or not, to
     * ResponseParser.parseTitledBooks.
     */
    public void getObletecZone(final Callback2.NamedListCallback callback) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "obletec_zone";
                addCommonParams(param, type);

                try {
                    param.put("body", new JSONObject());
                    String res = encryptForBookStore(param);

                    ResponseParser.parseTitledBooks(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * userId is sent as uid and recordId as record_id. The reply goes to parsePurchaseRecords via
     * originalBookUrl.
     */
    public void getObletecPurchaseRecords(final Callback2.ProductListCallback callback, final String userId,
                                         final String type, final String recordId, final int curPage) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "obletec_purchaserecords";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);
                    body.put("type", type);
                    body.put("record_id", recordId);
                    body.put("cur_page", curPage);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parsePurchaseRecords(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs entirely on the calling thread and returns only after the reply has been parsed and the
     * callback has run. loadAccountInfo sends the same accountinfo request on BackgroundExecutor
     * instead.
     */
    public void getAccountInfo(final Callback2.SummaryCallback callback, final String userId) {
        JSONObject param = new JSONObject();
        String type = "accountinfo";
        addCommonParams(param, type);

        try {
            JSONObject body = new JSONObject();
            body.put("uid", userId);

            param.put("body", body);
            String res = encryptWithSessionKey(param);

            ResponseParser.parseUserAccount(res, callback);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Each TextCountInfo becomes {subscribe_id: getText(), sort_id: getCount()} in list order.
     * Example: entries ("a",1) and ("b",2) send
     * [{"subscribe_id":"a","sort_id":1},{"subscribe_id":"b","sort_id":2}].
     */
    public void moveSubscribes(final Callback2.TextFinishCallback callback,
                               final ArrayList<TextCountInfo> subIds) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "subscribemove";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < subIds.size(); i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("subscribe_id", subIds.get(i).getText());
                        obj.put("sort_id", subIds.get(i).getCount());
                        jArr.put(obj);
                    }
                    body.put("subscribe_move_list", jArr);

                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    JSONObject json = new JSONObject(res);

                    String result = json.optString("result");
                    // Success needs result "0000" and body.state "0". A non-zero state goes to
                    // onError as is, and a non-"0000" result passes the result code. A missing
                    // body throws NullPointerException and ends in "error".
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        String state = bodyObj.optString("state");

                        if (state.equals("0")) {
                            callback.onFinish(state);
                        } else {
                            callback.onError(state);
                        }
                    } else {
                        callback.onError(result);
                    }
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The uid lookup and the preference read happen on the calling thread before the request is
     * queued. A successful sync writes the address back into DocinApplication.uid, so later calls
     * skip the sync.
     */
    public void getSystemMessage(final Callback2.PairListCallback callback) {
        String uid = DocinApplication.getInstance().uid;
        // An empty uid or the value "-1" triggers a UserAccountManager sync. If syncUserInfo
        // returns false, uid keeps its empty or "-1" value and is still used as the preference key
        // and passed to the parser.
        if (TextUtils.isEmpty(uid) || "-1".equals(uid)) {
            UserAccountManager accountManager = new UserAccountManager(AppContext.getContext());
            if (accountManager.syncUserInfo()) {
                uid = accountManager.userAddress;
                DocinApplication.getInstance().uid = uid;
            }
        }
        // The timestamp stored under the "system_message" preference for this uid is sent in the
        // body and is also handed, together with userId, to parseSystemMessages.
        final String timestamp = AppConfig.getPrefString(AppContext.getContext(), "system_message", uid);
        // Copies uid into a final local because the anonymous Runnable can capture only final or
        // effectively final variables, and uid may have been reassigned above.
        final String userId = uid;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "system_message";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("timestamp", timestamp);

                    param.put("body", body);
                    String res = encryptWithDefaultKey(param);

                    ResponseParser.parseSystemMessages(timestamp, userId, res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * type and curPage go into the body, the envelope type is refinedlist, and the request goes to
     * bookstoreUrl.
     */
    public void getRefinedPages(final Callback2.TListCallback callback,
                                final int curPage, final String type) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "refinedlist";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("cur_page", curPage);

                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    ResponseParser.parseRefinedPages(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The request object does its own sending, so no envelope is built here. The listener is set
     * before start() so it is in place when the request reports back. On finish, the request body
     * is serialized and parsed into the callback; on error, the callback gets the error code's
     * name.
     */
    public void fetchCategoryGroups(final Callback2.FiveListCallback callback) {
        final CategoryGroupRequest request = new CategoryGroupRequest();
        request.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                ResponseParser.parseCategoryGroups(request.getBody().toString(), callback);
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 code) {
                callback.onError(code.name());
            }
        });
        request.start();
    }

    /**
     * Same pattern as fetchCategoryGroups, with SectionMessageRequest. The result goes through
     * parseSections, which fetchHomeSections also uses.
     */
    public void fetchSectionsAndMessages(final Callback2.TwoListCallback callback) {
        final SectionMessageRequest request = new SectionMessageRequest();
        request.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                ResponseParser.parseSections(request.getBody().toString(), callback);
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 code) {
                callback.onError(code.name());
            }
        });
        request.start();
    }

    /**
     * Same pattern again with HomeSectionRequest, sharing parseSections and the TwoListCallback
     * type with fetchSectionsAndMessages.
     */
    public void fetchHomeSections(final Callback2.TwoListCallback callback) {
        final HomeSectionRequest request = new HomeSectionRequest();
        request.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                ResponseParser.parseSections(request.getBody().toString(), callback);
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 code) {
                callback.onError(code.name());
            }
        });
        request.start();
    }

    /**
     * param is given to the request with setParam before the listener is attached and before
     * start. The reply is parsed by parseBoutiqueSections into the raw two-list callback.
     */
    public void fetchBoutiqueSections(final Callback2.TwoListRawCallback callback, String param) {
        final BoutiqueSectionRequest request = new BoutiqueSectionRequest();
        request.setParam(param);
        request.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                ResponseParser.parseBoutiqueSections(request.getBody().toString(), callback);
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 code) {
                callback.onError(code.name());
            }
        });
        request.start();
    }

    /**
     * Same pattern with SectionGroupRequest, but parsed by parseSectionsAlt into a
     * TwoListAltCallback.
     */
    public void fetchSectionGroups(final Callback2.TwoListAltCallback callback) {
        final SectionGroupRequest request = new SectionGroupRequest();
        request.setListener(new ApiRequest.RequestListener() {
            @Override
            public void onFinish() {
                ResponseParser.parseSectionsAlt(request.getBody().toString(), callback);
            }

            @Override
            public void onError(ApiRequest.ErrorCode2 code) {
                callback.onError(code.name());
            }
        });
        request.start();
    }

    /**
     * Parses the reply here instead of in ResponseParser. page_info fills a PageInfo2, and each
     * non-null entry of documents becomes a DocumentDetail; null entries are skipped. doc_sort is
     * sent as a string even though docSort is an int.
     */
    public void getUploaderDocumentList(final Callback2.YListCallback callback, final String userId,
                                         final int type, final int curPage, final String keywords,
                                         final int docSort) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "uploader_documentlist";
                addCommonParams(param, type2);

                String result = "";
                try {
                    JSONObject body = new JSONObject();
                    body.put("user_id", userId);
                    body.put("type", type);
                    body.put("cur_page", curPage);
                    body.put("doc_sort", String.valueOf(docSort));
                    body.put("keywords", keywords);

                    param.put("body", body);
                    String res = encryptForDocumentInfo(param);

                    JSONObject json = new JSONObject(res);
                    result = json.optString("result");
                    if ("0000".equals(result)) {
                        // A "0000" reply without a body leaves bodyObj null, so the next line
                        // throws and control moves to the catch block.
                        JSONObject bodyObj = json.optJSONObject("body");
                        JSONObject pageObj = bodyObj.optJSONObject("page_info");
                        JSONArray docArr = bodyObj.optJSONArray("documents");

                        PageInfo2 pageInfo = new PageInfo2();
                        ArrayList<DocumentDetail> documents = new ArrayList<DocumentDetail>();

                        if (pageObj != null) {
                            pageInfo.fillObject(pageObj);
                        }

                        if (docArr != null) {
                            for (int i = 0; i < docArr.length(); i++) {
                                DocumentDetail document = new DocumentDetail();
                                JSONObject docObj = docArr.optJSONObject(i);
                                if (docObj != null) {
                                    document.fillObject(docObj);
                                    documents.add(document);
                                }
                            }

                            // totalRecords is only ever lowered, never raised, to the number of
                            // documents actually parsed. Example: page_info says 50 and 20
                            // documents parse, so totalRecords becomes 20; with 50 and 50 it stays
                            // 50. No clamp happens when the documents array is absent.
                            if (documents.size() < pageInfo.getTotalRecords()) {
                                pageInfo.setTotalRecords(documents.size());
                            }
                        }

                        callback.onFinish(pageInfo, documents);
                    } else {
                        callback.onError(result);
                    }
                } catch (Exception e) {
                    callback.onError(result == null ? "onError" : result);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts to composeDocUrl and feeds the whole reply object, not its body, to
     * DocumentInfo.fillObject without checking result first. On failure the callback gets the
     * exception's message, which can be null.
     */
    public void getComposeDocInfo(final Callback2.SingleResultCallback callback, String docId) {
        final String docIdFinal = docId;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "composedoc_info";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("document_id", docIdFinal);

                    param.put("body", body);
                    String res = encryptForComposeDoc(param);

                    JSONObject json = new JSONObject(res);

                    DocumentInfo info = new DocumentInfo();
                    info.fillObject(json);

                    callback.onFinish(info);
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * param is sent as the body's uid. The reply goes through encryptWithSessionKey and is parsed
     * by parseVipDetail.
     */
    public void getVipProducts(final Callback2.ReplyCallback callback, final String param) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject postParams = new JSONObject();
                String type = "vipproducts";
                addCommonParams(postParams, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", param);

                    postParams.put("body", body);
                    String res = encryptWithSessionKey(postParams);

                    ResponseParser.parseVipDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    public void getDocumentList(final Callback2.YListCallback callback, final String type,
                                 final String gradeName, final String subscribeId,
                                 final String limit, final String discount, final String keywords,
                                 final String copyrightIds, final String txtOnly, final String urlAtt,
                                 final int docSort) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject postParams = new JSONObject();
                String type2 = "documentlist";
                addCommonParams(postParams, type2);

                String result = "";
                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("cur_page", gradeName);
                    body.put("subscribe_id", subscribeId);
                    body.put("category_id", limit);
                    body.put("document_id", discount);
                    body.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
                    body.put("format", copyrightIds);
                    body.put("page", txtOnly);
                    body.put("doc_sort", urlAtt);
                    // kind is forced to 3 while VipConstants.vipAreaSource equals
                    // "FROM_PLUS_VIP_AREA", and docSort is sent otherwise. The static is read when
                    // the task runs on the executor, not when getDocumentList was called.
                    body.put("kind", "FROM_PLUS_VIP_AREA".equals(VipConstants.vipAreaSource) ? 3 : docSort);

                    postParams.put("body", body);

                    String res = encryptForDocumentService(postParams);

                    JSONObject json = new JSONObject(res);
                    result = json.optString("result");
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        JSONObject pageObj = bodyObj.optJSONObject("page_info");
                        JSONArray docArr = bodyObj.optJSONArray("documents");

                        PageInfo2 pageInfo = new PageInfo2();
                        ArrayList<DocumentDetail> documents = new ArrayList<DocumentDetail>();

                        if (pageObj != null) {
                            pageInfo.fillObject(pageObj);
                        }

                        if (docArr != null) {
                            for (int i = 0; i < docArr.length(); i++) {
                                DocumentDetail document = new DocumentDetail();
                                JSONObject docObj = docArr.optJSONObject(i);
                                if (docObj != null) {
                                    document.fillObject(docObj);
                                    documents.add(document);
                                }
                            }

                            // Same clamp as in getUploaderDocumentList: totalRecords never ends up
                            // above the number of documents parsed from this reply.
                            if (documents.size() < pageInfo.getTotalRecords()) {
                                pageInfo.setTotalRecords(documents.size());
                            }
                        }

                        callback.onFinish(pageInfo, documents);
                    } else {
                        callback.onError(result);
                    }
                } catch (Exception e) {
                    // A failure before the reply's result is read, or in onFinish after "0000",
                    // reports "onError"; one after a server error reports the server's result.
                    callback.onError(result.length() == 0 || "0000".equals(result) ? "onError" : result);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * docId and count are copied into finals for the Runnable. count is sent as document_type, and
     * the reply goes from newBookstoreUrl to parseDocument.
     */
    public void getDocumentInfo(final Callback2.ItemCallback callback, String docId, int count) {
        final String docIdFinal = docId;
        final int countFinal = count;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "documentinfo";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("document_id", docIdFinal);
                    body.put("document_type", countFinal);

                    param.put("body", body);
                    String res = encryptForDocumentInfo(param);

                    ResponseParser.parseDocument(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the other callbacks here, every outcome is posted to the UI thread with
     * AppContext.runOnUiThread. callback may be null; the request still runs and its outcome is
     * dropped.
     */
    public void exportDocument(final String docId, final Callback2.BooleanCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                addCommonParams(param, "exportDocument");
                try {
                    JSONObject body = new JSONObject();
                    body.put("documentId", docId);
                    param.put("body", body);

                    String res = encryptWithDefaultKey(param);

                    JSONObject json = new JSONObject(res);
                    // Uses getString, not optString, so a reply with no result throws
                    // JSONException. That takes the catch path, and onError still fires on the UI
                    // thread.
                    String result = json.getString("result");
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        // canExportDocument defaults to false when the key is missing. It is final
                        // so the posted Runnable can capture it.
                        final boolean canExportDocument = bodyObj.optBoolean("canExportDocument");

                        if (callback != null) {
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(canExportDocument);
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            AppContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError("error");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        AppContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("error");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same accountinfo request and parser as getAccountInfo, but queued on BackgroundExecutor, so
     * the caller returns immediately.
     */
    public void loadAccountInfo(final Callback2.SummaryCallback callback, final String userId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "accountinfo";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);

                    param.put("body", body);
                    String res = encryptWithSessionKey(param);

                    ResponseParser.parseUserAccount(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * BookStoreApi.this is spelled out because the code sits in an anonymous Runnable; it is the
     * same outer instance the other methods reach implicitly. Replies go from newBookstoreUrl to
     * parseArticles.
     */
    public void getArticleList(final Callback2.GroupCallback callback, final String type, final String subscribeId, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "articlelist";
                BookStoreApi.this.addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("subscribe_id", subscribeId);
                    body.put("cur_page", index);

                    param.put("body", body);
                    String res = BookStoreApi.this.encryptForDocumentInfo(param);

                    ResponseParser.parseArticles(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread. userId is sent as type and printSoft as order_id, and the
     * result is extracted by parseDownloadUrl before this method returns.
     */
    public void getBookUrl(final Callback2.TextCallback callback,
                           final String userId, final String bookId, final String printSoft) {
        JSONObject param = new JSONObject();
        String type = "bookurl";
        addCommonParams(param, type);

        try {
            JSONObject body = new JSONObject();
            body.put("type", userId);
            body.put("book_id", bookId);
            body.put("order_id", printSoft);

            param.put("body", body);
            String res = encryptForBookService(param);

            ResponseParser.parseDownloadUrl(res, callback);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread. checkSpace goes out as type and userId as document_id, and
     * parseDownloadState reports the outcome before returning.
     */
    public void getDocumentUrl(final Callback2.TextResultCallback callback, final int checkSpace, final String userId) {
        JSONObject param = new JSONObject();
        String type = "documenturl";
        addCommonParams(param, type);

        try {
            JSONObject body = new JSONObject();
            body.put("type", checkSpace);
            body.put("document_id", userId);

            param.put("body", body);
            String res = encryptWithSessionKey(param);

            ResponseParser.parseDownloadState(res, callback);
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * Blocks the caller and returns a ChapterItem used as a result holder: index holds status, and
     * for status 0 only, title holds desPwd and url holds uid. It returns null when result is not
     * "0000" or anything throws, so callers must check for null before reading the status.
     */
    public ChapterItem phoneLogin(String phoneNumber, int verificationCode) {
        ChapterItem loginResult = null;
        try {
            JSONObject param = new JSONObject();
            addCommonParams(param, "phoneLogin");
            JSONObject body = new JSONObject();
            body.put("phoneNumber", phoneNumber);
            body.put("verificationCode", verificationCode);
            param.put("body", body);
            String res = encryptWithSessionKey(param);
            JSONObject json = new JSONObject(res);
            if ("0000".equals(json.optString("result"))) {
                loginResult = new ChapterItem();
                JSONObject bodyObj = json.optJSONObject("body");
                // status defaults to 0 when absent, so a "0000" reply without a status field reads
                // as success with empty desPwd and uid. A missing body throws here and the method
                // returns null.
                int status = bodyObj.optInt("status", 0);
                loginResult.setIndex(status);
                if (status == 0) {
                    loginResult.setTitle(bodyObj.optString("desPwd"));
                    loginResult.setUrl(bodyObj.optString("uid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResult;
    }

    /**
     * Maps the reply exactly as phoneLogin does, with desPwd added to the request. addCommonParams
     * runs before the try here, but it catches its own exceptions, so the outcome is the same.
     */
    public ChapterItem phoneRegister(String phoneNumber, int verificationCode, String desPwd) {
        JSONObject param = new JSONObject();
        addCommonParams(param, "phoneRegister");
        ChapterItem loginResult = null;
        try {
            JSONObject body = new JSONObject();
            body.put("phoneNumber", phoneNumber);
            body.put("verificationCode", verificationCode);
            body.put("desPwd", desPwd);
            param.put("body", body);
            String res = encryptWithSessionKey(param);
            JSONObject json = new JSONObject(res);
            if ("0000".equals(json.optString("result"))) {
                loginResult = new ChapterItem();
                JSONObject bodyObj = json.optJSONObject("body");
                int status = bodyObj.optInt("status", 0);
                loginResult.setIndex(status);
                if (status == 0) {
                    loginResult.setTitle(bodyObj.optString("desPwd"));
                    loginResult.setUrl(bodyObj.optString("uid"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResult;
    }

    /**
     * Keeps only the status, in index. A "0000" reply without a body throws inside the try, and
     * the method returns null just as for a failed result.
     */
    public ChapterItem bindPhone(String phoneNumber, int verificationCode, int type) {
        ChapterItem bindResult = null;
        try {
            JSONObject param = new JSONObject();
            addCommonParams(param, "bind_phone");
            JSONObject body = new JSONObject();
            body.put("phoneNumber", phoneNumber);
            body.put("verificationCode", verificationCode);
            body.put("type", type);
            param.put("body", body);
            String res = encryptWithSessionKey(param);
            JSONObject json = new JSONObject(res);
            if ("0000".equals(json.optString("result"))) {
                bindResult = new ChapterItem();
                bindResult.setIndex(json.optJSONObject("body").optInt("status", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bindResult;
    }

    /**
     * Queued on BackgroundExecutor. The body carries the phone number, the image code and the
     * caller's type, while the envelope type is phoneVerificationCode.
     */
    public void requestPhoneVerificationCode(final String phoneNumber, final String imgVerificationCode,
                                             final int type, final Callback2.CodeCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "phoneVerificationCode";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("phoneNumber", phoneNumber);
                    body.put("imgVerificationCode", imgVerificationCode);
                    body.put("type", type);

                    param.put("body", body);
                    String res = encryptWithSessionKey(param);

                    JSONObject json = new JSONObject(res);
                    if ("0000".equals(json.optString("result"))) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        // status starts at -1, so a "0000" reply without a body reaches
                        // onError("-1") instead of throwing.
                        int status = -1;
                        if (bodyObj != null) {
                            status = bodyObj.optInt("status");
                        }
                        if (status == 0) {
                            String code = bodyObj.optString("code");
                            // code_digit falls back to 4 when absent and is passed to onCode along
                            // with the status and the code string.
                            int codeDigit = bodyObj.optInt("code_digit", 4);
                            callback.onCode(status, code, codeDigit);
                        } else {
                            callback.onError("" + status);
                        }
                    } else {
                        callback.onError("error");
                    }
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each id in params becomes one entry of subscribe_add_list in call order. Calling with no ids
     * sends an empty array.
     */
    public void subscribeAdd(final Callback2.ArrayStringCallback callback, final String... params) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "subscribeadd";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < params.length; i++) {
                        jArr.put(params[i]);
                    }
                    body.put("subscribe_add_list", jArr);

                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    JSONObject json = new JSONObject(res);

                    String result = json.optString("result");
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        String state = bodyObj.optString("state");
                        ArrayList<SubscribeInfo> subscribeInfos = new ArrayList<SubscribeInfo>();
                        // subscribe_info_list is read only for state "0". If that array is
                        // missing, length() throws NullPointerException and the callback gets
                        // "error". Any other state is passed to onError unchanged.
                        if ("0".equals(state)) {
                            JSONArray subArr = bodyObj.optJSONArray("subscribe_info_list");
                            for (int i = 0; i < subArr.length(); i++) {
                                SubscribeInfo info = new SubscribeInfo();
                                info.fillObject(subArr.getJSONObject(i));
                                subscribeInfos.add(info);
                            }

                            callback.onFinish(subscribeInfos, state);
                        } else {
                            callback.onError(state);
                        }
                    } else {
                        callback.onError(result);
                    }
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends an empty body to originalBookUrl and leaves the reply to parseSectionList.
     */
    public void getMonthVip(final Callback2.ItemListCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "monthvip";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parseSectionList(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends an empty body through encryptWithSessionKey to newBoutiqueBookUrl, and the monthly
     * products come back through parseMonthlyProducts.
     */
    public void getMonthList(final Callback2.ListCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "monthlist";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();

                    param.put("body", body);
                    String res = encryptWithSessionKey(param);

                    ResponseParser.parseMonthlyProducts(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * userId is sent as uid, and the supported payment methods are parsed by parsePaymentMethods.
     */
    public void getPaymentSupport(final Callback2.BookListCallback callback, final String userId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "payment_support";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);

                    param.put("body", body);
                    String res = encryptWithDefaultKey(param);

                    ResponseParser.parsePaymentMethods(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Always sends click_from, even for 0 or below, and posts to originalBookUrl. Unlike
     * getBookDetail and getBookDetailCached, it writes nothing to the cache.
     */
    public void getBookDetailById(final Callback2.PairResultCallback callback,
                                   final String grade, final int comment) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "bookdetail";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("book_id", grade);
                    body.put("click_from", comment);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parseBookDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * pageSize is sent as type and printSoft as document_id. click_from is included only when
     * comment > 0, so 0 omits it.
     */
    public void getBookDetail(final Callback2.PairResultCallback callback,
                              final int pageSize, final String bookId,
                              final String printSoft, final int comment) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "bookdetail";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", pageSize);
                    body.put("book_id", bookId);
                    body.put("document_id", printSoft);
                    if (comment > 0) {
                        body.put("click_from", comment);
                    }

                    param.put("body", body);
                    String res = encryptForBookService(param);

                    JSONObject json = new JSONObject(res);
                    String resultBook = json.optString("result");
                    // On success, book_info is cached under bookId before the full reply is
                    // parsed. If body or book_info is missing, the chained call throws
                    // NullPointerException, the callback gets "error" and parseBookDetail is never
                    // reached.
                    if ("0000".equals(resultBook)) {
                        String bodyBook = json.optJSONObject("body").optJSONObject("book_info").toString();
                        CacheFiles.writeJsonCache(bodyBook, bookId);
                    }

                    // Every reply that gets here is parsed, including non-"0000" ones, so
                    // ResponseParser decides how those are reported.
                    ResponseParser.parseBookDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * subjectId is sent as cur_page, so the int selects a page of the list. It runs on a new
     * thread and posts to originalBookUrl.
     */
    public void getBookShudanList(final Callback2.GroupedListCallback callback, final int subjectId) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "bookshudanlist";
                BookStoreApi.this.addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("cur_page", subjectId);

                    param.put("body", body);
                    String res = BookStoreApi.this.encryptForBookStore(param);

                    ResponseParser.parseShudanList(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as getBookDetail without type or document_id. The cache key is grade, which is also the
     * value sent as book_id.
     */
    public void getBookDetailCached(final Callback2.PairResultCallback callback,
                                     final String grade, final int comment) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "bookdetail";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("book_id", grade);
                    if (comment > 0) {
                        body.put("click_from", comment);
                    }

                    param.put("body", body);
                    String res = encryptForBookService(param);

                    JSONObject json = new JSONObject(res);
                    String resultBook = json.optString("result");
                    if ("0000".equals(resultBook)) {
                        String bodyBook = json.optJSONObject("body").optJSONObject("book_info").toString();
                        CacheFiles.writeJsonCache(bodyBook, grade);
                    }

                    ResponseParser.parseBookDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * subjectId is sent as shudan_id and subjectType as click_from, on a new thread to
     * originalBookUrl.
     */
    public void getBookShudanDetail(final Callback2.TypedListCallback callback,
                                     final String subjectId, final int subjectType) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "bookshudandetail";
                BookStoreApi.this.addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("shudan_id", subjectId);
                    body.put("click_from", subjectType);

                    param.put("body", body);
                    String res = BookStoreApi.this.encryptForBookStore(param);

                    ResponseParser.parseShudanDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Extends buyDocument with an optional share user and discount fields. The body is logged
     * before sending, and parseOrderDetail reports the order.
     */
    public void buyDocumentWithDiscount(final Callback2.InfoCallback callback,
                                         final String userId, final String bookId,
                                         final int printSoft, final int copies,
                                         final int comment, final String userVocationId,
                                         final String userVocationName) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "buy_document";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);
                    body.put("document_id", bookId);
                    // share_user_id comes from userVocationName and is left out when that value is
                    // null or empty.
                    if (!TextUtils.isEmpty(userVocationName)) {
                        body.put("share_user_id", userVocationName);
                    }
                    body.put("document_type", printSoft);
                    // pay_type is sent for every document_type except 2. Example: printSoft 2
                    // sends no pay_type; printSoft 1 sends pay_type equal to copies.
                    if (2 != printSoft) {
                        body.put("pay_type", copies);
                    }

                    // Discount fields depend on comment. 0 or below sends none. 1 sends
                    // plus_discount_type 1 with plus_coupon_id only when userVocationId is
                    // non-empty, and otherwise nothing. Any value above 1 sends plus_discount_type
                    // alone. Example: comment 1 with id "c9" adds both fields, 1 with "" adds
                    // neither, 3 adds plus_discount_type 3.
                    if (comment > 0) {
                        if (comment == 1) {
                            if (!TextUtils.isEmpty(userVocationId)) {
                                body.put("plus_discount_type", comment);
                                body.put("plus_coupon_id", userVocationId);
                            }
                        } else {
                            body.put("plus_discount_type", comment);
                        }
                    }

                    // Logs the finished body before it is wrapped into the envelope and sent.
                    Logger.log("购买文档", body.toString());

                    param.put("body", body);
                    String res = encryptWithSessionKey(param);

                    ResponseParser.parseOrderDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    public void collectDocuments(final Callback2.CollectErrorCallback callback, final String... params) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "collection";
                addCommonParams(param, type);

                // The body's type is "1" when AppConfig.isLoggedIn is true and "2" otherwise, read
                // when the task runs.
                String postType = AppConfig.isLoggedIn ? "1" : "2";

                try {
                    JSONObject body = new JSONObject();
                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < params.length; i++) {
                        jArr.put(params[i]);
                    }
                    body.put("document_ids", jArr);
                    body.put("type", postType);

                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    JSONObject json = new JSONObject(res);
                    String result = json.optString("result");
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        // state defaults to "0" and is passed to onFinish without a check. A
                        // missing documents array makes length() throw, and the callback gets
                        // "error".
                        String state = bodyObj.optString("state", "0");
                        JSONArray docArr = bodyObj.optJSONArray("documents");
                        ArrayList<CollectionDocument> docIds = new ArrayList<CollectionDocument>();
                        for (int i = 0; i < docArr.length(); i++) {
                            CollectionDocument document = new CollectionDocument();
                            document.fillObject(docArr.optJSONObject(i));
                            docIds.add(document);
                        }

                        callback.onFinish(docIds, state);
                    } else {
                        // A non-"0000" result fires two callbacks in this order: onError with the
                        // result code, then onCollectError with the same id array that was sent.
                        callback.onError(result);
                        callback.onCollectError(params);
                    }
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * bookIds' entries form book_ids in list order. It runs on a new thread, posts to
     * boutiqueBookUrl and is parsed by parseOrderStatus.
     */
    public void collectBooks(final Callback2.MultiCallback callback, final ArrayList<String> bookIds) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "collectbook";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < bookIds.size(); i++) {
                        jArr.put(bookIds.get(i));
                    }
                    body.put("book_ids", jArr);

                    param.put("body", body);
                    String res = encryptForBookService(param);

                    ResponseParser.parseOrderStatus(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * param is sent as uid, and gradeName's entries, in order, become book_ids. The reply is
     * parsed by parseAccountDetail.
     */
    public void buyBooks(final Callback2.HeaderCallback callback, final String param, final ArrayList<String> gradeName) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject postParams = new JSONObject();
                String type = "buybook";
                addCommonParams(postParams, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", param);
                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < gradeName.size(); i++) {
                        jArr.put(gradeName.get(i));
                    }
                    body.put("book_ids", jArr);

                    postParams.put("body", body);
                    String res = encryptWithSessionKey(postParams);

                    ResponseParser.parseAccountDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on a new thread, sends userId as uid and vipId as vip_id, and parses the reply with
     * parseAccountInfo.
     */
    public void buyVip(final Callback2.PayCallback callback, final String userId, final String vipId) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "buyvip";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);
                    body.put("vip_id", vipId);

                    param.put("body", body);
                    String res = encryptWithSessionKey(param);

                    ResponseParser.parseAccountInfo(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * printSoft is sent as type, comment as record_id and userVocationId as cur_page, to
     * originalBookUrl.
     */
    public void getPurchaseRecords(final Callback2.OrderListCallback callback,
                                    final String userId, final String printSoft,
                                    final String comment, final int userVocationId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "purchaserecords";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);
                    body.put("type", printSoft);
                    body.put("record_id", comment);
                    body.put("cur_page", userVocationId);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parseBuyRecords(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A new thread posts the uid, type and page through encryptWithSessionKey, and
     * parseRechargeRecords handles the reply.
     */
    public void getRechargeRecords(final Callback2.MultiFieldCallback callback, final String userId,
                                   final String type, final int curPage) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "rechargerecords";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);
                    body.put("type", type);
                    body.put("cur_page", curPage);

                    param.put("body", body);
                    String res = encryptWithSessionKey(param);

                    ResponseParser.parseRechargeRecords(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * documentOrder is placed in the body as given. Success needs "0000" and status 1, and a
     * missing status defaults to 0, which is failure.
     */
    public void getOrderDate(final Callback2.IntCallback callback, final JSONArray documentOrder) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "orderdate";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("document_order", documentOrder);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    JSONObject json = new JSONObject(res);
                    String result = json.optString("result");
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        int state = bodyObj.optInt("status", 0);
                        if (state == 1) {
                            callback.onInt(state);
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
        });
    }

    /**
     * Here success is status 0, and a missing status defaults to 1. So a body without status
     * counts as failure, and onError gets the result code, "0000".
     */
    public void registerNotification(final Callback2.CountCallback callback, final String deviceToken,
                                     final String userId) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "notification";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("device_token", deviceToken);
                    body.put("uid", userId);

                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    JSONObject json = new JSONObject(res);
                    String result = json.optString("result");
                    if ("0000".equals(result)) {
                        int state = json.optJSONObject("body").optInt("status", 1);
                        if (state == 0) {
                            callback.onCount(state);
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
        }.start();
    }

    /**
     * Each AdClickInfo's getJsonObject goes into ad_list in order, and the request is posted to
     * advertisingUrl.
     */
    public void reportAdStatistics(final ArrayList<AdClickInfo> adList, final Callback2.VoidCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "statisticsAd";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < adList.size(); i++) {
                        jArr.put(adList.get(i).getJsonObject());
                    }
                    body.put("ad_list", jArr);

                    param.put("body", body);
                    String res = encryptForAdStatistics(param);

                    JSONObject json = new JSONObject(res);
                    if ("0000".equals(json.optString("result"))) {
                        // Each entry of click_list goes to AdClickReporter.reportClick in order
                        // before onDone. A missing body or click_list throws and leads to onError.
                        JSONArray clickArr = json.optJSONObject("body").optJSONArray("click_list");
                        int length = clickArr.length();
                        for (int i = 0; i < length; i++) {
                            AdClickReporter.getInstance().reportClick(clickArr.optString(i));
                        }
                        // callback is optional for this method: every call on it is guarded
                        // against null.
                        if (callback != null) {
                            callback.onDone();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("error");
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError("error");
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same buy_document request as buyDocumentWithDiscount without share or discount
     * fields. comment becomes pay_type unless printSoft is 2.
     */
    public void buyDocument(final Callback2.InfoCallback callback, final String userId, final String bookId,
                             final int printSoft, final int comment) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "buy_document";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);
                    body.put("document_id", bookId);
                    body.put("document_type", printSoft);
                    if (2 != printSoft) {
                        body.put("pay_type", comment);
                    }

                    param.put("body", body);
                    String res = encryptWithSessionKey(param);

                    ResponseParser.parseOrderDetail(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps the order details in an encrypted inner string and posts it to originalBookUrl.
     * parsePayOrder reports the created order to the callback on the worker thread.
     */
    public void getRechargeOrderInfo(final Callback2.OrderCallback callback, final int payType,
                                      final String subject, final String bodyText, final String price,
                                      final String rechargeId, final int payPurpose, final String monthProductId,
                                      final String mobileIp, final int origin) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "rechargeorderinfo";
                addCommonParams(param, type2);

                try {
                    // A CodeKey built from CloudSettings.desCode encrypts the inner order fields,
                    // so the body the server receives holds only the ciphertext under
                    // request_value.
                    CodeKey paramEncryptor = new CodeKey(CloudSettings.desCode);

                    JSONObject body = new JSONObject();
                    JSONObject bodyRequest = new JSONObject();
                    bodyRequest.put("paytype", payType);
                    // subject and bodyText are URL-encoded as UTF-8 before encryption, so a space
                    // becomes "+" inside the ciphertext.
                    bodyRequest.put("subject", URLEncoder.encode(subject, "UTF-8"));
                    bodyRequest.put("body", URLEncoder.encode(bodyText, "UTF-8"));
                    bodyRequest.put("paypurpose", payPurpose);

                    // payPurpose selects the amount fields. 1 adds recharge_id only; 2 adds price
                    // and month_product_id; any other value sends neither. price is ignored unless
                    // payPurpose is 2.
                    if (payPurpose == 1) {
                        bodyRequest.put("recharge_id", rechargeId);
                    } else if (payPurpose == 2) {
                        bodyRequest.put("price", price);
                        bodyRequest.put("month_product_id", monthProductId);
                    }

                    bodyRequest.put("mobile_ip", mobileIp);
                    bodyRequest.put("origin", origin);

                    // The encrypted string then travels inside the normal envelope, which
                    // encryptForBookStore posts to originalBookUrl.
                    String bodyResponse = paramEncryptor.encrypt(bodyRequest.toString());

                    body.put("request_value", bodyResponse);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parsePayOrder(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * pageSize is sent as type and is also passed as the first argument to parseBookStatus
     * alongside the reply.
     */
    public void getReadPermission(final Callback2.ProgressCallback callback, final String userId,
                                   final int pageSize, final String bookId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "readpermission";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", userId);
                    body.put("type", pageSize);
                    body.put("book_id", bookId);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parseBookStatus(pageSize, res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * gradeName becomes gift_id, and subscribeId's entries form book_ids in list order. It posts
     * to boutiqueBookUrl on a new thread.
     */
    public void getFreeBooks(final Callback2.IndexedListCallback callback,
                             final String type, final String gradeName, final ArrayList<String> subscribeId) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "getfree";
                BookStoreApi.this.addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);
                    body.put("gift_id", gradeName);
                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < subscribeId.size(); i++) {
                        jArr.put(subscribeId.get(i));
                    }
                    body.put("book_ids", jArr);

                    param.put("body", body);
                    String res = BookStoreApi.this.encryptForBookService(param);

                    ResponseParser.parseBooksWithStatus(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * requestType becomes the envelope type, so the caller chooses which list is requested. Every
     * call goes to newBooksourceUrl and is parsed by parseMessageList.
     */
    public void getListByType(final Callback2.CListCallback callback, final String requestType,
                              final String type) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                addCommonParams(param, requestType);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);

                    param.put("body", body);
                    String res = encryptForTypedList(param);

                    ResponseParser.parseMessageList(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The body's type is the caller's value; popular searches come from originalBookUrl through
     * parseSearchResults.
     */
    public void getPopularSearch(final Callback2.TripleListCallback callback, final String type) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "popularsearch";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parseSearchResults(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same shape as getPopularSearch with recommendkeywords as the envelope type and parseKeywords
     * as the parser.
     */
    public void getRecommendKeywords(final Callback2.CollectionCallback callback, final String type) {
        new Thread() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type2 = "recommendkeywords";
                addCommonParams(param, type2);

                try {
                    JSONObject body = new JSONObject();
                    body.put("type", type);

                    param.put("body", body);
                    String res = encryptForBookStore(param);

                    ResponseParser.parseKeywords(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void getDocumentCategory(final Callback2.VListStringCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "documentcategory";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    // Android's JSONObject removes the key when put is given a null value, so the
                    // body goes out without category_timestamp. parseDocumentCategories then gets
                    // false as its first argument.
                    body.put("category_timestamp", null);

                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    ResponseParser.parseDocumentCategories(false, res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Skips the JSON envelope. postIdRequest(5) makes a form POST to AppConfig.fontUrl, and its
     * reply goes straight to parseFontInfos; that reply is null when the status is not 200 or the
     * post fails.
     */
    public void getPostIdResult(final Callback2.BookCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = postIdRequest(5);
                    ResponseParser.parseFontInfos(result, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * subjectType is added only when non-empty, so null or "" requests subjects without that
     * filter key.
     */
    public void getSubjectList(final Callback2.GroupedItemsCallback callback, final int curPage, final String subjectType) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "subjectlist";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("cur_page", curPage);
                    if (!TextUtils.isEmpty(subjectType)) {
                        body.put("subjectType", subjectType);
                    }

                    param.put("body", body);
                    String res = encryptForBookService(param);

                    ResponseParser.parseSubjectList(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The subscribe list is requested relative to the last timestamp stored for the current user.
     */
    public void getSubscribeList(final Callback2.AListCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "subscribelist";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    final UserAccountManager vocationManager = new UserAccountManager(AppContext.getContext());
                    // userName from a successful sync, or "-1" otherwise, selects which
                    // "subscribelist" preference supplies the timestamp sent.
                    String userId = vocationManager.syncUserInfo() ? vocationManager.userName : "-1";
                    String lastTime = AppConfig.getPrefString(AppContext.getContext(), "subscribelist", userId);
                    body.put("subscribe_timestamp", lastTime);

                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    ResponseParser.parseSubscriptions(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends an empty body through encryptWithSessionKey, and parseRechargePackages turns the reply
     * into the packages list.
     */
    public void rechargeList(final Callback2.NamedIndexedCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "rechargelist";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();

                    param.put("body", body);
                    String res = encryptWithSessionKey(param);

                    ResponseParser.parseRechargePackages(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each id becomes one entry of subscribe_del_list. State handling matches moveSubscribes:
     * state "0" is success and any other state goes to onError.
     */
    public void subscribeDelete(final Callback2.MessageCallback callback, final String... idList) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "subscribedelete";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    JSONArray jArr = new JSONArray();
                    for (int i = 0; i < idList.length; i++) {
                        jArr.put(idList[i]);
                    }
                    body.put("subscribe_del_list", jArr);
                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    JSONObject json = new JSONObject(res);
                    String result = json.optString("result");
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        String state = bodyObj.optString("state");

                        if (state.equals("0")) {
                            callback.onFinish(state);
                        } else {
                            callback.onError(state);
                        }
                    } else {
                        callback.onError(result);
                    }
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty body to booksourceUrl, parsed by parseSourceList.
     */
    public void getCustomSourceList(final Callback2.RecordCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "customsourcelist";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();

                    param.put("body", body);
                    String res = encryptForCustomSource(param);

                    ResponseParser.parseSourceList(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty body to bookstoreUrl, parsed by parseCategoryArray into the callback.
     */
    public void getSubscribeCategory(final Callback2.ZListCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "subscribecategory";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();

                    param.put("body", body);
                    String res = encryptForDocumentService(param);

                    ResponseParser.parseCategoryArray(res, callback);
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    public void getPluginDownloadUrl(final String pluginName, final Callback2.StringCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject param = new JSONObject();
                String type = "android_plugin";
                addCommonParams(param, type);

                try {
                    JSONObject body = new JSONObject();
                    body.put("pluginname", pluginName);

                    param.put("body", body);
                    String res = encryptWithDefaultKey(param);

                    JSONObject json = new JSONObject(res);
                    String result = json.optString("result");
                    // On "0000", download_url is passed on and is "" when absent. A missing body
                    // throws, and the callback gets "error".
                    if ("0000".equals(result)) {
                        JSONObject bodyObj = json.optJSONObject("body");
                        String downloadUrl = bodyObj.optString("download_url");
                        callback.onString(downloadUrl);
                    } else {
                        callback.onError(result);
                    }
                } catch (Exception e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null unless the server answers HTTP 200; exceptions are printed, not thrown. The
     * output stream and the connection are released in finally on every path, while
     * readStreamToString closes the input stream.
     */
    public static String postIdRequest(final int json) {
        HttpURLConnection conn = null;
        OutputStream out = null;
        String result = null;
        try {
            conn = UrlConnections.openConnection(AppConfig.fontUrl);
            conn.setRequestMethod("POST");
            // Example: json 5 gives a form body of id=5&system=android&version= followed by the
            // app's version name.
            String postData = "id=" + json + "&system=android&version=" + Logger2.getVersionName(AppContext.getContext());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length", postData.length() + "");
            // getOutputStream below throws ProtocolException unless doOutput is set first.
            conn.setDoOutput(true);
            out = conn.getOutputStream();
            out.write(postData.getBytes());
            // getResponseCode completes the request and waits for the status line, so it must come
            // after the body has been written.
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                result = readStreamToString(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
            UrlConnections.disconnect(conn);
        }
        return result;
    }

    /**
     * Drains the stream into memory and returns it as text, used by postIdRequest for the font
     * reply.
     */
    public static String readStreamToString(final InputStream in) {
        // Starts as "", so an empty stream or a read failure returns an empty string, not null.
        // Any bytes already read are discarded on failure.
        String result = "";
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until read returns -1 at the end of the stream. Each write
            // copies only the len bytes actually read. Example: a 2500-byte reply takes reads of
            // 1024, 1024 and 452 bytes, with no stale bytes from the buffer.
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
            // Android.
            result = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed even on failure, so passing in hands its ownership to this
            // method.
            IoUtils.closeQuietly(byteArrayOutputStream);
            IoUtils.closeQuietly(in);
        }
        return result;
    }

    /**
     * Posts json through the shared encoder to newBoutiqueBookUrl and returns the reply text. The
     * method applies no encoding itself; whatever happens to the bytes happens inside
     * NetWorker.postJsonDefault.
     */
    public final String encryptWithDefaultKey(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.newBoutiqueBookUrl);
    }

    /**
     * Same call and target as encryptWithDefaultKey: both names lead to encoder.postJsonDefault
     * with newBoutiqueBookUrl.
     */
    public final String encryptWithSessionKey(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.newBoutiqueBookUrl);
    }

    /**
     * Posts to AppConfig.advertisingUrl. Only reportAdStatistics uses it.
     */
    public final String encryptForAdStatistics(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.advertisingUrl);
    }

    /**
     * Posts to AppConfig.composeDocUrl for getComposeDocInfo.
     */
    public final String encryptForComposeDoc(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.composeDocUrl);
    }

    /**
     * Posts to AppConfig.originalBookUrl. Used by book store calls such as getBookListAsync,
     * getBookDetailById, getOrderDate and getRechargeOrderInfo.
     */
    public final String encryptForBookStore(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.originalBookUrl);
    }

    /**
     * Posts to AppConfig.boutiqueBookUrl. Used by getBookList, getBookDetail, getBookDetailCached,
     * collectBooks, getFreeBooks and the subject requests.
     */
    public final String encryptForBookService(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.boutiqueBookUrl);
    }

    /**
     * Posts to AppConfig.booksourceUrl for the custom source list.
     */
    public final String encryptForCustomSource(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.booksourceUrl);
    }

    /**
     * Posts to AppConfig.bookstoreUrl. Used by the subscription, collection, category and document
     * list requests.
     */
    public final String encryptForDocumentService(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.bookstoreUrl);
    }

    /**
     * Posts to AppConfig.newBooksourceUrl for getListByType.
     */
    public final String encryptForTypedList(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.newBooksourceUrl);
    }

    /**
     * Posts to AppConfig.newBookstoreUrl. Used by documentinfo, uploader_documentlist and
     * articlelist.
     */
    public final String encryptForDocumentInfo(final JSONObject json) {
        return encoder.postJsonDefault(json, AppConfig.newBookstoreUrl);
    }

    /**
     * The single NetWorker shared by every post helper and by reportBackStatistics. As an instance
     * field it is initialized while the singleton is constructed, before any method can run, even
     * though it appears last.
     */
    public final NetWorker encoder = new NetWorker();
}
