/*
 * Runs the shelf's side panel: a draggable folder list under two fixed header rows (all books,
 * unclassified), book-count labels, and entries for starred files, purchases, Wi-Fi upload and the
 * SD card. Counts are read from BookDao into string fields and then copied into TextViews, while
 * the inner adapter reloads its folders from BookDao on every notifyDataSetChanged. Row and entry
 * clicks are forwarded to the shelf view through onFolderChanged, and the open folder's id and
 * name live on the application singleton, where the highlight code reads them back. The purchase
 * count comes from an account request whose result returns as handler messages, and a recharge
 * broadcast plus two RxBus subscriptions are registered in onCreateView and released in
 * onDestroyView. Folder create, rename, reorder and delete change the singleton's shared folder
 * list and persist through ShelfFolderManager.
 */
package com.pelvetor.newshelf.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvetor.bookshop.charge.ui.PurcharseRecordActivity;
import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.wifi.DocinWifiUploadHelper;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mobeta.android.dslv.DragSortListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.bookstore.api.BookStoreApi;
import newshelf.callback.Refreshable;
import newshelf.callback.ShelfView;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.cover.PageState;
import executor.BackgroundExecutor;
import app.util.AppUtils;
import app.util.BookFileScanner;
import app.util.UserPrefs;
import app.model3.UserProfile;
import app.notify.BookInfo;
import app.plugin.PluginFileUtils;
import app.plugin.PluginInstallManager;
import app.shelf2.ShelfFolderManager;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.storage.BookDao;
import util.AppContext;
import util.Logger2;
import util.ToastUtil;

/**
 * Fragment for the folder list and the purchase, wifi upload and SD card entries of the shelf.
 */
public class FolderFragment extends Fragment implements View.OnClickListener, Refreshable {

    /**
     * Purchase entry; a click opens the purchase record screen when an account syncs, otherwise
     * the phone login screen.
     */
    public RelativeLayout buyLayout;
    public RelativeLayout wifiUploadLayout; //wifi上传按钮
    /**
     * A click records statistics and, depending on build and plugin state, ends in openMyShelf,
     * which gives this entry the highlight.
     */
    public RelativeLayout sdCardLayout; // SD卡入口
    /**
     * A click opens the starred view (folder id -1) and moves the highlight here.
     */
    public RelativeLayout starLayout; // 重要文件
    /**
     * Like buyLayout, but it asks the purchase record screen for its second page through the
     * FRAGMENT_INDEX extra.
     */
    public RelativeLayout purchasedLayout; // 已购图书

    public RelativeLayout importLayout;
    /**
     * Visible only while the shelf reports MoveFolderType; updateMoveModeVisibility swaps it with
     * the normal panel.
     */
    public RelativeLayout moveLayout; //移动模式布局
    /**
     * Leaves move mode without moving anything: it resets the folder type, clears the selection
     * and reopens the current folder.
     */
    public Button moveConfirmButton;

    /**
     * Added as the first list header, so it is list position 0 and gets the highlight when the
     * open folder id is -2.
     */
    public View myShelfHeader; //我的书房布局
    /**
     * Added as the second list header, so it is list position 1; it stands for folder id 0.
     */
    public View unclassifiedHeader; //未分类布局
    public TextView unclassifiedCountView; //未分类个数显示
    public TextView purchasedNumberView; //已购图书个数显示
    public TextView totalCountView; //书籍总数显示
    public Button editButton; //编辑按钮
    public Button doneButton; //保存按钮
    public Button addFolderButton; //添加文件夹
    /**
     * Drag sorting is switched on and off from getView according to editMode, so the drag state
     * follows the last row bound.
     */
    public DragSortListView dragListView = null; // 文件夹列表
    public TextView myShelfCountView; //标星收藏书籍总数
    public TextView headerTitleView;
    public TextView groupCountView;// 分组个数展示
    /**
     * The count fields hold decimal text; several methods run Integer.parseInt on them and write
     * the sum back, so they must always contain an integer string.
     */
    public String purchasedCount = "0";
    public String myShelfBookCount = "0";
    public String totalBookCount = "0"; // 书架上所有书籍总数
    public String unclassifiedBookCount = "0";
    public String pendingCount = "0";

    /**
     * Written to groupCountView only once, in initView.
     */
    public String groupCount = "0"; // 分类总数

    /**
     * Set in onAttach when the host is the home activity, or through setShelfFragment;
     * onItemClick, onClick and applyMoveCounts call it directly, so it must be set before they
     * run.
     */
    public ShelfView shelfFragment;

    /**
     * Holds the separator view looked up in initView, not the inflated root; move mode hides it.
     */
    public View  contentView;// 文件夹布局

    /**
     * Null-checked before each scroll to the top in refreshAllViews and resetHighlight.
     */
    public ScrollView scrollView;

    /**
     * Hidden at the start of every updateMoveModeVisibility call and shown again only in move
     * mode.
     */
    public ProgressBar progressBar; // 移动模式进度条
    /**
     * Holds the plugin install dialog created from the SD card click; it is dismissed and cleared
     * when that path opens the shelf directly.
     */
    public Dialog loadingDialog;

    /**
     * Created in initView; any method that calls it before onCreateView has run would meet a null.
     */
    public MAdapter adapter;

    //edit模式， 显示修改和删除按钮
    public boolean editMode = false;

    public BookStoreApi userInfoManager;
    /**
     * Source of the cached purchase count shown when the account request fails or no refresh is
     * pending.
     */
    public UserPrefs userAccountSp;

    /**
     * Message code the account-request error callback sends; the handler answers by showing the
     * cached purchase count.
     */
    public final int errorWhat = 11;
    /**
     * Message code the account-request success callback sends; the handler answers with
     * updateUserInfo.
     */
    public final int userInfoWhat = 21;
    /**
     * Built around the handler so the broadcast can post messages to it; registered in
     * onCreateView and unregistered in onDestroyView.
     */
    public UserRechargeBroadcastReceiver rechargeReceiver;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case userInfoWhat: //获取用户信息成功
                    updateUserInfo();
                    break;
                case errorWhat:
                    showCachedPurchaseCount();
                    break;
                // Code 210, which has no named constant here, schedules a forced account refresh
                // 3000 ms later on a new Handler bound to the same thread.
                case 210:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //刷新用户账户信息
                            DocinApplication.getInstance().isRefreshUserInfo = true;
                            // The flag is set first because refreshUserInfo only goes to the
                            // network while it is true.
                            refreshUserInfo();
                        }
                    }, 3000);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Order matters: initView must finish before the receiver or RxBus can deliver anything,
     * because the handlers write to views it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 1. 加载布局
        View contentView = inflater.inflate(R.layout.nsf_fragment_folder, container, false);

        // 2. 初始化控件
        initView(contentView);

        // 3. 订阅广播
        rechargeReceiver = new UserRechargeBroadcastReceiver(handler);
        IntentFilter filter = new IntentFilter(UserRechargeBroadcastReceiver.rechargeAction);
        // Registered on the activity, so onDestroyView must unregister it on that same activity.
        getActivity().registerReceiver(rechargeReceiver, filter);
        // Registers the two @Subscribe methods below; RxBus delivers them on the main thread.
        RxBus.get().register(this);
        return contentView;

    }

    /**
     * 注销广播
     */
    @Override
    public void onDestroyView() {
        // Mirrors both registrations from onCreateView; if either is left out, callbacks would
        // reach a fragment whose views are gone.
        getActivity().unregisterReceiver(rechargeReceiver);
        RxBus.get().unregister(this);
        super.onDestroyView();
    }

    
    /**
     * Uses "-1" as the user id when no account syncs, otherwise the account's userScore, and
     * stores three counts from BookDao as strings. It does not touch any view, so callers write
     * the fields to their TextViews afterwards.
     */
    public void loadBookCounts() {
        String userId = "-1";
        UserAccountManager userAccountInfoUtil = new UserAccountManager(getActivity());
        if (userAccountInfoUtil.syncUserInfo())
            userId = userAccountInfoUtil.userScore;

        // If a later count throws, the earlier fields keep their new values and the rest keep
        // their old ones; the exception is only printed.
        try {
            //收藏书籍总数
            myShelfBookCount = BookDao.getInstance().countStarredBooks(userId) + "";

            //所有书籍总数
            totalBookCount = BookDao.getInstance().countVisibleBooks(userId) + "";

            //未分类文件个数
            unclassifiedBookCount = BookDao.getInstance().countBooksInRootFolder(userId) + "";

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the reload to the UI thread because createFolder calls this from a background task;
     * while detached, the activity is null and nothing happens.
     */
    public void refreshAdapter() {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Backs the folder rows below the two headers: the constructor attaches it as both the list
     * adapter and the item-click listener, then loads folders for the current user.
     */
    public class MAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<PageState> mDatas;
        public ListView mListView;

        public MAdapter(ListView listView) {
            mListView = listView;
            mListView.setAdapter(this);
            mListView.setOnItemClickListener(this);

            // First load; every later reload comes through the notifyDataSetChanged override.
            resetAdapterData();
        }

        /**
         * Resolves the user the same way loadBookCounts does, so the folder list and the counts
         * refer to the same user.
         */
        private void resetAdapterData() {
            String userId = "-1";
            UserAccountManager userAccountInfoUtil = new UserAccountManager(getActivity());
            if (userAccountInfoUtil.syncUserInfo())
                userId = userAccountInfoUtil.userScore;

            // The result may be null; getCount and getItem both treat null as an empty list.
            mDatas = BookDao.getInstance().getFolders(userId);
        }

        @Override
        public int getCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public PageState getItem(int position) {
            // Returns null for any position outside the list, including when the list is empty or
            // null.
            return mDatas != null && mDatas.size() > 0 && position >= 0 && position < mDatas
                    .size() ? mDatas.get(position) : null;
        }

        /**
         * Reuses row views through ViewHolder tags and binds the folder name, its book count and
         * its highlight. In edit mode it also shows the rename and delete icons, hides the count
         * and makes the title open the rename dialog.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.nsf_fragment_folder_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.menu_folder_listview_item_showContent);
                holder.countView = (TextView) convertView.findViewById(R.id.menu_folder_listview_item_folderCount);
                holder.renameIcon = (ImageView) convertView.findViewById(R.id.menu_folder_listview_item_drag);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.menu_folder_listview_item_remove);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The name goes through Html.fromHtml, so HTML markup in a folder name is rendered
            // rather than shown literally.
            holder.titleView.setText(Html.fromHtml(getItem(position).getName()));
            // index is the folder's book count; applyMoveCounts changes it by one per moved book,
            // and the delete path adds it to the unclassified count.
            holder.countView.setText(getItem(position).index + "");
            // Runs for every bound row, so header and side-entry backgrounds are set again on each
            // list redraw.
            highlightSelectedFolder(convertView, getItem(position).getId());

            if (editMode) {
                dragListView.setDragEnabled(true);
                holder.titleView.setClickable(true);

                holder.countView.setVisibility(View.INVISIBLE);
                holder.renameIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.VISIBLE);
                // The captured position is the adapter index with no header offset, which
                // showFolderNameDialog uses to index the shared folder list.
                holder.titleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showFolderNameDialog(true, position, getItem(position).getName());
                    }
                });
            } else {
                dragListView.setDragEnabled(false);
                holder.titleView.setClickable(false);

                holder.countView.setVisibility(View.VISIBLE);
                holder.renameIcon.setVisibility(View.GONE);
                holder.deleteIcon.setVisibility(View.GONE);

            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Reports when called off the main thread; the posting helpers in this fragment keep
            // it on the UI thread.
            Logger2.checkMainThread(Looper.myLooper() == Looper.getMainLooper());
            // The reload must come before super, so the ListView asks for its rows after the new
            // data is in place.
            resetAdapterData();
            super.notifyDataSetChanged();
        }

        /**
         * Positions include the two headers: 0 is all books, 1 is unclassified, and from 2 on a
         * folder sits at position minus the header count. A non-empty book selection means move
         * mode, where a click picks the target; otherwise a click opens the folder.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

            Logger2.debug("move", "onItemClick  " + position);
            if (editMode) {
                return;
            }

            //移动书籍模式下，目标文件夹点击
            if (shelfFragment.getBooks().size() != 0) {
                Logger2.debug("move", "移动个数: " + shelfFragment.getBooks().size());
                // hideEmpty leaves selection mode, which clears the selected list: copy it first.
                ArrayList<BookMetaInfo> mPreviousList = new ArrayList<BookMetaInfo>(shelfFragment.getBooks());
                shelfFragment.hideEmpty();
                // Choosing the all-books row as target only ends selection mode; no books are
                // moved.
                if (position == 0)// 书房
                {
                    return;
                } else {
                    ArrayList<BookMetaInfo> mAfterList = new ArrayList<BookMetaInfo>();
                    mAfterList.addAll(mPreviousList);

                    long folderId = 0;
                    String folderName = "";
                    // Folder id 0 stands for unclassified throughout this fragment, in counts,
                    // highlights and navigation.
                    if (position == 1)//未分类
                    {
                        folderId = 0;
                        folderName = "未分类";
                    } else {
                        // With two headers, position 2 gives getItem(0), the first saved folder.
                        folderId = getItem(position - mListView.getHeaderViewsCount()).getId();
                        folderName = getItem(position - mListView.getHeaderViewsCount()).getName();
                    }

                    // Counts are adjusted while each book still carries its old folder id, and
                    // only then is the list handed to the shelf under the target folder.
                    applyMoveCounts(mAfterList, folderId);
                    shelfFragment.onBooksLoaded(mAfterList, folderId, folderName);

                }

            } else {
                // The ids passed here (-2 for all books, 0 for unclassified, otherwise the folder
                // id) are the values highlightSelectedFolder compares against.
                if (position == 0) {
                    MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Folder_Change");
                    //书房
                    shelfFragment.onFolderChanged(-2L, "我的书房", false);
                } else if (position == 1) {
                    MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Folder_Change");
                    //未分类
                    shelfFragment.onFolderChanged(0L, "未分类", false);
                } else {
                    MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Folder_Change");
                    //个人创建
                    shelfFragment.onFolderChanged(getItem(position - mListView.getHeaderViewsCount()).getId(), getItem(position - mListView.getHeaderViewsCount()).getName(), false);
                }
                BackStatisticsManager.getInstance().sendStatistics("32", new BehaviorEvent());
            }

            //点击更换高亮
            updateEmptyHighlight(position);

        }

        public final class ViewHolder {

            public TextView titleView;
            public TextView countView;
            public ImageView renameIcon;
            public ImageView deleteIcon;

        }

    }

    /**
     * 更新用户购书数量
     */
    public void updatePurchasedCount() {
        // With a synced account it shows the server or profile count; otherwise it shows zero.
        UserAccountManager userAccountInfoUtil = new UserAccountManager(getActivity());
        if (userAccountInfoUtil.syncUserInfo()) {
            updateUserInfo();
        } else {
            purchasedNumberView.setText("0");
        }
    }

    /**
     * Stores id -4 and its name on the application singleton as the open folder, gives the SD card
     * entry the highlight and clears the other entries and both headers. Since -4 is neither -2
     * nor 0, the reload highlights only a row whose folder id equals -4.
     */
    public final void openMyShelf() {
        shelfFragment.refreshShelf();
        DocinApplication.getInstance().mCurrentOpenFolderName = "我的书房";
        DocinApplication.getInstance().mCurrentOpenFolderID = -4;

        starLayout.setBackgroundColor(Color.TRANSPARENT);
        buyLayout.setBackgroundColor(Color.TRANSPARENT);
        purchasedLayout.setBackgroundColor(Color.TRANSPARENT);
        sdCardLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_header_bg));

        //顶部选中颜色
        clearTopHighlights();

        //刷新文件夹列表
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the activity is gone or finishing, so a late click cannot start an upload
     * on a closing screen.
     */
    public final void startWifiUpload() {

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {

            // 统计用户点击次数
            BackStatisticsManager.getInstance().sendStatistics("9", new BehaviorEvent());

            DocinWifiUploadHelper mDocinWifiUploadHelper = new DocinWifiUploadHelper();
            mDocinWifiUploadHelper.handlerWifiUpload(activity);
        }
    }

    /**
     * 从首页Activity获取书架
     */
    @Override
    public void onAttach(Activity activity) {
        // Resolves the shelf only once; a value already given through setShelfFragment is kept.
        super.onAttach(activity);
        if (shelfFragment == null) {
            if (activity != null && activity instanceof DocinHomeActivity) {
                shelfFragment = ((DocinHomeActivity) activity).getShelfFragment();
                // Runs before onCreateView, so initView later writes these freshly loaded counts
                // to the labels.
                loadBookCounts();
            }
        }
    }

    /**
     * Leaving the screen always ends edit mode and resets the edit and done buttons.
     */
    @Override
    public void onPause() {
        super.onPause();
        editButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.INVISIBLE);
        editMode = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * With a synced account each resume forces a network refresh of the account data, which
     * updates the purchase count through the handler.
     */
    @Override
    public void onResume() {
        super.onResume();

        //刷新用户账户信息
        UserAccountManager userAccountInfoUtil = new UserAccountManager(getActivity());
        if (userAccountInfoUtil.syncUserInfo()) {
            DocinApplication.getInstance().isRefreshUserInfo = true;
            refreshUserInfo();
        }


    }

    @Override
    public void onClick(View v) {
        // Click targets are matched by identity against the views stored in initView.
        if (v == editButton) {
            MobclickAgent.onEvent(AppContext.getContext(), "Nevent_Folder_Edit");
            editButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            editMode = true;
            adapter.notifyDataSetChanged();
        } else if (v == doneButton) {
            editButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            editMode = false;
            adapter.notifyDataSetChanged();
        } else if (v == addFolderButton) {
            // Opening the add dialog also ends edit mode, so the list returns to normal rows
            // behind the dialog.
            showFolderNameDialog(false, 0, "");

            if (editMode) {
                editButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.INVISIBLE);
                editMode = false;
                adapter.notifyDataSetChanged();
            }
        } else if (v == moveConfirmButton) {
            DocinShelfFragment.currentFolderType = DocinShelfFragment.FolderType.AllFolderType;
            // The selection is cleared before reopening the folder, so the shelf reloads with
            // nothing selected.
            shelfFragment.getBooks().clear();
            shelfFragment.onFolderChanged(DocinApplication.getInstance().mCurrentOpenFolderID, DocinApplication
                    .getInstance().mCurrentOpenFolderName, false);
            shelfFragment.showEmpty();
            updateMoveModeVisibility();
        } else if (v == starLayout) {

            //标星界面点击
            MobclickAgent.onEvent(AppContext.getContext(), "Nevent_Folder_Star");
            // Folder id -1 is the starred view; the reload that follows clears the header and row
            // highlights, since -1 matches neither -2 nor 0.
            shelfFragment.onFolderChanged(-1L, "重要文件", false);
            starLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_header_bg));
            buyLayout.setBackgroundColor(Color.TRANSPARENT);
            purchasedLayout.setBackgroundColor(Color.TRANSPARENT);
            sdCardLayout.setBackgroundColor(Color.TRANSPARENT);

            //顶部选中颜色
            clearTopHighlights();

            //刷新文件夹列表
            adapter.notifyDataSetChanged();

        } else if (v == buyLayout) {

            Intent buyIntent = null;
            UserAccountManager userAccountInfoUtil = new UserAccountManager(getActivity());
            if (userAccountInfoUtil.syncUserInfo()) {
                MobclickAgent.onEvent(AppContext.getContext(), "Nevent_Folder_AlreadyBought");
                buyIntent = new Intent(getActivity(), PurcharseRecordActivity.class);
            } else {
                buyIntent = new Intent(getActivity(), PhoneLoginActivity.class);
            }
            ActivityTransition.startActivityWithAnim(buyIntent, getActivity());

        } else if (v == wifiUploadLayout) {

            // Only debug or test builds copy the app's databases and preference files to the
            // external folder before the upload starts.
            if (Logger2.debugEnabled || Logger2.testEnabled) {
                ToastUtil.showShortToast("这是测试版本_T");
                copyAppFile("databases", "DocinReader.db");
                copyAppFile("databases", "ReadRecord.db");
                copyAppFile("shared_prefs", "DocinReaderUserInfo.xml");
                copyAppFile("shared_prefs", "openudid_prefs.xml");
            }

            startWifiUpload();
            MobclickAgent.onEvent(AppContext.getContext(), "Nevent_Folder_Wifi");

        } else if (v == sdCardLayout) {

            BackStatisticsManager.getInstance().sendStatistics("45", new BehaviorEvent());
            AnalyticsEvents.onEvent(AppContext.getContext(), "Y_Bookshelf_LeftMenu_SD_Click",
                    "书架左侧抽屉-SD卡点击");

            // When isBuildFieldEmpty and isPluginInstalled are both true, the install dialog opens
            // the shelf once it finishes and does nothing on cancel. In every other case the shelf
            // opens at once, and a leftover dialog is dismissed first.
            if (AppUtils.isBuildFieldEmpty()) {
                if (PluginInstallManager.getInstance().isPluginInstalled()) {
                    loadingDialog = PluginInstallManager.getInstance().createInstallDialog(getActivity(),
                            new PluginInstallManager.InstallDialogListener() {

                                @Override
                                public void onFinish() {
                                    openMyShelf();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    openMyShelf();
                }

            } else {
                openMyShelf();
            }
        } else if (v == purchasedLayout) {
            Intent purchasedIntent = null;

            UserAccountManager userAccountInfoUtil = new UserAccountManager(getActivity());
            if (userAccountInfoUtil.syncUserInfo()) {
                purchasedIntent = new Intent(getActivity(), PurcharseRecordActivity.class);
                purchasedIntent.putExtra("FRAGMENT_INDEX", 1);
            } else {
                purchasedIntent = new Intent(getActivity(), PhoneLoginActivity.class);
            }
            ActivityTransition.startActivityWithAnim(purchasedIntent, getActivity());
        }
    }


    /**
     * 刷新View
     */
    public void refreshAllViews() {
        // Order matters: counts are reloaded before they are written to the labels, so the labels
        // show the new values rather than the old ones.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    loadBookCounts();
                    updatePurchasedCount();

                    myShelfCountView.setText(myShelfBookCount);
                    totalCountView.setText(totalBookCount);
                    unclassifiedCountView.setText(unclassifiedBookCount);

                    if (scrollView != null)
                        scrollView.smoothScrollTo(0, 0);
                }
            });
        }
    }

    /**
     * 刷新View
     */
    public void refreshCountViews() {
        // A lighter refresh: counts only, with no adapter reload, no purchase update and no
        // scroll.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadBookCounts();
                    myShelfCountView.setText(myShelfBookCount);
                    totalCountView.setText(totalBookCount);
                    unclassifiedCountView.setText(unclassifiedBookCount);
                }
            });
        }
    }

    /**
     * Post a full refresh on the UI thread.
     */
    public void postRefreshAll() {
        // Posts a runnable that posts again through refreshAllViews; runOnUiThread runs at once
        // when already on the UI thread, so on that thread both steps run right away.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAllViews();
                }
            });
        }
    }

    /**
     * A null argument is ignored, leaving any earlier shelf in place.
     */
    public void setShelfFragment(ShelfView mShelfFragment) {
        if (mShelfFragment != null) {
            this.shelfFragment = mShelfFragment;
            loadBookCounts();
        }
    }

    /**
     * 重置Button点击高亮
     */
    public void resetHighlight() {
        // Highlights the all-books header, clears every other header and side entry, and scrolls
        // the panel to the top.
        myShelfHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_header_bg));
        unclassifiedHeader.setBackgroundColor(Color.TRANSPARENT);
        starLayout.setBackgroundColor(Color.TRANSPARENT);
        buyLayout.setBackgroundColor(Color.TRANSPARENT);
        purchasedLayout.setBackgroundColor(Color.TRANSPARENT);
        sdCardLayout.setBackgroundColor(Color.TRANSPARENT);

        //ScrollView 置顶
        if (scrollView != null)
            scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Clears only the two header rows; folder rows and side entries keep their backgrounds.
     */
    public final void clearTopHighlights() {
        myShelfHeader.setBackgroundColor(Color.TRANSPARENT);
        unclassifiedHeader.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 文件夹名称中不允许出现的字符
     */
    public String illegalCharPattern = "[*|:<>/?*|']";

    /**
     * 创建文件夹命名，重命名
     */
    @SuppressWarnings("deprecation")
    public final void showFolderNameDialog(final boolean isRename, final int position, String text) {

        // The dialog is shown before setContentView, and its views are only looked up after the
        // content is set.
        final Dialog dialog = new Dialog(getActivity(), R.style.folder_name_dialog);
        dialog.show();
        dialog.getWindow().setContentView(R.layout.nsf_fragment_folder_rename);
        TextView folder_name = (TextView) dialog.findViewById(R.id.nsf_fragment_folder_title);
        final EditText newName = (EditText) dialog.findViewById(R.id.nsf_fragment_folder_rename_name);

        folder_name.setTextColor(getActivity().getResources().getColor(R.color.folder_dialog_title));

        //达到10个字符时提示
        newName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Shows a notice when the text reaches exactly 10 characters; it does not stop
                // longer input, which the OK button rejects.
                if (s.length() == 10)
                    ToastUtil.showShortToast("文件夹名称最多10位字符");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (isRename)//重命名
        {
            // Trims the old name and puts the cursor at its end, capped at 10; a 12-character name
            // puts the cursor at 10.
            text = text.trim();
            newName.setText(text);
            Selection.setSelection(newName.getText(), text.length() <= 10 ? text.length() : 10);
            folder_name.setText(getActivity().getResources().getString(R.string.folder_rename_title));
        } else {
            MobclickAgent.onEvent(DocinApplication.getInstance(), "Nevent_Folder_New");
            folder_name.setText(getActivity().getResources().getString(R.string.folder_new_title));
        }

        // OK checks, in this order, for forbidden characters, a name the user already has and a
        // length of 1 to 10. Only when all three pass does it rename or create, close the dialog
        // and reload the list.
        Button okBtn = (Button) dialog.findViewById(R.id.nsf_fragment_folder_rename_ok);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = "-1";
                String name = newName.getText().toString().trim();

                //过滤非法字符
                Pattern p = Pattern.compile(illegalCharPattern);
                Matcher m = p.matcher(name);

                if (m.find()) {
                    // The substring strips the brackets from the pattern, so the notice lists the
                    // forbidden characters themselves.
                    ToastUtil.showLongToast("文件夹名称不能包含下列任何名称\n" + illegalCharPattern.substring(1, illegalCharPattern.length() - 1));
                    return;
                }

                UserAccountManager userAccountInfoUtil = new UserAccountManager(AppContext
                        .getContext());
                if (userAccountInfoUtil.syncUserInfo())
                    userId = userAccountInfoUtil.userScore;

                // Duplicates are checked per user, so different users may each have a folder with
                // the same name.
                if (BookDao.getInstance().hasFolderByNameAndUser(name, userId)) {
                    ToastUtil.showLongToast("文件夹名称已存在，请重新输入");
                    newName.setText("");
                    newName.setFocusable(true);
                    return;
                }

                // An empty name passes the first two checks and is rejected here; failed inputs
                // clear the field and leave the dialog open.
                if (name.length() <= 0 || name.length() > 10) {
                    ToastUtil.showShortToast("请输入1到10位字符");
                    newName.setText("");
                    newName.setFocusable(true);
                    return;
                } else {
                    if (isRename) {
                        // Renames the entry at the adapter position in the shared folder list,
                        // then persists it through ShelfFolderManager using that entry's id.
                        DocinApplication.getInstance().mAllFolderData.get(position).setName(name);
                        ShelfFolderManager.renameFolder(getActivity(),DocinApplication.getInstance().mAllFolderData.get
                                (position).getId(), DocinApplication.getInstance().mAllFolderData.get(position)
                                .getName(), name);
                    } else {
                        // 数据库操作
                        createFolder(userId, name);
                    }

                    // The adapter reload reads folders from BookDao again, so the list shows what
                    // storage now holds.
                    dialog.dismiss();
                    adapter.notifyDataSetChanged();
                }

            }
        });
        Button cancleBtn = (Button) dialog.findViewById(R.id.nsf_fragment_folder_rename_cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 点击高亮文件夹
     */
    public void highlightSelectedFolder(View convertView, long currentFolderId) {

        //我的书房未分类 点击高亮
        if (DocinApplication.getInstance().mCurrentOpenFolderID == -2) {
            myShelfHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_header_bg));
            unclassifiedHeader.setBackgroundColor(Color.TRANSPARENT);
            convertView.setBackgroundColor(Color.TRANSPARENT);

            starLayout.setBackgroundColor(Color.TRANSPARENT);
            buyLayout.setBackgroundColor(Color.TRANSPARENT);
            purchasedLayout.setBackgroundColor(Color.TRANSPARENT);
            sdCardLayout.setBackgroundColor(Color.TRANSPARENT);
        } else if (DocinApplication.getInstance().mCurrentOpenFolderID == 0) {
            myShelfHeader.setBackgroundColor(Color.TRANSPARENT);
            unclassifiedHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_header_bg));
            convertView.setBackgroundColor(Color.TRANSPARENT);

            starLayout.setBackgroundColor(Color.TRANSPARENT);
            buyLayout.setBackgroundColor(Color.TRANSPARENT);
            purchasedLayout.setBackgroundColor(Color.TRANSPARENT);
            sdCardLayout.setBackgroundColor(Color.TRANSPARENT);

        } else if (DocinApplication.getInstance().mCurrentOpenFolderID == currentFolderId) {
            myShelfHeader.setBackgroundColor(Color.TRANSPARENT);
            unclassifiedHeader.setBackgroundColor(Color.TRANSPARENT);
            convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_header_bg));
            starLayout.setBackgroundColor(Color.TRANSPARENT);
            buyLayout.setBackgroundColor(Color.TRANSPARENT);
            purchasedLayout.setBackgroundColor(Color.TRANSPARENT);
            sdCardLayout.setBackgroundColor(Color.TRANSPARENT);

        } else {
            myShelfHeader.setBackgroundColor(Color.TRANSPARENT);
            unclassifiedHeader.setBackgroundColor(Color.TRANSPARENT);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * 移动模式UI切换
     */
    public void updateMoveModeVisibility() {

        // Falls back to the all-folders type when no shelf is set, which shows the normal panel.
        DocinShelfFragment.FolderType folderType = DocinShelfFragment.FolderType.AllFolderType;
        folderType = shelfFragment != null ? shelfFragment.getSortType() : folderType;
        progressBar.setVisibility(View.GONE);
        // Move mode hides the panel content, its title and every side entry, and shows the move
        // bar and progress bar; the else branch restores the panel.
        if (DocinShelfFragment.FolderType.MoveFolderType.equals(folderType)) {
            moveLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            headerTitleView.setVisibility(View.GONE);

            starLayout.setVisibility(View.GONE);
            wifiUploadLayout.setVisibility(View.GONE);
            sdCardLayout.setVisibility(View.GONE);
            buyLayout.setVisibility(View.GONE);
            purchasedLayout.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            moveLayout.setVisibility(View.GONE);
            headerTitleView.setVisibility(View.VISIBLE);

            starLayout.setVisibility(View.VISIBLE);
            wifiUploadLayout.setVisibility(View.VISIBLE);
            sdCardLayout.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.VISIBLE);
            purchasedLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * 解压后创建文件夹.
     */
    @Subscribe(tags = {
            @Tag("TYPE_ADD_EXTRACT_FOLDER")
    }, thread = EventThread.MAIN_THREAD)
    public void addExtractFolder(Integer type) {

        // RxBus delivers this on the main thread; the Integer payload is ignored and a folder with
        // a fixed name is created for the current user.
        String userId = "-1";
        UserAccountManager userAccountInfoUtil = new UserAccountManager(AppContext.getContext());
        if (userAccountInfoUtil.syncUserInfo()) {
            userId = userAccountInfoUtil.userScore;
        }
        String folderName = "解压后的文档";
        createFolder(userId, folderName);
    }

    /**
     * 执行创建文件夹操作
     */
    public final void createFolder(final String userId,final String folderName) {
        // A placeholder with id -1 is appended at once with order max + 1, for example max 4 gives
        // 5. The background task then writes the real id into that placeholder.
        final PageState mItem = new PageState();
        // The order value is read from storage on the calling thread; only the folder's creation
        // runs in the background.
        long maxOrderId = (long) BookDao.getInstance().getMaxFolderOrderId() + 1;
        mItem.update(-1, folderName, (int) maxOrderId, userId, "");
        mItem.update(0, false);
        // The placeholder is added to the shared folder list before the background task starts, so
        // the list has the entry at once.
        DocinApplication.getInstance().mAllFolderData.add(mItem);

        // The id is written into the same PageState object the shared list holds, then the adapter
        // is reloaded on the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long id = ShelfFolderManager.createFolder(getActivity(),folderName);
                mItem.setId(id);
                refreshAdapter();
            }
        });
    }

    /**
     * 更新WIFI上传书刷新
     */
    @Subscribe(tags = {
            @Tag("WIFI UPLOAD BOOK") }, thread = EventThread.MAIN_THREAD)
    public void refreshBookShelf(Integer num) {
        // Adds the number of scanned imports to the shown total and unclassified labels without
        // changing the fields: with totalBookCount "12" and 3 new ids the label shows "15" while
        // the field stays "12". Nothing happens when the scan returns null or an empty list.
        ArrayList<String> ids = BookFileScanner.scanImportedBooks(getActivity());
        if (ids != null && ids.size() != 0) {
            int bookSize = ids.size();
            String total = (Integer.parseInt(totalBookCount) + bookSize) + "";
            totalCountView.setText(total);

            String unclassified = (Integer.parseInt(unclassifiedBookCount) + bookSize) + "";
            unclassifiedCountView.setText(unclassified);

            // Only a DocinShelfFragment has the upload count to update; any other ShelfView skips
            // this call.
            if (shelfFragment instanceof DocinShelfFragment) {
                ((DocinShelfFragment) shelfFragment).updateUploadCount();
            }

            // Reopens the current folder so the shelf lists the newly imported books.
            shelfFragment.onFolderChanged(DocinApplication.getInstance().mCurrentOpenFolderID,
                    DocinApplication.getInstance().mCurrentOpenFolderName, false);
        }
    }

    /**
     * 更新高亮颜色
     */
    public void updateEmptyHighlight(int firstVisiblePosition) {

        // Only when the shared folder list is empty does it set the header highlight, position 0
        // for all books and 1 for unclassified, and clear the side entries. It then reloads the
        // adapter in every case.
        if (DocinApplication.getInstance().mAllFolderData.size() == 0) {
            if (firstVisiblePosition == 0) {
                myShelfHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_header_bg));
                unclassifiedHeader.setBackgroundColor(Color.TRANSPARENT);
            } else if (firstVisiblePosition == 1) {
                myShelfHeader.setBackgroundColor(Color.TRANSPARENT);
                unclassifiedHeader.setBackgroundDrawable(getResources().getDrawable(R.drawable.folder_header_bg));
            }

            starLayout.setBackgroundColor(Color.TRANSPARENT);
            buyLayout.setBackgroundColor(Color.TRANSPARENT);
            purchasedLayout.setBackgroundColor(Color.TRANSPARENT);
            sdCardLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        refreshAdapter();
    }

    /**
     * 初始化UI View
     */
    public final void initView(View view) {
        // Also runs the first adapter load and the first purchase-count update, so it needs an
        // attached activity.
        userAccountSp = DocinApplication.getInstance().getUserAccountInfoSpUtil();
        userInfoManager = BookStoreApi.getInstance();
        scrollView = (ScrollView) view.findViewById(R.id.sv_folder);

        // This separator view is what move mode hides as the panel content.
        contentView = view.findViewById(R.id.folder_seperateline_2);

        headerTitleView = (TextView) view.findViewById(R.id.nsf_menu_screening_conditions_title);
        myShelfCountView = (TextView) view.findViewById(R.id.nsf_menu_screening_conditions_star_count);
        purchasedNumberView = (TextView) view.findViewById(R.id.nsf_menu_screening_conditions_alreadyBought_count); //已购图书个数
        groupCountView = (TextView) view.findViewById(R.id.nsf_menu_screening_conditions_combine_count); //分组个数
        wifiUploadLayout = (RelativeLayout) view.findViewById(R.id.nsf_menu_wifi);
        wifiUploadLayout.setOnClickListener(this);

        sdCardLayout = (RelativeLayout) view.findViewById(R.id.nsf_menu_sdcard);
        sdCardLayout.setOnClickListener(this);
        buyLayout = (RelativeLayout) view.findViewById(R.id.nsf_menu_screening_conditions_alreadyBought);
        buyLayout.setOnClickListener(this);

        // 重要文件
        starLayout = (RelativeLayout) view.findViewById(R.id.nsf_menu_screening_conditions_star);
        starLayout.setOnClickListener(this);
        purchasedLayout = (RelativeLayout) view.findViewById(R.id.nsf_menu_screening_conditions_boughtdocs);
        purchasedLayout.setOnClickListener(this);

        importLayout = (RelativeLayout) view.findViewById(R.id.nsf_menu_screening_conditions_combine);
        importLayout.setOnClickListener(this);

        //移动文件夹
        moveLayout = (RelativeLayout) view.findViewById(R.id.nsf_menu_folder_prompt);
        moveConfirmButton = (Button) view.findViewById(R.id.nsf_menu_folder_movecancle);
        moveConfirmButton.setOnClickListener(this);
        editButton = (Button) view.findViewById(R.id.nsf_menu_folder_edit);
        editButton.setOnClickListener(this);
        progressBar = (ProgressBar) view.findViewById(R.id.nsf_menu_folder_movingbook);

        doneButton = (Button) view.findViewById(R.id.nsf_menu_folder_complete);
        doneButton.setOnClickListener(this);
        addFolderButton = (Button) view.findViewById(R.id.nsf_menu_folder_add);
        addFolderButton.setOnClickListener(this);

        // 设置dragListView监听事件
        dragListView = (DragSortListView) view.findViewById(android.R.id.list);

        // The headers are inflated with no parent because the ListView gives them their layout
        // parameters when they are added.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // 我的书房
        myShelfHeader = inflater.inflate(R.layout.nsf_fragment_folder_header_all, null);
        totalCountView = (TextView) myShelfHeader.findViewById(R.id.nsf_menu_folder_allcount);
        // 未分类
        unclassifiedHeader = inflater.inflate(R.layout.nsf_fragment_folder_header_unclassified, null);
        unclassifiedCountView = (TextView) unclassifiedHeader.findViewById(R.id.nsf_menu_folder_unclassifiedcount);

        // Header order fixes the positions onItemClick uses: all books at 0, unclassified at 1.
        dragListView.addHeaderView(myShelfHeader);
        dragListView.addHeaderView(unclassifiedHeader);

        totalCountView.setText(totalBookCount);
        unclassifiedCountView.setText(unclassifiedBookCount);

        myShelfCountView.setText(myShelfBookCount);

        purchasedNumberView.setText(purchasedCount);
        groupCountView.setText(groupCount);

        // The headers are added before the adapter is set, which ListView needs on older Android
        // versions.
        adapter = new MAdapter(dragListView);
        dragListView.setDragEnabled(false);
        dragListView.setDragSortListener(dragListener);

        // Starts the purchase-count update only after purchasedNumberView exists.
        updatePurchasedCount();

        // Applies the move-mode layout in case the shelf is already in move mode when the view is
        // created.
        updateMoveModeVisibility();
    }


    //更新书架时，维护文件夹状态
    public final void applyMoveCounts(ArrayList<BookMetaInfo> mAfterList, long position) {
        int unclassifiedCount = 0;
        int movedCount = 0;

        //退出移动模式
        DocinShelfFragment.currentFolderType = DocinShelfFragment.FolderType.AllFolderType;
        updateMoveModeVisibility();

        for (BookMetaInfo bookInfo : mAfterList) {

            int folderId = bookInfo.getBookFolderId();
            if (folderId == 0) {
                unclassifiedCount += 1;
            }
            // When the target is unclassified every book counts as moved in; books already
            // unclassified raise both counters, so their net effect is zero.
            if (position == 0) {
                movedCount += 1;
            }

            //更新文件夹中个数.
            for (PageState pageState : DocinApplication.getInstance().mAllFolderData) {
                // The stored id is narrowed to int before comparing with the book's int folder id.
                if (bookInfo.getBookFolderId() == (int) pageState.getId()) {
                    pageState.index -= 1;
                }
                if (position == pageState.getId()) {
                    pageState.index += 1;
                }
            }

        }

        //未分类个数
        if (unclassifiedCount != 0) {
            int irreducibleCount = Integer.parseInt(unclassifiedBookCount) - unclassifiedCount;
            unclassifiedBookCount = irreducibleCount + "";
            unclassifiedCountView.setText(unclassifiedBookCount);
        }

        if (movedCount != 0) {
            int urCount = Integer.parseInt(unclassifiedBookCount) + movedCount;
            unclassifiedBookCount = urCount + "";
            unclassifiedCountView.setText(unclassifiedBookCount);
        }

        // mAfterList is a separate copy, so clearing the shelf's selection leaves the list given
        // to onBooksLoaded intact.
        shelfFragment.getBooks().clear();
        refreshAdapter();
    }


    /**
     * 增加书籍总数
     */
    public void addTotalCount(int num) {
        // num may be negative; the field and its label are updated together.
        int currentTotal = Integer.parseInt(totalBookCount) + num;
        totalBookCount = currentTotal + "";
        totalCountView.setText(totalBookCount);
    }

    /**
     * 增加收藏书籍个数
     */
    public void addToMyShelfCount(int currentTotal) {
        int total = Integer.parseInt(myShelfBookCount) + currentTotal;
        myShelfBookCount = total + "";
        myShelfCountView.setText(myShelfBookCount);
    }

    /**
     * 增加未分类个数
     */
    public void addToUnclassifiedCount(int num) {
        int current = Integer.parseInt(unclassifiedBookCount) + num;
        unclassifiedBookCount = current + "";
        unclassifiedCountView.setText(unclassifiedBookCount);
    }

    /**
     * 文件夹拖动排序与删除
     */
    public DragSortListView.DragSortListener dragListener = new DragSortListView.DragSortListener() {

        // A drop onto the same index does nothing; otherwise the entry moves in the shared folder
        // list, the new order is persisted and the adapter reloads.
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                // The item is read through the adapter before the shared list changes, so it is
                // the entry that sat at from.
                PageState item = adapter.getItem(from);
                DocinApplication.getInstance().mAllFolderData.remove(from);
                DocinApplication.getInstance().mAllFolderData.add(to, item);

                //更新排序
                ShelfFolderManager.reorderFolders(getActivity(),from, to, DocinApplication.getInstance()
                        .mAllFolderData);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void drag(int from, int to) {
        }

        // Deletes the folder's logs, adds its book count to unclassified, removes it from the
        // shared list, persists through ShelfFolderManager and moves its books to folder 0 in
        // memory. With unclassified at "4" and a folder index of 3, the label becomes "7".
        @Override
        public void remove(int which) {
            //删除文件夹
            PageState item = adapter.getItem(which);

            //数据库操作
            BookDao.getInstance().deleteLogsByFileId(item.getId() + "");

            int unclassifiedNum = Integer.parseInt(unclassifiedBookCount) + item.index;
            unclassifiedBookCount = unclassifiedNum + "";
            unclassifiedCountView.setText(unclassifiedBookCount);
            DocinApplication.getInstance().mAllFolderData.remove(which);

            //数据库操作
            ArrayList<BookInfo> items = BookDao.getInstance().getBooksInFolder(item.getId());
            // getBooksInFolder runs before the persistence call, so the book list reflects the
            // folder as it was.
            ShelfFolderManager.addFolderItem(getActivity(),item);

            //所属书籍移回未分类
            for (BookMetaInfo temp : DocinApplication.getInstance().mAllBookData) {
                // Matches every shelf book against every book of the deleted folder by book id and
                // sets folder id 0 on each match.
                for (BookInfo bookModel : items) {
                    if (temp.getBookId() == bookModel.getBookId()) {
                        temp.setBookFolderId(0);
                    }
                }
            }
            //删除当前打开的文件夹时返回我的书房
            if (item.getName().equals(DocinApplication.getInstance().mCurrentOpenFolderName)) {
                shelfFragment.onFolderChanged(-2L, "我的书房", false);
            }
            adapter.notifyDataSetChanged();

        }
    };

    //从本地读取购书数量显示
    public void showCachedPurchaseCount() {
        // Shows the value stored in the preferences without any network request.
        purchasedNumberView.setText(userAccountSp.getPurchasedNumber());
    }

    //更新用户后，返回服务器最新的购书数量.
    public void updateUserInfo() {
        // With no cached profile it forces a refresh; on success the handler runs this method
        // again, which then reads the fresh profile.
        UserProfile model = DocinApplication.getInstance().getUserAccountInfo();
        if (model != null) {
            purchasedNumberView.setText(String.valueOf(model.getPurchased_number()));
        } else {
            DocinApplication.getInstance().isRefreshUserInfo = true;
            refreshUserInfo();
        }
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        // The network request runs only while isRefreshUserInfo is set and an account syncs. The
        // flag is cleared only on success, so after an error the next call tries again; otherwise
        // a synced account shows the cached count.
        UserAccountManager userAccountInfoUtil = new UserAccountManager(getActivity());
        //需要刷新时从服务器获取用户信息
        if (DocinApplication.getInstance().isRefreshUserInfo) {
            if (userAccountInfoUtil.syncUserInfo()) {
                BookStoreApi.getInstance().loadAccountInfo(new Callback2.SummaryCallback() {

                    @Override
                    public void onFinish(UserProfile model) {
                        DocinApplication.getInstance().isRefreshUserInfo = false;
                        // Both callbacks report through the handler, so the label is updated on
                        // the handler's thread.
                        Message msg = Message.obtain();
                        msg.what = userInfoWhat;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Message msg = Message.obtain();
                        msg.what = errorWhat;
                        handler.sendMessage(msg);
                    }
                }, userAccountInfoUtil.userAddress);
            }
        } else {
            if (userAccountInfoUtil.syncUserInfo())
                showCachedPurchaseCount();
        }
    }

    /**
     * Refreshable hook: forces a network refresh of the account data, as onResume does.
     */
    @Override
    public void refresh() {
        //刷新用户账户信息
        DocinApplication.getInstance().isRefreshUserInfo = true;
        refreshUserInfo();
    }

    public void onShelfUpdated() {
    }

    /**
     * 将应用内部文件复制到外部目录
     */
    public final void copyAppFile(String whichPath, String copyName) {
        // Builds a path into the app's private data folder, creates the external target folder if
        // needed and copies one file there; any failure is printed and swallowed.
        try {
            String databasePath = "/data/data/com.pelvetor.zlibrary.ui.android/"
                    + whichPath + "/" + copyName;
            File srcFile = new File(databasePath);

            File myDirectory = new File(CloudSettings.docInDir);
            if (!myDirectory.exists()) {
                myDirectory.mkdirs();
            }
            File destFile = new File(myDirectory, copyName);
            PluginFileUtils.copyFile(srcFile, destFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
