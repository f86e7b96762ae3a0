/*
 * Shows a book's contents screen with three tabs (chapters, bookmarks, notes), each a fragment
 * placed in one shared container. onCreate binds the views, applies the reader background color
 * and opens the tab named by the incoming intent. Each tab click goes through setBookChecker,
 * which restyles the tab buttons for the current reader theme, hides every known fragment and then
 * shows or creates the selected one. Leaving by the back key or the read button finishes the
 * activity with a result intent that carries the selected tab and, for a location of zero or more,
 * a reading position.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.umeng.analytics.MobclickAgent;

import app.reader.data.BookLocation;
import app.gesture2.ReaderSettings;
import util.ActivityStyler;
import util.AppContext;

public class ChapterInfoActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Used in both directions: read from the launching intent to pick the first tab, and written
     * into the result intent so the caller learns which tab was last open.
     */
    public static final String SELECT_CHOICE_KEY = "select_choice_key";
    public static final String BOOK_COPYRIGHT_ID = "book_copyright_id";

    private LinearLayout mChapterInfoLayout;

    /**
     * The three tab values match the cases in setBookChecker and setCurrentTheme; any other value
     * shows no fragment and leaves the tab buttons unstyled.
     */
    public static final int SELECT_BOOKCHAPTER = 0;
    public static final int SELECT_BOOKMARK = 1;
    public static final int SELECT_BOOKNOTE = 2;
    /**
     * Selected tab, set only by setBookChecker and sent back to the caller in backToBookreader.
     */
    private int mCurrentType = SELECT_BOOKCHAPTER;

    private Button bookchapterBtn;
    private Button bookmarkBtn;
    private Button booknoteBtn;
    private ImageView continueReadBtn;

    //fragment
    private BookChapterFragment mBookChapterFragment;
    /**
     * Each fragment field stays null until its tab is first opened or the fragment manager hands
     * it back; after that the same instance is shown again instead of being added twice.
     */
    private BookMarkFragment mBookMarkFragment;
    private BookNoteFragment mBookNoteFragment;

    /**
     * Replaced in prepareForData by the BOOK_COPYRIGHT_ID extra, so it becomes null when the
     * launching intent lacks that extra.
     */
    public String bookCopyrightId = "";//书本的id

    /**
     * Taken from the "BookCurrentPageIndex" extra, default 0, and passed to each fragment when it
     * is created.
     */
    private int pageIndex = 0;
    /**
     * Re-entry guard for openOtherActivity.
     */
    private boolean isOpenActivity;
    public static final String BOOK_PAGEINDEX = "BOOK_PAGEINDEX";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before content is set; Android rejects window features requested after
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityStyler.setupWindow(this);
        // Registers with the application's activity list; onDestroy removes it again.
        DocinApplication.getInstance().addActivity(this);

        setContentView(R.layout.activity_docin_chapter_info);
        // Views must be bound before addStatusBar and prepareForData, since the tab styling in
        // setCurrentTheme writes to these buttons.
        findViewById();
        addStatusBar();

        int backgroundColor = ReaderSettings.getInstance().getBackgroundColor();// 设置皮肤
        mChapterInfoLayout.setBackgroundColor(backgroundColor);
        prepareForData();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChapterInfoActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ChapterInfoActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * Overloads Activity.findViewById(int) with a no-argument version that binds the four controls
     * and routes all their clicks to onClick.
     */
    private void findViewById() {
        mChapterInfoLayout = (LinearLayout) findViewById(R.id.chapterinfo_layout);
        bookchapterBtn = (Button) findViewById(R.id.bookchapter);
        bookmarkBtn = (Button) findViewById(R.id.bookmark);
        booknoteBtn = (Button) findViewById(R.id.booknote);
        continueReadBtn = (ImageView) findViewById(R.id.readbook);

        bookchapterBtn.setOnClickListener(this);
        bookmarkBtn.setOnClickListener(this);
        booknoteBtn.setOnClickListener(this);
        continueReadBtn.setOnClickListener(this);
    }

    /**
     * Portrait needs no change; in landscape with a status bar inset, the bottom bar's left margin
     * is set to the status bar height so it clears that inset. The layout params are changed in
     * place during onCreate, before the first layout pass.
     */
    private void addStatusBar() {
        if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
        } else if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            if (AppContext.hasStatusBarInset()) {
                LinearLayout layout = (LinearLayout) findViewById(R.id.bookreader_bottombar_rl);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layout
                        .getLayoutParams();
                mlp.leftMargin = AppContext.getStatusBarHeight();
            }
        }
    }

    /**
     * With no SELECT_CHOICE_KEY extra the value defaults to 0, so the chapter tab opens.
     */
    private void prepareForData() {
        pageIndex = getIntent().getIntExtra("BookCurrentPageIndex", 0);
        int currentPageIndex = getIntent().getIntExtra(SELECT_CHOICE_KEY, 0);
        bookCopyrightId = getIntent().getStringExtra(BOOK_COPYRIGHT_ID);
        setBookChecker(currentPageIndex);
    }

    /**
     * Central tab switch, used for the first tab and every tab click. It records the tab, restyles
     * the buttons, collects any fragments the manager already holds, hides them all, then either
     * adds a new fragment for the tab or shows the existing one, all in one transaction. Example:
     * opening bookmarks after chapters hides the chapter fragment and adds a new BookMarkFragment
     * with BOOK_PAGEINDEX set to pageIndex.
     */
    private void setBookChecker(int selectPageIndex) {
        mCurrentType = selectPageIndex;
        setCurrentTheme();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // Fragments restored by the fragment manager are picked up again so they are reused.
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof BookChapterFragment) {
                mBookChapterFragment = (BookChapterFragment) f;
            } else if (f instanceof BookMarkFragment) {
                mBookMarkFragment = (BookMarkFragment) f;
            } else if (f instanceof BookNoteFragment) {
                mBookNoteFragment = (BookNoteFragment) f;
            }
        }
        // Hiding every fragment first keeps exactly one tab's fragment visible after the commit.
        hideFragments(fragmentTransaction);
        // Only read when a fragment is created; a fragment that is shown again keeps the arguments
        // it got at creation.
        Bundle tmpB = new Bundle();

        tmpB.putInt(BOOK_PAGEINDEX, pageIndex);
        switch (selectPageIndex) {
            case SELECT_BOOKCHAPTER:
                if (mBookChapterFragment == null) {
                    mBookChapterFragment = new BookChapterFragment();
                    mBookChapterFragment.setArguments(tmpB);
                    fragmentTransaction.add(R.id.chapterinfo_detetail_pager,
                            mBookChapterFragment);
                } else {
                    fragmentTransaction.show(mBookChapterFragment);
                }
                break;
            case SELECT_BOOKNOTE:
                if (mBookNoteFragment == null) {
                    mBookNoteFragment = new BookNoteFragment();
                    mBookNoteFragment.setArguments(tmpB);
                    fragmentTransaction.add(R.id.chapterinfo_detetail_pager,
                            mBookNoteFragment);
                } else {
                    fragmentTransaction.show(mBookNoteFragment);
                    // Only the note tab runs this extra refresh, and only when its fragment is
                    // shown again, not when it is first added.
                    mBookNoteFragment.setContentVisibility();
                }
                break;
            case SELECT_BOOKMARK:
                if (mBookMarkFragment == null) {
                    mBookMarkFragment = new BookMarkFragment();
                    mBookMarkFragment.setArguments(tmpB);
                    fragmentTransaction.add(R.id.chapterinfo_detetail_pager,
                            mBookMarkFragment);
                } else {
                    fragmentTransaction.show(mBookMarkFragment);
                }
                break;
        }
        // commit schedules the transaction on the main thread, so the fragments are not yet added
        // or shown when this method returns.
        fragmentTransaction.commit();
    }

    /**
     * Null checks skip tabs whose fragments have not been created yet.
     */
    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (mBookChapterFragment != null) {
            fragmentTransaction.hide(mBookChapterFragment);
        }
        if (mBookMarkFragment != null) {
            fragmentTransaction.hide(mBookMarkFragment);
        }
        if (mBookNoteFragment != null) {
            fragmentTransaction.hide(mBookNoteFragment);
        }
    }

    /**
     * 设置当前界面展示的theme
     */
    private void setCurrentTheme() {
        // The reader theme type (0 to 3) picks the drawable set (_day, _paper, _green, _night) and
        // text colors; within a theme the selected tab gets the _selected drawable and the
        // highlight color, and the other two get the plain drawable. A theme value outside 0 to 3
        // leaves the buttons as they were.
        int type = ReaderSettings.getInstance().getThemeType();
        switch (type) {
            // Example: theme 0 with the bookmark tab selected gives bookmarkBtn
            // catalog_tab_other_day_selected with text_on_accent, and the chapter and note buttons
            // the plain day drawables with menu_text_day.
            case 0:
                switch (mCurrentType) {
                    case SELECT_BOOKCHAPTER:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_day_selected);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_day);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_day);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.text_on_accent));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.menu_text_day));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.menu_text_day));
                        break;
                    case SELECT_BOOKMARK:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_day);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_day_selected);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_day);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.menu_text_day));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.text_on_accent));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.menu_text_day));
                        break;
                    case SELECT_BOOKNOTE:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_day);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_day);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_day_selected);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.menu_text_day));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.menu_text_day));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.text_on_accent));
                        break;
                }
                break;
            case 1:
                switch (mCurrentType) {
                    case SELECT_BOOKCHAPTER:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_paper_selected);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_paper);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_paper);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_paper));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        break;
                    case SELECT_BOOKMARK:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_paper);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_paper_selected);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_paper);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_paper));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        break;
                    case SELECT_BOOKNOTE:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_paper);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_paper);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_paper_selected);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_paper));
                        break;
                }
                break;
            case 2:
                switch (mCurrentType) {
                    case SELECT_BOOKCHAPTER:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_green_selected);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_green);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_green);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_green));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        break;
                    case SELECT_BOOKMARK:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_green);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_green_selected);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_green);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_green));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        break;
                    case SELECT_BOOKNOTE:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_green);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_green);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_green_selected);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.text_gray));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.tab_text_selected_green));
                        break;
                }
                break;
            case 3:
                switch (mCurrentType) {
                    case SELECT_BOOKCHAPTER:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_night_selected);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_night);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_night);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.text_on_accent));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.tab_text_night));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.tab_text_night));
                        break;
                    case SELECT_BOOKMARK:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_night);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_night_selected);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_night);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.tab_text_night));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.text_on_accent));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.tab_text_night));
                        break;
                    case SELECT_BOOKNOTE:
                        bookchapterBtn.setBackgroundResource(R.drawable.catalog_tab_chapter_night);
                        bookmarkBtn.setBackgroundResource(R.drawable.catalog_tab_other_night);
                        booknoteBtn.setBackgroundResource(R.drawable.catalog_tab_other_night_selected);
                        bookchapterBtn.setTextColor(getResources().getColor(R.color.tab_text_night));
                        bookmarkBtn.setTextColor(getResources().getColor(R.color.tab_text_night));
                        booknoteBtn.setTextColor(getResources().getColor(R.color.text_on_accent));
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.readbook:
                // -1 returns without a reading position, so the caller gets only the selected tab.
                backToBookreader(-1);
                break;
            case R.id.bookchapter:
                setBookChecker(SELECT_BOOKCHAPTER);
                break;
            case R.id.bookmark:
                setBookChecker(SELECT_BOOKMARK);
                break;
            case R.id.booknote:
                setBookChecker(SELECT_BOOKNOTE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and behaves exactly like the read button, so the result intent
        // is always set before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            backToBookreader(-1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * @param location 跳转页面 -1则为不跳转
     *                 此方法用于获取用户选择的页，从而关闭页面并且传递用户选择的页至上层activity；
     */
    public void backToBookreader(int location) {
        // Location extras are added only for a value of zero or more. The three values are the
        // fields of a BookLocation built from (location, 0, 0), with the paragraph and string
        // positions passed in as 0.
        Intent intent = new Intent();
        if (location >= 0) {
            BookLocation myLocation = new BookLocation(location, 0, 0);
            intent.putExtra("ChapterIndex", myLocation.chapterIndex);
            intent.putExtra("ParagraphIndexInChapter",
                    myLocation.paragraphIndexInChapter);
            intent.putExtra("StringIndexInParagraph",
                    myLocation.stringIndexInParagraph);
        }
        // Sent on every exit, so the caller can reopen this screen on the same tab.
        intent.putExtra(SELECT_CHOICE_KEY, mCurrentType);
        openOtherActivity(intent);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DocinApplication.getInstance().removeActivity(this);
    }

    /**
     * Finishes with the given intent as the result data, using RESULT_CANCELED as the code;
     * callers therefore read the extras without relying on the result code.
     * overridePendingTransition runs right after finish so the exit uses the slide animations. The
     * flag is cleared before returning, so it only blocks a nested call made while this one is
     * still running.
     */
    public void openOtherActivity(Intent intent) {
        if (isOpenActivity) {
            return;
        }
        isOpenActivity = true;
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        isOpenActivity = false;
    }
}
