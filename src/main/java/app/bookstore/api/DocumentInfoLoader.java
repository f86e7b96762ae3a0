/*
 * Sends the sign-in, lottery and user-check requests, each on the BackgroundExecutor, and turns
 * each reply body into the values its Callback2 type takes. Every public method builds a JSON body
 * and hands it to post. post nests the body beside BookStoreApi's common parameters for the
 * request type, passes the envelope to encryptWithDefaultKey and parses the returned string as the
 * reply. A null from post means the callback has already been told, so the caller only stops.
 * Callbacks are invoked on the executor's thread, so a caller touching views must switch threads
 * itself.
 */
package app.bookstore.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.model.ItemInfo;
import executor.BackgroundExecutor;

/**
 * Sign-in, lottery and user-check requests (newboutiquebook.do, the BookStoreApi envelope).
 * Results arrive on a worker thread.
 * A reply other than "0000" goes to onError with its result code, any other failure with "error".
 */
public class DocumentInfoLoader {

    /**
     * Shared BookStoreApi instance; post uses it both for the common parameters and for sending.
     */
    final BookStoreApi api = BookStoreApi.getInstance();

    /**
     * Draws a lottery; lotteryDay is sent for type "1" only. Delivers status and lottery_number.
     */
    public void drawLottery(final Callback2.RangeCallback callback, final String uid, final String type,
                            final int lotteryDay, final int award) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", uid);
                    body.put("type", type);
                    if ("1".equals(type)) {
                        body.put("lottery_day", lotteryDay);
                    }
                    body.put("award", award);
                    // When post returns null it has already passed the result code to onError, so
                    // nothing more is delivered.
                    JSONObject reply = post("userlottery", body, callback);
                    if (reply != null) {
                        // optInt gives 0 for a missing field, so a reply without lottery_number
                        // reports 0 rather than failing.
                        callback.onRange(reply.optInt("status"), reply.optInt("lottery_number"));
                    }
                } catch (Exception e) {
                    callback.onError("error");
                }
            }
        });
    }

    /**
     * The prizes of a lottery: lottery_number, lottery_list and lottery_result.
     */
    public void requestLottery(final Callback2.IntListCallback callback, final String uid, final String type,
                               final int lotteryDay) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", uid);
                    body.put("type", type);
                    if ("1".equals(type)) {
                        body.put("lottery_day", lotteryDay);
                    }
                    JSONObject reply = post("lotterylist", body, callback);
                    if (reply != null) {
                        ArrayList<Integer> prizes = new ArrayList<Integer>();
                        JSONArray array = reply.optJSONArray("lottery_list");
                        // A missing lottery_list gives an empty list. A non-numeric entry becomes
                        // 0 through optInt, so list positions stay aligned with the server's
                        // array.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            prizes.add(array.optInt(i));
                        }
                        // The lottery number is passed first, then the prize list, then
                        // lottery_result, each defaulting to 0 when absent.
                        callback.onIntList(reply.optInt("lottery_number"), prizes, reply.optInt("lottery_result"));
                    }
                } catch (Exception e) {
                    callback.onError("error");
                }
            }
        });
    }

    /**
     * Signs in (type 1 today, type 2 a past day). Delivers status and lottery_number.
     */
    public void requestSign(final Callback2.IntPairCallback callback, final String uid, final int type,
                            final int signinDay, final int keepSignin) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", uid);
                    body.put("type", type);
                    body.put("signin_day", signinDay);
                    body.put("keep_signin", keepSignin);
                    JSONObject reply = post("usersignin", body, callback);
                    if (reply != null) {
                        callback.onIntPair(reply.optInt("status"), reply.optInt("lottery_number"));
                    }
                } catch (Exception e) {
                    callback.onError("error");
                }
            }
        });
    }

    /**
     * This month's sign-in record. Each date_list entry becomes an ItemInfo: signin_day as id,
     * lottery_number as offset, bouns (the key as the server spells it) as length, isSign as
     * visible and reSign as enabled.
     */
    public void requestSignInfo(final Callback2.DetailedCallback callback, final String uid) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("uid", uid);
                    JSONObject reply = post("signinlist", body, callback);
                    if (reply != null) {
                        ArrayList<ItemInfo> days = new ArrayList<ItemInfo>();
                        JSONArray array = reply.optJSONArray("date_list");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            // A date_list entry that is not an object makes optJSONObject return
                            // null, and the next line then throws, which ends in onError("error").
                            JSONObject day = array.optJSONObject(i);
                            ItemInfo item = new ItemInfo();
                            item.id = day.optInt("signin_day");
                            item.offset = day.optInt("lottery_number");
                            item.length = day.optInt("bouns");
                            item.visible = day.optBoolean("isSign");
                            item.enabled = day.optBoolean("reSign");
                            days.add(item);
                        }
                        // Missing numbers arrive as 0 and a missing desc as an empty string,
                        // because of the opt defaults.
                        callback.onDetailed(reply.optInt("keep_signin"), reply.optInt("total_signin"),
                                reply.optInt("total_coin"), reply.optString("desc"), reply.optInt("month"),
                                reply.optInt("last_day"), reply.optInt("today"), days,
                                reply.optInt("resign_number"));
                    }
                } catch (Exception e) {
                    callback.onError("error");
                }
            }
        });
    }

    /**
     * Whether the server takes this user for a registered one (findip, body "result").
     */
    public void checkDocinUser(final Callback2.FlagCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // findip needs no fields of its own, but the empty object still goes under
                    // "body" beside the common parameters.
                    JSONObject reply = post("findip", new JSONObject(), callback);
                    if (reply != null) {
                        callback.onFlag(reply.optBoolean("result"));
                    }
                } catch (Exception e) {
                    callback.onError("error");
                }
            }
        });
    }

    /**
     * Posts one request and returns the reply body, or reports the result code and returns null.
     */
    JSONObject post(String type, JSONObject body, Callback2 callback) throws Exception {
        // The envelope holds the common parameters that BookStoreApi adds for this request type,
        // with the caller's body nested under "body".
        JSONObject param = new JSONObject();
        api.addCommonParams(param, type);
        param.put("body", body);
        // Text that is not a JSON object makes this constructor throw JSONException, which each
        // calling Runnable turns into onError("error").
        JSONObject reply = new JSONObject(api.encryptWithDefaultKey(param));
        String result = reply.optString("result");
        // Any code but "0000" is passed to onError as is; a reply without a result field gives an
        // empty string here.
        if (!"0000".equals(result)) {
            callback.onError(result);
            return null;
        }
        // optJSONObject returns null when "body" is missing or is not an object.
        return reply.optJSONObject("body");
    }
}
