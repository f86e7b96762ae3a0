/*
 * Binds a list of ShelvesFileInfo entries to shelf rows. Inflated row views are reused through a
 * ViewHolder kept in each view's tag. A row takes one of two shapes. An entry with a URL shows
 * download progress and a status icon and hides the new and bookmark marks. A local file shows a
 * new-file mark, a bookmark mark taken from a list of book ids, and a delete mark driven by the
 * selection array. Both shapes then derive a title and extension from the file name and ask
 * CacheBitmap for a cover, which is drawn at once when cached or later through a callback.
 * setBList must be called before the adapter is shown, since getCount and getView read the list
 * directly.
 */
package com.pelvetor.reader.shelves;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.util.DocinCon;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<ShelvesFileInfo> list_bs;
	/**
	 * Only false lets getView show the delete mark, and then only for local rows marked 1 in
	 * listSelectItem.
	 */
	boolean flag; //用于判断 删除按钮是否显示
	private DeleteListener mDeleteListener; // 删除监听器
	/**
	 * While false, every row shows the unselected label.
	 */
	private boolean unselected = false;
	/**
	 * Per-position selection marks, where 1 shows the delete mark. A null array, or positions past
	 * its end, leave the delete mark hidden.
	 */
	public int[] listSelectItem;
	/**
	 * Placeholder cover each row gets before its thumbnail arrives, and the fallback when none
	 * loads.
	 */
	private static int mThumbIds = R.drawable.docinshelves_unknown_cover;
	/**
	 * Overwritten for each download row and read right after. 1 selects the downloading icon, and
	 * any other value selects the paused icon.
	 */
	private int download_flag = -1;
	/**
	 * One bitmap cache shared by all rows of this adapter.
	 */
	private final CacheBitmap mExecutor = new CacheBitmap();
	/**
	 * Book ids that get the bookmark mark. It starts empty, so the three-argument constructor
	 * shows no bookmarks until setAdapterList is called.
	 */
	private ArrayList<Long> myAdapterBookmarksList = new ArrayList<Long>();

	public MyAdapter(Context context,boolean flag,boolean unselected) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.flag = flag;
		this.unselected = unselected;

	}

	public MyAdapter(Context context, boolean flag, boolean unselected,ArrayList<Long> bookmarks){
		this(context,flag,unselected);
		myAdapterBookmarksList = bookmarks;
	}

	public void setBList(ArrayList<ShelvesFileInfo> bs){
		list_bs = bs;
	}

	public ArrayList<ShelvesFileInfo> getBList(){
		return list_bs;
	}

	@Override
	public int getCount() {
		return list_bs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views. A recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.vlist, null);
			holder.delete = (TextView)convertView.findViewById(R.id.delete);
			holder.unselected = (TextView)convertView.findViewById(R.id.unselected);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.imgshadow = (ImageView) convertView.findViewById(R.id.imgShadow);
			holder.littleTitle = (TextView) convertView.findViewById(R.id.little_title);
			holder.bookType = (TextView) convertView.findViewById(R.id.little_book_type);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.imgNewAdd = (ImageView) convertView.findViewById(R.id.newadd_image);
			holder.imgBookmark = (ImageView) convertView.findViewById(R.id.bookmark_image);

			holder.download_delete = (ImageView) convertView.findViewById(R.id.download_delete);
			holder.download_info = (TextView) convertView.findViewById(R.id.download_info);
			holder.download_status = (ImageView) convertView.findViewById(R.id.download_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every mark is reset first, because a recycled view still carries the visibility set for
		// the row that used it before.
		holder.littleTitle.setVisibility(View.INVISIBLE);
		holder.bookType.setVisibility(View.INVISIBLE);
		// The view id records which position this ImageView currently shows. The thumbnail
		// callback in loadThumb checks it, so a late bitmap is not drawn onto a view already
		// reused for another row.
		holder.img.setId(position);
		holder.img.setImageResource(mThumbIds);
		holder.download_delete.setVisibility(View.INVISIBLE);
		holder.download_info.setVisibility(View.INVISIBLE);
		holder.imgNewAdd.setVisibility(View.INVISIBLE);
		holder.download_status.setVisibility(View.INVISIBLE);

		holder.delete.setVisibility(View.GONE);
		// Download entries carry the URL set from the URL cache. Local files keep the default
		// empty URL and take the else branch.
		String urlKeyString = list_bs.get(position).getURL();

		// Reread on each bind, so values given through setUnSelect and setListSelectItem show on
		// the next redraw.
		unselected =getUnSelect();
		listSelectItem = getListSelectItem();
		if (!unselected) {
			holder.unselected.setVisibility(View.VISIBLE);
		}else {
			holder.unselected.setVisibility(View.GONE);
		}

		String fileName = "";
		if(urlKeyString!="") {
			// Progress stays 0 when the stored text is empty. Otherwise it must parse as an
			// integer, so "37" shows "37%", and non-numeric text throws NumberFormatException.
			int value = 0;
			if (list_bs.get(position).getProgressValue()!="") {
				value = Integer.parseInt(list_bs.get(position).getProgressValue());
			}
			holder.download_delete.setVisibility(View.VISIBLE);
			holder.download_info .setVisibility(View.VISIBLE);
			holder.download_status.setVisibility(View.VISIBLE);
			holder.imgNewAdd.setVisibility(View.INVISIBLE);
			holder.imgBookmark.setVisibility(View.INVISIBLE);

			// A value of 404 shows the error text instead of "404%".
			if (value==404) {
				holder.download_info.setText("出错 ");
			}else {
				holder.download_info.setText(""+value+"%");
			}

			//当前数据
			ShelvesFileInfo tempFileInfo = list_bs.get(position);

			// The name is expected to contain '=': "a=b.pdf" gives fileName "b.pdf". Without '=',
			// fileStrings[1] throws ArrayIndexOutOfBoundsException.
			String[] fileStrings = list_bs.get(position).getFileName().split("=");
			String s = fileStrings[0] ;
			fileName = fileStrings[1];
			fileName.substring(0, fileName.lastIndexOf('.'));
			DocinCon.getOnlyTagString(list_bs.get(position).getFileName());

			download_flag = tempFileInfo.getDownload_flag();
			if (download_flag==1) {
				holder.download_status.setBackgroundResource(R.drawable.download_ing);
			}else {
				holder.download_status.setBackgroundResource(R.drawable.download_pause);
			}
			// A new listener is made on each bind and holds this row's entry, so a recycled view
			// forwards taps for the entry it now shows.
			holder.download_status.setOnClickListener(
					new statusClickListener(mDeleteListener ,tempFileInfo));
		}else {
			if(list_bs.get(position).getVisited()){
				holder.imgNewAdd.setVisibility(View.INVISIBLE);
			}else{
				holder.imgNewAdd.setVisibility(View.VISIBLE);
			}

			// 是否显示书签
			long bookID = list_bs.get(position).getBookId();
			// contains boxes bookID to Long and matches stored ids by value.
			if(myAdapterBookmarksList.contains(bookID)) {
				holder.imgBookmark.setVisibility(View.VISIBLE);
			}
			else{
				holder.imgBookmark.setVisibility(View.INVISIBLE);
			}
			if (this.flag == false) {
				if ((listSelectItem!=null)&&(listSelectItem.length > position)) {
					if (listSelectItem[position] == 1) {
						holder.delete.setVisibility(View.VISIBLE);
					} else {
						holder.delete.setVisibility(View.GONE);
					}
				}
			}
			fileName = list_bs.get(position).getFileName();
		}

		// Splits at the last dot, so "notes.v2.pdf" gives type "pdf" and title "notes.v2". A name
		// with no dot yields the whole name as type, and then substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		String fileType = fileName.substring(fileName.lastIndexOf('.') + 1);
		fileName = fileName.substring(0, fileName.lastIndexOf('.'));

		// Names longer than 15 characters are cut to 14 plus "...", so a 20-character name shows
		// as 17 characters. A name of exactly 15 is kept whole.
		int stringLenght = 15;
		if(fileName.length()>stringLenght){
			fileName = fileName.substring(0, 14);
			fileName = fileName + "...";
		}
		holder.title.setText(""+fileName);
		holder.info.setText(fileType);
		// The truncated title is passed on, so the help-book name check in loadThumb sees at most
		// 14 characters plus "...". The 9-character help title is never cut and still matches.
		loadThumb(mContext, list_bs, position, holder.img,holder.littleTitle,holder.bookType,fileName,fileType);
		return convertView;
	}

	public void setDeleteListener(DeleteListener l) {
		mDeleteListener = l;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setUnSelect(boolean flag) {
		this.unselected = flag;
	}

	public boolean getUnSelect() {
		return this.unselected ;
	}

	/**
	 * Replaces the bookmark id list that getView checks for each local row.
	 */
	public void setAdapterList(ArrayList<Long> bookmarks){
		myAdapterBookmarksList = bookmarks;
	}
	/**
	 * 设定选中项
	 * @param listSelectItem
	 */
	public void setListSelectItem(int[] listSelectItem){
		this.listSelectItem = listSelectItem;
	}

	/**
	 * 获得选中项
	 * @return
	 */
	public int[] getListSelectItem(){
		return this.listSelectItem;
	}


	/**
	 * Child views of one inflated row, stored as the row's tag so findViewById runs once per view.
	 */
	public final class ViewHolder {
		public ImageView img;
		public ImageView imgshadow;
		public TextView delete;
		public TextView unselected;
		public TextView title;
		public TextView littleTitle;
		public TextView bookType;
		public TextView info;
		public ImageView imgNewAdd;
		public ImageView imgBookmark;

		public ImageView download_delete;
		public TextView download_info;
		public ImageView download_status;
	}

	/**
	 * Sends a tap on the status icon to DeleteListener.onListViewStatusItem with the entry bound
	 * when the row was drawn. The listener is the one set before that bind.
	 */
	class statusClickListener implements  android.view.View.OnClickListener{
		ShelvesFileInfo clickFileInfo ;
		private DeleteListener myDeleteListener; // 删除监听器

		public statusClickListener(DeleteListener l,ShelvesFileInfo fileInfo) {
			myDeleteListener = l;
			clickFileInfo = fileInfo;
		}

		@Override
		public void onClick(View arg0) {
			myDeleteListener.onListViewStatusItem(clickFileInfo);
		}

	}

	/**
	 * Asks CacheBitmap for the entry's cover. A non-null return is drawn at once; otherwise the
	 * placeholder and the small title and type labels show. The callback draws a loaded bitmap, or
	 * falls back to placeholder and labels on null. The help-book title is drawn with
	 * DocinShelvesActivity.mHelpBook instead of the loaded bitmap.
	 */
	public void loadThumb(final Context mContext, final ArrayList<ShelvesFileInfo> bsList,
						   final int position, final ImageView img,final TextView littleBookName,
						   final TextView littleBookType,final String bookName,final String bookType) {
		Bitmap map = mExecutor.loadBitmap(mContext,getPositionFileInfo(bsList, position), new CacheBitmap.ImageCallback() {

			/*this is call by mExecutor.loadbitmap*/
			@Override
			public void imageLoaded(Bitmap image) {
				if (image != null) {
					if (img.getId() == position) {
						if ("开放阅读器功能简介".equals(bookName)){
							img.setImageBitmap(DocinShelvesActivity.mHelpBook);
						}else {
							img.setImageBitmap(image);
						}
					}

					littleBookName.setVisibility(android.view.View.GONE);
					littleBookType.setVisibility(android.view.View.GONE);

				} else {
					if (img.getId() == position) {
						img.setImageResource(R.drawable.docinshelves_unknown_cover);
						littleBookName.setText(bookName);
						littleBookName.setVisibility(android.view.View.VISIBLE);

						littleBookType.setText(bookType);
						littleBookType.setVisibility(android.view.View.VISIBLE);

					}
				}
			}
		});

		// Cached case: the same help-book substitution as in the callback, and the small labels
		// are hidden because a cover is shown.
		if (map != null) {
			if ("开放阅读器功能简介".equals(bookName)){
				img.setImageBitmap(DocinShelvesActivity.mHelpBook);
			}else {
				img.setImageBitmap(map);
			}
			littleBookName.setVisibility(android.view.View.GONE);
			littleBookType.setVisibility(android.view.View.GONE);
		} else {
			img.setImageResource(R.drawable.docinshelves_unknown_cover);
			littleBookName.setText(bookName);
			littleBookName.setVisibility(android.view.View.VISIBLE);

			littleBookType.setText(bookType);
			littleBookType.setVisibility(android.view.View.VISIBLE);
		}
	}

	/**
	 * 获得position位置的文件信息
	 * @param bsList
	 * @param position
	 * @return
	 */
	public ShelvesFileInfo getPositionFileInfo(final ArrayList<ShelvesFileInfo> bsList,final int position) {
		// Throws IndexOutOfBoundsException for a position outside bsList.
		return bsList.get(position);
	}
}
