/*
 * Fills one shelf cell's views from a BookMetaInfo on each bind. It sets download state and
 * labels, mark and upload badges, and the download icon. It sets the cover through
 * BookCoverLoader, a time-limited reading badge with its expiry label, and either upload-mode or
 * edit-mode controls. Blocks run in sequence and later ones override visibility set earlier, so
 * the download and upload-mark icons end up decided by the last block that touches them.
 * Reading-period expiry is decided by isReadTimeExpired using the logged-in profile or stored
 * preferences.
 */
package com.pelvetor.newshelf.data;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.model3.UserProfile;
import app.util.UserPrefs;
import com.pelvetor.docinreaderx3.DocinApplication;
import download2.DownloadListener.DownloadStatus;
import net.zallario.CloudUploadTask;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BookShelfItemHolder {
    public ImageView markIcon;
    public ImageView pauseIcon;
    public ImageView stateIcon;
    public ImageView downloadIcon;
    public ImageView selectIcon;
    public ImageView uploadMarkIcon;

    public ImageView coverImage;
    public ImageView checkIcon;
    /** Greys the cover of a book that is gone. */
    public ImageView deleteIcon;
    public TextView titleText;
    public TextView nameText;
    public TextView authorText;
    public TextView extraText;

    public TextView uploadStatusText;
    public ProgressBar downloadProgress;
    public ImageView cloudIcon;
    public ProgressBar uploadProgress;
    public TextView uploadPercentText;
    public ImageView freeIcon;

    public TextView expiryText;

    public int viewMode;
    public String viewModeName;


    /**
     * viewModeName decides which unselected check image is used; names other than "grid" or "list"
     * fall back to the grid image.
     */
    public void bind(BookMetaInfo info, boolean editMode,boolean uploadMode, int viewMode1, String viewModeName1) {
        authorText.setVisibility(View.INVISIBLE);
        viewMode=viewMode1;
        viewModeName=viewModeName1;
        String description = info.getFileExtension();
        // The view tags below use the directory name, not the numeric book id.
        String bookId = info.getDirName();
        String bookName = info.getBookName();
        String bookType = info.getBookType();
        if (info.documentType != 0 && "200000".equals(info.documentFirstCategory)) {
            bookId = info.getDirName();
        }
        // Tags are set before the status branches; the finished branch clears them.
        downloadProgress.setTag("DocinBookDownloadTask_progress_" + bookId);
        expiryText.setTag("DocinBookDownloadTask_pause_" + bookId);
        DownloadStatus status = info.getDownloadState();
        int progress = info.getProgress();
        // Branch order matters: the finished test also catches progress 100 for any status not
        // matched earlier, e.g. DOWNLOAD_FAILED with progress 100 hides the bar and label instead
        // of showing failure.
        if (status == DownloadStatus.DOWNLOAD_NO) {
            this.pauseIcon.setVisibility(View.INVISIBLE);
            this.downloadProgress.setVisibility(View.INVISIBLE);
            this.expiryText.setVisibility(View.INVISIBLE);
        } else if (status == DownloadStatus.DOWNLOADING) {
            this.pauseIcon.setVisibility(View.INVISIBLE);
            this.downloadProgress.setProgress(progress);
            this.downloadProgress.setVisibility(View.VISIBLE);
            this.expiryText.setVisibility(View.INVISIBLE);
        } else if (status == DownloadStatus.DOWNLOAD_PAUSE) {
            this.pauseIcon.setVisibility(View.VISIBLE);
            this.downloadProgress.setVisibility(View.VISIBLE);
            // The bar is only updated when progress is positive.
            if (progress > 0) {
                this.downloadProgress.setProgress(progress);
            }
            this.expiryText.setVisibility(View.VISIBLE);
            this.expiryText.setText("下载暂停");
        } else if (status == DownloadStatus.DOWNLOAD_FINISH || 100 == progress) {
            this.downloadProgress.setTag(null);
            this.expiryText.setTag(null);
            this.pauseIcon.setVisibility(View.INVISIBLE);
            this.downloadProgress.setVisibility(View.INVISIBLE);
            this.expiryText.setVisibility(View.INVISIBLE);
        } else if (status == DownloadStatus.DOWNLOAD_FAILED) {
            this.pauseIcon.setVisibility(View.VISIBLE);
            this.downloadProgress.setVisibility(View.VISIBLE);
            this.downloadProgress.setProgress(progress);
            this.expiryText.setVisibility(View.VISIBLE);
            this.expiryText.setText("下载失败");
        } else if (status == DownloadStatus.DOWNLOAD_WAIT) {
            this.pauseIcon.setVisibility(View.INVISIBLE);
            this.downloadProgress.setVisibility(View.VISIBLE);
            this.downloadProgress.setProgress(progress);
            this.expiryText.setVisibility(View.VISIBLE);
            this.expiryText.setText("等待");
        }

        if ("1".equals(info.getMarkFlag())) {
            this.markIcon.setVisibility(View.VISIBLE);
        } else {
            this.markIcon.setVisibility(View.INVISIBLE);
        }

        if(info.isUploaded()){
            this.uploadMarkIcon.setVisibility(View.VISIBLE);
        }else{
            this.uploadMarkIcon.setVisibility(View.INVISIBLE);
        }

        // Types "2" and "5" show the download icon only when the cloud flag is "0" and no download
        // has started; the file check below can still hide it.
        if ("2".equals(bookType) || "5".equals(bookType)) {
            if ("0".equals(info.getCloudFlag())) {
                if (status == DownloadStatus.DOWNLOAD_NO) {
                    this.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    this.downloadIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                this.downloadIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            this.downloadIcon.setVisibility(View.INVISIBLE);
        }

        this.nameText.setText(bookName);
        this.titleText.setVisibility(View.VISIBLE);

        // The title colour comes from the same seeded draw as the default cover, so it contrasts
        // with that image.
        this.titleText.setTextColor(BookCoverLoader.getInstance().getDefaultTextColor(info.getBookId()));
        //书封
        if (!TextUtils.isEmpty(description)) {
            this.titleText.setText(bookName);
        } else {
            this.titleText.setText("");
        }
        // A cache hit shows the cover at once and hides the title; otherwise the default cover
        // shows with the title over it until the loader's result replaces both.
        Bitmap bitmap = BookCoverLoader.getInstance().loadCover(info, coverImage, titleText);
        if (bitmap != null) {
            coverImage.setImageBitmap(bitmap);
            this.titleText.setVisibility(View.INVISIBLE);
        } else {
            coverImage.setImageResource(BookCoverLoader.getInstance().getDefaultCoverRes(info.getBookId()));//默认图片
        }


        // Types "13" and "14" never show download or pause icons. For others a present file hides
        // both, while a missing file hides the upload mark and shows the download icon only for
        // types other than "1" and "15" with no download started.
        if ("13".equals(bookType) || "14".equals(bookType)) {
            this.downloadIcon.setVisibility(View.INVISIBLE);
            this.pauseIcon.setVisibility(View.INVISIBLE);
        } else {
            String bookPath = info.getBookPath();
            File file = new File(bookPath);
            if (file.exists()) {
                this.downloadIcon.setVisibility(View.INVISIBLE);
                this.pauseIcon.setVisibility(View.INVISIBLE);
            } else {
                uploadMarkIcon.setVisibility(View.INVISIBLE);
                if ("1".equals(bookType) || "15".equals(bookType)) {
                    this.downloadIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (status == DownloadStatus.DOWNLOAD_NO) {
                        this.downloadIcon.setVisibility(View.VISIBLE);
                    } else {
                        this.downloadIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // Type "11" gets the lite badge; property type 3 gets the smooth-read badge and an expiry
        // label, overriding the download icon and upload mark.
        if ("11".equals(bookType)) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_lite);
            uploadMarkIcon.setVisibility(View.INVISIBLE);
        } else if (3 == info.getBookPropertyType()) {// 畅读书籍图标
            downloadIcon.setVisibility(View.INVISIBLE);
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_smooth);
            uploadMarkIcon.setVisibility(View.INVISIBLE);
            this.expiryText.setVisibility(View.VISIBLE);
            long now = System.currentTimeMillis();
            //截止日期
            long stopTime = info.getLocalSize() > 0 ? info.getLocalSize() : now;
            Date stopDate = new Date(stopTime);
            //格式：01.01
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd", Locale.CHINA);
            //时间文本
            String text = "截止：" + sdf.format(stopDate);
            // Past the cutoff, the label changes only when isReadTimeExpired confirms a new
            // monthly period has begun.
            if (now > stopTime) {
                if(isReadTimeExpired(info, now)) {
                    text = "畅读时间已重置";
                }
            }
            this.expiryText.setText(text);
        } else {
            stateIcon.setVisibility(View.INVISIBLE);
        }

        //标签图标
        if("1".equals(info.getBookFlag())){
            this.freeIcon.setVisibility(View.VISIBLE);
        }else{
            this.freeIcon.setVisibility(View.GONE);
        }

        // Upload mode hides selection controls and shows the cloud icon per upload state;
        // UPLOADING hides the icon and shows progress and status text instead.
        if (uploadMode) {
            //是否上传模式
            checkIcon.setVisibility(View.GONE);//不显示选择图标
            uploadMarkIcon.setVisibility(View.INVISIBLE);//不显示上传"已"图标
            selectIcon.setVisibility(View.INVISIBLE);
            this.cloudIcon.setVisibility(View.VISIBLE);
            if (info.getUploadState() == BookShelfData.UploadState.CLICK_TO_UPLOAD) {
                this.cloudIcon.setImageResource(R.drawable.ns_menu_cloud);
                this.uploadProgress.setProgress(0);
                this.uploadProgress.setVisibility(View.INVISIBLE);
                this.uploadPercentText.setVisibility(View.INVISIBLE);
                this.uploadStatusText.setVisibility(View.INVISIBLE);
                this.uploadStatusText.setText("");
            } else if (info.getUploadState() == BookShelfData.UploadState.UPLOADING) {
                this.cloudIcon.setVisibility(View.INVISIBLE);
                this.uploadProgress.setVisibility(View.VISIBLE);
                this.uploadPercentText.setVisibility(View.VISIBLE);
                this.uploadStatusText.setVisibility(View.VISIBLE);
                this.uploadStatusText.setText("上传中");
            } else if (info.getUploadState() == BookShelfData.UploadState.WAITING_FOR_UPLOAD) {
                this.cloudIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_upload_wait);
                this.uploadProgress.setProgress(0);
                this.uploadProgress.setVisibility(View.INVISIBLE);
                this.uploadPercentText.setVisibility(View.INVISIBLE);
                this.uploadStatusText.setVisibility(View.VISIBLE);
                this.uploadStatusText.setText("等待中");
            }

            // Looked up by the numeric book id; when an upload task exists it receives this cell's
            // progress, percent, icon and status views.
            CloudUploadTask task = CloudUploadTask.findByBookId("" + info.getBookId());
            if (task != null) {
                task.bindViews(this.uploadProgress, this.uploadPercentText, this.cloudIcon, this.uploadStatusText);
            }
        } else {
            this.uploadStatusText.setVisibility(View.INVISIBLE);
            this.cloudIcon.setVisibility(View.INVISIBLE);
            this.uploadProgress.setVisibility(View.INVISIBLE);
            this.uploadPercentText.setVisibility(View.INVISIBLE);

            //编辑模式
            if (editMode) {
                this.checkIcon.setVisibility(View.VISIBLE);//显示选择图标
                if (info.isSelected()) {
                    this.checkIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_selected);//当前为选中的书籍
                } else {
                    //未选中
                    if ("grid".equals(viewModeName)) {
                        this.checkIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_grid_not_selected);
                    } else if ("list".equals(viewModeName)) {
                        this.checkIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_list_not_selected);
                    }else{
                        this.checkIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_grid_not_selected);
                    }
                }
            } else {
                this.checkIcon.setVisibility(View.GONE);
                //未选中
                if ("grid".equals(viewModeName)) {
                    this.checkIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_grid_not_selected);
                } else if ("list".equals(viewModeName)) {
                    this.checkIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_list_not_selected);
                }else{
                    this.checkIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_grid_not_selected);
                }
            }

        }

    }

    /**
     * True when a smooth-read book's cutoff falls on or before the start of the monthly period
     * that contains now, and now is before the period end. A logged-in user must be a monthly
     * member; otherwise stored preferences are used and require start ≤ current ≤ now ≤ end.
     */
    private boolean isReadTimeExpired(BookMetaInfo info, long now) {
        UserProfile userInfo = DocinApplication.getInstance().getUserAccountInfo();
        long start;
        long end;
        if (userInfo != null) {
            if (!userInfo.isMonth()) {
                return false;
            }
            start = userInfo.getMonth_expiry_start();
            end = userInfo.getMonth_expiry_end();
        } else {
            UserPrefs sp = DocinApplication.getInstance().getUserAccountInfoSpUtil();
            long current = sp.getExpiryCurrent();
            start = sp.getExpiryStart();
            end = sp.getExpiryEnd();

            if (now < current || now > end || current < start) return false;
        }
        // If now lies between 2 and 3 months after start, offsets 1 and 2 give ends at or before
        // now and offset 3 is the first past it, so startTs = start + 2 months. If no offset below
        // 36 passes now, startTs stays 0.
        int offset;
        long startTs = 0L, endTs;
        // find the start of the monthly period that contains now
        for (offset = 1; offset < 36; offset++) {
            endTs = addMonths(start, offset);
            if (endTs <= now) {
                continue;
            }
            startTs = addMonths(start, offset - 1);
            break;
        }
        // Both conditions are needed: a cutoff after startTs means the book was granted within the
        // current period.
        boolean ret = now < end && info.getLocalSize() <= startTs;
        return ret;
    }

    /**
     * 加月份
     */
    private long addMonths(long time, int offset) {
        // Calendar is lenient by default, so months beyond December roll into later years, and a
        // 31st moved into a 30-day month lands on the 1st of the next month.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + offset);
        return cal.getTimeInMillis();
    }
}
