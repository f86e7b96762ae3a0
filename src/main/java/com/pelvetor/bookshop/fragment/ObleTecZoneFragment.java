/*
 * Builds a zone page from a single getObletecZone request that returns a title and a book list.
 * The callback wraps the result in ZoneData and sends it as a Message to handler. handler switches
 * the status views, stores the data and calls prepareForUI, which adds the header and footer and
 * then sets the adapter. Header and footer entries open other fragments through the home
 * FragmentNavigator and log analytics events. onItemClick maps list positions back to books,
 * offset by the header.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.FragmentNavigator;

import app.bookstore.api.Callback2;
import app.common.util.BookDetailNavigator;
import app.model3.BookInfo;
import app.statistics.AnalyticsEvents;

import java.util.ArrayList;

/**
 * Zone page listing books from a single fetchObleTecZone request. A header with shortcut entries
 * and a footer with the free-book entry surround the list.
 */
@SuppressLint("InflateParams")
public class ObleTecZoneFragment extends BookshopBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "ObleTecZoneFragment";

	private ImageView returnBack;
	private TextView centerTitle;
	private ImageView rightSearch;
	private ListView lvContent;
	private LinearLayout progress;
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;

	/**
	 * This stays null until the first successful load. onItemClick reads it, which is reachable
	 * only once the list has been populated.
	 */
	private ZoneData networkData;

	private RelativeLayout rlInfoPart;

	/**
	 * What 0 carries a ZoneData and marks success, and what 1 marks an error. The handler binds to
	 * the constructing thread's Looper, so the view changes run there.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setNetStatus(NetStatus.NetSuccess);
				networkData = (ZoneData) msg.obj;
				prepareForUI();
				break;
			case 1:
				setNetStatus(NetStatus.NetError);
				break;
			}
		}
	};

	/**
	 * Each call adds one header and one footer. It is reached only from prepareForUI after a
	 * successful load, and needs networkData already set for the title.
	 */
	private void buildHeaderView() {

		View layout = LayoutInflater.from(context).inflate(
				R.layout.bookshop_header_cmzone_layout, null);

		TextView recom = (TextView) layout.findViewById(R.id.tvRecom);
		TextView star = (TextView) layout.findViewById(R.id.tvStar);
		TextView finish = (TextView) layout.findViewById(R.id.tvFinish);
		TextView vigour = (TextView) layout.findViewById(R.id.tvVigour);
		TextView headerTitle = (TextView) layout.findViewById(R.id.tvTitle);

		ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_red_close);
		TextView tvContent = (TextView) layout
				.findViewById(R.id.tv_cm_info_content);
		rlInfoPart = (RelativeLayout) layout
				.findViewById(R.id.rl_cmspecialpart_info);
		tvContent.setText("咪咕阅读书籍暂只支持中国移动话费支付。");

		ivClose.setOnClickListener(this);
		star.setOnClickListener(this);
		recom.setOnClickListener(this);
		finish.setOnClickListener(this);
		vigour.setOnClickListener(this);

		headerTitle.setText(networkData.title);

		View footerLy = LayoutInflater.from(context).inflate(
				R.layout.bookshop_footer_obletec_layout, null);

		ImageView ivFounder = (ImageView) footerLy
				.findViewById(R.id.iv_free_credit);
		ivFounder.setOnClickListener(this);

		// The header sits at list position 0, which is why onItemClick subtracts one. Both views
		// are added before prepareForUI calls setAdapter.
		lvContent.addHeaderView(layout);
		lvContent.addFooterView(footerLy);
	}

	private void initView(View layout) {
		returnBack = (ImageView) layout.findViewById(R.id.return_back);
		centerTitle = (TextView) layout.findViewById(R.id.center_title);
		rightSearch = (ImageView) layout.findViewById(R.id.right_search);
		lvContent = (ListView) layout.findViewById(R.id.lv_content);
		progress = (LinearLayout) layout.findViewById(R.id.progress);
		llNetStatus = (LinearLayout) layout.findViewById(R.id.ll_net_status);
		ivNetReload = (ImageView) layout.findViewById(R.id.iv_net_reload);
		returnBack.setOnClickListener(this);
		rightSearch.setOnClickListener(this);
		ivNetReload.setOnClickListener(this);
		lvContent.setOnItemClickListener(this);
	}

	private void obtainServerData() {
		// One Message is taken from the pool up front and filled in by whichever callback runs.
		// What 0 carries a ZoneData; what 1 carries no object.
		final Message msg = handler.obtainMessage();
		netWork.getObletecZone(new Callback2.NamedListCallback() {
			@Override
			public void onNamedList(String title,
					ArrayList<BookInfo> dataList) {
				ZoneData data = new ZoneData();
				data.title = title;
				data.books = dataList;

				msg.what = 0;
				msg.obj = data;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String errorMsg) {
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}

	private void prepareForUI() {
		buildHeaderView();
		BookCategoryListAdapter adapter = new BookCategoryListAdapter(
				networkData.books, context);
		lvContent.setAdapter(adapter);
	}

	/**
	 * Shows the spinner, then requests data. It is used when the view is created and by the reload
	 * button on the error view.
	 */
	private void refreshNetData() {
		setNetStatus(NetStatus.NetLoading);
		obtainServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_search:
			FragmentNavigator.getInstance().openFragment(
					BookSearchFragment.class, null);
			break;
		case R.id.return_back:
			FragmentNavigator.getInstance().popFragment();
			break;
		case R.id.tvStar: {
			AnalyticsEvents.onEvent(context, "Obletec_Part_Recommand",
					"推荐模块点击");
			FragmentNavigator.getInstance().openFragment(
					ObleTecRecomFragment.class, null);
		}
			break;
		case R.id.tvRecom: {
			AnalyticsEvents.onEvent(context, "Obletec_Part_Sortlist",
					"榜单模块点击");
			Bundle bundle = new Bundle();
			// ObleTecSortlistFragment receives the category_from argument; only the tvRecom entry
			// passes one.
			bundle.putString("category_from", "1");
			FragmentNavigator.getInstance().openFragment(
					ObleTecSortlistFragment.class, bundle);
		}
			break;
		case R.id.tvVigour:
			AnalyticsEvents.onEvent(context, "Obletec_Part_Vigorous",
					"新锐模块点击");
			FragmentNavigator.getInstance().openFragment(
					ObleTecVigorFragment.class, null);
			break;
		case R.id.tvFinish:
			AnalyticsEvents.onEvent(context, "Obletec_Part_Finished",
					"完结模块点击");
			FragmentNavigator.getInstance().openFragment(
					ObleTecFinishedFragment.class, null);
			break;
		case R.id.iv_free_credit:
			AnalyticsEvents.onEvent(context, "Obletec_Part_Freebook",
					"查看免费书籍点击");
			FragmentNavigator.getInstance().openFragment(
					ObleTecFreeBookFragment.class, null);
			break;
		case R.id.iv_net_reload:
			refreshNetData();
			break;
		case R.id.iv_red_close:
			// Hiding the banner is not stored anywhere in this class, so it lasts only as long as
			// this header view.
			rlInfoPart.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, which sets centerTitle, and before refreshNetData,
		// which toggles the progress, list and error views.
		View layout = inflater.inflate(R.layout.bookshop_fragment_zone_layout,
				container, false);

		initView(layout);

		initData();

		refreshNetData();

		return layout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and the footer follows the last book. With 3 books, positions 1
		// to 3 open indexes 0 to 2, while positions 0 and 4 are ignored.
		if (position >= 1 && position <= networkData.books.size()) {
			BookDetailNavigator.openBookDetail(
					networkData.books.get(position - 1), context, 60);
		}
	}

	/**
	 * A non-static holder for one response: the header title and the books the adapter and
	 * onItemClick index into.
	 */
	public class ZoneData {
		public String title;
		public ArrayList<BookInfo> books;
	}

	@Override
	public void setNetStatus(NetStatus curNetStatus) {
		// As in the other fragments, exactly one of the progress, list and error views is made
		// visible, and the rest are INVISIBLE. The status is kept for getCurNetStatus.
		this.curNetStatus = curNetStatus;
		switch (curNetStatus) {
		case NetLoading:
			
			progress.setVisibility(View.VISIBLE);
			lvContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvContent.setVisibility(View.VISIBLE);
			break;
		case NetError:
			
			progress.setVisibility(View.INVISIBLE);
			lvContent.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	// 初始化数据
	private void initData() {
		centerTitle.setText("咪咕阅读专区");
	}

	public NetStatus getCurNetStatus() {
		return curNetStatus;
	}

}
