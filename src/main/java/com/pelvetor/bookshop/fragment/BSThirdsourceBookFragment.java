/*
 * Manages OPDS book sources. Server sources are fetched at start-up, and user-added sources appear
 * in a grid with add and edit buttons. obtainServerData passes the server result as a Message to
 * the handler. On success the handler drops one leading server entry and reads the user list,
 * which is Java-serialized to a file in the cache directory. That list is also kept in
 * DocinApplication: onFragmentResume takes it back from there, and onFragmentPause writes it to
 * the file. Edit mode shows delete buttons, and a tapped user source opens AddOpdsActivity rather
 * than the catalog browser.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.booksource.activity.AddOpdsActivity;
import com.pelvetor.booksource.opdsparser.BookstoreOPDSActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.model2.BookSource;
import image.ImageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class BSThirdsourceBookFragment extends BookshopBaseFragment implements
		View.OnClickListener {

	// 添加Opds源与编辑Opds源
	public Button addButton;
	public Button editButton;

	public NoScrollGridView gridView;
	public TextView emptyText;
	public ScrollView scrollView;
	public RefreshListView listView;

	public LinearLayout loadingLayout;
	public LinearLayout errorLayout;
	public ImageView refreshButton;

	/**
	 * Set only by showSources when diyMode is false; user sources use diyAdapter instead.
	 */
	public SourceAdapter sourceAdapter;

	// 编辑模式与编辑状态标识符
	public boolean editable = false;
	/**
	 * The edit button toggles both flags together: SourceAdapter reads editable to show delete
	 * buttons, and SourceItemClickListener reads editMode to choose where a tap goes.
	 */
	public boolean editMode = false;

	// 服务器源与自定义源
	public ArrayList<BookSource> remoteSources;
	/**
	 * The same list object is also stored in DocinApplication, and the delete buttons change it in
	 * place.
	 */
	public ArrayList<BookSource> diySources;
	public SourceAdapter diyAdapter;

	/**
	 * Code 0 carries the server list in obj and code 1 marks a failure; obtainServerData posts
	 * both.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setNetStatus(NetStatus.NetSuccess);
				// An unchecked cast; it relies on obtainServerData putting the callback's
				// ArrayList into obj.
				remoteSources = (ArrayList<BookSource>) msg.obj;
				// The user list is read from disk only after a server success, so a failed server
				// call leaves the grid without the saved sources until a resume.
				loadDiySources();
				listView.setAdapter(new ArrayAdapter<BookSource>(context, -1));
				break;
			case 1:
				setNetStatus(NetStatus.NetError);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bs_thirdsourcebook_fragment,
				container, false);
		// Widgets must exist before prepareForData, because refreshNetData switches panels
		// straight away.
		prepareForUI(rootView);
		prepareForData();
		return rootView;
	}

	/**
	 * UI控件初始化
	 */
	public final void prepareForUI(View rootView) {
		addButton = (Button) rootView.findViewById(R.id.add_opds);
		editButton = (Button) rootView.findViewById(R.id.edit_opds);

		gridView = (NoScrollGridView) rootView.findViewById(R.id.printbook_grid);
		emptyText = (TextView) rootView.findViewById(R.id.empty_tips);
		scrollView = (ScrollView) rootView.findViewById(R.id.source_scroller);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.lv_loading);
		errorLayout = (LinearLayout) rootView.findViewById(R.id.lv_error);
		refreshButton = (ImageView) rootView.findViewById(R.id.iv_refresh);

		listView = (RefreshListView) rootView.findViewById(R.id.source_list);

		addButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);

	}

	public final void prepareForData() {
		// Both lists start out empty and non-null, so the first showSources and the empty check in
		// onError work before any data arrives.
		diySources = new ArrayList<BookSource>();
		remoteSources = new ArrayList<BookSource>();
		refreshNetData();
	}

	public void refreshNetData() {
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
	}

	@Override
	public void setNetStatus(NetStatus status) {
		// scrollView, which wraps the grid, is the view swapped here, not listView.
		curNetStatus = status;
		switch (status) {
		case NetLoading:
			loadingLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			loadingLayout.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			break;
		case NetError:
			loadingLayout.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.INVISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void loadDiySources() {
		// Only index 0 is checked, so at most one leading entry whose source_id is "101" is
		// removed per call.
		if (remoteSources != null && remoteSources.size() > 0
				&& remoteSources.get(0).source_id.equals("101"))
			remoteSources.remove(0);
		try {
			// The same cache-directory path that onFragmentPause writes to.
			FileInputStream fis = new FileInputStream(context.getCacheDir()
					+ File.separator + "diyBookSources.obj");
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The file holds a serialized ArrayList of BookSource. If the file is missing, an
				// exception skips this assignment and the earlier list stays.
				diySources = (ArrayList<BookSource>) ois.readObject();
				// The application copy is replaced only when the read gives a non-null list.
				if (diySources != null)
					DocinApplication.getInstance().diySources = diySources;
				ois.close();
			} finally {
				// The finally block closes the file stream even when the ObjectInputStream
				// constructor or readObject throws.
				fis.close();
			}

		} catch (Exception e) {
			// Any read failure, such as a missing file or an incompatible class, is only logged,
			// and the grid is drawn from whatever diySources holds.
			e.printStackTrace();
		}

		showSources(gridView, diySources, true);
	}

	/**
	 * In diyMode the empty check looks at the diySources field and toggles this.gridView, whatever
	 * list and grid are passed in. Example: with zero user sources, the empty text appears, the
	 * grid is hidden and no new adapter is set.
	 */
	public final void showSources(GridView gridView, ArrayList<BookSource> sources,
			boolean diyMode) {
		if (diyMode) {
			if (diySources.size() == 0) {
				emptyText.setVisibility(View.VISIBLE);
				this.gridView.setVisibility(View.INVISIBLE);
			} else {
				emptyText.setVisibility(View.INVISIBLE);
				this.gridView.setVisibility(View.VISIBLE);
				diyAdapter = new SourceAdapter(context, sources);
				gridView.setAdapter(diyAdapter);
			}
		} else {
			sourceAdapter = new SourceAdapter(context, sources);
			gridView.setAdapter(sourceAdapter);
		}

		// Rebound on every call, so taps use the list and mode current at the last showSources.
		gridView.setOnItemClickListener(new SourceItemClickListener(sources,
				diyMode));

	}

	/**
	 * GridView ItemClick的点击监听事件
	 */
	public class SourceItemClickListener implements AdapterView.OnItemClickListener {

		public final boolean diyMode;
		public final ArrayList<BookSource> sources;

		public SourceItemClickListener(ArrayList<BookSource> sources, boolean isDiy) {
			this.sources = sources;
			this.diyMode = isDiy;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Every tap is logged to analytics before the branch, whichever mode is active.
			MobclickAgent.onEvent(context, "Bookshop_Third_Booksource", "第三方书源总点击");
			if (!diyMode) {
				Intent intent = new Intent(context,
						BookstoreOPDSActivity.class);
				BookSource source = sources.get(position);
				intent.putExtra("OPDS_NAME", source.getName());
				intent.putExtra("OPDS_URL", source.getSource_url());
				ActivityTransition.startActivityWithAnim(intent, getActivity());
			} else {
				if (editMode) {
					Intent intent = new Intent(context, AddOpdsActivity.class);
					intent.putExtra("isUpdate", true);
					// The chosen source reaches AddOpdsActivity through an application field, not
					// through the intent; the isUpdate extra marks the launch as an edit.
					DocinApplication.getInstance().booksource = sources
							.get(position);
					ActivityTransition.startActivityWithAnim(intent,
							getActivity());
				} else {
					Intent intent = new Intent(context,
							BookstoreOPDSActivity.class);
					BookSource source = sources.get(position);
					intent.putExtra("OPDS_NAME", source.getName());
					intent.putExtra("OPDS_URL", source.getSource_url());
					ActivityTransition.startActivityWithAnim(intent,
							getActivity());
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_opds:
			Intent intentAdd = new Intent(context, AddOpdsActivity.class);
			ActivityTransition
					.startActivityWithAnim(intentAdd, getActivity());
			break;
		case R.id.edit_opds:
			// Leaving edit mode clears both flags and shows the add button again. In both branches
			// showSources builds a fresh adapter, so getView runs again with the new editable
			// value.
			if (editMode) {
				editMode = false;
				editable = false;
				editButton.setText("编辑");
				addButton.setVisibility(View.VISIBLE);
				showSources(gridView, diySources, true);
			} else {
				MobclickAgent
						.onEvent(context, "Bookshop_Third_Booksource", "\"编辑\"点击");
				editMode = true;
				editable = true;
				editButton.setText("完成");
				// GONE rather than INVISIBLE, so the add button also gives up its space while
				// editing.
				addButton.setVisibility(View.GONE);
				showSources(gridView, diySources, true);
			}
			break;
		case R.id.iv_refresh:
			refreshNetData();
			break;
		}
	}

	@Override
	public void onFragmentResume(boolean isVisibleToUser,
			boolean isCreateViewExec) {
		MobclickAgent.onPageStart("书城—三方小说");
		// Picks up the list kept in the application object, which may have changed while the page
		// was hidden.
		diySources = DocinApplication.getInstance().diySources;
		showSources(gridView, diySources, true);

	}

	@Override
	public void onFragmentPause() {

		MobclickAgent.onPageEnd("书城—三方小说");
		try {
			// Overwrites the whole file read by loadDiySources with the current list each time the
			// page pauses; failures are only logged.
			String sourceFilePath = context.getCacheDir() + File.separator
					+ "diyBookSources.obj";
			FileOutputStream fos = new FileOutputStream(sourceFilePath);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(diySources);
				oos.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws source cells for both the server and the user grids. The delete action always acts on
	 * diySources and diyAdapter.
	 */
	public class SourceAdapter extends BaseAdapter {

		public final ArrayList<BookSource> sources;
		public final LayoutInflater inflater;

		public SourceAdapter(Context context, ArrayList<BookSource> sources) {
			this.sources = sources;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as zero items.
			return sources != null ? sources.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null list or an out-of-range position instead of throwing.
			if (sources != null && sources.size() > 0 && position >= 0
					&& position < sources.size())
				return sources.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Positions double as IDs, so IDs shift whenever an item is removed.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// getView assumes a non-null list and a position below getCount.
			BookSource source = sources.get(position);
			ViewHolder holder;

			// A new cell is inflated only when none is given for reuse; its child views are looked
			// up once and kept in a ViewHolder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.bs_thirdsource_item,
						null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_image);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.deleteButton = (ImageView) convertView
						.findViewById(R.id.item_delete);
				if (!editable) {
					holder.deleteButton.setVisibility(View.GONE);
				} else {
					holder.deleteButton.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Deletion edits diySources and notifies diyAdapter. The change is persisted only
			// at the next onFragmentPause. Bound on every call so a reused cell deletes its
			// current position.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 在集合中移除
					diySources.remove(position);
					// 删除后在展示
					diyAdapter.notifyDataSetChanged();
				}
			});
			// The icon is loaded through the shared ImageLoader with ImageOptions.photoOptions.
			ImageLoader.getInstance().displayImage(source.getLogo_icon(),
					holder.icon, ImageOptions.photoOptions);

			holder.nameText.setText(source.getName());
			return convertView;
		}

	}

	/**
	 * Caches a cell's child views in its tag, so reused cells skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public ImageView deleteButton;
		public TextView nameText;
	}

	/**
	 * Results are posted to handler rather than applied directly, so the UI changes run on the
	 * handler's thread whatever thread the network callback uses.
	 */
	public final void obtainServerData() {
		netWork.getCustomSourceList(new Callback2.RecordCallback() {

			@Override
			public void onRecords(ArrayList<BookSource> sources) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = sources;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String message) {
				Message msg = handler.obtainMessage();
				// An error is reported only while no remote source has been loaded; otherwise the
				// failure leaves the screen unchanged.
				if (remoteSources == null || remoteSources.isEmpty()) {
					msg.what = 1;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Holds the last value passed to setNetStatus.
	 */
	public NetStatus getCurNetStatus() {
		return curNetStatus;
	}

}
