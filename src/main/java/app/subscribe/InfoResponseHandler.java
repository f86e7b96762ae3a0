/*
 * Takes the SDK's asynchronous replies, runs the inherited result-code check, then switches on the
 * message's what value. It stores the decoded payload in the owning SubscribeManager's fields: the
 * volumes, the chapter or volume list, the token flag and the content info. It then reports to
 * that manager's current callback. Each branch relies on the request method having set callback
 * beforehand, and the token branch also relies on login having set tokenPrefs and uid.
 */
package app.subscribe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.obletec.sdk.model.ChapterInfo;
import com.obletec.sdk.model.ContentInfo;
import com.obletec.sdk.model.TokenInfo;
import com.obletec.sdk.model.VolumeInfo;

import app.chapter.ChapterInfo2;
import converters.InfoConverter;

import java.util.ArrayList;

public class InfoResponseHandler extends SubscribeManager.ResultHandler {

	public final SubscribeManager manager;

	public InfoResponseHandler(SubscribeManager manager) {
		// ResultHandler is a non-static inner class, so its constructor needs an enclosing
		// SubscribeManager; this qualified super call binds it to the same manager that this
		// handler reports to.
		manager.super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		// The base class resets success and resultBundle for this message and already reports
		// known error codes, so a failure here only needs to end the flow with onFinish.
		super.handleMessage(msg);
		if (!success) {
			manager.callback.onFinish();
			return;
		}


		int what = msg.what;
		manager.resultData = msg.getData();
		Bundle data = msg.getData();

		switch (what) {


		case 67:
			if (success) {

				if (manager.resultData != null) {
					manager.volumes = (ArrayList<VolumeInfo>) manager.resultData
							.getSerializable("volumeList");
				}


				// isChapterListRequest is set by loadChapterListPaged and picks the grouped
				// per-volume result; otherwise every volume's chapters are merged into one list.
				if(manager.isChapterListRequest){

					manager.volumeList=manager.buildVolumeList(manager.volumes);
					manager.callback.onChaptersLoaded(manager.volumeList);

				}else
				{
				manager.chapterList = manager.flattenChapters(manager.volumes);
				// 回调
				manager.callback.onItemsLoaded(manager.chapterList);
				}


			}else{
				manager.callback.onItemsLoaded(null);
			}
			break;

		case 2:
			ChapterInfo b = (ChapterInfo) data.getSerializable("chapterInfo");
			if (success && b != null) {
				ChapterInfo2 chapterInfo = InfoConverter.convertChapter(b);
				manager.callback.onOrderUpdated(chapterInfo);
				Intent intent = new Intent();
				intent.setAction("getChapterInfoSuccess");
				intent.putExtra("chapterId", chapterInfo.getChapterID());
				// After the callback gets the converted chapter, a broadcast carrying its id lets
				// other components react to the loaded chapter.
				manager.context.sendBroadcast(intent);
			} else {
				manager.callback.onOrderUpdated(null);
			}
			break;

		case 1010:

			if(success&&manager.resultData!=null){
			// Only a successful token fetch caches the current time and uid, which login treats as
			// valid for two minutes for the same uid.
			manager.isTokenValid = data.getBoolean("isSuccess");
			TokenInfo tokenInfo = (TokenInfo) manager.resultData
					.getSerializable("token");
			if (manager.isTokenValid) {
				SharedPreferences.Editor edit = manager.tokenPrefs.edit();
				edit.putString("time", "" + System.currentTimeMillis());
				edit.putString("uid", manager.uid);
				edit.commit();
				manager.callback.onSyncChanged(manager.isTokenValid);
			} else {
				// resultBundle is the same message bundle the base handler captured, so it holds
				// the SDK's error text.
				String errorInfo = resultBundle.getString("errorInfo");
				manager.callback.onError(44444, "获取令牌失败：\nerrorInfo:"
						+ errorInfo );
			}

			}else {
				manager.callback.onError(44444, "获取令牌失败：\n" );
			}
				
			break;

		case 76:
			if (success) {
				ContentInfo b2 = (ContentInfo) manager.resultData.get("contentInfo");
				manager.contentInfo = InfoConverter.convertContent(b2);
				manager.callback.onPaymentResult(manager.contentInfo);
			}

			break;

		case 20:
			if (success) {
				String downloadUrl = manager.resultData.getString("downloadUrl");

				if (downloadUrl!= null) {
					String kid = manager.resultData.getString("transactionId");
					long size = manager.resultData.getLong("size");
					String mimeType = manager.resultData.getString("mimeType");

					manager.loading.setMessage("开始下载：" + downloadUrl);

					// The transaction id from the reply is passed as the third argument, together
					// with the content id stored by startDownload.
					manager.callback.onPayParamsReady(manager.contentId,
							downloadUrl, kid);

				} else {
					manager.callback.onError(20, "获取图书url失败");
				}
			}
			
			break;
		// Any what value not handled above is reported as error -1.
		default:
			manager.callback.onError(-1, "咪咕阅读的原因");
			break;
		}
	}

}
