/*
 * Sends the app's lottery, sign-in, feedback, IP-check and document-info requests as JSON posts
 * and reports each outcome through a typed callback. Every request is built the same way: refresh
 * the login state, let putCommonParams stamp the account, token, client id, version, request key
 * and device info onto the top-level object, put the method's arguments under "body", post it with
 * the shared requester, then parse the reply text. All but getDocumentInfo treat a top-level
 * "result" of "0000" as success and read the reply's "body"; any other code goes to onError
 * unchanged. Except for findIp, the work runs on the shared main pool, so callbacks fire on a pool
 * thread rather than the caller's.
 */
package com.pelvetor.network;

import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.network.download.TaskExecutor;
import com.pelvetor.network.model.DeviceInfo;
import com.pelvetor.network.pool.ThreadPools;
import com.pelvetor.newshelf.sign.SignRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Posts a JSON object to a URL and returns the reply text; this one instance serves every
     * request this client makes.
     */
    private BSNetWokerSender requester;

    /**
     * Pool from ThreadPools that runs the asynchronous requests; findIp does not use it.
     */
    private TaskExecutor executor;

    public ApiClient() {
        requester = new BSNetWokerSender();
        executor = ThreadPools.getMainPool();
    }

    /**
     * 抽奖
     *
     * @param callback 回调
     * @param uid 用户ID
     * @param type 类型
     * @param lotteryDay 抽奖天数，type 为 "1" 时提交
     * @param award 奖励
     */
    public void drawLottery(final NetCallback.IntPairCallback2 callback, final String uid,
            final String type, final int lotteryDay, final int award) {
        // Returns at once; building the request, posting, parsing and the callback all happen
        // later on the pool.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs before putCommonParams, which reads DocinConfig.userId and userToken, so
                // the request carries the login state as just refreshed.
                DocinConfig.refreshLoginState();
                JSONObject jsonObject = new JSONObject();
                try {
                    putCommonParams(jsonObject, "userlottery");
                    JSONObject param = new JSONObject();
                    param.put("uid", uid);
                    param.put("type", type);
                    // lottery_day is sent only for type "1"; with type "2" the body holds just
                    // uid, type and award, and lotteryDay is ignored.
                    if ("1".equals(type)) {
                        param.put("lottery_day", lotteryDay);
                    }
                    param.put("award", award);
                    jsonObject.put("body", param);
                    // Every request here except getDocumentInfo posts to newBoutiqueBookUrl; they
                    // differ only in the "type" key set by putCommonParams (here "userlottery")
                    // and in the body.
                    String result = requester.postUrl(jsonObject, DocinConfig.newBoutiqueBookUrl);
                    JSONObject objJsonObject = new JSONObject(result);
                    String errCode = objJsonObject.optString("result");
                    // Only "0000" counts as success; any other code, including the empty string
                    // optString returns when "result" is missing, is passed to onError as is.
                    if ("0000".equals(errCode)) {
                        JSONObject resultObj = objJsonObject.optJSONObject("body");
                        // optInt yields 0 for a missing key, so a reply lacking status or
                        // lottery_number reports 0 instead of failing.
                        int status = resultObj.optInt("status");
                        int lotteryNum = resultObj.optInt("lottery_number");
                        callback.onData(status, lotteryNum);
                    } else {
                        callback.onError(errCode);
                    }
                } catch (JSONException e) {
                    callback.onError("2000");// 本地解析出错
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取奖券列表
     *
     * @param callback 回调
     * @param uid 用户ID
     * @param type 类型
     * @param lotteryDay 抽奖天数，type 为 "1" 时提交
     */
    public void getLotteryList(final NetCallback.IntListIntCallback callback, final String uid,
            final String type,
            final int lotteryDay) {
        // Queued on the same pool as the other requests; the call returns before the list is
        // fetched.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                DocinConfig.refreshLoginState();
                JSONObject jsonObject = new JSONObject();
                try {
                    putCommonParams(jsonObject, "lotterylist");
                    JSONObject param = new JSONObject();
                    param.put("uid", uid);
                    param.put("type", type);
                    // As in drawLottery, lottery_day is sent only when type is "1".
                    if ("1".equals(type)) {
                        param.put("lottery_day", lotteryDay);
                    }
                    jsonObject.put("body", param);
                    String result = requester.postUrl(jsonObject, DocinConfig.newBoutiqueBookUrl);
                    JSONObject objJsonObject = new JSONObject(result);
                    String errCode = objJsonObject.optString("result");
                    if ("0000".equals(errCode)) {
                        ArrayList<Integer> lotteryInfos = new ArrayList<Integer>();
                        JSONObject resultObj = objJsonObject.optJSONObject("body");
                        // lottery_list is read as plain integers; a non-numeric element becomes 0
                        // through optInt, so the list keeps the reply's length.
                        JSONArray jsonArray = resultObj.optJSONArray("lottery_list");
                        int lotteryNum = resultObj.optInt("lottery_number");
                        int lotteryResult = resultObj.optInt("lottery_result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            lotteryInfos.add(jsonArray.optInt(i));
                        }
                        // For a body with lottery_number 3, lottery_list [5, 10] and
                        // lottery_result 1, the callback receives (3, [5, 10], 1).
                        callback.onData(lotteryNum, lotteryInfos, lotteryResult);
                    } else {
                        callback.onError(errCode);
                    }
                } catch (JSONException e) {
                    callback.onError("2000");// 本地解析出错
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 签到
     *
     * @param callback 回调
     * @param uid 用户ID
     * @param signinDay 签到天数
     * @param keepSignin 连续签到天数
     * @param type 类型
     */
    public void signIn(final NetCallback.IntPairCallback callback, final String uid, final int type,
            final int signinDay,
            final int keepSignin) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DocinConfig.refreshLoginState();
                JSONObject jsonObject = new JSONObject();
                try {
                    putCommonParams(jsonObject, "usersignin");
                    JSONObject param = new JSONObject();
                    param.put("uid", uid);
                    // type is an int for sign-in, while the lottery requests send it as a string.
                    param.put("type", type);
                    param.put("signin_day", signinDay);
                    param.put("keep_signin", keepSignin);
                    jsonObject.put("body", param);
                    String result = requester.postUrl(jsonObject, DocinConfig.newBoutiqueBookUrl);
                    JSONObject objJsonObject = new JSONObject(result);
                    String errCode = objJsonObject.optString("result");
                    if ("0000".equals(errCode)) {
                        JSONObject resultObj = objJsonObject.optJSONObject("body");
                        int statusNum = resultObj.optInt("status");
                        int lotteryNum = resultObj.optInt("lottery_number");
                        callback.onData(statusNum, lotteryNum);
                    } else {
                        callback.onError(errCode);
                    }
                } catch (JSONException e) {
                    callback.onError("2000");// 本地解析出错
                    e.printStackTrace();
                } catch (Exception e) {
                    callback.onError("");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取签到列表
     *
     * @param callback 回调
     * @param uid 用户ID
     */
    public void getSignInList(final NetCallback.IntBatchCallback callback, final String uid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DocinConfig.refreshLoginState();
                JSONObject jsonObject = new JSONObject();
                try {
                    putCommonParams(jsonObject, "signinlist");
                    JSONObject param = new JSONObject();
                    param.put("uid", uid);
                    jsonObject.put("body", param);
                    String result = requester.postUrl(jsonObject, DocinConfig.newBoutiqueBookUrl);
                    JSONObject objJsonObject = new JSONObject(result);
                    String errCode = objJsonObject.optString("result");
                    if ("0000".equals(errCode)) {
                        ArrayList<SignRecord> data = new ArrayList<SignRecord>();
                        JSONObject resultObj = objJsonObject.optJSONObject("body");
                        // date_list holds one object per day; its entries become SignRecord
                        // objects in reply order.
                        JSONArray jsonArray = resultObj.optJSONArray("date_list");
                        int keepSign = resultObj.optInt("keep_signin");
                        int totalSign = resultObj.optInt("total_signin");
                        int totalGold = resultObj.optInt("total_coin");
                        int month = resultObj.optInt("month");
                        int lastday = resultObj.optInt("last_day");
                        int today = resultObj.optInt("today");
                        int signAga = resultObj.optInt("resign_number");
                        String sign_ageing_desc = resultObj.optString("desc");
                        // Each entry maps signin_day, isSign, lottery_number, bouns and reSign;
                        // the SignRecord constructor takes the re-sign flag last, after the coin
                        // amount.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject element = jsonArray.optJSONObject(i);
                            int day = element.optInt("signin_day");
                            boolean signed = element.optBoolean("isSign");
                            boolean signAgaing = element.optBoolean("reSign");
                            int lottery = element.optInt("lottery_number");
                            int gold = element.optInt("bouns");
                            data.add(new SignRecord(day, signed, lottery, gold, signAgaing));
                        }
                        // The callback takes the values in a fixed order: streak, total sign-ins,
                        // total coins, desc text, month, last day, today, the per-day list, then
                        // the re-sign count.
                        callback.onData(keepSign, totalSign, totalGold, sign_ageing_desc, month,
                                lastday, today, data, signAga);
                    } else {
                        callback.onError(errCode);
                    }
                } catch (JSONException e) {
                    callback.onError("2000");// 本地解析出错
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param callback 回调
     * @param uid 用户ID
     * @param flag 标记
     * @param documentId 文档ID
     */
    public void sendFeedback(final NetCallback.IntCallback4 callback, final String uid, final String documentId,
            final String flag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DocinConfig.refreshLoginState();
                JSONObject jsonObject = new JSONObject();
                try {
                    putCommonParams(jsonObject, "feekback");
                    JSONObject param = new JSONObject();
                    param.put("uid", uid);
                    param.put("flag", flag);
                    param.put("document_id", documentId);
                    jsonObject.put("body", param);
                    String result = requester.postUrl(jsonObject, DocinConfig.newBoutiqueBookUrl);
                    JSONObject objJsonObject = new JSONObject(result);
                    String errCode = objJsonObject.optString("result");
                    if ("0000".equals(errCode)) {
                        JSONObject resultObj = objJsonObject.optJSONObject("body");
                        int status = resultObj.optInt("status");
                        // Only the integer status of the reply is reported.
                        callback.onData(status);
                    } else {
                        callback.onError(errCode);
                    }
                } catch (JSONException e) {
                    callback.onError("2000");// 本地解析出错
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同步请求 findip 接口
     * 
     * @param callback 回调
     */
    public void findIp(final NetCallback.BoolCallback callback) {
        // Runs on the caller's thread instead of the pool, so it returns only after the callback
        // has fired.
        DocinConfig.refreshLoginState();
        JSONObject jsonObject = new JSONObject();
        try {
            putCommonParams(jsonObject, "findip");
            // 加入请求参数
            JSONObject param = new JSONObject();
            // The body is an empty object; only the common parameters identify this request.
            jsonObject.put("body", param);
            String result = requester.postUrl(jsonObject, DocinConfig.newBoutiqueBookUrl);
            JSONObject objJsonObject = new JSONObject(result);
            String errCode = objJsonObject.optString("result");
            if ("0000".equals(errCode)) {
                JSONObject resultObj = objJsonObject.optJSONObject("body");
                // This "result" lives inside the reply body and is a boolean, separate from the
                // top-level "result" status code checked above.
                boolean status = resultObj.optBoolean("result");
                callback.onData(status);
            } else {
                callback.onError(errCode);
            }
        } catch (Exception e) {
            callback.onError("error");
            e.printStackTrace();
        }
    }

    /**
     * 获取文档信息
     * 
     * @param documentId 文档ID
     * @param callback 回调
     */
    public void getDocumentInfo(final NetCallback.IntStringDocumentCallback callback, final String documentId) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                DocinConfig.refreshLoginState();
                JSONObject jsonObject = new JSONObject();
                try {
                    putCommonParams(jsonObject, "documentinfo");
                    JSONObject param = new JSONObject();
                    param.put("document_id", documentId);
                    jsonObject.put("body", param);
                    // Goes to newBookstoreUrl, unlike the other requests.
                    String result = requester.postUrl(jsonObject, DocinConfig.newBookstoreUrl);
                    JSONObject objJsonObject = new JSONObject(result);
                    // No "result" code is checked; getJSONObject throws when "document" is
                    // missing, which sends "error" to onError instead of a server code.
                    JSONObject resultObj = objJsonObject.getJSONObject("document");
                    BookDocument bc = new BookDocument();
                    bc.fillObject(resultObj);
                    // getInt and getString throw when page or title is missing, so such a document
                    // is reported as an error even though bc was already filled.
                    int totalpage = resultObj.getInt("page");
                    String title = resultObj.getString("title");
                    callback.onData(totalpage, title, bc);
                } catch (JSONException e) {
                    callback.onError("error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加默认参数
     * 
     * @param jsonObject 参数
     * @param type 接口KEY
     */
    public void putCommonParams(JSONObject jsonObject, String type) {
        // Changes the given object in place, adding six top-level keys; callers add "body"
        // afterwards.
        try {
            jsonObject.put("account", DocinConfig.userId);
            jsonObject.put("pwd", DocinConfig.userToken);
            jsonObject.put("engine_id", "Android_BookStore");
            jsonObject.put("version", "7.00");
            jsonObject.put("type", type);
            // Device info is rebuilt from DeviceInfo's shared instance on each call, so the screen
            // size is read at request time.
            jsonObject.put("device_info", DeviceInfo.getInstannce().getJsonString());
        } catch (JSONException e) {
            // A failure here is only logged, so the request is still posted with whichever keys
            // were added before it.
            e.printStackTrace();
        }
    }
}
