/*
 * Activity that shows one image file, taken from the intent's data path, in a zoomable pager with
 * back, WeChat share and save-to-gallery buttons. onCreate resolves a book id for the path, reads
 * book extras, decodes the bitmap sized to the screen minus the status bar, then builds the views.
 * bitmapList, which getBitmap fills, is what the adapter pages through. Sharing runs on a
 * background thread and posts its toasts back with runOnUiThread. Analytics for the page start in
 * onResume and end in onPause.
 */
package com.zenvivel.mmpicturereader;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.account.BookShelfService;
import app.cache.BookShelfHelper;
import app.util.AppUtils;
import app.common.util.ActivityTransition;
import app.share.WeChatShare;
import app.storage.BookDao;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

import util.Logger2;
import util.ToastUtil;

import uk.co.senab.photoview.PhotoView;

public class MMPictureReader extends Activity implements HackyViewPager.FinishCallback,View.OnClickListener{
	
	public String path;
	public Bitmap bitmap;
	public  MessageBar mMessageBar;
	private BookMetaInfo mCurrentOpenBook;
	/**
	 * Backs the pager adapter, and getBitmap adds exactly one entry, so the pager has one page.
	 */
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>(); 	
	
	/**
	 * -1 means unknown, and onCreate replaces it from the intent, the stored book table, or a new
	 * shelf entry.
	 */
	private long bookId = -1;
	private String bookFormat = "";
	private String bookType = "1";
	private String bookDocumentID;
	private String bookName;
	private String bookCoverUrl;
	
	private HackyViewPager mViewPager; 
	public ImageView BtnBack;
	public Button BtnWX;
	public Button BtnSave;
	public TextView tvBookName;
	public RelativeLayout RlTop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		
		Logger2.e("MMPictureReader taskid:="+this.getTaskId());
		path = getIntent().getData().getPath();
		bookId = getIntent().getLongExtra("BookId", -1);
		// With no id in the intent, the path is looked up first, and only if it is not stored is
		// it added as a local book to get an id.
		if(bookId==-1){
			long lId = BookDao.getInstance().getBookIdByPath(path);
			if(lId==-1){
				BookShelfService bookShelfService=new BookShelfService(this);
				bookId = bookShelfService.addLocalBook(this, path);
			}else{
				bookId = lId;
			}
		}
		
		// Each getStringExtra returns null when its extra is missing, which replaces the defaults
		// above. The share code compares bookType as "2".equals(bookType), so a null just falls
		// through to the last branch.
		bookFormat = getIntent().getStringExtra("BookExten");
		bookType = getIntent().getStringExtra("book_type");
		bookDocumentID = getIntent().getStringExtra("book_documentid");
		bookName = getIntent().getStringExtra("BookName");
		bookCoverUrl = getIntent().getStringExtra("Book_CoverUrl");
		
		// Decoded before the views exist so bitmapList already holds the page when initView sets
		// the adapter, otherwise getCount would report zero pages.
		getBitmap();
		
		setContentView(R.layout.mm_reader_layout);
		mMessageBar = new MessageBar(this);
		// May be null; the title below and sharing are guarded against that.
		mCurrentOpenBook = BookShelfHelper.lastBookInfo;
		initView();
	}

	@Override
	public void onDestroy(){
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	private void getBitmap(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// The height excludes the status bar, so on a 1080x1920 display with a 72 px bar the
		// decode bounds are 1080 by 1848.
		int height=metric.heightPixels-AppUtils.getStatusBarHeight(this);
		BookShelfService bookShelfService=new BookShelfService(this);
		bitmap=bookShelfService.decodeSampledBitmap(path, width, height);
		bitmapList.add(bitmap);
	}
	
	private void initView() {
		mViewPager=(HackyViewPager)findViewById(R.id.newshelf_picture_pager);
		// Taps on the pager call finishActivity below, which is empty, so a tap does not close the
		// screen.
		mViewPager.setCallBack(this);
		mViewPager.setAdapter(new BitmapPagerAdapter());
		
		BtnBack = (ImageView) findViewById(R.id.mm_reader_back);
		BtnBack.setOnClickListener(this);
		
		BtnWX = (Button) findViewById(R.id.mm_reader_wx_share);
		BtnWX.setOnClickListener(this);
		
		BtnSave = (Button) findViewById(R.id.mm_reader_save);
		BtnSave.setOnClickListener(this);
		
		tvBookName = (TextView) findViewById(R.id.tv_book_name);
		if(mCurrentOpenBook!=null)
			tvBookName.setText(mCurrentOpenBook.getBookName());
		
		RlTop = (RelativeLayout) findViewById(R.id.mm_reader_top_bar);
		RelativeLayout RlMain = (RelativeLayout) findViewById(R.id.rl_main);
		RlMain.setBackgroundColor(Color.rgb(111,113,121));		
	}

	/**
	 * Null until initView has run.
	 */
	public RelativeLayout getTopBar() {	
		return RlTop;
	}
	
	public class BitmapPagerAdapter extends PagerAdapter {
		
		/**
		 * Builds a new PhotoView for the position and adds it full-size to the container. The
		 * returned view is the key that isViewFromObject compares by identity and that destroyItem
		 * removes.
		 */
		@Override  
		public View instantiateItem(ViewGroup container, int position) {    
			PhotoView photoView = new PhotoView(container.getContext()); 
			photoView.setImageBitmap(bitmapList.get(position));    
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,    
			ViewGroup.LayoutParams.MATCH_PARENT); 
			return photoView;  
		} 
		
		@Override  
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);  
		} 
		
		@Override  
		public int getCount() {  
			return bitmapList.size();  
		}  

		@Override  
		public boolean isViewFromObject(View view, Object object) {    
			return view == object;  
		}

	}

	@Override
	public void finishActivity() {
	}

	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // The back key closes through ActivityTransition instead of the default handling and
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	ActivityTransition.closeActivity(this);
        	return true; 
        }
        return super.onKeyDown(keyCode, event);
    }

	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MMPictureReader"); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MMPictureReader");
		MobclickAgent.onResume(this);
	}

	public void onClick(View view) {
		if (view==BtnBack) {
			ActivityTransition.closeActivity(this);
		}
		else if (view==BtnWX) {
			// Sharing needs the book info, so without it the button does nothing.
			if(mCurrentOpenBook==null)
				return;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Status 0 with type 2 or 5 shares in mode 0, other status-0 books except type
					// 11 share in mode 1, and everything else uses mode 2. In every branch a false
					// return from shareBook posts a toast on the UI thread.
					if(((mCurrentOpenBook.getStatus()==0)&&("2".equals(bookType)||"5".equals(bookType)))){
						if(!WeChatShare.shareBook(MMPictureReader.this, mCurrentOpenBook,0)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast("\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1\u5e94\u7528\uff01");
								}
							});
						}
					}
					else if(mCurrentOpenBook.getStatus()==0&&(!"11".equals(bookType))){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The limit is 10*1024*1024 = 10485760 bytes. This check only
								// posts a toast, and the shareBook call below still runs.
								if(new File(path).length()>10*1024*1024){//超过10M
									ToastUtil.showToast("\u6587\u4ef6\u5927\u5c0f\u8d85\u8fc7\u9650\u5236\uff0c\u76ee\u524d\u53ea\u652f\u6301\u5206\u4eab10M\u4ee5\u4e0b\u7684\u6587\u4ef6\uff01");
								}
							}
						});
						
						if(!WeChatShare.shareBook(MMPictureReader.this, mCurrentOpenBook,1)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast("\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1\u5e94\u7528\uff01");
								}
							});
						}
					}
					else{
						if(!WeChatShare.shareBook(MMPictureReader.this, mCurrentOpenBook,2))
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showToast("\u5c1a\u672a\u5b89\u88c5\u5fae\u4fe1\u5e94\u7528\uff01");
								}
							});
						}
					}
				}
			}).start();
		}
		else if(view==BtnSave){
			// Saves the bitmap decoded for the screen in getBitmap, not the file at path.
			if(AppUtils.saveBitmapToGallery(this,bitmap)){
				ToastUtil.showMessage("\u4fdd\u5b58\u6210\u529f");
			}else{
				ToastUtil.showMessage("\u4fdd\u5b58\u5931\u8d25");
			}
			
		}
	}

}
