/*
 * Handles links that open the app from outside, such as a browser or a scanned QR code, and turns
 * them into login or navigation steps. The caller sets url, then calls parseOpenInUrl. That call
 * fills the shared params object, updates flags on DocinApplication, and may start the login
 * screen or show an account-switch dialog. openLogin reads the user fields stored by parsing, so
 * it only carries data after a parse. params is one object reused across parses, so fields set
 * earlier stay until a later parse overwrites them.
 */
package app.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvetor.bookshop.home.PersonalMainFragment;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.BottomTabLayout;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.DocinQrCodeScanActivity;
import com.pelvetor.oauth.activity.NormalLoginActivity;

import java.net.URLDecoder;
import java.util.Map;

import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.util.AppUtils;
import app.util.UrlParamUtils;
import app.util.VerifyDialogs;
import util.Logger2;

public class OpenInHandler {
    public final Context context;
    public String url;
    /**
     * Holds the last dialog from showTipDialog, so dismissDialog and the button handlers can close
     * it.
     */
    public Dialog dialog;

    public final OpenInParams params;

    public OpenInHandler(Context context) {
        this.context = context;
        params = new OpenInParams();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns null when the URL has no parameters, or carries no user name, password or nickname.
     * Otherwise returns params, even after opening login or showing a dialog. With needLogin true,
     * the book and type steps are skipped and only the user fields are read.
     */
    public OpenInParams parseOpenInUrl(boolean needLogin) {
        Map<String, String> map = UrlParamUtils.getUrlParam(url);

        if (map.size() == 0) {
            return null;
        } else {
            DocinApplication.getInstance().isNeedCloud = true;
            if (!needLogin) {
                DocinApplication.getInstance().autoDownLoadInvoiceID = "";
                DocinApplication.getInstance().autoDownloadDocumentId = "";
                // The auto-download ids are cleared first, so a link that sets neither leaves no
                // stale id from an earlier link.
                params.type = map.get("type");
                // 外部浏览器找回密码
                if (TextUtils.equals("findPwd", params.type)) {
                    // This type and the next two return before any user check, leaving the other
                    // params fields as they were.
                    return params;
                }
                // 外部浏览器打开开加

                if (TextUtils.equals("goToPlusArea", params.type)) {
                    return params;
                }
                //	外部浏览器打开书库
                if (TextUtils.equals("goToBookShop", params.type)) {
                    return params;
                }
                // 预留字段定义，用于特定业务
                String from = map.get("from");
                if (!TextUtils.isEmpty(from)) {
                    // Integer.parseInt throws NumberFormatException out of this method for a
                    // non-numeric from or action.
                    params.from = Integer.parseInt(from);
                }

                String action = map.get("action");
                if (!TextUtils.isEmpty(action)) {
                    params.action = Integer.parseInt(action);
                }

                // 指定了入口时只取book_id
                if (params.from > 0) {
                    // Example: "from=2&book_id=9" gives from 2, bookIdQuery "9" and type null, and
                    // returns without reading the user fields.
                    params.bookIdQuery = map.get("book_id");
                    params.type = null;
                    return params;
                }

                params.bookIdParam = map.get("bookId");
                // Without bookId, invoiceid takes precedence. If invoiceid is absent, the link is
                // treated as a preview and pid becomes the auto-download document id, even when
                // pid is null.
                if (TextUtils.isEmpty(params.bookIdParam)) {
                    final String invoiceID = map.get("invoiceid");
                    final String pid = map.get("pid");
                    if (!TextUtils.isEmpty(invoiceID)) {
                        DocinApplication.getInstance().autoDownLoadInvoiceID = invoiceID;
                    } else {
                        params.type = "gotoPreview";
                        DocinApplication.getInstance().autoDownloadDocumentId = pid;

                        // 预览链接可能只有pid
                        if (map.size() == 1 && !TextUtils.isEmpty(pid)) {
                            // A lone pid parameter returns here with type gotoPreview, before the
                            // user checks that would otherwise return null.
                            return params;
                        }
                    }
                }

                params.bookType = map.get("booktype");
            }

            // These reads run for both needLogin values and overwrite earlier values, storing null
            // for absent keys.
            params.userId = map.get("uid");
            params.userName = map.get("un");
            params.userPassword = map.get("up");
            params.loginType = map.get("login_type");
            params.nickName = map.get("nn");
            // 外部浏览器跳转首先需要登录,如果没有用户名、密码和昵称,则不进行任何处理
            if (TextUtils.isEmpty(params.userName) && TextUtils.isEmpty(params.userPassword) && TextUtils.isEmpty(params.nickName)) {
                // With no un, up or nn there is nothing to log in with, so null is returned; the
                // flag changes made earlier stay in place.
                return null;
            }
            String nickNameParam = "";
            try {
                // A null or badly encoded nn throws inside decode and is caught, leaving
                // nickNameParam empty so the fallbacks below apply.
                nickNameParam = URLDecoder.decode(params.nickName, "UTF-8");
                // 对服务端返回的昵称进行去掉特殊字符的处理
                nickNameParam = AppUtils.htmlToText(nickNameParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // login_type maps to loginChannel as follows: 1 to "4", 5 to "2", 6 to "5", anything
            // else to "1". Example: login_type=6 with an empty nn sets channel "5" and nickname
            // "WEIXIN-CONNECT". An empty login_type leaves loginChannel unchanged, and a
            // non-numeric one throws.
            if (!TextUtils.isEmpty(params.loginType)) {
                final int loginType = Integer.parseInt(params.loginType);
                switch (loginType) {
                    case 1:
                        if (TextUtils.isEmpty(nickNameParam)) {
                            nickNameParam = "WEIBO-CONNECT";
                        }
                        params.loginChannel = "4"; // 登录渠道： 4：新浪， 2：qq, 5:微信,
                        // 默认：1

                        break;
                    case 5:// QQ
                        if (TextUtils.isEmpty(nickNameParam)) {
                            nickNameParam = "QQ-CONNECT";
                        }

                        params.loginChannel = "2"; // 登录渠道： 4：新浪， 2：qq, 5:微信,
                        // 默认：1
                        break;
                    case 6: // 微信
                        if (TextUtils.isEmpty(nickNameParam)) {
                            nickNameParam = "WEIXIN-CONNECT";
                        }

                        params.loginChannel = "5"; // 登录渠道： 4：新浪， 2：qq, 5:微信,
                        // 默认：1
                        break;
                    default:
                        if (TextUtils.isEmpty(nickNameParam)) {
                            nickNameParam = params.userName;
                        }

                        // 默认不是三方平台登录
                        params.loginChannel = "1"; // 登录渠道： 4：新浪， 2：qq, 5:微信,
                        // 默认：1
                        break;
                }
            }

            UserAccountManager accountManager = new UserAccountManager(context);

            //没有同步账户信息,自动登陆
            if (!accountManager.syncUserInfo()) {
                // With no synced account, the login screen is started with the URL credentials and
                // no NEW_TASK flag. Android then requires context to be an Activity.
                Logger2.log("openin", "未登录");
                openLogin(false);
            } else {
                // A missing uid also counts as a mismatch. The cancel text names the current
                // account by the channel code stored in userCity, using the same 2, 4 and 5 codes
                // as loginChannel. An empty userCity gives an empty cancel label.
                if (TextUtils.isEmpty(params.userId) || !params.userId.equals(accountManager.userAddress)) {
                    Logger2.log("openin", "用户名不一致");
                    // Undoes the isNeedCloud flag set at entry when the link's account differs
                    // from the current one.
                    DocinApplication.getInstance().isNeedCloud = false;
                    String accountDesc = "";
                    String userNameLabel = AppUtils.htmlToText(CloudSettings.desKey.decrypt(accountManager.userMail));
                    if (!TextUtils.isEmpty(accountManager.userCity)) {
                        // 出现不在同一个用户里面，弹框提示是否离开当前，根据渠道进行相关描述
                        int type = Integer.parseInt(accountManager.userCity);
                        switch (type) {
                            case 2:
                                accountDesc = "不，仍使用当前QQ账号\n" + userNameLabel;
                                break;

                            case 4:
                                accountDesc = "不，仍使用当前新浪微博账号\n" + userNameLabel;
                                break;

                            case 5:
                                accountDesc = "不，仍使用当前微信账号\n" + userNameLabel;
                                break;

                            default:
                                accountDesc = "不，仍使用当前示例账号\n";
                                // Plain accounts show the decrypted mail, or the decrypted user
                                // name when the mail label is empty.
                                accountDesc += TextUtils.isEmpty(userNameLabel) ? AppUtils.htmlToText(CloudSettings.desKey.decrypt(accountManager.userName)) : userNameLabel;
                                break;
                        }
                    }
                    showTipDialog(nickNameParam, accountDesc);
                }
            }

            return params;
        }
    }

    public void openLoginFromUrl(String dataString, String openMode) {
        Map<String, String> map;
        if (!TextUtils.isEmpty(dataString) && dataString.contains("docinbookiphone://")) {
            if (!dataString.startsWith("docinbookiphone://")) {
                dataString = dataString.substring(dataString.indexOf("docinbookiphone://"));
            }

            map = UrlParamUtils.getUrlParam(dataString);

            if (map.size() == 0) {
                return;
            }
        } else {
            return;
        }

        Intent intent = new Intent(context, NormalLoginActivity.class);
        intent.putExtra("openin_login_frombrower", true);
        intent.putExtra("openin_login_username", map.get("un"));
        intent.putExtra("openin_login_password", map.get("up"));
        intent.putExtra("openin_login_uid", map.get("uid"));
        intent.putExtra("openin_login_channel", "1");
        if (!TextUtils.isEmpty(openMode)) {
            intent.putExtra("openin_login_after", openMode);
        }

        context.startActivity(intent);

    }

    /**
     * 到登录界面(自动登录)
     *
     * @param setFlag 是否需要设置Intent.FLAG_ACTIVITY_NEW_TASK
     */
    public void openLogin(boolean setFlag) {
        Intent intent = new Intent(context, NormalLoginActivity.class);
        // setFlags replaces all intent flags with NEW_TASK, which Android requires when context is
        // not an Activity.
        if (setFlag) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("openin_login_frombrower", true);
        intent.putExtra("openin_login_username", params.userName);
        intent.putExtra("openin_login_password", params.userPassword);
        intent.putExtra("openin_login_channel", params.loginChannel);
        intent.putExtra("openin_login_uid", params.userId);

        context.startActivity(intent);
        // When started from the scan screen, that screen is closed once login has been launched.
        if (context instanceof DocinQrCodeScanActivity) {
            ActivityTransition.closeActivity((DocinQrCodeScanActivity) context);
        }
    }

    /**
     * 提示外部传入的账号与当前登录账号不一致
     *
     * @param name       提示内容
     * @param cancelText 不切换账号按钮的文字
     */
    public final void showTipDialog(final String name, String cancelText) {
        if (context == null) {
            return;
        }

        Activity activity = null;
        // A non-Activity context passes a null activity to VerifyDialogs.
        if (context instanceof Activity) {
            activity = ((Activity) context);
        }

        dialog = VerifyDialogs.showInfoDialog(activity, "温馨提示", name, "确定");
        TextView textView;
        // Rebuilds the info dialog into a two-button warning. The info views and the single-button
        // views are hidden, the error title and content are shown with name, and btn_layout is
        // made visible.
        dialog.findViewById(R.id.info_title).setVisibility(View.GONE);
        dialog.findViewById(R.id.error_title).setVisibility(View.VISIBLE);
        textView = (TextView) dialog.findViewById(R.id.error_content);
        textView.setVisibility(View.VISIBLE);
        textView.setText(name);
        dialog.findViewById(R.id.info_content).setVisibility(View.GONE);
        dialog.findViewById(R.id.content_layout).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_common_onebtndialog_ok_btn).setVisibility(View.GONE);

        dialog.findViewById(R.id.btn_layout).setVisibility(View.VISIBLE);

        // 切换账号
        Button ok = (Button) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching account moves DocinHomeActivity to the personal tab, then sends the
                // autoLogoutAction broadcast with extras marking it as coming from the browser.
                dialog.dismiss();

                if (context instanceof DocinHomeActivity) {
                    // 切换到个人中心标签
                    ((DocinHomeActivity) context).tabView.setChecked(BottomTabLayout.TabType.PERSONAL);
                }

                Intent autoLogout = new Intent(PersonalMainFragment.autoLogoutAction);
                autoLogout.putExtra("openin_personalcenter_frombrowser", true);
                autoLogout.putExtra("openin_personalcenter_userinfo_error", false);
                context.sendBroadcast(autoLogout);
            }
        });

        // 不切换账号
        Button cancle = (Button) dialog.findViewById(R.id.cancel);
        cancle.setText(cancelText);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Keeping the current account only closes the dialog, plus the scan screen when
                // that screen is the context.
                dialog.dismiss();
                if (context instanceof DocinQrCodeScanActivity) {
                    ActivityTransition.closeActivity((DocinQrCodeScanActivity) context);
                }
            }
        });

    }
    /**
     * Must be called before parseOpenInUrl, which reads this field.
     */
    public void setUrl(String url){
        this.url = url;
    }
}
