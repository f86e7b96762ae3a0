/*
 * Shared loader for five category lists. Calling load either reuses the in-memory CategoryData or
 * asks the network client for fresh lists. Each result is posted through the handler to the
 * listener from the latest load call. A successful fetch replaces the cache. A failed fetch falls
 * back to the cache if one exists and reports the error only when nothing is cached.
 */
package com.pelvetor.bookshop.data;

import android.content.Context;

import com.pelvetor.bookshop.model.CategoryInfo;
import com.pelvetor.network.NetCallback;

import java.util.ArrayList;

public class CategoryListLoader extends BaseDataLoader {

	private static CategoryListLoader instance;
	private CategoryData cache;
	private NetCallback.FiveListCallback listener;

	/**
	 * Lazy double-checked creation; the context from the first call is the one the single instance
	 * keeps.
	 */
	public static CategoryListLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (CategoryListLoader.class) {
				if (instance == null) {
					instance = new CategoryListLoader(context);
				}
			}
		}
		return instance;
	}

	private CategoryListLoader(Context context) {
		super(context);
	}

	public void load(NetCallback.FiveListCallback listener, boolean forceFetch) {
		// Overwritten on every call, so a reply to an earlier fetch reaches whichever listener was
		// set last.
		this.listener = listener;
		// forceFetch skips the cache check, but a failed forced fetch still answers with the
		// cache.
		if (forceFetch) {
			fetch();
		} else {
			CategoryData cateDataCache = getCache();
			if (cateDataCache == null) {
				fetch();
			} else {
				notifySuccess(cateDataCache);
			}
		}
	}

	private void fetch() {
		network.getCachedDataB(new NetCallback.FiveListCallback() {
			
			@Override
			public void onError(String error) {
				// fall back to the cached data if the request fails
				CategoryData cache = getCache();
				if (cache != null) {
					notifySuccess(cache);
				} else {
					notifyError(error);
				}
			}
			
			@Override
			public void onData(ArrayList<CategoryInfo> category1,
					ArrayList<CategoryInfo> category2,
					ArrayList<CategoryInfo> category3,
					ArrayList<CategoryInfo> category4,
					ArrayList<CategoryInfo> category5) {
				// A fresh CategoryData is built instead of editing the old one, so a runnable
				// already holding the previous object still sees its own lists.
				cache = new CategoryData();
				cache.firstList = category1;
				cache.secondList = category2;
				cache.thirdList = category3;
				cache.fourthList = category4;
				cache.fifthList = category5;
				notifySuccess(cache);
			}
		});
	}

	private CategoryData getCache() {
		return cache;
	}

	private void notifyError(final String error) {
		// Posting instead of calling directly makes even a cached result arrive asynchronously, on
		// the handler's thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}

	private void notifySuccess(final CategoryData data) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onData(data.firstList, data.secondList,
						data.thirdList, data.fourthList, data.fifthList);

			}
		});
	}

	public class CategoryData {
		public ArrayList<CategoryInfo> firstList;
		public ArrayList<CategoryInfo> secondList;
		public ArrayList<CategoryInfo> thirdList;
		public ArrayList<CategoryInfo> fourthList;
		public ArrayList<CategoryInfo> fifthList;
	}
}
