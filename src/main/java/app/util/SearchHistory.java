/*
 * Keeps separate recent-search lists for books and documents in the "search_history" preferences,
 * each stored as one comma-joined string with the newest first and at most 15 entries. getHistory
 * parses that string once and caches the list per type; dirtyFlags tells it when the cache must be
 * rebuilt, and addHistory and clearHistory set the flag whenever they write. prefs is opened
 * lazily by initPrefs and shared by all three methods.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistory {

	public enum SearchType {
		SEARCH_DOCUMENT, SEARCH_BOOK
	}

	public static SharedPreferences prefs;
	
	/**
	 * Both types start dirty so the first getHistory call reads from prefs; having both keys
	 * present also keeps the Boolean lookup in getHistory from being null.
	 */
	public static Map<SearchType, Boolean> dirtyFlags = new HashMap<SearchType, Boolean>();
	static {
		dirtyFlags.put(SearchType.SEARCH_BOOK, true);
		dirtyFlags.put(SearchType.SEARCH_DOCUMENT, true);
	}
	
	public static Map<SearchType, List<String>> historyCache = new HashMap<SearchType, List<String>>();
	
	public static void addHistory(Context context, String target, SearchType type) {
		dirtyFlags.put(type, true);
		initPrefs(context);
		target = target.trim();
		if (prefs != null) {
			String content = "";
			String[] contents;
			List<String> list_content;
			switch (type) {
			case SEARCH_BOOK:
				content = prefs.getString("search_book", "");
				break;
			case SEARCH_DOCUMENT:
				content = prefs.getString("search_document", "");
			}
			contents = content.split(",");
			list_content = new ArrayList<String>();
			for (String string : contents) {
				if (!TextUtils.isEmpty(string.trim())) {
					list_content.add(string.trim());
				}
			}

			// An existing entry is moved to the front instead of duplicated; an empty target is
			// still inserted but is dropped again when the string is parsed.
			if (!TextUtils.isEmpty(target) && list_content.contains(target)) {
				list_content.remove(target);
			}
			list_content.add(0,target);

			// Trims to the 15 newest entries.
			if (list_content != null && list_content.size() > 15) {
				list_content.removeAll(list_content.subList(15,
						list_content.size()));
			}

			// List.toString gives "[a, b]"; stripping the brackets stores "a, b", which parsing
			// splits on commas and trims, so a term that itself contains a comma comes back as
			// separate entries.
			String targetlist = list_content.toString();
			targetlist = targetlist.substring(1,targetlist.length() -1 );
			SharedPreferences.Editor editor = prefs.edit();
			switch (type) {
			case SEARCH_BOOK:
				editor.putString("search_book", targetlist);
				break;
			case SEARCH_DOCUMENT:
				editor.putString("search_document", targetlist);
			}
			editor.apply();
		}
	}

	/**
	 * Synchronized so concurrent first calls open prefs only once; a null context leaves prefs
	 * null, and the callers then skip their work.
	 */
	public synchronized static void initPrefs(Context context) {
		if(prefs == null && context != null)
			prefs = context.getSharedPreferences("search_history",
					Context.MODE_PRIVATE);
	}

	/**
	 * 清除搜索结果
	 * 
	 * @param context
	 * @param type
	 */
	public static void clearHistory(Context context, SearchType type) {
		initPrefs(context);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			switch (type) {
			case SEARCH_BOOK:
				editor.putString("search_book", "");
				break;
			case SEARCH_DOCUMENT:
				editor.putString("search_document", "");
			}
			editor.apply();
			dirtyFlags.put(type, true);
		}
	}

	/**
	 * 得到搜索结果
	 * 
	 * @param context
	 * @param type
	 *            .SEARCH_DOCUMENT获得文档的搜索结果
	 * 
	 *            .SEARCH_BOOK获得书的搜索结果
	 */
	public static List<String> getHistory(Context context, SearchType type) {

		String[] contents;
		List<String> list_content;
		// The cached list is rebuilt only after a write; otherwise the same list instance is
		// handed back to every caller.
		if(dirtyFlags.get(type) == true){
			initPrefs(context);
			String content = "";
			if (prefs != null) {
				switch (type) {
				case SEARCH_BOOK:
					content = prefs.getString("search_book", "");
					break;
				case SEARCH_DOCUMENT:
					content = prefs.getString("search_document", "");

				}
			}
			contents = content.split(",");
			list_content = new ArrayList<String>();
			for (String string : contents) {
				if (!TextUtils.isEmpty(string.trim())) {
					list_content.add(string.trim());
				}
			}
			historyCache.put(type, list_content);
			dirtyFlags.put(type, false);
		}
		return historyCache.get(type);
	}
}
