/*
 * Opens a book from the launching intent on the first resume and shows it in a full-screen read
 * view backed by a PageBitmapCache. mBook is the state shared by the lifecycle methods: once it is
 * set, later resumes skip setup, and onDestroy closes it and clears the application's stored book.
 * When the view reports the book closed, a delayed task stops page loading and then finishes the
 * activity.
 */
package com.zenvivel.mmbookreader;

import android.os.Handler;
import android.widget.FrameLayout;

import com.pelvetor.bookreader.book.LayoutConfig;
import com.pelvetor.bookreader.book.engine.BaseBook;
import com.pelvetor.bookreader.book.engine.CBookEngine;
import com.pelvetor.bookreader.readview.DocinReadView2;
import com.pelvetor.bookreader.readview.PageBitmapCache;
import com.pelvetor.bookreader.readview.PageEventListener;
import com.pelvetor.bookreader.readview.SelectionPopupListener;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class FakeBookReader extends DocinActivity {
	private SelectionPopupListener dataConnection;
	private PageBitmapCache dataSourceImp;

	private byte[] buffer = new byte[1024 * 1024 * 5];
	private BaseBook mBook;

	/**
	 * Shuts down the cache's loader and clears its pages, then shuts down the application-wide
	 * executor. It blocks the calling thread for up to 30 seconds while that executor's tasks
	 * finish. An interrupt is only printed, and finishing still goes ahead.
	 */
	private void stopLoading() {
		try {
			dataSourceImp.shutdownLoader();
			dataSourceImp.clearCache();
			ExecutorService pool = DocinApplication.getInstance()
					.getExecutorService();
			pool.shutdown();
			pool.awaitTermination(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Handler binds to the looper of the calling thread, so this must be called on a thread
	 * that has one. stopLoading and finish run together 2000 ms later.
	 */
	public void backFun() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				stopLoading();
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBook != null) {
			return;
		}

		// getData() must be non-null here. BookId defaults to -1, and the book opens on the first resume only.
		mBook = CBookEngine.create(this, getIntent().getData().getPath(),
				getIntent().getStringExtra("BookName"), getIntent()
						.getStringExtra("BookExten"), getIntent()
						.getLongExtra("BookId", -1),
				getIntent().getStringExtra("book_type")); // 源文件路径
		mBook.setListener(LayoutConfig.getInstance().copy());
		mBook.onOpen();

		DocinReadView2 readView = new DocinReadView2(this);
		addContentView(readView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		// One cache object serves the view as both data source and delegate. The cast throws
		// ClassCastException if create returned a different BaseBook subtype.
		dataSourceImp = new PageBitmapCache(this);
		dataSourceImp.setCallback(dataConnection);
		dataSourceImp.setBook((CBookEngine) mBook);
		readView.setDataSource(dataSourceImp);
		readView.setDelegate(dataSourceImp);

		readView.postInvalidate();
		// 书籍关闭时延迟结束阅读界面
		readView.setBookViewConnection(new PageEventListener.EmptyPageEventListener() {
			@Override
			public void onBookClosed() {
				super.onBookClosed();
				backFun();
			}
		});
	}

	@Override
	protected void onDestroy() {
		closeBook();
		super.onDestroy();
	}

	/**
	 * Clearing mBook and the application's book reference after closing makes a second call do
	 * nothing.
	 */
	private void closeBook() {
		if (mBook != null) {
			mBook.closeBook();

			DocinApplication.getInstance().setMyBook(null);
			mBook = null;
		}
	}
}
