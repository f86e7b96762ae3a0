/*
 * Shows one font row in a font list and drives its download through the font download manager.
 * bindItem fills in the name and size, asks the manager for this font's task and passes it to
 * updateState. updateState maps the task's state number to which of the download button, status
 * text and pause button is visible. Taps on the row, download button or status text start, pause
 * or apply the font, depending on the task's current state. As a download observer it gets task
 * changes, drops those for other fonts and reapplies the state on the main thread.
 */
package app.download2;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.CBook.CBook;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;

import app.gesture2.ReaderSettings;
import app.reader2.FontInfo;
import app.util.StringUtils2;

import font.download.FontDownloadManager;
import font.download.FontTask;

import util.AppContext;
import util.NetworkUtils;
import util.ToastUtil;

public class DownloadItemView implements View.OnClickListener, FontDownloadManager.DownloadObserver {
    /**
     * Font this row shows. bindItem sets it, and clicks and the font-id check on each incoming
     * task read it.
     */
    public FontInfo item;
    public RelativeLayout container;
    public ImageView icon;
    public TextView title;
    public TextView sizeText;
    public ImageView downloadButton;
    public ImageView pauseButton;
    public TextView statusText;
    public View rootView;
    /**
     * Decides which reader font a tap on a downloaded row sets: true sets the Chinese font, false
     * sets the English font.
     */
    public boolean useSourceFont = true;
    /**
     * Optional. It is called after a font is applied and before the open book is recycled.
     */
    public ActionListener listener;

    public DownloadItemView() {
        this.rootView = createView();
        // Tags the root view with this holder, so code that has only the view can get back to the
        // holder.
        this.rootView.setTag(this);
    }

    public View createView() {
        // Inflated with no parent, so the caller must attach rootView itself.
        View view = View.inflate(AppContext.getContext(), R.layout.bookreader_bottombar_font_moresetting_change_item, null);
        this.container =  view.findViewById(R.id.rl_font_moresetting_selectlist_item);
        this.icon = view.findViewById(R.id.iv_font_moresetting_selectlist_selected);
        this.title = view.findViewById(R.id.tv_font_moresetting_selectlist_name);
        this.sizeText = view.findViewById(R.id.tv_font_moresetting_selectlist_size);
        this.downloadButton = view.findViewById(R.id.iv_font_moresetting_selectlist_download);
        this.pauseButton = view.findViewById(R.id.iv_font_moresetting_selectlist_uninstall);
        this.statusText = view.findViewById(R.id.tv_font_moresetting_selectlist_downloadprogress);
        // All four parts send taps to onClick, which tells them apart by identity. The pause
        // button has no branch of its own there.
        this.container.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.statusText.setOnClickListener(this);
        this.pauseButton.setOnClickListener(this);
        return view;
    }

    public void bindItem(FontInfo item) {
        // In landscape the row is padded by the left and right screen insets, where present. In
        // portrait the padding is not changed.
        if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int left = AppContext.hasLeftInset() ? AppContext.getLeftInset() : 0;
            int right = AppContext.hasRightInset() ? AppContext.getRightInset() : 0;
            this.container.setPadding(left, 0, right, 0);
        }
        this.item = item;
        this.title.setText(item.getFontName());
        long fileSize = item.fileSize;
        // A size of zero or less shows the text for unknown instead of a formatted size.
        String sizeString = fileSize > 0L ? StringUtils2.formatFileSize(fileSize, true) : "未知";
        this.sizeText.setText("大小: " + sizeString);
        // The task comes from the manager, so the first render matches the download's real state.
        FontTask task = FontDownloadManager.getInstance().getTask(item);

        updateState(task);
    }

    public final void updateState(FontTask task) {
        // Tasks for other fonts are ignored, so a row never shows another font's progress.
        if (!task.fontId.equals(this.item.fontId)) {
            return;
        }

        // The icon is reset on every call because only state 6 sets the done icon, and a rebound
        // row must not keep it.
        this.icon.setImageResource(R.drawable.download_item_icon);
        switch(task.state) {
            // Each case sets all three controls, so visibility from an earlier state does not
            // carry over. A state outside 0 to 6 leaves the controls as they were.
            case 5:
                this.downloadButton.setVisibility(View.GONE);
                this.statusText.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                break;
            case 4:
                this.downloadButton.setVisibility(View.VISIBLE);
                this.statusText.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                break;

            case 1:
                this.downloadButton.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                this.statusText.setVisibility(View.VISIBLE);
                // Rounds to the nearest percent by adding 0.5 before truncating. For example, 333
                // of 1000 gives 33.3 + 0.5 = 33.8, shown as 33%.
                int progress =(int)(100.0F * task.downloaded / task.size + 0.5F);
                this.statusText.setText(progress+"%");
                break;
            case 3:
                this.downloadButton.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("等待中");
                break;
            case 2:
                this.downloadButton.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText("暂停");
                break;
            case 6:
                this.downloadButton.setVisibility(View.GONE);
                this.statusText.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                this.icon.setImageResource(R.drawable.download_item_done);
                break;
            case 0:
                this.downloadButton.setVisibility(View.VISIBLE);
                this.statusText.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
        }
    }

    public void rebind(FontInfo item) {
        this.item = item;
        this.bindItem(item);
    }

    public void onClick(View v) {
        // The state is read fresh from the manager on each tap rather than taken from the last
        // updateState, so a tap acts on the current task.
        FontTask task = FontDownloadManager.getInstance().getTask(this.item);
        int state = task.state;
        // Row tap: states 1, 2 and 3 show the still-downloading toast. States 0 and 4 fall through
        // to the not-downloaded toast. State 5 applies the font. Any other state does nothing.
        if (v == this.container) {
            if (state != 0) {
                if (state == 1 || state == 2 || state == 3) {
                    showToast( "字体正在下载中，请稍候...");
                    return;
                }
                if (state != 4) {
                    if (state != 5) {
                        return;
                    }

                    // downloaded font: apply it to the reader
                    CBook.initEngin();
                    ReaderSettings.getInstance().setFontSource("SOURCE_FONT_SERVER");
                    if (this.useSourceFont)
                        ReaderSettings.getInstance().setChineseFont(this.item.getFontName());
                    else {
                        ReaderSettings.getInstance().setEnglishFont(this.item.getFontName());
                    }
                    if (listener!=null){
                        listener.onAction();
                    }
                    DocinApplication.getInstance().getMyBook().recycle();
                    return;
                }
            }

            showToast("字体未下载");
        }
        else if (v == this.downloadButton) {
            // The download button starts a download without checking the current state.
            startDownload(this.item);
        }
        else if (v == this.statusText) {
            // The status text acts as a toggle. A paused task resumes through startDownload,
            // including its network check. Any other state is paused.
            if (state == FontDownloadManager.DownloadState.STATE_PAUSEDOWNLOAD.getValue())
                startDownload(this.item);
            else {
                cancelDownload(this.item);
            }
        }
    }

    public final void startDownload(FontInfo item) {
        // With no network it shows a toast and returns without calling the manager.
        if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            showToast( "网络不给力，请检查网络设置");
            return;
        }
        FontDownloadManager.getInstance().startDownload(item);
    }

    public final void cancelDownload(FontInfo item) {
        // The status-text tap uses this for every state except paused.
        FontDownloadManager.getInstance().pauseDownload(item);
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * The font-id check runs on the calling thread. Only matching tasks are posted to the main
     * thread, where the views may be touched.
     */
    public void onStateChanged(FontTask task) {
        if (!task.fontId.equals(this.item.fontId)) {
            return;
        }
        AppContext.runOnMainThread(() -> DownloadItemView.updateStateOnMain(DownloadItemView.this, task));
    }

    public static void updateStateOnMain(DownloadItemView view, FontTask task) {
        view.updateState(task);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public static abstract interface ActionListener {
        public abstract void onAction();
    }

    /**
     * Posts the toast to the main thread, so it can be called from any thread.
     */
    public final void showToast(final String msg) {
        AppContext.runOnMainThread(new Runnable()
        {
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }
}
