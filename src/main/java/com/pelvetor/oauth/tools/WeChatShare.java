/*
 * Builds WeChat share requests for plain text, book links, book files, book detail pages and web
 * pages, and sends each through one shared IWXAPI. Every public share method first calls
 * isWxInstalled, which creates and registers that api the first time, so api is non-null before
 * sendReq runs. A false return means WeChat is missing and nothing was sent. Book shares read a
 * cached cover from the covers directory, fall back to the launcher icon, scale the image to
 * 100x100 and encode it as PNG thumbnail bytes. Web-page shares download the cover through
 * ImageLoader instead and shrink it until it fits under thumbMaxBytes.
 */
package com.pelvetor.oauth.tools;

import app.share.BitmapUtils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.ShelfFileCache;
import com.pelvetor.statistics.StatisticsLogger;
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

public class WeChatShare {
	
	/**
	 * Shared by all share methods. It is created on the first isWxInstalled call and then reused,
	 * so the appId set at that moment is the one that gets registered.
	 */
	public static IWXAPI api = null;

	 /**
     * 微信 appid
     */
    public static String appId = "YOUR_WECHAT_APP_ID";
    /**
     * Byte budget for loadThumbnail, 32 * 1024 = 32768 bytes, measured as raw bitmap memory and
     * not as encoded size.
     */
    public static int thumbMaxBytes = 32 * 1024;
    
    
    /** 附加时间戳 */
	public static String appendTimestamp(String key){
		// Gives each request a distinct transaction string. Key "text" gives "text" followed by
		// the current millisecond count, and a null key gives the digits alone.
		return key ==null ?String.valueOf(System.currentTimeMillis()) : key + System.currentTimeMillis();
	}
	
	/** 
	 * 1. 是否安装微信
	 */
	public static boolean isWxInstalled(Context context){
    	// Once set, the api is never rebuilt, even if a later call passes a different Context.
    	if(api == null){
			api = WXAPIFactory.createWXAPI(context, appId);
    		api.registerApp(appId);
    	}
    	
		if(api.isWXAppInstalled()){
			return true;
		}
		return false;
	}
	
	/**
	 * 2.1 分享文字到朋友圈
	 * @param content	content为分享内容
	 * @return boolean	返回为true时表示分享需要等待后台返回结果，返回为false表示微信没有安装，不能进行分享
	 */
	public static boolean shareTextToTimeline(Context ctx, String content){
		return sendTextMessage(ctx, content, SendMessageToWX.Req.WXSceneTimeline);
	}
	
	/**
	 * 2.2 分享文字到会话
	 * @param content	content为分享内容
	 * @return boolean	返回为true时表示分享需要等待后台返回结果，返回为false表示微信没有安装，不能进行分享
	 */
	public static boolean shareTextToSession(Context ctx, String content){
		return sendTextMessage(ctx, content, SendMessageToWX.Req.WXSceneSession);
	}
	
	/**
	 * 文字分享  2.1 和 2.2的实现方法
	 * @param content	将要分享的内容，客户端将其显示在纯文字当中
	 * @param scene		WXSceneSession = 0 朋友会话，WXSceneTimeline = 1 发送到朋友圈，WXSceneFavorite= 2收藏
	 * @return boolean	返回为true时表示可以分享，返回为false表示微信没有安装，不能进行分享
	 */
	
	private static boolean sendTextMessage(Context ctx,String content, int scene){
		if(!isWxInstalled(ctx)){
			return false;
		}
		WXEntryActivity.WX_TYPE_USE = 2;
		StatisticsLogger.logEventWithLabel(ctx,"Y_Weixin_Share","分享文字到微信");
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// 发送文本类型的消息时，也可以不必填写title，description最后显示在微信中时会按照一定的规则显示。
		msg.description = content;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = appendTimestamp("text");	 
		req.message = msg;
		req.scene = scene;

		// 调用api接口发送数据到微信
		api.sendReq(req);
		return true;
	}

	/**
	 * 3. 分享文档 ①链接分享  ②文档直接分享 ③阅读页面直接分享
	 */
	public static boolean shareBook(Context ctx, BookMetaInfo bookInfo, int shareType){
		if(!isWxInstalled(ctx)){
			return false;
		}
		WXEntryActivity.WX_TYPE_USE = 2;
		// Type 0 sends a link, 1 sends the book file itself and 2 sends the detail-page card. Any
		// other value sends nothing, but the method still returns true.
		switch(shareType){
		case 0:
			shareBookAsWebpage(ctx, bookInfo);
			break;
		case 1:
			shareBookAsFile(ctx, bookInfo);
			break;
		case 2:
			shareBookDetailPage(ctx, bookInfo);
		default:
			break;
		}
		return true;
	}

	// 链接分享
	private static void shareBookAsWebpage(Context ctx, BookMetaInfo book){
		StatisticsLogger.logEventWithLabel(ctx,"Y_Weixin_Share","分享链接到微信");
		String fileName = book.getBookName();
		// Strips the extension from the title only when it matches the book's file extension,
		// ignoring case. "Novel.PDF" with extension "pdf" becomes "Novel", while "v1.2" with
		// extension "pdf" is left as it is.
		int dotIndex = fileName.lastIndexOf(".");
		if(fileName.contains(".")){
			String extension = fileName.substring(dotIndex + 1);
			if(!TextUtils.isEmpty(extension)){
				if(extension.toLowerCase().equalsIgnoreCase(book.getFileExtension())){
					fileName = fileName.substring(0, fileName.lastIndexOf("."));
				}
			}
		}
		// The book's directory name serves as the document id in the preview link.
		String url = "http://www.bookshare.example/touch_new/preview_new.do?id=" + book.getDirName() + "&isfrom=3";
		//若出现乱码情况，请使用Uri.encode(Url, "UTF-8");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = fileName;
		msg.description = "";

		// The cover cache key is the book id joined to the hash code of the book name, so a
		// renamed book misses its cached cover and falls back to the launcher icon.
		String coverPath = CloudSettings.getCoversDir() + "/"+ book.getBookId() + book.getBookName().hashCode()+".docinpng";
		Bitmap bmp = BitmapFactory.decodeFile(coverPath);

		if(bmp == null){
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
		}

		// The scaled copy becomes the thumbnail. The original is recycled at once, and
		// bitmapToThumbBytes recycles the copy after encoding it.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
		bmp.recycle();
		msg.thumbData = bitmapToThumbBytes(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = appendTimestamp("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	// 直接传输文档
	private static void shareBookAsFile(Context ctx, BookMetaInfo book){
		StatisticsLogger.logEventWithLabel(ctx,"Y_Weixin_Share","分享文本到微信");
		String fileName = book.getBookName();

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("WXBookFilename", fileName);
			jObj.put("WXBookExtension", book.getFileExtension());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//初始化WXAppExtendObject对象
		WXAppExtendObject appdata = new WXAppExtendObject();
		// The receiver gets the name and extension through the extInfo JSON, while the file itself
		// is referenced by its path.
		appdata.extInfo = jObj.toString();
		appdata.fileData = null;	//if fileData not null, set filePath null
		appdata.filePath = book.getBookPath();	//if this file not exist, fileData is recommended

		//将WXAppExtendObject对象传递给WXMediaMessage包装
		String coverPath = CloudSettings.getCoversDir() + "/"+ book.getBookId() + book.getBookName().hashCode()+".docinpng";
		Bitmap bmp = BitmapFactory.decodeFile(coverPath);

		if(bmp == null){
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
		}

		WXMediaMessage msg = new WXMediaMessage();
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
		bmp.recycle();
		msg.thumbData = bitmapToThumbBytes(thumbBmp, true);
		msg.title = fileName;//将要分享的文件的名称
		msg.description = " ";//将要分享的文件的描述
		msg.mediaObject = appdata;	//将初始化的WXAppExtendObject对象赋值给mediaObject

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = appendTimestamp("appdata");
		req.scene = SendMessageToWX.Req.WXSceneSession;  //分享到微信联系人
		req.message = msg;

		api.sendReq(req); 	//调用api接口发送数据到微信
	}
	// 阅读页面直接分享
	private static void shareBookDetailPage(Context ctx, BookMetaInfo book){
		StatisticsLogger.logEventWithLabel(ctx,"Y_Weixin_Share","分享出版详情页到微信");
		String fileName = book.getBookName();

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("WXBookFilename", fileName);
			jObj.put("WXBookExtension", book.getFileExtension());
			// Detail shares carry the purchased-book id and the directory name in extInfo, so the
			// receiver can locate the book without the file.
			jObj.put("WXBookBookId", book.getPurchasedBookID());
			jObj.put("WXBookDocumentId", book.getDirName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//初始化WXAppExtendObject对象
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = jObj.toString();
		appdata.fileData = null;	//if fileData not null, set filePath null
		//此处随意写一个文本文件
		File dir = new File(CloudSettings.bookShelfDir +"MicroMsg");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File noMedia = new File(dir, "shareBook");
		if (!noMedia.exists()) {
			try {
				// If the write fails, the exception is only printed and the path is still attached
				// to the message.
				ShelfFileCache.writeFile(noMedia, "Bookshare");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		appdata.filePath = noMedia.getAbsolutePath();	//if this file not exist, fileData is recommended

		//将WXAppExtendObject对象传递给WXMediaMessage包装
		String coverPath = CloudSettings.getCoversDir() + "/"+ book.getBookId() + book.getBookName().hashCode()+".docinpng";
		Bitmap bmp = BitmapFactory.decodeFile(coverPath);

		if(bmp == null){
			bmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher);
		}

		WXMediaMessage msg = new WXMediaMessage();
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, false);
		bmp.recycle();
		msg.thumbData = bitmapToThumbBytes(thumbBmp, true);
		msg.title = fileName;//将要分享的文件的名称
		msg.description = " ";//将要分享的文件的描述
		msg.mediaObject = appdata;	//将初始化的WXAppExtendObject对象赋值给mediaObject

		//构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = appendTimestamp("appdata");
		req.scene = SendMessageToWX.Req.WXSceneSession; //分享到微信联系人
		req.message = msg;

		api.sendReq(req); 	//调用api接口发送数据到微信
	}

	/**
	* Bitmap 转 byte 主要是为微信缩略图服务的
	*/
	public static byte[] bitmapToThumbBytes(Bitmap bmp, boolean needRecycle) { 
		 // PNG is lossless, so the quality argument 100 does not change the output. Recycling
		 // after compress leaves the bytes already written to the stream intact.
		 ByteArrayOutputStream output = new ByteArrayOutputStream(); 
		 bmp.compress(Bitmap.CompressFormat.PNG, 100, output); 
		 if (needRecycle) {
			 bmp.recycle();
		 }
		 byte[] result= output.toByteArray();
		 try {
			 output.close();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return result;
	}
	 
	 /**
	  * 4 网页分享
	  * @param coverImageUrl 缩略图网址
	  * @param bookName 文档名称
	  * @param webUrl 文档链接
	  */
	 public static boolean shareWebpage(Context ctx,  String coverImageUrl,String bookName, String webUrl){
		 // Returns false only when WeChat is missing. A failed thumbnail download still sends the
		 // link, just without thumbData.
		 if(!isWxInstalled(ctx)){
			 return false;
		 }
		 WXWebpageObject webpage = new WXWebpageObject();
		 webpage.webpageUrl = webUrl;
		 WXMediaMessage msg = new WXMediaMessage(webpage);
		 msg.title = bookName;
		 Bitmap thumb = loadThumbnail(coverImageUrl);
		 if (thumb != null) {
			 msg.thumbData = BitmapUtils.toPngBytes(thumb,true);
		 }
		 
		 SendMessageToWX.Req req = new SendMessageToWX.Req();
		 req.transaction = appendTimestamp("webpage");
		 req.message = msg;
		 // Posts to the timeline scene, while shareWebpageWithDescription posts to a single chat
		 // session.
		 req.scene = SendMessageToWX.Req.WXSceneTimeline;
		 api.sendReq(req);
		 return true;
	 }
	 /**
	  * Same steps as shareWebpage, but it adds a description and sends to the session scene
	  * instead of the timeline.
	  */
	 public static boolean shareWebpageWithDescription(Context ctx,  String coverImageUrl,String bookName, String webUrl,String description){
		 if(!isWxInstalled(ctx)){
			 return false;
		 }
		 WXWebpageObject webpage = new WXWebpageObject();
		 webpage.webpageUrl = webUrl;
		 WXMediaMessage msg = new WXMediaMessage(webpage);
		 msg.title = bookName;
		 msg.description = description;
		 Bitmap thumb = loadThumbnail(coverImageUrl);
		 if (thumb != null) {
			 msg.thumbData = BitmapUtils.toPngBytes(thumb,true);
		 }
		 
		 SendMessageToWX.Req req = new SendMessageToWX.Req();
		 req.transaction = appendTimestamp("webpage");
		 req.message = msg;
		 req.scene = SendMessageToWX.Req.WXSceneSession;
		 api.sendReq(req);
		 return true;
	 }
	 
	 /**
	  * 加载图片， 并压缩到32kb以内
	  */
	 public static Bitmap loadThumbnail(String imageUrl){
		 // loadImageSync blocks the calling thread until the image loads or fails. A null result
		 // counts as 0 bytes in the loop and is returned as null.
		 Bitmap source = ImageLoader.getInstance().loadImageSync(imageUrl);
		 float scale = 1.0f;
		 Matrix matrix = new Matrix();
		 Bitmap dest = source;
		 // Each pass cuts the scale by another tenth and rescales from the original image, not
		 // from the previous result. Example, assuming 4 bytes per pixel: 100x100 is 40000 bytes,
		 // which is over 32768, so scale 0.9 gives 90x90 at 32400 bytes and the loop stops.
		 while(getBitmapByteCount(dest) > thumbMaxBytes) {
			 scale *= 0.9f;
		     matrix.setScale(scale, scale);
		     dest = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
		 }
		 // The source is recycled once a smaller copy has replaced it. If no shrinking was needed,
		 // the source itself is returned.
		 if (source != null && dest != source) {
			 source.recycle();
		 }
		 return dest;
	 }
	 
	 public static int getBitmapByteCount(final Bitmap bitmap){
		if (bitmap == null) {
			return 0;
		}
		// Height times the row stride gives the size of the pixel buffer. Null counts as 0, which
		// also ends the loop in loadThumbnail.
		return bitmap.getHeight() * bitmap.getRowBytes();
	 }
}
