/*
 * Builds one row of a font picker list and keeps it in step with FontDownloadManager. The
 * constructor inflates the row and wires clicks, then bind or updateItem fills in a FontInfo and
 * draws the controls from the download state code the manager returns for that font. Each click
 * reads that state again to decide what happens: state 5 stores the font in ReaderSettings as the
 * Chinese or English font, chosen by isServerSource, while other taps start or pause a download or
 * show a toast. onFontStateChanged redraws the row on the UI thread. Both paths force the two
 * built-in font names to state 5 or 6.
 */
package com.pelvetor.bookreader.settingView.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.CBook.CBook;
import com.pelvetor.bookreader.settingView.FontInfo;
import util.AppContext;
import com.pelvetor.comtools.NetworkUtils;
import com.pelvetor.comtools.PrefUtils;
import com.pelvetor.comtools.StringUtils;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.download.FontDownloadManager;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenvivel.bookreader.android.ReaderSettings;

/**
 * One instance owns one inflated row; the row view carries the instance as its tag, and the
 * instance is both the click listener for four child views and a download observer.
 */
public class FontItemView implements View.OnClickListener, FontDownloadManager.DownloadObserver {
    private SelectListener selectListener;
    private View rootView;
    private FontInfo fontInfo;
    RelativeLayout itemLayout;
    ImageView selectedIcon;
    TextView nameText; // 字体名称
    TextView sizeText; // 字体大小
    ImageView downloadIcon; // 下载Icon
    ImageView uninstallIcon; //删除Icon
    TextView progressText; // 下载进度/暂停/等待

    /**
     * Also picks which ReaderSettings entry is written on selection and read for the check mark:
     * getChineseFont/setChineseFont when true, the English pair when false.
     */
    public boolean isServerSource = true;// true 表示中文字体
                                            // false表示英文字体

    public FontItemView() {
        rootView = createView();
        // Storing this instance as the tag lets code that only holds the row View get the
        // FontItemView back.
        rootView.setTag(this);
    }

    public View getView() {
        return rootView;
    }

    /**
     * fontInfo must be set here before any click or download callback, since both read it without
     * a null check.
     */
    public void bind(FontInfo fontInfo) {
        this.fontInfo = fontInfo;
        updateItem(fontInfo);
    }

    public View createView() {
        View view = View.inflate(AppContext.getAppContext(),
                R.layout.bookreader_bottombar_font_moresetting_change_item, null);
        itemLayout = (RelativeLayout) view
                .findViewById(R.id.rl_font_moresetting_selectlist_item);
        selectedIcon = (ImageView) view
                .findViewById(R.id.iv_font_moresetting_selectlist_selected);
        nameText = (TextView) view
                .findViewById(R.id.tv_font_moresetting_selectlist_name);
        sizeText = (TextView) view
                .findViewById(R.id.tv_font_moresetting_selectlist_size);
        downloadIcon = (ImageView) view
                .findViewById(R.id.iv_font_moresetting_selectlist_download);
        uninstallIcon = (ImageView) view
                .findViewById(R.id.iv_font_moresetting_selectlist_uninstall);
        progressText = (TextView) view
                .findViewById(R.id.tv_font_moresetting_selectlist_downloadprogress);

        // All four listeners go to this same object, so onClick tells the views apart by identity
        // against the stored fields.
        itemLayout.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        progressText.setOnClickListener(this);
        uninstallIcon.setOnClickListener(this);

        return view;
    }

    public void updateItem(FontInfo fontInfo) {
        this.fontInfo = fontInfo;

        nameText.setText(fontInfo.getFontName());
        // A size of zero or below shows "未知" instead of going through formatFileSize.
        String size = fontInfo.fileSize <= 0 ? "未知" : StringUtils
                .formatFileSize(fontInfo.fileSize, true);
        sizeText.setText("大小: " + size);

        // Two types share the name FontInfo; the fully qualified one is the manager's download
        // record, looked up from this row's setting FontInfo.
        com.pelvetor.network.download.FontInfo downloadInfo = FontDownloadManager
                .getInstance().getFontInfo(fontInfo);
        updateDownloadState(downloadInfo);

    }

    private void updateDownloadState(
            com.pelvetor.network.download.FontInfo downloadInfo) {
        // The icon is reset to unselected first, so only state 6 can turn it to the selected
        // image; every other state leaves it unselected.
        selectedIcon.setImageResource(R.drawable.dt_unselected_font);

        // 系统字体和推荐字体只取状态6，其余一律视为状态5
        if ("系统字体".equals(fontInfo.fontName) || "推荐字体".equals(fontInfo.fontName)) {
            // The override is written into the object the manager returned, and it runs before the
            // switch reads the state.
            downloadInfo.state = downloadInfo.state != 6 ? 5 : 6;
        }

        // States 0 and 4 draw the same layout, and so do 5 and 6 except that 6 also refreshes the
        // check mark; a code outside 0 to 6 leaves the controls as they were.
        switch (downloadInfo.state) {
            case 0:
                // 显示下载按钮
                downloadIcon.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                uninstallIcon.setVisibility(View.GONE);
                break;

            case 1:
                // 显示下载进度
                downloadIcon.setVisibility(View.GONE);
                uninstallIcon.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);

                // Rounds to the nearest percent by adding 0.5 before truncating: 2 of 3 bytes
                // gives 66.67 + 0.5 = 67.17, shown as "67%", while 1 of 3 gives 33.83, shown as
                // "33%".
                int percent = (int) (downloadInfo.downloaded * 100.0f
                        / downloadInfo.size + 0.5f);
                progressText.setText(percent + "%");
                break;

            case 2:
                downloadIcon.setVisibility(View.GONE);
                uninstallIcon.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText("暂停");
                break;

            case 3:
                downloadIcon.setVisibility(View.GONE);
                uninstallIcon.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);
                progressText.setText("等待中");
                break;

            case 4:
                // 显示下载按钮
                downloadIcon.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                uninstallIcon.setVisibility(View.GONE);
                break;

            case 5:
                downloadIcon.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                uninstallIcon.setVisibility(View.GONE);
                break;

            case 6:
                downloadIcon.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                uninstallIcon.setVisibility(View.GONE);
                updateSelectedState(fontInfo.fontName);
                break;

            default:
                break;
        }
    }

    /**
     * Only the two named font sources are handled; any other source string leaves the unselected
     * icon set earlier. Under "SOURCE_FONT_WIFI", a row with isServerSource true is never marked
     * selected.
     */
    private void updateSelectedState(String fontName) {
        String sourceType = ReaderSettings.getInstance().getFontSource();
        if ("SOURCE_FONT_SERVER".equals(sourceType)) {
            if (isServerSource) {
                String chineseFontName = ReaderSettings.getInstance()
                        .getChineseFont();
                if (fontName.equals(chineseFontName)) {
                    selectedIcon.setImageResource(R.drawable.dt_selected_font);
                } else {
                    selectedIcon.setImageResource(R.drawable.dt_unselected_font);
                }
            } else {
                String enFontName = ReaderSettings.getInstance().getEnglishFont();
                if (fontName.equals(enFontName)) {
                    selectedIcon.setImageResource(R.drawable.dt_selected_font);
                } else {
                    selectedIcon.setImageResource(R.drawable.dt_unselected_font);
                }
            }
        } else if ("SOURCE_FONT_WIFI".equals(sourceType)) {
            if (isServerSource) {
                selectedIcon.setImageResource(R.drawable.dt_unselected_font);
            } else {
                String enFontName = ReaderSettings.getInstance().getEnglishFont();
                if (fontName.equals(enFontName)) {
                    selectedIcon.setImageResource(R.drawable.dt_selected_font);
                } else {
                    selectedIcon.setImageResource(R.drawable.dt_unselected_font);
                }
            }
        }
    }

    @Override
    public void onFontStateChanged(
            final com.pelvetor.network.download.FontInfo downloadInfo) {
        // Callbacks for other fonts are dropped by comparing the record id with this row's fontId.
        // The view update is posted to the UI thread because Android views must only be changed
        // there.
        if (downloadInfo.id.equals(fontInfo.fontId)) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDownloadState(downloadInfo);
                }
            });
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        com.pelvetor.network.download.FontInfo downloadInfo = FontDownloadManager
                .getInstance().getFontInfo(fontInfo);
        // 系统字体和推荐字体只取状态6，其余一律视为状态5
        if ("系统字体".equals(fontInfo.fontName) || "推荐字体".equals(fontInfo.fontName)) {
            downloadInfo.state = downloadInfo.state != 6 ? 5 : 6;
        }
        // The state is read once after the override, so every branch below sees the same value.
        int state = downloadInfo.state;

        if (v == itemLayout) {
            switch (state) {
                case 0:
                case 4:
                    showToast("字体未下载");
                    break;
                case 1:
                case 2:
                case 3:
                    showToast("字体正在下载中，请稍候...");
                    break;
                case 5:
                    // The engine init and the saved font source come before the font name is
                    // stored and before the listener runs, so a listener that reads ReaderSettings
                    // sees the new choice.
                    CBook.initEngin();
                    ReaderSettings.getInstance().setFontSource(
                            "SOURCE_FONT_SERVER");
                    if (isServerSource) {
                        // 中文
                        ReaderSettings.getInstance().setChineseFont(
                                fontInfo.getFontName());
                    } else {
                        // 英文
                        ReaderSettings.getInstance().setEnglishFont(
                                fontInfo.getFontName());
                    }
                    if (selectListener != null) {
                        selectListener.onSelect();
                    }
                    // The current book is recycled last, after the settings and the listener have
                    // been updated.
                    DocinApplication.getInstance().getMyBook().recycle();
                    break;

                default:
                    break;
            }
        } else if (v == downloadIcon) {
            startDownload(fontInfo);
        } else if (v == progressText) {
            // The progress label toggles: when the state equals the manager's pause value a tap
            // resumes the download, and any other state pauses it.
            if (state == FontDownloadManager.DownloadState.STATE_PAUSEDOWNLOAD.getValue()) {
                startDownload(fontInfo);
            } else {
                pauseDownload(fontInfo);
            }
        } else if (v == uninstallIcon) {

        }
    }

    private void pauseDownload(FontInfo fontInfo) {
        FontDownloadManager.getInstance().pauseDownload(fontInfo);

    }

    private void startDownload(FontInfo fontInfo) {
        // Checks run in order: no network blocks first, then a mobile connection blocks only while
        // the "FontMobileDownload" preference is on, which is true when unset.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getAppContext())) {
            showToast("网络不可用，请检查网络设置");
        } else if (PrefUtils.getBooleanDefaultTrue(AppContext.getAppContext(),
                "DocinSwitchStateRecord",
                "FontMobileDownload")
                && NetworkUtils.isMobileNetwork(AppContext.getAppContext())) {
            showToast("禁止2G/3G/4G下载");
        } else {
            FontDownloadManager.getInstance().startDownload(fontInfo);
        }

    }

    /**
     * Posting to the UI thread lets this be called from any thread.
     */
    private void showToast(final String message) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils2.showToast(AppContext.getAppContext(),
                        message);
            }
        });
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener {
        void onSelect();
    }
}
