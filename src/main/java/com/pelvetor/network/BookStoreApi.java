/*
 * Wraps the bookstore's JSON-over-HTTP endpoints. Each public method builds a request object,
 * posts it through the shared NetWorker to one of several DocinConfig URLs, and either hands the
 * raw reply to BookshopResponseParser or parses it inline before invoking a NetCallback. Most
 * methods do the post on a new Thread or on the ThreadPools main pool, so their callbacks fire off
 * the caller's thread; the methods that start no thread block their caller instead.
 * fillCommonParams stamps the shared header onto most requests and waits on udidReady until
 * syncOpenUdid has stored an OpenUDID in CloudAccount.lastAccountId. The getCachedData methods
 * delegate to cache-enabled BaseNetRequest subclasses instead.
 */
package com.pelvetor.network;

import android.content.Context;

import com.pelvetor.bookshop.crypto.RequestEncryptor;
import com.pelvetor.bookshop.model.BookDocument;
import com.pelvetor.bookshop.model.KeyCount;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.model.Subscription;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.cloud.account.CloudAccount;
import util.AppContext;
import com.pelvetor.comtools.AppUtils;
import com.pelvetor.comtools.BookshopResponseParser;
import com.pelvetor.comtools.DocinConfig;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.OpenUdidManager;
import com.pelvetor.data.request.BoutiqueSectionRequest;
import com.pelvetor.data.request.CategoryGroupRequest;
import com.pelvetor.data.request.RecommendSourceRequest;
import com.pelvetor.data.request.SectionsAndMessagesRequest;
import com.pelvetor.data.request.SectionsWithMessagesRequest;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.model.AppInfo;
import com.pelvetor.network.model.CollectionDocument;
import com.pelvetor.network.model.DeviceInfo;
import com.pelvetor.network.model.ValueHolder;
import com.pelvetor.network.pool.ThreadPools;
import com.pelvetor.newshelf.data.ShelfFileCache;
import com.pelvetor.statistics.event.LocalEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.IoUtils;

public class BookStoreApi {
	/**
	 * Performs every POST made by the private post helpers below; one instance exists per
	 * BookStoreApi, built from the constructor's Context.
	 */
	private NetWorker requester;
	/**
	 * Starts with zero permits, so an acquire in fillCommonParams waits until a thread started by
	 * syncOpenUdid releases one. Each syncOpenUdid call adds exactly one release, matching the
	 * single acquire made right after it, so concurrent callers that all find no OpenUDID each
	 * start a sync and each get one permit back.
	 */
	private Semaphore udidReady = new Semaphore(0);
	/**
	 * Used only by syncOpenUdid, which passes it to OpenUdidManager.init.
	 */
	private Context appContext;

	/**
	 * The same Context backs the NetWorker and, through appContext, the OpenUDID initialisation
	 * done on first need.
	 */
	public BookStoreApi(Context c) {
		requester = new NetWorker(c);
		appContext = c;

	}

	/**
	 * The post helpers differ only in the DocinConfig URL they target, and each returns the raw
	 * reply text from NetWorker.requestJson. postUserCenter and postAccount both send to
	 * newBoutiqueBookUrl. postUserCenter carries the account, purchase, statistics and phone-login
	 * requests.
	 */
	private String postUserCenter(JSONObject params) {
		return requester.requestJson(params, DocinConfig.newBoutiqueBookUrl);
	}

	/**
	 * Sends to boutiqueBookUrl; used for the saving book-detail lookups, subjects, free books, the
	 * secondary book list, book URLs and book collection.
	 */
	private String postCloud(JSONObject params) {
		return requester.requestJson(params, DocinConfig.boutiqueBookUrl);
	}

	/**
	 * Sends to defaultNewBooksourceUrl; used by source search, both source book lists, the plain
	 * book detail and the source category and sort requests.
	 */
	private String postStore(JSONObject params) {
		return requester.requestJson(params, DocinConfig.defaultNewBooksourceUrl);
	}

	/**
	 * Sends to newBooksourceUrl; getSourceChannelBooks is its only caller here.
	 */
	private String postCategory(JSONObject params) {
		return requester.requestJson(params, DocinConfig.newBooksourceUrl);
	}

	/**
	 * Sends to originalBookUrl; used for book lists, shudan and purchase records, keyword
	 * searches, catalogs, document orders, the month VIP section, recharge orders and
	 * read-permission checks.
	 */
	private String postOrder(JSONObject params) {
		return requester.requestJson(params, DocinConfig.originalBookUrl);
	}

	/**
	 * Sends to newBookstoreUrl; used by getArticleList and getDocumentInfo.
	 */
	private String postArticle(JSONObject params) {
		return requester.requestJson(params, DocinConfig.newBookstoreUrl);
	}

	/**
	 * Sends to the same newBoutiqueBookUrl as postUserCenter; only getPluginDownloadUrl uses it.
	 */
	private String postAccount(JSONObject params) {
		return requester.requestJson(params, DocinConfig.newBoutiqueBookUrl);
	}

	/**
	 * Sends to bookstoreUrl; used by the document, collection, subscription, refined-list and
	 * notification requests.
	 */
	private String postDocument(JSONObject params) {
		return requester.requestJson(params, DocinConfig.bookstoreUrl);
	}

	/**
	 * Sends to booksourceUrl; only getCustomSourceList uses it.
	 */
	private String postCustom(JSONObject params) {
		return requester.requestJson(params, DocinConfig.booksourceUrl);
	}

	/**
	 * Sends to iosBookshelfUrl; only getAppList uses it.
	 */
	private String postApp(JSONObject params) {
		return requester.requestJson(params, DocinConfig.iosBookshelfUrl);
	}

	/**
	 * Sends the ids as a JSON array in argument order with type "1" when DocinConfig reports a
	 * login and "2" otherwise. For example, ids ("d1","d2") while logged out give the body
	 * {"document_ids":["d1","d2"],"type":"2"}. On result "0000" every body.documents entry becomes
	 * a CollectionDocument, and onFinish gets the list with body.state, which defaults to "0". Any
	 * other code goes to onError and then to onCollectError with the same ids.
	 */
	public void collectDocuments(final NetCallback.CollectionSyncCallback callback, final String... document_ids) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// loggedIn is read right after this refresh; fillCommonParams below refreshes the
				// login state once more before building the header.
				DocinConfig.refreshLoginState();
				String type = DocinConfig.loggedIn ? "1" : "2";
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "collection");

				try {
					JSONObject body = new JSONObject();
					JSONArray document_list = new JSONArray();
					for (int i = 0; i < document_ids.length; i++) {
						document_list.put(document_ids[i]);
					}
					body.put("document_ids", document_list);
					body.put("type", type);
					json.put("body", body);

					// Parsing and both callbacks sit inside the try. A reply that is not JSON, a
					// success reply without body or documents, or an exception thrown from
					// onFinish itself all end in onError("error").
					result = postDocument(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					// "0000" is the server's success code throughout this class; any other value
					// is passed through to onError as it came.
					if ("0000".equals(result)) {
						// optJSONObject returns null when body is absent, so a success reply with
						// no body throws on this line and is reported as "error".
						String state = jsonObject.optJSONObject("body").optString("state", "0");
						JSONObject body2 = jsonObject.optJSONObject("body");
						JSONArray jsonArray = body2.optJSONArray("documents");

						ArrayList<CollectionDocument> list = new ArrayList<CollectionDocument>();

						for (int i = 0; i < jsonArray.length(); i++) {
							CollectionDocument d = new CollectionDocument();
							d.fillObject(jsonArray.optJSONObject(i));
							list.add(d);
						}
						callback.onFinish(list, state);
					} else {
						callback.onError(result);
						callback.onCollectError(document_ids);
					}
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds its own header rather than calling fillCommonParams. It therefore sends no account,
	 * pwd or extra_info, adds no openUDID to device_info and never waits for the OpenUDID. The
	 * body asks for platform "3".
	 */
	public void getAppList(final NetCallback.AppInfoListCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DocinConfig.refreshLoginState();
				JSONObject json = new JSONObject();
				String result = "";
				try {
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("type", "applist");
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject body = new JSONObject();
					body.put("platform", "3");
					json.put("body", body);

					result = postApp(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					if ("0000".equals(result)) {
						ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
						JSONArray applist = jsonObject.optJSONObject("body").optJSONArray("applist");
						// getJSONObject throws for an entry that is not an object, which abandons
						// the whole list and reports "error" instead of a partial onData.
						for (int i = 0; i < applist.length(); i++) {
							AppInfo info = new AppInfo();
							info.fillObject(applist.getJSONObject(i));
							apps.add(info);
						}
						callback.onData(apps);
					} else {
						callback.onError(result);
					}
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Also assembles its header by hand, with account and pwd but no extra_info and no OpenUDID
	 * wait, and sends an empty body. Every outcome, including which callback fires, is decided by
	 * BookshopResponseParser.parseSourceList.
	 */
	public void getCustomSourceList(final NetCallback.BookSourceListCallback callback) {
		new Thread() {

			public void run() {
				DocinConfig.refreshLoginState();
				JSONObject json = new JSONObject();
				String result = "";
				try {
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("type", "customsourcelist");
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject jsonObject = new JSONObject();
					json.put("body", jsonObject);

					result = postCustom(json);
					BookshopResponseParser.parseSourceList(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Does not refresh the login state itself; fillCommonParams does that before the header is
	 * read. The false passed to parseCategories selects that parser's variant for this reply.
	 */
	public void getDocumentCategories(final NetCallback.StringListCallback2 callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "documentcategory");

				try {
					JSONObject body = new JSONObject();
					// org.json's put with a null value removes the key, so category_timestamp
					// never appears and the body is sent as {}.
					body.put("category_timestamp", (String) null);
					json.put("body", body);

					result = postDocument(json);
					BookshopResponseParser.parseCategories(false, result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * type goes into the header's type field and subType into the body's type field. The keyword
	 * is URL-encoded as UTF-8 inside the JSON, so "c++ tips" becomes "c%2B%2B+tips". A null
	 * keywords throws inside the try and yields onError("error").
	 */
	public void searchSource(final NetCallback.StringListErrCallback callback, final String type, final String subType,
			final String keywords) {
		new Thread() {
			public void run() {
				DocinConfig.refreshLoginState();
				// Called here directly because this method builds its header by hand instead of
				// going through fillCommonParams.
				AppUtils.reportDeviceInfo();
				JSONObject json = new JSONObject();
				try {
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("type", type);
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("type", subType);
					jsonObject.put("keyword", URLEncoder.encode(keywords, "UTF-8"));
					json.put("body", jsonObject);

					String result = postStore(json);
					BookshopResponseParser.parseRelativeKeywords(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * cur_page is sent as a JSON number, while type, sort, channel_id and category_id go as the
	 * given strings. keywords is URL-encoded as in searchSource, so a null keywords ends in
	 * onError("error"). The reply is parsed together with its paging data.
	 */
	public void getSourceBookList(final NetCallback.ItemSourceListCallback callback, final String type, final int cur_page,
			final String sort, final String keywords, final String channel_id, final String category_id) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				fillCommonParams(json, "source_booklist");

				try {
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("cur_page", cur_page);
					body.put("sort", sort);
					body.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
					body.put("channel_id", channel_id);
					body.put("category_id", category_id);
					json.put("body", body);

					String result = postStore(json);
					BookshopResponseParser.parseSourceBooksWithPage(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds the same source_booklist request as getSourceBookList, with publisherId filling
	 * channel_id and bookLabel filling category_id. The reply goes to parseSourceBooks and its
	 * page-aware error callback instead.
	 */
	public void getSourceBookListPaged(final NetCallback.BookInfoPageErrorCallback callback, final String type, final int pageIndex,
			final String sort, final String keywords, final String publisherId, final String bookLabel) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				fillCommonParams(json, "source_booklist");

				try {
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("cur_page", pageIndex);
					body.put("sort", sort);
					body.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
					body.put("channel_id", publisherId);
					body.put("category_id", bookLabel);
					json.put("body", body);

					String result = postStore(json);
					BookshopResponseParser.parseSourceBooks(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The header is built by hand with the caller's type, and publisherId is sent as the body's
	 * type field. This is the only request posted to newBooksourceUrl, and its reply is parsed as
	 * messages for a banner list.
	 */
	public void getSourceChannelBooks(final NetCallback.BannerListCallback callback, final String type,
			final String publisherId) {
		new Thread() {
			public void run() {
				String result = "";
				DocinConfig.refreshLoginState();
				AppUtils.reportDeviceInfo();
				JSONObject json = new JSONObject();
				try {
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("type", type);
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject body = new JSONObject();
					body.put("type", publisherId);
					json.put("body", body);

					result = postCategory(json);
					BookshopResponseParser.parseMessages(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Every filter is passed through as a string except kind, which goes as a number. keywords is
	 * URL-encoded as UTF-8, so a null keywords throws before anything is posted.
	 */
	public void getDocumentList(final NetCallback.BookDocumentPageCallback callback, final String type, final String cur_page,
			final String subscribe_id, final String category_id, final String document_id, final String keywords,
			final String format, final String page, final String doc_sort, final int kind) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "documentlist");

				try {
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("cur_page", cur_page);
					body.put("subscribe_id", subscribe_id);
					body.put("category_id", category_id);
					body.put("document_id", document_id);
					body.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
					body.put("format", format);
					body.put("page", page);
					body.put("doc_sort", doc_sort);
					body.put("kind", kind);
					json.put("body", body);

					String response = postDocument(json);
					JSONObject jsonObject = new JSONObject(response);
					result = jsonObject.optString("result");
					// A success reply without page_info leaves PageInfo at its defaults, and one
					// without documents yields an empty list, so onFinish still fires for a sparse
					// reply.
					if ("0000".equals(result)) {
						JSONObject pageInfo = jsonObject.optJSONObject("body").optJSONObject("page_info");
						JSONArray documents = jsonObject.optJSONObject("body").optJSONArray("documents");

						PageInfo info = new PageInfo();
						ArrayList<BookDocument> list = new ArrayList<BookDocument>();
						if (pageInfo != null) {
							info.fillObject(pageInfo);
						}
						if (documents != null) {
							for (int i = 0; i < documents.length(); i++) {
								BookDocument d = new BookDocument();
								d.fillObject(documents.optJSONObject(i));
								list.add(d);
							}
						}
						callback.onFinish(info, list);
					} else {
						callback.onError(result);
					}

				} catch (Exception e) {
					// result only holds a server code once the reply has been parsed. It is still
					// empty when posting or parsing the reply failed, and it is "0000" when the
					// failure came while building the lists or inside onFinish; both cases report
					// "onError". For example, a reply that is not JSON gives onError("onError"),
					// while a failure inside onError("1001") reports "1001" again.
					if (result == null || result.length() == 0 || "0000".equals(result)) {
						result = "onError";
					}
					callback.onError(result);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The type field keeps "subscribelist" from fillCommonParams, because only the account,
	 * engine, version and device fields are written again below.
	 */
	public void getSubscribeList(final NetCallback.SubscriptionListCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "subscribelist");

				try {
					// These puts overwrite what fillCommonParams just wrote. device_info in
					// particular is set again straight from DeviceInfo, without the explicit
					// openUDID put.
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject body = new JSONObject();
					// A refreshed cloud session supplies the account level; without one, "-1" is
					// used. That level and the key "subscribelist" together select the stored
					// timestamp that is sent as subscribe_timestamp.
					CloudAccount account = new CloudAccount(DocinApplication.getInstance());
					String level;
					if (account.refreshSession()) {
						level = account.level;
					} else {
						level = "-1";
					}
					body.put("subscribe_timestamp",
							DocinConfig.getCategoryTimestamp(DocinApplication.getInstance().getApplicationContext(),
									"subscribelist", level));
					json.put("body", body);

					result = postDocument(json);
					BookshopResponseParser.parseSubscribes(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Re-puts the header after fillCommonParams, including the same "refinedlist" type. The body
	 * carries the caller's type and a numeric cur_page, and the reply is parsed as refined pages.
	 */
	public void getRefinedList(final NetCallback.HomePageListCallback callback, final int cur_page, final String type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "refinedlist");

				try {
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("type", "refinedlist");
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("cur_page", cur_page);
					json.put("body", body);

					result = postDocument(json);
					BookshopResponseParser.parseRefinedPages(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends an empty body. The header is written twice, as in getSubscribeList, and the reply goes
	 * to parseCategoryItems.
	 */
	public void getSubscribeCategories(final NetCallback.SubscribeCategoryListCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "subscribecategory");

				try {
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("type", "subscribecategory");
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject body = new JSONObject();
					json.put("body", body);

					result = postDocument(json);
					BookshopResponseParser.parseCategoryItems(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Uses only the common header. The body carries type, subscribe_id and a numeric cur_page, and
	 * the request goes to newBookstoreUrl.
	 */
	public void getArticleList(final NetCallback.ArticleListCallback callback, final String type, final String subscribe_id,
			final int cur_page) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "articlelist");

				try {
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("subscribe_id", subscribe_id);
					body.put("cur_page", cur_page);
					json.put("body", body);

					result = postArticle(json);
					BookshopResponseParser.parseArticles(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Success needs both result "0000" and body.state "0". Each subscribe_info_list entry then
	 * becomes a Subscription, and the list is passed with the state to onFinish. With "0000" but
	 * any other state, onError gets that state, or "" if the state is absent. A different result
	 * code goes to onError unchanged.
	 */
	public void addSubscribes(final NetCallback.SubscriptionStateCallback callback, final String... subscribe_add_list) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "subscribeadd");

				try {
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject body = new JSONObject();
					JSONArray add_list = new JSONArray();
					for (int i = 0; i < subscribe_add_list.length; i++) {
						add_list.put(subscribe_add_list[i]);
					}
					body.put("subscribe_add_list", add_list);
					json.put("body", body);

					result = postDocument(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					if ("0000".equals(result)) {
						String state = jsonObject.optJSONObject("body").optString("state");
						JSONArray jsonArray = jsonObject.optJSONObject("body").optJSONArray("subscribe_info_list");

						ArrayList<Subscription> list = new ArrayList<Subscription>();
						// A "0" state with no subscribe_info_list throws on the loop and ends in
						// onError("error").
						if ("0".equals(state)) {
							for (int i = 0; i < jsonArray.length(); i++) {
								Subscription s = new Subscription();
								s.fillObject(jsonArray.getJSONObject(i));
								list.add(s);
							}
							callback.onFinish(list, state);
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
		}).start();
	}

	/**
	 * Applies the same two-level check as addSubscribes without building a list. onFinish("0")
	 * fires only when result is "0000" and state is "0". optString returns "" for a missing state,
	 * so the equals call below never runs on null.
	 */
	public void deleteSubscribes(final NetCallback.StringCallback2 callback, final String... subscribe_del_list) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "subscribedelete");

				try {
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("type", "subscribedelete");
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject body = new JSONObject();
					JSONArray delete_list = new JSONArray();
					for (int i = 0; i < subscribe_del_list.length; i++) {
						delete_list.put(subscribe_del_list[i]);
					}
					body.put("subscribe_del_list", delete_list);
					json.put("body", body);

					result = postDocument(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					if ("0000".equals(result)) {
						String state = jsonObject.optJSONObject("body").optString("state");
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
		}).start();
	}

	/**
	 * Each KeyCount becomes one object in list order: key k with count c gives
	 * {"subscribe_id":k,"sort_id":c}. The success check is the same as in deleteSubscribes, with
	 * onFinish receiving "0".
	 */
	public void moveSubscribes(final NetCallback.StringErrorCallback callback, final ArrayList<KeyCount> orderList) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "subscribemove");

				try {
					json.put("account", DocinConfig.userId);
					json.put("pwd", DocinConfig.userToken);
					json.put("engine_id", "Android_BookStore");
					json.put("version", "7.00");
					json.put("type", "subscribemove");
					json.put("device_info", DeviceInfo.getInstannce().getJsonString());
					JSONObject body = new JSONObject();
					JSONArray move_list = new JSONArray();
					for (int i = 0; i < orderList.size(); i++) {
						JSONObject m = new JSONObject();
						m.put("subscribe_id", orderList.get(i).getKey());
						m.put("sort_id", orderList.get(i).getCount());
						move_list.put(m);
					}
					body.put("subscribe_move_list", move_list);
					json.put("body", body);

					result = postDocument(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					if ("0000".equals(result)) {
						String state = jsonObject.optJSONObject("body").optString("state");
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
		}).start();
	}

	/**
	 * Runs through RecommendSourceRequest with caching enabled instead of a thread of its own.
	 * onLocalData and onFinish both hand request.getBody() to the same parser, so when both fire
	 * the callback receives two deliveries. Errors reach the callback as the ErrorType constant's
	 * name.
	 */
	public void getDocumentCategoriesCached(final NetCallback.BookSourceErrorCallback callback) {
		RecommendSourceRequest request = new RecommendSourceRequest();
		request.setNeedCache(true);
		request.setListner(new BaseNetRequest.Listener() {

			@Override
			public void onLocalData() {
				BookshopResponseParser.parseRecommendSources(request.getBody().toString(), callback);
			}

			@Override
			public void onFinish() {
				BookshopResponseParser.parseRecommendSources(request.getBody().toString(), callback);
			}

			@Override
			public void onError(BaseNetRequest.ErrorType state) {
				callback.onError(state.name());
			}
		});

		request.startAsynchronized();
	}

	/**
	 * Unlike the JSON calls, this posts a form with id 5 through postIdRequest on the ThreadPools
	 * main pool. parseFontInfos receives null when the HTTP status is not 200 or the request
	 * failed.
	 */
	public void fetchPlainById(final NetCallback.SettingsListCallback callback) {
		ThreadPools.getMainPool().execute(new Runnable() {

			public void run() {
				try {
					String result = postIdRequest(5);
					BookshopResponseParser.parseFontInfos(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does a blocking form POST to DocinConfig.fontUrl, as resolved by AppUtils.resolveUrl. For id
	 * 5 the body is "id=5&system=android&version=" followed by Logger.getVersion. Returns the body
	 * text only for HTTP 200, and null for any other status or exception. The connection is
	 * disconnected in finally on every path.
	 */
	public static String postIdRequest(int id) {
		String result;
		HttpURLConnection http = null;
		try {
			AppUtils.UrlBean bean = AppUtils.resolveUrl(DocinConfig.fontUrl);
			URL url = new URL(bean.url);
			http = (HttpURLConnection) url.openConnection();
			// Only connecting is limited to 15 000 ms; reading uses the connection's default
			// timeout.
			http.setConnectTimeout(15000);
			http.setRequestMethod("POST");
			String param = "id=" + id + "&system=android" + "&version=" + Logger.getVersion(AppContext.getAppContext());

			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The header gives the length of param in characters, computed before the bytes are
			// written below.
			http.setRequestProperty("Content-Length", param.length() + "");
			// The Host header comes from bean.hostName, set separately from the address in
			// bean.url.
			http.setRequestProperty("Host", bean.hostName);
			http.setDoOutput(true);
			OutputStream outStream = http.getOutputStream();
			outStream.write(param.getBytes());
			outStream.close();
			// Any status other than 200, including other 2xx codes, yields null without the body
			// being read.
			if (http.getResponseCode() == 200) {
				InputStream inStream = http.getInputStream();
				result = readStreamToString(inStream);
			} else {
				result = null;
			}
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
		return result;
	}

	/**
	 * Copies the stream in reads of up to 1024 bytes until read returns -1, then decodes all bytes
	 * at once with the platform default charset. Returns "" if reading fails, and closes the
	 * stream in every case.
	 */
	public static String readStreamToString(InputStream is) {
		String result = "";
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			is.close();
			outStream.close();
			byte[] data = outStream.toByteArray();
			result = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Covers the path where an exception skipped the close above; on the normal path the
			// stream is already closed here.
			IoUtils.closeQuietly(is);
		}
		return result;
	}

	/**
	 * Plain detail lookup through postStore. Unlike getBookDetailAndSave, it sends no click_from
	 * and writes nothing to the shelf cache.
	 */
	public void getBookDetail(final NetCallback.BookDetailCallback callback, final String bookId) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "bookdetail");

				try {
					JSONObject body = new JSONObject();
					body.put("book_id", bookId);
					json.put("body", body);

					result = postStore(json);
					BookshopResponseParser.parseBookDetail(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * click_from is sent only when positive, so 0 or -1 leave it out. On "0000" the body.book_info
	 * object is written to ShelfFileCache under bookId before parsing. A success reply without
	 * book_info throws at that write, which skips the parser and ends in onError("error").
	 */
	public void getBookDetailAndSave(final NetCallback.BookDetailCallback callback, final String bookId, final int clickFrom) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				fillCommonParams(json, "bookdetail");

				try {
					JSONObject body = new JSONObject();
					body.put("book_id", bookId);
					if (clickFrom > 0) {
						body.put("click_from", clickFrom);
					}
					json.put("body", body);

					String result = postCloud(json);
					JSONObject jsonObject = new JSONObject(result);
					if ("0000".equals(jsonObject.optString("result"))) {
						ShelfFileCache.writeJsonCache(
								jsonObject.optJSONObject("body").optJSONObject("book_info").toString(), bookId);
					}
					BookshopResponseParser.parseBookDetail(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Extends the getBookDetailAndSave request with type and document_id. The cache entry is still
	 * keyed by bookId, not documentId.
	 */
	public void getBookDetailByDocument(final NetCallback.BookDetailCallback callback, final int type, final String bookId,
			final String documentId, final int clickFrom) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				fillCommonParams(json, "bookdetail");

				try {
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("book_id", bookId);
					body.put("document_id", documentId);
					if (clickFrom > 0) {
						body.put("click_from", clickFrom);
					}
					json.put("body", body);

					String result = postCloud(json);
					JSONObject jsonObject = new JSONObject(result);
					if ("0000".equals(jsonObject.optString("result"))) {
						ShelfFileCache.writeJsonCache(
								jsonObject.optJSONObject("body").optJSONObject("book_info").toString(), bookId);
					}
					BookshopResponseParser.parseBookDetail(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Always sends click_from, even when it is 0, posts to originalBookUrl and caches nothing.
	 */
	public void getBookDetailWithClick(final NetCallback.BookDetailCallback callback, final String book_id,
			final int click_from) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "bookdetail");

				try {
					JSONObject body = new JSONObject();
					body.put("book_id", book_id);
					body.put("click_from", click_from);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseBookDetail(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Fetches a subject's books from boutiqueBookUrl, always sending click_from.
	 */
	public void getSubjectDetail(final NetCallback.SubjectCallback callback, final String subject_id,
			final int click_from) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "subjectdetail");

				try {
					JSONObject body = new JSONObject();
					body.put("subject_id", subject_id);
					body.put("click_from", click_from);
					json.put("body", body);

					result = postCloud(json);
					BookshopResponseParser.parseSubjectBooks(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Mirrors getSubjectDetail for a shudan, posting to originalBookUrl and parsing the reply with
	 * parseBookListDetail.
	 */
	public void getShudanDetail(final NetCallback.BookShudanCallback callback, final String shudan_id, final int click_from) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "bookshudandetail");

				try {
					JSONObject body = new JSONObject();
					body.put("shudan_id", shudan_id);
					body.put("click_from", click_from);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseBookListDetail(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Pages through subjects from boutiqueBookUrl, with cur_page sent as a number.
	 */
	public void getSubjectList(final NetCallback.SubjectListCallback callback, final int cur_page) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "subjectlist");

				try {
					JSONObject body = new JSONObject();
					body.put("cur_page", cur_page);
					json.put("body", body);

					result = postCloud(json);
					BookshopResponseParser.parseSubjects(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Pages through shudans from originalBookUrl, with cur_page sent as a number.
	 */
	public void getShudanList(final NetCallback.BookShudanListCallback callback, final int cur_page) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "bookshudanlist");

				try {
					JSONObject body = new JSONObject();
					body.put("cur_page", cur_page);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseBookLists(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends an empty body to the user-center URL; all result handling is in parseExchangeProducts.
	 */
	public void getRechargeList(final NetCallback.StringIntListCallback callback) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "rechargelist");

				try {
					JSONObject body = new JSONObject();
					json.put("body", body);

					result = postUserCenter(json);
					BookshopResponseParser.parseExchangeProducts(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Asks the user-center URL for VIP products for uid; parseVipInfo decides the callback.
	 */
	public void getVipProducts(final NetCallback.BoolLongCallback callback, final String uid) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "vipproducts");

				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					json.put("body", body);

					result = postUserCenter(json);
					BookshopResponseParser.parseVipInfo(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * record_start_time travels in the body's type field, beside uid and a numeric cur_page.
	 */
	public void getRechargeRecords(final NetCallback.RechargeRecordCallback callback, final String uid,
			final String record_start_time, final int cur_page) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "rechargerecords");

				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					body.put("type", record_start_time);
					body.put("cur_page", cur_page);
					json.put("body", body);

					result = postUserCenter(json);
					BookshopResponseParser.parseRechargeRecords(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * order_start_time is sent under type and order_start_id under record_id, with cur_page as a
	 * number.
	 */
	public void getPurchaseRecords(final NetCallback.PurchaseRecordListCallback callback, final String uid,
			final String order_start_time, final String order_start_id, final int cur_page) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "purchaserecords");

				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					body.put("type", order_start_time);
					body.put("record_id", order_start_id);
					body.put("cur_page", cur_page);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parsePurchaseRecords(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends the same body shape as getPurchaseRecords under its own request type, parsed into the
	 * simpler record list.
	 */
	public void getObletecPurchaseRecords(final NetCallback.PurchaseRecord2ListCallback callback, final String uid,
			final String order_start_time, final String order_start_id, final int cur_page) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "obletec_purchaserecords");

				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					body.put("type", order_start_time);
					body.put("record_id", order_start_id);
					body.put("cur_page", cur_page);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseSimplePurchaseRecords(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs on the ThreadPools main pool. On "0000" it logs body.download_url and passes it to
	 * onData, or "" if the field is absent. Other codes reach onError unchanged.
	 */
	public void getPluginDownloadUrl(final String pluginName, final NetCallback.StringOnlyCallback callback) {
		ThreadPools.getMainPool().execute(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "android_plugin");

				try {
					JSONObject body = new JSONObject();
					body.put("pluginname", pluginName);
					json.put("body", body);

					result = postAccount(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					if ("0000".equals(result)) {
						// result is reused to hold the URL, so the logged and delivered value is
						// the URL itself, not the status code.
						result = jsonObject.optJSONObject("body").optString("download_url");
						Logger.log("plugin", "download_url: " + result);
						callback.onData(result);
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
	 * book_ids keep list order inside the JSON array, and a null list throws and reports "error".
	 */
	public void getFreeBooks(final NetCallback.IntListCallback callback, final String type, final String gift_id,
			final ArrayList<String> book_ids) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "getfree");

				try {
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("gift_id", gift_id);
					JSONArray book_list = new JSONArray();
					for (int i = 0; i < book_ids.size(); i++) {
						book_list.put(book_ids.get(i));
					}
					body.put("book_ids", book_list);
					json.put("body", body);

					result = postCloud(json);
					BookshopResponseParser.parseBookListWithStatus(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds the same body as getBookListSecondary, with cur_page as a number and keywords
	 * URL-encoded as UTF-8. The two methods differ only in endpoint: originalBookUrl here,
	 * boutiqueBookUrl there.
	 */
	public void getBookList(final NetCallback.BookInfoPageCallback callback, final String type, final String category_id,
			final int cur_page, final String keywords, final String book_sort, final String copyright_id) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "booklist");

				try {
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("category_id", category_id);
					body.put("cur_page", cur_page);
					body.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
					body.put("book_sort", book_sort);
					body.put("copyright_id", copyright_id);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseBooksWithPage(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Twin of getBookList that posts to boutiqueBookUrl.
	 */
	public void getBookListSecondary(final NetCallback.BookInfoPageCallback callback, final String type,
			final String category_id, final int cur_page, final String keywords, final String book_sort,
			final String copyright_id) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "booklist");

				try {
					JSONObject body = new JSONObject();
					body.put("type", type);
					body.put("category_id", category_id);
					body.put("cur_page", cur_page);
					body.put("keywords", URLEncoder.encode(keywords, "UTF-8"));
					body.put("book_sort", book_sort);
					body.put("copyright_id", copyright_id);
					json.put("body", body);

					result = postCloud(json);
					BookshopResponseParser.parseBooksWithPage(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Looks up account information for uid on a new thread; parseUserAccount decides the callback.
	 */
	public void getAccountInfo(final NetCallback.AccountInfoCallback callback, final String uid) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "accountinfo");

				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					json.put("body", body);

					result = postUserCenter(json);
					BookshopResponseParser.parseUserAccount(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Blocking twin of getAccountInfo. Any OpenUDID wait, the network call and the parser's
	 * callback all happen on the caller's thread.
	 */
	public void getAccountInfoSync(final NetCallback.AccountInfoCallback callback, final String uid) {
		JSONObject json = new JSONObject();
		String result = "";
		fillCommonParams(json, "accountinfo");

		try {
			JSONObject body = new JSONObject();
			body.put("uid", uid);
			json.put("body", body);

			result = postUserCenter(json);
			BookshopResponseParser.parseUserAccount(result, callback);
		} catch (Exception e) {
			callback.onError("error");
			e.printStackTrace();
		}
	}

	/**
	 * Sends uid and the book ids in list order to the user-center URL; the reply goes to
	 * parseAccountDetail.
	 */
	public void buyBooks(final NetCallback.BookListResultCallback callback, final String uid, final ArrayList<String> book_ids) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "buybook");

				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					JSONArray book_array = new JSONArray();

					for (int i = 0; i < book_ids.size(); i++) {
						book_array.put(book_ids.get(i));
					}
					body.put("book_ids", book_array);
					json.put("body", body);

					result = postUserCenter(json);
					BookshopResponseParser.parseAccountDetail(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Blocks the caller: it starts no thread, so the post and the parser's callback run on the
	 * calling thread.
	 */
	public void getBookUrl(final NetCallback.StringCallback callback, final String type, final String book_id,
			final String order_id) {
		JSONObject json = new JSONObject();
		String result = "";
		fillCommonParams(json, "bookurl");

		try {
			JSONObject body = new JSONObject();
			body.put("type", type);
			body.put("book_id", book_id);
			body.put("order_id", order_id);
			json.put("body", body);

			result = postCloud(json);
			BookshopResponseParser.parseDownloadUrl(result, callback);
		} catch (Exception e) {
			callback.onError("error");
			e.printStackTrace();
		}
	}

	/**
	 * Buys the VIP product vip_id for uid through the user-center URL.
	 */
	public void buyVip(final NetCallback.VipStatusCallback callback, final String uid, final String vip_id) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "buyvip");

				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					body.put("vip_id", vip_id);
					json.put("body", body);

					result = postUserCenter(json);
					BookshopResponseParser.parseDetailInfo(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends the book ids in list order to boutiqueBookUrl; parseOrderInfo decides the callback.
	 */
	public void collectBooks(final NetCallback.LongStringCallback callback, final ArrayList<String> book_ids) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "collectbook");

				try {
					JSONObject body = new JSONObject();
					JSONArray book_list = new JSONArray();
					for (int i = 0; i < book_ids.size(); i++) {
						book_list.put(book_ids.get(i));
					}
					body.put("book_ids", book_list);
					json.put("body", body);

					result = postCloud(json);
					BookshopResponseParser.parseOrderInfo(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Each LocalEvent adds its getJsonObject to event_list in list order. Success needs "0000" and
	 * body.status 1. A missing status defaults to 0 and counts as failure, in which case onError
	 * receives "0000".
	 */
	public void uploadStatistics(final NetCallback.CountCallback callback, final ArrayList<LocalEvent> events) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "backstatistics");

				try {
					JSONObject body = new JSONObject();
					JSONArray event_list = new JSONArray();

					for (int i = 0; i < events.size(); i++) {
						event_list.put(events.get(i).getJsonObject());
					}
					body.put("event_list", event_list);
					json.put("body", body);

					result = postUserCenter(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					if ("0000".equals(result)) {
						int status = jsonObject.optJSONObject("body").optInt("status", 0);
						if (status == 1) {
							callback.onData(status);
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
	 * Uses the reverse convention to uploadStatistics: status 0 means success, and a missing
	 * status defaults to 1. For example, a "0000" reply with status 2 yields onError("0000").
	 */
	public void registerNotification(final NetCallback.StatusCallback callback, final String device_token,
			final String uid) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "notification");

				try {
					JSONObject body = new JSONObject();
					body.put("device_token", device_token);
					body.put("uid", uid);
					json.put("body", body);

					result = postDocument(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					if ("0000".equals(result)) {
						int status = jsonObject.optJSONObject("body").optInt("status", 1);
						if (status == 0) {
							callback.onData(status);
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
	 * Cache-enabled CategoryGroupRequest. Both the local-data and finish events parse the request
	 * body, so the callback may be fed twice.
	 */
	public void getCachedDataB(final NetCallback.FiveListCallback callback) {
		final CategoryGroupRequest request = new CategoryGroupRequest();
		request.setNeedCache(true);
		request.setListner(new BaseNetRequest.Listener() {

			@Override
			public void onLocalData() {
				BookshopResponseParser.parseCategoryGroups(request.getBody().toString(), callback);
			}

			@Override
			public void onFinish() {
				BookshopResponseParser.parseCategoryGroups(request.getBody().toString(), callback);
			}

			@Override
			public void onError(BaseNetRequest.ErrorType state) {
				callback.onError(state.name());
			}
		});

		request.startAsynchronized();
	}

	/**
	 * storyOrKing is set as the request's type before the start, which selects the boutique
	 * sections fetched. Delivery works as in the other cache-enabled methods.
	 */
	public void getCachedDataS(final NetCallback.BoutiqueBannerCallback callback, String storyOrKing) {
		final BoutiqueSectionRequest request = new BoutiqueSectionRequest();
		request.setType(storyOrKing);
		request.setNeedCache(true);
		request.setListner(new BaseNetRequest.Listener() {

			public void onLocalData() {
				BookshopResponseParser.parseBoutiqueSections(request.getBody().toString(), callback);
			}

			public void onFinish() {
				BookshopResponseParser.parseBoutiqueSections(request.getBody().toString(), callback);
			}

			public void onError(BaseNetRequest.ErrorType state) {
				callback.onError(state.name());
			}
		});
		request.startAsynchronized();
	}

	/**
	 * Same cached two-delivery pattern, using SectionsWithMessagesRequest and its parser.
	 */
	public void getCachedDataN(final NetCallback.BoutiqueBannerCallback2 callback) {
		SectionsWithMessagesRequest request = new SectionsWithMessagesRequest();
		request.setNeedCache(true);
		request.setListner(new BaseNetRequest.Listener() {

			public void onLocalData() {
				BookshopResponseParser.parseSectionsWithMessages(request.getBody().toString(), callback);
			}

			public void onFinish() {
				BookshopResponseParser.parseSectionsWithMessages(request.getBody().toString(), callback);
			}

			public void onError(BaseNetRequest.ErrorType state) {
				callback.onError(state.name());
			}
		});

		request.startAsynchronized();
	}

	/**
	 * Same cached two-delivery pattern, using SectionsAndMessagesRequest and its parser.
	 */
	public void getCachedDataR(final NetCallback.BoutiqueBannerCallback3 callback) {
		SectionsAndMessagesRequest request = new SectionsAndMessagesRequest();
		request.setNeedCache(true);
		request.setListner(new BaseNetRequest.Listener() {

			public void onLocalData() {
				BookshopResponseParser.parseSectionsAndMessages(request.getBody().toString(), callback);
			}

			public void onFinish() {
				BookshopResponseParser.parseSectionsAndMessages(request.getBody().toString(), callback);
			}

			public void onError(BaseNetRequest.ErrorType state) {
				callback.onError(state.name());
			}
		});

		request.startAsynchronized();
	}

	/**
	 * location is sent as the body's type; the reply is parsed into search keywords.
	 */
	public void getRecommendKeywords(final NetCallback.SearchKeywordListCallback callback, final String location) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "recommendkeywords");

				try {
					JSONObject body = new JSONObject();
					body.put("type", location);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseKeywords(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * key_world is sent as the body's type; the reply is parsed into both document and book lists.
	 */
	public void getPopularSearch(final NetCallback.BookDocumentListsCallback callback, final String key_world) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "popularsearch");

				try {
					JSONObject body = new JSONObject();
					body.put("type", key_world);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseDocumentsAndBooks(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends an empty body; the reply is parsed into titled book groups.
	 */
	public void getObletecZone(final NetCallback.StringListCallback callback) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "obletec_zone");

				try {
					JSONObject body = new JSONObject();
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseTitledBooks(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * genre_id is sent as type next to filter_type, book_type and a numeric cur_page, and the
	 * reply is parsed with paging like getBookList.
	 */
	public void getObletecBookList(final NetCallback.BookInfoPageCallback callback, final String genre_id, final int cur_page,
			final String filter_type, final String book_type) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "obletec_booklist");

				try {
					JSONObject body = new JSONObject();
					body.put("type", genre_id);
					body.put("cur_page", cur_page);
					body.put("filter_type", filter_type);
					body.put("book_type", book_type);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseBooksWithPage(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Pages through a book's chapters with a numeric cur_page, posting to originalBookUrl.
	 */
	public void getBookCatalog(final NetCallback.FlagListCallback callback, final String book_id, final int cur_page) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "bookcatalog");

				try {
					JSONObject body = new JSONObject();
					body.put("book_id", book_id);
					body.put("cur_page", cur_page);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseChapters(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends an empty body to defaultNewBooksourceUrl and parses the reply into source channels.
	 */
	public void getSourceBookCategories(final NetCallback.ChannelListCallback callback) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "source_bookcategory");
				try {
					JSONObject body = new JSONObject();
					json.put("body", body);

					result = postStore(json);
					BookshopResponseParser.parseSourceChannels(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Same empty-body pattern, parsed into a section list.
	 */
	public void getSourceSortList(final NetCallback.ItemsCallback2 callback) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				fillCommonParams(json, "source_sortlist");
				try {
					json.put("body", new JSONObject());
					String result = postStore(json);
					BookshopResponseParser.parseSectionList(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The parameters are not declared final but are effectively final, which is what lets the
	 * anonymous Thread read them. panz_class_sort goes under type and panz_class_id under
	 * category_id.
	 */
	public void getSourceBooks(final NetCallback.PairCallback callback, String panz_class_sort, int page, String sort,
			String panz_class_id) {
		new Thread() {

			@Override
			public void run() {
				JSONObject params = new JSONObject();
				fillCommonParams(params, "source_books");
				try {
					JSONObject jBody = new JSONObject();
					jBody.put("type", panz_class_sort);
					jBody.put("cur_page", page);
					jBody.put("sort", sort);
					jBody.put("category_id", panz_class_id);
					params.put("body", jBody);
					String result = postStore(params);
					BookshopResponseParser.parseBookListPage(result, callback);
				} catch (Exception exce) {
					callback.onError("error");
					exce.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * documentOrder is placed as-is under document_order. As in uploadStatistics, only status 1
	 * with "0000" reaches onData; a "0000" reply with any other status gives onError("0000").
	 */
	public void submitDocumentOrder(final NetCallback.IntCallback callback, final JSONArray documentOrder) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "orderdate");

				try {
					JSONObject body = new JSONObject();
					body.put("document_order", documentOrder);
					json.put("body", body);

					result = postOrder(json);
					JSONObject jsonObject = new JSONObject(result);
					result = jsonObject.optString("result");
					if ("0000".equals(result)) {
						int status = jsonObject.optJSONObject("body").optInt("status", 0);
						if (status == 1) {
							callback.onData(status);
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
	 * Sends an empty body to originalBookUrl; the reply is parsed for a single section.
	 */
	public void getMonthVip(final NetCallback.ItemsCallback callback) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "monthvip");

				try {
					JSONObject body = new JSONObject();
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseSectionOnly(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends an empty body to the user-center URL; the reply is parsed into month products.
	 */
	public void getMonthList(final NetCallback.MonthProductListCallback callback) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "monthlist");

				try {
					JSONObject body = new JSONObject();
					json.put("body", body);

					result = postUserCenter(json);
					BookshopResponseParser.parseProductList(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The payment fields are packed into one JSON object, encrypted with RequestEncryptor keyed by
	 * CloudSettings.appKey, and sent only as request_value beside the plain common header. subject
	 * carries productId and body carries productName, both URL-encoded before encryption.
	 */
	public void getRechargeOrderInfo(final NetCallback.OrderInfoCallback callback, final int payType,
			final String productId, final String productName, final String productPrice, final int paypurpose,
			final String monthVendorId, final String userIp, final int num) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "rechargeorderinfo");

				try {
					RequestEncryptor encrypter = new RequestEncryptor(CloudSettings.appKey);
					JSONObject body = new JSONObject();
					JSONObject post_encrypt_value = new JSONObject();
					post_encrypt_value.put("paytype", payType);
					post_encrypt_value.put("subject", URLEncoder.encode(productId, "UTF-8"));
					post_encrypt_value.put("body", URLEncoder.encode(productName, "UTF-8"));
					post_encrypt_value.put("price", productPrice);
					post_encrypt_value.put("paypurpose", paypurpose);
					post_encrypt_value.put("month_product_id", monthVendorId);
					post_encrypt_value.put("mobile_ip", userIp);
					post_encrypt_value.put("origin", num);
					// The whole object is encrypted as a single string, so the field order
					// produced by toString is what the server decrypts.
					String cipher_encrypt_value = encrypter.encrypt(post_encrypt_value.toString());
					body.put("request_value", cipher_encrypt_value);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parsePrepayResult(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Requests one document by id and numeric type from newBookstoreUrl.
	 */
	public void getDocumentInfo(final NetCallback.BookDocumentCallback callback, final String document_id,
			final int document_type) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "documentinfo");

				try {
					JSONObject body = new JSONObject();
					body.put("document_id", document_id);
					body.put("document_type", document_type);
					json.put("body", body);

					result = postArticle(json);
					BookshopResponseParser.parseDocument(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Buys one document for uid through the user-center URL; parseDetailObject decides the
	 * callback.
	 */
	public void buyDocument(final NetCallback.DocumentResultCallback callback, final String uid, final String document_id,
			final int document_type) {
		new Thread() {

			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "buy_document");

				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					body.put("document_id", document_id);
					body.put("document_type", document_type);
					json.put("body", body);

					result = postUserCenter(json);
					BookshopResponseParser.parseDetailObject(result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 各请求json中的共用部分 */
	private void fillCommonParams(JSONObject json, String type) {
		// Runs on whatever thread calls it and may block. When OpenUdidManager has no id yet, it
		// starts syncOpenUdid and waits for that thread's permit. Failures while filling fields
		// are only printed, so the request is still sent with whatever was put before the failure.
		DocinConfig.refreshLoginState();
		AppUtils.reportDeviceInfo();
		if (OpenUdidManager.getOpenUdid() == null) {
			syncOpenUdid();
			// An interrupt ends the wait early and the method carries on, so lastAccountId may
			// still be unset when it is read below.
			try {
				udidReady.acquire();
			} catch (InterruptedException e) {
			}
		}

		try {
			json.put("account", DocinConfig.userId);
			json.put("pwd", DocinConfig.userToken);
			json.put("engine_id", "Android_BookStore");
			json.put("version", "7.00");
			json.put("type", type);
			// openUDID is read from CloudAccount.lastAccountId, which syncOpenUdid writes before
			// releasing, rather than from OpenUdidManager.
			json.put("device_info",
					DeviceInfo.getInstannce().getJsonString().put("openUDID", CloudAccount.lastAccountId));
			// extra_info carries only the app version reported by Logger.getAppVersion.
			JSONObject orderDetailObject = new JSONObject();
			orderDetailObject.put("app_version", Logger.getAppVersion(DocinApplication.getInstance()));
			json.put("extra_info", orderDetailObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls OpenUdidManager every 50 ms until it is ready, then stores the id in
	 * CloudAccount.lastAccountId and its appKeyCipher encoding in lastAccountToken. The release
	 * must come after those writes, because fillCommonParams reads lastAccountId as soon as
	 * acquire returns.
	 */
	private void syncOpenUdid() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				OpenUdidManager.init(appContext);
				while (!OpenUdidManager.isReady())
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				Logger.log("OpenUDID_manager : " + OpenUdidManager.getOpenUdid());
				CloudAccount.lastAccountId = OpenUdidManager.getOpenUdid();
				CloudAccount.lastAccountToken = CloudSettings.appKeyCipher.encode(CloudAccount.lastAccountId);
				// Adds exactly one permit, which wakes the single fillCommonParams call that
				// started this thread or any other waiter.
				udidReady.release();
			}
		}).start();
	}

	/**
	 * onData fires only when the result is "0000" and body.usePhoneRegister is true. A false or
	 * missing flag sends onError("0000").
	 */
	public void checkUsePhoneRegister(final NetCallback.EmptyCallback callback) {
		ThreadPools.getMainPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					fillCommonParams(json, "usePhoneRegister");
					JSONObject body = new JSONObject();
					json.put("body", body);
					String result = postUserCenter(json);
					JSONObject obj = new JSONObject(result);
					result = obj.optString("result");
					if ("0000".equals(result)) {
						JSONObject body2 = obj.optJSONObject("body");
						// optBoolean returns false when the flag is absent or not a boolean, which
						// is treated like an explicit false.
						boolean usePhoneRegister = body2.optBoolean("usePhoneRegister");
						if (usePhoneRegister) {
							callback.onData();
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
	 * On "0000" with status 0, onData gets the status and body.code. A non-zero status is passed
	 * as text, so status 3 gives onError("3"). Any other result code becomes "error" instead of
	 * the server's code.
	 */
	public void requestPhoneVerificationCode(final String phoneNumber, final String imgVerificationCode,
			final int types, final NetCallback.AddrCallback callback) {
		ThreadPools.getMainPool().execute(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				fillCommonParams(json, "phoneVerificationCode");

				try {
					JSONObject body = new JSONObject();
					body.put("phoneNumber", phoneNumber);
					body.put("imgVerificationCode", imgVerificationCode);
					body.put("type", types);
					json.put("body", body);
					String result = postUserCenter(json);
					JSONObject obj = new JSONObject(result);
					result = obj.optString("result");
					if ("0000".equals(result)) {
						JSONObject body2 = obj.optJSONObject("body");
						int status = body2.optInt("status", 0);
						if (status == 0) {
							String verificationCode = body2.optString("code");
							callback.onData(status, verificationCode);
						} else {
							callback.onError(status + "");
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
	 * Blocks the caller. Returns null unless the result is "0000", and also null on any exception.
	 * On success the holder's number is body.status, defaulting to 0; label and text get desPwd
	 * and uid only when status is 0. For example, status 2 yields a holder holding only the number
	 * 2.
	 */
	public ValueHolder phoneLogin(String phoneNumber, int verificationCode) {
		ValueHolder holder = null;
		try {
			JSONObject json = new JSONObject();
			fillCommonParams(json, "phoneLogin");
			JSONObject body = new JSONObject();
			body.put("phoneNumber", phoneNumber);
			body.put("verificationCode", verificationCode);
			json.put("body", body);

			String result = postUserCenter(json);
			JSONObject obj = new JSONObject(result);
			result = obj.optString("result");
			if ("0000".equals(result)) {
				holder = new ValueHolder();
				JSONObject body2 = obj.optJSONObject("body");
				int st = body2.optInt("status", 0);
				holder.setNumber(st);
				if (st == 0) {
					holder.setLabel(body2.optString("desPwd"));
					holder.setText(body2.optString("uid"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	// 手机注册
	public ValueHolder phoneRegister(String phoneNumber, int verificationCode, String desPwd) {
		// Sends desPwd as well, unlike phoneLogin, and follows the same return rules.
		// fillCommonParams runs before the try, so anything it throws is not caught here.
		JSONObject json = new JSONObject();
		fillCommonParams(json, "phoneRegister");
		ValueHolder holder = null;
		try {
			JSONObject body = new JSONObject();
			body.put("phoneNumber", phoneNumber);
			body.put("verificationCode", verificationCode);
			body.put("desPwd", desPwd);
			json.put("body", body);

			String result = postUserCenter(json);
			JSONObject obj = new JSONObject(result);
			result = obj.optString("result");
			if ("0000".equals(result)) {
				holder = new ValueHolder();
				JSONObject body2 = obj.optJSONObject("body");
				int st = body2.optInt("status", 0);
				holder.setNumber(st);
				if (st == 0) {
					holder.setLabel(body2.optString("desPwd"));
					holder.setText(body2.optString("uid"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	/**
	 * source is sent as the body's type and passed again to parseBookStatus together with the
	 * reply.
	 */
	public void checkReadPermission(final NetCallback.IntLongsBookInfoCallback callback, final String uid, final int source,
			final String bookUuid) {
		ThreadPools.getMainPool().execute(new Runnable() {

			@Override
			public void run() {
				JSONObject json = new JSONObject();
				String result = "";
				fillCommonParams(json, "readpermission");
				try {
					JSONObject body = new JSONObject();
					body.put("uid", uid);
					body.put("type", source);
					body.put("book_id", bookUuid);
					json.put("body", body);

					result = postOrder(json);
					BookshopResponseParser.parseBookStatus(source, result, callback);
				} catch (Exception e) {
					callback.onError("error");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds an app_update request with an empty body and returns it as text without posting it.
	 * fillCommonParams may block here just as in the posting methods.
	 */
	public String getAppUpdateRequestBody() {
		JSONObject obj = new JSONObject();
		fillCommonParams(obj, "app_update");
		try {
			obj.put("body", new JSONObject());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * Blocks the caller like getBookUrl, posting type and document_id to the user-center URL and
	 * handing the reply to parseDownloadStatus on the calling thread.
	 */
	public void getDocumentUrl(final NetCallback.IntStringCallback callback, final int type, final String document_id) {
		JSONObject json = new JSONObject();
		String result = "";
		fillCommonParams(json, "documenturl");

		try {
			JSONObject body = new JSONObject();
			body.put("type", type);
			body.put("document_id", document_id);
			json.put("body", body);

			result = postUserCenter(json);
			BookshopResponseParser.parseDownloadStatus(result, callback);
		} catch (Exception e) {
			callback.onError("error");
			e.printStackTrace();
		}
	}
}
