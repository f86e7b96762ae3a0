/*
 * Lets the user find book files on external storage in two ways: a folder browser that lists one
 * directory at a time, and a format-filtered scan whose results come from a native method as one
 * '|'-separated path string. Background threads do the directory checks, the native scan and the
 * import to the shelf, and post their results to three Handlers, which make all list and view
 * changes on the main thread. Each scan result fills ScanFileList, fileName and isFileSelected
 * together, and the scan adapter and the import thread index all three by position. Selected books
 * go through ShelvesFileInfoList.moveToShelf while a progress dialog counts them, and Back or
 * Cancel sets a flag that ends the import loop early.
 */
package com.pelvetor.reader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.android.fbreader.FBReader;
import com.pelvetor.catalog.CatalogActivity;
import com.pelvetor.reader.shelves.DocinShelvesActivity;
import com.pelvetor.reader.shelves.ShelvesFileInfoList;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 查找本地book，现在有两种扫描SD卡的方法，一种是从根目录通过遍历扫描的老方法；一种是通过自己写c++代码所实现的快速扫描方法；
 */
public class DocinFetchbookActivity extends Activity {

	// 扫描SD卡相关
	private final static int START_LOAD_FILE = 0;
	/**
	 * Message codes for myScanFileHandler: 0 shows the loading bar and 1 copies the finished scan
	 * into the visible list.
	 */
	private final static int END_LOAD_FILE = 1;

	/**
	 * Static, so it keeps its value when the activity is recreated in the same process; onCreate
	 * reopens the scan view instead of the folder browser when it is false.
	 */
	private static boolean isShowSDCard = true; // 是否展示SD卡内容，进入页面时该项为true

	/**
	 * Entries of the folder shown in the browser; when that folder is not the SD root, index 0
	 * holds the parent directory and is drawn as the back row.
	 */
	private ArrayList<File> sdcardFileList = new ArrayList<File>();

	private File fExternalStorageDirectory; // SDCard的默认根目录

	/**
	 * 控件:
	 */
	private TextView fileExitTextView;
	private ListView sdcardListView = null; // 扫描SD卡相关
	private Context mContext;
	private ListView scanListview = null; // 扫描文件ListView

	// View下两个按钮
	private Button btnScanAll = null;
	private Button btnFolder = null;

	// SpinnerView
	private Spinner spinner;
	// 这种方法扫描结果相关
	private ArrayList<String> ScanFileList = new ArrayList<String>();
	/**
	 * The scan thread fills tempFileList under its own lock, and the main-thread handler copies it
	 * into ScanFileList, so the adapter only reads a list that is complete.
	 */
	private ArrayList<String> tempFileList = new ArrayList<String>();
	/**
	 * Raw '|'-separated string from the most recent native scan.
	 */
	private String allPath = "";

	/**
	 * One flag per ScanFileList entry; it stays null until the first scan finishes and is
	 * reallocated, all false, on every new result.
	 */
	private boolean[] isFileSelected; // 扫描结果各项的选中标记

	private MyFileAdapter lAdapter = null;

	private TextView sdcardImageView = null;

	/**
	 * Spinner labels; index 0 is the all-formats entry and 1 to 4 are extensions, and
	 * MySpinnerOnItemSelectedListener maps spinner positions onto these indexes.
	 */
	private List<String> list = null;

	private int tempIconImageType = 0; // 临时图标

	private Button returnBackBtn = null; // 返回上一级按钮
	private Button myShelveBtn = null; // 我的书架按钮

	private Button move2ShelfBtn = null;

	private Button allSelectBtn = null; // 全选按钮
	private boolean isSelectedAll = false;
	/**
	 * Set by the dialog's Back key or Cancel button, read by Move2ShelfThread before each file,
	 * and cleared before each import starts.
	 */
	private boolean isStopMoveBooks = false; // 判断停止导入书籍

	static public DocinFetchbookActivity docinFetchBookInstance = null;

	// 导入书籍线程相关变量
	private ProgressDialog progressdaDialog;
	/**
	 * Message codes for move2ShelfHandler; btnMoveToShelfListener sends START_MOVE as the literal
	 * 0.
	 */
	private final int START_MOVE = 0;
	private final int MOVEING = 1;
	private final int MOVE_SUCCESS = 2;
	private final int STOP_MOVE = 3; // 停止导入书籍
	private ProgressBar loadingProgressBar;
	private ProgressDialog progressDialog4Move2Shelf = null;
	private Bundle moveMsg = null;
	/**
	 * Static count kept by item clicks, the select-all button and the import button; onPause
	 * zeroes it and onResume recounts it from isFileSelected.
	 */
	private static int selectedBooksCount = 0; // 选中的总书的本数
	private String[] fileName;
	/**
	 * Runs on the main thread and turns Move2ShelfThread's messages into dialog and list updates.
	 */
	private Handler move2ShelfHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case START_MOVE:
				progressDialog4Move2Shelf.setTitle("导入中，请稍后");
				// Back on the dialog only sets the stop flag and is consumed, so the dialog stays
				// up until the thread finishes its current file and sends STOP_MOVE.
				progressDialog4Move2Shelf.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean handled = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							isStopMoveBooks = true;
							handled = true;
						}
						return handled;

					}
				});
				progressDialog4Move2Shelf.show();
				break;
			case MOVEING:
				moveMsg = msg.getData();
				// A running count of imported selected files; with 5 selected, the third import
				// shows "当前:3 / 5".
				int count = moveMsg.getInt("count");
				progressDialog4Move2Shelf.setMessage("当前:" + count + " / " + selectedBooksCount);
				break;
			case MOVE_SUCCESS:
				// Success and stop end the same way: the count and button text reset, every flag
				// clears, and the shelf screen's static flag is set.
				selectedBooksCount = 0;
				allSelectBtn.setText("全选");
				progressDialog4Move2Shelf.cancel();
				Toast.makeText(mContext, "导入书架完成", Toast.LENGTH_LONG).show();
				recoverScanFilesListView();
				break;
			case STOP_MOVE:
				selectedBooksCount = 0;
				allSelectBtn.setText("全选");
				progressDialog4Move2Shelf.cancel();
				Toast.makeText(mContext, "您已停止导入", Toast.LENGTH_LONG).show();
				recoverScanFilesListView();
				break;
			default:
				break;
			}
		}
	};

	// 回复ScanFileListView的原始状态
	private void recoverScanFilesListView() {
		// Clears every selection, then redraws and sets DocinShelvesActivity.hasBooksMoveToShelf.
		for (int i = 0; i < isFileSelected.length; i++) {
			this.isFileSelected[i] = false;
		}
		lAdapter.notifyDataSetChanged();
		DocinShelvesActivity.hasBooksMoveToShelf = true;
	}

	// 回复全选按钮被按状态，并将Spinner设为可写状态
	private void showSpinnerIfNoSelected() {
		// Does nothing while any book is still selected, so the import controls stay up and the
		// format controls stay hidden.
		if (selectedBooksCount == 0) {
			allSelectBtn.setVisibility(View.GONE);
			move2ShelfBtn.setVisibility(View.GONE);
			allSelectBtn.setText("全选");
			btnFolder.setVisibility(View.VISIBLE);
			btnScanAll.setVisibility(View.VISIBLE);
			spinner.setVisibility(View.VISIBLE);

			for (int i = 0; i < this.isFileSelected.length; i++) {
				this.isFileSelected[i] = false;
			}
		}
	}

	/**
	 * Main-thread receiver for MyFileThread: what 1 carries "nowpath" and rebuilds the browser for
	 * that folder with a new adapter; what 2 shows a toast.
	 */
	private Handler fileHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int key = msg.what;
			switch (key) {
			case 1:
				Bundle data = msg.getData();
				String nowPath = data.getString("nowpath");
				sdcardImageView.setText(nowPath);
				currentPath = nowPath;
				initNextFileList(nowPath);
				sdcardAdapter = new SDCardFilesAdapter(mContext, sdcardFileList);
				sdcardListView.setAdapter(sdcardAdapter);
				break;
			case 2:
				Toast.makeText(mContext, "没有下一级文件", Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	private File[] files = null;

	/**
	 * Static filter passed to the native scan; spinner position 0 joins three extensions with '='.
	 */
	private static String kindString = ".txt"; // 默认为.txt
	/**
	 * Static spinner position that showScanSDCard restores.
	 */
	private static int currentSelectType = 0; // 记录当前选中的文件类型

	private Handler myScanFileHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			L.l("================= san file &&&&&&& msg.what： " + msg.what);
			int key = msg.what;
			switch (key) {
			case START_LOAD_FILE: // loading...
				loadingProgressBar.setVisibility(View.VISIBLE);
				break;
			case END_LOAD_FILE: // show up the listview
				loadingProgressBar.setVisibility(View.GONE);
				// Locks tempFileList so the scan thread cannot clear it during the copy.
				synchronized (tempFileList) {
				ScanFileList.clear();

				// Display names kept in parallel with ScanFileList; "/sdcard/books/a.txt" becomes
				// "a.txt".
				fileName = new String[tempFileList.size()];

				for (int i = 0; i < tempFileList.size(); i++) {
					ScanFileList.add(tempFileList.get(i));
					fileName[i] = dealFileName(ScanFileList.get(i));
				}

				if (ScanFileList != null) {
					// A new all-false array per result, sized to match, so selections from an
					// earlier scan are dropped.
					isFileSelected = new boolean[ScanFileList.size()]; // 获得列表，选中标识位
				}
				lAdapter.notifyDataSetChanged();
				// isNoFile is written by updateListView on the scan thread before it sends this
				// message.
				if (isNoFile) {
					L.l("Toast");
					fileExitTextView.setText("暂不存在此类型文件");

					fileExitTextView.setVisibility(View.VISIBLE);
					scanListview.setVisibility(View.GONE);

				} else {
					fileExitTextView.setVisibility(View.GONE);
					scanListview.setVisibility(View.VISIBLE);
				}
				}

				break;
			}
		}
	};

	/**
	 * 异步载入所有文件
	 */
	class LoadFileThread extends Thread {
		private Handler mHandler;
		private String fileKindString;

		public LoadFileThread(Handler _handHandler, String kind) {
			mHandler = _handHandler;
			fileKindString = kind;
		}

		@Override
		public void run() {
			// Shows the loading bar first; updateListView then runs the slow native scan on this
			// thread and sends END_LOAD_FILE itself.
			Message msg = new Message();
			msg.what = START_LOAD_FILE;
			mHandler.sendMessage(msg);

			updateListView(fileKindString);
		}

	}

	private boolean isNoFile = false;

	static {
		// Runs once when the class loads, before any instance exists, so the native getBookList
		// can be bound.
		System.loadLibrary("test");
	}

	/**
	 * 生成相应的字符串，并更新ListView
	 * 
	 * @param kind
	 *            文件格式类型
	 */
	private void updateListView(String kind) {
		// The native scan runs outside the lock, so the list is held only while it is rebuilt;
		// getBookList is declared native and its body is in the loaded library.
		String scanned = getBookList(dirPathString, kind);
		synchronized (tempFileList) {
		tempFileList.clear();

		allPath = scanned;

		// split takes a regex, so the bar is escaped; "a.txt|b.pdf" yields two paths, and trailing
		// empty pieces are dropped.
		String[] contentStrings = allPath.split("\\|"); // 处理成list记录文件路径和名称

		// An empty scan string splits to the single element "", which marks the result as empty
		// instead of adding one blank path.
		if ("".equals(contentStrings[0])) {
			isNoFile = true;
		} else {
			isNoFile = false;
			for (int i = 0; i < contentStrings.length; i++) {
				tempFileList.add(contentStrings[i]);
			}
		}
		}
		// Sent after the lock is released, so the handler can take it.
		Message msg = new Message();
		msg.what = END_LOAD_FILE;
		myScanFileHandler.sendMessage(msg);
	}

	/**
	 * Static root for the native scan, read from external storage once when the class loads.
	 */
	public static String dirPathString = "" + Environment.getExternalStorageDirectory();

	/**
	 * 调用C++方法，获取字符串： native层调用函数
	 */
	private native String getBookList(String dirPath, String kind);

	/**
	 * Static, so the browser reopens at the last visited folder.
	 */
	static String currentPath = "";
	/**
	 * Empty at the SD root; onKeyDown and initNextFileList rely on this to decide between leaving
	 * and going up.
	 */
	static private String parentPathString = "";

	/**
	 * 切换扫描结果与文件夹浏览的按钮响应
	 */
	class MyOnClickListener implements View.OnClickListener {
		public MyOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// These case values match because onCreate gives the two buttons ids 0 and 1 through
			// setId.
			case BUTTON_SCAN_ALL:
				showScanSDCard();
				allSelectBtn.setText("全选");
				break;
			case BUTTON_FOLDER:
				showSDCard();
				break;
			}
		}
	}

	private void showSDCard() {
		sdcardImageView.setVisibility(View.VISIBLE);
		btnScanAll.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.GONE);
		btnFolder.setVisibility(View.GONE);
		scanListview.setVisibility(View.GONE);

		// A null SD path is treated as no card: only a message is shown and the list stays hidden.
		if (MM.getSDPath() == null) {
			sdcardImageView.setText("SDCard不存在");
			Toast.makeText(mContext, NO_SDCARD_NOTE, Toast.LENGTH_LONG).show();
		} else {
			sdcardListView.setVisibility(View.VISIBLE);
			sdcardAdapter = new SDCardFilesAdapter(mContext, sdcardFileList);
			sdcardListView.setAdapter(sdcardAdapter);
		}

		isShowSDCard = true;
	}

	private void showScanSDCard() {
		sdcardImageView.setVisibility(View.GONE);
		btnScanAll.setVisibility(View.GONE);
		spinner.setVisibility(View.VISIBLE);
		btnFolder.setVisibility(View.VISIBLE);
		sdcardListView.setVisibility(View.GONE);

		if (MM.getSDPath() == null) {
			Toast.makeText(mContext, NO_SDCARD_NOTE, Toast.LENGTH_LONG).show();
		} else {
			// The stored position is restored before the listener is attached, and each selection
			// event the listener gets starts a new scan.
			spinner.setSelection(currentSelectType);
			spinner.setOnItemSelectedListener(new MySpinnerOnItemSelectedListener());
			scanListview.setVisibility(View.VISIBLE);
		}

		isShowSDCard = false;
	}

	/**
	 * Spinner Listenner 利用Spinner来选定要加载的文件类型
	 */
	class MySpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent,

		View view,

		int position,

		long id) {
			// Position 0 yields ".txt=.pdf=.epub", which leaves out ".umd"; positions 1 to 4 pass
			// a single extension.
			kindString = "";
			L.l("+++++++++++++++++++++" + position);
			switch (position) {
			case 0:
				currentSelectType = 0; 
				kindString = list.get(1) + "=" + list.get(2) + "=" + list.get(3);

				break;
			case 1:

				currentSelectType = 1;
				kindString = list.get(1);
				break;
			case 2:

				currentSelectType = 2;
				kindString = list.get(2);
				break;

			case 3:

				currentSelectType = 3;
				kindString = list.get(3);
				break;
			case 4:
				currentSelectType = 4;
				kindString = list.get(4);
				break;
			default:
				break;
			}

			// Each selection starts its own low-priority thread, and results reach the list only
			// through myScanFileHandler.
			LoadFileThread thread = new LoadFileThread(myScanFileHandler,
					kindString);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * 点击扫描SDCard中的文件夹的响应函数
	 */
	class SDCardListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Uses the same test as SDCardFilesAdapter: when the header text is not the SD root,
			// row 0 is the back row and opens parentPathString.
			if (!sdcardImageView.getText().equals(MM.getSDPath())
					&& position == 0) {
				File temp = new File(parentPathString);

				new MyFileThread(temp).start();
			} else {
				if (sdcardFileList.get(position).isDirectory()) {
					new MyFileThread(sdcardFileList.get(position)).start();
				} else {
					// A file row opens in FBReader, with its path passed in the "BookPath" extra.
					Intent intent = new Intent(getApplicationContext(),
							FBReader.class)
							.setAction(Intent.ACTION_VIEW)
							.putExtra("BookPath",
									sdcardFileList.get(position).getPath());
					startActivity(intent);
				}
			}
		}
	}

	private class Move2ShelfThread extends Thread {

		@Override
		public void run() {
			// Walks the selection flags in list order and imports each selected path, sending
			// MOVEING with the running count after each file, then a single final STOP_MOVE or
			// MOVE_SUCCESS.
			Message msg = new Message();
			Bundle data = new Bundle();

			int file_size = 0;
			String file_path = "";
			String file_name = "";
			int countSelected = 0;

			if (isFileSelected != null) {
				int position = 0;
				for (position = 0; position < isFileSelected.length; position++) {
					// 停止导入时结束循环
					if (isStopMoveBooks) {
						// Checked before each file, so the file in progress finishes before the
						// loop stops.
						break;
					}
					// Takes a fresh Message each time, because a Message that has been sent cannot
					// be sent again.
					msg = move2ShelfHandler.obtainMessage();
					if (isFileSelected[position]) {
						countSelected++;

						// Index position reads ScanFileList because isFileSelected was allocated
						// to its size.
						file_size = MM.getFileSize(ScanFileList.get(position));

						String[] afterDealStr = dealFilePath(ScanFileList
								.get(position));
						file_path = afterDealStr[0];
						file_name = afterDealStr[1];

						// dealFilePath splits the path into directory and name before the shelf
						// import.
						ShelvesFileInfoList.moveToShelf(file_path, file_size,
								file_name, mContext);
						data.putInt("count", countSelected);
						msg.setData(data);

						msg.what = MOVEING;
						move2ShelfHandler.sendMessage(msg);
					}
				}

				msg = move2ShelfHandler.obtainMessage();
				L.l("选中的countSelected: " + countSelected + " len: "
						+ isFileSelected.length);
				// The stop flag chooses which message ends the import, so the toast tells a stop
				// apart from a full import.
				if (isStopMoveBooks) {
					msg.what = STOP_MOVE;
				} else {
					msg.what = MOVE_SUCCESS;
				}
				move2ShelfHandler.sendMessage(msg);
			}
		}

	}

	private Button.OnClickListener btnMoveToShelfListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Recounts from the flags, so the dialog total matches what the thread will import.
			selectedBooksCount = 0;
			int position = 0;
			for (position = 0; position < isFileSelected.length; position++) {
				if (isFileSelected[position]) {
					selectedBooksCount++;
				}
			}

			// Cleared before the thread starts, so a stop from an earlier import does not end this
			// one.
			isStopMoveBooks = false;
			if (selectedBooksCount == 0) {
				Toast.makeText(mContext, "您未选择任何书籍", Toast.LENGTH_LONG).show();
			} else {
				Message msg = new Message();
				// START_MOVE shows the dialog once the click handler returns, while the thread
				// already runs.
				msg.what = 0;
				move2ShelfHandler.sendMessage(msg); // 显示进度条
				new Move2ShelfThread().start();

			}
		}
	};

	private CharSequence NO_SDCARD_NOTE = "SDCard不存在，请检查";

	/**
	 * SD卡文件列表项的视图持有者
	 */
	public final class MyViewHolder {
		public ImageView iconImage;
		public TextView appName;

	}

	/**
	 * 显示某个文件夹下的文件的适配器类
	 */
	public class SDCardFilesAdapter extends BaseAdapter {
		/**
		 * Keeps the list object it is given; initNextFileList rebuilds sdcardFileList in place, so
		 * this adapter sees the same list.
		 */
		private LayoutInflater mInflater;
		private ArrayList<File> list;

		public SDCardFilesAdapter(Context context, ArrayList<File> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;

		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row reuses its tagged holder, but both views are looked up again on every
			// call.
			MyViewHolder myHolder = new MyViewHolder();
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.sdcard_file_list_item, null);

				convertView.setTag(myHolder);
			} else {
				myHolder = (MyViewHolder) convertView.getTag();
			}

			myHolder.iconImage = (ImageView) convertView
					.findViewById(R.id.file_icon);
			myHolder.appName = (TextView) convertView
					.findViewById(R.id.file_name);

			// Row 0 becomes the back row whenever the header text differs from the SD root path,
			// matching the parent entry that initNextFileList puts first.
			if (!sdcardImageView.getText().equals(MM.getSDPath())
					&& position == 0) {
				myHolder.iconImage.setBackgroundResource(R.drawable.file_back);
				myHolder.appName.setText("返回上一级");
			} else {

				String fileName = list.get(position).getName();

				// contains is used, so the first match wins: "a.docx" contains ".doc", and a
				// folder named "x.pdf" gets the PDF icon because these checks run before
				// isDirectory.
				if (fileName.contains(".txt") || fileName.contains(".log")) {
					myHolder.iconImage.setBackgroundResource(R.drawable.ext_txt);
				} else if (fileName.contains(".doc")|| fileName.contains(".docx")) {
					myHolder.iconImage.setBackgroundResource(R.drawable.ext_doc);
				} else if (fileName.contains(".ppt")|| fileName.contains(".pptx")) {
					myHolder.iconImage.setBackgroundResource(R.drawable.ext_ppt);
				} else if (fileName.contains(".xls")|| fileName.contains(".xlsx")) {
					myHolder.iconImage.setBackgroundResource(R.drawable.ext_xls);
				} else if (fileName.contains(".epub")) {
					myHolder.iconImage
							.setBackgroundResource(R.drawable.ext_epub);
				} else if (fileName.contains(".pdf")) {
					myHolder.iconImage.setBackgroundResource(R.drawable.ext_pdf);
				} else {
					// Only names that match no extension reach the directory test; other files
					// fall back to the text icon.
					if (list.get(position).isDirectory()) {
						myHolder.iconImage
								.setBackgroundResource(R.drawable.folder);
					} else {
						myHolder.iconImage
								.setBackgroundResource(R.drawable.ext_txt);
					}
				}

				myHolder.appName.setText(fileName);
			}

			return convertView;
		}

	}

	/**
	 * 书籍列表扫描的适配器类
	 */
	public class MyFileAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyFileAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes from ScanFileList while rows read fileName and isFileSelected, all
			// three built together in myScanFileHandler.
			return ScanFileList.size();

		}

		@Override
		public Object getItem(int position) {
			return ScanFileList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.local_books_list_item, null);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String getFileNameString = "";
			// Rows use an empty name when there are no results.
			if (ScanFileList != null && ScanFileList.size() != 0) {
				getFileNameString = fileName[position];
			}

			holder.iconImageView = (ImageView) convertView
					.findViewById(R.id.local_file_icon);
			// Unrecognised extensions such as ".umd" map to index 0, so they show the text icon.
			int tempImageId = getFileNamePostfix(getFileNameString);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					iconList[tempImageId]);
			holder.iconImageView.setImageBitmap(bitmap);

			String fileName = getFileNameString;

			holder.filename = (TextView) convertView
					.findViewById(R.id.local_file_name);
			holder.filename.setText(fileName);

			holder.iconIsSelected = (ImageView) convertView
					.findViewById(R.id.local_file_state);
			if (isFileSelected[position]) {
				holder.iconIsSelected
						.setBackgroundResource(R.drawable.shelves_selected);
			} else {
				holder.iconIsSelected
						.setBackgroundResource(R.drawable.shelves_unselected);
			}
			return convertView;
		}

	}

	private void testFilesCount(String[] fileName) {
		// Compares each name with every name, itself included, so a count above 1 means a
		// duplicate, and each copy logs its own line.
		int count = 0;
		for (int n = 0; n < fileName.length; n++) {
			for (int i = 0; i < fileName.length; i++) {
				if (fileName[i].equals(fileName[n])) {
					count++;
				}
			}

			if (count > 1) {
				L.l("-----重复的name：" + fileName[n] + " 次数：" + count + " 路径:"
						+ ScanFileList.get(n));
			}
			count = 0;
		}
	}

	/**
	 * Assigned to the two buttons in place of their layout ids, so they can serve as case labels.
	 */
	private final int BUTTON_SCAN_ALL = 0;
	private final int BUTTON_FOLDER = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = DocinFetchbookActivity.this;
		docinFetchBookInstance = this;

		if (DocinCon.catchExceptionFlag) {
			MobclickAgent.onError(this);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.find_local_books);
		// One dialog is created here and reused for every import; its Cancel button only sets the
		// stop flag.
		progressDialog4Move2Shelf = new ProgressDialog(mContext);
		progressDialog4Move2Shelf.setButton("取消",
				new MyDialogOnClickListener());

		loadingProgressBar = (ProgressBar) findViewById(R.id.find_local_progressbar);
		
		// 返回按钮
		returnBackBtn = (Button) findViewById(R.id.arrow_back_to_local);
		// Leaves for CatalogActivity.
		returnBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
								finish();
								Intent intent = new Intent(DocinFetchbookActivity.this,
										CatalogActivity.class);
								startActivity(intent);
			}
		});

		// 我的书架按钮
		myShelveBtn = (Button) findViewById(R.id.shelves_local);
		myShelveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Asks the shelf screen, through the "back2Shelves" broadcast, to come forward,
				// then closes this screen.
				intent.setAction("back2Shelves");
				intent.putExtra("backFromWitchActivity", 6);
				sendBroadcast(intent);
				finish();
			}
		});

		// 选择全部按钮
		allSelectBtn = (Button) findViewById(R.id.move_to_select_all);
		allSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles between all and none; with 12 results, selecting all sets the count to
				// 12 and the text to "不选(12本)".
				isSelectedAll = !isSelectedAll;
				for (int i = 0; i < isFileSelected.length; i++) {
					if (isSelectedAll) {
						isFileSelected[i] = true;
					} else {
						isFileSelected[i] = false;
					}
				}

				if (isSelectedAll) {
					selectedBooksCount = isFileSelected.length;
					allSelectBtn.setText("不选(" + selectedBooksCount + "本)");
				} else {
					selectedBooksCount = 0;
					allSelectBtn.setText("全选");
				}

				lAdapter.notifyDataSetChanged();
				// After clearing all, the count is 0, so this hides the import buttons and brings
				// back the folder and format controls.
				showSpinnerIfNoSelected(); // 恢复文件夹、全部格式按钮
			}
		});

		// 导入书架按钮
		move2ShelfBtn = (Button) findViewById(R.id.move_to_shelf);
		move2ShelfBtn.setOnClickListener(btnMoveToShelfListener);

		// Entry order must match the index mapping in MySpinnerOnItemSelectedListener.
		list = new ArrayList<String>();
		list.add("全部格式");
		list.add(".txt");
		list.add(".pdf");
		list.add(".epub");
		list.add(".umd");
		spinner = (Spinner) findViewById(R.id.kind);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.spiner_item, R.id.item1, list);
		adapter.setDropDownViewResource(R.layout.spiner_item);
		spinner.setAdapter(adapter);

		// 扫描文件夹生成的listView
		scanListview = (ListView) findViewById(R.id.find_local_books_list);
		scanListview.setOnItemClickListener(new OnMyItemClickListener());

        scanListview.setVisibility(View.GONE);
		
		// 扫描结果为空时显示提示的View
		fileExitTextView = (TextView) findViewById(R.id.local_number);

		// 显示SDCard
		sdcardImageView = (TextView) findViewById(R.id.sdcard_left);
		btnScanAll = (Button) findViewById(R.id.scan_all_right);
		// Replaces the layout ids with 0 and 1 for MyOnClickListener's switch.
		btnScanAll.setId(BUTTON_SCAN_ALL);
		btnFolder = (Button) findViewById(R.id.folder_right);
		btnFolder.setId(BUTTON_FOLDER);
		btnScanAll.setOnClickListener(new MyOnClickListener());
		btnFolder.setOnClickListener(new MyOnClickListener());
		sdcardListView = (ListView) findViewById(R.id.find_sdcard_file_list);

		if (MM.getSDPath() == null) { // sdcard不存在，直接跳出
			sdcardImageView.setText("SDCard不存在");
			Toast.makeText(mContext, NO_SDCARD_NOTE, Toast.LENGTH_LONG).show();
		} else {
			if (currentPath.equals("")) { // 如果没有点击过其它文件，currentPath默认为sdcard根目录
				currentPath = MM.getSDPath();
			}

			// The header text doubles as state: the adapter and row clicks compare it with the SD
			// root to find the back row.
			sdcardImageView.setText(currentPath);
			fExternalStorageDirectory = new File(currentPath);
			initSDCardRootFileList();

			// Reopens the scan view if that was the last view shown.
			if(!isShowSDCard){
				this.showScanSDCard();
			}
		}
		sdcardListView.setOnItemClickListener(new SDCardListOnItemClickListener());

		// The scan list adapter reads ScanFileList, fileName and isFileSelected directly.
		lAdapter = new MyFileAdapter(this);
		scanListview.setAdapter(lAdapter);
	}

	/**
	 * 处理文件路径
	 * 
	 * @param path
	 *            路径
	 */
	private String[] dealFilePath(String path) {
		// Returns {directory, name}; "/sdcard/a/b.txt" gives {"/sdcard/a", "b.txt"}, null keeps
		// the placeholders, and a non-null path needs at least one '/'.
		String[] afterDealStr = { "/mnt", "test.txt" };

		if (path != null) {
			afterDealStr[0] = path.substring(0, path.lastIndexOf('/'));
			afterDealStr[1] = path.substring(path.lastIndexOf('/') + 1);
		}

		return afterDealStr;
	}

	/**
	 * 从路径中取出文件名
	 * 
	 * @param path
	 *            路径
	 */
	private String dealFileName(String path) {
		// Returns everything after the last '/'; a path with no '/' comes back whole, and null
		// comes back as null.
		String filenameString = path;
		if (filenameString != null) {
			filenameString = filenameString.substring(
					filenameString.lastIndexOf("/") + 1, filenameString.length());
		}
		return filenameString;
	}

	/**
	 * 在sdcard显示页面，点击返回键跳回上一级目录
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		// Back is always consumed; at the SD root it closes this screen and opens CatalogActivity,
		// otherwise the browser moves up a level, even when the scan view is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (parentPathString.equals("")) { // 已经是sdcard根目录了，直接退出

				finish();
				Intent intent = new Intent(DocinFetchbookActivity.this,
						CatalogActivity.class);
				startActivity(intent);
			} else {
				// The parent is opened on a worker thread, and fileHandler rebuilds the list.
				File temp = new File(parentPathString);

				new MyFileThread(temp).start();

			}

			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private SDCardFilesAdapter sdcardAdapter;

	private void initSDCardRootFileList() {
		// Despite the name, it lists currentPath, which may be a subfolder kept from an earlier
		// visit.
		initNextFileList(currentPath);

		sdcardAdapter = new SDCardFilesAdapter(mContext, sdcardFileList);
		sdcardListView.setAdapter(sdcardAdapter);

	}

	private void initNextFileList(String pathString) {
		// Cleared and refilled in place, so adapters holding this list see the new entries.
		sdcardFileList.clear();

		File nowFile = new File(pathString);

		// An exact string match against the SD path decides whether to add a parent row and a
		// non-empty parentPathString.
		if (!pathString.equals(MM.getSDPath())) {

			parentPathString = nowFile.getParent();
			File parent = new File(parentPathString);
			sdcardFileList.add(parent);
		} else {
			parentPathString = "";
		}

		File[] tempFile = nowFile.listFiles(new MyFileFilter());

		// listFiles returns null when the path is not a readable directory, leaving only the
		// parent row, if any.
		if (tempFile != null) {
			File[] file = sortFiles(tempFile);

			for (int i = 0; i < file.length; i++) {
				sdcardFileList.add(file[i]);
			}

		}
	}

	private File[] sortFiles(File[] list) {
		// Directories come first, sorted by name ignoring case; files keep the order listFiles
		// gave.
		ArrayList<File> dirtList = new ArrayList<File>();
		ArrayList<File> fileList = new ArrayList<File>();

		for (File file : list) {
			if (file.isDirectory()) {
				dirtList.add(file);
			} else {
				fileList.add(file);
			}
		}

		Collections.sort(dirtList, new MyDirComparator());

		ArrayList<File> finalList = new ArrayList<File>();
		for (File dir : dirtList) {
			finalList.add(dir);
		}
		for (File file : fileList) {
			finalList.add(file);
		}
		// The array is sized to the input length, which equals the total of both lists, so toArray
		// fills it exactly.
		return finalList.toArray(new File[list.length]);
	}

	/**
	 * 按名称（忽略大小写）比较文件夹
	 */
	public class MyDirComparator implements Comparator<File> {

		@Override
		public int compare(File first, File second) {
			return first.getName().compareToIgnoreCase(second.getName());
		}

	}

	/**
	 * 处理 展示的文件名问题
	 * 
	 * @param fileName
	 * @param showLenght
	 * @return
	 */
	private String dealTitleName(String fileName, int showLenght) {
		String name = fileName;
		// Names longer than the limit keep showLenght-1 characters plus "..."; "abcdefgh" with 5
		// gives "abcd...".
		if (name.length() > showLenght) {
			name = name.substring(0, showLenght - 1);
			name = name + "...";
		}

		return name;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onPause zeroed the static count, so it is rebuilt here from the flags that survived.
		if (isFileSelected != null) {
			selectedBooksCount = 0;
			for (boolean selected : isFileSelected) {
				if (selected) {
					selectedBooksCount++;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		selectedBooksCount = 0;
		MobclickAgent.onPause(this);
	}

	private int getFileNamePostfix(String fileName) {
		int i = 0;
		String key = "";
		if (fileName != null) {
			// The extension starts at the last dot; a dot at index 0, as in ".txt", is ignored,
			// and the match is case-sensitive, so ".PDF" maps to 0.
			int startsIndex = fileName.lastIndexOf('.');
			if (startsIndex > 0) {
				key = fileName.substring(startsIndex);
			}

			if (key.equals(".txt")) {
				i = 0;
			} else if (key.equals(".pdf")) {
				i = 1;
			} else if (key.equals(".epub")) {
				i = 2;
			}
		}
		return i;
	}

	/**
	 * Indexes 0, 1 and 2 match getFileNamePostfix's results for txt, pdf and epub.
	 */
	private int[] iconList = { R.drawable.ext_txt, R.drawable.ext_pdf,
			R.drawable.ext_epub };

	/**
	 * 进入指定目录并刷新文件列表
	 */
	class MyFileThread extends Thread {

		private File myFile;

		public MyFileThread(File file) {
			this.myFile = file;
		}

		@Override
		public void run() {

			Message msg = new Message();

			// Only checks the type on this thread; the listing itself is rebuilt on the main
			// thread.
			File temp = new File(myFile.getAbsolutePath());
			String[] files = temp.list();

			if (myFile.isDirectory()) {
				String nowPath = myFile.getAbsolutePath();
				// The handler rebuilds sdcardFileList and parentPathString on the main thread from
				// the "nowpath" result before it rebinds the adapter.

				Bundle data = new Bundle();
				data.putString("nowpath", nowPath);
				msg.setData(data);
				msg.what = 1;

			} else if ((!myFile.isDirectory()) || (files == null)) {
				// A directory always takes the branch above, so only a non-directory reaches this
				// one and gets what 2.
				msg.what = 2;
			}

			fileHandler.sendMessage(msg);

		}
	}

	/** 扫描结果列表项的视图持有者 */
	public final class ViewHolder {
		public TextView filename;
		public ImageView iconImageView;
		public ImageView iconIsSelected; // 该项目按下，显示的选中图标
	}

	class MyDialogOnClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The import loop stops before the next file, and STOP_MOVE then closes the dialog.
			isStopMoveBooks = true;
		}

	}

	private class OnMyItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {

			// Toggles the row and adjusts the shared count by one, so it stays equal to the number
			// of true flags.
			isFileSelected[position] = !isFileSelected[position];
			if (isFileSelected[position]) {
				++selectedBooksCount;
			} else {
				--selectedBooksCount;
			}

			// While any row is selected, the import buttons replace the folder and format
			// controls; three selections show "全选(3本)".
			if (selectedBooksCount > 0) {
				allSelectBtn.setVisibility(View.VISIBLE);
				move2ShelfBtn.setVisibility(View.VISIBLE);
				allSelectBtn.setText("全选(" + selectedBooksCount + "本)");

				btnFolder.setVisibility(View.GONE);
				btnScanAll.setVisibility(View.GONE);
				spinner.setVisibility(View.GONE);

			} else {
				showSpinnerIfNoSelected(); // 恢复文件夹、全部格式按钮
			}

			lAdapter.notifyDataSetChanged();
		}
	}

}
