/*
 * Keeps one shared copy of rank books and banners. Calling load returns the cached RankData unless
 * forceFetch is set or nothing is cached yet; otherwise it calls getCachedDataR on the network
 * client. A fetch error is answered with the cache when present. Every outcome reaches the
 * listener from the latest load call via the handler.
 */
package com.pelvetor.bookshop.data;

import android.content.Context;

import com.pelvetor.bookshop.model.ActivityBanner;
import com.pelvetor.bookshop.model.BoutiqueList;
import com.pelvetor.network.NetCallback;

import java.util.ArrayList;

public class RankListLoader extends BaseDataLoader {

	private static RankListLoader instance;
	private RankData cache;
	private NetCallback.BoutiqueBannerCallback3 listener;

	public static RankListLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (RankListLoader.class) {
				if (instance == null) {
					instance = new RankListLoader(context);
				}
			}
		}
		return instance;
	}

	private RankListLoader(Context context) {
		super(context);
	}
	
	public void load(NetCallback.BoutiqueBannerCallback3 listener, boolean forceFetch) {
		// Replaced on each call; any pending fetch result is delivered to this newest listener.
		this.listener = listener;
		if (forceFetch) {
			fetch();
		} else {
			RankData rankDataCache = getCache();
			if (rankDataCache == null) {
				fetch();
			} else {
				notifySuccess(rankDataCache);
			}
		}
	}

	private void fetch() {
		network.getCachedDataR(new NetCallback.BoutiqueBannerCallback3() {
			
			@Override
			public void onError(String error) {
				// fall back to the cached data if the request fails
				RankData cache = getCache();
				if(cache != null){
					notifySuccess(cache);
				} else {
					notifyError(error);
				}
			}
			
			@Override
			public void onData(ArrayList<BoutiqueList> books,
					ArrayList<ActivityBanner> banners) {
				// Each success stores a new RankData, so results posted earlier keep their own
				// lists.
				cache = new RankData();
				cache.books = books;
				// The banner list is stored in the field named tags and returned as the second
				// onData argument.
				cache.tags = banners;
				notifySuccess(cache);
			}
		});
	}

	private RankData getCache() {
		return cache;
	}

	private void notifyError(final String error) {
		// Runs on the handler's thread, even when the error comes straight from the network
		// callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(error);
			}
		});
	}

	private void notifySuccess(final RankData data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onData(data.books, data.tags);
			}
		});
	}

	public class RankData {
		public ArrayList<BoutiqueList> books = new ArrayList<BoutiqueList>();
		public ArrayList<ActivityBanner> tags = new ArrayList<ActivityBanner>();
	}

}
