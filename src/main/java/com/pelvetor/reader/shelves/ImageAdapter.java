/*
 * Supplies the cells of the book-shelf grid from a list of ShelvesFileInfo, binding each entry to
 * a recycled view holder in getView. Entries with Id <= 0 are downloads in progress and get a
 * progress overlay, a status icon and a delete button. Other entries are finished books and get
 * new and bookmark badges. loadThumb then fills in the cover and title, and each late view write
 * checks getId() against the position. Download progress comes in through testUpdateView, which
 * finds the views that getView registered in three hashtables keyed by tag string. exchange,
 * insertSortId, allSelected and allFinishedBook support reordering: swap sort ids, re-sort, swap
 * selection flags, then write the sort ids on a background thread.
 */
package com.pelvetor.reader.shelves;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.reader.BooksSqlite;
import com.pelvetor.reader.CacheURLSqlite;
import com.pelvetor.reader.SplashActivity;
import com.pelvetor.service.BookDownloaderServiceConnection;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class ImageAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Backing list for every count, position lookup and sort; the constructors and setBList
	 * replace it as a whole.
	 */
	private ArrayList<ShelvesFileInfo> bsList = new ArrayList<ShelvesFileInfo>();
	/**
	 * When false, getView shows each row's delete mark from selectItem; when true, the marks stay
	 * hidden.
	 */
	private boolean flag = false;
	private final CacheBitmap mExecutor = new CacheBitmap();

	/**
	 * One flag per position, where 1 means selected. It is null unless the int[] constructor or
	 * setSelectItem set it, and exchange and allSelected index it directly, so it must be set
	 * before they are called.
	 */
	private int[] selectItem;
	/**
	 * Static, so it is shared by all adapter instances: the thumb view of the row bound most
	 * recently, whose size testUpdateView reads.
	 */
	private static ImageView thumb;
	private DeleteListener mDeleteListener;
	/**
	 * Preference keys under which the measured progress-overlay height and width are kept, so rows
	 * bound before layout can reuse them.
	 */
	private String IMG_ITEM_HEIGHT = "img_item_height";
	private String IMG_ITEM_WIDTH = "img_item_width";
	/**
	 * These three tables are keyed by the tag string from getOnlyTagString and hold the info text,
	 * the overlay image and the position of the row registered for that download; testUpdateView
	 * reads all three.
	 */
	private Hashtable<String, TextView> testHashtable = new Hashtable<String, TextView>();
	private Hashtable<String, ImageView> testHashtable2 = new Hashtable<String, ImageView>();
	private Hashtable<String, Integer> testHashtable3 = new Hashtable<String, Integer>();
	/**
	 * Book ids that own bookmarks; getView shows the bookmark badge when a row's getBookId is in
	 * this list.
	 */
	private ArrayList<Long> containBookmarksBooksList = new ArrayList<Long>();
	Cursor myCursor;

	public ImageAdapter()
	{
	}

	public ImageAdapter(Context c, boolean show)
	{
		mContext = c;
		flag = show;
		// Loads the entries of the current folder through ShelvesFileInfoList.
		bsList = new ShelvesFileInfoList(mContext, 0, DocinCon.CURRENT_FOLDER).getFileArrayList();
	}

	public ImageAdapter(Context c, boolean show, ArrayList<ShelvesFileInfo> bs)
	{
		mContext = c;
		flag = show;
		bsList = bs;
	}

	public ImageAdapter(Context c, boolean show, ArrayList<ShelvesFileInfo> bs, ArrayList<Long> bookmarkList)
	{
		mContext = c;
		flag = show;
		bsList = bs;
		containBookmarksBooksList = bookmarkList;
	}

	public ImageAdapter(Context c, boolean show, int[] select)
	{
		mContext = c;
		flag = show;
		selectItem = select;
		bsList = new ShelvesFileInfoList(mContext, 0, DocinCon.CURRENT_FOLDER).getFileArrayList();
	}

	public void setDeleteListener(DeleteListener l)
	{
		mDeleteListener = l;
	}

	public void setBookmarksInfo()
	{
	}

	// 获取图片的个数
	public int getCount()
	{
		return bsList.size();
	}

	// 获取指定位置的文件信息
	public Object getItem(int position)
	{
		// Past the end this returns the Integer 0 instead of null, and getItemId likewise returns
		// 0.
		return (position < bsList.size())?bsList.get(position):0;
	}

	public long getItemId(int position)
	{
		return (position < bsList.size())?bsList.get(position).Id:0;
	}

	/**
	 * The holder is created once per inflated cell and reused through the view tag; every
	 * visibility is then reset, because a recycled cell still shows the state of its previous row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contentview, null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.img);
			holder.shadow = (ImageView) convertView.findViewById(R.id.imgShadow);
			holder.newAdd = (TextView) convertView.findViewById(R.id.newadd);
			holder.bookmark = (ImageView) convertView.findViewById(R.id.bookmark_shelve);
			holder.name = (TextView) convertView.findViewById(R.id.textView);
			holder.headTitle = (TextView) convertView.findViewById(R.id.headTitle);
			holder.bookKind = (TextView) convertView.findViewById(R.id.bookKind);
			holder.delete = (TextView) convertView.findViewById(R.id.deleteIcon);
			holder.download_delete = (ImageView) convertView.findViewById(R.id.download_delete);
			holder.download_img = (ImageView) convertView.findViewById(R.id.download_img);
			holder.download_status = (ImageView) convertView.findViewById(R.id.download_status);
			holder.download_info = (TextView) convertView.findViewById(R.id.download_info);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		thumb = holder.thumb;

		// Each child view's id is overwritten with the row position. loadThumb, the image
		// callback and testUpdateView compare getId() against a position, so work meant for a
		// recycled row's old position is skipped. After this, findViewById with the layout ids no
		// longer finds these children, so they are reached only through the holder.
		holder.thumb.setId(position);
		holder.name.setId(position);
		holder.headTitle.setId(position);
		holder.bookKind.setId(position);
		holder.download_img.setId(position);
		holder.download_info.setId(position);
		holder.download_delete.setId(position);

		// Defaults for a finished book; the download branch below turns the download views back
		// on.
		holder.download_status.setVisibility(View.INVISIBLE);
		holder.newAdd.setVisibility(View.INVISIBLE);
		holder.delete.setVisibility(View.INVISIBLE);
		holder.download_img.setVisibility(View.VISIBLE);
		holder.download_info.setVisibility(View.VISIBLE);
		holder.download_delete.setVisibility(View.VISIBLE);

		ShelvesFileInfo tempFileInfo = bsList.get(position);
		// Views are registered only when the parent holds exactly as many children as this
		// position. For example, position 2 registers while two children exist, so only a row
		// appended as the next child is recorded.
		if (parent.getChildCount() == position)
		{
			// Entries with an empty URL all share the key "test", so each registration replaces
			// the previous one.
			if (!tempFileInfo.getURL().equals(""))
			{
				String idString = DocinCon.getOnlyTagString(tempFileInfo.getFileName());
				testHashtable.put(idString, holder.download_info);
				testHashtable2.put(idString, holder.download_img);
				testHashtable3.put(idString, position);
			}
			else
			{
				testHashtable.put("test", holder.download_info);
				testHashtable2.put("test", holder.download_img);
				testHashtable3.put("test", position);
			}
		}
		final String urlKeyString = bsList.get(position).getURL();
		if (!getFlag())
		{
			if (selectItem != null)
			{
				// A selectItem shorter than the list leaves the delete mark at its reset state,
				// INVISIBLE.
				if (selectItem.length > position)
				{
					if (selectItem[position] == 1)
					{
						holder.delete.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.delete.setVisibility(View.INVISIBLE);
					}
				}
			}
			else
			{
				holder.delete.setVisibility(View.INVISIBLE);
			}
		}
		// An Id of zero or less marks an entry whose download is not finished.
		if (bsList.get(position).Id <= 0)
		{
			holder.download_status.setId(position);
			holder.download_info.setId(position);
			final ShelvesFileInfo tempFileInfo1 = bsList.get(position);
			String idString = DocinCon.getOnlyTagString(tempFileInfo1.getFileName());

			holder.download_img.setVisibility(View.VISIBLE);
			holder.download_delete.setVisibility(View.VISIBLE);
			holder.download_status.setVisibility(View.VISIBLE);
			holder.download_info.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.INVISIBLE);
			holder.bookmark.setVisibility(View.INVISIBLE);
			int value = 0;
			// An empty progress string counts as 0; any other string must parse as an int, or
			// parseInt throws NumberFormatException.
			if (!bsList.get(position).getProgressValue().equalsIgnoreCase(""))
			{
				value = Integer.parseInt(bsList.get(position).getProgressValue());
			}
			Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.downloadimg);
			int download_img_height, download_img_width;
			SharedPreferences sharedPreferences = mContext.getSharedPreferences("DocinReader",
					Context.MODE_PRIVATE);
			// A thumb taller than 24 px has been laid out, so the overlay size is measured from it
			// and saved. Before layout the height is 0 and the saved size is used, which defaults
			// to 0 and skips the resize.
			if (holder.thumb.getHeight() > 24)
			{
				download_img_height = holder.thumb.getHeight() - 24;
				download_img_width = holder.thumb.getWidth();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt(IMG_ITEM_HEIGHT, download_img_height);
				editor.putInt(IMG_ITEM_WIDTH, download_img_width);
				editor.commit();
			}
			else
			{
				download_img_height = sharedPreferences.getInt(IMG_ITEM_HEIGHT, 0);
				download_img_width = sharedPreferences.getInt(IMG_ITEM_WIDTH, 0);
			}
			if (download_img_height > 0)
			{
				// The overlay shrinks as progress grows. For example, height 200 at 35% gives
				// heightBit 2.0 and a change of 70, so the overlay is 130 high. A value of 100 or
				// more, including 404, 999 and 555, counts as 0 and leaves the overlay at full
				// height.
				int percent = (value >= 100 ? 0 : value);
				double heightBit = download_img_height / 100.0;
				int theChangeHeight = (int) (percent * heightBit);
				ViewGroup.LayoutParams para = holder.download_img.getLayoutParams();
				para.height = download_img_height - theChangeHeight;
				bitmap = Bitmap.createScaledBitmap(bitmap, download_img_width,
						para.height, true);
				holder.download_img.setImageBitmap(bitmap);
				holder.download_img.setLayoutParams(para);
			}
			// Flag 1 gets the in-progress icon and 0 the paused icon; any other value leaves
			// whatever background the recycled view had.
			if (tempFileInfo1.download_flag == 1)
			{
				holder.download_status.setBackgroundResource(R.drawable.download_ing);/* 下载中 */
			}
			else if (tempFileInfo1.download_flag == 0)
			{
				holder.download_status.setBackgroundResource(R.drawable.download_pause);/* 下载暂停 */
			}

			// With flag 0 the text is always "暂停". With flag 1, the codes 404, 999 and 555 show
			// "出错", 0 shows "等待" and any other value shows the percentage.
			if (value == 404 || value == 999 || value == 555)
			{
				if (tempFileInfo1.download_flag == 0)
				{
					holder.download_info.setText("暂停");
				}
				else if (tempFileInfo1.download_flag == 1)
				{
					holder.download_info.setText("出错");
				}
			}
			else if (value == 0)
			{
				if (tempFileInfo1.download_flag == 0)
				{
					holder.download_info.setText("暂停");
				}
				else if (tempFileInfo1.download_flag == 1)
				{
					holder.download_info.setText("等待");
				}
			}
			else
			{
				if (tempFileInfo1.download_flag == 0)
				{
					holder.download_info.setText("暂停");
				}
				else if (tempFileInfo1.download_flag == 1)
				{
					holder.download_info.setText(value + "%");
				}
			}
			// A new listener is built on each bind and captures mDeleteListener as it is at that
			// moment, so setDeleteListener must be called before rows are bound.
			holder.download_delete.setOnClickListener(new deleteClickListener(
					mDeleteListener, urlKeyString, idString));
			// The URL is passed as-is, so loadThumb treats the name as "prefix=file" and drops the
			// part before the "=".
			loadThumb(mContext, position, holder.thumb, holder.name,
					holder.headTitle, holder.bookKind, urlKeyString, holder.shadow);
		}
		else
		{
			holder.download_info.setVisibility(View.INVISIBLE);
			holder.download_delete.setVisibility(View.INVISIBLE);
			holder.download_img.setVisibility(View.INVISIBLE);
			// The "new" badge shows only for books that getVisited reports as unopened.
			if (!bsList.get(position).getVisited())
			{
				holder.newAdd.setVisibility(View.VISIBLE);
			}
			long bookID = bsList.get(position).getBookId();
			if (containBookmarksBooksList.contains(bookID))
			{
				holder.bookmark.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.bookmark.setVisibility(View.INVISIBLE);
			}
			String fileName = bsList.get(position).getFileName();
			if (fileName.lastIndexOf('.') > 0)
			{
				fileName = fileName
						.substring(0, fileName.lastIndexOf('.'));
			}
			if (fileName.length() > 9)
			{
				fileName = fileName.substring(0, 8) ;
			}
			// The marker "Download_No" tells loadThumb that the stored name has no "=" prefix to
			// strip.
			loadThumb(mContext, position, holder.thumb, holder.name,
					holder.headTitle, holder.bookKind, "Download_No", holder.shadow);
		}
		return convertView;
	}

	/**
	 * View references for one cell, kept as the cell's tag so findViewById runs only when the cell
	 * is inflated.
	 */
	public final class ViewHolder
	{
		public ImageView thumb;
		public ImageView shadow;
		public TextView name;
		public TextView newAdd;
		public TextView headTitle;
		public TextView bookKind;
		public TextView delete;
		public ImageView download_delete;
		public ImageView download_img;
		public ImageView bookmark;
		public ImageView download_status;/* 下载状态 */
		public TextView download_info;/* 下载信息 */
	}

	/**
	 * No range check: a position outside the list throws IndexOutOfBoundsException.
	 */
	public ShelvesFileInfo getPositionFileInfo(int position)
	{
		return bsList.get(position);
	}

	public void setSelectItem(int select[])
	{
		this.selectItem = select;
	}

	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}

	public void setBList(ArrayList<ShelvesFileInfo> bs)
	{
		this.bsList = bs;
	}

	public boolean getFlag()
	{
		return flag;
	}
	
	public void setBookMarkList(ArrayList<Long> bookmarkList)
	{
		this.containBookmarksBooksList = bookmarkList;
	}
	
	public ArrayList<ShelvesFileInfo> getBsList()
	{
		// The lock covers only the read of the field; callers get the shared list itself and must
		// lock for themselves if they need to, as insertSortId does through the adapter.
		synchronized (bsList)
		{
			return bsList;
		}
	}

	/**
	 * 加载图片
	 */
	public void loadThumb(Context mContext, final int position, final ImageView img, final TextView fileName, final TextView headerTitle, final TextView bookKind, String urlString, ImageView shadow)
	{
		// Splits the stored name into a display name and an extension, then picks a cover.
		// Download entries use the URL thumb cache or the network; finished books use CacheBitmap.
		// The title views are laid out to match whichever cover was found.
		ShelvesFileInfo mFileInfo = this.getPositionFileInfo(position);

		String fileNameString = mFileInfo.Name;
		if (!urlString.equals("Download_No"))
		{
			// Download names must contain "=", otherwise index 1 does not exist and an
			// ArrayIndexOutOfBoundsException is thrown.
			fileNameString = fileNameString.split("=")[1];
		}
		// For example, "novel.epub" gives endPointer 5, extension "epub" and name "novel". With no
		// dot, endPointer is -1, so the extension is the whole name and the name is kept. ".txt"
		// gives endPointer 0, so the extension is "txt" but the name stays ".txt".
		int endPointer = fileNameString.lastIndexOf('.');
		String strExtension = fileNameString.substring(endPointer + 1, fileNameString.length());
		if (endPointer > 0)
		{
			fileNameString = fileNameString.substring(0, fileNameString.lastIndexOf('.'));
		}

		final String name = fileNameString;

		if (mFileInfo.Id <= 0)
		{
			/* 下载中的书：从缓存或网络获取封面 */
			if (mFileInfo.Id <= 0 && (!"".equals(mFileInfo.thumbUrl)))
			{
				CacheURLSqlite curlSqite = new CacheURLSqlite(mContext);
				Cursor mCursor = curlSqite.getthumbCursor(mFileInfo.thumbUrl);
				Bitmap mBitmap = null;
				// The cached blob is read from the "thumb" column; if it cannot be decoded, the
				// unknown-cover drawable is used. Either result is scaled to 80x110, the same size
				// a network fetch stores.
				if (mCursor != null && mCursor.moveToFirst() && mCursor.getBlob(mCursor.getColumnIndex("thumb")) != null)
				{
					mBitmap = BitmapFactory.decodeByteArray(mCursor.getBlob(mCursor.getColumnIndex("thumb")), 0, mCursor.getBlob(mCursor.getColumnIndex("thumb")).length);
					if (mBitmap == null)
					{
						mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.docinshelves_unknown_cover);
					}
					mBitmap = Bitmap.createScaledBitmap(mBitmap, 80, 110, true);
				}
				// On a cache miss the default cover shows and the cover is fetched over the network
				// on a thread of its own, then shown if the row still holds this position. The
				// marker "default_imgurl" is never fetched. A fetched cover is stored as JPEG at
				// quality 100, so the next bind reads it from the cache.
				if (mBitmap == null)
				{
					final String thumbUrl = mFileInfo.thumbUrl;
					final Context context = mContext;
					new Thread(new Runnable()
					{
						public void run()
						{
							Bitmap mBitmap = null;
							try
							{
								L.l("---------! ??????--------#￥%……&*: " + (thumbUrl == null));
								if (!"default_imgurl".equals(thumbUrl))
								{
									InputStream mInput = new URL(thumbUrl).openStream();
									try
									{
										mBitmap = BitmapFactory.decodeStream(mInput);
									}
									finally
									{
										mInput.close();
									}
									if (mBitmap != null)
									{
										mBitmap = Bitmap.createScaledBitmap(mBitmap, 80,
												110, true);
									}
								}
							}
							catch (MalformedURLException e)
							{
								e.printStackTrace();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							if (mBitmap != null)
							{
								ByteArrayOutputStream mStream = new ByteArrayOutputStream();
								mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mStream);
								// Saving thumb
								CacheURLSqlite curlSqite = new CacheURLSqlite(context);
								curlSqite.saveThumb(thumbUrl, mStream.toByteArray());
								curlSqite.closeDataBase();
								final Bitmap cover = mBitmap;
								new Handler(Looper.getMainLooper()).post(new Runnable()
								{
									public void run()
									{
										if (img.getId() == position)
										{
											if ("开放阅读器功能简介".equals(name))
												img.setImageBitmap(DocinShelvesActivity.mHelpBook);
											else
												img.setImageBitmap(cover);
										}
									}
								});
							}
						}
					}).start();
				}
				// The entry with this exact name always shows the shared help cover instead of its
				// own.
				if (mBitmap != null)
				{
          if ("开放阅读器功能简介".equals(name))
            img.setImageBitmap(DocinShelvesActivity.mHelpBook);
          else
            img.setImageBitmap(mBitmap);
				}
				else
				{
					img.setImageBitmap(DocinShelvesActivity.mDefaultBook);
				}
				if (mCursor != null)
				{
					mCursor.close();
				}
				curlSqite.closeDataBase();
			}
			else
			{
				img.setImageBitmap(DocinShelvesActivity.mDefaultBook);
			}
			// Download entries hide the caption under the cover and write the name, cut to 58 px,
			// and the extension on top of it.
			if (fileName.getId() == position)
			{
				fileName.setVisibility(View.INVISIBLE);
			}
			if (headerTitle.getId() == position)
			{
				headerTitle.setText(cutStringByShowWidth(fileNameString, 58.0F));
				headerTitle.setVisibility(View.VISIBLE);
			}
			if (bookKind.getId() == position)
			{
				bookKind.setText(strExtension);
				bookKind.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// The cached bitmap returned here is used at once. An image delivered later through
			// the callback gets the same layout, but only for views that still carry this
			// position.
			Bitmap cache = mExecutor.loadBitmap(mContext, mFileInfo, new CacheBitmap.ImageCallback()
			{
				public void imageLoaded(Bitmap image)
				{
					if (image != null)
					{
						if (img.getId() == position)
						{
              if ("开放阅读器功能简介".equals(name))
                img.setImageBitmap(DocinShelvesActivity.mHelpBook);
              else
                img.setImageBitmap(image);
						}
						if (fileName.getId() == position)
						{
							// Finished books with a cover show their name under it, cut to 110 px,
							// and hide the header and extension.
							fileName.setText(cutStringByShowWidth(name, 110.0F));
							fileName.setVisibility(View.VISIBLE);
						}
						if (headerTitle.getId() == position)
						{
							headerTitle.setVisibility(View.INVISIBLE);
						}
						if (bookKind.getId() == position)
						{
							bookKind.setVisibility(View.GONE);
						}
					}
				}
			});
			if (cache != null)
			{
				if (img.getId() == position)
				{
          if ("开放阅读器功能简介".equals(name))
            img.setImageBitmap(DocinShelvesActivity.mHelpBook);
          else
            img.setImageBitmap(cache);
				}
				if (fileName.getId() == position)
				{
					fileName.setText(cutStringByShowWidth(name, 110.0F));
					fileName.setVisibility(View.VISIBLE);
				}
				if (headerTitle.getId() == position)
				{
					headerTitle.setVisibility(View.INVISIBLE);
				}
				if (bookKind.getId() == position)
				{
					bookKind.setVisibility(View.GONE);
				}
			}
			else
			{
				// Without a cover, a finished book is drawn like a download entry: default cover,
				// with the name and extension written over it.
				if (img.getId() == position)
				{
					img.setImageBitmap(DocinShelvesActivity.mDefaultBook);
				}
				if (fileName.getId() == position)
				{
					fileName.setVisibility(View.INVISIBLE);
				}
				if (headerTitle.getId() == position)
				{
					headerTitle.setText(cutStringByShowWidth(fileNameString, 58.0F));
					headerTitle.setVisibility(View.VISIBLE);
				}
				if (bookKind.getId() == position)
				{
					bookKind.setText(strExtension);
					bookKind.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Measures at text size 11 and, when the text is too wide, cuts before the first character
	 * that makes the prefix too wide and appends "...". For example, if the first 5 characters
	 * measure 60 against a limit of 58, the result is the first 4 characters plus "...". Null
	 * gives "无名".
	 */
	private String cutStringByShowWidth(String originalStr, float showLenght)
	{
		String str = "";
		if (originalStr == null)
		{
			str = "无名";
		}
		else
		{
			Paint paint = new Paint();
			paint.setTextSize(11);
			float width = paint.measureText(originalStr);
			if (width > showLenght)
			{
				for (int i = 0; i < originalStr.length(); i++)
				{
					if (paint.measureText(originalStr.substring(0, i + 1)) > showLenght)
					{
						str = originalStr.substring(0, i) + "...";
						break;
					}
				}
			}
			else
			{
				str = originalStr;
			}
		}
		return str;
	}

	/**
	 * Applies a progress update to the row registered under idString in getView. It acts only if
	 * the overlay image still carries the registered position, so a recycled row is left alone.
	 */
	public void testUpdateView(String idString, int value)
	{
		int position = -1;
		TextView infoTextView = testHashtable.get(idString);
		ImageView img = testHashtable2.get(idString);
		// An unknown key leaves position at -1; the registered views carry ids set from positions,
		// which are never negative.
		if (testHashtable3 != null && testHashtable3.containsKey(idString))
		{
			position = testHashtable3.get(idString);
		}
		if (img != null && img.getId() == position)
		{
			img.setVisibility(View.VISIBLE);
			SharedPreferences sharedPreferences=mContext.getSharedPreferences("DocinReader", Context.MODE_PRIVATE);
			int download_img_height, download_img_width;
			// This uses the static thumb, so getView must have run first. Unlike getView, it
			// measures only while no height has been saved, and it uses the saved size otherwise.
			if (thumb.getHeight() > 24 && sharedPreferences.getInt(IMG_ITEM_HEIGHT, 0) == 0)
			{
				download_img_height = thumb.getHeight() - 24;
				download_img_width = thumb.getWidth();
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putInt(IMG_ITEM_HEIGHT, download_img_height);
				editor.putInt(IMG_ITEM_WIDTH, download_img_width);
				editor.commit();
			}
			else
			{
				download_img_height=sharedPreferences.getInt(IMG_ITEM_HEIGHT, 0);
				download_img_width=sharedPreferences.getInt(IMG_ITEM_WIDTH, 0);
			}
			if (download_img_height>0)
			{
				// Same height rule as getView: the overlay is reduced by the given percent of its
				// height, and 100 or more counts as 0.
				int percent = (value >= 100 ? 0 : value);
				double heightBit = download_img_height / 100.0;
				int theChangeHeight = (int) (percent * heightBit);
				ViewGroup.LayoutParams para=img.getLayoutParams();
				para.height=download_img_height - theChangeHeight;
				Bitmap bitmap = BitmapFactory.decodeResource(
								mContext.getResources(),
								R.drawable.downloadimg);
				bitmap = Bitmap.createScaledBitmap(bitmap,
						download_img_width,
						download_img_height - theChangeHeight, true);
				img.setImageBitmap(bitmap);
				img.setLayoutParams(para);
			
			}
			if (infoTextView != null && infoTextView.getId() == position)
			{
				// The codes 404, 999 and 555 show "出错" whatever the download flag is; any other
				// value shows as a percentage.
				if (value == 404 || value == 999 || value == 555)
				{
					infoTextView.setText("出错");
				}
				else
				{
					infoTextView.setText(value + "%");
				}
				infoTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends a delete request for one download row to the listener, with the URL key and tag string
	 * captured when the row was bound.
	 */
	class deleteClickListener implements View.OnClickListener
	{
		private DeleteListener myDeleteListener;
		private String urlkeyString;
		private String idString;

		public deleteClickListener(DeleteListener l, String urlKeyString, String idString)
		{
			myDeleteListener = l;
			urlkeyString = urlKeyString;
			this.idString = idString;
		}

		public void onClick(View v)
		{
			myDeleteListener.onDeleteDownloadItem(urlkeyString, idString);
		}
	}

	/**
	 * Toggles a download between running and paused. It acts only when the status icon still
	 * carries the position this listener was built for. The icon is disabled during the work, and
	 * the UI thread sleeps 100 ms after the service call is started on its own thread.
	 */
	class statusClickListener implements View.OnClickListener
	{
		private String urlKeyString;
		private Context mContext;
		private ImageView imgStatus;
		private ShelvesFileInfo tempFileInfo;
		private int position;

		public statusClickListener(Context mContext, ImageView imgStatus,
				ShelvesFileInfo tempFileInfo, int position, String urlKeyString)
		{
			this.mContext = mContext;
			this.imgStatus = imgStatus;
			this.tempFileInfo = tempFileInfo;
			this.position = position;
			this.urlKeyString = urlKeyString;
		}

		public void onClick(View v)
		{
			imgStatus.setEnabled(false);
			if (tempFileInfo.download_flag == 1 && imgStatus.getId() == position)
			{
				final String idString = DocinCon.getOnlyTagString(tempFileInfo.getFileName());
				// The flag is changed in memory and written to the URL cache database before the
				// service is asked to stop.
				tempFileInfo.download_flag = 0;
				imgStatus.setBackgroundResource(R.drawable.download_pause);/* 暂停 */
				CacheURLSqlite cUrlSqlite = new CacheURLSqlite(mContext);
				cUrlSqlite.updateDownloadFlag(urlKeyString, tempFileInfo.download_flag);
				cUrlSqlite.closeDataBase();
				new Thread(new Runnable()
				{
					public void run()
					{
						BookDownloaderServiceConnection ServiceConnection = BookDownloaderServiceConnection.instance(mContext);
						ServiceConnection.stopDownload(urlKeyString, 1, idString);
					}
				}).start();
				SystemClock.sleep(100);
			}
			else if (tempFileInfo.download_flag == 0 && imgStatus.getId() == position)
			{
				// Resuming needs a name of the form "dir=file.ext": "dir" is appended to the book
				// cache path and "file.ext" gives the display name and extension. Without the "="
				// or the dot, an exception is thrown.
				final String[] fileStrings = tempFileInfo.getFileName().split("=");
				final String secondPathString = fileStrings[0];
				String fileName = fileStrings[1];
				final String showName = fileName.substring(0,
						fileName.lastIndexOf('.'));// 文件显示名称
				final String expString = fileName.substring(
						fileName.lastIndexOf('.') + 1, fileName.length());
				imgStatus.setBackgroundResource(R.drawable.download_ing);
				tempFileInfo.download_flag = 1;
				CacheURLSqlite cUrlSqlite = new CacheURLSqlite(mContext);
				cUrlSqlite.updateDownloadFlag(urlKeyString,
						tempFileInfo.download_flag);
				cUrlSqlite.closeDataBase();
				new Thread(new Runnable()
				{
					public void run()
					{
						BookDownloaderServiceConnection ServiceConnection = BookDownloaderServiceConnection.instance(mContext);
						ServiceConnection.beginDownload(urlKeyString,
								SplashActivity.tempBookCachePath
										+ secondPathString, showName, expString);
					}
				}).start();
				SystemClock.sleep(100);
			}
			imgStatus.setEnabled(true);
		}
	}

	/**
	 * Swaps the sort ids of the two entries, re-sorts with ComparatorFiles, swaps their selection
	 * flags and redraws. For example, a start sort id of 3 and an end sort id of 7 become 7 and 3.
	 * Nothing is stored here; insertSortId writes the result. It is synchronized on the adapter,
	 * the same lock insertSortId holds.
	 */
	public synchronized void exchange(int startPosition, int endPosition)
	{
		L.l("============startPostion:" + startPosition  + " endPosition:" + endPosition);
		ShelvesFileInfo endObject = bsList.get(endPosition);
		ShelvesFileInfo startObject = bsList.get(startPosition);
		long end_file_id = endObject.getId();
		long start_file_id = startObject.getId();
		long end_sort_id = endObject.getSortId();
		long start_sort_id = startObject.getSortId();
		L.l("========" + start_file_id + "====startFile:" + startObject.getFileName() + "======" + end_file_id + " endFile:" + endObject.getFileName());
		endObject.setSortId(start_sort_id);
		startObject.setSortId(end_sort_id);
		bsList.set(endPosition, endObject);
		bsList.set(startPosition, startObject);
		Collections.sort(bsList, new ComparatorFiles());
		changeItemSelected(startPosition, endPosition);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Writes one file's sort id through BooksSqlite on a new thread.
	 */
	private void allInsertDatabase(final long end_file_id, final long start_sort_id) {
		new Thread(new Runnable() {
			public void run() {
				BooksSqlite bSqlite = new BooksSqlite(mContext);
				L.l("===========1111==:" + end_file_id + " ==>" + start_sort_id);
				bSqlite.insertFileSortId(end_file_id, start_sort_id);
				bSqlite.closeDataBase();
			}
		}).start();
	}
	
	/**
	 * Writes the file id and sort id of every position from startPosition to endPosition inclusive
	 * on a new thread; for example, 2 to 5 writes four rows. Holding the adapter lock keeps
	 * exchange from re-sorting the list during the loop.
	 */
	public void insertSortId(final int startPosition, final int endPosition)
	{
		L.l("=====startPosition:" + startPosition + " endPosition:" + endPosition);
        new Thread(new Runnable() {
        	public void run() {
        		BooksSqlite bSqlite = new BooksSqlite(mContext);
        		synchronized (ImageAdapter.this) {
        		ArrayList<ShelvesFileInfo> bs = getBsList();
        		for(int i = startPosition; i < endPosition + 1; i++)
        		{
        			ShelvesFileInfo sFileInfo = bs.get(i);
        			long file_id = sFileInfo.getId();
        			long sort_id = sFileInfo.getSortId();
        			L.l("=======" + i + "===insert:" + file_id + "  " + sort_id);
        			bSqlite.insertFileSortId(file_id, sort_id);
        		}
        		}
        		bSqlite.closeDataBase();
        	}
		}).start();
	}
	
	/**
	 * Keeps each selection flag with its entry after exchange swaps the two entries.
	 */
	private void changeItemSelected(int start, int end){
		int flag1 = selectItem[start];
		int flag2 = selectItem[end];
		selectItem[start] = flag2;
		selectItem[end] = flag1;
	}
	
	/**
	 * ORs the flags over the inclusive range. With flags of 0 and 1, any selected item gives 1,
	 * which shows a toast and returns true; for example, [0,1,0] returns true and [0,0] returns
	 * false.
	 */
	public boolean allSelected(int startItem, int endItem){
		boolean flag = true;
		int  temp = 0;
		for(int i = startItem; i <= endItem; i++)
		{
			temp |= selectItem[i];
		}
		if(temp == 1)
		{
			Toast.makeText(mContext, "先完成您的选择操作再进行此操作.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Returns false and shows a toast when any entry in the inclusive range has sort_id -1;
	 * otherwise it returns true.
	 */
	public boolean allFinishedBook(int startItem, int endItem)
	{
		boolean flag = true;
		ShelvesFileInfo downloadBookInfo;
		for(int i = startItem; i <= endItem; i++)
		{
			downloadBookInfo = bsList.get(i);
			if(downloadBookInfo.sort_id == -1)
			{
				flag = false;
			}
		}
		if(!flag)
		{
			
			Toast.makeText(mContext, "未下载完成的图书不能进行此操作.", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
}
