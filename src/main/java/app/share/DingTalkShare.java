/*
 * Shares a web link to DingTalk through its share SDK, keeping one lazily built API object in a
 * static field. isDingTalkInstalled creates that object, shareWebpage depends on that call having
 * run first, and unregister clears it so the next call builds a new one. Thumbnails loaded from a
 * URL are shrunk until the pixel buffer is at most 32 KB.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.pelvetor.docinreaderx3.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import util.AppContext;

/**
 * 钉钉分享助手
 */
public class DingTalkShare {
	public static String appKey = "YOUR_DINGTALK_APP_ID";
	public static IDDShareApi api;

	public static boolean isDingTalkInstalled(Context context) {
		if(api == null){
			api = DDShareApiFactory.createDDShareApi(context, appKey, true);
		}
		return api.isDDAppInstalled();
	}

	public static void unregister() {
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
	}

	/**
	 * Returns false when DingTalk is absent or does not support the API. True only means the
	 * request was passed to sendReq, not that the user finished sharing. With useSpecificThumbnail
	 * set, thumbUrl is ignored.
	 */
	public static boolean shareWebpage(Context context, String thumbUrl, String title, String linkUrl, String desc, boolean useSpecificThumbnail) {
		// This call also guarantees that api is non-null for the rest of the method.
		if (!isDingTalkInstalled(context)) return false;

		if(api.isDDSupportAPI()){
			DDWebpageMessage webpageMessage = new DDWebpageMessage();

			webpageMessage.mUrl = linkUrl;

			DDMediaMessage mediaMessage = new DDMediaMessage();

			mediaMessage.mMediaObject = webpageMessage;
			mediaMessage.mTitle = title;
			mediaMessage.mContent = desc;

			Bitmap unscaledBitmap;

			if(useSpecificThumbnail){
				unscaledBitmap = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.recommend_all_xsxszy);
			} else {
				unscaledBitmap = loadCompressedBitmap(thumbUrl);
			}

			// A null bitmap, such as a failed download, sends the message without a thumbnail
			// instead of failing.
			if(unscaledBitmap != null) mediaMessage.mThumbData = BitmapUtils.toPngBytes(unscaledBitmap, true);

			SendMessageToDD.Req req = new SendMessageToDD.Req();

			req.mMediaMessage = mediaMessage;

			api.sendReq(req);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * 加载图片并按比例缩小，直到不超过32KB
	 */
	public static Bitmap loadCompressedBitmap(String imageUrl){
		Bitmap unscaledBitmap = ImageLoader.getInstance().loadImageSync(imageUrl);

		if (unscaledBitmap == null) return null;

		float scale = 1.0f;
		Matrix matrix = new Matrix();
		Bitmap scaledBitmap = unscaledBitmap;

		// Every pass rescales the original image, so scale is absolute, not cumulative. A 200x200
		// ARGB_8888 image (160000 bytes) is still 100x100 and 40000 bytes at 0.5, and stops at 0.4
		// as 80x80 and 25600 bytes. The 0.15 bound allows at most nine passes, ending near 0.1
		// even if the result is still above 32768.
		while (byteSize(scaledBitmap) > 32768 && scale > 0.15f) {
			scale -= 0.1f;
			matrix.setScale(scale, scale);

			scaledBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), matrix, false);
		}

		if (scaledBitmap != unscaledBitmap) unscaledBitmap.recycle();

		return scaledBitmap;
	}

	/**
	 * Size of the pixel buffer, computed as rows times bytes per row; 0 for null.
	 */
	public static int byteSize(Bitmap bitmap) {
		if (bitmap == null) return 0;

		return bitmap.getHeight() * bitmap.getRowBytes();
	}
}
