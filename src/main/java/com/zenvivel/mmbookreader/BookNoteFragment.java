/*
 * Lists the current book's notes, taken from its PageTurner after sorting, and lets the user jump
 * to a note or select several and delete them. init binds views, builds the adapter over
 * mRangeDataList and routes the three buttons and row taps to this fragment. The edit flag
 * mIsBNEditMode and the selection mRangeDelList are shared with BookNoteAdapter, which reads both
 * each time it binds a row, so each state change ends with notifyDataSetChanged.
 * setContentVisibility brings the buttons in line with the flag and hides the top bar when no
 * notes remain. Choosing a note outside edit mode returns its start location to the host activity
 * and closes it.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.reader.data.BookLocation;
import app.reader.data.Note;
import app.reader.data.PageTurner;
import app.reader.BookDocument;
import app.reader.CBookReader;
import app.gesture2.ReaderSettings;
import util.ToastUtil;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 阅读界面 笔记
 */
public class BookNoteFragment extends Fragment implements
		android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	// view
	private LinearLayout mllContent;
	private ListView mLvBookNote;
	private ImageView mBooknotesEdit;
	private RelativeLayout mBookNoteTop;
	private Button mBooknotesComplete;
	private Button mBooknotesDel;

	private TextView mTvNoNote;

	private BookDocument mBook;
	// Adapter
	private BookNoteAdapter mAdapter;

	// Data
	private PageTurner mDigest;
	/**
	 * Replaced in init by the list getNotes returns; no copy is made here, and the adapter reads
	 * this field for its count and rows.
	 */
	private List<Note> mRangeDataList = new ArrayList<Note>();
	/**
	 * Notes selected for deletion. It is nulled whenever edit mode ends and re-created on the next
	 * selection tap, so each reader checks for null.
	 */
	private List<Note> mRangeDelList = new ArrayList<Note>();
	private boolean mIsBNEditMode = false;

	// 滚回原来位置
	private void goToLocation(int position) {

		// 处理笔记条目被选中的情况
		BookLocation location = mRangeDataList.get(position).startLocation;

		// Puts the note's start location in the result with select_choice_key 2 and result code 0,
		// then finishes the activity with a fade.
		Intent intent = new Intent();
		intent.putExtra("ChapterIndex", location.chapterIndex);
		intent.putExtra("ParagraphIndexInChapter",
				location.paragraphIndexInChapter);
		intent.putExtra("StringIndexInParagraph",
				location.stringIndexInParagraph);
		intent.putExtra("select_choice_key", 2);
		getActivity().setResult(0, intent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void init(View view) {

		mllContent = (LinearLayout) view
				.findViewById(R.id.readmix_notes_content);
		mLvBookNote = (ListView) view.findViewById(R.id.bn_lv_booknotes);
		mBooknotesEdit = (ImageView) view.findViewById(R.id.bn_manage);
		mBooknotesComplete = (Button) view.findViewById(R.id.bn_complete);
		mBooknotesDel = (Button) view.findViewById(R.id.bn_del);
		mBookNoteTop = (RelativeLayout) view.findViewById(R.id.bn_top);

		mTvNoNote = (TextView) view.findViewById(R.id.nonote);

		// With an empty view set, the ListView shows mTvNoNote by itself whenever the adapter
		// count is 0.
		mLvBookNote.setEmptyView(mTvNoNote);

		// Sorting happens before getNotes so the order is settled before the adapter first reads
		// it; the cast requires the current book to be a CBookReader.
		mBook = DocinApplication.getInstance().getMyBook();
		((CBookReader) mBook).getPageTurner().sortNotes();
		mDigest = ((CBookReader) mBook).getPageTurner();

		mRangeDataList = mDigest.getNotes();
		mAdapter = new BookNoteAdapter();
		mLvBookNote.setAdapter(mAdapter);

		mBooknotesEdit.setOnClickListener(this);
		mBooknotesComplete.setOnClickListener(this);
		mBooknotesDel.setOnClickListener(this);
		mLvBookNote.setOnItemClickListener(this);

		mAdapter.notifyDataSetChanged();
		setContentVisibility();

	}

	public void booknotesCompleteClick() {
		// Ends edit mode without deleting anything; the pending selection is dropped by nulling
		// the list.
		mBooknotesComplete.setVisibility(View.GONE);
		mBooknotesDel.setVisibility(View.GONE);
		mBooknotesEdit.setVisibility(View.VISIBLE);
		((View) mBooknotesEdit.getParent()).setVisibility(View.VISIBLE);
		mIsBNEditMode = false;
		mRangeDelList = null;
		mAdapter.notifyDataSetChanged();
	}

	public void booknotesDelClick() {
		// A null or empty selection only shows a toast and keeps edit mode on.
		if ((mRangeDelList == null) || (mRangeDelList.size() == 0)) {
			ToastUtil.show("当前未选中任何一项");
		} else {
			mBooknotesComplete.setVisibility(View.GONE);
			mBooknotesDel.setVisibility(View.GONE);
			mBooknotesEdit.setVisibility(View.VISIBLE);
			((View) mBooknotesEdit.getParent()).setVisibility(View.VISIBLE);
			mIsBNEditMode = false;

			// Notes are removed through the PageTurner one at a time; setContentVisibility
			// afterwards hides the top bar if none are left.
			int nsize = mRangeDelList.size();
			for (int i = 0; i < nsize; i++) {
				mDigest.deleteNote(mRangeDelList.get(i));
			}

			mRangeDelList = null;
			mAdapter.notifyDataSetChanged();
			setContentVisibility();
		}
	}

	public void booknotesEditClick() {
		// The selection list is left as is: null after a previous completion or deletion, created
		// later by the first tap.
		mBooknotesComplete.setVisibility(View.VISIBLE);
		mBooknotesDel.setVisibility(View.VISIBLE);
		mBooknotesEdit.setVisibility(View.GONE);
		((View) mBooknotesEdit.getParent()).setVisibility(View.GONE);
		mIsBNEditMode = true;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; any other id is ignored.
		switch (v.getId()) {
		case R.id.bn_manage:
			booknotesEditClick();
			break;
		case R.id.bn_complete:
			booknotesCompleteClick();
			break;
		case R.id.bn_del:
			booknotesDelClick();
			break;
		default:

			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mMainView = inflater.inflate(R.layout.booknote, container, false);

		init(mMainView);
		return mMainView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode a tap toggles the note in mRangeDelList, creating the list on first use;
		// Note.equals decides membership.
		if (mIsBNEditMode) {
			if (mRangeDelList == null) {
				mRangeDelList = new ArrayList<Note>();
			}

			Note range = mRangeDataList.get(position);
			if (mRangeDelList.contains(range)) {
				mRangeDelList.remove(range);
			} else {
				mRangeDelList.add(range);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			goToLocation(position);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChapterInfoActivity-笔记界面");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applied on resume so the buttons match mIsBNEditMode and the top bar matches the
		// current note count.
		setContentVisibility();
		MobclickAgent.onPageStart("ChapterInfoActivity-笔记界面");
	}

	public void setContentVisibility() {
		if (mIsBNEditMode) {
			mBooknotesComplete.setVisibility(View.VISIBLE);
			mBooknotesDel.setVisibility(View.VISIBLE);
			mBooknotesEdit.setVisibility(View.GONE);
			((View) mBooknotesEdit.getParent()).setVisibility(View.GONE);
		} else {
			mBooknotesComplete.setVisibility(View.GONE);
			mBooknotesDel.setVisibility(View.GONE);
			mBooknotesEdit.setVisibility(View.VISIBLE);
			((View) mBooknotesEdit.getParent()).setVisibility(View.VISIBLE);
		}

		// The top bar is shown only with at least one note; a null or empty list hides it.
		if (mRangeDataList != null && mRangeDataList.size() > 0) {
			mBookNoteTop.setVisibility(View.VISIBLE);
		} else {
			mBookNoteTop.setVisibility(View.GONE);
		}
	}

	public class BookNoteAdapter extends BaseAdapter {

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

		/**
		 * 和前一个是否是同一章节
		 */
		public final boolean isSameChapter(int index) {
			// Needs index >= 1, since index 0 would read get(-1) and throw; getView guards with
			// position > 0. Null chapter text falls back to the book title before comparing.
			Note item1 = mRangeDataList.get(index);

			String chapter1 = mBook.getTextOf(item1.startLocation);
			if (chapter1 == null) {
				chapter1 = mBook.title;
			}

			Note item2 = mRangeDataList.get(index - 1);

			String chapter2 = mBook.getTextOf(item2.startLocation);
			if (chapter2 == null) {
				chapter2 = mBook.title;
			}

			if (chapter1.equals(chapter2)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookNoteViewHolder holder;

			// convertView
			if (convertView == null) {
				holder = new BookNoteViewHolder();
				// Uses the adapter's inflater field, which is set when the adapter is constructed.
				convertView = inflater.inflate(R.layout.booknote_item, parent,
						false);
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.bnItem_select);
				holder.chapterText = (TextView) convertView
						.findViewById(R.id.bn_chapter);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.bnItem_time);
				holder.typeIcon = (ImageView) convertView
						.findViewById(R.id.bnItem_type);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.bnItem_ch);
				holder.lineIcon = (ImageView) convertView
						.findViewById(R.id.bookLineNoteIcon);
				holder.dividerIcon = (ImageView) convertView
						.findViewById(R.id.bn_divider);
				holder.noteLayout = (LinearLayout) convertView
						.findViewById(R.id.bnItem_note_layout);
				holder.noteText = (TextView) convertView
						.findViewById(R.id.bnItem_text);
				holder.noteIcon = (ImageView) convertView
						.findViewById(R.id.bookmarkIcon);

				convertView.setTag(holder);
			} else {
				holder = (BookNoteViewHolder) convertView.getTag();
			}

			// Theme type 3 shows the digest in gray; otherwise the reader text color is read
			// afresh on each bind.
			if (ReaderSettings.getInstance().getThemeType() == 3) {
				holder.chapterText.setTextColor(Color.GRAY);
			} else {
				holder.chapterText.setTextColor(ReaderSettings.getInstance()
						.getTextColor());
			}

			// 笔记文字摘要
			holder.chapterText.setText(mRangeDataList.get(position).content);
			// 时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			holder.timeText.setText(sdf.format(new Date(mRangeDataList.get(
					position).createTime)));

			// Each of the five listed lineColor values selects its own icon; any other value
			// leaves whatever image the recycled row last had.
			int color = mRangeDataList.get(position).lineColor;
			switch (color) {
			case 3245467:
				holder.typeIcon.setImageResource(R.drawable.excerptnote_b_lan);
				break;

			case 7902272:
				holder.typeIcon.setImageResource(R.drawable.excerptnote_b_green);
				break;

			case 12130921:
				holder.typeIcon
						.setImageResource(R.drawable.excerptnote_b_purple);
				break;

			case 15364109:
				holder.typeIcon
						.setImageResource(R.drawable.excerptnote_b_orange);
				break;

			case 16531001:
				holder.typeIcon.setImageResource(R.drawable.excerptnote_b_red);
				break;
			}

			// markselect
			if (mIsBNEditMode) {
				// Only visibility depends on edit mode; the background is set either way, so the
				// row is already correct when edit mode begins.
				holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectIcon.setVisibility(View.GONE);
			}

			if ((mRangeDelList != null)
					&& (mRangeDelList.contains(mRangeDataList.get(position)))) {
				holder.selectIcon
						.setBackgroundResource(R.drawable.mine_icon_wdsc_normal);
			} else {
				holder.selectIcon
						.setBackgroundResource(R.drawable.mine_icon_wdsc_native);
			}

			// 章节名
			if (position > 0 && isSameChapter(position)) {

				holder.titleText.setVisibility(View.GONE);
				holder.lineIcon.setVisibility(View.GONE);
				holder.dividerIcon.setVisibility(View.GONE);
				holder.noteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.noteIcon.setVisibility(View.GONE);
				holder.titleText.setVisibility(View.VISIBLE);
				holder.lineIcon.setVisibility(View.VISIBLE);
				holder.dividerIcon.setVisibility(View.VISIBLE);
				// 章节名
				String chaptername = mBook
						.getTextOf(mRangeDataList.get(position).startLocation);
				if (chaptername == null || chaptername.trim().length() == 0) {
					chaptername = mBook.title;
				}

				holder.titleText.setText(chaptername);
			}

			// 标注备注
			if (mRangeDataList.get(position).noteText.equals("")) {
				holder.noteLayout.setVisibility(View.GONE);
			} else {
				holder.noteLayout.setVisibility(View.VISIBLE);
				holder.noteText
						.setText(mRangeDataList.get(position).noteText);
			}

			return convertView;
		}

		/**
		 * Initialized at construction, which happens in init during onCreateView while
		 * getActivity() returns the host.
		 */
		public LayoutInflater inflater = getActivity().getLayoutInflater();

		/**
		 * Holds one row's child views in the row's tag so recycled rows skip the lookups.
		 */
		public class BookNoteViewHolder {
			public TextView chapterText, timeText, titleText, noteText;
			public ImageView selectIcon, typeIcon, lineIcon, dividerIcon, noteIcon;
			public LinearLayout noteLayout;
		}

	}
}
