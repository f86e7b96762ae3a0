/*
 * This list activity lets the user pick a book for a home-screen app widget. onCreate loads the
 * shelf files into bsList, and the anonymous adapter shows each one as a cover or as a placeholder
 * with its name and format. Tapping a row builds RemoteViews for that book. It attaches a
 * PendingIntent that opens FBReader on the book's file, pushes the views to the widget and
 * finishes with RESULT_OK. The adapter and the click handler share asyncImageLoader and
 * booksSqlite. They also overwrite the same mShelvesFileInfo, bookName and bookFormat fields on
 * every call.
 */
package com.pelvetor.zlibrary.widget;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelvetor.android.fbreader.FBReader;
import com.pelvetor.catalog.AsyncImageLoader;
import com.pelvetor.reader.BooksSqlite;
import com.pelvetor.reader.shelves.ShelvesFileInfo;
import com.pelvetor.reader.shelves.ShelvesFileInfoList;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.util.ArrayList;

public class ShelvesList extends ListActivity {
	/**
	 * The widget id is appended to this prefix to form the launch intent's action. Each widget
	 * then gets a distinct PendingIntent, since matching compares actions but ignores extras.
	 */
	public static final String mPerfName = "com.silenceburn.MyNoteConf";
	private ShelvesFileInfo mShelvesFileInfo;
	private ArrayList<ShelvesFileInfo> bsList;
	private ShelvesFileInfoList mShelvesFileInfoList;
	private String bookName;
	private String bookFormat;
	/**
	 * kind and folder_kind are passed unchanged to ShelvesFileInfoList in onCreate.
	 */
	private int kind = 0;
	private int folder_kind = 1;
	private BooksSqlite booksSqlite = null;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is cancelled until a row is picked, so backing out tells the widget host that
		// configuration did not finish.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_shelves_list);
		mShelvesFileInfoList = new ShelvesFileInfoList(kind, folder_kind);
		bsList = mShelvesFileInfoList.getFileArrayList();
		booksSqlite = new BooksSqlite(ShelvesList.this);
		listView = (ListView) findViewById(android.R.id.list);
		setListAdapter(myAdapter);
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * getItem and getItemId both return the position itself, not the ShelvesFileInfo.
	 */
	BaseAdapter myAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. A recycled view reuses
			// the ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShelvesList.this).inflate(
						R.layout.widget_shelves_listitem, null);
				holder = new ViewHolder();
				holder.bookNameTv = (TextView) convertView
						.findViewById(R.id.book_name);
				holder.bookFormatTv = (TextView) convertView
						.findViewById(R.id.book_format);
				holder.bookImgLl = (LinearLayout) convertView
						.findViewById(R.id.book_img);
				holder.imgBookNameTv = (TextView) convertView
						.findViewById(R.id.img_book_name);
				holder.imgBookFormatTv = (TextView) convertView
						.findViewById(R.id.img_book_format);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			mShelvesFileInfo = bsList.get(position);
			long bookId = mShelvesFileInfo.getId();
			// Tagging the cover layout with bookId lets the async callback find its row later. If
			// the row has been recycled for another book, the lookup fails and the late bitmap is
			// dropped.
			holder.bookImgLl.setTag(bookId);
			// The name is split at its last dot, so "tales.vol2.epub" gives "tales.vol2" and
			// "epub". The file name must contain a dot.
			bookName = mShelvesFileInfo.getFileName().substring(0,
					mShelvesFileInfo.getFileName().lastIndexOf("."));
			bookFormat = mShelvesFileInfo.getFileName().substring(
					mShelvesFileInfo.getFileName().lastIndexOf(".") + 1);
			// A non-null return is drawn at once. On null, the placeholder is shown and the
			// callback may later set the cover on whichever row still carries this id.
			Bitmap bookBitmap = asyncImageLoader.loadBitmap(bookId,
					new AsyncImageLoader.ImageCallbackBitmap() {
						@Override
						public void imageLoadedBitmap(Bitmap imageBitmap,
								long booksId) {
							if (imageBitmap != null) {
								LinearLayout imageViewByTag = (LinearLayout) listView
										.findViewWithTag(booksId);
								if (imageViewByTag != null) {
									BitmapDrawable bd = new BitmapDrawable(
											imageBitmap);
									imageViewByTag.setBackgroundDrawable(bd);
								}
							}

						}
					}, booksSqlite);

			if (bookBitmap == null) {

				holder.bookImgLl
						.setBackgroundResource(R.drawable.docinshelves_unknown_cover);
				holder.imgBookNameTv.setVisibility(View.VISIBLE);
				holder.imgBookFormatTv.setVisibility(View.VISIBLE);
				holder.imgBookNameTv.setText(bookName);
				holder.imgBookFormatTv.setText(bookFormat);
			} else {
				BitmapDrawable bd = new BitmapDrawable(bookBitmap);
				holder.bookImgLl.setBackgroundDrawable(bd);
				// INVISIBLE hides the overlay text on a real cover but keeps its layout space.
				holder.imgBookNameTv.setVisibility(View.INVISIBLE);
				holder.imgBookFormatTv.setVisibility(View.INVISIBLE);
			}
			holder.bookNameTv.setText(bookName);
			holder.bookFormatTv.setText(bookFormat);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return bsList.size();
		}
	};

	public final class ViewHolder {
		public TextView bookNameTv;
		public TextView bookFormatTv;
		public LinearLayout bookImgLl;
		public TextView imgBookNameTv;
		public TextView imgBookFormatTv;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The widget id comes from the intent that started this configuration activity.
		int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		RemoteViews views = new RemoteViews(this.getPackageName(),
				R.layout.widget);
		mShelvesFileInfo = bsList.get(position);
		// The full path joins the folder and the file name, so "/books" and "a.epub" give
		// "/books/a.epub".
		String filePath = new StringBuilder(String.valueOf(mShelvesFileInfo.pathString))
				.append("/").append(mShelvesFileInfo.Name).toString();
		long bookId = mShelvesFileInfo.getId();
		Intent in = new Intent(ShelvesList.this, FBReader.class);
		// For the widget only the immediate return is used. The callback only refreshes the
		// matching list row.
		Bitmap bookBitmap = asyncImageLoader.loadBitmap(bookId,
				new AsyncImageLoader.ImageCallbackBitmap() {
					@Override
					public void imageLoadedBitmap(Bitmap imageBitmap,
							long booksId) {
						if (imageBitmap != null) {
							LinearLayout imageViewByTag = (LinearLayout) listView
									.findViewWithTag(booksId);
							if (imageViewByTag != null) {
								imageViewByTag.setBackgroundDrawable(new BitmapDrawable(
										imageBitmap));
							}
						}

					}
				}, booksSqlite);

		bookName = mShelvesFileInfo.getFileName().substring(0,
				mShelvesFileInfo.getFileName().lastIndexOf("."));
		bookFormat = mShelvesFileInfo.getFileName().substring(
				mShelvesFileInfo.getFileName().lastIndexOf(".") + 1);

		// A known cover is shown as the widget image. Otherwise the placeholder image is shown
		// with the book name and format as text.
		if (bookBitmap != null) {
			views.setImageViewBitmap(R.id.widget_img, bookBitmap);
			views.setViewVisibility(R.id.widget_book_mame, View.INVISIBLE);
		} else {
			views.setImageViewResource(R.id.widget_img,
					R.drawable.docinshelves_unknown_cover);
			views.setTextViewText(R.id.widget_book_mame, bookName);
			views.setTextViewText(R.id.widget_book_format, bookFormat);
		}

		in.setAction(mPerfName + mAppWidgetId);
		in.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		Uri data = Uri.fromFile(new File(filePath));
		// The file URI travels as the intent data, so FBReader opens this book when the widget
		// image is tapped.
		in.setData(data);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, in, 0);
		views.setOnClickPendingIntent(R.id.my_widget_img, pendingIntent);
		// 桌面窗口小部件管理器
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(ShelvesList.this);
		// The views are pushed before the result is set. The RESULT_OK intent must carry the same
		// widget id for the host to keep the widget.
		appWidgetManager.updateAppWidget(mAppWidgetId, views);
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		// 自动关闭选择目录页面
		finish();
	}

	/**
	 * The loader is created in onCreate. Its bitmaps, cached or not, serve both the list rows and
	 * the widget.
	 */
	AsyncImageLoader asyncImageLoader;
}
