/*
 * Static client for a book-store HTTP API, plus a nested wrapper around a download service.
 * Callers first call init, which stores the context and token in static fields. Each request
 * method then checks its arguments and fills a string map of query parameters. Every request
 * except the order request also sends ver, with null sent as empty. The request is a GET through a
 * fresh Client from getClient, and the response text is parsed into a JSONObject or JSONArray.
 * Chapter purchase runs pay, then a deposit through the payment helper if the purchase did not
 * succeed, then callbackAfterPay, which merges ads into the chapter text and posts the HTML to the
 * caller's Handler.
 */
package com.caldanex.open;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.caldanex.open.download.DownloadManagerCore;
import com.caldanex.open.download.DownloadModel;
import com.caldanex.open.download.DownloadService;
import com.caldanex.open.download.DownloadTask;
import com.caldanex.open.download.TaskStatus;
import com.caldanex.open.http.Alipay;
import com.caldanex.open.http.Client;
import com.caldanex.open.http.OpenLogin;
import com.caldanex.open.model.CaldanexException;
import com.caldanex.open.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Caldanex {

	/**
	 * Several endpoints below serve more than one method, and the server tells the calls apart
	 * only by which parameters are present. The board, category, hot-author, tag, top and
	 * netnovel-category URLs each back two or three methods.
	 */
	private static final String URL_BOARD = "http://api.bookstore.example/board";
	private static final String URL_BOOK = "http://api.bookstore.example/book";
	private static final String URL_CATEGORY = "http://api.bookstore.example/category";
	private static final String URL_CMNT = "http://api.bookstore.example/cmnt";
	private static final String URL_HOTAUTHOR = "http://api.bookstore.example/hotauthor";
	private static final String URL_HOTBOOK = "http://api.bookstore.example/hotbook";
	private static final String URL_HOTWORD = "http://api.bookstore.example/hotword";
	private static final String URL_NEWBOOK = "http://api.bookstore.example/newbook";
	private static final String URL_REC = "http://api.bookstore.example/rec";
	private static final String URL_REC_AUTHOR = "http://api.bookstore.example/rec/author";
	private static final String URL_REC_CATEGORY = "http://api.bookstore.example/rec/category";
	private static final String URL_SEARCH = "http://api.bookstore.example/search";
	private static final String URL_TAG = "http://api.bookstore.example/tag";
	private static final String URL_TOP = "http://api.bookstore.example/top";
	private static final String URL_CHAPTER_LIST = "http://api.bookstore.example/chapter/list";
	private static final String URL_CHAPTER_CONTENT = "http://api.bookstore.example/chapter/content";
	private static final String URL_ACCOUNT_DEPOSIT = "http://api.bookstore.example/account/deposit";
	private static final String URL_ACCOUNT_INFO = "http://api.bookstore.example/account/info";
	private static final String URL_ACCOUNT_PAY = "http://api.bookstore.example/account/pay";
	private static final String URL_AD = "http://api.bookstore.example/ad";
	private static final String URL_NETNOVEL_CATEGORY = "http://api.bookstore.example/netnovel/category";
	private static final String URL_HOT_NETNOVEL = "http://api.bookstore.example/netnovel/hot";
	private static final String URL_UPDATE_NETNOVEL = "http://api.bookstore.example/netnovel/update";

	/**
	 * Token handed to every Client built by getClient; it stays null until one of the init
	 * overloads runs.
	 */
	private static String mToken;
	/**
	 * Package-private so the nested DownloadManager can reach it. Besides init, deposit and
	 * payChapter overwrite it with their own context argument, so later requests use whichever
	 * context was stored last.
	 */
	static Context mContext;

	/**
	 * Stays 0 unless the three-argument init is used. The two-argument init does not reset it, so
	 * a timeout set earlier keeps applying.
	 */
	private static int mConnectionTimeout;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            Context, applicationContext is recommended.
	 * @param token
	 *            String
	 */
	public static synchronized void init(Context context, String token) {
		// Must run before any request or DownloadManager construction, because those read mContext
		// and mToken without checking them for null.
		mContext = context;
		mToken = token;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 *            Context, applicationContext is recommended.
	 * @param token
	 *            String
	 * @param connectionTimeout
	 *            int
	 */
	public static synchronized void init(Context context, String token,
			int connectionTimeout) {
		mContext = context;
		mToken = token;
		mConnectionTimeout = connectionTimeout;
	}

	private static Client getClient() {
		// A new Client is built for every request, so a change made by a later init takes effect
		// on the next call. A timeout of 0 or less selects the constructor without a timeout
		// argument.
		return mConnectionTimeout > 0 ? new Client(mContext, mToken,
				mConnectionTimeout) : new Client(mContext, mToken);
	}

	/**
	 * 获取书币余额
	 * 
	 * @param ver
	 *            String
	 * @return
	 * @throws CaldanexException
	 */
	public static final int getBalance(String ver) throws CaldanexException {
		Map<String, String> params = new HashMap<String, String>();

		// The account is identified by the value from Util.getIMSI for the stored context, not by
		// the token alone.
		params.put("imsi", Util.getIMSI(mContext));
		params.put("ver", ver == null ? "" : ver);

		try {
			JSONObject json = Util.stringToJSONObject(getClient().get(
					URL_ACCOUNT_INFO, params).getResponseAsString());
			// A missing or non-integer balance field raises JSONException, which is rethrown as
			// CaldanexException so callers handle a single exception type.
			return json.getInt("balance");
		} catch (JSONException e) {
			throw new CaldanexException(
					"JSONException occurs in getBalance method!");
		}
	}

	/**
	 * 获取频道列表
	 * 
	 * @param p
	 *            int
	 * @param psize
	 *            int
	 * @param ver
	 *            String
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getBoardList(int p, int psize, String ver)
			throws CaldanexException {
		// Zero is accepted for both p and psize; only negative values are rejected, before any
		// network work. The other paged methods repeat this check.
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		// No try block here: failures from the Client or the parser propagate to the caller as
		// CaldanexException.
		return Util.stringToJSONObject(getClient().get(URL_BOARD, params)
				.getResponseAsString());
	}

	/**
	 * 获取某频道推荐图书列表
	 * 
	 * @param p
	 *            int
	 * @param psize
	 *            int
	 * @param boardid
	 *            int
	 * @param ver
	 *            String
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getBoardById(int p, int psize, int boardid,
			String ver) throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		// The only difference from getBoardList is the extra boardid parameter on the same
		// endpoint.
		params.put("boardid", String.valueOf(boardid));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_BOARD, params)
				.getResponseAsString());
	}

	/**
	 * 获取图书详情
	 * 
	 * @param id
	 *            int
	 * @param ver
	 *            String
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getBookDetailById(int id, String ver)
			throws CaldanexException {

		Map<String, String> params = new HashMap<String, String>();

		params.put("id", String.valueOf(id));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_BOOK, params)
				.getResponseAsString());
	}

	/**
	 * 获取图书分类
	 * 
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getCategoryList(String ver)
			throws CaldanexException {

		Map<String, String> params = new HashMap<String, String>();

		// With only ver, the category endpoint is parsed as a top-level array.
		// getSecondCategoryList adds cid, and getBookListOfSecondCategory adds cid, scid and
		// paging and parses an object instead.
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient().get(URL_CATEGORY, params)
				.getResponseAsString());
	}

	/**
	 * 获取二级分类
	 * 
	 * @param cid
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getSecondCategoryList(int cid, String ver)
			throws CaldanexException {

		Map<String, String> params = new HashMap<String, String>();

		params.put("cid", String.valueOf(cid));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient().get(URL_CATEGORY, params)
				.getResponseAsString());
	}

	/**
	 * 获取某二级分类下的图书
	 * 
	 * @param p
	 * @param psize
	 * @param cid
	 * @param scid
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getBookListOfSecondCategory(int p,
			int psize, int cid, int scid, String ver) throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		// Both ids are sent as decimal strings with no range check, so any int, including
		// negatives, reaches the server.
		params.put("cid", String.valueOf(cid));
		params.put("scid", String.valueOf(scid));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_CATEGORY, params)
				.getResponseAsString());
	}

	/**
	 * 根据图书id获取评论列表
	 * 
	 * @param p
	 * @param psize
	 * @param bookid
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getCommentByBookId(int p, int psize,
			int bookid, String ver) throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("bookid", String.valueOf(bookid));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_CMNT, params)
				.getResponseAsString());
	}

	/**
	 * 获取作者的书列表
	 * 
	 * @param name
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getAuthorBookListByName(String name, int p,
			int psize, String ver) throws CaldanexException {
		// The name is checked before the paging values, so an empty name with a negative p reports
		// the name error.
		if (name == null || "".equals(name)) {
			throw new CaldanexException("name cannot be empty!");
		}
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		} else if (psize > 30) {
			throw new CaldanexException(
					"The value of psize cannot be larger than 30!");
		}
		Map<String, String> params = new HashMap<String, String>();

		params.put("name", name);
		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_HOTAUTHOR, params)
				.getResponseAsString());
	}

	/**
	 * 获取一组随机的热点作者
	 * 
	 * @param length
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getRandomAuthorByLength(int length, String ver)
			throws CaldanexException {
		// The accepted range is 0 to 30 inclusive, so length 0 is sent and -1 or 31 throws.
		if (length > 30 || length < 0) {
			throw new CaldanexException(
					"length cannot be larger than 30 or smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("length", String.valueOf(length));
		params.put("ver", ver == null ? "" : ver);

		// This uses the same endpoint as getAuthorBookListByName, but sends length instead of name
		// and paging, and parses an array rather than an object.
		return Util.stringToJSONArray(getClient().get(URL_HOTAUTHOR, params)
				.getResponseAsString());
	}

	/**
	 * 获取热门图书
	 * 
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getHotBooks(int p, int psize, String ver)
			throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient().get(URL_HOTBOOK, params)
				.getResponseAsString());
	}

	/**
	 * 获得所有热词
	 * 
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getHotWords(int p, int psize, String ver)
			throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_HOTWORD, params)
				.getResponseAsString());
	}

	/**
	 * 获得最新图书列表
	 * 
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getNewBookList(int p, int psize, String ver)
			throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_NEWBOOK, params)
				.getResponseAsString());
	}

	/**
	 * 获取与某图书相似的书籍列表
	 * 
	 * @param bookid
	 * @param length
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getRecBooksById(int bookid, int length,
			String ver) throws CaldanexException {
		// Only negative lengths are rejected; unlike getRandomAuthorByLength there is no upper
		// bound here.
		if (length < 0) {
			throw new CaldanexException("length cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("bookid", String.valueOf(bookid));
		params.put("length", String.valueOf(length));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient().get(URL_REC, params)
				.getResponseAsString());
	}

	/**
	 * 获得此作者的其他作品
	 * 
	 * @param bookid
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getRecAuthorBooksById(int bookid, String ver)
			throws CaldanexException {

		Map<String, String> params = new HashMap<String, String>();

		params.put("bookid", String.valueOf(bookid));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient().get(URL_REC_AUTHOR, params)
				.getResponseAsString());
	}

	/**
	 * 获取本类别的其他优秀作品
	 * 
	 * @param bookid
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getRecCategoryBooksById(int bookid, String ver)
			throws CaldanexException {

		Map<String, String> params = new HashMap<String, String>();

		params.put("bookid", String.valueOf(bookid));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient().get(URL_REC_CATEGORY, params)
				.getResponseAsString());
	}

	/**
	 * 搜索
	 * 
	 * @param q
	 * @param p
	 * @param psize
	 * @param format
	 * @param onebox
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getSearchResult(String q, int p, int psize,
			String format, int onebox, String ver) throws CaldanexException {
		// An empty query is refused before the paging check, so it is reported first.
		if (q == null || "".equals(q)) {
			throw new CaldanexException("q cannot be empty!");
		}
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		// Because && binds tighter than ||, the test reads: null, or empty, or none of txt, pdf
		// and epub. Any of those cases sends "all". The three accepted formats match regardless of
		// case but are sent as given, so "PDF" goes out as "PDF" and "doc" becomes "all".
		String formatParam = "all";
		if ((format == null) || ("".equals(format))
				|| (!"txt".equalsIgnoreCase(format))
				&& (!"pdf".equalsIgnoreCase(format))
				&& (!"epub".equalsIgnoreCase(format))) {
			formatParam = "all";
		} else {
			formatParam = format;
		}

		// Unlike desc in getChapterList, an out-of-range onebox does not throw: 0 and 1 pass
		// through and any other value, say 5, is sent as 0.
		int oneBox = 0;
		if ((onebox == 0) || (onebox == 1))
			oneBox = onebox;
		else {
			oneBox = 0;
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("q", q);
		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("format", formatParam);
		params.put("onebox", String.valueOf(oneBox));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_SEARCH, params)
				.getResponseAsString());
	}

	/**
	 * 所有Tag列表
	 * 
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getTagList(int p, int psize, String ver)
			throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_TAG, params)
				.getResponseAsString());
	}

	/**
	 * 图书Tag页
	 * 
	 * @param p
	 * @param psize
	 * @param tagname
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getTagByName(int p, int psize,
			String tagname, String ver) throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}
		// The paging values are checked before the tag name here, the reverse of the order in
		// getAuthorBookListByName and getSearchResult.
		if (tagname == null || "".equals(tagname)) {
			throw new CaldanexException("tagname cannot be empty!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("tagname", tagname);
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_TAG, params)
				.getResponseAsString());
	}

	/**
	 * 专题列表
	 * 
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getAllTopList(String ver)
			throws CaldanexException {

		Map<String, String> params = new HashMap<String, String>();

		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient().get(URL_TOP, params)
				.getResponseAsString());
	}

	/**
	 * 某一专题下图书列表
	 * 
	 * @param topid
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getTopInfoById(int topid, int p, int psize,
			String ver) throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		// topid is what separates this call from getAllTopList on the same endpoint, and the
		// response is parsed as an object rather than an array.
		params.put("topid", String.valueOf(topid));
		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_TOP, params)
				.getResponseAsString());
	}

	/**
	 * 获取图书章节列表
	 * 
	 * @param bookid
	 * @param p
	 * @param psize
	 * @param desc
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getChapterList(int bookid, int p, int psize,
			int desc, String ver) throws CaldanexException {

		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		// desc is strict: any value other than 0 or 1 throws instead of being clamped.
		if (desc != 0 && desc != 1) {
			throw new CaldanexException("The value of desc must be 0 or 1!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("bookid", String.valueOf(bookid));
		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("desc", String.valueOf(desc));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_CHAPTER_LIST,
				params).getResponseAsString());
	}

	/**
	 * 移动阅读的网络小说分类逻辑
	 * 
	 * @param cid
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getNetnovelListByCid(int cid, int p,
			int psize, String ver) throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		// Sending cid makes this a per-category list parsed as an object. getAllNetnovelCategory
		// hits the same endpoint without cid and parses an array.
		params.put("cid", String.valueOf(cid));
		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_NETNOVEL_CATEGORY,
				params).getResponseAsString());
	}

	/**
	 * 获取移动阅读的网络小说分类
	 * 
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONArray getAllNetnovelCategory(int p, int psize,
			String ver) throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient().get(URL_NETNOVEL_CATEGORY,
				params).getResponseAsString());
	}

	/**
	 * 移动阅读的网络小说热门逻辑
	 * 
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getHotNetnovel(int p, int psize, String ver)
			throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_HOT_NETNOVEL,
				params).getResponseAsString());
	}

	/**
	 * 移动阅读的网络小说更新逻辑
	 * 
	 * @param p
	 * @param psize
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getUpdateNetnovel(int p, int psize, String ver)
			throws CaldanexException {
		if (p < 0 || psize < 0) {
			throw new CaldanexException(
					"The value of p and psize cannot be smaller than 0!");
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("p", String.valueOf(p));
		params.put("psize", String.valueOf(psize));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONObject(getClient().get(URL_UPDATE_NETNOVEL,
				params).getResponseAsString());
	}

	/**
	 * 获取广告信息
	 * 
	 * @param bookid
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	private static final JSONArray getAD(int bookid, String ver)
			throws CaldanexException {
		// Only callbackAfterPay uses this. The returned array holds pos and html entries that
		// outputByADAndContent splices into the chapter text.
		Map<String, String> params = new HashMap<String, String>();

		params.put("bookid", String.valueOf(bookid));
		params.put("ver", ver == null ? "" : ver);

		return Util.stringToJSONArray(getClient()
				.get(URL_AD, params).getResponseAsString());
	}

	/**
	 * 获取章节内容
	 * 
	 * @param chapterid
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	public static final JSONObject getChapterContent(long chapterid, String ver)
			throws CaldanexException {

		Map<String, String> params = new HashMap<String, String>();

		params.put("chapterid", String.valueOf(chapterid));
		params.put("ver", ver == null ? "" : ver);

		// Pre-built so the status-3 path has an object to fill. In that case the caller gets an
		// object whose only field is an empty content.
		JSONObject json = new JSONObject();
		try {
			json = Util.stringToJSONObject(getClient().get(URL_CHAPTER_CONTENT,
					params).getResponseAsString());
		} catch (CaldanexException e) {
			try {
				// status code 3 yields an empty chapter instead of an error
				if (e.getStatusCode() == 3) {
					json.put("content", "");
				} else {
					// Rethrowing with the original error and status code keeps the code visible to
					// callers. This exception is not caught by the JSONException handler below, so
					// it leaves the method.
					throw new CaldanexException(e.getError(), e.getStatusCode());
				}

			} catch (JSONException e1) {
				// Reached only if putting the empty content fails. That turns the status-3 case
				// into a plain error with no status code.
				throw new CaldanexException(
						"This chapter content resource isnot exist!");
			}
		}

		return json;

	}

	/**
	 * 支付获取内容
	 * 
	 * @param type
	 * @param bookid
	 * @param id
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	final static JSONObject pay(String type, int bookid, Long id, String ver)
			throws CaldanexException {
		Map<String, String> params = new HashMap<String, String>();
		// The purchase, like the balance, is tied to the value from Util.getIMSI for the current
		// context.
		String imsi = Util.getIMSI(mContext);

		String contentName = "";
		// Only the type "chapter" maps the id to the chapterid parameter name. payChapterByAlipay
		// is the only shown caller and always passes that type.
		if (type.equals("chapter")) {
			contentName = "chapterid";
		}

		params.put("imsi", imsi);
		params.put("bookid", String.valueOf(bookid));
		params.put(contentName, String.valueOf(id));
		params.put("ver", ver == null ? "" : ver);

		// The server response is annotated with type, bookid and id so that callbackAfterPay, or a
		// retry, can rebuild the request from this object alone.
		JSONObject json = Util.stringToJSONObject(getClient().get(
				URL_ACCOUNT_PAY, params).getResponseAsString());
		try {
			json.put("type", type);
			json.put("bookid", bookid);
			json.put("id", id);

		} catch (JSONException e) {
			throw new CaldanexException(
					"JSONException occurs in pay method!");
		}
		return json;
	}

	/**
	 * 获取支付订单信息
	 * 
	 * @param platform
	 * @param fee
	 * @param ver
	 * @return
	 * @throws CaldanexException
	 */
	private static final String getOrderInfo(int platform, int fee, String ver)
			throws CaldanexException {
		Map<String, String> params = new HashMap<String, String>();

		// The order request sends the IMSI, the phone number from Util, the fee and the platform
		// code.
		params.put("imsi", Util.getIMSI(mContext));
		params.put("phone", Util.getPhoneNumber(mContext));
		params.put("fee", String.valueOf(fee));
		params.put("platform", String.valueOf(platform));

		try {
			// Only the tradeinfo string is returned. It is passed unchanged to the payment
			// helper's pay call in deposit.
			return Util.stringToJSONObject(
					getClient().get(URL_ACCOUNT_DEPOSIT, params)
							.getResponseAsString()).getString("tradeinfo");
		} catch (JSONException e) {
			throw new CaldanexException(
					"JSONException occurs in getOrderInfo method!");
		}
	}

	/**
	 * 充值接口
	 * 
	 * @param context
	 * @param platform
	 * @param fee
	 * @param callback
	 * @param ver
	 * @throws CaldanexException
	 */
	public static final void deposit(Context context, int platform, int fee,
			final Handler callback, String ver) throws CaldanexException {
		// Stores the given context globally, so it also becomes the context for later requests and
		// for the progress dialog below.
		mContext = context;
		Alipay payment = new Alipay(mContext);
		// Short-circuit evaluation means the order request goes to the server only when
		// detectMobileSP returns true. The progress dialog appears only if pay also returns true.
		if (payment.detectMobileSP()
				&& payment.pay(getOrderInfo(platform, fee, ver),
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// hand the payment result on to the caller
								Util.closeProgress();
								// Message.obtain(msg) sends a copy, because the message being
								// handled belongs to the current dispatch and cannot be queued
								// again. The dialog is closed first so it never outlives the
								// payment result.
								callback.sendMessage(Message.obtain(msg));
							}
						}, 1)) {

			// Any earlier dialog is closed before the deposit dialog is shown. The handler above
			// closes this one when the result arrives.
			Util.closeProgress();
			Util.showProgress(mContext, null, "正在充值", false, true);

		}

	}

	/**
	 * 获取广告与内容合成后的HTML
	 * 
	 * @param ad
	 * @param text
	 * @return
	 * @throws CaldanexException
	 */
	private static final String outputByADAndContent(JSONArray ad, String text)
			throws CaldanexException {
		try {
			// Ads are applied in array order. Each pos is an index into the text as already
			// changed by earlier inserts, not into the original text.
			int total = ad.length();
			for (int i = 0; i < total; i++) {
				JSONObject adObject = ad.getJSONObject(i);
				int pos = adObject.getInt("pos");
				String html = adObject.getString("html");

				// For example, text "abcdef" with pos 2 and html "<x>" becomes "ab<x>cdef". pos
				// must lie between 0 and the current text length, or substring throws
				// StringIndexOutOfBoundsException, which this catch does not convert.
				text = new StringBuilder(text.substring(0, pos)).append(html)
						.append(text.substring(pos)).toString();
			}
		} catch (JSONException e) {
			throw new CaldanexException(
					"JSONException occurs in outputByADAndContent method!");
		}

		// Newlines are converted after all inserts, so the ad positions count raw newline
		// characters, one each, not the five-character <br/>.
		return text.replace("\n", "<br/>");
	}

	/**
	 * 支付完的回调函数
	 * 
	 * @param callback
	 * @param paid
	 * @param ver
	 * @throws CaldanexException
	 */
	final static void callbackAfterPay(Handler callback, JSONObject paid,
			String ver) throws CaldanexException {

		try {
			// paid must carry type and bookid, which pay adds. Only the chapter type fetches
			// content; other types still report paid, status and balance.
			String type = paid.getString("type");
			JSONObject result = new JSONObject();
			int bookid = paid.getInt("bookid");
			if (type.equals("chapter")) {
				long chapterid = paid.getLong("id");

				// Both calls are blocking network requests on the current thread. When they run
				// from payCallback, that is the thread of the Handler it was created on.
				JSONArray ad = getAD(bookid, ver);
				JSONObject json = getChapterContent(chapterid, ver);
				String content = outputByADAndContent(ad,
						json.getString("content"));

				result.put("content", content);
			}

			// These three fields must exist in the pay response; any that is missing raises
			// JSONException and no message is sent.
			result.put("paid", (String) paid.getString("paid"));
			result.put("status", (String) paid.getString("status"));
			result.put("balance", (String) paid.getString("balance"));

			Message msg = new Message();
			// what = 1 marks a completed purchase with the result object. On the retry failure
			// path, the caller instead receives a copy of the deposit message.
			msg.what = 1;
			msg.obj = result;
			callback.sendMessage(msg);
		} catch (JSONException e) {
			throw new CaldanexException(
					"JSONException occurs in payCallback method!");
		}
	}

	/**
	 * 购买章节
	 * 
	 * @param type
	 * @param bookid
	 * @param id
	 * @param fee
	 * @param callback
	 * @param ver
	 * @throws CaldanexException
	 */
	private final static void payByAlipay(final String type, final int bookid,
			final Long id, int fee, final Handler callback, final String ver)
			throws CaldanexException {
		// Created with the no-argument Handler constructor, so this must run on a thread that has
		// a Looper. Its messages are handled on that thread.
		Handler payCallback = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// retry the purchase once the deposit has finished
				try {
					// After a deposit, the purchase is attempted again with the same arguments.
					// The retry does not check status before calling callbackAfterPay.
					callbackAfterPay(callback, pay(type, bookid, id, ver), ver);
				} catch (CaldanexException e) {
					// If the retry or the content fetch fails, the caller gets a copy of the
					// deposit result rather than an exception.
					callback.sendMessage(Message.obtain(msg));
				}
			}
		};

		// This call is outside the try, so a failure of the first purchase request propagates to
		// the caller. Errors after it are turned into a toast.
		JSONObject paid = pay(type, bookid, id, ver);

		try {
			// A non-success status is not treated as an error. It starts a deposit for fee, and
			// the purchase is retried when payCallback receives the result.
			if (paid.getString("status").equals("success")) {
				callbackAfterPay(callback, paid, ver);
			} else {
				// Platform code 0 is hard-coded for this deposit path.
				Caldanex.deposit(mContext, 0, fee,
						payCallback, ver);
			}
		} catch (Exception e) {
			// Catching Exception also swallows failures from deposit and callbackAfterPay. The
			// caller's Handler then gets no message, only the toast.
			Toast.makeText(mContext, "Failure calling remote service",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 购买章节
	 * 
	 * @param bookid
	 * @param chapterid
	 * @param fee
	 * @param callback
	 * @param ver
	 * @throws CaldanexException
	 */
	private final static void payChapterByAlipay(int bookid, long chapterid,
			int fee, Handler callback, String ver) throws CaldanexException {
		String type = "chapter";
		// chapterid is boxed to Long here to fit payByAlipay's id parameter.
		payByAlipay(type, bookid, chapterid, fee, callback, ver);
	}

	/**
	 * 支付方法总入口方法
	 * 
	 * @param context
	 * @param bookid
	 * @param chapterid
	 * @param fee
	 * @param callback
	 * @param ver
	 * @throws CaldanexException
	 */
	public final static void payChapter(Context context, int bookid,
			long chapterid, int fee, Handler callback, String ver)
			throws CaldanexException {
		// The context is stored before the purchase, so pay's IMSI lookup and the failure toast
		// use this caller's context.
		mContext = context;
		payChapterByAlipay(bookid, chapterid, fee, callback, ver);
	}

	/**
	 * Sina微博登录
	 * 
	 * @param context
	 * @throws CaldanexException
	 */
	public static final void loginSina(Context context) throws CaldanexException {
		// Each login method builds a fresh OpenLogin on the given context and starts one
		// provider's flow. Unlike the payment methods, it does not store the context in mContext.
		new OpenLogin(context).Sina();
	}

	/**
	 * QQ登录
	 * 
	 * @param context
	 * @throws CaldanexException
	 */
	public static final void loginQQ(Context context) throws CaldanexException {
		new OpenLogin(context).QQ();
	}

	/**
	 * 
	 * 书城提供对外下载调用接口
	 */
	public static class DownloadManager {

		public static final String TITLE = "title";
		public static final String TICKER_TEXT = "tickerText";
		public static final String STATUS = "status";
		public static final String IS_COMPLETE = "isComplete";
		public static final String URL = "url";
		public static final String CONTENT = "content";

		/**
		 * This is an instance field that starts null, so the check in the constructor always
		 * creates a DownloadModel for each new DownloadManager.
		 */
		private DownloadModel mDbService;

		public DownloadManager(int id, String action) {
			// The default download root is the package name followed by a slash, so downloads go
			// under that directory.
			this(id, action, Caldanex.mContext.getPackageName() + "/");
		}

		public DownloadManager(int id, String action, String path) {
			// Each new manager registers its DownloadModel with DownloadManagerCore, replacing
			// whichever model an earlier manager registered.
			if (mDbService == null) {
				mDbService = new DownloadModel(Caldanex.mContext);
				DownloadManagerCore.setDownloadMode(mDbService);
			}
			DownloadManagerCore.getInstance(Caldanex.mContext);
			// These are static fields on DownloadManagerCore, so the action and paths of the most
			// recently constructed manager apply to every manager.
			DownloadManagerCore.ACTION_DOWNLOAD = action;
			// For path "com.x/", partial files go to "com.x/temp/" and the format path stays
			// "com.x/". path is expected to end with a slash.
			DownloadManagerCore.DOWNLOAD_FILE_PATH_TEMP = path + "temp/";
			DownloadManagerCore.DOWNLOAD_FILE_PATH_FORMAT = path;
		}

		/**
		 * 启动一个下载任务
		 * 
		 * @param url
		 * @param fileName
		 * @throws CaldanexException
		 */
		public void startJob(String url, String fileName)
				throws CaldanexException {

			// "".equals(x) is false for null, so a null url or fileName gets past the first test
			// and is caught by the null tests that follow.
			if ("".equals(url) || "".equals(fileName) || fileName == null
					|| url == null) {
				throw new CaldanexException(
						"Please check url and filename is not empty !");
			}

			Intent intent = new Intent(Caldanex.mContext, DownloadService.class);
			intent.putExtra("uri", url);
			// DownloadService picks the operation from the flag extra. START is the only flag sent
			// together with a file name.
			intent.putExtra("flag", TaskStatus.START.getDescription());
			intent.putExtra("filename", fileName);
			Caldanex.mContext.startService(intent);
		}

		/**
		 * 停止url下载
		 * 
		 * @param url
		 * @throws CaldanexException
		 */
		public void stopJob(String url) throws CaldanexException {

			if ("".equals(url) || url == null) {
				throw new CaldanexException("Please check url is not empty !");
			}

			Intent intent = new Intent(Caldanex.mContext, DownloadService.class);
			intent.putExtra("uri", url);
			// Stopping sends the PAUSED flag, so the job is paused rather than removed; removeJob
			// sends DELETE instead.
			intent.putExtra("flag", TaskStatus.PAUSED.getDescription());
			Caldanex.mContext.startService(intent);
		}

		/**
		 * 删除url下载
		 * 
		 * @param url
		 * @throws CaldanexException
		 */
		public void removeJob(String url) throws CaldanexException {

			if ("".equals(url) || url == null) {
				throw new CaldanexException("Please check url is not empty !");
			}

			Intent intent = new Intent(Caldanex.mContext, DownloadService.class);
			intent.putExtra("uri", url);
			intent.putExtra("flag", TaskStatus.DELETE.getDescription());
			Caldanex.mContext.startService(intent);
		}

		/**
		 * 删除所有下载任务
		 */
		public void removeAllJob() {
			Intent intent = new Intent(Caldanex.mContext, DownloadService.class);
			// No uri is sent, because the DELETE_ALL flag alone tells the service to act on every
			// task.
			intent.putExtra("flag", TaskStatus.DELETE_ALL.getDescription());
			Caldanex.mContext.startService(intent);
		}

		/**
		 * 执行中的任务
		 * 
		 * @return list
		 */
		public List getRuningJob() {

			// These lists come from DownloadManagerCore's in-memory maps and hold each task's
			// getDownloadFileInfo result, in the map's key order. getPauseJob and getWaitingJob do
			// the same with the paused and waiting maps.
			Map<String, DownloadTask> task = DownloadManagerCore.getRuningTask();
			List result = new ArrayList();
			Iterator it = task.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				DownloadTask downTask = (DownloadTask) task.get(key);
				result.add(downTask.getDownloadFileInfo());
			}
			return result;
		}

		/**
		 * 暂停中的任务
		 * 
		 * @return list
		 */
		public List getPauseJob() {

			Map<String, DownloadTask> task = DownloadManagerCore.getPauseTask();
			List result = new ArrayList();
			Iterator it = task.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				DownloadTask downTask = (DownloadTask) task.get(key);
				result.add(downTask.getDownloadFileInfo());
			}
			return result;
		}

		/**
		 * 等待中的任务
		 * 
		 * @return list
		 */
		public List getWaitingJob() {

			Map<String, DownloadTask> task = DownloadManagerCore.getWaitingTask();
			List result = new ArrayList();
			Iterator it = task.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				DownloadTask downTask = (DownloadTask) task.get(key);
				result.add(downTask.getDownloadFileInfo());
			}
			return result;
		}

		/**
		 * 完成的任务
		 * 
		 * @return list
		 */
		public List getCompletedJob() {
			// Completed and all-task lists come from the database through a fresh DownloadModel,
			// not from the in-memory task maps.
			DownloadModel info = new DownloadModel(Caldanex.mContext);
			return info.queryByDownloadStatus(TaskStatus.COMPLETED.getId());
		}

		/**
		 * 所有任务
		 * 
		 * @return list
		 */
		public List getJob() {
			DownloadModel info = new DownloadModel(Caldanex.mContext);
			return info.query();
		}

		public void destroyService() {
			// Stops DownloadService through the stored context. Any later job call starts the
			// service again.
			Intent intent = new Intent(Caldanex.mContext, DownloadService.class);
			Caldanex.mContext.stopService(intent);
		}

	}

}
