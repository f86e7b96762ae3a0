/*
 * Implements a panel that lists font files, lets the user apply a downloaded one and uninstall its
 * .ttf file. show starts a FontLoadTask in FONTLIST_INIT mode, which scans font files on a worker
 * thread. On the UI thread the task then merges the result into mDatas, removes duplicate names,
 * marks each entry downloaded by matching its path against CBook.getValidFontPath, and sets a
 * FontListAdapter over that list. addWiFiFontDatas runs the FONTLIST_WIFI mode, which converts
 * files, initialises the engine and appends to the same list before refreshing the adapter. Row
 * taps write the chosen font into ReaderSettings, and hide discards mDatas so the next show
 * reloads it.
 */
package com.pelvetor.bookreader.settingView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.CBook.CBook;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;

import app.plugin.PluginFileUtils;
import app.cloud.CloudSettings;
import app.util.BookFileScanner;
import app.util.StringUtils2;
import app.util.VerifyDialogs;
import app.reader2.FontInfo;
import util.ToastUtil;
import app.gesture2.ReaderSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import reader.listener.ReaderEventListener;

import util.AppContext;

/**
 * 字体管理列表控件
 * 
 * WIFI列表调节
 */
public class ReaderMoreFontWiFiView extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Mode codes passed to FontLoadTask.execute: 0 scans font files and builds the adapter, 1 adds
	 * converted files to the existing list.
	 */
	public static final int FONTLIST_INIT = 0;
	public static final int FONTLIST_WIFI = 1;

	/**
	 * Used to inflate rows and by the delete dialog, which casts it to Activity, so this view must
	 * be created with an Activity context.
	 */
	private Context mContext;
	private WeakReference<ReaderEventListener> delegate;
	private RelativeLayout rlWiFiFontTitle;
	private ImageView ivCloseWiFiFontView;
	private RelativeLayout rlOpenWiFiFontDialog;
	private ListView wifiFontList;
	private FontListAdapter mAdapter;
	/**
	 * Shared by the adapter, the tasks and the row holders. It is null while the panel is hidden
	 * and is recreated by the FontLoadTask constructor.
	 */
	private List<FontInfo> mDatas;
	private Animation mShowAction;
	private Animation mHiddenAction;

	public ReaderMoreFontWiFiView(Context context) {
		this(context, null);
	}

	public ReaderMoreFontWiFiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		addView(LayoutInflater.from(context).inflate(
				R.layout.mult_view_font_more_wifi_setting, null, true), -1, -1);
		initViews();
		initEvents();
		mShowAction = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		mHiddenAction = AnimationUtils.loadAnimation(context,R.anim.push_right_out);
		addStatusBar();
	}

	private void addStatusBar(){
		RelativeLayout statusBar = (RelativeLayout) findViewById(R.id.ReaderStatusBar);
		LinearLayout.LayoutParams linearParams=(LinearLayout.LayoutParams) statusBar.getLayoutParams();
		linearParams.height=AppContext.getStatusBarHeight();
		statusBar.setLayoutParams(linearParams);
	}

	private void initViews() {
		rlWiFiFontTitle = (RelativeLayout) findViewById(R.id.rl_wifi_font_title);

		ivCloseWiFiFontView = (ImageView) findViewById(R.id.iv_close_wifi_font_view);
		rlOpenWiFiFontDialog = (RelativeLayout) findViewById(R.id.rl_open_wifi_font_dialog);
		wifiFontList = (ListView) findViewById(R.id.list_wifi_book);
	}

	private void initEvents() {
		ivCloseWiFiFontView.setOnClickListener(this);
		rlOpenWiFiFontDialog.setOnClickListener(this);
	}

	/**
	 * Keeps the first entry for each font name and preserves order. The inner loop walks backwards
	 * so that removing index j never shifts an index still to be checked. Example with names
	 * A,B,A,C,B: i=0 removes the A at index 2, giving A,B,C,B; i=1 removes the trailing B, giving
	 * A,B,C; the loop then stops because i reaches size-1.
	 */
	private void removeDuplicateWithOrder(List<FontInfo> list) {
		if (list == null)
			return;
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).getFontName().equals(list.get(i).getFontName()))
					list.remove(j);
			}
		}
	}

	public void show(boolean animated) {
		if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int left = AppContext.hasLeftInset() ? AppContext.getStatusBarHeight() : 0;
			int right = AppContext.hasRightInset() ? AppContext.getRightInset() : 0;
			rlWiFiFontTitle.setPadding(left, 0, right, 0);
			rlOpenWiFiFontDialog.setPadding(left, 0, right, 0);
		}
		if (animated) {
			this.startAnimation(mShowAction);
		}
		this.setVisibility(View.VISIBLE);

		// Each show reloads from scratch, because hide has discarded mDatas.
		initDatas();
	}

	public void hide(boolean animated) {
		if (animated) {
			this.startAnimation(mHiddenAction);
		}
		this.setVisibility(View.GONE);

		// With the list gone, a task that finishes after hiding skips its result, since
		// onPostExecute checks mDatas for null.
		if (mDatas != null) {
			mDatas.clear();
			mDatas = null;
		}
	}

	private void initDatas() {
		FontLoadTask task = new FontLoadTask(mContext);
		task.execute(FONTLIST_INIT);
	}

	/**
	 * Expects an earlier FONTLIST_INIT load to have finished, because this mode calls
	 * notifyDataSetChanged on the adapter that load creates.
	 */
	public void addWiFiFontDatas() {
		FontLoadTask task = new FontLoadTask(mContext);
		task.execute(FONTLIST_WIFI);
	}

	public void setDelegate(WeakReference<ReaderEventListener> delegate) {
		this.delegate = delegate;
	}

	private void onOpenWiFiFontDialogButton() {
		// Same forwarding pattern as below, so setDelegate must run before the first click.
		if (delegate.get() != null) {
			delegate.get().onOpenWiFiFontDialogButton();
		}
	}

	private void onWiFiFontBackButton() {
		if (delegate.get() != null) {
			delegate.get().onWiFiFontBackButton();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ivCloseWiFiFontView) {
			onWiFiFontBackButton();
		} else if (v == rlOpenWiFiFontDialog) {
			onOpenWiFiFontDialogButton();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public boolean isShowing() {
		return (this.getVisibility() == View.VISIBLE);
	}

	/**
	 * doInBackground runs on a worker thread and only gathers the list. All changes to mDatas and
	 * the ListView happen in onPostExecute on the UI thread.
	 */
	public class FontLoadTask extends AsyncTask<Integer, Void, List<FontInfo>> {
		public int mStyle;

		/**
		 * Creates mDatas when it is null, so a task started after hide works on a fresh list.
		 */
		public FontLoadTask(Context context) {
			if (mDatas == null)
				mDatas = new ArrayList<FontInfo>();
		}

		@Override
		public List<FontInfo> doInBackground(Integer... arg0) {
			List<FontInfo> infos = null;
			// Recorded so onPostExecute knows which mode produced the result. Any other code
			// leaves infos null.
			mStyle = arg0[0];
			switch (mStyle) {
			case FONTLIST_INIT:
				infos = BookFileScanner.listFontFiles();
				break;
			case FONTLIST_WIFI:
				infos = BookFileScanner.convertFontFiles();
				// Runs after convertFontFiles on the worker thread, before the results are posted.
				CBook.initEngin();
				break;
			}
			return infos;
		}

		@Override
		public void onPostExecute(List<FontInfo> result) {
			switch (mStyle) {
			case FONTLIST_INIT:
				if (mDatas != null) {
					// As long as mDatas exists, an empty or null scan still builds an adapter, so
					// the list always gets one after a load while the panel is shown.
					if (result != null && result.size() > 0) {
						mDatas.addAll(result);
					}
					removeDuplicateWithOrder(mDatas);
					checkFontIsAvailable(mDatas);
					// The adapter wraps the same mDatas object, so later changes to mDatas appear
					// after notifyDataSetChanged.
					mAdapter = new FontListAdapter(mContext, mDatas);
					wifiFontList.setAdapter(mAdapter);
				}
				break;
			case FONTLIST_WIFI:
				if (mDatas != null) {
					// Appended first and deduplicated afterwards, so a name already listed by the
					// scan keeps its earlier position and the new copy is dropped.
					mDatas.addAll(result);
					removeDuplicateWithOrder(mDatas);
					checkFontIsAvailable(mDatas);
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Marks a font downloaded only if wifiDir/<name>.ttf is one of the engine's valid font paths,
	 * compared case-insensitively. For example, a font named Kai matches a valid path ending in
	 * /KAI.TTF when the directory part also matches. If getValidFontPath returns null, every flag
	 * keeps its previous value.
	 */
	private void checkFontIsAvailable(List<FontInfo> fonts) {
		if (fonts == null)
			return;
		LinkedList<String> paths = CBook.getValidFontPath();
		if (paths == null)
			return;
		LinkedList<String> validPaths = new LinkedList<String>();
		for (String p : paths) {
			validPaths.add(p.toLowerCase());
		}

		for (int i = 0; i < fonts.size(); i++) {
			FontInfo fontInfo = fonts.get(i);
			String path = CloudSettings.wifiDir + "/" + fontInfo.getFontName()
					+ ".ttf";

			if (validPaths.contains(path.toLowerCase())) {
				fontInfo.downloaded = true;
			} else {
				fontInfo.downloaded = false;
			}

		}
	}

	/**
	 * One holder per row view, stored as the row's tag. bind runs on every getView, so its
	 * listeners always capture the row's current FontInfo.
	 */
	public final class FontItemHolder {
		public RelativeLayout mRlWiFiFontItem;
		public ImageView mIvFontUsingStatus;
		public TextView mTvFontName;
		public TextView mTvFontSize;
		public ImageView mIvWiFiFontUpdate;
		public ImageView mIvWiFiFontDelete;
		public TextView mTvWiFiFontUpdateInfo;


		public void bind(final FontInfo fontInfo) {
			if (fontInfo == null) {
				return;
			}
			bindNameAndSize(fontInfo);
			bindStatus(fontInfo);
			// Same landscape inset rule as show, applied to each row.
			if (AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int left = AppContext.hasLeftInset() ? AppContext.getStatusBarHeight() : 0;
				int right = AppContext.hasRightInset() ? AppContext.getRightInset() : 0;
				mRlWiFiFontItem.setPadding(left,0,right,0);
			}
			mRlWiFiFontItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a font marked downloaded by checkFontIsAvailable can be applied.
					// notifyDataSetChanged rebinds the rows, and bindStatus then recomputes
					// builtIn and the selection icon from the settings just saved.
					if (fontInfo.downloaded) {
						// 切换字体并false其它字体
						fontInfo.builtIn = true;
						ReaderSettings.getInstance().setFontSource("SOURCE_FONT_WIFI");
						ReaderSettings.getInstance().setWifiFont(fontInfo.getFontName());
						mAdapter.notifyDataSetChanged();
						// 应用字体并刷新数据
						DocinApplication.getInstance().getMyBook().recycle();
					}else{
						ToastUtil.showToast("字体不可用");
					}
				}
			});

			mIvWiFiFontDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The confirmation dialog opens only when the .ttf file is present; otherwise
					// the tap does nothing.
					String path = CloudSettings.wifiDir
							+ "/" + fontInfo.getFontName() + ".ttf";
					File file = new File(path);
					if (file.exists()) {
						showDeleteConfirm(fontInfo);
					}
				}
			});
		}

		public final void bindNameAndSize(final FontInfo fontInfo) {
			mTvFontName.setText(fontInfo.getFontName());

			String sizeStr = "未知";
			// A size of zero or below keeps the unknown label instead of a formatted size.
			if (fontInfo.fileSize > 0) {
				sizeStr = StringUtils2.formatFileSize(fontInfo.fileSize, true);
			}
			mTvFontSize.setText("大小: " + sizeStr);
		}

		public final void bindStatus(final FontInfo fontInfo) {
			// 默认字体
			fontInfo.builtIn = false;
			String defSource = ReaderSettings.getInstance().getFontSource();
			if ("SOURCE_FONT_SERVER".equals(defSource)) {
				mIvFontUsingStatus.setImageResource(R.drawable.btn_option_unselected_neike);
			} else if ("SOURCE_FONT_WIFI".equals(defSource)) {
				// 如果是默认字体
				if (fontInfo.getFontName().equals(ReaderSettings.getInstance().getWifiFont())) {
					mIvFontUsingStatus.setImageResource(R.drawable.btn_option_selected_neike);
					fontInfo.builtIn = true;
				} else {
					mIvFontUsingStatus.setImageResource(R.drawable.btn_option_unselected_neike);
				}
			}
		}

		public void showDeleteConfirm(final FontInfo fontInfo) {
			VerifyDialogs.DialogButtonListener listener = new VerifyDialogs.DialogButtonListener() {
				@Override
				public void onOKBtn(Dialog dialog) {
					dialog.dismiss();
					FontItemHolder.this.removeFont(fontInfo);
				}

				@Override
				public void onCancelBtn(Dialog dialog) {
					dialog.dismiss();
				}
			};
			// The cast needs mContext to be an Activity.
			VerifyDialogs
					.showOkCancelDialog(listener, (Activity) mContext,
							"温馨提示", "确定卸载字体？", "确定", "取消");
		}

		public final void removeFont(FontInfo fontInfo) {
			String path = CloudSettings.wifiDir + "/" + fontInfo.getFontName() + ".ttf";
			File file = new File(path);
			// Checked again because the file may have disappeared while the dialog was open.
			// Removing the font in use also switches the source back to the server and the Chinese
			// font back to the system entry.
			if (file.exists()) {
				PluginFileUtils.deleteRecursively(file);
				ToastUtil.showToast("字体已卸载");
				if (fontInfo.builtIn) {
					ReaderSettings.getInstance().setFontSource("SOURCE_FONT_SERVER");
					ReaderSettings.getInstance().setChineseFont("系统字体");
					// 卸载后刷新界面设置项状态
					DocinApplication.getInstance().getMyBook().recycle();
				}
				// Removes by object from the shared list the adapter reads, then redraws the rows.
				mDatas.remove(fontInfo);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	public class FontListAdapter extends BaseAdapter {

		public List<FontInfo> mFonts;
		public LayoutInflater mInflater;

		public FontListAdapter(Context context, List<FontInfo> list) {
			this.mFonts = list;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			final FontItemHolder holder;
			// A new row is inflated once and its children are looked up once. The visibility
			// settings below stay fixed for the row's lifetime, so recycled rows skip them.
			if (convertView == null) {
				convertView = this.mInflater.inflate(R.layout.mult_view_font_more_wifi_item, parent, false);

				holder = new FontItemHolder();
				holder.mRlWiFiFontItem = (RelativeLayout) convertView.findViewById(R.id.rl_wifi_font_item);
				holder.mIvFontUsingStatus = (ImageView) convertView.findViewById(R.id.iv_wifi_book_select_status);
				holder.mTvFontName = (TextView) convertView.findViewById(R.id.tv_wifi_book_name);
				holder.mTvFontSize = (TextView) convertView.findViewById(R.id.tv_wifi_book_size);
				holder.mIvWiFiFontUpdate = (ImageView) convertView.findViewById(R.id.iv_wifi_book_update);
				holder.mIvWiFiFontDelete = (ImageView) convertView.findViewById(R.id.iv_wifi_book_delete);
				holder.mTvWiFiFontUpdateInfo = (TextView) convertView.findViewById(R.id.tv_update_info);
				// 处于可用状态才删除，因此置空
				holder.mIvWiFiFontUpdate.setVisibility(View.GONE);
				holder.mIvWiFiFontDelete.setVisibility(View.VISIBLE);
				holder.mTvWiFiFontUpdateInfo.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (FontItemHolder) convertView.getTag();
			}

			FontInfo localFont = getItem(position);
			holder.bind(localFont);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so an id shifts when an earlier row is removed.
			return position;
		}

		@Override
		public FontInfo getItem(int position) {
			if (this.mFonts == null)
				return null;
			return this.mFonts.get(position);
		}

		@Override
		public int getCount() {
			// mFonts keeps the list object it was given, so after hide clears that list the count
			// drops to 0.
			if (this.mFonts == null)
				return 0;
			return this.mFonts.size();
		}
	}
}
