/*
 * Sends text, web links and book files to WeChat through the Tencent open SDK. isWeChatAvailable
 * creates and registers the static api on first use. Each share path then builds a WXMediaMessage
 * around a text, webpage or app-extend object, and usually adds a PNG thumbnail. It wraps the
 * message in a SendMessageToWX.Req with a timestamped transaction id and a chat or timeline scene,
 * and hands it to api.sendReq. shareBookFile, shareBookDetail and shareBookLink use api without
 * checking it, so they need api to be set first, as shareBook does before dispatching to them.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.pelvetor.zlibrary.ui.android.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.CloudSettings;
import app.cover.CacheFiles;
import app.statistics.AnalyticsEvents;
import util.AppContext;

public class WeChatShare {
    /**
     * Null until the first isWeChatAvailable call, then reused by every sender in this class.
     */
    public static IWXAPI api;
    /**
     * Used both to create the api instance and to register the app with it.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Limit on the decoded in-memory size (height times row bytes) that loadThumbnail shrinks to,
     * not on the PNG output; 32 * 1024 is 32768 bytes.
     */
    public static int THUMB_MAX_BYTES = 32 * 1024;

    /**
     * Same contract as BitmapUtils.toPngBytes; the book share methods call this copy.
     */
    static public byte[] toPngBytes(Bitmap bitmap, boolean r) {

        ByteArrayOutputStream bmpStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bmpStream);

        if (r) {
            bitmap.recycle();
        }

        byte[] data = bmpStream.toByteArray();
        try {
            bmpStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Appends the current time in milliseconds to the type, e.g. "text" at millis 1234 gives
     * "text1234"; a null type yields the digits alone. Two calls in the same millisecond get the
     * same id.
     */
    public static String makeTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        else {
            return type + System.currentTimeMillis();
        }
    }

    public static boolean shareTextToSession(Context context, String text) {
        return shareText(context, text, SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean shareTextToTimeline(Context context, String text) {
        return shareText(context, text, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Counts row padding, since it uses getRowBytes rather than width: a 100x100 ARGB_8888 bitmap
     * is 100 * 400 = 40000 bytes. A null bitmap counts as 0, which also ends the loop in
     * loadThumbnail.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (null == bitmap) {
            return 0;
        }
        return bitmap.getHeight() * bitmap.getRowBytes();
    }

    /**
     * Loads the image synchronously on the calling thread and returns null if it cannot be loaded.
     * Otherwise it shrinks the image in 10% steps until getBitmapSize is at most THUMB_MAX_BYTES.
     */
    public static Bitmap loadThumbnail(String uri) {
        Bitmap original = ImageLoader.getInstance().loadImageSync(uri);
        if(original==null) return null;

        Matrix matrix = new Matrix();
        float scale = 1.0f;
        Bitmap bitmap = original;


        // Each pass rescales the original, not the last result, multiplying scale by 0.9. Example:
        // 200x200 ARGB_8888 is 160000 bytes. At about 0.48 it is 96x96 and 36864 bytes, still over
        // the limit. At about 0.43 it is 86x86 and 29584 bytes, so the loop stops.
        while (getBitmapSize(bitmap) > THUMB_MAX_BYTES) {
            scale *= 0.9f;
            // setScale replaces the previous transform, so the matrix holds only the cumulative
            // factor and the steps do not compound twice.
            matrix.setScale(scale, scale);
            bitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
        }

        // 释放原图资源
        if (bitmap != original) {
            // Reached only after at least one scaled copy was made; an original that was already
            // small enough is the returned result and is left alive.
            original.recycle();
        }

        return bitmap;
    }

    /**
     * Returns false without sending when WeChat is not installed. Otherwise it returns true as
     * soon as the request reaches the SDK, whatever happens after. This variant always posts to
     * the timeline. useDefault picks the bundled thumbnail; otherwise thumbUri goes through
     * loadThumbnail, and a failed load just leaves thumbData unset.
     */
    public static boolean shareWebpage(Context context, String thumbUri, String title, String url, boolean useDefault) {

        if (!isWeChatAvailable(context))
            return false;

        // The same static value is assigned by the other entry points in this class before a
        // request goes out.
        WXEntryActivity.WX_TYPE_USE = 2;

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;

        Bitmap thumb = null;
        if(useDefault) {
            thumb = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.share_thumb);
        }
        else {
            thumb = loadThumbnail(thumbUri);
        }
        if(thumb!=null) {
            // Passing true recycles thumb, which is either the decoded resource or the bitmap
            // loadThumbnail returned. The bundled resource is not size-checked here.
            msg.thumbData = BitmapUtils.toPngBytes(thumb, true);
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);

        return true;
    }

    /**
     * Builds the same webpage message as shareWebpage and adds a description, but sends it to a
     * chat session instead of the timeline.
     */
    public static boolean shareWebpageWithDesc(Context context, String thumbUri, String title, String url, String description, boolean useDefault) {

        if (!isWeChatAvailable(context))
            return false;

        WXEntryActivity.WX_TYPE_USE = 2;

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        Bitmap thumb = null;
        if(useDefault) {
            thumb = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.share_thumb);
        }
        else {
            thumb = loadThumbnail(thumbUri);
        }
        if(thumb!=null) {
            msg.thumbData = BitmapUtils.toPngBytes(thumb, true);
        }

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);

        return true;
    }

    /**
     * Creates and registers the api only on the first call; later calls just ask whether WeChat is
     * installed. The application context keeps the static field from holding on to an Activity.
     * The api stays set even when this returns false.
     */
    public static boolean isWeChatAvailable(Context context) {

        if (api == null) {
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
            api.registerApp(APP_ID);
        }

        return api.isWXAppInstalled();
    }

    /**
     * Puts the text in the WXTextObject and also in the message description. It records an
     * analytics event before sending, then returns true once sendReq has been called.
     */
    public static boolean shareText(Context context, String text, int scene) {

        if (!isWeChatAvailable(context))
            return false;

        WXEntryActivity.WX_TYPE_USE = 2;

        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Weixin_Share", "分享文字到微信");

        // 初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("text");
        req.message = msg;
        req.scene = scene;

        api.sendReq(req);

        return true;
    }

    /**
     * Style 0 shares a preview link, 1 the book file and 2 a detail card. Any other value sends
     * nothing but still returns true, since the callees return nothing. This method also supplies
     * the api initialisation the three callees rely on.
     */
    public static boolean shareBook(Context context, BookMetaInfo metaInfo, int style) {

        if (!isWeChatAvailable(context))
            return false;

        WXEntryActivity.WX_TYPE_USE = 2;

        switch (style) {
            case 0: {
                shareBookLink(context, metaInfo);
                break;
            }
            case 1: {
                shareBookFile(context, metaInfo);
                break;
            }
            case 2:
                shareBookDetail(context, metaInfo);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Sends the book file at getBookPath as an app-extend message to a chat session. extInfo is
     * JSON with the book name and extension. The thumbnail is the cached cover, or the bundled
     * image when no cover decodes.
     */
    public static void shareBookFile(Context context, BookMetaInfo metaInfo) {

        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Weixin_Share", "分享文本到微信");

        String fileName = metaInfo.getBookName();

        JSONObject json = new JSONObject();
        try {
            json.put("WXBookFilename", fileName);
            json.put("WXBookExtension", metaInfo.getFileExtension());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = json.toString();
        // No inline bytes are attached; the file is referenced only through filePath.
        ext.fileData = null;
        ext.filePath = metaInfo.getBookPath();

        Bitmap bmp;

        // The cover name is the book id followed by the file name's hashCode, which may be
        // negative, e.g. "42-12345.docinpng". If no cover decodes, a bundled resource is used
        // instead.
        String hash = metaInfo.getBookId() + "" + metaInfo.getBookName().hashCode();
        bmp = BitmapFactory.decodeFile(CloudSettings.getCoversDir() + "/" + hash + ".docinpng");
        if (bmp == null)
            bmp = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.share_thumb);

        WXMediaMessage msg = new WXMediaMessage();
        // Forced to 100x100 without filtering, ignoring the aspect ratio. The source bitmap is
        // recycled straight after, since only the scaled copy is encoded.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
        bmp.recycle();
        // true here recycles the scaled copy as well, so neither bitmap survives this method.
        msg.thumbData = toPngBytes(thumbBmp, true);
        msg.title = fileName;
        msg.description = "";
        msg.mediaObject = ext;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("appdata");
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;

        api.sendReq(req);
    }

    /**
     * Builds the same kind of card as shareBookFile, but extInfo also carries getPassword as
     * WXBookBookId and getDirName as WXBookDocumentId. The attached file is a small file named
     * shareBook rather than the book itself.
     */
    public static void shareBookDetail(Context context, BookMetaInfo metaInfo) {

        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Weixin_Share", "分享出版详情页到微信");

        String fileName = metaInfo.getBookName();

        JSONObject json = new JSONObject();
        try {
            json.put("WXBookFilename", fileName);
            json.put("WXBookExtension", metaInfo.getFileExtension());
            json.put("WXBookBookId", metaInfo.getPassword());
            json.put("WXBookDocumentId", metaInfo.getDirName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = json.toString();
        ext.fileData = null;

        // Joined without a separator, so MicroMsg is a child directory only when bookShelfDir ends
        // with a slash.
        String shareFilePath = CloudSettings.bookShelfDir + "MicroMsg";
        File shareDir = new File(shareFilePath);
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }
        File shareF = new File(shareDir, "shareBook");
        // The marker file holding "Bookshelf" is written once and reused by later shares. If
        // writing fails, its path is still put into filePath.
        if (!shareF.exists()) {
            try {
                CacheFiles.writeFile(shareF, "Bookshelf");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ext.filePath = shareF.getAbsolutePath();

        Bitmap bmp;

        String hash = metaInfo.getBookId() + "" + metaInfo.getBookName().hashCode();
        bmp = BitmapFactory.decodeFile(CloudSettings.getCoversDir() + "/" + hash + ".docinpng");
        if (bmp == null)
            bmp = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.share_thumb);

        WXMediaMessage msg = new WXMediaMessage();
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
        bmp.recycle();
        msg.thumbData = toPngBytes(thumbBmp, true);
        msg.title = fileName;
        msg.description = "我在“书架阅读”里找到了这本图书，或许对你有帮助。";
        msg.mediaObject = ext;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("appdata");
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;

        api.sendReq(req);
    }

    /**
     * Sends a webpage link to the book's preview page, keyed by getDirName, to a chat session,
     * with the same cover thumbnail as the other book shares.
     */
    public static void shareBookLink(Context context, BookMetaInfo metaInfo) {

        AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Weixin_Share", "分享链接到微信");

        String fileName = metaInfo.getBookName();
        // The extension is stripped from the title only when it matches the book's own extension,
        // ignoring case. "Notes.PDF" with extension pdf becomes "Notes", while "v1.2" with
        // extension pdf is left as it is.
        if (fileName.contains(".")) {
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(ext) && ext.toLowerCase().equalsIgnoreCase(metaInfo.getFileExtension())) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        // getDirName is appended without URL encoding.
        webpageObject.webpageUrl = "https://www.bookshelf.example/touch_new/preview_new.do?id=" + metaInfo.getDirName() + "&isfrom=3";

        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = fileName;

        msg.description = "我在“书架阅读”里找到了这篇文档，或许对你有帮助。";

        // The cover name uses the untrimmed book name, so it matches the name the other book
        // shares use even after the title was shortened.
        String hash = metaInfo.getBookId() + "" + metaInfo.getBookName().hashCode();
        Bitmap bmp = null;
        bmp = BitmapFactory.decodeFile(CloudSettings.getCoversDir() + "/" + hash + ".docinpng");
        if (bmp == null)
            bmp = BitmapFactory.decodeResource(AppContext.getResources(), R.drawable.share_thumb);


        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 100, 100, false);
        bmp.recycle();
        msg.thumbData = toPngBytes(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeTransactionId("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }
}
