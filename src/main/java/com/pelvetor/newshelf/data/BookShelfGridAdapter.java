/*
 * Presents a flat list of books as grid rows for a list view, packing SHELF_COL_COUNT cells (4 on
 * tablets, 3 otherwise) into each row. getView builds or recycles a horizontal LinearLayout of
 * equally weighted cells and binds books by flat index. Clicks branch by mode: upload mode starts
 * or cancels CloudUploadTask entries, edit mode toggles a book's pinned flag, and otherwise the
 * book is opened or downloaded. Upload callbacks update the application-wide book data and refresh
 * the list through runOnUiThread. The field bookShelfViewHolder keeps the last clicked cell so
 * that later callbacks can reach its views.
 */
package com.pelvetor.newshelf.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinHomeActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

import app.cover.BookSorter;
import app.util.AppUtils;
import app.storage.BookDao;
import app.cache.BookShelfHelper;
import executor.BackgroundExecutor;
import net.zallario.CloudUploadTask;
import download2.DownloadListener;

import newshelf.callback.ScanCallback;
import newshelf.callback.BookSelectionListener;
import newshelf.callback.UploadCallback;

/**
 * Grid adapter whose list items are rows of books, not single books, so positions seen by getCount
 * and getView are row numbers.
 */
public class BookShelfGridAdapter extends BookShelfBaseAdapter implements
        View.OnClickListener, UploadCallback, View.OnLongClickListener {
	
    private ScanCallback mUploadCallBack;
    public static final int SHELF_Phone = 3;
    public static final int SHELF_Pad = 4;
    /**
     * Static and rewritten by every constructor, so the context of the most recently built adapter
     * decides the column count for all instances and for ViewRowHolder.
     */
    public static int SHELF_COL_COUNT ;
    public LayoutInflater mInflater;
    public ArrayList<BookMetaInfo> mBookDataList;
    /**
     * Holder of the last clicked or long-clicked cell; handlerRecentBooks uses it to hide that
     * cell's download progress bar.
     */
    private BookShelfViewHolder bookShelfViewHolder;
    public boolean isEditing = false;
    /**
     * onClick tests isUpload before isEditing, so upload mode wins when both are set.
     */
    public boolean isUpload=false;
    public int padding=0;
    public int bookmargin=0;
    public  BookSelectionListener mUpdataRecentViewCallBack;
    /**
     * Most-recent-first list that handlerRecentBooks reorders and trims to four entries.
     */
    public  ArrayList<BookMetaInfo> mRecentBooks;

    public BookShelfGridAdapter(Context context, MessageBar messageBar,
    		ArrayList<BookMetaInfo> mBookDataList, BookSelectionListener callBack, ArrayList<BookMetaInfo> mRecentBooks) {
        super(context, messageBar);
    	if(AppUtils.isTablet(context))
    		SHELF_COL_COUNT=SHELF_Pad;
    	else
    		SHELF_COL_COUNT=SHELF_Phone;
        this.mBookDataList = mBookDataList;
        mInflater = LayoutInflater.from(context);
        this.mUpdataRecentViewCallBack=callBack;
        this.mRecentBooks=mRecentBooks;
        bookmargin=context.getResources().getDimensionPixelSize(R.dimen.recentmargin);
        // Row padding is the vertical margin minus the cell margin, so the outer padding plus the
        // first cell's margin adds up to activity_vertical_margin; with 16 and 4 pixels the
        // padding is 12 and the edge gap is 12 + 4 = 16.
        padding=context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin)-bookmargin;
    }

    /**
     * Written in upLoadComplete and read later by the runnable it posts to the UI thread.
     */
    private BookMetaInfo uploadCompleteBook = null;

    /**
     * 返回需要展示的行数
     */
    @Override
    public int getCount() {
    	if(mBookDataList.size() ==0){
    		return 0;
    	}else{
    		// Rows are the ceiling of books per column count; the float cast keeps the fraction,
    		// so 7 books in 3 columns give ceil(2.33) = 3 rows, the last holding one book.
    		return (int) Math.ceil((float)mBookDataList.size() / SHELF_COL_COUNT);
    	}
    }
    
    /**
     * Cells of one row, in column order; the array length is fixed at SHELF_COL_COUNT when the row
     * is built.
     */
    public class ViewRowHolder {
        public View[] views;
        public ViewRowHolder() {
            views = new View[SHELF_COL_COUNT];
        }
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int rowIndex, View convertView, ViewGroup parent) {
        // Flat index of the row's first book: row 2 with 3 columns covers books 6, 7 and 8.
        int bookIndex = rowIndex * SHELF_COL_COUNT;
        int lastIndex = bookIndex + SHELF_COL_COUNT;

        ViewRowHolder holder;
        // Filled either from new holders or from the tags of recycled cells, so the binding loop
        // below handles both cases the same way.
        BookShelfViewHolder[] bookholder=new BookShelfViewHolder[SHELF_COL_COUNT];
        // 每一列都要被初始化,包含行的tag
        if (convertView == null) {
                      
            holder = new ViewRowHolder();
            
            LinearLayout mainlay = new LinearLayout(mContext);
            mainlay.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // A weight sum equal to the column count, with width 0 and weight 1 on each cell,
            // gives every column the same width.
            mainlay.setWeightSum(SHELF_COL_COUNT);
            mainlay.setPadding(padding, 0, padding, 0);

            for (int currentIndex = rowIndex * SHELF_COL_COUNT; currentIndex < lastIndex; currentIndex++) {
                int currentIdx = currentIndex - bookIndex;
                // Inflated against parent without attaching, so the cell is added to the row
                // layout instead of the list.
                holder.views[currentIdx] = mInflater.inflate(R.layout.break_home_bookshelf_book, parent,false);
                holder.views[currentIdx].setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
                // The params set on the line above are fetched back so that margins can be added
                // to the same object.
                LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) holder.views[currentIdx].getLayoutParams();
                params.setMargins(bookmargin, 0, bookmargin, 0);
                holder.views[currentIdx].setOnClickListener(this);
                holder.views[currentIdx].setOnLongClickListener(this);
                mainlay.addView(holder.views[currentIdx]);
                bookholder[currentIdx]=new BookShelfViewHolder(holder.views[currentIdx]);
                bookholder[currentIdx].setContext(mContext);
                holder.views[currentIdx].setTag(bookholder[currentIdx]);
            }
            // Tags link row to ViewRowHolder and cell to BookShelfViewHolder; the recycle branch
            // and the click handlers depend on this chain.
            mainlay.setTag(holder);
            convertView=mainlay;
        }
        else {
        	holder = (ViewRowHolder) convertView.getTag();
        	// Assumes the recycled row was built with the current column count.
        	for(int i=0; i<SHELF_COL_COUNT; i++){
        		bookholder[i] = (BookShelfViewHolder) holder.views[i].getTag();
        	}
        }
        // 设置View的样式和信息
        for (int currentIndex = rowIndex * SHELF_COL_COUNT; currentIndex < lastIndex; currentIndex++) {
            int currentIdx = currentIndex - bookIndex;
            // Cells past the end of the list become INVISIBLE rather than GONE, so they still take
            // their weighted width; with 7 books, row 2 shows book 6 and hides cells 7 and 8.
            if (currentIndex < mBookDataList.size()) {
                holder.views[currentIdx].setVisibility(View.VISIBLE);
                // Passes the flat list index together with the current edit and upload modes.
                bookholder[currentIdx].bindData(mBookDataList.get(currentIndex),isEditing,isUpload,currentIndex,"grid");   
            }
            else {
                holder.views[currentIdx].setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

	@Override
	public void onClick(View v) {
		// Kept in the field so that handlerRecentBooks and getBookShelfViewHolder can reach this
		// cell later.
		bookShelfViewHolder = (BookShelfViewHolder) v.getTag();
		if (isUpload) {
			BookMetaInfo book = null;

			// A stale position throws here; the exception is caught, book stays null and the click
			// is ignored.
			try {
				book = mBookDataList.get(bookShelfViewHolder.position);
			} catch (Exception e) {
				e.printStackTrace();

			}
			if (book == null) {
				return;
			}
			String bookId = "" + book.getBookId();
			// A new task is created only when none is queued for this book id; the progress bar
			// and text are reset to 0% and bound to the task so that it can update them.
			if (book.getUploadState() == BookShelfData.UploadState.CLICK_TO_UPLOAD) {// 开始上传
				bookShelfViewHolder.maskView.setVisibility(View.INVISIBLE);
				CloudUploadTask localCloudUploadTask = CloudUploadTask.findByBookId(bookId);
				if (localCloudUploadTask == null) {
					localCloudUploadTask = new CloudUploadTask(mContext, this,
							book, mMessageBar);
					bookShelfViewHolder.uploadProgressBar.setMax(100);
					bookShelfViewHolder.uploadProgressBar.setProgress(0);
					bookShelfViewHolder.uploadProgressBar.setVisibility(View.VISIBLE);
					bookShelfViewHolder.uploadPercentText.setText("0%");
					bookShelfViewHolder.uploadPercentText.setVisibility(View.VISIBLE);
					localCloudUploadTask.bindViews(bookShelfViewHolder.uploadProgressBar,
							bookShelfViewHolder.uploadPercentText,
							bookShelfViewHolder.uploadButton,bookShelfViewHolder.uploadStatusText);																	
					localCloudUploadTask.enqueue(localCloudUploadTask);
					MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStart");		
				} 
			} else if (book.getUploadState() == BookShelfData.UploadState.UPLOADING) {// 停止上传
				bookShelfViewHolder.maskView.setVisibility(View.VISIBLE);
				CloudUploadTask localCloudUploadTask = CloudUploadTask.findByBookId(bookId);
				if (localCloudUploadTask != null) {
					MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStop");	
					localCloudUploadTask.cancelRunningByBookId(bookId);
				}
			} else if (book.getUploadState() ==BookShelfData.UploadState.WAITING_FOR_UPLOAD) {
				bookShelfViewHolder.maskView.setVisibility(View.VISIBLE);
				CloudUploadTask localCloudUploadTask = CloudUploadTask.findByBookId(bookId);
				if (localCloudUploadTask != null) {
					MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStop");	
					localCloudUploadTask.cancelByBookId(bookId);
				}
			}

		} else {
			if (isEditing) {
				BookMetaInfo book = null;
				
				try {
					book = mBookDataList.get(bookShelfViewHolder.position);
				} catch (Exception e) {
					e.printStackTrace();

				}
				if (book == null) {
					return;
				}
				// Books of type "16" cannot be selected in edit mode; onLongClick skips them too.
				if ("16".equals(book.getBookType())) {
					return;
				}
				// In edit mode the pinned flag serves as the selection: the checked icon shows and
				// the mask hides while it is set.
				getItem(bookShelfViewHolder.position).setPinned(!getItem(bookShelfViewHolder.position).isPinned());
				if (getItem(bookShelfViewHolder.position).isPinned()) {
					bookShelfViewHolder.checkBoxIcon.setImageResource(R.drawable.edit_item_checking);
					bookShelfViewHolder.maskView.setVisibility(View.INVISIBLE);
				} else {
					bookShelfViewHolder.checkBoxIcon.setImageResource(R.drawable.edit_item_check);
					bookShelfViewHolder.maskView.setVisibility(View.VISIBLE);
				}
			}
			else {
				BookMetaInfo book = null;

				// Unlike the branches above, this lookup has no try block.
				book = mBookDataList.get(bookShelfViewHolder.position);
				handlerBookClickOpen(book);
				activeSurveyByShelfClick(book);
			}
		}
	}
	
	public void handlerBookClickOpen(BookMetaInfo book){
		// Resets currentDownloadPosition before each open.
		DocinApplication.getInstance().currentDownloadPosition = 0;
		final String lastFlag = book.getBookType();
    	 // Types 13 to 16 open directly. Other types use handleOpenBookByFlash when the local file
    	 // exists or the type is "1"; otherwise a path containing USERDOWNLOAD is opened and
    	 // anything else goes to download.
    	 if ("13".equals(lastFlag)||"14".equals(lastFlag)) {
    		 openBook(book,true);
    	 } else if ("15".equals(lastFlag)) {
    		 openBook(book,true);
    	 }else if ("16".equals(lastFlag)) {
    		 openBook(book,true);
    	 } else {
    		 File bookFile = new File(book.resolveLocalPath());
    		 if (bookFile.exists()) {// 存在本地文件
    			 handleOpenBookByFlash(book,true);
    		 } else {
    			 if ("1".equals(lastFlag)) {
    				 handleOpenBookByFlash(book,true);
    			 } else {
    				 if (book.getBookPath().contains("USERDOWNLOAD")) {
    					 openBook(book,true);
    				 } else {
    					 handlerBookDownload(book);
    				 }
    			 }
    		 }
    	 }    	 
    }

    @Override
    public void handlerRecentBooks(BookMetaInfo bookable,boolean showProgress){
    	bookable.setHidden(false);
    	if(showProgress&null!=bookShelfViewHolder){
        	bookShelfViewHolder.downloadProgressBar.setVisibility(View.INVISIBLE);
        }
    
    	// Archives skip the recent list and the callback but still get their open time recorded
    	// below.
    	if(!bookable.isArchive()){	
    		if(mRecentBooks !=null){
    			BookMetaInfo sameBook = null;
    			boolean exist = false;
    			// A book already in the list moves to the front and the size stays the same; a new
    			// book is inserted at the front and the tail is dropped past four, so a list of 4
    			// grows to 5 and returns to 4.
    			if(mRecentBooks.size() > 0){
    				for(BookMetaInfo bookInfo : mRecentBooks){
    					if(bookInfo.getBookId() == bookable.getBookId()){
    						exist = true;
    						sameBook = bookInfo;
    						break;
    					}
    				}
    			} 		
    			if(exist == true){
    				mRecentBooks.remove(sameBook);
    				mRecentBooks.add(0, sameBook);
    			}else{
    				mRecentBooks.add(0, bookable);
    				if(mRecentBooks.size() > 4){
    					mRecentBooks.remove(mRecentBooks.size() - 1);
    				}
    			}		
        	}
    		mUpdataRecentViewCallBack.onClearSelection();
    	}
    	
    	// The time is taken on the calling thread before the hand-off, so the background write
    	// records when the book was opened.
    	final long now = System.currentTimeMillis();
    	final long bookId = bookable.getBookId();
    	BackgroundExecutor.getInstance().execute(new Runnable() {
    		@Override
    		public void run() {
    			BookDao.getInstance().updateLastOpenTime(now,bookId);
    		}
    	});
    }
		
    
    /**
     * Queues a task for each CLICK_TO_UPLOAD book that has none; unlike onClick, no progress views
     * are bound and no analytics event is sent.
     */
    public void startAll() {
    	for (int i = 0; i < mBookDataList.size(); i++) {
			String bookId = "" + mBookDataList.get(i).getBookId();
			if (mBookDataList.get(i).getUploadState()== BookShelfData.UploadState.CLICK_TO_UPLOAD) {
				CloudUploadTask localCloudUploadTask = CloudUploadTask.findByBookId(bookId);
				if (localCloudUploadTask == null) {
					localCloudUploadTask = new CloudUploadTask(mContext, this,mBookDataList.get(i), mMessageBar);
					localCloudUploadTask.enqueue(localCloudUploadTask);
				} 
			}
		}
    	this.notifyDataSetChanged();
    }
    
    public void stopAll(){
    	CloudUploadTask.cancelAll();
    	this.notifyDataSetChanged();
    }
    
    @Override
	public void upLoadComplete(BookMetaInfo book,boolean flag) {
		// Sorts a copy and then swaps the reference, so the list held before is not reordered in
		// place.
		ArrayList<BookMetaInfo> bookList = new ArrayList<BookMetaInfo>(DocinApplication.getInstance().mAllBookData);
		BookSorter.sortBooks(bookList);
		DocinApplication.getInstance().mAllBookData = bookList;
		boolean isSet = false;
		boolean isGetUploadBookId = false;
		outer:
		for (final BookMetaInfo b : DocinApplication.getInstance().mAllBookData) {
			if (book.getBookId() == b.getBookId()) {
				updateBookDataAfterUploadComplete(flag, b, book);
				break outer;
			} 
		}		
		
		// Points the head of the upload queue at the adapter's own instance of that book and
		// records the adapter's instance of the finished book; the loop stops once both are found.
		for (BookMetaInfo b1 : mBookDataList) {
			if (CloudUploadTask.uploadQueue.isEmpty() == false) {
				if (CloudUploadTask.uploadQueue.get(0).bookInfo.getBookId() == b1.getBookId()) {
					CloudUploadTask.uploadQueue.get(0).bookInfo = b1;
					isSet = true;
				}
			}
			if (book.getBookId() == b1.getBookId()) {
				uploadCompleteBook = b1;
				isGetUploadBookId = true;
			}				
			if (isSet && isGetUploadBookId) {
				break;
			}
		}
		// In upload mode the finished book leaves the shown list, removed by the adapter instance
		// if one was found and otherwise by the passed object; outside upload mode the list is
		// replaced by mCurrentOpenBookData.
		if(isUpload){
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(uploadCompleteBook != null){
						mBookDataList.remove(uploadCompleteBook);
					}else{
						mBookDataList.remove(book);
					}
					notifyDataSetChanged();
				}
			});	
		}else{
			// mUploadCallBack is used only when the context is DocinHomeActivity and must be set
			// with setUploadCallBack first.
			if(mContext instanceof DocinHomeActivity){
				mUploadCallBack.onScanFinished();
			}
			((Activity)mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBookDataList =DocinApplication.getInstance().mCurrentOpenBookData;
					notifyDataSetChanged();
				}
			});	
			
		}
		
    }
    
    @Override
	public void stopUpLoadComplete() {
		if(mContext instanceof DocinHomeActivity){
			mUploadCallBack.stopUpLoadComplete();
		}
		
	}
    
    /**
     * On success the cloud fields are copied from the result, the upload flag becomes "1" and the
     * state NOT_ALLOWED_UPLOAD; on failure the flag becomes "0" and the state returns to
     * CLICK_TO_UPLOAD so the upload can be retried.
     */
    private void updateBookDataAfterUploadComplete(boolean flag, BookMetaInfo b, BookMetaInfo downloadB) {
    	if (flag) {
			b.setBookWebId(downloadB.getBookWebId());
			b.setCloudUrl(downloadB.getCloudUrl());
			b.setDownloadUrl(downloadB.getDownloadUrl());
			b.setUploadFlag("1");
			b.setUploadTime(downloadB.getUploadTime());
			b.setUploadState(BookShelfData.UploadState.NOT_ALLOWED_UPLOAD);
			b.getBookPath();
			b.cloudInfo = downloadB.cloudInfo;
		}else{
			b.setUploadFlag("0");
			b.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
			b.getBookPath();		
		}
	}
    
	@Override
	public void uploadBook(BookMetaInfo b) {
		CloudUploadTask localCloudUploadTask = CloudUploadTask.findByBookId("" + b.getBookId());
		if (localCloudUploadTask == null) {
			localCloudUploadTask = new CloudUploadTask(mContext,this, b, mMessageBar);
			localCloudUploadTask.enqueue(localCloudUploadTask);
			MobclickAgent.onEvent(DocinApplication.getInstance(),"Nevent_UploadStart");
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false in edit or upload mode, so the long press is not consumed there.
		if (isEditing||isUpload) {
			return false;
		} else {
			BookShelfViewHolder holder = (BookShelfViewHolder) v.getTag();
			bookShelfViewHolder = holder;
			BookMetaInfo book = getItem(holder.position);
			if("16".equals(book.getBookType()))
				return true;

			// Toggles the pinned flag and then tells the listener through onSelectAllBooks.
			book.setPinned(!book.isPinned());
			mUpdataRecentViewCallBack.onSelectAllBooks();
			return true;
		}
	}
	
	@Override
	public BookMetaInfo getItem(int arg0) {
		return mBookDataList.get(arg0);
	}
	
	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}
	
	public BookShelfViewHolder getBookShelfViewHolder() {
		return bookShelfViewHolder;
	}
	
	 /**
	  * Collects every entry with the book's id, pauses active downloads and sorts each match into
	  * delete or resume. Download types then request storage permission for the last match; any
	  * other type sends the lists to the listener.
	  */
	 @Override
	    public void solveInvalidBook(BookMetaInfo book, CheckBox box) {
		 	boolean isDownLoad=false;
			ArrayList<BookMetaInfo> pinnedBooks=new ArrayList<BookMetaInfo>();
			ArrayList<BookMetaInfo> deleteBooks = new ArrayList<BookMetaInfo>();
			ArrayList<BookMetaInfo> resumeBooks = new ArrayList<BookMetaInfo>();
			
			int deletePinnedNumber = 0;
			
			BookMetaInfo lastbookInfo = null;
			for (BookMetaInfo bookInfo : mBookDataList) {
				if (bookInfo.getBookId()== book.getBookId()) {
					// Overwritten on each match, so it reflects the last matching entry.
					isDownLoad = "2".equals(bookInfo.getBookType())||"5".equals(bookInfo.getBookType())||"12".equals(bookInfo.getBookType());
					
		    		 DownloadListener.DownloadStatus status= bookInfo.getDownloadState();
		    		 if(status !=DownloadListener.DownloadStatus.DOWNLOAD_NO && status != DownloadListener.DownloadStatus.DOWNLOAD_FINISH){
		    			 DocinApplication.getInstance().mBookDownloadManager.pauseTask(bookInfo.getDownloadUrl());
		    		 }
					pinnedBooks.add(bookInfo);
					// The delete test runs first, so a type "5" book with cloud flag "1" is
					// deleted rather than resumed; type "2", or cloud flag "1" on another type,
					// goes to resume.
					if((!"2".equals(bookInfo.getBookType())&&"0".equals(bookInfo.getCloudFlag())) || "5".equals(bookInfo.getBookType())
							 || "6".equals(bookInfo.getBookType())
							 || "7".equals(bookInfo.getBookType())){
						deleteBooks.add(bookInfo);
					}else if("2".equals(bookInfo.getBookType())||(!"2".equals(bookInfo.getBookType())&&"1".equals(bookInfo.getCloudFlag()))) {
						resumeBooks.add(bookInfo);
					}
					
					if ("1".equals(bookInfo.getTopFlag())) {
						// Counts down, so one top-flagged match gives -1.
						deletePinnedNumber = deletePinnedNumber - 1;
					}
					lastbookInfo = bookInfo;
				}
			}
			if (!deleteBooks.isEmpty()||!resumeBooks.isEmpty()) {
				if(isDownLoad){
					try {
						BookShelfHelper.requestStoragePermission(lastbookInfo);
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					mUpdataRecentViewCallBack.onSelectionUpdated(pinnedBooks,deleteBooks,resumeBooks,deletePinnedNumber, box);
				}
			}
	 }

	/**
	 * Needed before upLoadComplete or stopUpLoadComplete runs inside DocinHomeActivity.
	 */
	public void setUploadCallBack(ScanCallback mUploadCallBack) {
		this.mUploadCallBack = mUploadCallBack;
	}
}
