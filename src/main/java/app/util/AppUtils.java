/*
 * Collects static helpers used across the app: screen metrics cached in static fields on first
 * read, bitmap scaling and saving, HTML entity cleanup, phone number checks, and package and
 * device lookups. The download-limit and account-binding prompts first check login through
 * UserAccountManager.syncUserInfo and open the phone login screen when that fails. Otherwise they
 * pick a dialog from the user's VIP state or from the download failure reason, using texts held in
 * fields of the application instance. Unread message counts flow from fetchAppMessages, which
 * prepends server messages to the application's list, through notifyUnreadMessages to
 * broadcastUnreadCount, which sends the count as a broadcast on the UI thread.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.pelvetor.bookshop.charge.ui.PurcharseVipActivity;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.broadcast.DocumentPurchaseReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.QrCodeScanDocReceiver;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.activity.PhoneLoginActivity;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import download2.DownloadTask2;
import download2.DownloadListener;
import download2.NameValuePair;
import app.download3.PreviewLauncher;
import app.model2.DeviceInfo;
import app.model3.UserMessage;
import app.model3.UserProfile;
import app.startup.DomainController;
import app.statistics.AnalyticsEvents;
import app.vip.VipConstants;
import util.AppContext;
import util.Logger;
import util.Logger2;
import util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class AppUtils {
    /**
     * Screen metrics cached by getDensity, getScreenWidth and getScreenHeight, with zero meaning
     * not yet read. dpToPxValue and reportDeviceInfo read these fields directly, so they see zero
     * until a getter or other code has filled them.
     */
    public static float density;
    public static int screenWidth, screenHeight;
    public static String[] unsupportedModels = new String[]{"Nexus 7", "昂达MID-VI10"};

    public static void openMarket(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Intent openBrowstIntent = new Intent(Intent.ACTION_VIEW);
                openBrowstIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                if (openBrowstIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(openBrowstIntent);
                }
            }
        } catch (Exception aE) {
            ToastUtil.show("");
        }
    }

    /**
     * 启动应用页面硬件加速
     *
     * @param activity 需要开启硬件加速的页面activity
     */
    public static void enableHardwareAcceleration(Activity activity) {
        // Sets the window-level hardware acceleration flag, passing the flag as its own mask so no
        // other window flags change.
        Logger2.debug("api", "VERSION.SDK_INT: " + Build.VERSION.SDK_INT);

        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * Replaces entities one after another in a fixed order. &amp; is handled last so an escaped
     * entity keeps one level of escaping: "&amp;lt;" becomes "&lt;", not "<". Four spaces become a
     * tab and <br> becomes CRLF; null or empty input returns "".
     */
    public static String htmlToText(String ss) {
        String text = "";
        if (TextUtils.isEmpty(ss)) {
            return "";
        }
        text = ss.replace("&lt;", "<");
        text = text.replace("    ", "	");
        text = text.replace("&nbsp;", " ");
        text = text.replace("&acute;", "'");
        text = text.replace("&quot;", "\"");
        text = text.replace("<br>", "\r\n");

        text = text.replace("&#40;", "(");
        text = text.replace("&#41;", ")");
        text = text.replace("&#42;", "*");
        text = text.replace("&#43;", "+");
        text = text.replace("&#44;", ",");
        text = text.replace("&#45;", "-");
        text = text.replace("&#46;", ".");
        text = text.replace("&#47;", "/");
        text = text.replace("&#48;", "0");
        text = text.replace("&amp;", "&");
        return text;
    }

    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        // Writes the bitmap as a JPEG at quality 60 into the cache directory, creating the
        // directory if needed and naming the file by the current time in milliseconds, then
        // broadcasts a media scan for the file. The result is compress's success flag, and an
        // IOException returns false. The scan broadcast goes out whenever no exception is thrown,
        // even when compress reports failure.
        if (bitmap == null) {
            return false;
        }
        String saveDir = CloudSettings.cacheDir;
        File dir = new File(saveDir);
        if (!dir.exists())
            dir.mkdirs();
        boolean isSuccess = false;
        File file = new File(dir, System.currentTimeMillis() + ".jpg");// 将要保存图片
        try {
            FileOutputStream out = new FileOutputStream(file);
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);// 把数据写入文件
            out.flush();
            out.close();
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (isSuccess)
            return true;
        else
            return false;
    }

    /*
     * 显示下载达到上限时dialog
     */
    public static Dialog showDownloadLimitDialog(final Activity activity, boolean withPurchaseHint) {
        // Returns null without a dialog when the activity is null or the user is not logged in; in
        // the second case the phone login screen opens. The Plus check comes first: non-Plus users
        // get an offer leading to the Plus product list, so only Plus users reach the VIP branch.
        // A Plus VIP sees a purchase prompt, or a plain info dialog when withPurchaseHint is
        // false; a Plus user who is not a VIP always sees the purchase prompt. In both prompts,
        // cancel opens the document whose id is bookDownloadLimitId.
        if (activity == null) {
            return null;
        }

        Dialog dialog = null;

        int bookDownloadLimit = DocinApplication.getInstance().bookDownloadLimit;
        String bookDownloadLimitMsg = DocinApplication.getInstance().bookDownloadLimitMsg;
        final String bookDownloadLimitId = DocinApplication.getInstance().bookDownloadLimitId;

        UserProfile userAccountInfo = DocinApplication.getInstance().getUserAccountInfo();
        Logger2.print(userAccountInfo);
        boolean isVip = userAccountInfo.isIsvip();
        if (new UserAccountManager(activity).syncUserInfo()) {
            if (!userAccountInfo.isPlusVip()) { // 非plus，提示是否看看
                AnalyticsEvents.onEvent(activity, "Y_PlusVip_FreeDownloadLimit_See_Load",
                        "Plus免费下载-达上限去看看页载入");

                dialog = VerifyDialogs.showTwoButtonDialog(new VerifyDialogs.DialogButtonListener() {

                    @Override
                    public void onOKBtn(Dialog dialog) {
                        dialog.dismiss();
                        VipConstants.vipFlag = true;
                        Intent intent = new Intent(activity, PlusVipProductsActivity.class);
                        ActivityTransition.startActivityAnimated(intent, activity);
                        AnalyticsEvents.onEvent(activity, "Y_PlusVip_Buy_Enter_FreeDownloadLimit_See_Click",
                                "Plus开通入口-免费下载达上限去看看点击");
                    }

                    @Override
                    public void onCancelBtn(Dialog dialog) {
                        dialog.dismiss();
                    }
                }, activity, "今日下载已达上限，开通Plus会员可不限量下载，更享受以下特权：", "", "");
            } else if (isVip) { // vip status
                if (withPurchaseHint) {
                    AnalyticsEvents.onEvent(activity, "Y_Document_VIP_Hint_Purchase_Load", "");
                    dialog = VerifyDialogs.showOkCancelDialogWithIcon(new VerifyDialogs.DialogButtonListener() {
                        @Override
                        public void onOKBtn(Dialog dialog) {
                            dialog.dismiss();
                            PurcharseVipActivity.startPurcharseVipActivity(activity);
                        }

                        @Override
                        public void onCancelBtn(Dialog dialog) {
                            dialog.dismiss();
                            BookMetaInfo.openDocumentUnlessPreview(activity, bookDownloadLimitId, 1, new PreviewLauncher.DefaultPreviewLauncher());
                        }
                    }, activity, "", bookDownloadLimitMsg, "", "");
                } else {
                    dialog = VerifyDialogs.showInfoDialog(activity, "", bookDownloadLimitMsg, "");
                }
            } else {
                AnalyticsEvents.onEvent(activity, "Y_Document_VIP_Hint_Purchase_Load", "");
                dialog = VerifyDialogs.showOkCancelDialogWithIcon(new VerifyDialogs.DialogButtonListener() {
                    @Override
                    public void onOKBtn(Dialog dialog) {
                        dialog.dismiss();
                        PurcharseVipActivity.startPurcharseVipActivity(activity);
                    }

                    @Override
                    public void onCancelBtn(Dialog dialog) {
                        dialog.dismiss();
                        BookMetaInfo.openDocumentUnlessPreview(activity, bookDownloadLimitId, 1, new PreviewLauncher.DefaultPreviewLauncher());
                    }
                }, activity, "", bookDownloadLimitMsg, "", "");
            }
        } else {
            Intent intent = new Intent(activity, PhoneLoginActivity.class);
            ActivityTransition.startActivityWithAnim(intent, activity);
        }

        return dialog;
    }

    public static void showAccountBindingHint(final Activity activity, DownloadListener.DownloadFailReason reason) {
        // Requires a logged-in user; otherwise the phone login screen opens. The reason picks the
        // dialog: NotBindPhone and VerifyPhone open the phone verification dialog, VerifyImgCode
        // the image code dialog, and ServerHintInfo an info dialog. Any other reason shows
        // nothing. A non-empty server message in bookDownloadLimitMsg replaces the built-in text.
        if (activity == null) {
            return;
        }
        if (new UserAccountManager(activity).syncUserInfo()) {
            String downloadLimitMessage = DocinApplication.getInstance().bookDownloadLimitMsg;
            if (DownloadListener.DownloadFailReason.NotBindPhone
                    .equals(reason)
                    || DownloadListener.DownloadFailReason.VerifyPhone
                    .equals(reason)) {
                String okButtonText = "";
                String cancelButtonText = "";
                final String title = "";
                String message = "";
                if (TextUtils.isEmpty(downloadLimitMessage)) {
                    message = "依据《网络安全法》，为保障您的账户安全和正常使用，请在下载文档前尽快完成手机号绑定！";
                } else {
                    message = downloadLimitMessage;
                }
                // VerifyPhone shares the binding branch but switches the default text from binding
                // the phone to verifying it; a server message still takes priority.
                if (DownloadListener.DownloadFailReason.VerifyPhone
                        .equals(reason)) {
                    if (TextUtils.isEmpty(downloadLimitMessage)) {
                        message = "依据《网络安全法》，为保障您的账户安全和正常使用，请在下载文档前尽快完成手机号验证！";
                    } else {
                        message = downloadLimitMessage;
                    }
                    cancelButtonText = "";
                }
                VerifyDialogs.showPhoneVerifyDialog(activity, title, message,
                        okButtonText, cancelButtonText, reason);
            } else if (DownloadListener.DownloadFailReason.VerifyImgCode
                    .equals(reason)) {
                String title = "";
                VerifyDialogs.showImageVerifyDialog(activity, title, null,
                        reason);
            } else if (DownloadListener.DownloadFailReason.ServerHintInfo
                    .equals(reason)) {
                String title = "";
                String message;
                if (TextUtils.isEmpty(downloadLimitMessage)) {
                    message = "";
                } else {
                    message = downloadLimitMessage;
                }

                VerifyDialogs.showInfoDialog(activity, title, message,
                        "");
            }
        } else {
            Intent intent = new Intent(activity, PhoneLoginActivity.class);
            ActivityTransition.startActivityWithAnim(intent, activity);
        }
    }

    /**
     * 缩放bitmap
     *
     * @param bitmap 原始图片
     * @param dstW   目标宽度
     * @param dstH   目标高度
     * @return 缩放后的图片
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int dstW, int dstH) {
        // Scales width and height independently, so the aspect ratio is not kept: going from
        // 200x100 to 100x100 uses scaleX 0.5 and scaleY 1.0. Filtering is on, and an
        // OutOfMemoryError is swallowed so the method returns null.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        float scaleX = dstW / (float) w;
        float scaleY = dstH / (float) h;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY); //长和宽放大缩小的比例
        Bitmap resizeBitmap = null;
        try {
            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return resizeBitmap;
    }

    public static boolean isPatternMatch(String str) {
        Pattern pattern = Pattern
                .compile("");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static void updateKingsoftAvailability() {
        // A version code above 226 sets the application's availability flag to false; a package
        // that is missing, or an older version, sets it to true.
        PackageInfo packageInfo = getPackageInfoSafe("com.kingsoft");
        if (packageInfo != null && packageInfo.versionCode > 226) {
            DocinApplication.getInstance().isKingsoftAvailable = false; // 新版WPS不再可用
        } else {
            DocinApplication.getInstance().isKingsoftAvailable = true;
        }
    }

    public static boolean validatePhoneNumber(String phoneNum, boolean showToast) {
        // Checks run in order, each with its own toast when showToast is true: blank input first,
        // then a length other than 11 or a first character other than 1, then digits only.
        // parseLong rejects letters and spaces, and the leading-1 check rules out a sign, so
        // "10000000000" passes while "1000000000a" fails. Eleven digits always fit in a long.
        if ("".equals(phoneNum) || "".equals(phoneNum.trim())) {
            if (showToast) {
                ToastUtil.show("请输入手机号码");
            }

            return false;
        } else if (phoneNum.length() != 11 || !phoneNum.startsWith("1")) {
            if (showToast) {
                ToastUtil.show("你输入的是一个无效的手机号码");
            }

            return false;
        }

        try {
            Long.parseLong(phoneNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            if (showToast) {
                ToastUtil.show("手机号码只能包含数字");
            }

            return false;
        }

        return true;
    }

    public static Map<String, String> getDeviceInfoMap() {
        // Starts with the app's version name and code, then uses reflection to add every declared
        // field of android.os.Build under its own name, read as a static value. A field is skipped
        // when reading it or calling toString throws, for example when its value is null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("versionName", Logger2.getVersionName(AppContext.getContext()));
        map.put("versionCode", String.valueOf(Logger2.getVersionCode(AppContext.getContext())));

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                map.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    public static String findBuildField() {
        // Scans Build's declared fields and returns the string value of the first field whose name
        // equals the compared literal, or null when none matches. A read error on one field moves
        // on to the next.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String fieldName = field.getName();
                if (fieldName.equals("")) {
                    return field.get(null).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Result of buildUrlBean: the original URL's host, the address chosen for it, and the URL with
     * that host replaced by the address when one was found.
     */
    public static class UrlBean {
        public String hostName;
        public String ipAddress;
        public String url;

        @Override
        public String toString() {
            return "[UrlBean: url=" + url + ", hostName=" + hostName
                    + ", ipAddress=" + ipAddress + "]";
        }

    }

    /**
     * 当前密度下，dp值转px，整型
     */
    public static int dpToPxValue(float dp) {
        // Rounds half up for positive values: 10 dp at density 2.75 is 27.5 px, plus 0.5 gives
        // 28.0, which casts to 28. Uses the density field exactly as stored.
        float px = dp * density;
        //四舍五入
        return (int) (px + 0.5);
    }

    public static boolean isEncodingRoundTrip(String str, String encoding) {
        try {
            // True only when encoding the string with the charset and decoding it again gives back
            // the same string. Characters the charset cannot represent are replaced, so "é" in
            // US-ASCII comes back as "?" and the result is false. An unknown charset name also
            // gives false.
            return str.equals(new String(str.getBytes(encoding), encoding));
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * 解析域名到ip地址
     *
     * @param host 域名
     * @return ip地址, 失败返回""
     */
    public static String resolveHostAddress(String host) {
        String ip = "";
        try {
            // Blocking DNS lookup. Only UnknownHostException is caught and yields ""; other
            // exceptions reach the caller.
            InetAddress byName = InetAddress.getByName(host);
            ip = byName.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ip;
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen size bits and counts large and xlarge layouts as tablets.
        return ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * 获取APP Message消息列表
     */
    public static void fetchAppMessages(final Context context) {
        // The pair-list callback inserts the fetched messages at the head of the application's
        // message list, so the newest server messages come first. The pair callback passes its
        // content as the lastTime value. Both paths then recompute and broadcast the unread count.
        if (context == null) return;
        BookStoreApi api = BookStoreApi.getInstance();
        api.getSystemMessage(new Callback2.PairListCallback() {

            @Override
            public void onPairList(String lastTime, ArrayList<UserMessage> mMsgInfos) {
                if (mMsgInfos.size() > 0) {
                    DocinApplication.getInstance().mAppMsgInfos.addAll(0, mMsgInfos);
                }

                notifyUnreadMessages(lastTime, context);
            }

            @Override
            public void onPair(String title, String content) {
                notifyUnreadMessages(content, context);
            }
        });
    }

    public static int getPortraitHeight() {
        // Returns the cached height in portrait and the cached width otherwise; getLandscapeHeight
        // does the reverse. The cached values are read from the display once and are not refreshed
        // on rotation.
        int orientation = AppContext.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return getScreenHeight();
        }

        return getScreenWidth();
    }

    /**
     * 创建携带文件Uri的intent
     */
    public static Intent createFileIntent(Context context, String filePath, String mineType, String action) {
        File shareFile = new File(filePath);
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppContext.getFileProviderAuthority(), shareFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(shareFile);
        }
        if (TextUtils.isEmpty(mineType)) {
            intent.setData(uri);
        } else {
            intent.setDataAndType(uri, mineType);
        }
        return intent;
    }


    /**
     * 当前屏幕密度
     */
    public static float getDensity() {
        // Reads the display density on first use and caches it, with zero as the not-yet-read
        // marker; the two screen-size getters below work the same way.
        if (density == 0) {
            density = AppContext.getResources().getDisplayMetrics().density;
        }

        return density;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            screenHeight = AppContext.getResources().getDisplayMetrics().heightPixels;
        }

        return screenHeight;
    }

    public static int getLandscapeHeight() {
        int orientation = AppContext.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return getScreenWidth();
        }

        return getScreenHeight();
    }

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            screenWidth = AppContext.getResources().getDisplayMetrics().widthPixels;
        }

        return screenWidth;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns it in pixels.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    public static UrlBean buildUrlBean(String urlString) {
        // Maps the URL's host to an address: known hosts take theirs from DomainController, and
        // any other host is resolved through DNS. When an address is found, only the first
        // occurrence of the host text in the URL is replaced. Both the host and the address are
        // quoted, so dots and dollar signs are taken literally. A malformed URL, or any other
        // exception, leaves the URL unchanged.
        DomainController domainController = new DomainController();

        UrlBean bean = new UrlBean();
        bean.url = urlString;

        try {
            URL url = new URL(urlString);
            bean.hostName = url.getHost();
            if ("".equals(bean.hostName)) {
                bean.ipAddress = domainController.getWwwHost();
            } else if ("".equals(bean.hostName)) {
                bean.ipAddress = domainController.getDefaultIp();
            } else if ("upload.reader.example".equals(bean.hostName)) {
                bean.ipAddress = domainController.getUploadHost();
            } else if ("files2.books.example".equals(bean.hostName)) {
                bean.ipAddress = domainController.getDdHost();
            } else if ("mobile.reader.example".equals(bean.hostName)) {
                bean.ipAddress = domainController.getMobileHost();
            } else {
                bean.ipAddress = resolveHostAddress(bean.hostName);
            }
            if (!TextUtils.isEmpty(bean.ipAddress)) {
                bean.url = urlString.replaceFirst(Pattern.quote(bean.hostName), Matcher.quoteReplacement(bean.ipAddress));
            }

        } catch (Exception e) {
            bean.url = urlString;
        }

        Logger.error("" + bean.url + "" + bean.hostName + "" + bean.ipAddress);
        return bean;
    }

    public static void broadcastUnreadCount(String lastTime, final Context context) {
        // Counts messages whose read flag is false, but reports -1 instead when lastTime is empty.
        // When the message list is empty nothing is broadcast at all. The broadcast is posted to
        // the UI thread with the final count captured in a final local.
        int msgCount = 0;

        if (DocinApplication.getInstance().mAppMsgInfos.size() > 0) {
            for (UserMessage msg : DocinApplication.getInstance().mAppMsgInfos) {
                if (msg.read == false) {
                    msgCount++;
                }
            }
            if (TextUtils.isEmpty(lastTime)) {
                msgCount = -1;
            }

            final int count = msgCount;
            AppContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    QrCodeScanDocReceiver.sendScanBroadcastWithData(
                            context,
                            QrCodeScanDocReceiver.VALUE_TWO, count);
                }
            });
        }
    }

    public static void startBookDownload(BookMetaInfo selectedBookInfo) {
        // Builds a task from the book's download URL, its directory name and its book name, and
        // sets its downloaded size to the size computed for the book's file. The task is then
        // added to the application's download manager, followed by a download notification
        // broadcast.
        DownloadTask2 task = new app.download4.DownloadTask2(selectedBookInfo.getDownloadUrl(), NameValuePair.createList(selectedBookInfo.getDirName(), ""),
                selectedBookInfo.getBookName());
        task.setDownloadedSize(selectedBookInfo.computeFileSize());
        DocinApplication.getInstance().mBookDownloadManager.addTask(task);

        DocumentPurchaseReceiver.sendDownloadNotify();
    }

    public static void hideDialogKeyboard(Activity actx, Dialog dlg) {
        if (dlg != null) {
            // peekDecorView returns null when the window has no decor yet, and the token is null
            // when the view is not attached; the keyboard is hidden only when both exist.
            View focusView = dlg.getWindow().peekDecorView();
            if (null != focusView && null != focusView.getWindowToken()) {
                InputMethodManager imm = (InputMethodManager) actx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    public static void hideKeyboard(Activity actx) {
        View focusView = actx.getWindow().peekDecorView();
        if (null != focusView && null != focusView.getWindowToken()) {
            InputMethodManager imm = (InputMethodManager) actx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public static void reportDeviceInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", "android");
            // Width and height are joined with nothing between them, so 1080 and 1920 give
            // "10801920". The cached fields are used as they are and may still be zero.
            jsonObject.put("screen", screenWidth + "" + screenHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceInfo.getInstannce().fillObject(jsonObject);
    }

    /**
     * 安全获取已安装应用的包信息，失败返回null
     */
    public static PackageInfo getPackageInfoSafe(String packageName) {
        // An empty name gives null, and so does a package that is not installed, since
        // getPackageInfo throws for it.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager packageManager = DocinApplication.getInstance().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo;
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isBuildFieldEmpty() {
        // TextUtils.equals treats null and an empty string as different, so when no field matches
        // the result is false.
        return TextUtils.equals("", findBuildField());
    }

    public static void notifyUnreadMessages(String lastTime, Context context) {
        // Thin delegate called by both message-fetch callbacks.
        broadcastUnreadCount(lastTime, context);
    }
}
