/*
 * Shows a full-screen panel listing fonts, with a title, a back button and a check box that
 * records whether fonts may download over mobile data. It keeps two font lists, Chinese and
 * English, and each starts with the system font. addChineseFontInfos or addEnglishFontInfos fills
 * one of them and points the single ListView adapter at it, so the list shows whichever one was
 * filled last. Each row is a DownloadItemView registered with FontDownloadManager as an observer,
 * and any row action refreshes the whole list. The panel consumes every touch; its back button
 * reaches the ReaderEventListener through a weak reference, so setDelegate must be called before
 * the button is tapped.
 */
package com.pelvetor.bookreader.settingView;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.newshelf.ui.SwitchButton;
import com.pelvetor.zlibrary.ui.android.R;

import app.util.PrefUtils;

import app.download2.DownloadItemView;

import app.reader2.FontInfo;

import font.download.FontDownloadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import reader.listener.ReaderEventListener;

import util.AppContext;

public class ReaderMoreFontChangeView extends RelativeLayout implements View.OnClickListener {
    public static final String Font_Downloading = "Font_Downloading";
    public static final String Font_DownloadFinish = "Font_DownloadFinish";
    public static final String Font_DownloadNo = "Font_DownloadNo";
    public static String FONT_DOWNLOAD_ACTION = "com.pelvetor.bookreader.font.RECEIVER";

    public Animation mShowAction, mHiddenAction;
    private WeakReference<ReaderEventListener> delegate;
    private ImageView btnFontChangeBack;

    private RelativeLayout readerStatusBar;
    private TextView tvFontChangeTitle;

    private CheckBox cbMobileEnable;
    private ListView lvFontList;

    /**
     * Each list starts with one entry, the system font, added in init; addFontInfos relies on that
     * count to tell whether the list has been filled yet.
     */
    private ArrayList<FontInfo> chineseFontInfos;
    private ArrayList<FontInfo> englishFontInfos;
    /**
     * Created on the first addFontInfos call and reused after that; it shows one list at a time.
     */
    private FontListAdapter mAdapter;
    public Context mContext;
    /**
     * Changed only through setTvFontChangeTitle, which records whether the caller's title is for
     * the Chinese list.
     */
    public boolean isChineseView = true;
    private RelativeLayout rlFontChangeTitle, rl_bookreader_font_moresetting_change;
    private SwitchButton switchMobileEnable;

    public ReaderMoreFontChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderMoreFontChangeView(Context context) {
        // Delegates to the two-argument constructor with null attributes, so init runs exactly
        // once either way.
        this(context, null);
    }

    private void init(Context context) {
        mContext = context;
        // Added as the only child, filling both width and height (-1, -1), so the panel covers its
        // parent.
        addView(LayoutInflater.from(context).inflate(R.layout.bookreader_bottombar_font_moresetting_change, null, true), -1, -1);
        findView(context);
        mShowAction = AnimationUtils.loadAnimation(context, R.anim.font_panel_show);
        mHiddenAction = AnimationUtils.loadAnimation(context, R.anim.font_panel_hide);
        chineseFontInfos = new ArrayList<FontInfo>();
        chineseFontInfos.add(FontInfo.createSystemFont());
        englishFontInfos = new ArrayList<FontInfo>();
        englishFontInfos.add(FontInfo.createSystemFont());

        addStatusBar();
    }

    private void findView(final Context context) {
        rlFontChangeTitle = (RelativeLayout) findViewById(R.id.rl_font_moresetting_change_title);
        rl_bookreader_font_moresetting_change = (RelativeLayout) findViewById(R.id.rl_bookreader_font_moresetting_change);
        btnFontChangeBack = (ImageView) findViewById(R.id.bt_font_moresetting_change_back);
        tvFontChangeTitle = (TextView) findViewById(R.id.tv_font_moresetting_change_title);

        cbMobileEnable = (CheckBox) findViewById(R.id.cb_moresetting_change_mobile_disable);

        // The stored value sets the box's initial state. It is applied before the listener below
        // is attached, so restoring it does not write the preference back.
        boolean switchState = PrefUtils.getBooleanPref(context,"DocinSwitchStateRecord","FontMobileDownload");
        if (switchState) {
            cbMobileEnable.setChecked(true);
        } else {
            cbMobileEnable.setChecked(false);
        }
        cbMobileEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes the new state under the same keys read above, so the choice
                // carries over the next time the panel is built.
                if (isChecked) {
                    PrefUtils.putBooleanPref(context,"DocinSwitchStateRecord","FontMobileDownload",Boolean.TRUE);
                } else {
                    PrefUtils.putBooleanPref(context,"DocinSwitchStateRecord","FontMobileDownload",Boolean.FALSE);
                }
            }
        });

        lvFontList = (ListView) findViewById(R.id.lv_moresetting_change_select_list);
        btnFontChangeBack.setOnClickListener(this);
    }

    /* ----------------------------------  M E T H O D S ---------------------------------------- */

    /**
     * 显示视图
     */
    public void show(boolean animate) {
        // In landscape the title row is padded by the status bar height on the left and the
        // navigation bar height on the right, with zero where a bar is absent. For example, a 72
        // px status bar and no navigation bar give padding of 72, 0, 0, 0. Portrait leaves the
        // padding as it is.
        int state = AppContext.getResources().getConfiguration().orientation;

        if (state == Configuration.ORIENTATION_LANDSCAPE) {
            int left = 0, right = 0;
            if (AppContext.hasStatusBar()) {
                left = AppContext.getStatusBarHeight();
            }
            if (AppContext.hasNavigationBar()) {
                right = AppContext.getNavigationBarHeight();
            }
            rlFontChangeTitle.setPadding(left, 0, right, 0);
        }
        if (animate) {
            startAnimation(mShowAction);
        }
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏视图
     */
    public void hide(boolean animate) {
        if (animate) {
            startAnimation(mHiddenAction);
        }
        setVisibility(GONE);
    }

    /**
     * 是否正在显示
     */
    public boolean isShowing() {
        return View.VISIBLE == getVisibility();
    }

    /**
     * Reaction to click events.
     */
    @Override
    public void onClick(View v) {
        if (v == btnFontChangeBack) {
            onFontChangeBackButton();
        }
    }

    /**
     * 消费所有触摸事件,不向外传递.
     *
     * @return 始终为 true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /* ----------------------------------  EVENT  ---------------------------------------- */

    /**
     * 字体字形－title－退出
     */
    private void onFontChangeBackButton() {
        // Forwards the back tap only while the weakly held listener is still reachable.
        if (delegate.get() != null) {
            delegate.get().onFontChangeBackButton();
        }
    }

    /* ----------------------------------  SETTER GETTER  ---------------------------------------- */

    public void setDelegate(WeakReference<ReaderEventListener> delegate) {
        this.delegate = delegate;
    }

    public void setTvFontChangeTitle(String title, boolean isChineseFont) {
        this.tvFontChangeTitle.setText(title);
        isChineseView = isChineseFont;
    }

    /**
     * 添加中文字库信息.
     *
     * @param mContext 上下文.
     * @param mFontInfos 字库列表.
     */
    public void addChineseFontInfos(Context mContext, ArrayList<FontInfo> mFontInfos) {
        this.addFontInfos(mContext, mFontInfos ,chineseFontInfos);
    }

    /**
     * 添加英文字库信息.
     *
     * @param mContext 上下文.
     * @param mFontInfos 字库列表.
     */
    public void addEnglishFontInfos(Context mContext, ArrayList<FontInfo> mFontInfos) {
        this.addFontInfos(mContext, mFontInfos ,englishFontInfos);
    }

    /**
     * 添加字库信息.
     *
     * @param mContext 上下文.
     * @param mFontInfos 新字库列表.
     * @param baseFontInfos 目标字库列表,仅在其只含一项时追加新字库.
     */
    public void addFontInfos(Context mContext, ArrayList<FontInfo> mFontInfos, ArrayList<FontInfo> baseFontInfos) {
        // Appends only while the target still holds just the system font, so a repeat call adds
        // nothing. With [system] and two new fonts the list grows to three entries, and a later
        // call leaves it at three. A null list leaves the target unchanged, but the target is
        // still shown.
        if (mFontInfos != null && baseFontInfos.size() == 1) {
            baseFontInfos.addAll(mFontInfos);
        }
        // The adapter holds a reference to the target list, not a copy, so later appends to it
        // appear after notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new FontListAdapter(mContext, baseFontInfos);
            lvFontList.setAdapter(mAdapter);
        } else {
            mAdapter.setFontInfos(baseFontInfos);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void addStatusBar() {
        // The spacer takes the status bar's height so that the title row sits below the status
        // bar.
        readerStatusBar = (RelativeLayout) findViewById(R.id.readerStatusBar);
        LinearLayout.LayoutParams lp  = (LinearLayout.LayoutParams) readerStatusBar.getLayoutParams();
        lp.height = AppContext.getStatusBarHeight();
        readerStatusBar.setLayoutParams(lp);
    }

    /**
     * Adapter over whichever FontInfo list addFontInfos last passed; positions map straight to
     * list indexes and also serve as item ids.
     */
    public class FontListAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Context context;

        public List<FontInfo> fontInfos;

        public FontListAdapter(Context context, List<FontInfo> fontInfos) {
            this.context = context;
            this.fontInfos = fontInfos;
            this.inflater = LayoutInflater.from(context);
        }

        public void setFontInfos(List<FontInfo> fontInfos) {
            this.fontInfos = fontInfos;
        }

        @Override
        public int getCount() {
            return fontInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return fontInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadItemView item;
            // A fresh row is registered once with FontDownloadManager so it receives download
            // updates. A recycled row is recovered from its view's tag, which relies on
            // DownloadItemView's root view carrying the item as its tag.
            if (convertView == null) {
                item = new DownloadItemView();
                FontDownloadManager.getInstance().addObserver(item);
            } else {
                item = (DownloadItemView) convertView.getTag();
            }
            // rebind points the row, new or recycled, at the font for this position before the row
            // is returned.
            item.rebind(fontInfos.get(position));
            // A new listener is set on every bind; any row action refreshes the whole list through
            // the outer mAdapter field.
            item.setListener(new DownloadItemView.ActionListener() {
                @Override
                public void onAction() {
                    if (mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            return item.getRootView();
        }
    }
}
