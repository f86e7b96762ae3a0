/*
 * Base for bookshop fragments. onCreate stores the hosting Activity as context and the
 * BookStoreApi singleton as netWork, so subclasses can use both from onCreateView onward. It also
 * defines the Message what codes and NetStatus states that subclass handlers and setNetStatus
 * share.
 */
package com.pelvetor.bookshop.fragment;

import android.content.Context;
import android.os.Bundle;

import com.pelvetor.reader.base.base.BetterLifecycleFragment;

import app.bookstore.api.BookStoreApi;

public abstract class BookshopBaseFragment extends BetterLifecycleFragment {
	public Context context;
	public BookStoreApi netWork;

	/**
	 * Message what codes. The values must stay distinct because one handler switches on them.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	
	public static final int KEYWORD_SUCCESS = 2;
	public static final int KEYWORD_ERROR = 4;
	public static final int HOTSEARCH_SUCCESS = 3;
	public static final int HOTSEARCH_ERROR = 5;
	
	public static final String S_ComeFrom = "come_from";
	public static final int S_From_Push = 1;
	public static final int S_From_RecomShudan = 2;

	public static final int S_BIGPIC_BOUTIQUE = 3;
	public static final int S_BIGPIC_PUBLISH = 4;
	public static final int S_BIGPIC_ORIGINAL = 5;
	public static final int S_CENPIC_PUBLISH = 6;
	
	public static enum NetStatus {
		NetLoading, NetSuccess, NetError, DataEmpty
	}

	public NetStatus curNetStatus;
	
	/**
	 * Each subclass maps these states onto its own progress, list and error views.
	 */
	public abstract void setNetStatus(NetStatus status);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netWork = BookStoreApi.getInstance();
		context = getActivity();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
