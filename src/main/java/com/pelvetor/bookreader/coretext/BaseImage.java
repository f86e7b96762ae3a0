/*
 * An image run that counts as one character in layout. draw asks the CEpub library for the image
 * bytes, decodes them, scales them to fit either the screen (for URLs containing "cover", centred)
 * or the config's draw rectangle less the CSS margin, and draws the result. It records the drawn
 * bounds in rect and overlays an amplify icon when the image exceeds half the draw area in either
 * dimension. Position queries return mStartX, since an image has no per-character positions.
 */
package com.pelvetor.bookreader.coretext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseImage extends BaseString {
	public String mImgUrl;
	public Rect rect;
	private boolean canAmplify = false;

	/**
	 * getBitmap reads buffer right after calling dataWithFilePath_, so it expects this callback to
	 * have filled buffer during that call.
	 */
	CBookLib.ByteArrayGetterCallback mByteArrayGetterCallback = new CBookLib.ByteArrayGetterCallback() {
		public void callback(byte[] inputStream) {
			buffer = inputStream;
		}
	};

	public BaseImage subString(int end) {
		BaseImage reBaseString = new BaseImage();
		reBaseString.string = this.string.substring(0, end);
		reBaseString.mCssHtmlElement = mCssHtmlElement;
		reBaseString.height = this.height;
		reBaseString.mConfig = this.mConfig;
		reBaseString.basePathString = this.basePathString;
		reBaseString.mStartX = this.mStartX;
		reBaseString.rect = this.rect;
		reBaseString.canAmplify = this.canAmplify;
		reBaseString.width = this.width;
		reBaseString.mDocinPageRange = this.mDocinPageRange.clone();
		reBaseString.mImgUrl = this.mImgUrl;
		return reBaseString;
	}

	public boolean canAmplify() {
		return canAmplify;
	}

	@Override
	public void draw(Canvas c, float start, Paint mPaint2) {// 不要去修改mPaint2，应该先clone一个

		float margin = mCssHtmlElement.mMarginAndPadding.getHeight();

		// 添加一个异常处理
		try {
			Bitmap bitmap = getBitmap();
			if (bitmap != null) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				if ( mImgUrl.toLowerCase().contains("cover") ) {
					float maxWidth = AndroidTools.getmScreenW(DocinApplication.getInstance().getLastActivity());
					float maxHeight = AndroidTools.getmScreenH(DocinApplication.getInstance().getLastActivity());
					// Cover images are fitted to the screen and centred, and the start passed in
					// is overwritten. Example: screen 1080x1920 and image 2160x1000 give 1080x500,
					// mStartX 0 and start (1920-500)/2 = 710.
					if ( w > maxWidth ) {
						h = (int)(h * maxWidth / w);
						w = (int)maxWidth;
					} 
					if ( h > maxHeight ) {
						w = (int)(w * maxHeight / h);
						h = (int)maxHeight;
					}
					mStartX = (maxWidth-w)/2;
					start = (maxHeight-h)/2;
		        } else {
		        	int width = mConfig.getDrawRect().width();
					int height = mConfig.getDrawRect().height();
					// Other images are fitted to width first, then to height less the margin.
					// Example: rect 800x1200, margin 0, image 1600x3000 give 800x1500, then
					// 640x1200.
					if ( w > width ) {
						h = h * width / w;
						w = width;
					} 
					
					if ( h > (height - margin) ) {
						w = (int)(w * (height - margin) / h);
						h = height - (int)margin;
					}
		        }

				bitmap = AndroidTools.zoomImg(bitmap, w, h);

				if (bitmap != null) {
					// Example: with an 800-wide draw rect, any image wider than 400 px qualifies.
					// canAmplify is never reset here, so once set it stays true.
					if ( mConfig.getDrawRect().width()/2 < w || mConfig.getDrawRect().height()/2 < h ) {
						this.canAmplify = true;
					}
					c.drawBitmap(bitmap, this.mStartX, start, mPaint2);
					// Bounds of the drawn image on the canvas; the amplify icon is placed inside
					// its bottom-right corner.
					rect = new Rect((int) this.mStartX, (int) start, (int) (this.mStartX + w), (int) (h + start));
					MM.sysout("*********rect:"+rect);
					if ( this.canAmplify ) {
						try {
							// The icon is read from assets on every draw, the stream is closed in
							// finally, and the icon bitmap is recycled after drawing.
							InputStream amplifyIs = DocinApplication.getInstance().getApplicationContext().getResources().getAssets().open("readerIMG/amplify.png");
							Bitmap amplifyBtn;
							try {
								amplifyBtn = BitmapFactory.decodeStream(amplifyIs);
							} finally {
								amplifyIs.close();
							}
							MM.debugAsset(amplifyBtn);
							c.drawBitmap(amplifyBtn, rect.right-amplifyBtn.getWidth(), rect.bottom-amplifyBtn.getHeight(), mPaint2);
							amplifyBtn.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The byte buffer and the scaled bitmap are dropped after drawing, so every
					// draw fetches and decodes the image again.
					buffer = null;
					bitmap.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public String toString() {
		return this.mImgUrl + this.mDocinPageRange;
	}

	@Override
	public int length() {
		// An image takes exactly one character position in page ranges.
		return 1;
	}

	@Override
	public BaseImage clone() {
		BaseImage reString = new BaseImage();
		reString.mCssHtmlElement = this.mCssHtmlElement;
		reString.mDocinPageRange = this.mDocinPageRange.clone();
		reString.string = string;
		reString.mConfig = mConfig;
		reString.basePathString = basePathString;
		reString.canAmplify = canAmplify;
		reString.height = height;
		reString.mAlignType = this.mAlignType;
		reString.mStartX = mStartX;
		reString.width = width;
		reString.cEpubLib = cEpubLib;
		reString.mImgUrl = this.mImgUrl;
		return reString;
	}

	@Override
	public DocinLocation getLocationFromX(float X) {
		// Returns null, so an X inside an image maps to no text location.
		return null;
	}

	@Override
	public float getXFromLocationStart(DocinLocation location) {
		return mStartX;
	}

	@Override
	public float getXFromLocationEnd(DocinLocation location) {
		return mStartX;
	}

	@Override
	public float getRight() {
		return mStartX;
	}

	public byte[] buffer;

	/**
	 * BitmapFactory.decodeStream returns null for bytes it cannot decode, and draw then draws
	 * nothing.
	 */
	public Bitmap getBitmap() {
		cEpubLib.dataWithFilePath_(mImgUrl, mByteArrayGetterCallback);
		InputStream is = new ByteArrayInputStream(buffer);
		Bitmap bmBitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmBitmap;
	}

}
