/*
 * Builds JSON requests for bookstore server actions (lottery, sign-in, feedback, IP lookup and
 * document info), posts them through one BSNetWokerSender and reports the parsed reply to a
 * listener. Every request gets the same head fields from setRequestHead, plus a "body" object
 * holding that call's parameters. All methods but sendFindIp submit their work to one
 * single-thread executor, so those requests run one at a time in call order, off the caller's
 * thread, and their callbacks fire on that worker thread. A top-level "result" of "0000" means
 * success; any other code goes to onError unchanged, and local JSON parse failures report "2000".
 */
package com.pelvetor.network;

import com.pelvetor.bookstore.network.bean.BSDeviceInfo;
import com.pelvetor.bookstore.network.bean.BSDocumentCollection;
import com.pelvetor.comtools.BSTools;
import com.pelvetor.newshelf.sign.SignRecord;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YxNetSendMaker {
	/**
	 * One sender instance is shared by every request this maker sends.
	 */
	private BSNetWokerSender netSend;

	private ExecutorService executorService;

	public YxNetSendMaker() {
		netSend = new BSNetWokerSender();
		// A single worker thread runs submitted tasks in FIFO order, so a later request never
		// starts before an earlier one has finished and called back.
		executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * @param lisLinstener
	 *           回调 status 领取状态 lottery_number 替换的当前数目
	 */
	public void sendUserLottery(final BSNetWokerListener.sendUserLotteryListener lisLinstener,
			final String uid, final int award) {

		// The method returns at once; the outcome arrives only through the listener, on the
		// executor thread.
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				// This runs before setRequestHead on every request, so the head is built only
				// after it has run.
				BSTools.initUserInfo();
				JSONObject request = new JSONObject();
				try {
					// setRequestHead catches its own JSONException, so a failure there never
					// reaches the catch below and the request is still sent.
					setRequestHead(request, "userlottery");
					JSONObject curPage = new JSONObject();
					curPage.put("uid", uid);
					curPage.put("award", award);

					request.put("body", curPage);
					// If the reply is not valid JSON, the JSONObject constructor throws
					// JSONException and the listener gets "2000".
					String jsonString = netSend.postUrl(request, BSTools.BookshopUrlNew);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					// optString returns an empty string when "result" is absent, so such a reply
					// reaches onError with an empty code.
					if ("0000".equals(result)) {
						JSONObject body = jsonResult.optJSONObject("body");
						// optInt yields 0 for a missing or non-numeric field, so an absent status
						// or lottery_number reaches onFinish as 0.
						int status = body.optInt("status");
						int lottery_number = body.optInt("lottery_number");
						lisLinstener.onFinish(status, lottery_number);
					} else {
						lisLinstener.onError(result);
					}
				} catch (JSONException e) {
					lisLinstener.onError("2000");// 本地解析出错
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * @param lisLinstener
	 *           回调 lottery_number 当前抽奖卷总数 lottery_list 当前抽奖卷的文档信息列表 lottery_result
	 *           ：最终抽奖卷的文档
	 */
	public void getLotteryList(final BSNetWokerListener.getLotteryListListener lisLinstener, final String uid) {

		executorService.submit(new Runnable() {

			@Override
			public void run() {
				BSTools.initUserInfo();
				JSONObject request = new JSONObject();
				try {
					setRequestHead(request, "lotterylist");
					JSONObject curPage = new JSONObject();
					curPage.put("uid", uid);

					request.put("body", curPage);
					String jsonString = netSend.postUrl(request, BSTools.BookshopUrlNew);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						ArrayList<Integer> lottery_list = new ArrayList<Integer>();
						JSONObject body = jsonResult.optJSONObject("body");
						JSONArray lottery_list_json = body.optJSONArray("lottery_list");
						int lottery_number = body.optInt("lottery_number");
						int lottery_result = body.optInt("lottery_result");
						// Each entry is read with optInt, so a reply list of [3, 7] becomes [3,
						// 7], and any non-numeric entry becomes 0.
						for (int i = 0; i < lottery_list_json.length(); i++) {
							Integer key = lottery_list_json.optInt(i);
							lottery_list.add(key);
						}
						lisLinstener.onFinish(lottery_number, lottery_list, lottery_result);
					} else {
						lisLinstener.onError(result);
					}
				} catch (JSONException e) {
					lisLinstener.onError("2000");// 本地解析出错
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * @param lisLinstener
	 *           回调 status 签到状态 lottery_number 兑换后的抽奖卷数目
	 */
	public void sendUserSignin(final BSNetWokerListener.sendUserSigninListener lisLinstener, final String uid,
			final int keep_signin) {

		executorService.submit(new Runnable() {

			@Override
			public void run() {
				BSTools.initUserInfo();
				JSONObject request = new JSONObject();
				try {
					setRequestHead(request, "usersignin");
					JSONObject curPage = new JSONObject();
					curPage.put("uid", uid);
					curPage.put("keep_signin", keep_signin);

					request.put("body", curPage);
					String jsonString = netSend.postUrl(request, BSTools.BookshopUrlNew);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						JSONObject body = jsonResult.optJSONObject("body");
						int status = body.optInt("status");
						int lottery_number = body.optInt("lottery_number");
						lisLinstener.onFinish(status, lottery_number);
					} else {
						lisLinstener.onError(result);
					}
				} catch (JSONException e) {
					lisLinstener.onError("2000");// 本地解析出错
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * @param lisLinstener
	 *           回调 当前抽奖卷总数 ， 签到描述 ， 签到状态 date_list 签到情况列表
	 */
	public void getSigninList(final BSNetWokerListener.getSigninListListener lisLinstener, final String uid) {

		executorService.submit(new Runnable() {

			@Override
			public void run() {
				BSTools.initUserInfo();
				JSONObject request = new JSONObject();
				try {
					setRequestHead(request, "signinlist");
					JSONObject curPage = new JSONObject();
					curPage.put("uid", uid);
					request.put("body", curPage);
					String jsonString = netSend.postUrl(request, BSTools.BookshopUrlNew);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						ArrayList<SignRecord> date_list = new ArrayList<SignRecord>();
						JSONObject body = jsonResult.optJSONObject("body");
						// The "date_list" array is read into relative_keywords. Each entry becomes
						// one SignRecord whose last constructor argument is always false.
						JSONArray relative_keywords = body.optJSONArray("date_list");
						int keep_signin = body.optInt("keep_signin");
						int total_signin = body.optInt("total_signin");

						int total_coin = body.optInt("total_coin");
						int month = body.optInt("month");
						int last_day = body.optInt("last_day");
						int today = body.optInt("today");
						String desc = body.optString("desc");

						for (int i = 0; i < relative_keywords.length(); i++) {
							JSONObject key = relative_keywords.optJSONObject(i);
							int signin_day = key.optInt("signin_day");
							boolean isSign = key.optBoolean("isSign");
							int lottery_number = key.optInt("lottery_number");
							// The key is read as "bouns", exactly as written, and must match the
							// name the server sends.
							int bouns = key.optInt("bouns");

							SignRecord signInfo = new SignRecord(signin_day, isSign, lottery_number, bouns, false);
							date_list.add(signInfo);
						}
						// The argument order (keep_signin, total_signin, total_coin, desc, month,
						// last_day, today, list) differs from the order the fields are read, and
						// the listener must follow this order.
						lisLinstener.onFinish(keep_signin, total_signin, total_coin, desc, month, last_day, today,
								date_list);
					} else {
						lisLinstener.onError(result);
					}
				} catch (JSONException e) {
					lisLinstener.onError("2000");// 本地解析出错
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * @param lisLinstener
	 *           回调 status 反馈状态
	 */
	public void sendReport(final BSNetWokerListener.sendReportListener lisLinstener,
			final String uid, final String document_id, final String flag) {

		executorService.submit(new Runnable() {

			@Override
			public void run() {
				BSTools.initUserInfo();
				JSONObject request = new JSONObject();
				try {
					// The type value "feekback" is sent exactly as written, and the server
					// dispatches on it.
					setRequestHead(request, "feekback");
					JSONObject curPage = new JSONObject();
					curPage.put("uid", uid);
					curPage.put("flag", flag);
					curPage.put("document_id", document_id);

					request.put("body", curPage);
					String jsonString = netSend.postUrl(request, BSTools.BookshopUrlNew);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						JSONObject body = jsonResult.optJSONObject("body");
						int status = body.optInt("status");
						lisLinstener.onFinish(status);
					} else {
						lisLinstener.onError(result);
					}
				} catch (JSONException e) {
					lisLinstener.onError("2000");// 本地解析出错
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * @param lisLinstener 回调  ip 查询结果
	 */
	public void sendFindIp(final BSNetWokerListener.sendFindIpListener lisLinstener) {

		// Unlike the other requests, this one runs on the caller's thread: it blocks until postUrl
		// returns, and the listener fires before the method returns.
		BSTools.initUserInfo();
		JSONObject request = new JSONObject();
		try {
			setRequestHead(request, "findip");
			JSONObject curPage = new JSONObject();
			// The body is an empty object, but it is still sent so the request shape stays the
			// same.
			request.put("body", curPage);
			String jsonString = netSend.postUrl(request, BSTools.BookshopUrlNew);
			JSONObject jsonResult = new JSONObject(jsonString);
			String result = jsonResult.optString("result");
			if ("0000".equals(result)) {
				JSONObject body = jsonResult.optJSONObject("body");
				// This "result" is a boolean inside the body, separate from the top-level result
				// code; optBoolean gives false when it is missing.
				boolean re = body.optBoolean("result");
				lisLinstener.onFinish(re);
			} else {
				lisLinstener.onError(result);
			}
		} catch (JSONException e) {
			lisLinstener.onError("2000");// 本地解析出错
			e.printStackTrace();
		}

	}
	/**
	 * @param lisLinstener 回调  总页数， 标题 ，整本 Object
	 */
	public void getDocumentInfo(final BSNetWokerListener.getDocumentInfoListener lisLinstener, final String document_id) {

		executorService.submit(new Runnable() {

			@Override
			public void run() {
				BSTools.initUserInfo();
				JSONObject request = new JSONObject();
				try {
					setRequestHead(request, "documentinfo");
					JSONObject curPage = new JSONObject();
					curPage.put("document_id", document_id);

					request.put("body", curPage);
					// The target is the system property app.server.bookshop (with a built-in
					// default) plus "newbookstore.do", not BookshopUrlNew.
					String jsonString = netSend.postUrl(request, System.getProperty("app.server.bookshop", "https://t.bookshop.example/") + "newbookstore.do");
					JSONObject jsonResult = new JSONObject(jsonString);
					// No result code is checked here. getJSONObject, getInt and getString throw
					// JSONException when a key is missing, so an absent document, page or title
					// reports "2000" instead of defaulting.
					JSONObject document = jsonResult.getJSONObject("document");
					BSDocumentCollection doc = new BSDocumentCollection();
					doc.fillObject(document);
					int page = document.getInt("page");
					String title = document.getString("title");
					lisLinstener.onFinish(page, title, doc);
				} catch (JSONException e) {
					lisLinstener.onError("2000");// 本地解析出错
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Writes the shared head keys into the request, and callers add "body" afterwards. A
	 * JSONException is only printed, so the request may go out with a partly filled head.
	 */
	public void setRequestHead(JSONObject request, String type) {
		try {
			request.put("account", BSTools.ACCOUNT);
			request.put("pwd", BSTools.PWD);
			request.put("engine_id", "Android_BookStore");
			request.put("version", "6.10");
			request.put("type", type);
			// Device details are put as whatever getJsonString returns from the BSDeviceInfo
			// instance.
			request.put("device_info", BSDeviceInfo.getInstannce().getJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
