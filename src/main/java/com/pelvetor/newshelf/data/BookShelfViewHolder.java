/*
 * Holds the widgets of one shelf item and paints a book onto them. bindData runs its sections in a
 * fixed order: download state, star, cloud upload icon, title and cover, type-specific status
 * icon, cloud badge, then upload or edit mode. Later sections override visibility set by earlier
 * ones; for instance, showStatusIcon always hides the upload icon. The stored position is what the
 * adapter reads back on a tap. isWithinMonthlyPeriod, with addMonths, decides whether a
 * time-limited book's expiry falls in a monthly period that has already reset.
 */
package com.pelvetor.newshelf.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;

import app.model3.UserProfile;
import download2.DownloadListener;
import app.cover.CoverLoader;
import net.zallario.CloudUploadTask;
import app.util.UserPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BookShelfViewHolder {
    public ImageView coverImage;
    public TextView subtitleText;
    public TextView titleText;
    public Context context;
    public ImageView flagIcon;
    public ImageView uploadIcon;
    public ImageView statusIcon;
    public ImageView checkBoxIcon;
    /**
     * Row index written by bindData; the click handlers look the book up with it.
     */
    public int position;
    public ProgressBar downloadProgressBar;
    public TextView statusText;
    public ImageView retryIcon;
    public TextView tipText;
    public ImageView badgeIcon;
    public ProgressBar uploadProgressBar;

    public ImageView uploadButton;
    public TextView uploadPercentText;
    public TextView uploadStatusText;
    /** Greys the cover while a book is being uploaded or is not selected in edit mode. */
    public View maskView;

    /**
     * Looks up every child view once, so bindData reuses the references on recycled views.
     */
    public BookShelfViewHolder(View view) {
        coverImage = (ImageView) view.findViewById(R.id.ns_grid_item_book_cover);
        titleText = (TextView) view.findViewById(R.id.ns_grid_item_bookname);
        subtitleText = (TextView) view.findViewById(R.id.ns_grid_item_book_name);
        tipText = (TextView) view.findViewById(R.id.ns_grid_item_read_progress);
        flagIcon = (ImageView) view.findViewById(R.id.ns_grid_item_book_star);
        uploadIcon = (ImageView) view.findViewById(R.id.ns_grid_item_book_cloud);
        statusIcon = (ImageView) view.findViewById(R.id.ns_grid_item_book_new);
        badgeIcon = (ImageView) view.findViewById(R.id.ns_grid_item_book_lite);
        checkBoxIcon = (ImageView) view.findViewById(R.id.ns_grid_item_book_selected);
        retryIcon = (ImageView) view.findViewById(R.id.ns_grid_item_download_satate);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.ns_grid_item_download_progress);
        statusText = (TextView) view.findViewById(R.id.ns_grid_item_download_pause);
        uploadButton = (ImageView) view.findViewById(R.id.ns_grid_item_upload_state);
        uploadProgressBar = (ProgressBar) view.findViewById(R.id.ns_grid_item_upload_progress);
        uploadPercentText = (TextView) view.findViewById(R.id.ns_grid_item_upload_progress_text);
        uploadStatusText = (TextView) view.findViewById(R.id.ns_bookshelf_type);
        maskView = view.findViewById(R.id.ns_grid_item_book_gray);
    }

    public void bindData(BookMetaInfo bookData, boolean isEditing,
                         boolean isUpload, int position, String tag) {
        this.position = position;
        String bookFormat = bookData.getFileExtension();
        String resourceGuid = bookData.getBookWebId();
        String bookguid2 = bookData.stripNameExtension();
        String mBookType= bookData.getBookType();
        int mStatus= bookData.getStatus();
        if(bookData.downloadState != 0 && "200000".equals(bookData.coverPath)){
            resourceGuid=bookData.getDirName();
        }
        // The tags carry a key built from the book's resource id; the finished branch below clears
        // them, so a finished row no longer carries the key.
        downloadProgressBar.setTag("DocinBookDownloadTask_progress_" + resourceGuid);
        statusText.setTag("DocinBookDownloadTask_pause_" + resourceGuid);
        DownloadListener.DownloadStatus downloadState = bookData.getDownloadState();
        // The page count field is used here as the download percentage; a value of 100 counts as
        // finished below.
        int fileDownloadProgress = bookData.getPageCount();
        if (downloadState == DownloadListener.DownloadStatus.DOWNLOAD_NO) {
            retryIcon.setVisibility(View.INVISIBLE);
            downloadProgressBar.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        } else if (downloadState == DownloadListener.DownloadStatus.DOWNLOADING) {
            retryIcon.setVisibility(View.INVISIBLE);
            downloadProgressBar.setProgress(fileDownloadProgress);
            downloadProgressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        } else if (downloadState == DownloadListener.DownloadStatus.DOWNLOAD_PAUSE) {
            retryIcon.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            if (fileDownloadProgress > 0) {
                downloadProgressBar.setProgress(fileDownloadProgress);
            } // else keep old progress
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("下载暂停");
        } else if (downloadState == DownloadListener.DownloadStatus.DOWNLOAD_FINISH
                || 100 == fileDownloadProgress) {
            downloadProgressBar.setTag(null);
            statusText.setTag(null);
            retryIcon.setVisibility(View.INVISIBLE);
            downloadProgressBar.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.INVISIBLE);
        } else if (downloadState == DownloadListener.DownloadStatus.DOWNLOAD_FAILED) {
            retryIcon.setVisibility(View.VISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(fileDownloadProgress);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("下载失败");
        } else if (downloadState == DownloadListener.DownloadStatus.DOWNLOAD_WAIT) {
            retryIcon.setVisibility(View.INVISIBLE);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadProgressBar.setProgress(fileDownloadProgress);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("等待");
        }

        if ("1".equals(bookData.getBookStar())) {
            flagIcon.setVisibility(View.VISIBLE);
        } else {
            flagIcon.setVisibility(View.INVISIBLE);
        }

        // Types 2 and 5 not yet in the cloud show the upload icon only while no download exists;
        // the status section below can still hide it.
        if (("2".equals(mBookType) || "5".equals(mBookType))
                && "0".equals(bookData.getBookIsCloud())) {
            if (downloadState == DownloadListener.DownloadStatus.DOWNLOAD_NO) {
                uploadIcon.setVisibility(View.VISIBLE);
            } else {
                uploadIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            uploadIcon.setVisibility(View.INVISIBLE);
        }

        subtitleText.setText(bookguid2);
        // The name shows once, under or beside the cover (subtitleText), not also on it.
        titleText.setVisibility(View.GONE);
        titleText.setTextColor(CoverLoader.getInstance().defaultTextColor(
                bookData.getBookId()));
        
        if (!TextUtils.isEmpty(bookFormat)) {
        	 titleText.setText(bookguid2);
		}
		// A loaded cover replaces the default one.
		Bitmap dmp = CoverLoader.getInstance().loadCover(bookData, coverImage, titleText);
        if (dmp != null) {
            coverImage.setImageBitmap(dmp);
            titleText.setVisibility(View.INVISIBLE);
        } else {
        	coverImage.setImageResource(CoverLoader.getInstance().defaultCoverResource(
                    bookData.getBookId(), bookFormat, bookData.downloadState));
        	if (bookData.isArchive()) {
            	titleText.setVisibility(View.INVISIBLE);
			}
        }

        // Types 101, 14 and 16, and status 2, show none of the three icons; each later branch
        // picks one status icon.
        if ("101".equals(mBookType) || "14".equals(mBookType) || "16".equals(mBookType) || mStatus== 2) {
            statusIcon.setVisibility(View.INVISIBLE);
            uploadIcon.setVisibility(View.INVISIBLE);
            retryIcon.setVisibility(View.INVISIBLE);
        }  else if("11".equals(mBookType)) {
            showStatusIcon(R.drawable.ns_bookshelf_bookstate_lite);
        }else if (TextUtils.equals("13", mBookType)){
            showStatusIcon(R.drawable.ns_bookshelf_bookstate_kit);

        }else if (3 == bookData.getStatus()) {
            showStatusIcon(R.drawable.ns_bookshelf_bookstate_smooth);
            statusText.setVisibility(View.VISIBLE);
            long currentTime = System.currentTimeMillis();
            // A cache time of zero or less falls back to now, so the label shows today's date.
            // When the expiry has passed and the book was cached before the current monthly period
            // began, the expiry label is replaced by the reset text.
            long expiryTime = (bookData.getCacheTime() > 0 ? bookData.getCacheTime() : currentTime);
            Date date = new Date(expiryTime);
            SimpleDateFormat format = new SimpleDateFormat("MM.dd", Locale.CHINA);
            String text = "截止：" + format.format(date);
            if (currentTime > expiryTime && isWithinMonthlyPeriod(bookData, currentTime)) {
                text = "畅读时间已重置";
            }
            statusText.setText(text);
        } else {
            File localFile = null;
            String filePath = bookData.resolveLocalPath();
            if (!TextUtils.isEmpty(filePath)) {
                localFile = new File(filePath);
            }
            // A file on disk hides the upload and retry icons; type "1" or hidden books get the
            // hidden icon instead of the local one.
            if (localFile != null && localFile.exists()) {
                uploadIcon.setVisibility(View.INVISIBLE);
                retryIcon.setVisibility(View.INVISIBLE);
                if (!TextUtils.equals(mBookType, "1") && !bookData.isHidden) {
                    showStatusIcon(R.drawable.ns_bookshelf_bookstate_local);
                } else {
                    showStatusIcon(R.drawable.ns_bookshelf_bookstate_hidden);
                }
            } else {
                // 本地文件不存在
                if (bookData.isPendingDownload()) {
                	showStatusIcon(R.drawable.ns_bookshelf_bookstate_download);
                } else {
                	statusIcon.setVisibility(View.INVISIBLE);
                	// The upload icon shows only when no download exists, or when the download is
                	// marked finished but the file is gone, e.g. FINISH with no local file makes
                	// it visible, while DOWNLOADING hides it.
                	if (downloadState != DownloadListener.DownloadStatus.DOWNLOAD_NO
                            && (downloadState != DownloadListener.DownloadStatus.DOWNLOAD_FINISH
                            || bookData.isLocalFileExist())) {
                        uploadIcon.setVisibility(View.INVISIBLE);
                    } else {
                        uploadIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if ("1".equals(bookData.getCloudFlag())) {
            badgeIcon.setVisibility(View.VISIBLE);
        } else {
            badgeIcon.setVisibility(View.GONE);
        }

        // Upload mode replaces the status icon and checkbox with the upload button, drawn by
        // upload state; while uploading, the button hides and the progress widgets show.
        if (isUpload) {
            statusIcon.setVisibility(View.GONE);
            checkBoxIcon.setVisibility(View.GONE);
            uploadButton.setVisibility(View.VISIBLE);
            if (bookData.getUploadState() == BookShelfData.UploadState.CLICK_TO_UPLOAD) {
                uploadButton.setImageResource(R.drawable.ns_menu_cloud);
                uploadProgressBar.setProgress(0);
                uploadProgressBar.setVisibility(View.INVISIBLE);
                uploadPercentText.setVisibility(View.INVISIBLE);
                uploadStatusText.setVisibility(View.INVISIBLE);
                uploadStatusText.setText("");
            } else if (bookData.getUploadState() == BookShelfData.UploadState.UPLOADING) {
                uploadButton.setVisibility(View.INVISIBLE);
                uploadProgressBar.setVisibility(View.VISIBLE);
                uploadPercentText.setVisibility(View.VISIBLE);
                uploadStatusText.setVisibility(View.VISIBLE);
                uploadStatusText.setText("上传中");
            } else  if (bookData.getUploadState() == BookShelfData.UploadState.WAITING_FOR_UPLOAD) {
                uploadButton.setImageResource(R.drawable.ns_bookshelf_bookstate_upload_wait);
                uploadProgressBar.setProgress(0);
                uploadProgressBar.setVisibility(View.INVISIBLE);
                uploadPercentText.setVisibility(View.INVISIBLE);
                uploadStatusText.setVisibility(View.VISIBLE);
                uploadStatusText.setText("等待中");
            }
            // An existing task is rebound to this row's widgets, so its progress reaches the view
            // now showing the book, even after recycling.
            CloudUploadTask cloudUploadTask = CloudUploadTask.findByBookId(bookData.getBookId() + "");
            if (cloudUploadTask != null) {
                cloudUploadTask.bindViews(uploadProgressBar, uploadPercentText, uploadButton, uploadStatusText);
            }
        } else {
            uploadStatusText.setVisibility(View.INVISIBLE);
            uploadButton.setVisibility(View.INVISIBLE);
            uploadProgressBar.setVisibility(View.INVISIBLE);
            uploadPercentText.setVisibility(View.INVISIBLE);
            // Outside upload mode the upload widgets are hidden. Edit mode shows the selected icon
            // for pinned books and otherwise a list- or grid-style empty box chosen by tag, with
            // any other tag falling back to grid.
            if (isEditing) {
                // Type "16" returns early with no checkbox, ending bindData here; the adapter's
                // click and long-click handlers likewise ignore selection for it.
                if ("16".equals(mBookType)) {
                    checkBoxIcon.setVisibility(View.GONE);
                    return;
                }
                checkBoxIcon.setVisibility(View.VISIBLE);
                if (bookData.isPinned()) {
                    checkBoxIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_selected);
                } else {
                    // Normal.
                    if ("grid".equals(tag)) {
                        checkBoxIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_grid_not_selected);
                    } else if ("list".equals(tag)) {
                        checkBoxIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_list_not_selected);
                    } else {
                        checkBoxIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_grid_not_selected);
                    }

                }
            } else {
                checkBoxIcon.setVisibility(View.GONE);
                if ("grid".equals(tag)) {
                    checkBoxIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_grid_not_selected);
                } else if ("list".equals(tag)) {
                    checkBoxIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_list_not_selected);
                } else {
                    checkBoxIcon.setImageResource(R.drawable.ns_bookshelf_bookstate_grid_not_selected);
                }
            }
        }

    }

    /**
     * Adds n calendar months to a millisecond time in the default time zone. Calendar is lenient
     * here, so a month past December rolls into the next year, and a day beyond the target month's
     * length spills over, e.g. Jan 31 plus one month lands in early March.
     */
    public final long addMonths(long time, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + n);
        return calendar.getTimeInMillis();
    }

    /**
     * Tells whether a book's cache time lies before the start of the current monthly period. With
     * an account profile, only a monthly account qualifies. Without one, stored expiry values are
     * used, and the answer is false when date is before the last recorded time or after the end,
     * or when that last time precedes the start.
     */
    public final boolean isWithinMonthlyPeriod(BookMetaInfo mBook, long date) {
        UserProfile service = DocinApplication.getInstance().getUserAccountInfo();
        long last = 0;
        long start = 0;
        long end = 0;
        if (service != null ) {
            if (service.isMonth()) {
                start = service.getMonth_expiry_start();
                end = service.getMonth_expiry_end();
            }else {
                return false;
            }
        } else {
            UserPrefs userPrefs = DocinApplication.getInstance().getUserAccountInfoSpUtil();
            last = userPrefs.getExpiryCurrent();
            start = userPrefs.getExpiryStart();
            end = userPrefs.getExpiryEnd();
            if (date < last || date > end || last < start) {
                return false;
            }
        }
        long current = 0;
        // Finds the current period start within 35 months, e.g. with start Jan 15 and date Mar 20,
        // Feb 15 and Mar 15 are not after the date but Apr 15 is, so current is Mar 15. If no
        // month passes the date, current stays 0, and only a cache time of 0 or less would match.
        for (int i = 1; i < 36; i++) {
            if (addMonths(start, i) > date) {
                current = addMonths(start, i - 1);//当前的一期开始
                break;
            }
        }
        // True only before the end, and when the book was cached no later than the current
        // period's start.
        if (date < end) {
            if (mBook.getCacheTime() <= current) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Shows a status icon and hides the upload icon, so the two never show together after this
     * call.
     */
    public final void showStatusIcon(int iconid) {
    	uploadIcon.setVisibility(View.INVISIBLE);
    	statusIcon.setVisibility(View.VISIBLE);
    	statusIcon.setImageResource(iconid);
	}

    public void setContext(Context context) {
        this.context = context;
    }

}
