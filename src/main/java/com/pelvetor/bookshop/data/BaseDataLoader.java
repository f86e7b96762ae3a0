/*
 * Base class for the bookshop loaders. Each subclass gets the caller's context, the network client
 * held by the application singleton, and a Handler for delivering results.
 */
package com.pelvetor.bookshop.data;

import android.content.Context;
import android.os.Handler;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BookStoreApi;

public abstract class BaseDataLoader {

	protected final String tag = BaseDataLoader.class.getSimpleName();

	protected Context context;
	protected BookStoreApi network;
	protected Handler handler;

	public BaseDataLoader(Context context) {
		this.context = context;
		this.network = DocinApplication.getInstance().bsNetWoker;
		// The no-argument Handler binds to the looper of the constructing thread, so results
		// posted through it run on that thread.
		handler = new Handler();
	}

}
