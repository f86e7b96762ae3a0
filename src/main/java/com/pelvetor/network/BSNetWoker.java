/*
 * Sends bookstore, subscription, purchase, font, plugin and statistics requests as JSON posts, and
 * most public methods do their work on a new background thread so the caller returns at once. Each
 * JSON request gets common header fields read from static user and device state in BSTools,
 * BSDeviceInfo and CloudUserControler, so that state is refreshed first, either by initUserInfo
 * and initBSDeviceInfo directly or through initRequestHeader. The private post helpers differ only
 * in the target URL and all hand the request to the one shared BSNetWokerSender. The reply text
 * then goes either to a BSJsonParser routine or to inline parsing, where a top-level result of
 * "0000" means success and any other code is passed to onError. Font lookups instead use plain
 * form posts over HttpURLConnection, with readInputStream turning the response body into a string.
 */
package com.pelvetor.network;

import android.content.Context;

import com.pelvetor.bookshop.entity.DocumentSubscribeInfo;
import com.pelvetor.bookshop.entity.DocumentSubscribeMove;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookstore.network.bean.BSAppInfo;
import com.pelvetor.bookstore.network.bean.BSCollectionDocument;
import com.pelvetor.bookstore.network.bean.BSDeviceInfo;
import com.pelvetor.bookstore.network.bean.BSDocumentCollection;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.comtools.BSJsonParser;
import com.pelvetor.comtools.BSTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.comtools.OpenUdidManager;
import com.pelvetor.docinreaderx3.DocinApplication;
import app.stats.ActionRecord;
import com.pelvetor.statistics.bean.EventData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSNetWoker {
	/**
	 * Held only so initRequestHeader can pass it to OpenUdidManager.sync; the older-style methods
	 * that build headers by hand do not use it.
	 */
	private Context context;
	/**
	 * One sender per BSNetWoker, so every thread started from this object calls postUrl on this
	 * same instance, possibly at the same time when requests overlap.
	 */
	private BSNetWokerSender netWokerSender = new BSNetWokerSender();

	public BSNetWoker(Context context) {
		this.context = context;
	}

	/**
	 * Posts to BSTools.BookshopUrlNew, the same URL postPluginUrl uses; recharge, VIP, purchase,
	 * account-info and back-statistics requests go here.
	 */
	private String postBookShopUrlDocinNew(JSONObject request) {
		return netWokerSender.postUrl(request, BSTools.BookshopUrlNew);
	}
	/**
	 * Posts to BSTools.BookshopUrl, used by book detail, channel, boutique, free-book, subject,
	 * book-list, download-URL, collect and action-event requests.
	 */
	private String postBookShopUrlDocin(JSONObject request) {
		return netWokerSender.postUrl(request, BSTools.BookshopUrl);
	}
	/**
	 * The target is rebuilt on every call from the system property "app.server.bookshop", or a
	 * built-in base when that property is unset, with a fixed servlet path appended, so a property
	 * changed at runtime affects later requests.
	 */
	private String postNewBookShopUrlHK(JSONObject request) {
		return netWokerSender.postUrl(request, System.getProperty("app.server.bookshop", "https://www.bookshop.example/") + "OpenSource/newbooksource.do");
	}
	/**
	 * Posts to BSTools.NewBookshopUrl; the document-list and search-list methods choose between
	 * this and the property-based URL by their sort value.
	 */
	private String postNewBookShopUrl_Docin(JSONObject request) {
		return netWokerSender.postUrl(request, BSTools.NewBookshopUrl);
	}
	/**
	 * Shares BSTools.GoldExchangeUrl with postAppUrl, so gold-exchange, code-verification and
	 * app-list requests all reach one endpoint and differ only by their "type" field.
	 */
	private String postGoldExchangeUrl(JSONObject request) {
		return netWokerSender.postUrl(request, BSTools.GoldExchangeUrl);
	}

	private String postPluginUrl(JSONObject request) {
		return netWokerSender.postUrl(request, BSTools.BookshopUrlNew);
	}

	/**
	 * Posts to BSTools.BSUrl, the endpoint for collection, category, document list, subscription
	 * management and notification registration.
	 */
	private String postBookStoreUrl(JSONObject request) {
		return netWokerSender.postUrl(request, BSTools.BSUrl);
	}

	/**
	 * Posts to BSTools.BSourceUrl, used by the custom book source list and the old recommended
	 * source request.
	 */
	private String postBookSourceUrl(JSONObject request) {
		return netWokerSender.postUrl(request, BSTools.BSourceUrl);
	}

	private String postAppUrl(JSONObject request) {
		return netWokerSender.postUrl(request, BSTools.GoldExchangeUrl);
	}
	

	/**
	 * Asks which of the given document ids are collected and reports them as BSCollectionDocument
	 * objects together with the reply's state string; passing no ids sends an empty "document_ids"
	 * array.
	 */
	public void getCollection(final BSNetWokerListener.GetCollectionListener lisLinstener,
			final String... document_ids) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// initUserInfo must run before isLogin, ACCOUNT and PWD are read below, since
				// those static fields are what it refreshes.
				BSTools.initUserInfo();
				String loginType;
				// The body "type" tells the endpoint whether a logged-in account is sending: "1"
				// when BSTools.isLogin is set, "2" otherwise.
				if (BSTools.isLogin) {
					loginType = "1";
				} else {
					loginType = "2";
				}
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "collection");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());

					JSONObject body = new JSONObject();
					JSONArray documentIds = new JSONArray();
					// Ids keep their call order in the JSON array, e.g. getCollection(l, "a", "b")
					// sends ["a","b"].
					for (int i = 0; i < document_ids.length; i++) {
						documentIds.put(document_ids[i]);
					}
					body.put("document_ids", documentIds);
					body.put("type", loginType);
					request.put("body", body);

					String jsonString = postBookStoreUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					// optString gives "" when "result" is missing, so a reply without it falls to
					// the else branch and reaches onError as "".
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						String state = jsonResult.optJSONObject("body")
								.optString("state");
						JSONArray documents = jsonResult
								.optJSONObject("body").optJSONArray(
										"documents");
						ArrayList<BSCollectionDocument> infos = new ArrayList<BSCollectionDocument>();
						// optJSONObject returns null for an entry that is not an object, and that
						// null is what fillObject then receives.
						for (int i = 0; i < documents.length(); i++) {
							BSCollectionDocument collectionDocument = new BSCollectionDocument();
							collectionDocument.fillObject(documents
									.optJSONObject(i));
							infos.add(collectionDocument);
						}
						lisLinstener.onFinish(infos,state);
					} else {
						lisLinstener.onError(result);
						lisLinstener.onCollectError(document_ids);
					}

				} catch (JSONException e) {
					// An empty code reports a reply that could not be parsed as JSON or a failure
					// while building the request.
					lisLinstener.onError("");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches the app list for body platform "3"; unlike most requests here it sends no account or
	 * password fields, only engine, version, type and device info.
	 */
	public void getApplist(final BSNetWokerListener.GetAppListListener lisLinstener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "applist");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject body = new JSONObject();
					body.put("platform", "3");
					request.put("body", body);
					String jsonString = postAppUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						ArrayList<BSAppInfo> infos = new ArrayList<BSAppInfo>();
						JSONArray appInfo_lists = jsonResult.optJSONObject(
								"body").optJSONArray("applist");
						for (int i = 0; i < appInfo_lists.length(); i++) {
							BSAppInfo info = new BSAppInfo();
							// getJSONObject throws JSONException for an entry that is not an
							// object, so one bad entry abandons the whole list and the catch below
							// reports onError("").
							info.fillObject(appInfo_lists.getJSONObject(i));
							infos.add(info);
						}
						lisLinstener.onFinish(infos);
					} else {
						lisLinstener.onError(result);
					}

				} catch (JSONException e) {
					lisLinstener.onError("");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests the custom book source list with an empty body and leaves result checking and
	 * callbacks to parseDIYBookSourceListJSON.
	 */
	public void getDIYBookSourceList(final BSNetWokerListener.GetDIYBookSourceListListener listener) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "customsourcelist");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					request.put("body", bodyObject);
					String jsonString = postBookSourceUrl(request);
					BSJsonParser
							.parseDIYBookSourceListJSON(jsonString, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void getDocumentCategoryList(
			final BSNetWokerListener.GetDocumentCategoryListener linstener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				// initBSDeviceInfo refreshes the BSDeviceInfo singleton before getJsonString reads
				// it into "device_info".
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "documentcategory");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					// In org.json, put with a null value removes the key, so this body goes out as
					// an empty object.
					bodyObject.put("category_timestamp", null);
					request.put("body", bodyObject);
					String jsonString = postBookStoreUrl(request);
					BSJsonParser.parseDocumentCategoryListJSON(false,
							jsonString, linstener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * functionType is sent as the request "type", so one method serves whatever hot-list kind the
	 * caller names; replies are parsed by parseBookshopHotMainListJSON.
	 */
	public void getBookshopHotMainList(
			final BSNetWokerListener.GetBookshopHotMainListListener listener,
			final String functionType) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseBookshopHotMainListJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Same request shape as getBookshopHotMainList, only the parser differs, so the caller's
	 * functionType alone picks which category list comes back.
	 */
	public void getBookshopBookCategoryList(
			final BSNetWokerListener.GetBookshopBookCategoryListListener listener,
			final String functionType) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseBookshopBookCategoryListJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends the caller's category type and keyword and passes the reply to
	 * parseSearchRelativeKeywordListJSON.
	 */
	public void getSearchRelativeKeywordList(
			final BSNetWokerListener.GetSearchRelativeKeywordListListener listener,
			final String functionType, final String type, final String keyword) {

		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					// The keyword is URL-encoded as UTF-8 before it goes into the JSON, e.g. "a b"
					// is sent as "a+b"; a null keyword makes encode throw, which the catch below
					// prints with no callback.
					bodyObject.put("keyword",
							URLEncoder.encode(keyword, "UTF-8"));
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseSearchRelativeKeywordListJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends only the search type in the body; the recommended-keyword parser produces the listener
	 * calls.
	 */
	public void getSearchRecommendKeywordList(
			final BSNetWokerListener.GetSearchRecommendKeywordListListener listener,
			final String functionType, final String type) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseSearchRecommendKeywordListJSON(
							jsonString, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Identical request to getSearchRecommendKeywordList; only the parser and listener type
	 * differ.
	 */
	public void getSearchHotKeywordList(
			final BSNetWokerListener.GetSearchHotKeywordListListener listener,
			final String functionType, final String type) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseSearchHotKeywordListJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Loads one page of book documents; cur_page goes out as a JSON number and keywords
	 * URL-encoded as UTF-8.
	 */
	public void getBookshopBookDocumentList(
			final BSNetWokerListener.GetBookshopBookDocumentListListener listener,
			final String functionType, final String type,
			final int cur_page, final String sort,
			final String keywords, final String channel_id,
			final String category_id) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					bodyObject.put("cur_page", cur_page);
					bodyObject.put("sort", sort);
					bodyObject.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
					bodyObject.put("channel_id", channel_id);
					bodyObject.put("category_id", category_id);
					request.put("body", bodyObject);
					String jsonString = "";
					// The sort value picks the endpoint: "3" goes to the property-based URL, any
					// other value to NewBookshopUrl; a null sort throws here and is only printed.
					if (sort.equals("3")) {
						jsonString = postNewBookShopUrlHK(request);
					} else {
						jsonString = postNewBookShopUrl_Docin(request);
					}
					BSJsonParser.parseBookshopBookDocumentListJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds exactly the request of getBookshopBookDocumentList, including the sort-based endpoint
	 * choice, but parses the reply with the search-specific parser and listener.
	 */
	public void getBookshopBookListForSearch(
			final BSNetWokerListener.GetBookshopBookListListenerForSearch listener,
			final String functionType, final String type,
			final int cur_page, final String sort,
			final String keywords, final String channel_id,
			final String category_id) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					bodyObject.put("cur_page", cur_page);
					bodyObject.put("sort", sort);
					bodyObject.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
					bodyObject.put("channel_id", channel_id);
					bodyObject.put("category_id", category_id);
					request.put("body", bodyObject);
					String jsonString = "";
					if (sort.equals("3")) {
						jsonString = postNewBookShopUrlHK(request);
					} else {
						jsonString = postNewBookShopUrl_Docin(request);
					}
					BSJsonParser.parseBookshopBookListJSONForSearch(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Unlike the other functionType-driven requests, this one always posts to NewBookshopUrl
	 * whatever the type.
	 */
	public void getDocinActiveMsg(
			final BSNetWokerListener.GetBookshopActiveMsgListener listener,
			final String functionType, final String type) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					request.put("body", bodyObject);
					
					String jsonString = postNewBookShopUrl_Docin(request);
					BSJsonParser.parseBookshopActiveMsgJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reports a book complaint, with the book name URL-encoded as UTF-8 and the caller's openUDID
	 * placed into the device info object.
	 */
	public void sendUserComplaints(
			final BSNetWokerListener.BookshopUserComplaintsListener listener,
			final String functionType, final String type,
			final String book_id, final String book_name, final String openUDID) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString().put("openUDID", openUDID));
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					bodyObject.put("book_id", book_id);
					bodyObject
							.put("book_name", URLEncoder.encode(book_name, "UTF-8"));
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseBookshopUserComplaints(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Requests one page of the shudan channel list; the page number is sent as a JSON number.
	 */
	public void getBookshopShudanChannelList(
			final BSNetWokerListener.GetBookshopShudanListListener listener,
			final String functionType, final int cur_page) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", functionType);
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("cur_page", cur_page);
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseBookshopShudanChannelListJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The request type is fixed to "shudandetail"; only the shudan id varies.
	 */
	public void getBookshopShudanDetail(
			final BSNetWokerListener.GetBookshopShudanDetailListener listener,
			final String shudan_id) {
		new Thread() {
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "shudandetail");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("shudan_id", shudan_id);
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseBookshopShudanDetailJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Loads one page of documents for a subscription and category and returns the page info plus
	 * the document list; here cur_page is a String, so it is sent as JSON text, not a number.
	 */
	public void getBookshopDocumentsList(
			final BSNetWokerListener.GetDocumentsListListener linstener, final String type,
			final String cur_page, final String subscribe_id,
			final String category_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "documentlist");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("cur_page", cur_page);
					body.put("subscribe_id", subscribe_id);
					body.put("category_id", category_id);
					request.put("body", body);
					String jsonString = postBookStoreUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						// Both page_info and documents come from the reply body; when page_info is
						// missing, fillObject receives null.
						JSONObject pageJO = jsonResult.optJSONObject("body")
								.optJSONObject("page_info");
						JSONArray listJA = jsonResult.optJSONObject("body")
								.optJSONArray("documents");

						PageInfo pageInfo = new PageInfo();
						pageInfo.fillObject(pageJO);

						ArrayList<BSDocumentCollection> documentList = new ArrayList<BSDocumentCollection>();
						for (int i = 0; i < listJA.length(); i++) {
							BSDocumentCollection document = new BSDocumentCollection();

							document.fillObject(listJA.optJSONObject(i));
							documentList.add(document);
						}
						linstener.onFinish(pageInfo, documentList);
					} else {
						linstener.onError(result);
					}
				} catch (Exception e) {
					linstener.onError("");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests the subscription list, passing the last stored timestamp for this list so the reply
	 * can be measured against it.
	 */
	public void getDocumentSubscribeList(
			final BSNetWokerListener.GetDocumentSubscribeList listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "subscribelist");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject subscribe_timestamp = new JSONObject();
					CloudUserControler userControler = new CloudUserControler(
							DocinApplication.getInstance());
					// "-1" stands for no logged-in user, so anonymous and logged-in timestamps are
					// kept apart by the uid key.
					String uid = "-1";
					if (userControler.isLogin()) {
						uid = userControler.ID;
					}
					// The stored timestamp is keyed by the list name "subscribelist" and the uid,
					// so switching accounts reads a different stored value.
					String time = BSTools.getLastCategoryTimestamp(
							DocinApplication.getInstance()
									.getApplicationContext(),
							"subscribelist", uid);
					subscribe_timestamp.put("subscribe_timestamp", time);
					request.put("body", subscribe_timestamp);
					String jsonString = postBookStoreUrl(request);
					BSJsonParser.parseBookshopSubscribeInfoJSON(jsonString,
							listener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests one page of the refined list for the given type; parsing and callbacks are left to
	 * parseDocumentBotiqueInfoJSON.
	 */
	public void getDocumentBoutiqueList(
			final BSNetWokerListener.GetDocumentSubscribeBoutiqueListener linstener,
			final int cur_page, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "refinedlist");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject curPage = new JSONObject();
					curPage.put("type", type);
					curPage.put("cur_page", cur_page);
					request.put("body", curPage);
					String jsonString = postBookStoreUrl(request);
					BSJsonParser.parseDocumentBotiqueInfoJSON(jsonString,
							linstener);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests the subscription category list with an empty body.
	 */
	public void getDocumentSubscribeCategoryList(
			final BSNetWokerListener.GetDocumentSubscribeCategoryListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "subscribecategory");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject body = new JSONObject();
					request.put("body", body);
					String jsonString = postBookStoreUrl(request);
					BSJsonParser.parseDocumentSubscribeCategoryListJSON(
							jsonString, listener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Adds one or more subscriptions and, on success, returns the server's subscription info list
	 * with the state.
	 */
	public void addDocumentSubscribeCategory(
			final BSNetWokerListener.AddDocumentSubscribeCategoryListener listener,
			final String... subscribe_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "subscribeadd");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject body = new JSONObject();
					JSONArray subscribeIdJA = new JSONArray();
					for (int i = 0; i < subscribe_id.length; i++) {
						subscribeIdJA.put(subscribe_id[i]);
					}
					body.put("subscribe_add_list", subscribeIdJA);
					request.put("body", body);
					String jsonString = postBookStoreUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					// Success needs two checks: result "0000" and body state "0". With result
					// "0000" and state "1", onError receives "1", so onError can carry either a
					// result code or a state.
					if ("0000".equals(result)) {
						String state = jsonResult.optJSONObject("body")
								.optString("state");
						ArrayList<DocumentSubscribeInfo> infos = new ArrayList<DocumentSubscribeInfo>();
						if ("0".equals(state)) {
							JSONArray subscribeListJA = jsonResult
									.optJSONObject("body").optJSONArray(
											"subscribe_info_list");
							for (int i = 0; i < subscribeListJA.length(); i++) {
								DocumentSubscribeInfo info = new DocumentSubscribeInfo();
								info.fillObject(subscribeListJA
										.getJSONObject(i));
								infos.add(info);
							}
							listener.onFinish(infos, state);
						} else {
							listener.onError(state);
						}
					} else {
						listener.onError(result);
					}
				} catch (JSONException e) {
					// Parse failures here are reported as onError("") before the trace is printed.
					listener.onError("");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Removes the given subscriptions and reports the body state; as in
	 * addDocumentSubscribeCategory, success needs result "0000" and state "0".
	 */
	public void deleteDocumentSubscribeCategory(
			final BSNetWokerListener.DeleteDocumentSubscribeCategoryListener listener,
			final String... subscribe_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "subscribedelete");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyJO = new JSONObject();
					JSONArray delList = new JSONArray();
					for (int i = 0; i < subscribe_id.length; i++) {
						delList.put(subscribe_id[i]);
					}
					bodyJO.put("subscribe_del_list", delList);
					request.put("body", bodyJO);

					String jsonString = postBookStoreUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						String state = jsonResult.optJSONObject("body")
								.optString("state");
						// optString returns "" rather than null for a missing state, so this
						// comparison sees "" and routes to onError("").
						if (state.equals("0")) {
							listener.onFinish(state);
						} else {
							listener.onError(state);
						}
					} else {
						listener.onError(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends new positions as a list of {subscribe_id, sort_id} pairs in the order of the given
	 * list.
	 */
	public void moveDocumentSubscribePosition(
			final BSNetWokerListener.MoveDocumentSubscribePositionListener listener,
			final ArrayList<DocumentSubscribeMove> list) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "subscribemove");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject body = new JSONObject();
					JSONArray moveListJA = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						JSONObject subscribe_id = new JSONObject();
						subscribe_id.put("subscribe_id", list.get(i)
								.getSubscribe_id());
						subscribe_id.put("sort_id", list.get(i).getSort_id());
						moveListJA.put(subscribe_id);
					}
					body.put("subscribe_move_list", moveListJA);
					request.put("body", body);
					String jsonString = postBookStoreUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					// Uses the same result-then-state check as the add and delete requests.
					if ("0000".equals(result)) {
						String state = jsonResult.optJSONObject("body")
								.optString("state");
						if (state.equals("0")) {
							listener.onFinish(state);
						} else {
							listener.onError(state);
						}
					} else {
						listener.onError(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches gold exchange activity text from the body's "content" field, which is "" when
	 * absent.
	 */
	public void getGoldExchangeActiveData(
			final BSNetWokerListener.GoldExchangeActvieListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "goldexchange");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyJO = new JSONObject();
					request.put("body", bodyJO);

					String jsonString = postGoldExchangeUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						String content = jsonResult.optJSONObject("body")
								.optString("content");
						listener.onFinish(content);
					} else {
						listener.onError(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Submits an exchange code and returns the body "status" and "error" strings; "error" defaults
	 * to "" so callers get a string even when the field is missing.
	 */
	public void verifyGoldExchangeActiveCode(
			final BSNetWokerListener.GoldExchangeVerifyCodeListener listener, final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "verifycode");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());
					JSONObject bodyJO = new JSONObject();
					bodyJO.put("code", code);
					request.put("body", bodyJO);

					String jsonString = postGoldExchangeUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						String status = jsonResult.optJSONObject("body")
								.optString("status");
						String error = jsonResult.optJSONObject("body")
								.optString("error", "");
						listener.onFinish(status, error);
					} else {
						listener.onError(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Requests the recommended book source list for body type "3" from the book source endpoint.
	 */
	public void getOldRecommendSource(
			final BSNetWokerListener.GetOldRecommendBookListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BSTools.initUserInfo();
				AndroidTools.initBSDeviceInfo();
				JSONObject request = new JSONObject();
				try {
					request.put("account", BSTools.ACCOUNT);
					request.put("pwd", BSTools.PWD);
					request.put("engine_id", "Android_BookStore");
					request.put("version", "6.10");
					request.put("type", "boutiquesource");
					request.put("device_info", BSDeviceInfo.getInstannce()
							.getJsonString());

					JSONObject extra_info = new JSONObject();
					// This extra_info carries the version name from MM.getVersionName, while
					// initRequestHeader sends MM.getVersionCode under the same key.
					extra_info.put("app_version",
							MM.getVersionName(DocinApplication.getInstance()));

					request.put("extra_info", extra_info);

					JSONObject source_type = new JSONObject();
					source_type.put("type", "3");
					request.put("body", source_type);

					String jsonString = postBookSourceUrl(request);
					BSJsonParser.parseOldRecommendBookJSON(jsonString,
							listener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Runs the blocking font-list form post on its own thread; obtainDataByPost returns null on
	 * failure, and that null is what the parser then receives.
	 */
	public void getFontList(final BSNetWokerListener.GetFontListListener listener) {
		new Thread() {
			public void run() {
				try {
					String jsonString = obtainDataByPost(1);
					BSJsonParser.parseFontListJSON(jsonString, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs obtainFontUrlByPost for one font id on its own thread and hands the reply, or null, to
	 * parseFontDownloadUrlJSON.
	 */
	public void getFontDownloadUrl(final BSNetWokerListener.GetFontUrlListener listener,
			final String fontId) {
		new Thread() {
			public void run() {
				try {
					String jsonString = obtainFontUrlByPost(fontId);
					BSJsonParser
							.parseFontDownloadUrlJSON(jsonString, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Synchronous form post to the font endpoint; it returns the body text on HTTP 200 and null on
	 * any other status or exception, so it must not run on a thread that cannot block.
	 */
	public static String obtainDataByPost(int id) {
		String s = null;
		HttpURLConnection conn = null;
		try {
			/**
			 * 要请求的url
			 */
			String path = BSTools.DocinFontListUrl;

			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect phase has a 15-second limit; no read timeout is set on this
			// connection.
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			// For id 1 the body is "id=1", so the Content-Length header below is "4"; the string
			// length equals the byte count because every character is ASCII.
			String data = "id=" + id;

			/**
			 * 向服务器写入数据
			 */
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + data.length());
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes());
			os.close();

			/**
			 * 读取服务器数据
			 */
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				s = readInputStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// disconnect runs on every path through the finally block, including after an
			// exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return s;
	}

	/**
	 * Same form post as obtainDataByPost but with fixed id 2 plus the font id; it returns null on
	 * a non-200 status or any exception.
	 */
	public static String obtainFontUrlByPost(String fontId) {

		String s = null;
		HttpURLConnection conn = null;
		try {
			/**
			 * 要请求的url
			 */
			String path = BSTools.DocinFontListUrl;
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			// The one-argument encode uses the platform default charset; for font id "a b" the
			// body is "id=2&font_id=a+b", 16 ASCII characters, matching the Content-Length sent.
			String data = "id=2&font_id=" + URLEncoder.encode(fontId);
			/**
			 * 向服务器写入数据
			 */
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", "" + data.length());
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes());
			os.close();
			/**
			 * 读取服务器数据
			 */
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				s = readInputStream(is);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return s;
	}

	/**
	 * 从输入流中读取数据
	 */
	public static String readInputStream(InputStream is) {
		// Reads the stream to its end in 1024-byte chunks, e.g. a 2500-byte body arrives as 1024,
		// 1024 and 452, then decodes the bytes with the platform default charset; any read error
		// yields "".
		String s;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			baos.close();
			byte[] result = baos.toByteArray();
			// new String(byte[]) uses the platform default charset, so a server using another
			// encoding would be decoded with that default.
			s = new String(result);
		} catch (Exception e) {
			s = "";
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 旧版获取书籍详情
	 */
	public void getBookshopBookDetailInfoOld(
			final BSNetWokerListener.GetBookshopBookDetailInfoListener listener,
			final String book_id) {
		// Uses initRequestHeader for the shared fields and posts to the property-based URL,
		// whereas getBookshopBookDetailInfo sends the same body to BookshopUrl; both use the same
		// parser.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				// initRequestHeader is called before the try; it catches its own JSONException, so
				// a header problem still lets the body be built and sent.
				initRequestHeader(request, "bookdetail");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("book_id", book_id);
					request.put("body", bodyObject);
					String jsonString = postNewBookShopUrlHK(request);
					BSJsonParser.parseBookshopBookDetailInfoJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	/**
	 * 获取充值产品信息
	 * 
	 */
	public void getRechargeProductListInfo(
			final BSNetWokerListener.GetRechargeProductListListener listener) {
		// Sends an empty body of type "rechargelist" to BookshopUrlNew.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "rechargelist");
				try {
					JSONObject bodyObject = new JSONObject();
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocinNew(request);
					BSJsonParser.parseBookshopRechargeListJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	/**
	 * 获取vip产品信息
	 * 
	 */
	public void getVipProductListInfo(
			final BSNetWokerListener.GetVipListListener listener, final String uid) {
		// Sends only the uid so the VIP product list can be tied to that user.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "vipproducts");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("uid", uid);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocinNew(request);
					BSJsonParser.parseBookshopVipListJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	/**
	 * 获取充值记录
	 */
	public void getRechargeRecordInfo(
			final BSNetWokerListener.GetRechargeRecordListener listener, final String uid, final String type,final int cur_page) {
		// Sends uid, record type and page, with cur_page as a number, to BookshopUrlNew.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "rechargerecords");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("uid", uid);
					bodyObject.put("type", type);
					bodyObject.put("cur_page", cur_page);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocinNew(request);
					BSJsonParser.parseBookshopRechargeRecordJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	/**
	 * 获取购买记录
	 */
	public void getPurcharseRecordInfo(
			final BSNetWokerListener.GetPurcharseRecordListener listener, final String uid, final String type,final int cur_page) {
		// Same body shape as getRechargeRecordInfo, with type "purchaserecords" and a different
		// parser.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "purchaserecords");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("uid", uid);
					bodyObject.put("type", type);
					bodyObject.put("cur_page", cur_page);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocinNew(request);
					BSJsonParser.parseBookshopPurcharseRecordJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	/**
	 * 获取书籍详情
	 */
	public void getBookshopBookDetailInfo(
			final BSNetWokerListener.GetBookshopBookDetailInfoListener listener,
			final String book_id) {
		// Posts to BookshopUrl; the older variant above posts the same request to the
		// property-based URL.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "bookdetail");

				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("book_id", book_id);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					BSJsonParser.parseBookshopBookDetailInfoJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 获取某书城的频道精选书籍
	 */
	public void getBookshopBookChannelInfo(
			final BSNetWokerListener.GetBSBookChannelListener listener) {
		// Requests channel picks with an empty body; only the header's "type" field identifies the
		// request.
		new Thread() {
			public void run() {

				JSONObject request = new JSONObject();
				initRequestHeader(request, "bookchannel");
				try {
					JSONObject bodyObject = new JSONObject();
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					BSJsonParser.parseBookshopBookChannelInfoJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Unlike most methods, the plugin name comes before the listener; the reply body's
	 * download_url, "" when absent, is both logged under the "plugin" tag and passed to onFinish.
	 */
	public void getPluginDownloadUrl(final String pluginname,
			final BSNetWokerListener.GetPluginUrlListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "android_plugin");
				try {
					JSONObject bodyJO = new JSONObject();
					bodyJO.put("pluginname", pluginname);
					request.put("body", bodyJO);
					String jsonString = postPluginUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						String download_url = jsonResult.optJSONObject("body")
								.optString("download_url");
						MM.sysout("plugin", "download_url: " + download_url);
						listener.onFinish(download_url);
					} else {
						listener.onError(result);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The full reply object goes to onFinish without any result-code check, so the listener must
	 * inspect "result" itself; a reply that is not JSON produces no callback.
	 */
	public void getRecommendBookDownloadUrl(final String bookName,
			final BSNetWokerListener.GetRecommendBookUrlListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "BOOKSHELFBOOKS");
				try {
					JSONObject bodyJO = new JSONObject();
					bodyJO.put("bookname", bookName);
					request.put("body", bodyJO);
					String jsonString = postPluginUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					listener.onFinish(jsonResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取精选推荐(书籍列表)
	 */
	public void getBSBoutiqueRecommentData(
			final BSNetWokerListener.GetBSBoutiqueRecommentListener listener, final String type) {
		// Sends the boutique type to BookshopUrl and leaves success and failure handling to
		// parseBSBoutiqueRecommendJson.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "boutique_recommend");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					BSJsonParser.parseBSBoutiqueRecommendJson(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 领取免费书籍
	 */
	public void getBSFreeBooks(final BSNetWokerListener.GetBSFreeBookListener listener,
			final String type, final String gift_id,
			final ArrayList<String> book_ids) {
		// Claims free books for one gift; the book ids keep their list order in the "book_ids"
		// array, and an empty list sends an empty array.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "getfree");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					bodyObject.put("gift_id", gift_id);
					JSONArray array = new JSONArray();
					for (int i = 0; i < book_ids.size(); i++) {
						array.put(book_ids.get(i));
					}
					bodyObject.put("book_ids", array);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					BSJsonParser.parseBSFreeBookJson(jsonString, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取书籍专题列表
	 */
	public void getBSBookSubjectData(
			final BSNetWokerListener.GetBSBookSubjectListener listener, final int curPage) {
		// Requests one page of the subject list; curPage goes out as a JSON number.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "subjectlist");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("cur_page", curPage);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					BSJsonParser.parseBSBookSubjectJson(jsonString, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取书籍专题详情列表
	 */
	public void getBSBookSubjectDetailData(
			final BSNetWokerListener.GetBSBookSubjectDetailListener listener,
			final String subject_id) {
		// Requests the books of one subject by subject_id.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "subjectdetail");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("subject_id", subject_id);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					BSJsonParser.parseBSBookSubjectDetailJson(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * 获取书籍列表
	 */
	public void getBSBookListData(
			final BSNetWokerListener.GetBSBookListListener listener,
			final String type, final String category_id, final int cur_page, final String keywords, final String book_sort) {
		// Requests a filtered book list; keywords are URL-encoded as UTF-8, so a null keywords
		// value throws here and is only printed.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "booklist");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("type", type);
					bodyObject.put("category_id", category_id);
					bodyObject.put("cur_page", cur_page);
					bodyObject.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
					bodyObject.put("book_sort", book_sort);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					BSJsonParser.parseBSBookListJson(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 获取用户账户信息
	 */
	public void getUserAccountInfo(
			final BSNetWokerListener.GetUserAccountInfoListener listener, final String uid) {
		// Requests account info for the uid from BookshopUrlNew.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "accountinfo");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("uid", uid);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocinNew(request);
					BSJsonParser.parseUserAccountInfo(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Fills the shared header fields and refreshes static identity state, in this order: user
	 * info, device info, OpenUDID sync with the held context, then the plain and DES-encrypted
	 * OpenUDID on CloudUserControler, so both statics change on every call from whichever thread
	 * makes it.
	 */
	private void initRequestHeader(JSONObject request,String functionType){
		BSTools.initUserInfo();
		AndroidTools.initBSDeviceInfo();
		OpenUdidManager.sync(context);
		CloudUserControler.OpenUDID = OpenUdidManager.getOpenUdid();
		CloudUserControler.DESOpenUDID = CloudTools.des
				.encrypt(CloudUserControler.OpenUDID);
		try {
			request.put("account", BSTools.ACCOUNT);
			request.put("pwd", BSTools.PWD);
			request.put("engine_id", "Android_BookStore");
			request.put("version", "6.10");
			request.put("type", functionType);
			// The OpenUDID just refreshed above is added into the device info object, so it must
			// be set before this line runs.
			request.put(
					"device_info",
					BSDeviceInfo
							.getInstannce()
							.getJsonString()
							.put("openUDID",
									CloudUserControler.OpenUDID));
			JSONObject extraInfo = new JSONObject();
			// This extra_info uses MM.getVersionCode, unlike getOldRecommendSource, which sends
			// the version name under the same key.
			extraInfo.put("app_version", MM.getVersionCode(DocinApplication.getInstance()));
			request.put("extra_info", extraInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 购买图书
	 */
	public void purcharseBSBook(
			final BSNetWokerListener.PurcharseBSBookListener listener,final String uid,final ArrayList<String> bookIDs) {
		// Buys the given books for the uid in a single request, sending the ids as a JSON array in
		// list order to BookshopUrlNew.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "buybook");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("uid", uid);
					JSONArray array = new JSONArray();
					for (int i = 0; i < bookIDs.size(); i++) {
						array.put(bookIDs.get(i));
					}
					bodyObject.put("book_ids", array);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocinNew(request);
					BSJsonParser.parseBSPurcharseBooksJSON(jsonString, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	/**
	 * 获取下载地址
	 */
	public void obtainBookDownloadUrl(BSNetWokerListener.ObtainBookDownloadUrlListener listener,String type,
			String book_id, String order_id) {
		// No thread is started here: the post and parse run on the caller's thread, which blocks
		// until the sender returns, so it belongs on a worker thread the caller chooses.
		JSONObject request = new JSONObject();
		initRequestHeader(request, "bookurl");
		try {
			JSONObject bodyObject = new JSONObject();
			bodyObject.put("type", type);
			bodyObject.put("book_id", book_id);
			bodyObject.put("order_id", order_id);
			request.put("body", bodyObject);
			String jsonString = postBookShopUrlDocin(request);
			BSJsonParser.parseObtainBookDownloadUrlJSON(jsonString, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void purcharseVipProduct(
			final BSNetWokerListener.PurcharseVIPProductListener listener, final String uid,
			final String vip_id) {
		// Buys one VIP product for the uid and leaves reply handling to
		// parsePurcharseVipProductJSON.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "buyvip");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("uid", uid);
					bodyObject.put("vip_id", vip_id);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocinNew(request);
					BSJsonParser.parsePurcharseVipProductJSON(jsonString,listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void collectBookshopBook(
			final BSNetWokerListener.CollectBookshopBookListener listener,
			final ArrayList<String> book_ids) {
		// Collects the given books, sending their ids in list order to BookshopUrl.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "collectbook");
				try {
					JSONObject bodyObject = new JSONObject();
					JSONArray array = new JSONArray();
					for (int i = 0; i < book_ids.size(); i++) {
						array.put(book_ids.get(i));
					}
					bodyObject.put("book_ids", array);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					BSJsonParser.parseCollectBookshopBookJSON(jsonString,
							listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void postBackStatistics(
			final BSNetWokerListener.PostBackStatisticsListener listener,
			final ArrayList<EventData> event_list) {
		// Uploads event records, each turned into JSON by getJsonObject in list order, to
		// BookshopUrlNew.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "backstatistics");
				try {
					JSONObject bodyObject = new JSONObject();
					JSONArray array = new JSONArray();
					for (int i = 0; i < event_list.size(); i++) {
						array.put(event_list.get(i).getJsonObject());
					}
					bodyObject.put("event_list", array);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocinNew(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						// Here success means status 1, and a missing status counts as 0, so
						// {"result":"0000","body":{}} ends in onError("0000").
						int status = jsonResult.optJSONObject("body").optInt("status", 0);
						if (status == 1) {
							listener.onFinish(status);
						} else {
							listener.onError(result);
						}
					} else {
						listener.onError(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void postActionEvents(
			final BSNetWokerListener.SendActionEventListener listener,
			final ArrayList<ActionRecord> event_list) {
		// Same upload shape as postBackStatistics but for ActionRecord entries, sent to
		// BookshopUrl, with the opposite status rule below.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "actionevent");
				try {
					JSONObject bodyObject = new JSONObject();
					JSONArray array = new JSONArray();
					for (int i = 0; i < event_list.size(); i++) {
						array.put(event_list.get(i).getJsonObject());
					}
					bodyObject.put("event_list", array);
					request.put("body", bodyObject);
					String jsonString = postBookShopUrlDocin(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						// Here success means status 0, with a missing status treated as 1, so
						// status 1 or no status gives onError("0000").
						int status = jsonResult.optJSONObject("body").optInt("status", 1);
						if (status == 0) {
							listener.onFinish(status);
						} else {
							listener.onError(result);
						}
					} else {
						listener.onError(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void registNotification(
			final BSNetWokerListener.RegistNotificationListener listener,
			final String device_token,final String uid) {
		// Registers the device token for the uid at BSUrl; it uses the same status-0 success rule
		// as postActionEvents.
		new Thread() {
			public void run() {
				JSONObject request = new JSONObject();
				initRequestHeader(request, "notification");
				try {
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("device_token", device_token);
					bodyObject.put("uid", uid);
					request.put("body", bodyObject);
					String jsonString = postBookStoreUrl(request);
					JSONObject jsonResult = new JSONObject(jsonString);
					String result = jsonResult.optString("result");
					if ("0000".equals(result)) {
						// A missing status defaults to 1, so only an explicit 0 calls onFinish;
						// anything else reports the result code, here "0000".
						int status = jsonResult.optJSONObject("body").optInt("status", 1);
						if (status == 0) {
							listener.onFinish(status);
						} else {
							listener.onError(result);
						}
					} else {
						listener.onError(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
