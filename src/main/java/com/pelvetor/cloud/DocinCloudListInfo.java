/*
 * Drives one full cloud sync run from the shelf UI, and reloads the shared book and folder lists
 * from the database for the current user. The user's account (or "-1" when signed out) chooses
 * which rows are loaded.
 */
package com.pelvetor.cloud;

import android.content.Context;

import com.pelvetor.cloud.bean.CloudLogControler;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.fragment.FolderFragment;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.messagebar.MessageBar;

public class DocinCloudListInfo {
	/**
	 * Returns true whenever the user was logged in at the start, whatever the network calls later
	 * report. It returns false only when no one is logged in.
	 */
	public boolean startCloud(Context context,MessageBar mMessageBar, String action, FolderFragment mFolder){
		boolean isCloudComplete=false;
		CloudUserControler cloudUserControler = new CloudUserControler(context);
		CloudTools.openCloud(true, context);
		if(cloudUserControler.isLogin()){			
			MobclickAgent.onEvent(context, "Event_CloudSync", action);
			CloudUpdateInfo.updateFolder(context, mMessageBar, cloudUserControler.UserName, cloudUserControler.PassWord);
			mFolder.refreshAllViews();
			// Login is checked again because updateFolder's success callback is what sets the
			// login state and user id.
			if(cloudUserControler.isLogin()){
				CloudLogControler logControler = new CloudLogControler(context);
				for (BookMetaInfo bookShelfData : DocinApplication.getInstance().mAllBookData) {
					// Each book of type "5" on the shelf gets a COLLECT control log for this user,
					// which toPostOldLog then sends along with earlier logs.
					if("5".equals(bookShelfData.getBookType())) {
						logControler.saveDeleteContrlLog(CloudNetWorker.CloudControlType.COLLECT, Long.valueOf(cloudUserControler.ID), bookShelfData.getBookWebId(), true, "");
					}
				}
				CloudLogControler log = new CloudLogControler(context);
				log.toPostOldLog(cloudUserControler.UserName, cloudUserControler.PassWord, Long.valueOf(cloudUserControler.ID));
				// Must be set before updateBook, because an earlier run leaves the flag false and
				// the paging loop would be skipped.
				CloudUpdateInfo.isContiuns = true;
				CloudUpdateInfo.updateBook(context, mMessageBar, cloudUserControler.UserName, cloudUserControler.PassWord);
			}
			isCloudComplete=true;
		}
		return isCloudComplete;
	}
	/**
	 * Signed-out users read the rows stored under "-1". Each list is cleared, then replaced by a
	 * new list from the database.
	 */
	public static void getData(Context context){
		String userId = "-1";
		CloudUserControler userControler = new CloudUserControler(context);
		if(userControler.isLogin()){
			userId = userControler.ID;
		}
		MM.sysout("book", "mAllBookData: "+DocinApplication.getInstance().mAllBookData.size());
		DocinApplication.getInstance().mAllBookData.clear();
		DocinApplication.getInstance().mAllBookData = DatabaseModel.getInstance().getAllBookInfo("-2",userId,"我的书房");
		MM.sysout("book", "mAllBookData: "+DocinApplication.getInstance().mAllBookData.size());
		
		DocinApplication.getInstance().mAllFolderData.clear();
		DocinApplication.getInstance().mAllFolderData = DatabaseModel.getInstance().getFolderList(userId);		
	}
}
