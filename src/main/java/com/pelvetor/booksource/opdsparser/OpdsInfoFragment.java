/*
 * Shows one OPDS entry's details with a single action button whose label and effect follow the
 * entry's download state: download, a progress percentage, or open. The entry id keys everything.
 * It is matched against shelf records' directory names, used to name the download task, and
 * compared in every download callback. Clicking download creates a shelf record if none exists for
 * that id, then queues a task with the shared download manager. The manager's progress, finish and
 * failure callbacks update the button while the fragment is registered, from onResume until
 * onDestroy. onCreateView re-applies an entry stored earlier.
 */
package com.pelvetor.booksource.opdsparser;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.account.BookShelfService;
import app.account.UserAccountManager;

import app.cache.BookShelfHelper;

import image.ImageOptions;

import download2.DownloadListener;
import download2.NameValuePair;

import download5.DownloadTask2;

import java.util.ArrayList;

import app.model3.BookInfo;

import opds.feed.FeedEntry;

import app.shelf.BookOpenHelper;

public class OpdsInfoFragment extends Fragment implements View.OnClickListener,
		DownloadListener {
	public Button actionButton;
	public TextView titleView;

	public TextView authorView;
	public TextView descriptionView;
	public ImageView coverView;
	public FeedEntry book;

	/**
	 * Drives the click switch. showBook sets it from the shelf's stored status, and the click
	 * handler and download callbacks advance it.
	 */
	public BookInfo.BookState downloadState = BookInfo.BookState.UNDOWNLOADED;
	public String statusText = "";

	/**
	 * Looks up the entry's status by entry id. A download already under way shows the manager's
	 * current percentage instead of a label.
	 */
	public void showBook(FeedEntry book) {
		this.book = book;
		if (book != null) {
			downloadState = BookShelfHelper.getBookStatus(book.getEntryId(),getActivity());
			if (downloadState == BookInfo.BookState.DOWNLOADED) {
				actionButton.setText("打开");
			} else if (downloadState == BookInfo.BookState.DOWNLOADING) {
				int progress = DocinApplication.getInstance().mBookDownloadManager
						.getProgress(this.book.getEntryId());
				actionButton.setText("  " + progress + " % ");
			} else {
				actionButton.setText(R.string.book_action_download);
			}
		}
		titleView.setText(book.getTitle());
		authorView.setText(book.getAuthor());
		// Content and summary are joined with nothing between them, so "A" and "B" give "AB". When
		// both are null, a placeholder text is shown.
		String longAbstract = "";
		if (book.getContent() != null) {
			longAbstract += book.getContent();
		}
		if (book.getSummary() != null) {
			longAbstract += book.getSummary();
		}
		if ("".equals(longAbstract)) {
			longAbstract = "暂无简介";
		}
		descriptionView.setText(longAbstract);
		if (book.getCoverVertical() != null
				&& !"".equals(book.getCoverVertical())) {
			ImageOptions bookCover = ImageOptions.BookCover;
			ImageLoader.getInstance().displayImage(book.getCoverVertical(),
					coverView, bookCover.getOption());
		}
	}
	public OpdsInfoFragment() {

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. The fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_opds_info, null);
		actionButton = (Button) v.findViewById(R.id.opds_book_action_button);
		actionButton.setOnClickListener(this);
		titleView = (TextView) v.findViewById(R.id.opds_book_title);
		authorView = (TextView) v.findViewById(R.id.opds_book_authorname);
		descriptionView = (TextView) v.findViewById(R.id.opds_book_description);
		coverView = (ImageView) v.findViewById(R.id.opds_book_coverImage);

		if (this.book != null) {
			showBook(this.book);
		}
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View clickView) {

		// A logged-out user is recorded on the new shelf record with access id "-1". A logged-in
		// user's userScore is recorded instead.
		if (clickView == actionButton) {
			UserAccountManager userAcManagerAccountManager = new UserAccountManager(
					getActivity());
			String accessId = "-1";
			if (userAcManagerAccountManager.isLoggedIn()) {
				accessId = userAcManagerAccountManager.userScore;
			}

			String srcString = book.getFileHref();
			String title = book.getTitle();
			String ext = book.getFileExtension();

			DownloadTask2 mTask;
			// DOWNLOADING falls to the default branch and does nothing, so repeated taps during a
			// download queue no second task.
			switch (downloadState) {
			case UNDOWNLOADED:
				BookShelfService bookShelfService=new BookShelfService(getActivity());
				BookMetaInfo bookMetaInfo=null;
				// Searches the in-memory shelf linearly for a record whose directory name equals
				// this entry id. The first match is reused, so the shelf never gets a second
				// record for the same entry.
				for (BookMetaInfo bookMetaInfostmp : DocinApplication.getInstance().mAllBookData) {
					if(TextUtils.equals(bookMetaInfostmp.getDirName(), book.getEntryId())){
						bookMetaInfo=bookMetaInfostmp;
						break;
					}
				}
				// A new record is named title.ext, inserted into the database first so it gets its
				// book id, then prepended to the in-memory shelf. The shelf is flagged to refresh.
				if (bookMetaInfo==null) {
					DocinApplication.getInstance().isNeedRefreshShelf = true;
					ArrayList<BookMetaInfo> bookMetaInfos=new ArrayList<BookMetaInfo>();				
					long currentPosition=0;
					
					float pageHeight=bookShelfService.getPageHeight();
					bookMetaInfo =new BookMetaInfo(title + "." + ext,
							 title + "." + ext,"3",
							currentPosition + "", 0, accessId, book.getEntryId(),pageHeight-100f,
							 "0", book.getThumbnail(),  0L, false, BookShelfData.Source.OTHERS);
					bookMetaInfo.setDirName(book.getEntryId());
					bookMetaInfo.setDownloadUrl(srcString);
					bookMetaInfo.setDownloadedSize(System.currentTimeMillis());
					bookMetaInfos.add(bookMetaInfo);
					bookMetaInfo.setBookId(bookShelfService.insertBookInfos(bookMetaInfos));
					bookMetaInfo.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
					DocinApplication.getInstance().mAllBookData.add(0, bookMetaInfo);
					// -2 and 0 are the folder ids whose open list also shows new books
					if(DocinApplication.getInstance().mCurrentOpenFolderID==-2
							||DocinApplication.getInstance().mCurrentOpenFolderID==0) {
						DocinApplication.getInstance().mCurrentOpenBookData.add(0, bookMetaInfo);
					}
				}
				// The URL is paired with the file extension to form the task's request list.
				ArrayList<NameValuePair> arrayList = NameValuePair
						.createList(ext,srcString);
				// The task is keyed by the record's directory name, which equals the entry id, so
				// the callbacks below can recognise it.
				mTask = new DownloadTask2(bookMetaInfo.getDirName(), arrayList,title);

				DocinApplication.getInstance().mBookDownloadManager	.addTask(mTask);
				actionButton.setText("下载中");
				downloadState = BookInfo.BookState.DOWNLOADING;
				break;
			// A downloaded book is opened by the same entry id that keyed its download.
			case DOWNLOADED:
				BookOpenHelper.openBookById(getActivity(), book.getEntryId());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is keyed by the class name, so the manager reaches this fragment for every
		// download, which is why each callback checks the document id.
		DocinApplication.getInstance().mBookDownloadManager
				.registerListener(getClass().getName(), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The download listener was registered under the class name, which a newer book info page may hold by now.
		DocinApplication.getInstance().mBookDownloadManager.unregisterListener(getClass().getName(), this);
	}

	@Override
	public void onAddToTasks(String documentId) {
	}

	/**
	 * Events for other documents are ignored. A matching finish switches the button to open.
	 */
	@Override
	public void onDownloadFinish(String documentId, String filePath) {
		if (this.book == null
				|| !TextUtils.equals(documentId, book.getEntryId())) {
			return;
		}
		actionButton.setText("打开");
		downloadState = BookInfo.BookState.DOWNLOADED;
	}

	/**
	 * Shows the live percentage, for example "  42 % ".
	 */
	@Override
	public void onDownload(String documentId, int percent) {
		if (this.book == null
				|| !TextUtils.equals(documentId, book.getEntryId())) {
			return;
		}
		actionButton.setText("  " + percent + " % ");
	}

	@Override
	public void onPrepareToDownload(String documentId) {

	}

	/**
	 * A failed download returns to the undownloaded state, so the next tap queues the download
	 * again.
	 */
	@Override
	public void onDownloadFail(String documentId, DownloadListener.DownloadFailReason reason) {
		if (this.book == null
				|| !TextUtils.equals(documentId, book.getEntryId())) {
			return;
		}
		actionButton.setText("下载");
		downloadState = BookInfo.BookState.UNDOWNLOADED;
	}

	@Override
	public void onDownloadPause(String documentId, int percent) {

	}
}
