/*
 * Shared loader for the recommended books and banners. Calling load serves the cached
 * RecommendData unless forceFetch is set or the cache is empty; otherwise it calls getCachedDataS
 * with a fixed book type. A failed fetch falls back to the cache and reports the error only when
 * there is none. Results are posted through the handler to the listener passed to the most recent
 * load.
 */
package com.pelvetor.bookshop.data;

import android.content.Context;

import com.pelvetor.bookshop.model.ActivityBanner;
import com.pelvetor.bookshop.model.BoutiqueList;
import com.pelvetor.network.NetCallback;

import java.util.ArrayList;

public class RecommendListLoader extends BaseDataLoader{
	
	private static RecommendListLoader instance;
	private RecommendData cache;
	private NetCallback.BoutiqueBannerCallback listener;

	public static RecommendListLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (RecommendListLoader.class) {
				if (instance == null) {
					instance = new RecommendListLoader(context);
				}
			}
		}
		return instance;
	}

	private RecommendListLoader(Context context) {
		super(context);
	}
	
	public void load(NetCallback.BoutiqueBannerCallback listener, boolean forceFetch) {
		// Each load overwrites this, so overlapping calls all report to the last listener given.
		this.listener = listener;
		if (forceFetch) {
			fetch();
		} else {
			RecommendData recommendDataCache = getCache();
			if(recommendDataCache == null) {
				fetch();
			} else {
				notifySuccess(recommendDataCache);
			}
		}
	}
	
	private void fetch() {
		// Always "0" here, so every fetch from this loader asks for the same book type.
		String booktype = "0";
		network.getCachedDataS(new NetCallback.BoutiqueBannerCallback() {
			
			@Override
			public void onError(String error) {
				// fall back to the cached data if the request fails
				RecommendData cache = getCache();
				if (cache != null) {
					notifySuccess(cache);
				} else {
					notifyError(error);
				}
			}
			
			@Override
			public void onData(ArrayList<BoutiqueList> books,
					ArrayList<ActivityBanner> banners) {
				// A new object per success keeps earlier posted results unchanged.
				cache = new RecommendData();
				cache.books = books;
				// Banners are kept in tags and passed back as the second onData argument.
				cache.tags = banners;
				notifySuccess(cache);
				
			}
		}, booktype);
	}
	
	private RecommendData getCache(){
		return cache;
	}

	private void notifyError(final String error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}
	
	private void notifySuccess(final RecommendData data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onData(data.books, data.tags);
			}
		});
	}

	public class RecommendData{
		public ArrayList<BoutiqueList> books = new ArrayList<BoutiqueList>();
		public ArrayList<ActivityBanner> tags = new ArrayList<ActivityBanner>();
	}
	
}
