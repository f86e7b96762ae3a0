/*
 * Shows the current book's bookmarks in a list inside ChapterInfoActivity and lets the user either
 * jump to one or select several and delete them. onCreateView fetches the shared book and its
 * BookmarkManager and sorts the bookmarks. It then binds the views, and prepareForData points
 * bookMarks at the manager's list before refreshContent creates the adapter or shows the empty
 * layout. The inner adapter reads bookMarks, isEditMode and selectedBookMarks from the fragment
 * each time it binds a row, so onClick only changes those fields and calls notifyDataSetChanged.
 * Picking a bookmark outside edit mode hands its location back to the activity as a result and
 * closes it.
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

import app.account.UserAccountManager;
import app.reader.data.Bookmark;
import app.reader.data.BookmarkManager;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.umeng.analytics.MobclickAgent;
import app.reader.BookDocument;
import app.reader.CBookReader;
import app.gesture2.ReaderSettings;
import util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BookMarkFragment extends Fragment implements View.OnClickListener {

	// 书签数据
	public List<Bookmark> bookMarks;
	// 当前书籍
	public BookDocument book;

	/**
	 * Host activity, set in prepareForData; onItemClick uses it to return the chosen location and
	 * to finish.
	 */
	public ChapterInfoActivity activity;

	/**
	 * Filled from the logged-in account's userAddress in prepareForData; stays -1 when nobody is
	 * logged in.
	 */
	public long savedPosition = -1;

	public long previousPosition = -1;
	// 书签控件
	public RelativeLayout bookMarkLayout;
	public RelativeLayout emptyLayout;
	public ImageView editImage;
	public Button deleteButton;
	public Button cancelButton;
	public ListView listView;
	/**
	 * Read by getView and onItemClick: true shows the select icons and makes a row tap toggle
	 * selection instead of navigating.
	 */
	public boolean isEditMode = false;
	/**
	 * Bookmarks picked for deletion; matched with contains, so membership follows Bookmark.equals.
	 */
	public List<Bookmark> selectedBookMarks;
	public BookMarkAdapter adapter;

	public BookmarkManager bookMarkManager;

	/**
	 * Reader text color captured once in prepareForData and applied to each row's titleText unless
	 * the theme type is 3.
	 */
	public int textColor = 0;

	/**
	 * Must run before prepareForData, because refreshContent hands listView to the adapter
	 * constructor.
	 */
	public final void findViewById(View view) {
		bookMarkLayout = (RelativeLayout) view.findViewById(R.id.bm_bot);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.bm_empty);
		editImage = (ImageView) view.findViewById(R.id.bm_manage);
		editImage.setOnClickListener(this);
		cancelButton = (Button) view.findViewById(R.id.bm_complete);
		cancelButton.setOnClickListener(this);
		deleteButton = (Button) view.findViewById(R.id.bm_del);
		deleteButton.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.bm_lv_booknotes);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

	}

	@Override
	public void onClick(View v) {
		// The flag is flipped rather than set; this relies on the edit icon and its parent
		// container being hidden for as long as edit mode lasts.
		if (v == editImage) {
			// 编辑点击
			isEditMode = !isEditMode;
			adapter.notifyDataSetChanged();
			editImage.setVisibility(View.GONE);
			((View) editImage.getParent()).setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		} else if (v == cancelButton) {
			// 取消点击
			isEditMode = !isEditMode;
			adapter.notifyDataSetChanged();
			// 清空选中项
			selectedBookMarks.clear();
			editImage.setVisibility(View.VISIBLE);
			((View) editImage.getParent()).setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			cancelButton.setVisibility(View.INVISIBLE);

			if (bookMarks.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				bookMarkLayout.setVisibility(View.GONE);
			}

		} else if (v == deleteButton) {
			// 删除点击
			if (selectedBookMarks.size() != 0) {
				// Deleting leaves edit mode as it is and clears the selection.
				for (Bookmark bookmark : selectedBookMarks) {
					bookMarkManager.markDeleted(bookmark);
				}
				selectedBookMarks.clear();
				adapter.notifyDataSetChanged();
				// bookMarks is the manager's own list, so this check sees whatever markDeleted did
				// to it; the list and empty views swap only when nothing is left.
				if (bookMarks.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					bookMarkLayout.setVisibility(View.GONE);
				}
			} else {
				ToastUtil.show("当前未选中任何一项！");
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookmark, container, false);

		// Order matters: the sorted BookmarkManager must exist before prepareForData takes its
		// list, and the views must be bound before refreshContent builds the adapter on listView.
		// The cast requires the application's current book to be a CBookReader.
		book = DocinApplication.getInstance().getMyBook();
		bookMarkManager = ((CBookReader) book).getBookmarkHelper();
		bookMarkManager.sortBookmarks();
		findViewById(view);

		prepareForData();

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChapterInfoActivity-书签界面");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChapterInfoActivity-书签界面");
	}

	// 准备数据
	public final void prepareForData() {
		this.activity = (ChapterInfoActivity) getActivity();
		UserAccountManager userAccountManager = new UserAccountManager(activity);
		if (userAccountManager.isLoggedIn()) {
			// userAddress must hold a decimal long here; Long.parseLong throws
			// NumberFormatException otherwise.
			savedPosition = Long.parseLong(userAccountManager.userAddress);
		}

		textColor = ReaderSettings.getInstance().getTextColor();

		// No copy is made: bookMarks refers to the manager's list, so the manager's changes reach
		// the adapter on the next notifyDataSetChanged.
		bookMarks = bookMarkManager.bookmarks;
		selectedBookMarks = new ArrayList<Bookmark>();
		// 刷新UI内容
		refreshContent();

	}

	// 刷新UI内容
	public final void refreshContent() {
		// 书签数据不为空
		if (this.bookMarks.size() != 0) {

			// The adapter is built once, and only when there is data; its constructor attaches it
			// to listView, so later calls just refresh. An empty list at start leaves adapter
			// null.
			if (adapter == null) {
				adapter = new BookMarkAdapter(listView);
			} else {
				adapter.notifyDataSetChanged();
			}

			bookMarkLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		} else {
			bookMarkLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public class BookMarkViewHolder {
		public LinearLayout chapterLayout;
		public TextView chapterText, timeText, titleText, progressText;
		public ImageView selectIcon, markIcon;
	}

	public class BookMarkAdapter extends BaseAdapter implements
			android.widget.AdapterView.OnItemClickListener {

		// 初始化
		public BookMarkAdapter(ListView listView) {
			// Because it registers itself here, constructing the adapter is all it takes to wire
			// up the list.
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
		}

		// 和前一个是否是同一章节
		public final boolean isSameChapter(int index) {
			// Needs index >= 1: at 0, getItem(-1) returns null and reading its location throws,
			// which is why getView tests position > 0 first. Null chapter text falls back to the
			// book title, so rows 3 and 4 both resolving to the same chapter make row 4 return
			// true.
			Bookmark bookmark1 = getItem(index);
			String chapter1 = book.getTextOf(bookmark1.location);
			if (chapter1 == null)
				chapter1 = book.title;
			Bookmark bookmark2 = getItem(index - 1);
			String chapter2 = book.getTextOf(bookmark2.location);
			if (chapter2 == null)
				chapter2 = book.title;

			if (chapter1.equals(chapter2)) {
				return true;
			} else {
				return false;
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookMarkViewHolder holder = null;
			if (convertView == null) {
				// 载入xml布局
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.bookmark_item, parent, false);
				holder = new BookMarkViewHolder();
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.bmItem_select);
				// The pairing crosses the ids: titleText gets bmItem_time and timeText gets
				// bmItem_ch; the binding below writes content to titleText and the date to
				// timeText.
				holder.titleText = (TextView) convertView
						.findViewById(R.id.bmItem_time);
				holder.progressText = (TextView) convertView
						.findViewById(R.id.bkItem_progress);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.bmItem_ch);
				holder.chapterLayout = (LinearLayout) convertView
						.findViewById(R.id.bmItem_layout);

				holder.chapterText = (TextView) convertView
						.findViewById(R.id.bmItem_chapter);
				holder.markIcon = (ImageView) convertView
						.findViewById(R.id.bookmarkIcon);
				convertView.setTag(holder);
			} else {
				holder = (BookMarkViewHolder) convertView.getTag();
			}

			// Rows are recycled, so every branch below sets both states explicitly rather than
			// relying on the inflated defaults.
			if (ReaderSettings.getInstance().getThemeType() == 3) {
				holder.titleText.setTextColor(Color.GRAY);
			} else {
				holder.titleText.setTextColor(textColor);
			}

			final Bookmark item = getItem(position);

			// Consecutive bookmarks in one chapter share a header: later rows hide chapterLayout
			// and show the mark icon. Blank text falls back to the title here, while isSameChapter
			// replaces only null.
			if (position > 0 && isSameChapter(position)) {
				holder.chapterLayout.setVisibility(View.GONE);
				holder.markIcon.setVisibility(View.VISIBLE);
			} else {
				holder.chapterLayout.setVisibility(View.VISIBLE);
				holder.markIcon.setVisibility(View.GONE);
				// 章节名
				String chaptername = book.getTextOf(item.location);
				if (chaptername == null || chaptername.trim().length() <= 0) {
					chaptername = book.title;
				}

				holder.chapterText.setText(chaptername);
			}
			if (item != null) {
				if (isEditMode) {
					// Tagging the icon with localId and looking it up by that tag yields this
					// row's icon; a filled or hollow background shows membership in
					// selectedBookMarks.
					holder.selectIcon.setTag("" + item.localId);
					holder.selectIcon.setVisibility(View.VISIBLE);
					ImageView selectImage = (ImageView) convertView
							.findViewWithTag("" + item.localId);
					if (selectedBookMarks.contains(item)) {
						selectImage
								.setBackgroundResource(R.drawable.mine_icon_wdsc_normal);
					} else {
						selectImage
								.setBackgroundResource(R.drawable.mine_icon_wdsc_native);
					}
				} else {
					holder.selectIcon.setVisibility(View.GONE);
				}

				// An exception here is printed and the row is still returned, possibly with text
				// left from its recycled use.
				try {
					holder.titleText.setText(item.content);
					float progress = book.getProgressOf(item.location);
					// Float division by 100: a progress of 2534.0 prints as "25.34%".
					holder.progressText.setText(progress / 100 + "%");
					long time = item.createTime;
					Date date = new Date(time);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String timeString = sdf.format(date);

					holder.timeText.setText(timeString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Bookmark getItem(int position) {
			// Negative positions give null instead of throwing; positions past the end still throw
			// from List.get.
			if (position >= 0)
				return bookMarks.get(position);
			return null;
		}

		@Override
		public int getCount() {
			return bookMarks.size();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// In edit mode a tap toggles the bookmark's selection and redraws to update its
				// icon.
				if (isEditMode) {
					Bookmark selectBk = getItem(position);
					if (selectedBookMarks.contains(selectBk)) {
						selectedBookMarks.remove(selectBk);
					} else {
						selectedBookMarks.add(selectBk);
					}
					adapter.notifyDataSetChanged();
				} else {

					// 处理书签条目被选中的情况
					Bookmark bookmark = bookMarks.get(position);

					// Returns the location with select_choice_key 1 and result code 0, then closes
					// the screen with a fade; any exception is printed and the screen stays open.
					Intent intent = new Intent();
					intent.putExtra("ChapterIndex",
							bookmark.location.chapterIndex);
					intent.putExtra("ParagraphIndexInChapter",
							bookmark.location.paragraphIndexInChapter);
					intent.putExtra("StringIndexInParagraph",
							bookmark.location.stringIndexInParagraph);
					intent.putExtra("select_choice_key", 1);
					activity.setResult(0, intent);
					activity.finish();
					activity.overridePendingTransition(
							R.anim.fade_in, R.anim.fade_out);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
