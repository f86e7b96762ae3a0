/*
 * Shows a paged list of "boutique" document images, one large cover and up to eight small ones per
 * row, and loads the pages from the server from the last page down to the first. The first request
 * asks for page 1 with type "0" only to learn the page count, then a second request with type "1"
 * fetches the last page for display. Both network callbacks hand their result to `handler`, which
 * appends pages to `boutiqueInfos`, a list the adapter reads directly, and switches between the
 * loading, list and error views. Each load-more request steps `cur_page` down by one until page 1
 * has been shown.
 */
package com.pelvetor.document.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import image.ImageOptions;
import com.pelvetor.bookshop.d.BoutiqueDocImage;
import com.pelvetor.bookshop.d.BoutiqueItem;
import com.pelvetor.bookshop.d.BoutiquePage;
import com.pelvetor.bookshop.d.Document;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookshop.view.RefreshListViewListener;
import com.pelvetor.comtools.ScreenUtils;
import com.pelvetor.home.HomeNavigator;
import com.pelvetor.network.ResultCallback;
import com.pelvetor.statistics.EventStatistics;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 精品
 */
public class DocumentSubscribeBoutiqueFragment extends DocumentBaseFragment implements OnClickListener, RefreshListViewListener {
	public static final String BOUTIQUE_TITLE = "boutique_title";
	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView rightSearch;
	private LinearLayout progress;
	private LinearLayout llNetStatus;
	private ImageView ivNetStatusReload;
	RefreshListView lvDataContent;
	RefinedAdapter adapter;
	String type;
	/**
	 * Filled only by the handler and passed by reference to the adapter, so appending here and
	 * calling notifyDataSetChanged is how new rows appear.
	 */
	ArrayList boutiqueInfos = new ArrayList();
	/**
	 * `cur_page` is the page to request next; after the first response it starts at `total_page`
	 * and counts down toward 1.
	 */
	int total_page, cur_page;
	boolean isLoadMore = false;
	/**
	 * True until the first response arrives; that response is used only for its page count and
	 * then triggers the real fetch.
	 */
	boolean isFirstConnect = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.document_subscribe_boutique_list, container, false);
		// The UI must be bound before prepareForData, which writes to `centerTitle`.
		prepareForUi(view);
		prepareForData();

		setNetStatus(NetStatus.NetLoading);
		obtainServerData();

		return view;
	}

	private void prepareForData() {
		type = "0";
		cur_page = 1;
		if(getArguments() != null && getArguments().getString(BOUTIQUE_TITLE) != null) {
			centerTitle.setText(getArguments().getString(BOUTIQUE_TITLE));
		} else {
			centerTitle.setText("精品");
		}
	}

	private void prepareForUi(View view) {
		returnBack = (ImageButton) view.findViewById(R.id.returnBack);
		centerTitle = (TextView) view.findViewById(R.id.center_title);

		rightSearch = (ImageButton) view.findViewById(R.id.rightSearch);
		progress = (LinearLayout) view.findViewById(R.id.fl_rl_progress);
		llNetStatus = (LinearLayout) view.findViewById(R.id.linear_load_net_error);
		ivNetStatusReload = (ImageView) view.findViewById(R.id.iv_net_status_reload);


		lvDataContent = (RefreshListView) view.findViewById(R.id.document_subscribe_boutique);
		// Both gestures start off; pull-up loading is enabled by the handler only while pages
		// below `cur_page` remain.
		lvDataContent.setPullRefreshEnable(false);
		lvDataContent.setPullLoadEnable(false);

		returnBack.setOnClickListener(this);
		lvDataContent.setRefreshListViewListener(this);
		rightSearch.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
	}
	
	/**
	 * Network callbacks post here, so list and visibility changes run on the thread whose looper
	 * this handler was created with.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					ArrayList pageArray = (ArrayList) msg.obj;
					for(int i = 0; i < pageArray.size(); i++) {
						// Overwritten on each pass, so the count from the last page in the
						// response is the one kept.
						total_page = ((BoutiquePage)pageArray.get(i)).pageInfo.getTotalPage();
					}
					if(!isLoadMore) {
						// On a fresh load, display starts from the highest page, e.g. total_page 5
						// gives a request for page 5.
						cur_page = total_page;
					}
					if(isFirstConnect) {
						isFirstConnect = false;
						type = "1";
						// The `break` skips display: the loading view stays up until this second
						// response arrives.
						obtainServerData();
						break;
					}
					setNetStatus(NetStatus.NetSuccess);
					for(int i = 0; i < pageArray.size(); i++) {
						total_page = ((BoutiquePage)pageArray.get(i)).pageInfo.getTotalPage();
						boutiqueInfos.addAll(((BoutiquePage)pageArray.get(i)).items);
					}
					
					// Page 1 is the lowest page, so once it is shown there is nothing left to
					// load.
					if (cur_page == 1) {
						lvDataContent.setPullLoadEnable(false);
					} else {
						lvDataContent.setPullLoadEnable(true);
					}
					// The adapter is created once; later pages land in the same shared list, so
					// only a refresh is needed.
					if(adapter == null) {
						adapter = new RefinedAdapter(DocumentSubscribeBoutiqueFragment.this, boutiqueInfos);
						lvDataContent.setAdapter(adapter);
					} else {
						lvDataContent.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					if(isLoadMore) {
						// A failed load-more keeps the rows already shown and only tells the user
						// with a toast.
						Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
						// Undoes the decrement from onLoadMore so the same page is requested on
						// the next attempt.
						cur_page++;
						lvDataContent.setPullLoadEnable(true);
						isLoadMore = false;
					} else {
						setNetStatus(NetStatus.NetError);
					}
					break;
				default:
					break;
				}
			};
	};

	
	/*
	 * 从服务器读取数据
	 */
	final void obtainServerData() {
		// A single Message per request; whichever callback runs fills in `what` and `obj` and
		// sends it.
		final Message message = handler.obtainMessage();
		netWork.getBoutiqueList(new ResultCallback<ArrayList>() {
			@Override
			public void onFinish(ArrayList response) {
				message.what = 0;
				message.obj = response;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorMsg) {
				message.what = 1;
				handler.sendMessage(message);
			}
		}, cur_page, type);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBack:
			HomeNavigator.getInstance().goBack();
			break;
		case R.id.rightSearch:
			HomeNavigator.getInstance().openFragment(DocumentSearchFragment.class, null);
			break;
		case R.id.iv_net_status_reload:
			// Restores the state prepareForData sets, so a reload repeats the two-step
			// page-count-then-fetch sequence.
			type = "0";
			cur_page = 1;
			isFirstConnect = true;
			setNetStatus(NetStatus.NetLoading);
			obtainServerData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		type = "1";
		// Pages are walked in descending order, e.g. 5, 4, 3, down to 1.
		cur_page--;
		obtainServerData();
	}

	@Override
	protected void setNetStatus(NetStatus status) {
		switch(status) {
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progress.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		}
	}

	static class RefinedAdapter extends BaseAdapter {
		private ArrayList infoList;
		final float WHRate = 1.3f;		// 高宽比例
		final int Space = 8;	// 每个图片的距离
		final int HalfSpace = Space / 2;
		/**
		 * Three grid columns per row; the large cover takes two of them.
		 */
		final int COLUMN_NUM = 3;
		final DocumentSubscribeBoutiqueFragment fragment;
		
		public RefinedAdapter(DocumentSubscribeBoutiqueFragment fragment, ArrayList info) {
			this.fragment = fragment;
			infoList = info;
		}
		
		@Override
		public int getCount() {
			return infoList.size();
		}
		
		@Override
		public BoutiqueItem getItem(int position) {
			// Negative positions return null instead of indexing the list.
			return position >= 0 ? (BoutiqueItem)infoList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Even and odd rows use mirrored layouts, so the type is the parity and a recycled
			// view is only reused for a row of the same parity.
			return position % 2;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// Example with screenWidth 1080: imageWidth = (1080 - 32 - 16) / 3 = 344,
				// imageHeight = (int)(344 * 1.3) = 447, imageWidth2 = 344 * 2 + 8 = 696,
				// imageHeight2 = (int)(696 * 1.3) = 904.
				int screenWidth = ScreenUtils.getScreenWidth(fragment.getActivity()), imageWidth = (screenWidth - 32 - 2 * Space) / COLUMN_NUM, imageHeight = (int) ((imageWidth ) * WHRate), imageWidth2 = imageWidth * (COLUMN_NUM - 1) + Space,
						imageHeight2 = (int) (imageWidth2 * WHRate);
				convertView = new GridLayout(fragment.context);	// container
				convertView.setPadding(Space, 0, Space, 0);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

				viewHolder = new ViewHolder();

				// The cover spans two rows and two columns: columns 0-1 on even rows and columns
				// 1-2 on odd rows. The first two small images then fill the free column beside it.
				GridLayout.LayoutParams paramsTop;
				if ((position % 2) == 0) {	// 第一列，0、2、4...
					paramsTop = new GridLayout.LayoutParams(GridLayout.spec(0, 2), GridLayout.spec(0, 2));
				} else {	// 第二列，右对齐
					paramsTop = new GridLayout.LayoutParams(GridLayout.spec(0, 2), GridLayout.spec(1, 2));
				}
				paramsTop.width = imageWidth2;
				paramsTop.height = imageHeight2;
				paramsTop.setMargins(HalfSpace, Space, HalfSpace, 0);
				paramsTop.setGravity(Gravity.TOP | Gravity.FILL);

				viewHolder.mIvTopDoc = new ImageView(fragment.context);
				viewHolder.mIvTopDoc.setScaleType(ScaleType.FIT_XY);
				viewHolder.mIvTopDoc.setLayoutParams(paramsTop);
				((GridLayout) convertView).addView(viewHolder.mIvTopDoc);
				// Eight small slots: two beside the cover and two full rows of three below it.
				viewHolder.mIvOthers = new ImageView[8];
				for (int i = 0; i < viewHolder.mIvOthers.length; i++) {
					GridLayout.LayoutParams paramsBottom;
					if (i == 0) {
						if ((position % 2) == 0) {	// 第一列，左对齐
							paramsBottom = new GridLayout.LayoutParams(GridLayout.spec(0, 1), GridLayout.spec(2, 1));
						} else {	// 第二列，右对齐
							paramsBottom = new GridLayout.LayoutParams(GridLayout.spec(0, 1), GridLayout.spec(0, 1));
						}
					} else if (i == 1) {
						if ((position % 2) == 0) {	// 第一列，左对齐
							paramsBottom = new GridLayout.LayoutParams(GridLayout.spec(1, 1), GridLayout.spec(2, 1));
						} else {	// 第二列，右对齐
							paramsBottom = new GridLayout.LayoutParams(GridLayout.spec(1, 1), GridLayout.spec(0, 1));
						}
					} else {
						// Slots 2 to 7 fill rows 2 and 3, e.g. i = 2 gives row 6/3 = 2, column 6%3
						// = 0, and i = 7 gives row 11/3 = 3, column 11%3 = 2.
						paramsBottom = new GridLayout.LayoutParams(GridLayout.spec((i + 4)/3, 1), GridLayout.spec((i + 4)%3, 1));
					}
					
					paramsBottom.width = imageWidth;
					paramsBottom.height = imageHeight;
					paramsBottom.setMargins(HalfSpace, Space, HalfSpace, 0);
					paramsBottom.setGravity(Gravity.TOP | Gravity.FILL);
					viewHolder.mIvOthers[i] = new ImageView(fragment.context);
					viewHolder.mIvOthers[i].setScaleType(ScaleType.FIT_XY);
					viewHolder.mIvOthers[i].setLayoutParams(paramsBottom);
					((GridLayout) convertView).addView(viewHolder.mIvOthers[i]);
				}

				// The holder travels with the view, so a recycled row skips building the grid and
				// only rebinds images and listeners.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String url = getItem(position).topImage.imageUrl;
			ImageLoader.getInstance().displayImage(url, viewHolder.mIvTopDoc, ImageOptions.coverOptions);
			final Document document = getItem(position).topImage.document;
			if (document != null) {
				viewHolder.mIvTopDoc.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						EventStatistics.onEvent(fragment.getActivity(), "Y_Subscribe", "精品图点击");
						fragment.previewDocument(document, "3", "");
					}
				});
			} else {
				// Clears any listener left from the previous item a recycled view showed.
				viewHolder.mIvTopDoc.setOnClickListener(null);
			}

			// 周边图片
			for (int i = 0; i < viewHolder.mIvOthers.length; i++) {
				if (i >= getItem(position).otherImages.size()) {
					// Cancels a pending download so a late image cannot fill a slot this item
					// leaves empty.
					ImageLoader.getInstance().cancelDisplayTask(viewHolder.mIvOthers[i]);
					viewHolder.mIvOthers[i].setImageDrawable(null);
					viewHolder.mIvOthers[i].setOnClickListener(null);
					continue;
				}
				url = ((BoutiqueDocImage)getItem(position).otherImages.get(i)).imageUrl;
				final Document document2 = ((BoutiqueDocImage)getItem(position).otherImages.get(i)).document;
				ImageLoader.getInstance().displayImage(url, viewHolder.mIvOthers[i], ImageOptions.coverOptions);
				if (document2 != null) {
					final int index = i;
					viewHolder.mIvOthers[index].setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							EventStatistics.onEvent(fragment.getActivity(), "Y_Subscribe", "精品图点击");
							fragment.previewDocument(document2, "3", "");
						}
					});
				} else {
					// A slot with an image but no document shows the picture and does nothing when
					// tapped.
					viewHolder.mIvOthers[i].setOnClickListener(null);
				}
			}

			return convertView;
		}

		/**
		 * Holds the cover and the eight small image views built once per recycled row.
		 */
		class ViewHolder {
			ImageView mIvTopDoc;
			ImageView mIvOthers[];
		}
	}
}
