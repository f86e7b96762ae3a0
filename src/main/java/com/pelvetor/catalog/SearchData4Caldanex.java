/*
 * Queries a remote book service over HTTP for search matches, comment lists and hot books, and
 * parses the JSON replies into MatchBook, BookComment and HotBook objects. Endpoint URLs are built
 * once from the app.server.thirdsource system property, with the caldanex host as the default.
 * Parsing a search page takes two passes. First, getLinks or getLinks4GetCount fills a static list
 * with one format-to-links map per match. Then the parsed MatchBook array is walked by the same
 * index, so each book gets its map and a flag saying whether any bookFormat entry has links.
 * Static lists, stacks and flags keep state between calls, and each parse clears and refills its
 * link list.
 */
package com.pelvetor.catalog;

import com.pelvetor.util.GenericDao;
import com.pelvetor.util.JSONHelper;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.util.TestURL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchData4Caldanex {
	/**
	 * The host must end with a slash, because each endpoint is appended directly; for example, the
	 * default host plus "search" gives its search URL.
	 */
	private static final String host = System.getProperty("app.server.thirdsource", "http://api.caldanex.com/");
	private static final String url_search = host + "search";
	private static final String url_hotbook = host + "hotbook";
	private static final String url_cmnt = host + "cmnt";
	private static final String url_cover = host + "cover";
	public static final int ERROR_CODE = -1;
	/**
	 * Nothing in this class adds to this list; getSearchHistory reads it by the clicked position
	 * stored in the top SearchRecord.
	 */
	public static ArrayList<MatchBook> pirateSearchedList4All = new ArrayList<MatchBook>();
	public static Stack<SearchRecord> searthHistory = new Stack<SearchRecord>();
	public static Stack<String> pirateHistory = new Stack<String>();
	/**
	 * Holds one map per match from the latest getSearchResult page, in the same order as that
	 * page's matches array, and getLinks rebuilds it on each call.
	 */
	private static ArrayList<HashMap<String, ArrayList<Links>>> tempMatchesList = new ArrayList<HashMap<String, ArrayList<Links>>>();
	private static ArrayList<HashMap<String, ArrayList<Links>>> matchesList4GetCount = new ArrayList<HashMap<String, ArrayList<Links>>>();
	/**
	 * judgeHasUrlResource tests formats in this order, and a link key outside this array is never
	 * read into a book's map.
	 */
	public static final String[] bookFormat = {"txt",// 原始TXT文档
		"pdf",// PDF文档
		"epub",// EPUB电子书标准格式
		"ppt",// PowerPoint幻灯片
		"doc",// Word文档（低版本）
		"docs",// Word文档（高版本）
		"zip"};//zip包

	/**
	 * 搜索结果日志名称
	 */
	public static final String pirate_log_name = "docin.caldanex";

	/**
	 * These match the slot order of the arrays returned by getSearchResultCount and
	 * getBookCmntsCount: slot 0 holds the total and slot 1 the count on this page.
	 */
	public static final int RESULT_TOTAL = 0;
	public static final int RESULT_EVERYTIME = 1;

	public static ArrayList<MatchBook> getPirateSearchedList4All() {
		return pirateSearchedList4All;
	}

	public static void setPirateSearchedList4All(
			ArrayList<MatchBook> pirateSearchedList4All) {
		SearchData4Caldanex.pirateSearchedList4All = pirateSearchedList4All;
	}

	/**
	 * 根据输入的target来搜索结果，得到搜索结果的数量，具体是该搜索书本的总数量（包括没有下载地址的数量）；
	 * 以及本次返回的结果数量。
	 * 
	 * @param target
	 * @param page
	 * @param pageSize
	 * @return int[] {总数量, 本次数量}，出错时为null
	 */
	public static int[] getSearchResultCount(String target, int page, int pageSize, int type) {
		String temp = TestURL.searchTarget(target);
		// Builds a query such as q=<target>&p=2&psize=20; page and pageSize are appended as plain
		// numbers.
		String param = "q=" + temp + "&p=" + page+ "&psize=" +pageSize;
		
		// If JSON parsing fails, the catch below leaves these -1 sentinels in place, so only the
		// "get_error" and "force_stop" replies produce null.
		int[] searchResult = {-1, -1};
		
		String result = TestURL.sendUrl4GetCount(url_search, param);
		if ("get_error".equals(result)) {
			L.l("---------------error----------------");
			searchResult = null;
		}else if("force_stop".equals(result)) {
			L.l("---------------force_stop----------------");
			searchResult = null;
		}else {
			try {		
				JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
				// bookcount counts every match, including those without download links, unlike the
				// filtered size that getSearchResult records.
				int searchResultTotalCount = jsonObject.getInt("bookcount");
				int everyTimeSearchResultCount = 0;
				JSONArray array = jsonObject.getJSONArray("matches");
				
				if (array != null) {
					everyTimeSearchResultCount = array.length();
				}
				
				searchResult[0] = searchResultTotalCount;
				searchResult[1] = everyTimeSearchResultCount;
				
			} catch (JSONException e) {
				e.printStackTrace();
				L.l("---------------Exception----------------");
				
			}
		}
		
		return searchResult;
		
	}

	public static int[] getBookCmntsCount(int page, int pageSize, int bookid, int type) {
		int[] cmntResult = {-1, -1};
		String param = "p=" + page + "&psize=" +pageSize+ "&bookid=" + bookid;

		// Only "get_error" is treated as a transport failure here; there is no "force_stop" branch
		// as in the search calls.
		String result = TestURL.sendGet(url_cmnt, param);
		if ("get_error".equals(result)) {
			L.l("---------------error----------------");
			cmntResult = null;
		}else {
			try {		
				JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
				int cmntTotalCount = jsonObject.getInt("total");
				int everyTimeSearchCmntCount = 0;
				JSONArray array = jsonObject.getJSONArray("cmntlist");
				
				if (array != null) {
					everyTimeSearchCmntCount = array.length();
				}
				
				cmntResult[0] = cmntTotalCount;
				cmntResult[1] = everyTimeSearchCmntCount;
				
			} catch (Exception e) {
				e.printStackTrace();
				L.l("---------------Exception----------------");
				// Unlike getSearchResultCount, any parse failure here returns null rather than the
				// {-1, -1} pair.
				cmntResult = null;
				
			}
		}
		
		return cmntResult;
		
	}
	public static ArrayList<BookComment> getBookComment(int page, int pageSize, int bookid, int type) {
		ArrayList<BookComment> commentsTempList = new ArrayList<BookComment>();
		String param = "p=" + page + "&psize=" +pageSize+ "&bookid=" + bookid;

		String result = TestURL.sendGet(url_cmnt, param);
		// The raw reply is logged before the error check, so error strings are written to the log
		// too.
		MM.Savetolog(result, pirate_log_name);
		if ("get_error".equals(result)) {
			L.l("---------------error----------------");
			commentsTempList = null;
		}else {
			try {		
				JSONArray array = new JSONObject(result).getJSONObject("result").getJSONArray("cmntlist");
				GenericDao<BookComment> gd = new GenericDao<BookComment>(new BookComment());
				BookComment[] list = JSONHelper.parseArray(array, gd.getClazz());
				for (int i = 0; i < list.length; i++) {
					L.l("content: " + list[i].getUser());
					commentsTempList.add(list[i]);
				}
				
			} catch (Exception e) {
				commentsTempList = null;
				
			}
		}
		
		return commentsTempList;
		
	}

	/**
	 * Returns only matches with at least one non-empty bookFormat link list, or null on a
	 * transport or parse error. On "force_stop" it returns one placeholder book with id -222, so
	 * callers can tell a stop apart from an empty page.
	 */
	public static ArrayList<MatchBook> getSearchResult(String target, int page, int pageSize, int type) {
		ArrayList<MatchBook> pirateTempSearchedList = new ArrayList<MatchBook>();
		
		String temp = TestURL.searchTarget(target);
		String param = "q=" + temp + "&p=" + page+ "&psize=" +pageSize;
		
		String result = TestURL.sendUrl4GetCount(url_search, param);
		MM.Savetolog(result, pirate_log_name);		
		if ("get_error".equals(result)) {
			L.l("---------------error----------------");
			pirateTempSearchedList = null;
		}else if("force_stop".equals(result)){
			L.l("---------------force_stop----------------");
			MatchBook tempBook = new MatchBook();
			tempBook.setId(-222);
			pirateTempSearchedList.add(tempBook);
		}else {
			try {		
				JSONArray array = new JSONObject(result).getJSONObject("result").getJSONArray("matches");
				// This must run before the loop, because it rebuilds tempMatchesList so that index
				// i refers to match i of this array.
				getLinks(array);
				GenericDao<MatchBook> gd = new GenericDao<MatchBook>(new MatchBook());
				MatchBook[] list = JSONHelper.parseArray(array, gd.getClazz());				
				// The loop runs over array.length(), so parseArray is expected to yield one book
				// per match. Example: with 3 matches where only the second has a "pdf" list, the
				// returned list holds 1 book and everyTimeSearchCount becomes 1.
				for (int i = 0; i < array.length(); i++) {									
					if (tempMatchesList != null) {
						boolean isOwnUrl = judgeHasUrlResource(tempMatchesList.get(i));
						list[i].setOwnUrlResource(isOwnUrl);
						list[i].setLinkHashMap(tempMatchesList.get(i));
					}
					
					if (list[i].isOwnUrlResource()) {//注释这个if语句，来放开所有的书籍
						pirateTempSearchedList.add(list[i]);
					}
					
				}
				if (pirateTempSearchedList != null) {
					setEveryTimeSearchCount(pirateTempSearchedList.size());
				}
				
			} catch (Exception e) {
				L.l("---------------error----------------");
				pirateTempSearchedList = null;
			}
		}
		
		return pirateTempSearchedList;
		
	}

	/**
	 * 最近一次搜索返回的、具有下载地址的结果数量
	 */
	private static int everyTimeSearchCount = 0; 
	
	public static int getEveryTimeSearchCount() {
		return everyTimeSearchCount;
	}

	public static void setEveryTimeSearchCount(int everyTimeSearchCount) {
		SearchData4Caldanex.everyTimeSearchCount = everyTimeSearchCount;
	}

	/**
	 * 是否有下载地址
	 * 
	 * @param hashMap--marches里面的links（是ArrayList<HashMap<String, ArrayList<Links>>>）
	 * @return
	 */
	private static boolean judgeHasUrlResource(HashMap<String, ArrayList<Links>> hashMap) {
		boolean z;
		// Returns true as soon as one format key maps to a non-empty list; a key that is present
		// with an empty list, such as "txt" mapped to [], does not count.
		for (int i = 0; i < bookFormat.length; i++) {
			if (hashMap.containsKey(bookFormat[i]) && !hashMap.get(bookFormat[i]).isEmpty()) {
				return z = true;
			}
		}		
		return z = false;
	}
	
	/**
	 * 得到links里面的下载地址，并分别放到加料中（tempMatchesList，是ArrayList<HashMap<String, ArrayList<Links>>>）
	 * 
	 * 下载格式：bookFormat[]
	 * 
	 * 
	 * @param array--matches 
	 */
	private static void getLinks(JSONArray array) {
		// Clearing first keeps indexes aligned with the new array. A JSONException, such as a
		// match without "links", ends the loop with maps only for the matches before it.
		tempMatchesList.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				// A fresh map for each match gives every book its own map; the map is not shared
				// between books.
				HashMap<String, ArrayList<Links>> tempLinkHashMap = new HashMap<String, ArrayList<Links>>();
				tempLinkHashMap.clear();
				JSONObject linksObject = array.getJSONObject(i).getJSONObject("links");
				for (int j = 0; j < bookFormat.length; j++) {
					dealSingleFormatBook(linksObject, tempLinkHashMap, bookFormat[j]);
				}
				
				tempMatchesList.add(tempLinkHashMap);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 查看搜索的书本总数（包括没有下载地址的）
	 * @param array
	 */
	private static void getLinks4GetCount(JSONArray array) {
		// Works like getLinks but fills matchesList4GetCount, so the counting pass does not
		// overwrite the maps behind the page being shown.
		matchesList4GetCount.clear();
		try {
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, ArrayList<Links>> tempLinkHashMap = new HashMap<String, ArrayList<Links>>();
				tempLinkHashMap.clear();
				JSONObject linksObject = array.getJSONObject(i).getJSONObject("links");
				for (int j = 0; j < bookFormat.length; j++) {
					dealSingleFormatBook(linksObject, tempLinkHashMap, bookFormat[j]);
				}
				
				matchesList4GetCount.add(tempLinkHashMap);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Adds format mapped to its parsed Links list only when the key exists and is not JSON null,
	 * so judgeHasUrlResource sees an absent format as a missing key.
	 */
	private static void dealSingleFormatBook(JSONObject linksObject, HashMap<String, ArrayList<Links>> tempLinkHashMap,
			String format) {
		if (!linksObject.isNull(format)) {
			JSONArray txtArray = null;
			try {
				txtArray = linksObject.getJSONArray(format);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			GenericDao<Links> gd = new GenericDao<Links>(new Links());
			Links[] links = JSONHelper.parseArray(txtArray, gd.getClazz());
			ArrayList<Links> linksLists = new ArrayList<Links>();			
			for (int i = 0; i < links.length; i++) {
				linksLists.add(links[i]);										
			}
			
			tempLinkHashMap.put(format, linksLists);
		}
	}

	/**
	 * 获得热点书籍
	 * 
	 * @param page
	 * @param pageSize
	 * 
	 * @return
	 */
	public static ArrayList<HotBook> getHotBookResult(int page, int pageSize) {
		ArrayList<HotBook> hotBookTempList = new ArrayList<HotBook>();
		String param = "p=" + page + "&psize=" +pageSize;
		
		String result = TestURL.sendUrl4GetCount(url_hotbook, param);
		MM.Savetolog(result, pirate_log_name);
		if ("get_error".equals(result)) {
			L.l("---------------error----------------");
			hotBookTempList = null;
		}else if("force_stop".equals(result)) {
			L.l("---------------force_stop----------------");
			HotBook tempBook = new HotBook();
			tempBook.setId(-222);
			hotBookTempList.add(tempBook);
		}else {
			try {		
				// In the hot-book reply, "result" is itself an array, while the search and comment
				// replies wrap their lists in a "result" object.
				JSONArray array = new JSONObject(result).getJSONArray("result");
				GenericDao<HotBook> gd = new GenericDao<HotBook>(new HotBook());
				HotBook[] list = JSONHelper.parseArray(array, gd.getClazz());
				for (int i = 0; i < list.length; i++) {
					// Entries with bookid 0 are dropped from the returned list.
					if (list[i].getBookid() != 0) {
						hotBookTempList.add(list[i]);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				hotBookTempList = null;
			}
		}
		
		return hotBookTempList;
		
	}

	/**
	 * Records a search keyword, the clicked list position and a book id; the two-argument
	 * constructor leaves keyWord null.
	 */
	public static class SearchRecord {
		public String keyWord;// 搜索关键字
		public int position;
		public int bookId;

		public SearchRecord(String key, int pos, int id) {
			keyWord = key;
			position = pos;
			bookId = id;
		}
		public SearchRecord(int pos, int id) {
			position = pos;
			bookId = id;
		}
	}

	/**
	 * Peeks without popping, so repeated calls return the same book; it returns null when the
	 * stack is empty, and the stored position must be a valid index into pirateSearchedList4All.
	 */
	public static MatchBook getSearchHistory() {
		MatchBook book;
		if (searthHistory.size() == 0) {
			book = null;
		}else{
			/*clickedPosition--被点击的书籍，在列表中点击是从0开始的
			 * */		
			SearchRecord temp = searthHistory.peek();
			int clickedPosition = temp.position;
			L.l("-----------history-----   --clickedPosition: "
					+clickedPosition);
			book = pirateSearchedList4All.get(clickedPosition);											
		}
		
		return book;
		
	}
	
	/**
	 * getHasUrlBookCount reads this after each page; setting it to true from another thread makes
	 * the count end and return 0.
	 */
	public static boolean isStopCountThread = false;

	/**
	 * Walks pages 1, 2, 3 and so on until a page comes back empty, adding up the books that have
	 * links. Example: if two pages hold 5 and 8 linked books and the third is empty, the result is
	 * 13. A null page, meaning an error or "force_stop", resets the total to 0.
	 */
	public static int getHasUrlBookCount(String target, int psize) {
		isStopCountThread = false;
		int pageNumber = 1;
		int totalCount = 0;
		ArrayList<MatchBook> everyTimeList = new ArrayList<MatchBook>();
		while (true) {
			everyTimeList.clear();
			everyTimeList = getEveryTimeSearchResult(target, pageNumber, psize);

			if (everyTimeList == null) {
				totalCount = 0;
				break;
			}else if (everyTimeList.size() == 0) {
				break;
			}else {
				int everyTimeHarUrlCount = 0;
				for (int i = 0; i < everyTimeList.size(); i++) {
					if (everyTimeList.get(i).isOwnUrlResource()) {
						everyTimeHarUrlCount++;
					}
				}
				totalCount += everyTimeHarUrlCount;
				pageNumber++;
				if (isStopCountThread) {
					totalCount = 0;
					break;
				}
				
			}
			
		}
		
		return totalCount;
		
	}

	/**
	 * 返回搜索结果
	 * @param target
	 * @param page
	 * @param pageSize
	 * @return
	 */
	private static ArrayList<MatchBook> getEveryTimeSearchResult(String target, int page, int pageSize) {
		// Unlike getSearchResult, this keeps every match with its link flag set, and it returns
		// null on "force_stop", so getHasUrlBookCount stops with 0.
		ArrayList<MatchBook> pirateTempSearchedList = new ArrayList<MatchBook>();
		
		String temp = TestURL.searchTarget(target);
		String param = "q=" + temp + "&p=" + page+ "&psize=" +pageSize;
		
		String result = TestURL.sendUrl4GetCount(url_search, param);
		if ("get_error".equals(result)) {
			L.l("---------------error----------------");
			pirateTempSearchedList = null;
		}else if("force_stop".equals(result)){
			L.l("---------------force_stop----------------");
			pirateTempSearchedList = null;
		}else {
			try {		
				JSONArray array = new JSONObject(result).getJSONObject("result").getJSONArray("matches");
				getLinks4GetCount(array);
				GenericDao<MatchBook> gd = new GenericDao<MatchBook>(new MatchBook());
				MatchBook[] list = JSONHelper.parseArray(array, gd.getClazz());				
				for (int i = 0; i < array.length(); i++) {									
					if (matchesList4GetCount != null) {
						boolean isOwnUrl = judgeHasUrlResource(matchesList4GetCount.get(i));
						list[i].setOwnUrlResource(isOwnUrl);
					}
					
					pirateTempSearchedList.add(list[i]);
					
				}
				
			} catch (Exception e) {
				L.l("---------------error----------------");
				pirateTempSearchedList = null;
			}
		}
		
		return pirateTempSearchedList;
		
	}

	public static boolean isStopCaldanexThread = false;

}
