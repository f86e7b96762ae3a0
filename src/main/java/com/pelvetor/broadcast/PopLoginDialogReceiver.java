/*
 * Reacts to the login dialog broadcast by syncing the stored account. When syncUserInfo returns
 * true it shows a notice, switches the home screen to the personal tab and sends the auto logout
 * broadcast. Nothing happens when the last activity is the phone login screen or the sync returns
 * false.
 */
package com.pelvetor.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvetor.bookshop.home.PersonalMainFragment;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.oauth.activity.PhoneLoginActivity;

import app.account.UserAccountManager;
import util.AppContext;
import util.ToastUtil;

public class PopLoginDialogReceiver extends BroadcastReceiver {
	public static String loginDialogAction = "com.pelvetor.login.dialog";
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(loginDialogAction)) {
			//登录界面不需要弹登录弹框
			Activity lastAvtivity = DocinApplication.getInstance().getLastActivity();
			if(lastAvtivity != null && lastAvtivity instanceof PhoneLoginActivity){
				return;
			}
			// 同步用户信息
			UserAccountManager userAccountManage = new UserAccountManager(context);
			if (userAccountManage.syncUserInfo()) {
				// The QQ notice needs both userCity equal to "2" and the application's
				// isForceQQLogout flag; otherwise the generic invalid authorization string is
				// shown.
				if (TextUtils.equals(userAccountManage.userCity, "2") && DocinApplication.getInstance().isForceQQLogout) {// QQ登录取消
					ToastUtil.showNotice("QQ登录方式已更改，请重新登录");
				} else {
					ToastUtil.showNotice(AppContext.getString(R.string.tips_authorization_invalid));
					//登录失效情况需要刷新成未登录状态
				}
				// The tab switch and the broadcast run only if a DocinHomeActivity is found, while
				// the notice is shown either way.
				Activity activity = DocinApplication.getInstance().findActivity(DocinHomeActivity.class);
				if(activity != null){
					((DocinHomeActivity)activity).tabView.setChecked(BottomTabLayout.TabType.PERSONAL);
					Intent authInvalidIntent = new Intent(PersonalMainFragment.autoLogoutAction);
					authInvalidIntent.putExtra("openin_personalcenter_frombrowser", false);
					//标记一下是因为登录失效而触发的刷新
					authInvalidIntent.putExtra("openin_personalcenter_userinfo_error", true);
					activity.sendBroadcast(authInvalidIntent);
				}
			}
		}
	}
}
