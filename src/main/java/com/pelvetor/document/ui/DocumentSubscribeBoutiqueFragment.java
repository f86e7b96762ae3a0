/*
 * Shows a paged grid of featured document columns and walks the server's pages from the last one
 * down to page 1. onCreateView builds the views, sets type "0" and page 1, and calls
 * obtainServerData, whose callback posts a Message to handler. The first successful reply only
 * supplies the total page count, so the handler switches type to "1" and requests the last page.
 * Each pull-to-load in onLoadMore lowers cur_page and requests again, appending the columns to
 * boutiqueInfos, which RefinedAdapter reads directly. setNetStatus switches among the progress,
 * list and reload views.
 */
package com.pelvetor.document.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.pelvetor.R;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.home.FragmentNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.bookstore.api.Callback2;
import app.util.AppUtils;
import image.ImageOptions;
import app.model3.DocumentDetail;
import app.model3.DocumentList;
import app.model3.DocumentPageData;
import app.common.util.DocumentNavigator;
import app.statistics.AnalyticsEvents;
import util.ToastUtil;

/**
 * 精品界面
 */
public class DocumentSubscribeBoutiqueFragment extends DocumentBaseFragment implements RefreshListView.RefreshListViewListener,OnClickListener {

	/**
	 * Argument key for the title; when it is absent, prepareForData shows "精品" instead.
	 */
	public static final String BOUTIQUE_TITLE = "boutique_title";
	/**
	 * RefinedAdapter holds this same list, so appending here and calling notifyDataSetChanged is
	 * what updates the grid.
	 */
	private ArrayList<DocumentList> boutiqueInfos;

	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView ivNetStatusReload;

	private RefreshListView lvDataContent;
	/**
	 * Page to request next; it counts down from total_page toward 1, not up.
	 */
	private int cur_page;
	private int total_page;
	/**
	 * Request type: "0" for the first request that only learns the page count, "1" for requests
	 * that fetch a page's columns.
	 */
	private String type;
	private boolean isLoadMore = false;
	/**
	 * Stays true until the first reply gives the page count; the reload button sets it back to
	 * true.
	 */
	private boolean isFirstConnect = true;
	private RefinedAdapter adapter;
	private ImageView rightSearch;
	private LinearLayout progress;
	private LinearLayout llNetStatus;

	public DocumentSubscribeBoutiqueFragment() {
		boutiqueInfos = new ArrayList<DocumentList>();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<DocumentPageData> pageDatas = (ArrayList<DocumentPageData>) msg.obj;
				// Only the last entry's total page count survives this loop.
				for (int i = 0; i < pageDatas.size(); i++) {
					total_page = pageDatas.get(i).page_info.getTotalPages();
				}
				// Outside load-more, the next page is the last one: total_page 3 sets cur_page to
				// 3.
				if (!isLoadMore) {
					cur_page = total_page;
				}
				// The counting reply's refined_columns are not kept; the second request, with type
				// "1", fetches page cur_page.
				if (isFirstConnect) {
					isFirstConnect = false;
					type = "1";
					obtainServerData();
				} else {
					setNetStatus(NetStatus.NetSuccess);
					for (int i = 0; i < pageDatas.size(); i++) {
						total_page = pageDatas.get(i).page_info.getTotalPages();
						boutiqueInfos.addAll(pageDatas.get(i).refined_columns);
					}
					// Page 1 is the last page left to fetch, so load-more is turned off. With
					// total_page 3, pages arrive in the order 3, 2, 1.
					if (cur_page == 1) {
						lvDataContent.setPullLoadEnable(false);
					} else {
						lvDataContent.setPullLoadEnable(true);
					}
					// The adapter is created on the first data; later replies only stop the
					// load-more indicator and refresh.
					if (adapter == null) {
						adapter = new RefinedAdapter(boutiqueInfos);
						lvDataContent.setAdapter(adapter);
					} else {
						lvDataContent.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				// A load-more failure undoes the decrement from onLoadMore, so a retry asks for
				// the same page, and the list stays visible with a toast. A failure on an initial
				// request shows the reload panel instead.
				if (isLoadMore) {
					ToastUtil.show("获取数据失败");
					cur_page++;
					lvDataContent.setPullLoadEnable(true);
					isLoadMore = false;
				} else {
					setNetStatus(NetStatus.NetError);
				}
				break;
			}
		}
	};
	

	/**
	 * Must run after prepareForUi, since it writes to centerTitle.
	 */
	private void prepareForData() {
		type = "0";
		cur_page = 1;
		if (getArguments()!=null && getArguments().getString(BOUTIQUE_TITLE)!=null) {
			centerTitle.setText(getArguments().getString(BOUTIQUE_TITLE));
		}else{
			centerTitle.setText("精品");
		}
		
	}

	private void prepareForUi(View contentView) {
		returnBack = (ImageView) contentView.findViewById(R.id.return_back);
		centerTitle = (TextView) contentView.findViewById(R.id.center_title);
		rightSearch = (ImageView) contentView.findViewById(R.id.right_search);
		progress = (LinearLayout)contentView.findViewById(R.id.ll_progress);
		llNetStatus = (LinearLayout)contentView.findViewById(R.id.ll_bookshop_status);
		ivNetStatusReload = (ImageView)contentView.findViewById(R.id.iv_bookshop_status_reload);
		lvDataContent = (RefreshListView) contentView.findViewById(R.id.list_data_content);
		// Both pulls stay off until the handler learns whether more pages exist.
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);
		returnBack.setOnClickListener(this);
		lvDataContent.setRefreshListViewListener(this);
		rightSearch.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.my_book_shelf, container, false);
		prepareForUi(contentView);
		prepareForData();
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
		return contentView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_back:
			FragmentNavigator.getInstance().popFragment();
			break;
		case R.id.iv_bookshop_status_reload:
			// Reload restarts the two-step fetch from scratch: first the counting request, then
			// the last page.
			type = "0";
			cur_page = 1;
			isFirstConnect = true;
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;
		case R.id.right_search: //搜索
			FragmentNavigator.getInstance().openFragment(DocumentSearchFragment.class, null);
			break;
		}
	}

	

	

	private void obtainServerData() {
		// Each request gets its own Message. The callback fills in what (0 for success, 1 for
		// error) and obj, then posts it, so all view updates happen in handler.
		final Message msg = handler.obtainMessage();	
		netWork.getRefinedPages(new Callback2.TListCallback() {
			
			@Override
			public void onError(String msgInfo) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFinish(ArrayList<DocumentPageData> dataList) {
				msg.what = 0;
				msg.obj = dataList;
				handler.sendMessage(msg);
			}
		}, cur_page, type);
	}

	/**
	 * 适配器
	 * 
	 */
	public class RefinedAdapter extends BaseAdapter {
		/**
		 * This is the same list object as boutiqueInfos in the fragment.
		 */
		private ArrayList<DocumentList> infoList;

		public RefinedAdapter(ArrayList<DocumentList> infoList) {
			this.infoList = infoList;
		}

		/**
		 * Each cell's height is 1.3 times its width.
		 */
		public final float WHRate = 1.3f;//宽高比
		public final int Space = 8;//子View的间距px
		public final int HalfSpace = Space / 2;//子View的间距px
		public final int COLUMN_NUM = 3;//每行格子数，用于计算宽度

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// 双数行与单数行布局不同，不能互相复用
			return position % 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			ViewHolder holder = null;
			// The layout is built only when there is no recycled row. A recycled row has the same
			// parity, since getItemViewType separates the two, so its cell positions already fit.
			if(convertView == null){
				//计算尺寸
				int screenWidth = AppUtils.getLandscapeHeight();
				int leftRightPaddingSpace = 32;//左右间隔
				// Example: screenWidth 1080 gives (1080 - 32 - 16) / 3 = 344, itemHeight (int)(1.3
				// × 344) = 447, and a 2x2 cell of 344 × 2 + 8 = 696 wide by 904 tall.
				int itemWidth = (screenWidth - leftRightPaddingSpace - Space*2) / COLUMN_NUM;
				int itemHeight = (int) (WHRate * itemWidth);
				int matchParent = GridLayout.LayoutParams.MATCH_PARENT;
				int itemWidth2x2 = itemWidth * 2 + Space;//2x2尺寸

				row = new GridLayout(context);
				row.setPadding(Space, 0, Space, 0);
				row.setLayoutParams(new AbsListView.LayoutParams(matchParent, GridLayout.LayoutParams.WRAP_CONTENT));

				holder = new ViewHolder();
				GridLayout.LayoutParams params;
				// The grid is 3 columns by 4 rows. The big cell spans rows 0–1, and columns 0–1 on
				// even positions or 1–2 on odd ones.
				if(position%2==0){//双数行，2x2在左
					params = new GridLayout.LayoutParams(GridLayout.spec(0, 2), GridLayout.spec(0, 2));
				} else{//单数行，2x2在右
					params = new GridLayout.LayoutParams(GridLayout.spec(0, 2), GridLayout.spec(1, 2));
				}
				params.width = itemWidth2x2;
				params.height = (int) (WHRate * itemWidth2x2);
				params.setMargins(HalfSpace, Space, HalfSpace, 0);
				params.setGravity(Gravity.FILL);
				holder.mIvTopDoc = new ImageView(context);
				holder.mIvTopDoc.setScaleType(ScaleType.FIT_XY);
				holder.mIvTopDoc.setLayoutParams(params);

				((GridLayout) row).addView(holder.mIvTopDoc);
				holder.mIvOthers = new ImageView[8];
				for (int index = 0; index < holder.mIvOthers.length; index++) {
					// Indices 0 and 1 fill the column the big cell leaves free in rows 0 and 1:
					// column 2 on even positions, column 0 on odd ones.
					if(index == 0){//第一排
						if(position%2 == 0){
							params = new GridLayout.LayoutParams(GridLayout.spec(0, 1), GridLayout.spec(2, 1));
						}else{
							params = new GridLayout.LayoutParams(GridLayout.spec(0, 1), GridLayout.spec(0, 1));
						}
					}else if(index == 1){//第二排
						if(position%2 == 0){
							params = new GridLayout.LayoutParams(GridLayout.spec(1, 1), GridLayout.spec(2, 1));
						}else{
							params = new GridLayout.LayoutParams(GridLayout.spec(1, 1), GridLayout.spec(0, 1));
						}
					}else{
						// Indices 2–7 fill rows 2 and 3 from left to right, at row (index+4)/3 and
						// column (index+4)%3. For example, index 2 goes to (2,0), 4 to (2,2), 5 to
						// (3,0) and 7 to (3,2).
						params = new GridLayout.LayoutParams(GridLayout.spec((index+4)/COLUMN_NUM, 1),GridLayout.spec((index+COLUMN_NUM+1) % COLUMN_NUM, 1));
					}

					params.width = itemWidth;
					params.height = itemHeight;
					params.setMargins(HalfSpace, Space, HalfSpace, 0);
					params.setGravity(Gravity.FILL);
					holder.mIvOthers[index] = new ImageView(context);
					holder.mIvOthers[index].setScaleType(ScaleType.FIT_XY);
					holder.mIvOthers[index].setLayoutParams(params);

					((GridLayout) row).addView(holder.mIvOthers[index]);
				}
				// The holder is stored on the row, so a recycled row skips all the building above.
				row.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
				row = convertView;
			}

			//填充ImageView
			String topDocCoverUrl = getItem(position).top_doc.cover_url;
			ImageLoader.getInstance().displayImage(topDocCoverUrl, holder.mIvTopDoc, ImageOptions.iconOptions);
			final DocumentDetail topDocDocument = getItem(position).top_doc.document;
			// The listener is replaced or cleared on every bind, so a recycled row never opens the
			// previous row's document.
			if(topDocDocument != null){
				holder.mIvTopDoc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsEvents.onEvent(getActivity(), "Y_Subscribe", "精品图点击");
						DocumentNavigator.openPreview(topDocDocument, context, "3",
								"");
					}
				});
			}else{
				holder.mIvTopDoc.setOnClickListener(null);
			}
			
			for (int index = 0; index < holder.mIvOthers.length; index++) {
				// Slots past doc_list's size cancel any pending load and clear their image and
				// listener, so nothing stale shows. A doc_list of 5 leaves indices 5–7 empty, and
				// entries past the eighth are not shown.
				if (index >= getItem(position).doc_list.size()) {
					ImageLoader.getInstance().cancelDisplayTask(holder.mIvOthers[index]);
					holder.mIvOthers[index].setImageDrawable(null);
					holder.mIvOthers[index].setOnClickListener(null);
					continue;
				}
				String docListCoverUrl = getItem(position).doc_list.get(index).cover_url;
				final DocumentDetail bsDocument = getItem(position).doc_list.get(index).document;
				ImageLoader.getInstance().displayImage(docListCoverUrl, holder.mIvOthers[index], ImageOptions.iconOptions);

				if(bsDocument != null){
					holder.mIvOthers[index].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AnalyticsEvents.onEvent(getActivity(), "Y_Subscribe", "精品图点击");
							DocumentNavigator.openPreview(bsDocument, context, "3",
									"");
						}
					});
				}else{
					holder.mIvOthers[index].setOnClickListener(null);
				}
			}
			return row;
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public DocumentList getItem(int position) {
			// A negative position returns null instead of calling get.
			return position >= 0 ? infoList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public ImageView mIvTopDoc;
			public ImageView[] mIvOthers;
		}
	}

	@Override
	public void onRefresh() {
		 
	}

	@Override
	public void onLoadMore() {
		// Moves one page toward page 1; the handler's error branch adds the page back if the
		// request fails. isLoadMore stays true after a success, so later replies do not reset
		// cur_page to total_page.
		isLoadMore = true;
		type="1";
		cur_page --;
		obtainServerData();
	}


	/**
	 * 设置网络状态
	 * @param netstatus
	 */
	@Override
	public void setNetStatus(NetStatus netstatus) {
		
		// Exactly one of the three views is shown. INVISIBLE keeps the hidden views' layout space.
		switch (netstatus) {
		case NetLoading: //网络加载
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;

		case NetSuccess: //网络成功
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			break;
		case NetError: //网络失败
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		}
	}

	
}
