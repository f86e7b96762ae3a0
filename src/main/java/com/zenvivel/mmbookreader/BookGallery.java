/*
 * Shows each bmp, jpg or png entry of the current EPUB book's zip archive in a horizontal Gallery.
 * onCreate takes the book from the application object and getAllImg collects the matching entry
 * names into mImagePaths. ImageAdapter shares that same list and reopens each entry by name to
 * decode it whenever its view is requested. The book must already be loaded before onCreate, since
 * both the scan and every later getView read its mZipFile.
 */
package com.zenvivel.mmbookreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;
import com.zenvivel.bookreader.bean.BookDrawType;
import com.zenvivel.bookreader.bean.epub.MMEpubBook;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import org.apache.tools.zip.ZipEntry;

public final class BookGallery extends Activity {
	private Intent mIntent;
	private MMEpubBook epubBook;
	private BookDrawType bookDrawType;

	private Gallery myGallery;
	/**
	 * Zip entry names of the images, in archive enumeration order; filled once by getAllImg and
	 * read by the adapter through the same list object.
	 */
	private ArrayList<String> mImagePaths = new ArrayList<String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DocinApplication.getInstance().addActivity(this);
		MM.sysout("BookGallery taskid:=" + this.getTaskId());
		setContentView(R.layout.book_gallery);

		mIntent = getIntent();
		epubBook = (MMEpubBook) DocinApplication.getInstance().getBook();
		// Must follow the book lookup, since the scan reads epubBook, and precede setAdapter so
		// the adapter's count already covers every image.
		getAllImg();
		myGallery = (Gallery) findViewById(R.id.myGallery);
		ImageAdapter adapter = new ImageAdapter(this, mImagePaths);
		TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
		// Index 0 of the Gallery styleable; the fallback 0 leaves items without a background
		// resource.
		adapter.setmGalleryItemBackground(typedArray.getResourceId(0, 0));
		typedArray.recycle();
		myGallery.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		DocinApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	//find the picture in the epubbook 
	private void getAllImg() {

		for (Enumeration<ZipEntry> en = epubBook.mZipFile.getEntries(); en
				.hasMoreElements();) {
			boolean extra=false;
			ZipEntry entry = en.nextElement();
			// Text after the last dot, compared case-sensitively; with no dot lastIndexOf gives
			// -1, so the whole name is compared, e.g. "cover" never matches while "img/cover.png"
			// gives "png".
			String extension = entry.getName().substring(entry.getName().lastIndexOf(".") + 1);
			if	(	
				"bmp".equals(extension)||"jpg".equals(extension)||"png".equals(extension))
			{
				extra=true;
			}
			if ( extra )
			{
				mImagePaths.add(entry.getName());
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context context;

		private ArrayList<String> mImagePaths;

		public ImageAdapter(Context context, ArrayList<String> mImagePaths) {
			this.context = context;
			this.mImagePaths = mImagePaths;
		}

		public int getCount() {
			return mImagePaths.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Decodes the entry at position from the zip on every call, with no caching; a recycled
		 * convertView is reused as the ImageView.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(context);
			}
			ImageView convertViewIv = (ImageView) convertView;

			// get entry which actually is picture
			InputStream is = null;
			// If opening the entry fails, the error is only printed and is stays null when
			// decoding.
			try {
				is = epubBook.mZipFile.getInputStream(epubBook.mZipFile
						.getEntry(mImagePaths.get(position)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			Bitmap bitmap =BitmapFactory.decodeStream(is);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			convertViewIv.setImageBitmap(bitmap);
			// Each item fills the Gallery, and FIT_XY stretches the bitmap to that size without
			// keeping its aspect ratio.
			convertViewIv.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			convertView.setBackgroundResource(mGalleryItemBackground);
			return convertView;
		}

		public int getmGalleryItemBackground() {
			return mGalleryItemBackground;
		}

		public void setmGalleryItemBackground(int mGalleryItemBackground) {
			this.mGalleryItemBackground = mGalleryItemBackground;
		}

	}
}
