/*
 * Serialises on-demand chapter fetches for a book. Callers enqueue chapter descriptors;
 * processNext picks one according to the mode, marks the queue busy and hands it to
 * processChapter. A chapter whose file already exists only reloads the current reader page.
 * Otherwise a SPLIT chapter is fetched through ChapterDownloader, and a MIGU chapter through
 * ChapterPurchase on the UI thread. Each completion or failure callback clears busy and calls
 * processNext again, so chapters are fetched one at a time while readerState supplies the format,
 * encoding and failure reporting.
 */
package app.reader;

import android.content.Context;

import com.pelvetor.CBook.CBookInterfaceImp;
import com.pelvetor.CBook.CBookInterfaceImp.ChatperInfoCallbackImp;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.mmbookreader.MMBookReader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import app.book.ChapterDownloader;
import app.book.DownloadListener;
import app.dialog.SplitDownloadBroadcastSender;
import app.order.ChapterPurchase;
import app.order.PurchaseCallback;
import util.ToastUtil;

public class ChapterQueue {

	/**
	 * Held weakly so the queue does not keep the activity alive; the code checks get() for null
	 * before acting on it.
	 */
	public WeakReference<Context> contextRef;
	public CBookReader readerState;
	public LinkedList<CBookInterfaceImp.ChatperInfoCallbackImp> pending = new LinkedList<CBookInterfaceImp.ChatperInfoCallbackImp>();
	/**
	 * True while a chapter is being handled; processNext returns at once while it is set.
	 */
	public boolean busy = false;
	/**
	 * Selection policy for processNext; as an int field it starts at 0, which equals
	 * MODE_LIFO_CLEAR, until setMode is called.
	 */
	public int mode;
	public static int MODE_FIFO = 1;
	public static int MODE_LIFO = 2;
	public static int MODE_LIFO_CLEAR = 0;

	public ChapterQueue(Context context, CBookReader readerState) {
		this.contextRef = new WeakReference(context);
		this.readerState = readerState;
	}

	/**
	 * Only queues the chapter; nothing starts until processNext is called.
	 */
	public void enqueue(ChatperInfoCallbackImp chapter) {
		this.pending.add(chapter);
	}

	/**
	 * Runs with busy already set by processNext. For a chapter whose file exists, it clears busy
	 * itself and moves on; for formats other than SPLIT and MIGU, neither download branch runs.
	 */
	public final void processChapter(final ChatperInfoCallbackImp chapter) {
		File file = new File(chapter.filePath);
		if ((file.isFile()) && (file.exists())) {
			if (contextRef.get() != null) {
				if (contextRef.get() instanceof MMBookReader) {
					MMBookReader reader = (MMBookReader) contextRef.get();
					reader.docinReadView2.reloadCurrentPage();
				}
			}
			this.busy = false;
			processNext();
			return;
		}
		
		if (this.readerState.format.equals(BookDocument.BookFormat.SPLIT)) {
			downloadSplitChapter(chapter);
		}else if (this.readerState.format.equals(BookDocument.BookFormat.MIGU)) {
			downloadMiguChapter(chapter);
		}

	}

	public final void downloadSplitChapter(final ChatperInfoCallbackImp chapter) {
		final ChapterDownloader downloader = new ChapterDownloader(
				this.readerState.encoding, chapter.chapterID,chapter.chapterIndex, chapter.filePath);
				downloader.setListener(new DownloadListener() {
					@Override
					public void onDownloaded(int checkSum) {
						// Both listener callbacks clear busy before calling processNext, since
						// processNext does nothing while busy is set.
						ChapterQueue.this.busy = false;
						ChapterQueue.this.processNext();
				   
						DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SplitDownloadBroadcastSender downloadBroadcast = new SplitDownloadBroadcastSender(DocinApplication.getInstance().getLastActivity());
								downloadBroadcast.send();
							}
						});
					}
					
					@Override
					public void onFailed(int reason,int errorCode) {
						ChapterQueue.this.busy = false;
						ChapterQueue.this.processNext();
						// Reason 0 only clears readerState.downloadActive. Any other reason
						// reports the chapter's page as failed and broadcasts, both on the last
						// activity's UI thread.
						if(reason==0){
							readerState.downloadActive = false;
						}else{
							DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									readerState.notifyDownloadFail(chapter.getPageIndex());
									SplitDownloadBroadcastSender downloadBroadcast = new SplitDownloadBroadcastSender(DocinApplication.getInstance().getLastActivity());
									downloadBroadcast.send();
								}
							});
						}
						
					}
				});
	downloader.start();
	}

	public void processNext() {
		if (this.busy) {
			return;
		}

		ChatperInfoCallbackImp chapter = null;
		// Example with pending [A, B, C]: LIFO_CLEAR takes C and empties the queue, FIFO takes A
		// and leaves [B, C], and LIFO takes C and leaves [A, B].
		if (this.mode == MODE_LIFO_CLEAR) {
			chapter = this.pending.pollLast();
			this.pending.clear();
		} else if (this.mode == MODE_FIFO) {
			chapter = this.pending.poll();
		} else if (this.mode == MODE_LIFO) {
			chapter = this.pending.pollLast();
		}

		// A null chapter (empty queue or unmatched mode) or one already marked as failed ends the
		// run with busy cleared; in FIFO and LIFO modes the remaining entries wait for the next
		// processNext call.
		if ((chapter == null) || (chapter.isDownloadFail)) {
			this.busy = false;
			return;
		}
		this.busy = true;
		processChapter(chapter);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public final void downloadMiguChapter(final ChatperInfoCallbackImp chapter) {
		// Runs on the last activity's UI thread. If the context has been collected, it shows a
		// toast and clears busy without calling processNext, so pending chapters wait for a later
		// call.
		DocinApplication.getInstance().getLastActivity().runOnUiThread(new Runnable() {
            public void run() {
				ChapterPurchase start = new ChapterPurchase(readerState.encoding);
				if(contextRef.get()==null)
				{
					ToastUtil.show("\u4e0b\u8f7d\u5931\u8d25");
					busy = false;
					return;
				}
				start.startChapterDownload(contextRef.get(), chapter, new PurchaseCallback() {
					@Override
					public void onSuccess(int currentLength) {
						SplitDownloadBroadcastSender downloadBroadcast = new SplitDownloadBroadcastSender(DocinApplication.getInstance().getLastActivity());
						downloadBroadcast.send();		
						busy = false;
						ChapterQueue.this.processNext();
					}

					@Override
					public void onFailure(String fstr) {
						// Only chapterMode 1 reports the failure and broadcasts; in every case
						// busy is cleared and the next chapter is started.
						if(chapter.chapterMode==1){
							readerState.notifyDownloadFail(chapter.getPageIndex());
							SplitDownloadBroadcastSender downloadBroadcast = new SplitDownloadBroadcastSender(DocinApplication.getInstance().getLastActivity());
							downloadBroadcast.send();
						}
						busy = false;
						ChapterQueue.this.processNext();
					}
						});				
            }
		});
	}
}
