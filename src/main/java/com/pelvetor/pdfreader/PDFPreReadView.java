/*
 * Shows a grid of PDF page thumbnails, either every page or only bookmarked ones, over a tiled
 * background bitmap. Thumbnails come from the shared PreviewPageLoader: the adapter binds bitmaps
 * already cached in priveViewPages, and cells still lacking one are recorded in bms by grid
 * position until the load callback fills them on the UI thread. Scrolling reports the visible
 * range to the loader. init creates the adapter that showAll and showHasBookmark use. Tapping a
 * cell, or a long leftward swipe, switches the activity to view 1.
 */
package com.pelvetor.pdfreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.pdfreader.base.LoadImageCallBack;
import com.pelvetor.pdfreader.base.PreviewPageLoader;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PDFPreReadView extends GridView {
	
	private LayoutInflater inflater;
	
	/**
	 * Cell count in all-pages mode; bookmark mode counts the bookmark list instead.
	 */
	int bookSize = 0;
	
	PreReadAdapter adapter = null;
		
	/**
	 * Tile drawn by onDraw; decoded lazily, recycled by release, and decoded again whenever it is
	 * found missing or recycled.
	 */
	Bitmap background = null;
		
	/**
	 * Screen size from MM.getScreenSize; bounds the tiling and sets the swipe thresholds.
	 */
	int screenW,screenH;
	
	public PDFPreReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Cells waiting for a thumbnail, keyed by grid position; an entry leaves once its cell has
	 * been filled.
	 */
	HashMap<Integer, ViewHolder> bms = new HashMap<Integer, PDFPreReadView.ViewHolder>();
	
	public void init(final int bookSize,final ArrayList<Integer> bookMarkPage){
				
		this.adapter = new PreReadAdapter();
		this.setAdapter(adapter);

		this.bookSize = bookSize;
				
		this.setBackgroundColor(Color.BLACK);
		
		// The loader holds this same list, so getCount, getView, pageAt and the click handler all
		// read the bookmarks passed in here.
		PreviewPageLoader.getInstance().bookMarkPage = bookMarkPage;
		
		if(background == null || background.isRecycled()){
			background = BitmapFactory.decodeResource(getResources(), R.drawable.pdf_background);
		}
							
		DisplayMetrics dm = MM.getScreenSize(); 
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		
		this.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
					// Sends the visible range, in grid positions, to the loader on every scroll.
					PreviewPageLoader.getInstance().setCurrentShowingPageState(firstVisibleItem, visibleItemCount);
				
			}
		});
		
		PreviewPageLoader.getInstance().setLoadImageCallBack(new LoadImageCallBack() {
			@Override
			public void onloadImageFinish(Bitmap bm) {}
			
			@Override
			public void onloadPreViewImageFinish(final int showIndex, final int pageNum, final Bitmap bm) {
				
				((MMPDFReaderActivity) getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs through runOnUiThread, so the view updates below happen on the UI
						// thread.
						PDFPreReadView.this.postInvalidate();
						// Takes out the waiting entry for the reported position; if that cell was
						// rebound elsewhere or never waited, holder is null and only the sweep
						// below runs.
						ViewHolder holder = bms.remove(showIndex);
						if(holder != null){
							if(bm != null && bm.isRecycled() == false){
								holder.bookPage.setImageDrawable(new BitmapDrawable(bm));
							}
							holder.bookPageNum.setVisibility(View.GONE);
							// Checked against the page number, not the grid position, because the
							// bookmark list holds pages.
							if(bookMarkPage.contains(pageNum)){
								holder.bookMark.setVisibility(View.VISIBLE);
							}else{
								holder.bookMark.setVisibility(View.GONE);
							}
						}
						
						// Also fills any other waiting cell whose page bitmap is already cached.
						// Keys are gathered in needToDel and removed after the loop, since
						// removing from bms while iterating entrySet would throw
						// ConcurrentModificationException.
						synchronized (bms) {
							//判断是否有未显示的页面，如果有继续显示
							Iterator<Map.Entry<Integer, ViewHolder>> iter = bms.entrySet().iterator();
							ArrayList<Integer> needToDel = new ArrayList<Integer>();
							while (iter.hasNext()) {
								Map.Entry<Integer, ViewHolder> entry = iter.next();
								Integer key = entry.getKey();
								// In bookmark mode with bookmarks [4, 9], key 1 maps to page 9,
								// which is the key used in priveViewPages.
								int page = pageAt(key);
								Bitmap pageBitmap = PreviewPageLoader.getInstance().priveViewPages.get(page);
								if(pageBitmap != null){
									ViewHolder pageHolder = bms.get(key);
									needToDel.add(key);
									if(pageHolder != null){
										if(pageBitmap != null && pageBitmap.isRecycled() == false){
											pageHolder.bookPage.setImageDrawable(new BitmapDrawable(pageBitmap));
										}
										pageHolder.bookPageNum.setVisibility(View.GONE);
										if(bookMarkPage.contains(page)){
											pageHolder.bookMark.setVisibility(View.VISIBLE);
										}else{
											pageHolder.bookMark.setVisibility(View.GONE);
										}
									}
								}
							}
							for(int i = 0; i < needToDel.size(); i++){
								bms.remove(needToDel.get(i));
							}

							
							
						}
					}
				});
			}
			
			@Override
			public void onloadAllImageFinish() {}
			
			@Override
			public void onMemoryLow() {}
		});
		
		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((MMPDFReaderActivity) getContext()).changeToView(1);
				int page = 0;
				// ShowMode 0 means the position is the page; otherwise the position indexes the
				// bookmark list.
				if(PreviewPageLoader.getInstance().ShowMode == 0){
					page = position;
				}else {
					page = PreviewPageLoader.getInstance().bookMarkPage.get(position);
				}
				
				// The activity's handler receives message 2 with the page as obj, and then the
				// activity's view jumps to that same page.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = page;
				sendMessageToActivity(msg);
				((MMPDFReaderActivity) getContext()).view.gotoPage(page);
	        }
		});
	}
	public void sendMessageToActivity(Message msg){
		((MMPDFReaderActivity) getContext()).handler.sendMessage(msg);
	}
	
	public void showAll(){
		PreviewPageLoader.getInstance().ShowMode = 0;
		// Positions mean different pages in each mode, so both caches are cleared and every cell
		// rebinds as waiting.
		PreviewPageLoader.getInstance().currentParsePageIndex = 0;
		bms.clear();
		PreviewPageLoader.getInstance().priveViewPages.clear();
		
		((MMPDFReaderActivity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
					adapter.notifyDataSetChanged();
					PDFPreReadView.this.postInvalidate();
					Toast.makeText(getContext(), "全文预览", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void showHasBookmark(){
		PreviewPageLoader.getInstance().ShowMode = 1;
		PreviewPageLoader.getInstance().currentParsePageIndex = 0;
		bms.clear();
		PreviewPageLoader.getInstance().priveViewPages.clear();
		
		((MMPDFReaderActivity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
					adapter.notifyDataSetChanged();
					PDFPreReadView.this.postInvalidate();
					// A count of 0 means the bookmark list is empty, which picks the other toast.
					if(adapter.getCount() == 0){
						Toast.makeText(getContext(), "当前没有保存书签", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getContext(), "书签预览", Toast.LENGTH_SHORT).show();
					}
			}
		});
	}
	
	/** The page that a grid position shows: the position itself with all pages shown, else the bookmark at it. */
	private static int pageAt(int position) {
		return PreviewPageLoader.getInstance().ShowMode == 0 ? position : PreviewPageLoader.getInstance().bookMarkPage.get(position);
	}

	/**
	 * Views of one cell, stored as the tag of its inflated layout so a recycled view skips
	 * findViewById.
	 */
	public final class ViewHolder {
		public ImageView bookPage;
		public ImageView bookMark;
		public TextView bookPageNum;
	} 
	
	public class PreReadAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			if(PreviewPageLoader.getInstance().ShowMode == 0){
				return bookSize;
			}else{
				return PreviewPageLoader.getInstance().bookMarkPage.size();
			}
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pdf_preview_item, null);
				viewHolder.bookMark = (ImageView) convertView.findViewById(R.id.item_bookmark);
				viewHolder.bookPage = (ImageView) convertView.findViewById(R.id.item_book_page);
				viewHolder.bookPage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.bookPageNum = (TextView) convertView.findViewById(R.id.item_pageNum);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if(PreviewPageLoader.getInstance().ShowMode == 0){
				// Labels are 1-based: position 0 reads "1", and in bookmark mode the label is the
				// bookmarked page plus one.
				viewHolder.bookPageNum.setText(position + 1 + "");
			}else{
				viewHolder.bookPageNum.setText(PreviewPageLoader.getInstance().bookMarkPage.get(position) + 1 + "");
			}
			viewHolder.bookPageNum.setVisibility(View.VISIBLE);
			// Resets state left over from the cell's previous position before it is bound again.
			viewHolder.bookMark.setVisibility(View.GONE);
			
			Bitmap bg = null;
			if(PreviewPageLoader.getInstance().ShowMode == 0){
				bg = PreviewPageLoader.getInstance().priveViewPages.get(position);
			}else{
				bg = PreviewPageLoader.getInstance().priveViewPages.get(PreviewPageLoader.getInstance().bookMarkPage.get(position));
			}
			// A recycled view may still be waiting under its old position; unmapping it first
			// stops a late load from painting the wrong page into this cell. Since a holder is
			// only put after this removal, it is mapped at most once.
			bms.values().remove(viewHolder);
			if(bg == null){
				viewHolder.bookPage.setImageDrawable(null);
				// A waiting position is mapped to the holder of the cell that shows it now.
				bms.put(position, viewHolder);
			}else{
				if(bg != null && bg.isRecycled() == false){					
					viewHolder.bookPage.setImageDrawable(new BitmapDrawable(bg));
				}
				// Once an image is shown, the page label is hidden.
				viewHolder.bookPageNum.setVisibility(View.INVISIBLE);
				int page = pageAt(position);
				// The badge is only ever turned on here; it was reset to GONE above.
				if(PreviewPageLoader.getInstance().bookMarkPage.contains(page)){
					viewHolder.bookMark.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
		
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Decodes again if release recycled the tile.
		if(background == null || background.isRecycled()){
			background = BitmapFactory.decodeResource(getResources(), R.drawable.pdf_background);
		}		
		int backgroundW = background.getWidth();
		int backgroundH = background.getHeight();
		int dx = 0,dy = 0;
		// Tiles from the top-left over the screen size, not the view size; a 1080x1920 screen with
		// a 200x200 tile draws 6 columns by 10 rows.
		while(dy < screenH){
			while(dx < screenW){
				canvas.drawBitmap(background, dx, dy, null);
				dx += backgroundW;
			}
			dx = 0;
			dy += backgroundH;
		}
	}
	
	/**
	 * Recycles the tile and drops it; a later onDraw decodes a fresh one.
	 */
	public void release(){
		if(background != null && background.isRecycled() == false){
			background.recycle();
		}
		background = null;
	}
	
	/**
	 * Gesture state for the swipe that leaves the preview, reset on every ACTION_DOWN.
	 */
	PointF thisTimeTouchDownPoint;
	PointF lastTouchPoint;
	int dx, dy;

	/**
	 * 0 until the first move with a nonzero horizontal step, then 1 for rightward or -1 for
	 * leftward.
	 */
	int towards = 0;

	/**
	 * Stays true while the gesture keeps its first horizontal direction and drifts no more than
	 * screenH/15 vertically from the down point.
	 */
	boolean towardsSuccess = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(thisTimeTouchDownPoint == null){
				thisTimeTouchDownPoint = new PointF(0, 0);
			}
			if(lastTouchPoint == null){
				lastTouchPoint = new PointF(0, 0);
			}
			thisTimeTouchDownPoint.x = event.getX();
			thisTimeTouchDownPoint.y = event.getY();
			dx = 0;
			dy = 0;
			towardsSuccess = true;
			towards = 0;
			// Stored as truncated ints, so each move's dx and dy are whole pixels.
			lastTouchPoint.x = (int) event.getX();
			lastTouchPoint.y = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			dx = (int)(event.getX() - lastTouchPoint.x);
			dy = (int)(event.getY() - lastTouchPoint.y);
			lastTouchPoint.x = (int) event.getX();
			lastTouchPoint.y = (int) event.getY();
			if(towardsSuccess == true){
				if(towards == 0){
					if(dx > 0){
						towards = 1;
					}else if(dx < 0){
						towards = -1;
					}
				}
	
				if(towards == 1 && dx < 0){
					towardsSuccess = false;
				}else if(towards == -1 && dx > 0){
					towardsSuccess = false;
				}
				// With screenH 1920, vertical drift beyond 128 px in either direction cancels the
				// swipe.
				if(event.getY() - thisTimeTouchDownPoint.y > this.screenH/15 || event.getY() - thisTimeTouchDownPoint.y < -this.screenH/15){
					towardsSuccess = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(towardsSuccess == true){
				// The horizontal distance must exceed a quarter of the screen width, 270 px on a
				// 1080-wide screen. Only a leftward swipe switches views, and it returns without
				// passing this UP to the GridView.
				if(event.getX() - thisTimeTouchDownPoint.x > this.screenW/4 || event.getX() - thisTimeTouchDownPoint.x < -this.screenW/4){
					if(towards == -1){
						((MMPDFReaderActivity) getContext()).changeToView(1);
						return false;						
					}
				}
			}
			break;
		default:
			break;
		}
		// Every other event goes to GridView for scrolling and item clicks.
		return super.onTouchEvent(event);

	}
	
}
