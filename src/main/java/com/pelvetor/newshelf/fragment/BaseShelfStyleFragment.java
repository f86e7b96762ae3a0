/*
 * Base for shelf fragments that export selected books. initViews finds the export icon, progress
 * bar and percent text, publishes them to CloudUploadTask's static fields, and fills the
 * export-count badge. exportBooks checks login and then lets one book straight through to the
 * controller. For several books it requires Plus membership, read from the cached profile or
 * fetched through UserInfoCallback. Subclasses implement startExport, which filterBooksById feeds.
 * initViews must run before the count methods, and setController before exportBooks, because both
 * use those fields unguarded.
 */
package com.pelvetor.newshelf.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.model3.UserProfile;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.util.VerifyDialogs;
import app.vip.VipConstants;
import app.storage.BookDao;
import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import net.zallario.CloudUploadTask;
import newshelf.callback.FolderActions;
import util.AppContext;
import util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseShelfStyleFragment extends Fragment implements View.OnClickListener {

    /**
     * Supplied by setController. onClick checks it for null; exportBooks and PlusVipCheckTask call
     * it directly.
     */
    public FolderActions shelfController;
    /**
     * The controller's selected books, read once when setController runs.
     */
    public ArrayList<BookMetaInfo> bookList;
    public ImageView exportIcon;
    public ProgressBar exportProgress;
    public TextView exportStatusText, selectedCountView;
    public Activity hostActivity;
    public Dialog pendingDialog;

    @Override
    public void onClick(View v) {
        // Tapping either the icon or the progress bar sends statistic "11" and asks the controller
        // to refresh, but only when a controller is set.
        if (v == exportIcon || v == exportProgress) {
            if (shelfController != null) {
                BehaviorEvent event = new BehaviorEvent();
                BackStatisticsManager.getInstance().sendStatistics("11", event);
                shelfController.onFolderRefresh();
            }
        }
    }

    /**
     * Used when no cached profile exists. It keeps the fragment and the book list because the
     * membership decision is made only after the asynchronous profile fetch returns.
     */
    public class UserInfoCallback extends Callback2.SummaryCallback {
        private final BaseShelfStyleFragment owner;
        private final ArrayList books;

        public UserInfoCallback(BaseShelfStyleFragment fragment, ArrayList list) {
            this.owner = fragment;
            this.books = list;
        }

        /**
         * Fetch errors are dropped: nothing is exported and no dialog is shown.
         */
        @Override
        public void onError(String errorMessage) {
        }

        @Override
        public void onFinish(UserProfile userInfo) {
            // The membership decision is handed to AppContext.post as a PlusVipCheckTask rather
            // than made in this callback.
            AppContext.post(new PlusVipCheckTask(this, userInfo));
        }

        public class PlusVipCheckTask implements Runnable {
            private final UserInfoCallback callback;
            private final UserProfile profile;

            public PlusVipCheckTask(UserInfoCallback alias, UserProfile userProfile) {
                this.callback = alias;
                this.profile = userProfile;
            }

            @Override
            public void run() {
                // Plus members get the whole list passed to onBooksRemoved; anyone else sees the
                // Plus upsell dialog instead.
                if (profile.isPlusVip()) {
                    this.callback.owner.shelfController.onBooksRemoved(this.callback.books);
                } else {
                    BaseShelfStyleFragment.openPlusVipDialog(this.callback.owner);
                }
            }
        }
    }

    /**
     * Subclass hook that performs the export with the three book lists, the push result and the
     * source flag; filterBooksById always passes false for fromBookOrder.
     */
    public abstract void startExport(ArrayList<BookMetaInfo> selectedBooks, ArrayList<BookMetaInfo> checkedUploaded, ArrayList<BookMetaInfo> needImportCloud, int pushResult, boolean fromBookOrder);

    public void exportBooks(ArrayList<BookMetaInfo> selectedBooks) {
        // An empty selection only shows the toast at the end. When syncUserInfo fails, the phone
        // login screen opens instead of any export.
        if (!selectedBooks.isEmpty()) {
            UserAccountManager userDao = new UserAccountManager(AppContext.getContext());
            if (userDao.syncUserInfo()) {
                // Empty lists were handled above, so this branch means exactly one book, which
                // never needs Plus membership.
                if (selectedBooks.size() < 2) {
                    this.shelfController.onBooksRemoved(selectedBooks);
                    return;
                }
                // With several books, a cached profile decides at once: for example, 3 books and a
                // non-Plus profile show the dialog and export nothing. A null profile falls
                // through to the asynchronous fetch.
                UserProfile userAccountInfo = DocinApplication.getInstance().getUserAccountInfo();
                if (userAccountInfo != null) {
                    if (userAccountInfo.isPlusVip()) {
                        this.shelfController.onBooksRemoved(selectedBooks);
                        return;
                    } else {
                        showPlusVipDialog();
                        return;
                    }
                }
                BookStoreApi.getInstance().loadAccountInfo(new UserInfoCallback(this, selectedBooks), userDao.userAddress);
                return;
            }
            ActivityTransition.startActivityWithAnim(new Intent(hostActivity, PhoneLoginActivity.class), hostActivity);
            return;
        }
        ToastUtil.show("请选择要导出的文档");
    }

    /**
     * At most one book is taken: with selected ids [5, 8, 5] and selectedId 5, only the first 5
     * goes into both lists. A star value of "1" sets pushResult to -1. The third list always stays
     * empty.
     */
    public void filterBooksById(long selectedId, ArrayList<BookMetaInfo> selectedBooks) {
        ArrayList<BookMetaInfo> checkedUploaded = new ArrayList<>();
        ArrayList<BookMetaInfo> checkedList = new ArrayList<>();
        ArrayList<BookMetaInfo> uncheckedList = new ArrayList<>();
        int pushResult = 0;

        // only the first book with the given id is taken
        for (BookMetaInfo book : selectedBooks) {
            if (book.getBookId() == selectedId) {
                checkedUploaded.add(book);
                checkedList.add(book);
                if ("1".equals(book.getBookStar())) {
                    pushResult = -1;
                }
                break;
            }
        }

        startExport(checkedUploaded, checkedList, uncheckedList, pushResult, false);
    }

    public void updateExportCount(int count) {
        // No current upload task means the plain icon shows; a running task swaps in the progress
        // bar and percent text.
        if (CloudUploadTask.currentTask == null) {
            exportIcon.setVisibility(View.VISIBLE);
            exportProgress.setVisibility(View.GONE);
            exportStatusText.setVisibility(View.GONE);
        } else {
            exportIcon.setVisibility(View.GONE);
            exportProgress.setVisibility(View.VISIBLE);
            exportStatusText.setVisibility(View.VISIBLE);
        }
        if (selectedCountView != null) {
            // A count of zero or less hides the badge; otherwise it shows the number.
            if (count <= 0) {
                selectedCountView.setVisibility(View.GONE);
            } else {
                selectedCountView.setVisibility(View.VISIBLE);
                selectedCountView.setText(count + "");
            }
        }
    }

    public void initViews(View rootView) {
        hostActivity = getActivity();

        exportIcon = rootView.findViewById(R.id.export_btn);
        exportIcon.setOnClickListener(this);
        exportProgress = rootView.findViewById(R.id.ll_export);
        exportProgress.setOnClickListener(this);
        exportStatusText = rootView.findViewById(R.id.text_percent);

        // Publishes these views so the upload task can drive the progress display. onDestroyView
        // clears each field only while it still holds this fragment's view, so views published
        // later by another fragment survive.
        CloudUploadTask.sharedProgressBar = exportProgress;
        CloudUploadTask.sharedIconView = exportIcon;
        CloudUploadTask.sharedPercentText = exportStatusText;

        selectedCountView = rootView.findViewById(R.id.txt_book_select_count);
        // Must follow the lookups above, because refreshExportCount ends in updateExportCount,
        // which touches these views.
        refreshExportCount();
    }

    @Override
    public void onDestroyView() {
        if (CloudUploadTask.sharedProgressBar == exportProgress) {
            CloudUploadTask.sharedProgressBar = null;
        }
        if (CloudUploadTask.sharedIconView == exportIcon) {
            CloudUploadTask.sharedIconView = null;
        }
        if (CloudUploadTask.sharedPercentText == exportStatusText) {
            CloudUploadTask.sharedPercentText = null;
        }
        super.onDestroyView();
    }

    // Counts the books that may be exported (at most 100 MB, upload allowed)
    public final void refreshExportCount() {
        int result = 0;
        long fileSize;
        File bookFile;

        ArrayList<BookMetaInfo> books = DocinApplication.getInstance().mAllBookData;
        // Iterates a shallow copy of the app-wide book list, so changes to that list during the
        // loop do not disturb the iteration.
        for (BookMetaInfo item : (ArrayList<BookMetaInfo>) books.clone()) {

            String bookType = item.getBookType();
            // Mobi files, book type "16" and archived books never count.
            if ("mobi".equalsIgnoreCase(item.getFileExtension())) continue;
            if ("16".equals(bookType)) continue;
            if (item.isArchive()) continue;

            // When the stored size is unknown (<= 0), the file on disk is measured and the size
            // saved to the item and to BookDao. A missing file leaves the size <= 0, which still
            // passes the 100 MB check below.
            fileSize = item.computeFileSize();
            if (fileSize <= 0) {
                bookFile = new File(item.getBookPath());
                if (bookFile.exists()) {
                    fileSize = bookFile.length();
                    item.setFileSize(bookFile.length());
                    BookDao.getInstance().updateSize(item.getBookId(), bookFile.length());
                }
            }

            // Type "1" counts when the upload flag is "0" or upload is not disallowed, and the
            // size is at most 104,857,600 bytes. Types "6", "7" and "3" also need the file to
            // exist: a 50 MB type "6" book with flag "0" but no file is not counted.
            if ("1".equals(bookType)) {
                if (("0".equals(item.getUploadFlag()) || item.getUploadState() != BookShelfData.UploadState.NOT_ALLOWED_UPLOAD) && fileSize <= 100 * 1024 * 1024) {
                    ++result;
                }
            } else if ("6".equals(bookType) || "7".equals(bookType) || "3".equals(bookType)) {
                if ("0".equals(item.getUploadFlag()) || item.getUploadState() != BookShelfData.UploadState.NOT_ALLOWED_UPLOAD) {
                    if (new File(item.getBookPath()).exists() && fileSize <= 100 * 1024 * 1024) {
                        ++result;
                    }
                }
            }
        }

        updateExportCount(result);
    }

    public void setController(FolderActions folderActions) {
        // A null argument is ignored, so the previous controller and book list stay in place.
        if (folderActions != null) {
            shelfController = folderActions;
            bookList = shelfController.getSelectedBooks();
        }
    }

    public final void showPlusVipDialog() {
        String ContentmsgAlarm = "开通Plus会员，可批量导出文档，更享受以下特权：";
        AnalyticsEvents.onEvent(hostActivity,
                "Y_PlusVip_Export_See_Load",
                "Plus批量导出-导出去看看页-载入");

        VerifyDialogs.DialogButtonListener listener = new VerifyDialogs.DialogButtonListener() {

            @Override
            public void onOKBtn(Dialog newDialog) {
                newDialog.dismiss();
                // The VIP flag is set before the Plus products page opens, and the analytics click
                // event is logged after it opens.
                VipConstants.vipFlag = true;
                ActivityTransition.startActivityAnimated(new Intent(hostActivity, PlusVipProductsActivity.class), hostActivity);
                AnalyticsEvents.onEvent(hostActivity,
                        "Y_PlusVip_Buy_Enter_Export_See_Click",
                        "Plus开通入口-导出去看看点击");
            }

            @Override
            public void onCancelBtn(Dialog newDialog) {
                newDialog.dismiss();
            }
        };
        VerifyDialogs.showTwoButtonDialog(listener, hostActivity, ContentmsgAlarm, "去看看", "取消");
    }

    /**
     * Static entry used by PlusVipCheckTask to show the dialog on the owning fragment.
     */
    public static void openPlusVipDialog(BaseShelfStyleFragment BaseShelfStyleFragment) {
        BaseShelfStyleFragment.showPlusVipDialog();
    }
}
