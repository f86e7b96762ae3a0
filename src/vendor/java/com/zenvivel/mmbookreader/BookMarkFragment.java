/*
 * Shows the open book's bookmarks in a list inside the chapter-info activity and lets the user
 * either jump to one or select several and delete them. onCreateView fetches the app-wide book,
 * takes its bookmark manager, sorts the bookmarks, binds the views and then calls loadBookmarks.
 * loadBookmarks points the adapter at the manager's own bookMarks list; no copy is made here.
 * editMode and selectedBookmarks are shared by the click handlers and by the adapter's getView,
 * which draws the check marks from them. Jumping hands the bookmark's chapter, paragraph and
 * string indexes back to the host activity as its result and finishes it.
 */
package com.zenvivel.mmbookreader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookreader.book.BookMarkManager;
import com.pelvetor.bookreader.book.Bookmark;
import com.pelvetor.bookreader.book.engine.BaseBook;
import com.pelvetor.bookreader.book.engine.CBookEngine;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zenvivel.bookreader.android.ReaderSettings;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Instrumented
public class BookMarkFragment extends Fragment implements View.OnClickListener {

    private ListView listView;

    private BookMarkManager bookmarkStore;
    private BaseBook book;
    private BookmarkAdapter adapter;
    private RelativeLayout bookmarkContainer;
    private RelativeLayout emptyView;

    private ImageButton editButton;
    private Button completeButton;
    private Button deleteButton;

    private List<Bookmark> bookmarks;
    private List<Bookmark> selectedBookmarks;
    /**
     * Stays -1 unless loadBookmarks gets a successful session refresh, which parses the account's
     * level into it.
     */
    private long currentBookmarkId = -1;
    private long lastId = -1;
    /**
     * Set in loadBookmarks by casting getActivity(), so this fragment must be hosted by a
     * ChapterInfoActivity.
     */
    private ChapterInfoActivity activity;

    /**
     * Flipped by the edit and complete buttons; getView and onItemClick both read it to decide
     * between selection and navigation.
     */
    private boolean editMode = false;

    /**
     * Theme text color applied to every row's title; it stays 0 until loadBookmarks reads it from
     * ReaderSettings.
     */
    private int textColor = 0;


    /**
     * Row views are looked up once per inflated row and kept in the row's tag, so recycled rows
     * skip findViewById.
     */
    private class BookmarkViewHolder
    {
        public ImageView checkBox;
        public TextView titleText;
        public TextView pagesText;
        public TextView dateText;
        public LinearLayout middleLayout;
        public TextView chapterText;
        public ImageView pointIcon;
    }

    class BookmarkAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public Object getItem(int position) {
            return getBookmark(position);
        }

        //构造新的BookmarkAdapter,并绑定到ListView上
        BookmarkAdapter(ListView listView) {
            // Construction binds the adapter to the list as both its data source and its
            // item-click listener, so one instance serves the list; updateListVisibility creates
            // it lazily.
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
        }

        @Override
        public int getCount() {
            // The count comes straight from the shared bookmark list, so a notifyDataSetChanged
            // after removals is enough to shrink the list.
            return bookmarks.size();
        }

        public Bookmark getBookmark(int idx) {
            // A negative index yields null instead of throwing; an index past the end still throws
            // from List.get.
            return idx >= 0 ? bookmarks.get(idx) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        //判断和前一个书签相比是否在同一章节
        private boolean isSameChapterAsPrevious(int position)
        {
            // Called only for position > 0, because position 0 would read getBookmark(-1), which
            // is null. Missing chapter text falls back to the book's author on both sides, so two
            // bookmarks without chapter text count as the same group.
            String text = book.getPositionText(getBookmark(position).position);
            String prevText = book.getPositionText(getBookmark(position - 1).position);
            if (text == null)
                text = book.author;
            if (prevText == null)
                prevText = book.author;
            return text.equals(prevText);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.readinfo_bookmark_item, parent, false);
                BookmarkViewHolder holder = new BookmarkViewHolder();
                holder.checkBox = (ImageView) view.findViewById(R.id.bookmark_item_check);
                holder.titleText = (TextView) view.findViewById(R.id.bookmark_item_text);
                holder.pagesText = (TextView) view.findViewById(R.id.bookmark_item_bookPages);
                holder.dateText = (TextView) view.findViewById(R.id.bookmark_item_bookdate);
                holder.middleLayout = (LinearLayout) view.findViewById(R.id.bookMark_mid);
                holder.chapterText = (TextView) view.findViewById(R.id.bookmark_item_chapter);
                holder.pointIcon = (ImageView) view.findViewById(R.id.iv_point);
                view.setTag(holder);
            }
            BookmarkViewHolder holder = (BookmarkViewHolder) view.getTag();
            holder.titleText.setTextColor(textColor);
            Bookmark b = getBookmark(position);
            // Only adjacent rows are compared, so grouping depends on the sort done in
            // onCreateView. For bookmarks in chapters A, A, B, rows 0 and 2 show a chapter header
            // and row 1 shows only the dot; row 0 always shows a header.
            if(position>0&&isSameChapterAsPrevious(position)){
                holder.middleLayout.setVisibility(View.GONE);
                holder.pointIcon.setVisibility(View.VISIBLE);
            }else {
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.pointIcon.setVisibility(View.GONE);
                // 记录当前书签对应的章节名
                String chapter = book.getPositionText(b.position);
                // Null or whitespace-only chapter text is replaced by the author so the header is
                // never blank.
                if (chapter == null || chapter.trim().length() <= 0) {
                    chapter = book.author;
                }
                holder.chapterText.setText(chapter);
            }
            // 显示当前书签中记录的信息
            if (b != null) {
                // 在编辑模式下，即将所有书签描述的最前方加上标记
                if (editMode) {
                    // The check box is tagged with the bookmark's localId as a string and then
                    // found again by that tag within this row; its drawable depends on whether
                    // selectedBookmarks contains the bookmark.
                    holder.checkBox.setTag(b.localId + "");
                    holder.checkBox.setVisibility(View.VISIBLE);
                    ImageView checkBox = (ImageView) view.findViewWithTag(b.localId + "");
                    if (selectedBookmarks.contains(b)) {
                        checkBox.setBackgroundResource(R.drawable.bookmark_edit_select_y);
                    } else {
                        checkBox.setBackgroundResource(R.drawable.bookmark_edit_select_n);
                    }
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                try {
                    holder.titleText.setText(b.content);

                    // The page index is divided by 100 as a float, so an index of 4567 displays as
                    // "45.67%".
                    String pages = (float)book.getPageIndexOf(b.position) / 100 + "%";
                    holder.pagesText.setText(pages);

                    long timecache = b.createTime;
                    Date dt = new Date(timecache);
                    // createTime is read as epoch milliseconds and formatted in the device's
                    // default time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String sb = sdf.format(dt);
                    holder.dateText.setText(sb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return view;
        }

        //书签集合列表点击事件
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            try {
                // In edit mode a tap only toggles the bookmark in or out of the selection and
                // redraws; no navigation happens.
                if (editMode) {
                    Bookmark bm = getBookmark(position);
                    if (selectedBookmarks.contains(bm)) {
                        selectedBookmarks.remove(bm);
                    } else {
                        selectedBookmarks.add(bm);
                    }
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Outside edit mode the tapped bookmark's position is returned with
                // select_choice_key 1, where the notes fragment sends 2.
                Bookmark bm = bookmarks.get(position);
                Intent goTo = new Intent();
                goTo.putExtra("ChapterIndex", bm.position.chapterIndex);
                goTo.putExtra("ParagraphIndexInChapter", bm.position.paragraphIndexInChapter);
                goTo.putExtra("StringIndexInParagraph", bm.position.stringIndexInParagraph);
                goTo.putExtra("select_choice_key", 1);
                // The activity finishes with result code 0 and this intent, then plays the
                // slide-left transition.
                activity.setResult(0, goTo);
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        //初始化对象
        book = DocinApplication.getInstance().getMyBook();
        // The app-wide book must be a CBookEngine, otherwise this cast throws.
        bookmarkStore = ((CBookEngine)book).getSearchHelper();
        // Sorting before the list is read keeps bookmarks of one chapter next to each other, which
        // the adjacent-row grouping in getView needs.
        bookmarkStore.sortBookMarks();
        // Views must be bound before loadBookmarks, because updateListVisibility uses listView and
        // both containers.
        bindViews(view);
        //初始化数据
        loadBookmarks();
        return view;
    }

    //初始化界面
    private void bindViews(View view) {
        bookmarkContainer = (RelativeLayout) view.findViewById(R.id.BookMarkView);
        emptyView = (RelativeLayout) view.findViewById(R.id.NoBookMarkView);

        editButton = (ImageButton) view.findViewById(R.id.bookmarksEdit);
        editButton.setOnClickListener(this);

        completeButton = (Button) view.findViewById(R.id.bookmarksComplete);
        completeButton.setOnClickListener(this);

        deleteButton = (Button) view.findViewById(R.id.bookmarksDel);
        deleteButton.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.bookmarks_listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void loadBookmarks()
    {
        activity = (ChapterInfoActivity) getActivity();
        CloudAccount acc = new CloudAccount(activity);
        // The level is parsed only after a successful session refresh; a non-numeric level would
        // throw NumberFormatException here.
        if(acc.refreshSession()) {
            currentBookmarkId = Long.parseLong(acc.level);
        }
        ReaderSettings rs = ReaderSettings.getInstance();
        textColor = rs.getThemeTextColor();

        // The manager's list itself is kept, so bookmark counts checked after deletion reflect
        // what the manager holds.
        bookmarks = bookmarkStore.bookMarks;
        // The selection starts empty each time the view is created.
        selectedBookmarks = new ArrayList<Bookmark>();
        this.updateListVisibility();
    }

    private void updateListVisibility()
    {
        // With bookmarks, the adapter is created on first use or refreshed after that; with none,
        // only the empty view shows.
        if (bookmarks.size() != 0) {
            if (adapter == null)
                adapter = new BookmarkAdapter(listView);
            else
                adapter.notifyDataSetChanged();
            bookmarkContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            bookmarkContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Buttons are matched by reference against the fields set in bindViews.
        if (v == editButton) {
            editMode = !editMode;
            adapter.notifyDataSetChanged();
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            completeButton.setVisibility(View.VISIBLE);
        } else if (v == completeButton) {
            editMode = !editMode;
            adapter.notifyDataSetChanged();
            // Clearing the selection on leaving edit mode means the next edit session starts with
            // nothing checked.
            selectedBookmarks.clear();

            editButton.setVisibility(View.VISIBLE);
            // INVISIBLE hides these buttons but keeps their layout space, unlike GONE.
            deleteButton.setVisibility(View.INVISIBLE);
            completeButton.setVisibility(View.INVISIBLE);
            if (bookmarks.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                bookmarkContainer.setVisibility(View.GONE);
            }
        } else if (v == deleteButton) {
            // Each selected bookmark is removed through the manager; the empty view replaces the
            // list if nothing remains, and an empty selection only shows a toast.
            if (selectedBookmarks.size() != 0) {
                for (Bookmark bookmark : selectedBookmarks) {
                    bookmarkStore.removeBookMark(bookmark);
                }
                selectedBookmarks.clear();
                adapter.notifyDataSetChanged();
                if (bookmarks.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    bookmarkContainer.setVisibility(View.GONE);
                }
            } else {
                ToastUtils2.showToast(activity, "当前未选中任何一项！");
            }
        }

    }

    @Override
    public void onResume() {
        // Each resume and pause marks the start and end of this page for the analytics agent.
        VdsAgent.onFragmentResume(this);
        super.onResume();
        MobclickAgent.onPageStart("ChapterInfoActivity-书签界面");
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        MobclickAgent.onPageEnd("ChapterInfoActivity-书签界面");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
