/*
 * Downloads queued chapters one at a time for a CBookEngine. Chapters are added with enqueue, and
 * startNext picks one according to the current mode. A chapter whose file already exists only
 * refreshes the reader page. Otherwise SPLIT books go through ChapterDownloader and MIGU books
 * through ChapterPurchase. Every finishing callback clears busy and calls startNext again, so the
 * queue drains itself one item at a time.
 */
package com.pelvetor.bookreader.book.engine;

import android.content.Context;

import com.pelvetor.CBook.CBookInterfaceImp.ChatperInfoCallbackImp;
import com.pelvetor.bookreader.book.download.ChapterDownloadListener;
import com.pelvetor.bookreader.book.download.ChapterDownloader;
import com.pelvetor.bookreader.book.engine.BaseBook.BookType;
import com.pelvetor.bookreader.book.order.ChapterPurchase;
import com.pelvetor.bookreader.book.order.PurchaseListener;
import com.pelvetor.broadcast.DocinSplitDownloadBroadcastSender;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.mmbookreader.MMBookReader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ChapterDownloadQueue {

    /**
     * Example with pending [a, b, c]: MODE_STACK takes c and drops a and b, MODE_QUEUE takes a,
     * and MODE_TAIL takes c and keeps [a, b].
     */
    public static int MODE_STACK = 0; // 取最后一项并清空其余
    public static int MODE_QUEUE = 1; // 队列
    public static int MODE_TAIL  = 2; // 取最后一项，保留其余

    public static boolean autoDownload = true;
    public static boolean retryOnError = true;

    /**
     * Only enqueue adds to this list. Nothing downloads until startNext is called.
     */
    LinkedList<ChatperInfoCallbackImp> pending = new LinkedList<ChatperInfoCallbackImp>();
    /**
     * An unset mode is 0, which matches MODE_STACK as initialized.
     */
    private int mode;
    /**
     * True while a chapter is being fetched. Each completion path resets it before calling
     * startNext, because startNext returns early while it is set.
     */
    private boolean busy = false;

    /**
     * Held weakly, so get() may return null once the Context is gone. The MIGU path checks for
     * this.
     */
    private WeakReference<Context> contextRef;

    CBookEngine book;

    public ChapterDownloadQueue(Context context, CBookEngine book) {
        super();
        this.contextRef = new WeakReference<Context>(context);
        this.book = book;
    }

    public void enqueue(ChatperInfoCallbackImp chatperInfoCallbackImp) {
        pending.add(chatperInfoCallbackImp);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void startNext() {

        // 正在下载时不处理下一项
        if (busy) {
            return;
        }

        ChatperInfoCallbackImp chapterInfo = null;

        if (mode == MODE_STACK) {
            chapterInfo = pending.pollLast();
            pending.clear();
        } else if (mode == MODE_QUEUE) {
            chapterInfo = pending.poll();
        } else if (mode == MODE_TAIL) {
            chapterInfo = pending.pollLast();
        }

        // A chapter flagged isDownloadFail has already been polled, so it is dropped without
        // downloading. The remaining items wait for the next startNext call.
        if (chapterInfo != null && !chapterInfo.isDownloadFail) {
            busy = true;
            startDownload(chapterInfo);
        } else {
            busy = false;
        }
    }

    private void downloadSplit(final ChatperInfoCallbackImp chapter) {

        ChapterDownloader chapterDownloader = new ChapterDownloader(
                book.filePath, chapter.chapterID, chapter.chapterIndex,
                chapter.filePath);

        chapterDownloader.setListener(new ChapterDownloadListener() {
            @Override
            public void onDownloaded(int chapterIndex) {
                // busy must be cleared first, or the startNext call would return without doing
                // anything.
                busy = false;
                startNext();
                // The broadcast is posted to the UI thread of DocinApplication's last activity.
                DocinApplication.getInstance().getLastActivity()
                        .runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DocinSplitDownloadBroadcastSender sender = new DocinSplitDownloadBroadcastSender(
                                        DocinApplication.getInstance()
                                                .getLastActivity());
                                sender.send();
                            }
                        });
            }

            @Override
            public void onFailed(int error, int chapterIndex) {

                busy = false;
                startNext();

                // Error code 0 only turns off the book's retryOnError. Any other code points the
                // book at the chapter's page index and sends the broadcast.
                if (error == 0) {
                    book.retryOnError = false;
                } else {
                    DocinApplication.getInstance().getLastActivity()
                            .runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    book.setDirection(chapter.getPageIndex());
                                    DocinSplitDownloadBroadcastSender sender = new DocinSplitDownloadBroadcastSender(
                                            DocinApplication.getInstance().getLastActivity());
                                    sender.send();
                                }
                            });
                }

            }
        });

        chapterDownloader.start();
    }

    private void downloadMigu(final ChatperInfoCallbackImp chapter) {
    	// The whole purchase flow, including the context check, runs on the last activity's UI
    	// thread.
    	DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			
    			ChapterPurchase purchase = new ChapterPurchase(book.filePath);
    			// Without a live Context, it shows a toast and moves on to the next chapter, so
    			// the queue does not stall.
    			if (contextRef.get() == null) {
    				ToastUtils2.showToast(DocinApplication.getContext(), "\u4e0b\u8f7d\u5931\u8d25");
    				busy = false;
    				startNext();
				} else {
					purchase.startChapterPurchase(contextRef.get(), chapter, new PurchaseListener() {
						
						@Override
						public void onError(String msg) {
							// Only chapters with chapterMode 1 reposition the book and broadcast
							// on error. Both outcomes still advance the queue.
							if (chapter.chapterMode == 1) {
								book.setDirection(chapter.getPageIndex());
								DocinSplitDownloadBroadcastSender sender = new DocinSplitDownloadBroadcastSender(
										DocinApplication.getInstance().getLastActivity());
								sender.send();
							}
							busy = false;
							startNext();
						}
						
						@Override
						public void onComplete(int result) {
							DocinSplitDownloadBroadcastSender sender = new DocinSplitDownloadBroadcastSender(
									DocinApplication.getInstance().getLastActivity());
							sender.send();
							busy = false;
							startNext();
						}
					});
				}
    		}
    	});
    }

    private void startDownload(ChatperInfoCallbackImp chapter) {
        File chpaterFile = new File(chapter.filePath);

        // An existing file is treated as already downloaded. Example: in MODE_QUEUE with cached
        // chapters a and b, a is handled, startNext runs again and takes b. The queue drains with
        // nested calls, one level per cached chapter.
        if (chpaterFile.isFile() && chpaterFile.exists()) {
            if (contextRef.get() != null && contextRef.get() instanceof MMBookReader)
            	((MMBookReader)contextRef.get()).docinReadView2.refreshCurrentPage();
            busy = false;
            startNext();
        } else {

            // Only SPLIT and MIGU books have a download path here.
            if (book.bookType.equals(BookType.SPLIT)) {
                downloadSplit(chapter);
            } else if (book.bookType.equals(BookType.MIGU)) {
            	downloadMigu(chapter);
			}
        }

    }
}
