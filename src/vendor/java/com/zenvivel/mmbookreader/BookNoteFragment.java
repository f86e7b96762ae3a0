/*
 * Lists the open book's highlights, each with an optional note, grouped visually by chapter, and
 * lets the user jump to one or select several for deletion. init takes the book's digest manager,
 * sorts the digests, keeps the manager's digest list in mRangeDataList and attaches NoteAdapter.
 * The adapter draws each row from that list plus the shared mIsBNEditMode and mRangeDelList. A tap
 * either toggles a highlight's selection in edit mode or hands its start position back to the host
 * activity. Deletion goes through the manager's removeDigest, then refreshes the adapter and the
 * header. mRangeDelList is set to null when edit mode ends and recreated on the next selection
 * tap, so all three places that read it check for null first.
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
import android.widget.Toast;

import com.pelvetor.bookreader.book.DigestManager;
import com.pelvetor.bookreader.book.Highlight;
import com.pelvetor.bookreader.book.ReadPosition;
import com.pelvetor.bookreader.book.engine.BaseBook;
import com.pelvetor.bookreader.book.engine.CBookEngine;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Instrumented
public class BookNoteFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout mllContent;
    private ListView mLvBookNote;
    private ImageButton mBooknotesEdit;
    private Button mBooknotesComplete;
    private Button mBooknotesDel;
    private RelativeLayout mBookNoteTop;
    private TextView mTvNoNote;

    // book note
    private List<Highlight> mRangeDataList = new ArrayList<Highlight>();
    private DigestManager mDigest;
    private BaseBook mBook;
    /**
     * Highlights picked for deletion; null after completing or deleting until the next selection
     * tap recreates it.
     */
    private List<Highlight> mRangeDelList = new ArrayList<Highlight>();
    /**
     * Set only by the edit button and cleared by complete or a successful delete; decides whether
     * a tap selects or navigates.
     */
    private boolean mIsBNEditMode = false; // book note edit mode
    private NoteAdapter mAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_booknote, container, false);
        init(view);

        return view;
    }

    private void init(View view) {

        mllContent = (LinearLayout) view.findViewById(R.id.ll_content);
        mLvBookNote = (ListView) view.findViewById(R.id.lv_book_node);
        mBooknotesEdit = (ImageButton) view.findViewById(R.id.booknotesEdit);
        mBooknotesComplete = (Button) view.findViewById(R.id.booknotesComplete);
        mBooknotesDel = (Button) view.findViewById(R.id.booknotesDel);
        mBookNoteTop = (RelativeLayout)view.findViewById(R.id.bookNoteTop);
        mTvNoNote = (TextView)view.findViewById(R.id.hint_no_note);
        // The ListView shows the no-note text by itself whenever the adapter's count is zero.
        mLvBookNote.setEmptyView(mTvNoNote);

        mBook = DocinApplication.getInstance().getMyBook();
        ((CBookEngine)mBook).getChapterHelper().sortDigests();
        mDigest = ((CBookEngine)mBook).getChapterHelper();
        // The manager's list is kept as returned; no copy is made here.
        mRangeDataList = mDigest.getDigests();
        mAdapter = new NoteAdapter();
        mLvBookNote.setAdapter(mAdapter);

        mBooknotesEdit.setOnClickListener(this);
        mBooknotesComplete.setOnClickListener(this);
        mBooknotesDel.setOnClickListener(this);
        mLvBookNote.setOnItemClickListener(this);

        // 设置需要显示或隐藏的视图
        mAdapter.notifyDataSetChanged();
        // Sets the edit, complete and delete buttons from the current mode and shows the header
        // only when highlights exist.
        setContentVisibility();
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // Re-run on every resume so the header and buttons match the current list and mode.
        setContentVisibility();
        MobclickAgent.onPageStart("ChapterInfoActivity-笔记界面");
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        MobclickAgent.onPageEnd("ChapterInfoActivity-笔记界面");
    }

    private void goToLocation(int index) {
        // The highlight's start position is what gets returned, tagged with select_choice_key 2 so
        // the caller can tell it from a bookmark jump.
        Highlight range = mRangeDataList.get(index);
        ReadPosition position = range.startPosition;

        Intent goTo = new Intent();
        goTo.putExtra("ChapterIndex", position.chapterIndex);
        goTo.putExtra("ParagraphIndexInChapter", position.paragraphIndexInChapter);
        goTo.putExtra("StringIndexInParagraph", position.stringIndexInParagraph);
        goTo.putExtra("select_choice_key", 2);
        // Finishes with result code 0 and this intent, then plays the slide-left transition.
        getActivity().setResult(0, goTo);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Dispatches by view id to the three button handlers; other ids are ignored.
        switch (view.getId()) {
            case R.id.booknotesEdit:
                booknotesEditClick();
                break;
            case R.id.booknotesComplete:
                booknotesCompleteClick();
                break;
            case R.id.booknotesDel:
                booknotesDelClick();
                break;
            default:
                break;
        }

    }

    public void booknotesEditClick() {
        mBooknotesComplete.setVisibility(View.VISIBLE);
        mBooknotesDel.setVisibility(View.VISIBLE);
        mBooknotesEdit.setVisibility(View.GONE);
        // Any selection left from before is kept; it is normally null here because leaving edit
        // mode clears it.
        mIsBNEditMode = true;
        mAdapter.notifyDataSetChanged();

    }

    public void booknotesCompleteClick() {
        mBooknotesComplete.setVisibility(View.GONE);
        mBooknotesDel.setVisibility(View.GONE);
        mBooknotesEdit.setVisibility(View.VISIBLE);
        mIsBNEditMode = false;
        // Nulling, not clearing, ends the selection; readers treat null as an empty selection.
        mRangeDelList = null;
        mAdapter.notifyDataSetChanged();

    }

    public void booknotesDelClick() {
        // 删除本地笔记
        if (mRangeDelList == null || mRangeDelList.size() == 0) {
            Toast toast = Toast.makeText(getActivity(), "当前未选中任何一项", Toast.LENGTH_SHORT);
            // makeText returns a Toast, so the instanceof test holds and the toast is shown
            // through VdsAgent.showToast.
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast(toast);
            }
        } else {
            // Edit mode is left before removal so the redraw below draws rows without check boxes.
            mBooknotesComplete.setVisibility(View.GONE);
            mBooknotesDel.setVisibility(View.GONE);
            mBooknotesEdit.setVisibility(View.VISIBLE);
            mIsBNEditMode = false;

            int size = mRangeDelList.size();
            // Each selected highlight is removed through the manager by object, using the size
            // taken before the loop.
            for (int i = 0; i < size; i++) {
                mDigest.removeDigest(mRangeDelList.get(i));
            }
            mRangeDelList = null;
            mAdapter.notifyDataSetChanged();
            // Hides the header if the list is now empty; the ListView's empty view covers the list
            // area.
            setContentVisibility();

        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
            VdsAgent.onItemClick(this, adapterView, view, position, id);
            if (mIsBNEditMode) {
                // 选中删除后操作的记录（暂存）
                if (mRangeDelList == null)
                    mRangeDelList = new ArrayList<Highlight>();

                // contains and remove rely on the highlight's equals, so a second tap on the same
                // row unselects it.
                if (mRangeDelList.contains(mRangeDataList.get(position))) {
                    mRangeDelList.remove(mRangeDataList.get(position));
                } else {
                    mRangeDelList.add(mRangeDataList.get(position));
                }
                mAdapter.notifyDataSetChanged();
            } else {
                goToLocation(position);
            }
    }

    public void setContentVisibility() {
        // Buttons follow the mode: complete and delete in edit mode, the edit button otherwise.
        if (mIsBNEditMode) {
            mBooknotesComplete.setVisibility(View.VISIBLE);
            mBooknotesDel.setVisibility(View.VISIBLE);
            mBooknotesEdit.setVisibility(View.GONE);
        } else {
            mBooknotesComplete.setVisibility(View.GONE);
            mBooknotesDel.setVisibility(View.GONE);
            mBooknotesEdit.setVisibility(View.VISIBLE);
        }
        // The header shows only when at least one highlight exists; a null list also hides it.
        if(mRangeDataList!=null&&mRangeDataList.size()>0){
            mBookNoteTop.setVisibility(View.VISIBLE);
        }else{
            mBookNoteTop.setVisibility(View.GONE);
        }
    }

    private class NoteAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public NoteAdapter() {

            // Takes the inflater from the host activity, so the adapter must be built while
            // attached, as init does from onCreateView.
            inflater = (LayoutInflater) getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mRangeDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRangeDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        //判断和上一个笔记是否在同一个章节
        private boolean isSameChapterAsPrevious(int position)
        {
            // Called only for position > 0; missing chapter text on either side falls back to the
            // author, so two such highlights group together.
            String text = mBook.getPositionText(mRangeDataList.get(position).startPosition);
            String prevText = mBook.getPositionText(mRangeDataList.get(position - 1).startPosition);
            if (text == null)
                text = mBook.author;
            if (prevText == null)
                prevText = mBook.author;
            return text.equals(prevText);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            NoteViewHolder viewHolder;
            // A new row is inflated and its views cached in a holder; recycled rows reuse the
            // holder from the tag.
            if (view == null) {
                viewHolder = new NoteViewHolder();
                view = inflater.inflate(R.layout.bs_item_book_note_list, parent,
                        false);
                viewHolder.checkBox = (ImageView) view
                        .findViewById(R.id.booknote_item_check);
                viewHolder.contentText = (TextView) view
                        .findViewById(R.id.tv_note_content);
                viewHolder.dateText = (TextView) view
                        .findViewById(R.id.booknote_item_bookdate);
                viewHolder.iconView = (ImageView) view
                        .findViewById(R.id.booknote_item_icon);
                viewHolder.chapterText = (TextView) view
                        .findViewById(R.id.booknote_item_chapter);
                viewHolder.leftDot = (ImageView) view
                        .findViewById(R.id.iv_point_left);
                viewHolder.rightDot = (ImageView) view
                        .findViewById(R.id.iv_point_right);

                viewHolder.noteLayout = (LinearLayout) view
                        .findViewById(R.id.booknote_item_note);
                viewHolder.noteContentText = (TextView) view
                        .findViewById(R.id.booknote_item_noteContent);
                viewHolder.dotView = (ImageView) view.findViewById(R.id.iv_point);
                view.setTag(viewHolder);
            } else {
                viewHolder = (NoteViewHolder) view.getTag();
            }
            viewHolder.contentText.setText(mRangeDataList.get(position).content);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // createTime is read as epoch milliseconds and formatted in the device's default time
            // zone.
            String sb1 = sdf.format(new Date(mRangeDataList.get(position).createTime));
            viewHolder.dateText.setText(sb1);

            // icon
            switch (mRangeDataList.get(position).lineColor) {
                case 16531001:
                    viewHolder.iconView
                            .setImageResource(R.drawable.digest_line_round_1);
                    break;
                case 15364109:
                    viewHolder.iconView
                            .setImageResource(R.drawable.digest_line_round_2);
                    break;
                case 3245467:
                    viewHolder.iconView
                            .setImageResource(R.drawable.digest_line_round_3);
                    break;
                case 7902272:
                    viewHolder.iconView
                            .setImageResource(R.drawable.digest_line_round_4);
                    break;
                case 12130921:
                    viewHolder.iconView
                            .setImageResource(R.drawable.digest_line_round_5);
                    break;
                default:
                    break;
            }

            // The check box shows only in edit mode; its background follows whether the highlight
            // is in mRangeDelList.
            if (mIsBNEditMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            if (mRangeDelList != null
                    && mRangeDelList.contains(mRangeDataList.get(position))) {
                viewHolder.checkBox
                        .setBackgroundResource(R.drawable.bookmark_edit_select_y);
            } else {
                viewHolder.checkBox
                        .setBackgroundResource(R.drawable.bookmark_edit_select_n);
            }
            // 在listview中最前方显示章节名
            if(position>0&&isSameChapterAsPrevious(position)){
                viewHolder.chapterText.setVisibility(View.GONE);
                viewHolder.leftDot.setVisibility(View.GONE);
                viewHolder.rightDot.setVisibility(View.GONE);
                viewHolder.dotView.setVisibility(View.VISIBLE);;
            }else{
                viewHolder.dotView.setVisibility(View.GONE);
                viewHolder.chapterText.setVisibility(View.VISIBLE);
                viewHolder.leftDot.setVisibility(View.VISIBLE);
                viewHolder.rightDot.setVisibility(View.VISIBLE);
                String text = mBook.getPositionText(mRangeDataList.get(position).startPosition);
                // Null or whitespace-only chapter text is replaced by the book's author.
                if (text == null || text.trim().length() == 0)
                    viewHolder.chapterText.setText(mBook.author);
                else
                    viewHolder.chapterText.setText(text);

            }
            // 笔记部分
            if (mRangeDataList.get(position).note.equals("")) {
                viewHolder.noteLayout.setVisibility(View.GONE);
            } else {
                viewHolder.noteLayout.setVisibility(View.VISIBLE);
                viewHolder.noteContentText.setText(mRangeDataList.get(position).note);
            }
            return view;
        }

        private class NoteViewHolder {
            public ImageView checkBox;
            public TextView dateText;
            public TextView contentText;
            public ImageView iconView;
            public TextView chapterText;
            public ImageView leftDot;
            public ImageView rightDot;
            public LinearLayout noteLayout;
            // 用户创建的笔记
            public TextView noteContentText;
            public ImageView dotView;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden-state changes are forwarded to the analytics agent after the framework handles
        // them.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
