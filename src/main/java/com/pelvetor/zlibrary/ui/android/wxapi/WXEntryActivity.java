/*
 * Handles WeChat SDK callbacks for either login or sharing, as chosen by the static WX_TYPE_USE,
 * which must be set before the activity starts. onCreate and onNewIntent pass the intent to an
 * IWXAPI, which then calls onReq or onResp. A login response is relayed as a WX_LOGIN_ACTION
 * broadcast, and a share response becomes a toast. Incoming share requests either reopen
 * SplashActivity or parse the book's JSON extInfo and launch SplashActivity with book ids or a
 * file URI. onResp always closes the activity.
 */
package com.pelvetor.zlibrary.ui.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.splash.SplashActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import app.share.WeChatShare;

import app.common.util.AppExit;

import app.statistics.AnalyticsEvents;

import util.Logger2;
import util.ToastUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	public static final String WX_LOGIN_ACTION = "com.pelvetor.thirdlogin.weixin.action";
	public static final int  WX_TYPE_LOGIN = 1;// 微信 登录
	public static final int  WX_TYPE_SHARE = 2;// 微信 分享

	public static final String WXSHARE_BOOKID = "WXSHARE_BOOKID";
	public static final String WXSHARE_BOOKDOCUMENTID = "WXSHARE_BOOKDOCUMENTID";
	
	/**
	 * The default of 0 matches neither case in onCreate, so api stays null and incoming intents
	 * are ignored.
	 */
	public static int WX_TYPE_USE = 0;
	
	private IWXAPI api;
	public static final String WX_LOGIN_SCOPE = "snsapi_userinfo";
    public static final String WX_LOGIN_STATE = "wechat_sdk_docinshelf_android";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (WX_TYPE_USE) {
		case WX_TYPE_LOGIN:
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			break;
		case WX_TYPE_SHARE:
			api = WXAPIFactory.createWXAPI(this, WeChatShare.APP_ID);
			break;
		}
		
		// Guards the case where WX_TYPE_USE selected no API.
		if(api != null)
			api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return the newest one.
		setIntent(intent);
		if(api != null)
			api.handleIntent(intent, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (WX_TYPE_USE) {
		case WX_TYPE_LOGIN:
			
			break;
		case WX_TYPE_SHARE:
			switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX: // 微信分享到软件进行查看
				goToSplash();
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX: //微信分享到软件进行打开
				handlerWXReq((ShowMessageFromWX.Req) req);
				break;
			}
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Intent intent;
		switch (WX_TYPE_USE) {
		case WX_TYPE_LOGIN:
			intent = new Intent(WX_LOGIN_ACTION);
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				// The code is only forwarded when the returned state equals WX_LOGIN_STATE; a
				// mismatch sends the broadcast with neither resp_code nor resp_result.
				if (WX_LOGIN_STATE.equals(authResp.state)) {
					intent.putExtra("resp_code", authResp.code);
					intent.putExtra("resp_result", "ERR_OK");
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
				intent.putExtra("resp_result", "ERR_USER_CANCEL");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED: // 用户拒绝
				intent.putExtra("resp_result", "ERR_AUTH_DENIED");
				break;
			// Other error codes still send the broadcast, with no extras.
			default:
				break;
			}
			// 发送广播，通知登录结果
			sendBroadcast(intent);
			break;
		case WX_TYPE_SHARE:
			
			String result = "";
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result += "分享" + "成功";
				AnalyticsEvents.onEvent(this, "F_WEIXIN_SUCCESS", "微信总渠道成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result += "分享" + "取消";
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result += "分享" + "被拒绝";
				break;
			default:
				result = "未知操作";
				break;
			}
			if (!TextUtils.isEmpty(result)) {
				ToastUtil.showToast(result);
			}
			break;
		}
		finish();
	}
	

	private void handlerWXReq(ShowMessageFromWX.Req req){
		// The message's mediaObject is cast to WXAppExtendObject, which carries the book's JSON in
		// extInfo and an optional local filePath.
		WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;
		if(obj == null || TextUtils.isEmpty(obj.extInfo)){
			finish();
			return;
		}
		
		if(Logger2.debugEnabled || Logger2.verboseEnabled){
			ToastUtil.showText("微信分享书籍跳转至书房");
		}
		String bookIdstr = "";
		String bookDocumentIdstr = "";
		String bookEname = "";
		String bookFilename = "";
		try{
			JSONObject json=new JSONObject(obj.extInfo);
			// optString returns an empty string for a missing key. If parsing fails, all four
			// values stay empty, and the file-path branch below is taken.
			bookEname=json.optString("WXBookExtension").toLowerCase();
			bookFilename=json.optString("WXBookFilename");
			bookIdstr = json.optString("WXBookBookId");
			bookDocumentIdstr = json.optString("WXBookDocumentId");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The ids count as illegal only when both are empty, so either one is enough to open the
		// book by id.
		boolean isBookIdIllegal = TextUtils.isEmpty(bookIdstr) && TextUtils.isEmpty(bookDocumentIdstr)?true:false;

		Intent intent;
		if(isBookIdIllegal){//如果图书id不合法，则跳转至应用内部查看图书
			if(TextUtils.isEmpty(obj.filePath)){
				ToastUtil.showText("书籍不存在");
				finish();	
				return;
			}
			intent=new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			File file=new File(obj.filePath);
			// If the file is missing, the intent carries no data and SplashActivity starts without
			// a book.
			if(file.isFile()&&file.exists()){
				if(!obj.filePath.endsWith(bookEname)){
					// Example: a filePath of /sdcard/x/abc.tmp with extension "epub" and filename
					// "Book" gives /sdcard/x/Book.epub. An empty extension makes endsWith true, so
					// no rename happens.
					String newFilePath=obj.filePath.substring(0, obj.filePath.lastIndexOf("/"))+"/"+bookFilename+"."+bookEname;
					File nf=new File(newFilePath);
					// bookFilename comes from the shared JSON, and this check keeps the rename
					// inside the file's original directory. If renameTo fails, the original file
					// is used.
					if(isInSameFolder(file, nf)){
						if(file.renameTo(nf)){
							file = nf;
						}
					}
				}
				intent.setData(Uri.fromFile(file));
			}
						
			
		}else{//通过获取的图书Id打开内部图书
			intent =new Intent(this, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Data is cleared so that only the id extras tell SplashActivity which book to open.
			intent.setData(null);
			Bundle b=new Bundle();
			b.putString(WXSHARE_BOOKID, bookIdstr);
			b.putString(WXSHARE_BOOKDOCUMENTID, bookDocumentIdstr);
			intent.putExtras(b);
		}
		
		startActivity(intent);
		finish();
		if(DocinApplication.getInstance().getLastActivity()!=null)
			AppExit.exitApp();
	}
	
	/**
	 * Compares canonical parent directories. A null parent or an IOException yields false, which
	 * blocks the rename.
	 */
	private static boolean isInSameFolder(File file, File other){
		try{
			File parent = file.getCanonicalFile().getParentFile();
			File otherParent = other.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(otherParent);
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void goToSplash(){
		// The flag is raised before SplashActivity starts so the shelf is refreshed when it shows.
		DocinApplication.getInstance().isNeedRefreshShelf=true;
		Intent intent=new Intent(this, SplashActivity.class);
		startActivity(intent);	
		finish();
	}
}
