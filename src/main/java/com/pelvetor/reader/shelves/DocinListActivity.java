/*
 * Shows the books of the current shelf folder as a list and lets the user either open one in the
 * reader or switch to an edit mode to select and delete books. bsList is loaded from
 * ShelvesFileInfoList on create, on restart and after a delete. selectItem holds one 0/1 mark per
 * row and is re-created with each reload of bsList. Each mode switch builds a new MyAdapter, whose
 * constructor writes the activity-level flag and unselected fields that getView reads. Covers come
 * from CacheBitmap through loadThumb, and the default cover shows until a bitmap arrives.
 */
package com.pelvetor.reader.shelves;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.android.fbreader.FBReader;
import com.pelvetor.reader.BooksSqlite;
import com.pelvetor.reader.CollectBook;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.L;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class DocinListActivity extends ListActivity {
	// 底部按钮
	private Button shelvesButton, editButton, finishButton, deleteButton,
			allselectButton, fetchBookButton;
	// 默认封面
	private static int mThumbIds = R.drawable.docinshelves_unknown_cover;

	/**
	 * Set only by the MyAdapter constructor. When unselected is true, getView leaves the
	 * unselected label as inflated. When flag is false, getView shows the delete mark on each row
	 * whose selectItem entry is 1.
	 */
	private boolean flag, unselected;
	ListAdapter lAdapter = null;
	/**
	 * Indexed by list position, so it must keep the same order as the adapter rows and selectItem.
	 */
	private ArrayList<ShelvesFileInfo> bsList = new ArrayList<ShelvesFileInfo>();
	/**
	 * Shared by every row through loadThumb.
	 */
	CacheBitmap mExecutor = new CacheBitmap();
	private Context mContext;
	private TextView myListTextView;
	ListView ls;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle saveInstance) {
		// The no-title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(saveInstance);
		setContentView(R.layout.maincontentlist);
		L.l("###############list################################");
		mContext = this;
		if (DocinCon.catchExceptionFlag) {
			MobclickAgent.onError(this);
		}
		// Loaded before the adapter is built because getCount reads bsList, and selectItem is
		// sized from that count.
		bsList = new ShelvesFileInfoList(this, 0, DocinCon.CURRENT_FOLDER)
				.getFileArrayList();

		lAdapter = new MyAdapter(this, false, false);
		selectItem = new int[lAdapter.getCount()];
		setListAdapter(lAdapter);
		shelvesButton = (Button) findViewById(R.id.shelvesbook1);
		editButton = (Button) findViewById(R.id.editButton);
		finishButton = (Button) findViewById(R.id.finishButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
		allselectButton = (Button) findViewById(R.id.allselectButton);
		fetchBookButton = (Button) findViewById(R.id.fetchbookButton);
		myListTextView = (TextView) findViewById(R.id.mylists);
		// The screen starts in browse mode, where only the shelf, edit and fetch buttons are
		// shown.
		finishButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		allselectButton.setVisibility(View.GONE);
		shelvesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finishButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				allselectButton.setVisibility(View.VISIBLE);
				shelvesButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				fetchBookButton.setVisibility(View.GONE);

				// Entering edit mode passes unselected as true and clears every mark, so no book
				// starts out selected.
				lAdapter = new MyAdapter(mContext, false, true);
				setListAdapter(lAdapter);
				myListTextView.setText("选择项目");
				for (int i = 0; i < selectItem.length; i++) {

					selectItem[i] = 0;
				}
			}
		});

		finishButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finishButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				allselectButton.setVisibility(View.GONE);
				shelvesButton.setVisibility(View.VISIBLE);
				fetchBookButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				myListTextView.setText("我的书架");
				// Returns to browse mode with all marks cleared; row clicks open books again
				// because editButton is visible.
				lAdapter = new MyAdapter(mContext, false, false);
				setListAdapter(lAdapter);
				for (int i = 0; i < selectItem.length; i++) {
					selectItem[i] = 0;
				}
				LayoutInflater li = LayoutInflater.from(DocinListActivity.this);
				View v = li.inflate(R.layout.vlist, null);
				TextView t = (TextView) v.findViewById(R.id.unselected);
				t.setVisibility(View.GONE);
			}
		});
		fetchBookButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

			}
		});

		allselectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The label doubles as the button's state: "全选" means this press selects every
				// row, and any other label means it clears them. The adapter is rebuilt so each
				// row redraws its delete mark from selectItem.
				if (allselectButton.getText().equals("全选")) {
					for (int i = 0; i < selectItem.length; i++) {

						selectItem[i] = 1;
					}
					lAdapter = new MyAdapter(mContext, false, true);
					setListAdapter(lAdapter);

					allselectButton.setText("取消");
				} else {
					for (int i = 0; i < selectItem.length; i++) {

						selectItem[i] = 0;
					}
					lAdapter = new MyAdapter(mContext, false, true);
					setListAdapter(lAdapter);
					allselectButton.setText("全选");
				}
			}

		});

		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Counts the marked rows; with none marked, the press does nothing and no dialog
				// appears.
				int allCount = 0;
				for (int i = 0; i < selectItem.length; i++) {
					if (selectItem[i] == 1) {
						allCount++;
					}
				}

				if (allCount > 0) {
					AlertDialog alertDialog = new AlertDialog.Builder(
							DocinListActivity.this)
							.setMessage("确定删除" + allCount + "本图书?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// For each marked position, removes the book's
											// database record by id, then deletes its file at path
											// plus "/" plus file name; a file that does not exist
											// is skipped.
											BooksSqlite bSqlite = new BooksSqlite(
													DocinListActivity.this);
											boolean flag = false;
											for (int i = 0; i < selectItem.length; i++) {
												if (selectItem[i] == 1) {
													flag = true;
													ShelvesFileInfo deleteFile = bsList
															.get(i);
													long file_id = deleteFile
															.getId();
													String pathString = deleteFile
															.getPath()
															+ "/"
															+ deleteFile
																	.getFileName();
													bSqlite.deleteFileInfo(file_id);
													// delete file
													File file = new File(
															pathString);
													if (file.exists()) {
														file.delete();
													}
													selectItem[i] = 0;
												}
											}
											// The adapter is created before bsList is reloaded,
											// but its getCount reads bsList at call time, so
											// selectItem is sized for the reloaded list. For
											// example, three books with one deleted give a new
											// array of two zeros.
											lAdapter = null;
											lAdapter = new MyAdapter(
													DocinListActivity.this,
													false, true);
											bsList = new ShelvesFileInfoList(
													DocinListActivity.this, 0,
													DocinCon.CURRENT_FOLDER)
													.getFileArrayList();
											selectItem = new int[lAdapter
													.getCount()];
											for (int i = 0; i < selectItem.length; i++) {
												selectItem[i] = 0;
											}
											// The new adapter is set only if at least one row was
											// deleted, and the database helper is closed either
											// way.
											if (flag) {
												setListAdapter(lAdapter);
											}
											bSqlite.closeDataBase();
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).create();
					alertDialog.show();
				}
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * One entry per list row: 1 marks the row as selected in edit mode and 0 leaves it unselected.
	 * A fresh array replaces it whenever bsList is reloaded.
	 */
	int[] selectItem;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A hidden editButton means edit mode, where a click toggles the row's delete mark instead
		// of opening the book.
		if (editButton.getVisibility() != View.VISIBLE) {
			if (v.findViewById(R.id.delete).getVisibility() == View.VISIBLE) {
				v.findViewById(R.id.delete).setVisibility(View.GONE);
				selectItem[position] = 0;

				// ANDs all marks, so tempFlag stays 1 only when every row is marked. Marks 1,1,0
				// give 0 and the button offers "全选" again; marks 1,1,1 give 1 and it offers "取消".
				int tempFlag = 1;
				for (int i = 0; i < selectItem.length; i++) {
					tempFlag = tempFlag & selectItem[i];

				}

				if (tempFlag == 1) {
					allselectButton.setText("取消");
				} else {
					allselectButton.setText("全选");
				}
			} else {
				v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
				selectItem[position] = 1;

				int tempFlag = 1;
				for (int i = 0; i < selectItem.length; i++) {
					tempFlag = tempFlag & selectItem[i];
				}

				if (tempFlag == 0) {
					allselectButton.setText("全选");
				} else {
					allselectButton.setText("取消");
				}

			}
		} else {
			// In browse mode the click opens the reader on the book's full path.
			// FLAG_ACTIVITY_CLEAR_TOP reuses a reader already in the task by clearing the
			// activities above it.
			startActivity(new Intent(getApplicationContext(), FBReader.class)
					.setAction(Intent.ACTION_VIEW).putExtra("BookPath",
							bsList.get(position).getPath() + "/"
									+ bsList.get(position).getFileName())
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

	}

	public void loadThumb(Context mContext, final int position,
			final ImageView img) {
		// loadBitmap returns a bitmap at once if one is available, otherwise null. The callback
		// may arrive later, after the row view has been recycled for another position.
		Bitmap cache = mExecutor.loadBitmap(mContext,
				getPositionFileInfo(position), new CacheBitmap.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap image) {
						if (image != null) {
							// getView sets each thumbnail view's id to its row position, so this
							// check drops an image whose view now shows a different row.
							if (img.getId() == position) {
								img.setImageBitmap(image);
							}
						} else {
							if (img.getId() == position) {
								img.setImageResource(R.drawable.docinshelves_unknown_cover);
							}
						}
					}
				});

		// Without an immediate bitmap, the default cover stays until the callback supplies one.
		if (cache != null) {
			img.setImageBitmap(cache);
		} else {
			img.setImageResource(R.drawable.docinshelves_unknown_cover);
		}
	}

	public ShelvesFileInfo getPositionFileInfo(int position) {
		return bsList.get(position);
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Writes activity fields rather than its own, so the most recently built adapter decides
		 * how every row is drawn.
		 */
		public MyAdapter(Context context, boolean flag, boolean unselected) {
			mInflater = LayoutInflater.from(context);
			DocinListActivity.this.flag = flag;
			DocinListActivity.this.unselected = unselected;
		}

		public int getCount() {
			return bsList.size();
		}

		/**
		 * Both item and id are just the position; the row's data is reached through bsList or
		 * getPositionFileInfo.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child views are looked up once per inflated row and cached in a ViewHolder stored as
			// the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.vlist, null);
				holder.delete = (TextView) convertView
						.findViewById(R.id.delete);
				holder.unselected = (TextView) convertView
						.findViewById(R.id.unselected);
				holder.shadow = (ImageView) convertView
						.findViewById(R.id.imgShadow);
				holder.download_delete = (ImageView) convertView
						.findViewById(R.id.download_delete);
				holder.download_img = (ImageView) convertView
						.findViewById(R.id.download_img);
				holder.download_status = (ImageView) convertView
						.findViewById(R.id.download_status);
				holder.download_info = (TextView) convertView
						.findViewById(R.id.download_info);
				if (!unselected) {
					if (selectItem[position] != 1) {
						holder.unselected.setVisibility(View.GONE);
					} else {
						holder.unselected.setVisibility(View.VISIBLE);
					}
				}
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set to the position so loadThumb's callback can tell whether this view still shows
			// this row.
			holder.img.setId(position);

			holder.img.setImageResource(mThumbIds);
			loadThumb(mContext, position, holder.img);

			String fileName = bsList.get(position).getFileName();

			// 去掉扩展名，过长时截断
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));
			// Titles longer than ten characters keep their first nine plus "...". A
			// twelve-character name shows as nine characters and "...", while a name of exactly
			// ten is shown whole.
			if (fileName.length() > 10) {
				fileName = fileName.substring(0, 9);
				fileName += "...";
			}
			holder.title.setText("" + fileName);
			holder.info.setText("");

			if (!flag) {
				if (selectItem[position] == 1) {
					holder.delete.setVisibility(View.VISIBLE);
				} else {
					holder.delete.setVisibility(View.GONE);
				}
			}
			holder.shadow.setImageBitmap(DocinShelvesActivity.mShadow);
			return convertView;
		}

	}

	/**
	 * Holds one row's child views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img, shadow, download_img, download_status,
				download_delete;
		public TextView title, info, delete, unselected, download_info;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// On return to this screen, runs CollectBook.collectBooks, reloads the list, clears all
		// marks and draws rows with browse-mode settings.
		CollectBook.collectBooks();
		bsList = new ShelvesFileInfoList(this, 0, DocinCon.CURRENT_FOLDER)
				.getFileArrayList();
		lAdapter = new MyAdapter(this, false, false);
		selectItem = new int[lAdapter.getCount()];
		setListAdapter(lAdapter);
	}

}
