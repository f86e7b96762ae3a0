/*
 * Shared loader for bookshelf books and banners. Calling load reuses the cached ShelfData unless
 * forceFetch is set or nothing has been cached; otherwise it calls getCachedDataN. On a fetch
 * error the cache is served if present, else the error is passed on. Every result goes through the
 * handler to the listener from the most recent load call.
 */
package com.pelvetor.bookshop.data;

import android.content.Context;

import com.pelvetor.bookshop.model.ActivityBanner;
import com.pelvetor.bookshop.model.BoutiqueList;
import com.pelvetor.network.NetCallback;

import java.util.ArrayList;

public class ShelfListLoader extends BaseDataLoader {

	private static ShelfListLoader instance;
	private ShelfData cache;
	private NetCallback.BoutiqueBannerCallback2 listener;

	public static ShelfListLoader getInstance(Context context) {
		if (instance == null) {
			synchronized (ShelfListLoader.class) {
				if (instance == null) {
					instance = new ShelfListLoader(context);
				}
			}
		}
		return instance;
	}

	private ShelfListLoader(Context context) {
		super(context);
	}

	public void load(NetCallback.BoutiqueBannerCallback2 listener, boolean forceFetch) {
		// Overwritten by each call, so an earlier fetch's reply goes to this latest listener.
		this.listener = listener;
		if (forceFetch) {
			fetch();
		} else {
			ShelfData shelfDataCache = getCache();
			if (shelfDataCache == null) {
				fetch();
			} else {
				notifySuccess(shelfDataCache);
			}
		}
	}

	private void fetch() {
		
		// The cache is only set by a successful reply, so the first load before any success must
		// fetch.
		network.getCachedDataN(new NetCallback.BoutiqueBannerCallback2() {
			
			@Override
			public void onError(String error) {
				// fall back to the cached data if the request fails
				ShelfData cache = getCache();
				if (cache != null) {
					notifySuccess(cache);
				} else {
					notifyError(error);
				}
			}
			
			@Override
			public void onData(ArrayList<BoutiqueList> books,
					ArrayList<ActivityBanner> banners) {
				// Replaces the cache with a new object instead of editing the old one, so results
				// already posted keep their lists.
				cache = new ShelfData();
				cache.books = books;
				// Banners are stored in tags and come back as onData's second argument.
				cache.tags = banners;
				notifySuccess(cache);
			}
		});		
	}

	private ShelfData getCache() {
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

	private void notifySuccess(final ShelfData data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onData(data.books, data.tags);
			}
		});
	}

	public class ShelfData {
		public ArrayList<BoutiqueList> books = new ArrayList<BoutiqueList>();
		public ArrayList<ActivityBanner> tags = new ArrayList<ActivityBanner>();
	}
}
