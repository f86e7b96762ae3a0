/*
 * Shows a mixed list of BookSource entries as keyword rows or book rows, chosen per item by its
 * sourceType, and handles opening books from those rows. Row views come from ViewHolder
 * subclasses, created once per recycled view and rebound on every getView. When built for the
 * search screen, the adapter also loads the user's recent books. handlerRecentBooks keeps that
 * list most-recent-first, capped at four on insertion, and saves the open time in the background.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfBaseImplAdapter;

import app.account.UserAccountManager;

import com.pelvetor.newshelf.data.BookListViewHolder;

import app.model3.BookSource;

import app.storage.BookDao;

import executor.BackgroundExecutor;

import util.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentSearchRelativeKeywordsAdapter extends
        BookShelfBaseImplAdapter {

    private List<BookSource> mRelativeKeywords;

    private LayoutInflater mInflater;

    private List<BookMetaInfo> mRecentBooks = new ArrayList<BookMetaInfo>();

    public DocumentSearchRelativeKeywordsAdapter(Context context,
                                                 List<BookSource> relativeKeywords, boolean isSearchActivity) {
        super(context, null);
        this.mRelativeKeywords = relativeKeywords;
        this.mInflater = LayoutInflater.from(context);

        if (isSearchActivity) {
            // User id "-1" is used when the account check fails; otherwise accountTool.userScore
            // serves as the id.
            String userid = "-1";
            UserAccountManager accountTool = new UserAccountManager(AppContext.getContext());
            if (accountTool.syncUserInfo()) {
                userid = accountTool.userScore;
            }
            if (mRecentBooks == null || mRecentBooks.size() == 0) {
                mRecentBooks = BookDao.getInstance().getRecentBooks(userid);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookSource source = getItem(position);
        int viewType = getItemViewType(position);
        ViewHolder holder = null;
        // A recycled view keeps the holder of its own view type, since the list view recycles by
        // getItemViewType.
        if (convertView == null) {
            holder = createViewHolder(viewType);
            convertView = holder.createView(parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bindView(position, source);
        return convertView;
    }

    // view type 0 is a keyword row, 1 is a book row
    private ViewHolder createViewHolder(int viewType) {
        ViewHolder holder = null;

        switch (viewType) {
            case 0:
                return new KeywordViewHolder();
            case 1:
                return new BookViewHolder();
        }
        return holder;
    }

    public abstract class ViewHolder {

        public abstract View createView(ViewGroup parent);

        public abstract void bindView(int pos, BookSource source);
    }


    public class BookViewHolder extends ViewHolder {

        public BookListViewHolder shelfItemHolder;

        @Override
        public View createView(ViewGroup parent) {
            View layout = mInflater.inflate(R.layout.shelf_file_list_item,
                    parent, false);
            // The layout is handed to BookListViewHolder, which bind fills in later.
            shelfItemHolder = new BookListViewHolder(layout);
            return layout;
        }

        @Override
        public void bindView(int position, BookSource source) {
            BookMetaInfo info = source.metaInfo;
            shelfItemHolder.bind(info, false, false,
                    position, "list");
        }
    }

    public class KeywordViewHolder extends ViewHolder {

        public TextView keyword;

        @Override
        public View createView(ViewGroup parent) {
            View layout = mInflater.inflate(R.layout.list_item_keyword_suggestion,
                    parent, false);
            keyword = (TextView) layout.findViewById(R.id.title);
            return layout;
        }

        @Override
        public void bindView(int position, BookSource source) {
            // A keyword row shows the source's path as its text.
            keyword.setText(source.path);
        }
    }

    @Override
    public BookSource getItem(int position) {
        // Callers must pass a position below getCount.
        return mRelativeKeywords.get(position);
    }

    @Override
    public int getCount() {
        return mRelativeKeywords != null ? mRelativeKeywords.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        BookSource source = mRelativeKeywords.get(position);
        // Returned as is, so every sourceType must be 0 or 1 to fit the two view types declared
        // below.
        return source.sourceType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void handleClickEvent(int position, BookMetaInfo bookMetaInfo) {
        // Resets the application's current download position before any branch is taken.
        DocinApplication.getInstance().currentDownloadPosition = 0;
        String s_type = bookMetaInfo.getBookType();
        // Book types "13" to "16" open directly without a file check; only other types reach the
        // file check below.
        if ("13".equals(s_type) || "14".equals(s_type)) {
            openBook(bookMetaInfo, true);
            return;
        } else if ("15".equals(s_type)) {
            openBook(bookMetaInfo, true);
            return;
        } else if ("16".equals(s_type)) {
            openBook(bookMetaInfo, true);
            return;
        }
        String filePath = bookMetaInfo.getBookPath();
        File file = new File(filePath);
        // An existing file opens through handleOpenBookByFlash; type "1" takes the same path even
        // when the file is absent.
        if (file.exists()) {
            handleOpenBookByFlash(bookMetaInfo, true);
            return;
        } else if ("1".equals(s_type)) {
            handleOpenBookByFlash(bookMetaInfo, true);
            return;
        } else if (filePath.contains("USERDOWNLOAD")) {
            openBook(bookMetaInfo, true);
        } else {
            handlerBookDownload(bookMetaInfo);
        }

    }

    @Override
    public void handlerRecentBooks(BookMetaInfo bookMetaInfo,
                                   boolean isUpdateBookTimeIntervalDesc) {
        BookMetaInfo deleteBookinfo = null;
        final BookMetaInfo info = bookMetaInfo;
        // Archive books are never added to or moved in the recent list.
        if (!info.isArchive()) {
            if (mRecentBooks != null) {
                boolean isExist = false;
                if (mRecentBooks.size() > 0) {
                    for (BookMetaInfo brf : mRecentBooks) {
                        // Books match by id, so a different BookMetaInfo object for the same book
                        // still counts as present.
                        if (brf.getBookId() == info.getBookId()) {
                            isExist = true;
                            deleteBookinfo = brf;
                            break;
                        }
                    }

                }
                if (isExist) {
                    // An existing entry moves to the front and the size is unchanged: opening C in
                    // [A, B, C, D] gives [C, A, B, D].
                    mRecentBooks.remove(deleteBookinfo);
                    mRecentBooks.add(0, deleteBookinfo);
                } else {
                    mRecentBooks.add(0, info);
                    // The cap of four applies only on insertion: opening E in [A, B, C, D] gives
                    // [E, A, B, C, D], then D is dropped.
                    if (mRecentBooks.size() > 4) {
                        mRecentBooks.remove(mRecentBooks.size() - 1);
                    }
                }
            }
        }

        // Captured before posting so the stored time is when the book was opened, not when the
        // background task runs.
        final long now = System.currentTimeMillis();
        final long bookId = bookMetaInfo.getBookId();

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                BookDao.getInstance().updateLastOpenTime(now, bookId);
            }
        });
        // notifyDataSetChanged runs only when the hidden flag actually changes.
        if (info.isHidden()) {
            info.setHidden(false);
            notifyDataSetChanged();
        }
    }

}
