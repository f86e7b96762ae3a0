/*
 * Handles the buttons of the text-selection popup shown over a PDF page. onClick maps each view id
 * to a ClickDispatch method that copies, shares, searches, looks up, recolours, annotates or
 * deletes. Every action reads the same state on the displayed page view: mSelectBox for a live
 * text selection, or mSelectedDigestIndex for a tapped highlight, with the live selection checked
 * first. Dictionary lookups go through one static engine field that PluginDownloadReceiver also
 * uses; the receiver rebuilds the engine and reruns the lookup once the dictionary plugin download
 * succeeds. setPopWindow has to be called before buttons are handled, and release drops the
 * references afterwards.
 */
package com.pelvetor.mupdf;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelvetor.bookreader.readview.SelectionPopup;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.plugin.DocinPluginActivity;
import com.pelvetor.newshelf.plugin.PluginDownloader;
import com.kingsoft.iciba.sdk2.KSCibaEngine;
import com.kingsoft.iciba.sdk2.interfaces.IKSCibaQueryResult;
import com.zenvivel.mmbookreader.InputNoteActivity;
import com.zenvivel.mmbookreader.ShareActivity;

import app.cloud.CloudSettings;

import app.account.UserAccountManager;

import app.share.WeChatShare;

import app.util.AppUtils;
import app.util.ReaderPrefs;
import app.util.StringUtils2;
import app.util.VerifyDialogs;

import app.plugin.DictResourceChecker;

import app.download6.DownloadTask2;

import app.common.util.ActivityTransition;

import util.AppContext;
import util.Logger2;
import util.NetworkUtils;
import util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书页弹出窗口的相关响应处理
 */
public class PopWindowListener implements View.OnClickListener {
    //弹出窗口对象
    private SelectionPopup popWindow;
    /**
     * Created once per listener; onClick forwards every button to it, so its methods share this
     * listener's fields.
     */
    private ClickDispatch mClickDispatch = new ClickDispatch();
    /**
     * muPDFCore, mDocView, mBookId and muPDFActivity are filled in only when the constructor gets
     * a MuPDFActivity. With any other Context they keep their defaults, and the page actions read
     * mDocView without a null check, so they expect a MuPDFActivity context.
     */
    private MuPDFCore muPDFCore;
    private MuPDFReaderView mDocView;
    /**
     * Plugin preference store; dictInstall sets its auto-download-blocked flag.
     */
    private ReaderPrefs mDocinPluginSpUtil;
    private Context context;
    public MuPDFActivity muPDFActivity;
    private DigestPDF digestPDF;

    private boolean isFlashOpen;

    /**
     * Book id stamped on each new DigestPDF built by changeColor and note.
     */
    private long mBookId;

    //金山词霸公司ID
    private static final long mCompanyID = 65683698L;

    // 金山词霸
    private static KSCibaEngine mKsCibaEngine;

    /**
     * Bound to the thread that creates the listener; lookup results are posted through it so the
     * popup is updated on that thread.
     */
    private Handler mCiBaHandler = new Handler();


    public PopWindowListener(Context context) {
        this.context = context;
        if (context instanceof MuPDFActivity) {
            muPDFActivity = (MuPDFActivity) context;
            muPDFCore = muPDFActivity.getCore();
            mBookId = muPDFActivity.bookId;
            mDocView = muPDFActivity.mDocView;
        }
        mDocinPluginSpUtil = DocinApplication.getInstance().getDocinPluginSpUtil();

        AppUtils.updateKingsoftAvailability();
        if (DocinApplication.getInstance().isKingsoftAvailable) {
            initKSEngine();
        }
    }

    /**
     * Rows of the share list; each row holds the keys "image" and "title", which the SimpleAdapter
     * binds to the icon and title views. share rebuilds both fields on every call.
     */
    public ArrayList<HashMap<String, Object>> listItem;
    public SimpleAdapter listItemAdapter;

    //增加一项
    private void addItem(int pID, String pDesc) {
        // listItem and listItemAdapter must already exist, as share ensures before its two calls;
        // each added row is followed by a notify so the list redraws.
        HashMap<String, Object> item1 = new HashMap<String, Object>();
        item1.put("image", pID);
        item1.put("title", pDesc);
        listItem.add(item1);
        listItemAdapter.notifyDataSetChanged();                //数据更新，更新列表
    }

    //各按钮响应调度器
    public class ClickDispatch {
        private ClickDispatch() {}

        //变色
        public void changeColor(int lineColor) {
            PageView docView = (PageView) mDocView.getDisplayedView();
            if (docView.mSelectBox != null) {
                DigestPDF temp = new DigestPDF(mBookId, docView.mPageNumber);
                List<RectF> reactFs = new ArrayList<RectF>();
                String content = muPDFCore.getSelectContent();
                // Each rectangle is copied into a new RectF, so the stored highlight shares no
                // objects with hkRectsInFile; multiplying by 1.0f leaves the values unchanged.
                for (RectF rectF : docView.hkRectsInFile) {
                    reactFs.add(new RectF(rectF.left * 1.0f, rectF.top * 1.0f,
                            rectF.right * 1.0f, rectF.bottom * 1.0f));
                }
                // Empty selection text creates no highlight, but the popup is still hidden and the
                // selection cleared below.
                if (!TextUtils.isEmpty(content)) {
                    temp.content = content;
                    temp.lines.addAll(reactFs);
                    temp.lineColor = lineColor;
                    temp.accountId = getAccountId();
                    // createTime and modifyTime read the clock separately, so they can differ by a
                    // millisecond.
                    temp.createTime = getCurSysTime();
                    temp.modifyTime = getCurSysTime();
                    temp.isDelete = 0;
                    temp.isNeedUpload = 1;
                    temp.add(docView);
                }
                popWindow.hide();
                docView.deselectText();
            } else if (docView.mSelectedDigestIndex >= 0) {
                DigestPDF digestPDF = docView.getDigestPDFs().get(docView.mSelectedDigestIndex);
                digestPDF.lineColor = lineColor;
                digestPDF.modifyTime = getCurSysTime();
                digestPDF.isNeedUpload = 1;
                digestPDF.update(docView);
            }
        }

        /**
         * 复制：把选中文字放到 剪切板
         */
        public void copy() {
            String argContent = getSelectContent();
            // With nothing selected it returns before touching the popup, so the popup stays open.
            if (TextUtils.isEmpty(argContent)) {
                return;
            }
            // The older android.text.ClipboardManager is used; setText stores the selection as
            // plain text.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(argContent);

            ToastUtil.showShort("已保存到剪贴板");
            dismissPop();
        }

        /**
         * 查看字典内容
         */
        public void dict() {
            String content = getSelectContent();
            // Availability is rechecked on each lookup. When the dictionary is unavailable, the
            // popup's online translation handles the text and the engine is left alone.
            content = StringUtils2.trimTrailingPunctuation(content);
            AppUtils.updateKingsoftAvailability();
            //英文词典不可用
            if (!DocinApplication.getInstance().isKingsoftAvailable) {
                popWindow.setSelectedText(content);
                popWindow.requestOnlineTranslate();
                return;
            }

            // Any running search is stopped and the engine dropped, so each lookup below runs on a
            // freshly created engine.
            if (mKsCibaEngine != null) {
                mKsCibaEngine.stopCurrentWordSearch();
                // 将mKsCibaEngine置空，后面按需重新初始化
                mKsCibaEngine = null;
            }

            // A true result is treated as needing installation: the popup shows its install view
            // and no lookup runs.
            if (DictResourceChecker.getInstance().checkCibaDict()) {
                popWindow.setInstallViewVisible(true);
                popWindow.showTranslateState(false, true);
            } else {
                if (mKsCibaEngine == null) {
                    initKSEngine();
                }

                // Text that is empty after trimming leaves the translate state unchanged and
                // starts no search.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                popWindow.setInstallViewVisible(false);
                popWindow.showTranslateState(true, false);
                popWindow.setSelectedText(content);
                // The result is delivered to iksCibaQueryResult, which posts it through
                // mCiBaHandler to the popup.
                mKsCibaEngine.startSearchWord(content, 2, iksCibaQueryResult);
            }
        }

        /**
         * Starts the dictionary download only when checkCibaDict reports it is needed and no
         * cached task exists for plugin "114", so taps during a running download start nothing. On
         * a mobile network it asks through hintNetWorkEnvironment and returns before the
         * auto-download flag is set.
         */
        public void dictInstall() {
            DocinApplication docinApplication = DocinApplication.getInstance();
            DownloadTask2 downloadTask = docinApplication.getPluginDownloadTaskFromCache("114");
            // 词典需要安装，且当前没有下载任务
            if (DictResourceChecker.getInstance().checkCibaDict()
                    && downloadTask == null) {
                // 非wifi网络
                if (NetworkUtils.isMobileNetwork(context)) {
                    hintNetWorkEnvironment();
                    return;
                } else {
                    // On Wi-Fi the install button shows a spinner (progress text -1); a network
                    // that is neither mobile nor Wi-Fi still reaches the download call, but
                    // without the spinner.
                    if (NetworkUtils.isWifi(context)) {
                        if (popWindow != null && popWindow.isShowing()) {
                            // Wi-Fi环境，下载按钮变成个Loading菊花
                            popWindow.setInstallProgressText(-1);
                        }
                    }
                    PluginDownloader.getInstance(context).downloadCiba(true);
                }
            }

            // Reached on every path except the mobile-network prompt, including when no download
            // was needed.
            mDocinPluginSpUtil.setAutoDownloadPluginBlocked(true);
        }

        //删除 划线
        public void digestDelete() {
            MuPDFPageView muPDFPageView = (MuPDFPageView) mDocView.getDisplayedView();

            // With a live selection nothing is deleted; the selection and annotation state are
            // only cleared. Only a tapped highlight is removed, through its delete.
            if (muPDFPageView.mSelectBox != null) {
                popWindow.hide();
                muPDFPageView.deselectText();
                muPDFPageView.deselectAnnotation();
            } else if (muPDFPageView.mSelectedDigestIndex >= 0) {
                DigestPDF temp = muPDFPageView.getDigestPDFs().get(muPDFPageView.mSelectedDigestIndex);
                temp.delete(muPDFPageView);

                popWindow.hide();
                muPDFPageView.deselectAnnotation();
            }
        }

        /**
         * 笔记
         */
        public void note() {
            // Closes the popup first, which also stops any running dictionary search.
            dismissPop();
            PageView docView = (PageView) mDocView.getDisplayedView();
            DigestPDF argDigestPDF;
            if (docView.mSelectBox != null) {
                DigestPDF temp = new DigestPDF(mBookId, docView.mPageNumber);
                List<RectF> reactFs = new ArrayList<RectF>();
                String content = muPDFCore.getSelectContent();
                for (RectF rectF : docView.hkRectsInFile) {
                    reactFs.add(new RectF(rectF.left * 1.0f, rectF.top * 1.0f,
                            rectF.right * 1.0f, rectF.bottom * 1.0f));
                }
                if (!TextUtils.isEmpty(content)) {
                    temp.content = content;
                    temp.lines.addAll(reactFs);
                    // New note highlights use the same colour value the first colour button
                    // passes.
                    temp.lineColor = 0xfc3e39;
                    temp.accountId = getAccountId();
                    temp.createTime = getCurSysTime();
                    temp.modifyTime = getCurSysTime();
                    temp.isNeedUpload = 1;
                    temp.isDelete = 0;
                    temp.add(docView);
                    // Takes the last entry of getDigestPDFs as the record just added, so the
                    // page's selected highlight becomes the new note's.
                    docView.mSelectedDigestIndex = docView.getDigestPDFs().size() - 1;
                }
                popWindow.hide();
                docView.deselectText();
                argDigestPDF = temp;
            } else {
                // Without a live selection, the tapped highlight supplies the existing note text.
                argDigestPDF = docView.getDigestPDFs().get(docView.mSelectedDigestIndex);
            }

            Intent i = new Intent(context, InputNoteActivity.class);
            i.putExtra("note", argDigestPDF.noteContent);
            // The editor's result returns to muPDFActivity under request code 10001.
            ActivityTransition.startActivityForResultWithAnim(i, muPDFActivity, 10001);
        }

        /**
         * 开始查询 选中的文字
         */
        public void search() {
            // Needs the activity for its search bar; with any other Context it only shows a toast.
            if (muPDFActivity == null) {
                ToastUtil.show("不支持搜索");
                return;
            }
            // Order: enter search mode, fill the search field with the selection, run the search,
            // then show the toolbar and hide the popup.
            muPDFActivity.searchModeOn();
            muPDFActivity.mSearchText.setText(getSelectContent());
            muPDFActivity.search(1);

            muPDFActivity.showButtons();
            popWindow.hide();
        }

        //分享选中文字
        public void share() {
            final String selectionShare = getSelectContent();
            // Null or empty text ends with a toast; otherwise a two-row chooser dialog is built.
            if (selectionShare == null || "".equals(selectionShare)) {
                ToastUtil.show("请选择分享内容");
                return;
            }
            // 显示分享对话框列表
            final AlertDialog dialog = (new AlertDialog.Builder(context)).create();
            // Not cancelable, so only the cancel button or a list row closes it.
            dialog.setCancelable(false);
            dialog.show();
            dialog.getWindow().setContentView(R.layout.share_toolbar);

            Button cancelBtn = (Button) dialog.findViewById(R.id.share_cancel_button);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPop();
                    dialog.dismiss();
                }
            });

            ListView listView = (ListView) dialog.findViewById(R.id.share_listView);
            // A fresh list and adapter are built for each dialog, so rows never pile up across
            // calls.
            listItem = new ArrayList<HashMap<String, Object>>();
            listItemAdapter = new SimpleAdapter(context, listItem, R.layout.shareitem,
                    new String[]{"image", "title"},//与下面数字相对应
                    new int[]{R.id.share_icon, R.id.share_title}
            );
            listView.setAdapter(listItemAdapter);
            //key在SimpleAdapter中的标识。通过这些标识找到对应的控件，然后把数据加入
            addItem(R.drawable.wb, "新浪微博");
            addItem(R.drawable.weixin, "朋友圈");
            listView.setItemsCanFocus(true);
            //单一选择
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            //负责监听列表项的点击操作，指定点击的是哪一项
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                    dismissPop();
                    // Positions follow the addItem order. Row 0 opens ShareActivity with channel 2
                    // and the text. Row 1 sends the text plus a suffix and ShareActivity.url
                    // through WeChatShare.
                    if (position == 0) {
                        Intent intent = new Intent(context, ShareActivity.class);
                        intent.putExtra("channel", 2);
                        intent.putExtra("content", selectionShare);
                        ActivityTransition.startActivityAnimated(intent, (Activity) context);
                    }
                    if (position == 1) {
                        boolean shareFlag = WeChatShare.shareTextToTimeline(context, selectionShare + "--来自示例阅读 " + ShareActivity.url);
                        if (!shareFlag) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show("尚未安装微信应用");
                                }
                            });
                        }
                    }
                    dialog.dismiss();
                }
            });
            // The popup is hidden as soon as the dialog is up; the rows still share the text
            // captured in selectionShare.
            dismissPop();
        }

        public void read() {
            // The read button only shows a toast here.
            ToastUtil.show("不支持朗读");
        }
    }

    private String getAccountId() {
        // Built on the last activity; when syncUserInfo reports failure, the string "-1" becomes
        // the stored account id.
        UserAccountManager accountManager = new UserAccountManager(DocinApplication.getInstance().getLastActivity());
        if (accountManager.syncUserInfo()) {
            return accountManager.userAddress;
        } else {
            return "-1";
        }
    }

    private long getCurSysTime() {
        return System.currentTimeMillis();
    }

    //点击事件派发
    @Override
    public void onClick(View view) {
        // Ids not listed fall through silently. Only the dictionary button is highlighted in the
        // popup before its action runs.
        switch (view.getId()) {
            case R.id.copy:
                mClickDispatch.copy();
                break;
            case R.id.share:
                mClickDispatch.share();
                break;
            case R.id.dict:
                popWindow.highlightButton(view.getId());
                mClickDispatch.dict();
                break;
            case R.id.search:
                mClickDispatch.search();
                break;
            case R.id.read:
                mClickDispatch.read();
                break;
            case R.id.note:
                mClickDispatch.note();
                break;
            case R.id.btn_color_yellow:
                // Each colour button passes its own fixed integer to changeColor, which stores it
                // on the highlight unchanged.
                mClickDispatch.changeColor(0xfc3e39);
                break;
            case R.id.btn_color_green:
                mClickDispatch.changeColor(0xea700d);
                break;
            case R.id.btn_color_red:
                mClickDispatch.changeColor(0x31859b);
                break;
            case R.id.btn_color_blue:
                mClickDispatch.changeColor(0x789440);
                break;
            case R.id.btn_color_purple:
                mClickDispatch.changeColor(0xb91a69);
                break;
            case R.id.delete:
                mClickDispatch.digestDelete();
                break;
            case R.id.dictInstall:
                mClickDispatch.dictInstall();
                break;

        }
    }

    /**
     * Removes pending posts so no queued result reaches the popup, then drops references; the
     * actions cannot be used afterwards. The static engine is not touched.
     */
    public void release() {
        mCiBaHandler.removeCallbacksAndMessages(null);
        // Only searches started afterwards are affected; a running search keeps the callback
        // object it was given.
        iksCibaQueryResult = null;
        popWindow = null;
        muPDFCore = null;
        mDocView = null;
        muPDFActivity = null;
        context = null;
    }

    //辅助方法
    private void dismissPop() {
        if (popWindow != null) {
            popWindow.hide();
            popWindow.setSelectedText("");
        }

        if (mKsCibaEngine != null) {
            mKsCibaEngine.stopCurrentWordSearch();
        }
    }

    private String getSelectContent() {
        StringBuilder sb = new StringBuilder();
        // A live selection wins over a tapped highlight. With neither, an empty string is returned
        // rather than null. The live branch returns the core's string directly.
        MuPDFPageView docView = (MuPDFPageView) mDocView.getDisplayedView();
        if (docView.mSelectBox != null) {
            return muPDFCore.getSelectContent();
        } else if (docView.mSelectedDigestIndex >= 0) {
            //选中划线PDF
            DigestPDF selectedDigestPDF = docView.getDigestPDFs().get(docView.mSelectedDigestIndex);
            sb.append(selectedDigestPDF.content);
        }
        return sb.toString();
    }

    public void setDigestPDF(DigestPDF digestPDF) {
        this.digestPDF = digestPDF;
    }

    public void setFlashOpen(boolean flashOpen) {
        isFlashOpen = flashOpen;
    }

    public void setPopWindow(SelectionPopup popWindow) {
        this.popWindow = popWindow;
    }

    /**
     * Null results are dropped. Otherwise the result is posted to mCiBaHandler and shown only if
     * the popup still exists and is showing when the post runs, since it may have been closed or
     * released in between.
     */
    private IKSCibaQueryResult iksCibaQueryResult = new IKSCibaQueryResult() {

        @Override
        public void searchResult(final String result) {
            if (result != null) {
                Logger2.log("translate", "翻译结果: " + result);
                mCiBaHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (popWindow != null && popWindow.isShowing()) {
                            popWindow.showDictResult(result);
                        }
                    }
                });
            }
        }
    };

    // 初始化金山词霸引擎
    private static void initKSEngine() {
        if (mKsCibaEngine == null) {
            mKsCibaEngine = new KSCibaEngine(AppContext.getContext());
            mKsCibaEngine.installEngine(CloudSettings.cibaPluginDir + "/Dict", mCompanyID);
        }
    }

    // 词典下载完后，更新界面显示
    public static class PluginDownloadReceiver extends BroadcastReceiver {

        public MuPDFActivity activity;
        public SelectionPopup popWindow;
        private boolean isFlashOpen;

        public PluginDownloadReceiver(MuPDFActivity mainActivity, boolean isFlashOpen) {
            activity = mainActivity;
            this.isFlashOpen = isFlashOpen;
        }

        /**
         * Bound to the thread that constructs the receiver; lookup results are posted through it.
         */
        private Handler mCiBaHandler = new Handler();

        private IKSCibaQueryResult iksCibaQueryResult = new IKSCibaQueryResult() {

            @Override
            public void searchResult(final String result) {
                if (result != null) {
                    mCiBaHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (popWindow != null && popWindow.isShowing()) {
                                popWindow.showDictResult(result);
                            }
                        }
                    });
                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.log("dictdownload", "action: " + intent.getAction());
            String actionName = intent.getAction();

            // 收到docin插件的下载进度
            if (actionName.equals(DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String pluginName = bundle.getString("pluginName");
                    // 下载暂停、下载loading中、下载完成判断
                    boolean isPluginPause = bundle.getBoolean("isPluginPause");
                    boolean isPluginLoading = bundle.getBoolean("isPluginLoading");
                    boolean isDownloadSuccess = bundle.getBoolean("isDownloadSuccess");

                    // Only the dictionary plugin is handled, and a paused download that is neither
                    // loading nor finished is ignored.
                    if ("cibaplugin".equals(pluginName)
                            && (!isPluginPause || isPluginLoading || isDownloadSuccess)) {
                        // 下载loading中，显示下载进度
                        if (!isPluginPause && isPluginLoading && !isDownloadSuccess) {
                            int percent = bundle.getInt("cibapluginPercent");
                            if (popWindow != null && popWindow.isShowing()) {
                                popWindow.setInstallProgress(percent);
                                popWindow.setInstallProgressText(percent);
                            }
                            // 下载完成
                        } else if (!isPluginLoading && !isPluginPause && isDownloadSuccess) {
                            // 非下载中状态
                            DocinApplication.getInstance().isCiBaPluginDownloading = false;
                            if (popWindow != null && popWindow.isShowing()) {
                                // The engine is dropped and recreated, so the new engine is built
                                // after the download has finished.
                                if (mKsCibaEngine != null) {
                                    mKsCibaEngine.stopCurrentWordSearch();
                                    // 将mKsCibaEngine置空，随后重新初始化
                                    mKsCibaEngine = null;
                                }
                                // 初始化词典
                                initKSEngine();
                                popWindow.setInstallViewVisible(false);
                                popWindow.showTranslateState(true, true);
                                StringBuilder sb = new StringBuilder();
                                // Reads the selection straight from the activity, mirroring the
                                // outer getSelectContent.
                                MuPDFPageView docView = (MuPDFPageView) activity.mDocView.getDisplayedView();
                                // 区域选择
                                if (docView.mSelectBox != null) {
                                    sb.append(activity.getCore().getSelectContent());
                                } else {
                                    // 选中的划线，直接获取数据
                                    DigestPDF selectedDigestPDF = docView.getDigestPDFs().get(docView.mSelectedDigestIndex);
                                    sb.append(selectedDigestPDF.content);
                                }

                                String result = sb.toString();

                                // With empty text, the popup stays in the translate state but no
                                // search starts.
                                if (!TextUtils.isEmpty(result)) {
                                    popWindow.setSelectedText(result);
                                    mKsCibaEngine.startSearchWord(result, 2, iksCibaQueryResult);
                                }
                            }
                            // 下载失败
                        } else if (!isPluginLoading && !isPluginPause && !isDownloadSuccess) {
                            DocinApplication.getInstance().isCiBaPluginDownloading = false;
                            if (popWindow != null && popWindow.isShowing()) {
                                popWindow.showInstallButton();
                            }
                        }

                    }
                }
            }
        }

        /**
         * Registers for PLUGIN_DOWNLOAD_ACTION on the activity through
         * AppContext.registerNotExported; pair it with unregisterReceiver.
         */
        public void registerReceiver() {
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(DocinPluginActivity.PLUGIN_DOWNLOAD_ACTION);
            AppContext.registerNotExported(activity, PluginDownloadReceiver.this, mIntentFilter);
        }

        /**
         * Exceptions are printed and swallowed; if unregistering throws, activity stays set
         * because its reset comes after.
         */
        public void unregisterReceiver() {
            try {
                mCiBaHandler.removeCallbacksAndMessages(null);
                iksCibaQueryResult = null;
                popWindow = null;
                activity.unregisterReceiver(PluginDownloadReceiver.this);
                activity = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With a null popup, each progress and result update is skipped.
         */
        public void setPopWindow(SelectionPopup popWindow) {
            this.popWindow = popWindow;
        }
    }

    /**
     * Wi-Fi以外的环境，提醒是否继续下载词典
     */
    private void hintNetWorkEnvironment() {
        VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {

            @Override
            public void onOKBtn(Dialog dialog) {
                dialog.dismiss();

                if (NetworkUtils.isWifi(context)) {
                    if (popWindow != null && popWindow.isShowing()) {
                        // Wi-Fi环境，下载按钮变成个Loading菊花
                        popWindow.setInstallProgressText(-1);
                    }
                }

                PluginDownloader.getInstance(context).downloadCiba(true);
            }

            @Override
            public void onCancelBtn(Dialog dialog) {
                dialog.dismiss();
            }
        }, (Activity) context, "温馨提示", "当前处于非WiFi环境下，确定继续下载？", "继续", "取消");
    }
}
