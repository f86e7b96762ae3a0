/*
 * Keeps search keyword history per search type in the "search_history" preferences, stored as one
 * comma-joined string under "search_book" or "search_document". saveSearchHistory moves the
 * keyword to the front and drops its older copy. getSearchHistory parses at most 15 entries and
 * caches the list. searchEnabled marks a type's cache as stale: saving and clearing set it to
 * true, and a read that reloads sets it to false. prefs is created once from the first non-null
 * context.
 */
package com.pelvetor.comtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistory {

	public enum SearchType {SEARCH_DOCUMENT, SEARCH_BOOK}
	/**
	 * Both types start as true, so the first read always loads from storage.
	 */
	private static Map<SearchType, Boolean> searchEnabled = new HashMap<SearchType, Boolean>();
	static {
		searchEnabled.put(SearchType.SEARCH_BOOK, true);
		searchEnabled.put(SearchType.SEARCH_DOCUMENT, true);
	}
	private static Map<SearchType, List<String>> cachedHistory = new HashMap<SearchType, List<String>>();
	private static SharedPreferences prefs;
	/**
	 * Synchronized so concurrent first calls create prefs once. A null context leaves prefs null
	 * until a later call supplies one.
	 */
	private static synchronized void initPrefs(Context context) {
		if(prefs == null && context != null) {
			prefs = context.getSharedPreferences("search_history", 0);
		}
	}
	/**
	 * 保存搜索历史
	 */
	public static void saveSearchHistory(Context context, String keyword, SearchType searchType) {
		// The cache is marked stale even when prefs is unavailable and nothing gets written.
		searchEnabled.put(searchType, true);
		initPrefs(context);
		// keyword must not be null.
		String trimKeyword = keyword.trim();
		String oldHistory = "";
		if(prefs != null) {
			switch(searchType) {
			case SEARCH_BOOK:
			{
				oldHistory = prefs.getString("search_book", "");
				break;
			}
			case SEARCH_DOCUMENT:
			{
				oldHistory = prefs.getString("search_document", "");
				break;
			}
			default: break;
			}
			// Entries are trimmed, and blank ones dropped.
			String[] temp = oldHistory.split(",");
			List<String> oldItems = new ArrayList<String>();
			for(int i=0;i<temp.length;i++) {
				String item = temp[i];
				if(!TextUtils.isEmpty(item.trim())) {
					oldItems.add(item.trim());
				}
			}
			// With stored "a, b, c", saving "b" yields [b, a, c]. A blank keyword is still added
			// at the front, but reads filter it out.
			if(!TextUtils.isEmpty(trimKeyword) && oldItems.contains(trimKeyword)) {
				oldItems.remove(trimKeyword);
			}
			oldItems.add(0, trimKeyword);
			// List.toString gives "[b, a, c]", and cutting the brackets stores "b, a, c". A
			// keyword that contains a comma comes back as separate entries.
			String history = oldItems.toString();
			history = history.substring(1, history.length() - 1);
			SharedPreferences.Editor editor = prefs.edit();
			switch(searchType) {
			case SEARCH_BOOK:
			{
				editor.putString("search_book", history);
				break;
			}
			case SEARCH_DOCUMENT:
			{
				editor.putString("search_document", history);
				break;
			}
			default: break;
			}
			// apply writes asynchronously. The stored list has no length limit; only reads are
			// capped.
			editor.apply();
		}
	}
	/**
	 * 允许一次读取
	 */
	public static List<String> getSearchHistory(Context context, SearchType searchType) {
		// Both enum values are put into the map in the static block, so the lookup never unboxes
		// null.
		if(searchEnabled.get(searchType)) {
			initPrefs(context);
			String oldHistory = "";
			if(prefs != null) {
				switch(searchType) {
				case SEARCH_BOOK:
				{
					oldHistory = prefs.getString("search_book", "");
					break;
				}
				case SEARCH_DOCUMENT:
				{
					oldHistory = prefs.getString("search_document", "");
					break;
				}
				default: break;
				}
			}
			String[] temp = oldHistory.split(",");
			List<String> oldItems = new ArrayList<String>();
			for(int i=0;i<temp.length;i++) {
				// The cap counts raw segments, including blank ones, so fewer than 15 keywords may
				// come back.
				if(i < 15) {
					String item = temp[i];
					if(!TextUtils.isEmpty(item.trim())) {
						oldItems.add(item.trim());
					}
				}
			}
			cachedHistory.put(searchType, oldItems);
			searchEnabled.put(searchType, false);
		}
		// The same list instance is returned until the next save or clear, so a caller that
		// changes it also changes the cache.
		return cachedHistory.get(searchType);
	}

	/**
	 * When prefs is null nothing is cleared and the cache is not marked stale.
	 */
	public static void clearSearchHistory(Context context, SearchType searchType) {
		initPrefs(context);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			switch(searchType) {
			case SEARCH_BOOK:
			{
				editor.putString("search_book", "");
				break;
			}
			case SEARCH_DOCUMENT:
			{
				editor.putString("search_document", "");
				break;
			}
			default: break;
			}
			editor.apply();
			searchEnabled.put(searchType, true);
		}
	}
}
