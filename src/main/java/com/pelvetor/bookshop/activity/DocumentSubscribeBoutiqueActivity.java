/*
 * Shows a list of document columns fetched from the network one page at a time, starting at the
 * last page and walking back toward page 1. onCreate binds the views, then prepareForData resets
 * the paging state and calls obtainBoutiquePageData, whose listener hands a SUCCESS or ERROR
 * Message to the handler so that results are applied on the thread that built the activity. The
 * handler, onLoadMore and the reload click all share cur_page, total_page, type, isFirstConnect
 * and isLoadMore. The first successful reply only supplies the page count, and the real page is
 * requested after it. RefinedAdapter draws each column as a grid of one large and eight small
 * covers, and tapping any cover opens a preview through previewDocument.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.DocumentBoutiqueColumn;
import com.pelvetor.bookshop.entity.DocumentBoutiquePage;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivityLand;
import com.pelvetor.bookstore.network.bean.BSDocumentCollection;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DocumentSubscribeBoutiqueActivity extends BookshopBaseActivity
		implements View.OnClickListener, RefreshListView.RefreshListViewListener {

	/**
	 * Intent extra key for the header text; prepareForData reads it from the launching intent.
	 */
	public static final String BOUTIQUE_TITLE = "boutique_title"; 
	private ImageView leftButton;
	private TextView title;
	private ImageView rightButton;
	private LinearLayout progress;
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	private RefreshListView lvBoutique;
	
	/**
	 * Columns from every page received so far, in arrival order; the adapter holds this same list,
	 * so appending to it and calling notifyDataSetChanged shows new rows.
	 */
	private ArrayList<DocumentBoutiqueColumn> boutiqueInfos;
	private Context mContext;
	private RefinedAdapter adapter;
	
	private BSNetWoker netWorker;
	
	/**
	 * Page count taken from page_info in the most recent reply; with several pages in one reply,
	 * the last one wins.
	 */
	private int total_page;
	/**
	 * Page to request next: 1 for the count request, then the last page, then counted down by
	 * onLoadMore toward 1.
	 */
	private int cur_page;
	/**
	 * "0" marks the first request that only yields the page count; "1" is used for every page
	 * request after it.
	 */
	private String type;
	
	/**
	 * Set by onLoadMore; while true, a reply leaves cur_page as onLoadMore set it, and an error
	 * undoes that decrement.
	 */
	private boolean isLoadMore;
	
	/**
	 * Values of Message.what passed from the network callbacks to the handler.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	
	/**
	 * True until the count-only reply has arrived; reset by the reload button so the two-step
	 * sequence runs again.
	 */
	private boolean isFirstConnect = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_boutique);
		prepareForUi();
		prepareForData();
	}
	
	
	/**
	 * Needs prepareForUi to have run first, because it writes to title, progress, lvBoutique and
	 * llBaseNetStatus.
	 */
	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = this;
		boutiqueInfos = new ArrayList<DocumentBoutiqueColumn>();
		type = "0";
		cur_page = 1;
		
		isLoadMore = false;
		isFirstConnect = true;
		
		// getExtras() is dereferenced directly, so the intent must carry extras; only a missing
		// title string falls back to empty text.
		if(getIntent().getExtras().getString(BOUTIQUE_TITLE) != null){
			title.setText(getIntent().getExtras().getString(BOUTIQUE_TITLE));
		} else {
			title.setText("");
		}
		title.setTextColor(getResources().getColor(R.color.bookshop_black));
		
		// When getNetWorkState returns 0, no request is made and the reload panel is shown;
		// otherwise the spinner shows while the first request runs.
		if (CloudTools.getNetWorkState(this) == 0) {
			progress.setVisibility(View.INVISIBLE);
			lvBoutique.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			progress.setVisibility(View.VISIBLE);
			lvBoutique.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainBoutiquePageData();
		}
		
	}

	private void prepareForUi() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);
		progress = (LinearLayout) findViewById(R.id.progress);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView) findViewById(R.id.iv_base_status_reload);
		lvBoutique = (RefreshListView) findViewById(R.id.lv_subscribe_list);
		
		// Paging starts switched off; the handler enables pull-to-load once it has shown a page
		// other than 1.
		lvBoutique.setPullRefreshEnable(false);
		lvBoutique.setPullLoadEnable(false);
		
		leftButton.setOnClickListener(this);
		lvBoutique.setRefreshListViewListener(this);
		rightButton.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
	}
	
	/**
	 * Handler() with no looper binds to the looper of the thread that constructs the activity, so
	 * the view updates below run there, not on the network callback's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				ArrayList<DocumentBoutiquePage> infos = (ArrayList<DocumentBoutiquePage>) msg.obj;
				for (int i = 0; i < infos.size(); i++) {
					// Only the last page's total survives this loop.
					total_page = infos.get(i).page_info.getTotal_pages();
				}
				// On the first reply and on reloads, cur_page jumps to the last page. During load
				// more it keeps the page onLoadMore chose. Example: page 1 with type "0" reports 5
				// pages, so cur_page becomes 5 and page 5 is requested next with type "1".
				if(!isLoadMore){
					cur_page = total_page;
				}
				
				// The first request only reads the page count; the last page is then requested with type "1"
				if(isFirstConnect){
					isFirstConnect = false;
					type = "1";
					obtainBoutiquePageData();
				} else {
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.INVISIBLE);
					
					// This loop both refreshes total_page and appends each page's refined_columns
					// to the shared list.
					for (int i=0; i<infos.size(); i++) {
						total_page = infos.get(i).page_info.getTotal_pages();
						boutiqueInfos.addAll(infos.get(i).refined_columns);
					}
					
					if(boutiqueInfos.size() > 0){
						lvBoutique.setVisibility(View.VISIBLE);
					} else {
						lvBoutique.setVisibility(View.INVISIBLE);
					}
					
					// At page 1 there is nothing earlier to fetch, so pull-to-load is turned off;
					// e.g. after 5, 4, 3, 2, 1 the list stops offering more.
					if(cur_page == 1){
						lvBoutique.setPullLoadEnable(false);
					} else {
						lvBoutique.setPullLoadEnable(true);
					}
					
					// The adapter is created once over boutiqueInfos; later replies only end the
					// load-more animation and refresh it.
					if (adapter == null) {
						adapter = new RefinedAdapter(boutiqueInfos);
						lvBoutique.setAdapter(adapter);
					} else {
						lvBoutique.stopLoadMore();
						adapter.notifyDataSetChanged();
					}
				}
				break;

			case ERROR:
				// onLoadMore already lowered cur_page, so one is added back. For example, 4
				// returns to 5, and the next pull asks for page 4 again.
				if(isLoadMore){
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
					cur_page = cur_page + 1;
					lvBoutique.setPullLoadEnable(true);
					isLoadMore = false;
				} else {
					// A failed first or count request hides the list and shows the reload panel.
					progress.setVisibility(View.INVISIBLE);
					lvBoutique.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A Message may be sent only once, so each call obtains a fresh one, and exactly one of the
	 * two callbacks sends it.
	 */
	private void obtainBoutiquePageData() {
		final Message message = handler.obtainMessage();
		netWorker.getDocumentBoutiqueList(
				new BSNetWokerListener.GetDocumentSubscribeBoutiqueListener() {
					@Override
					public void onFinish(
							ArrayList<DocumentBoutiquePage> arrayDataList) {
						message.what = SUCCESS;
						message.obj = arrayDataList;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String errorInfo) {
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}, cur_page, type);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;

		case R.id.iv_rightButton:
			startActivity(new Intent(this, QuickSearchActivity.class));
			break;
			
		case R.id.iv_base_status_reload:
			// Restores the starting state, so the next reply again only supplies the page count
			// before the last page is fetched.
			type = "0";
			cur_page = 1;
			isFirstConnect = true;
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);	
			obtainBoutiquePageData();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds one grid row per DocumentBoutiqueColumn, with a large top_doc cover and up to eight
	 * doc_list covers.
	 */
	private class RefinedAdapter extends BaseAdapter {
		final static int COL_NUM = 3;
		/**
		 * Cover height is width times 1.3.
		 */
		final static float WHRate = 1.3F;
		/**
		 * Space and HalfSpace are pixel margins; cells use HalfSpace on their sides.
		 */
		final static int Space = 6;
		final static int HalfSpace = 3;
		
		private ArrayList<DocumentBoutiqueColumn> infoList;

		public RefinedAdapter(ArrayList<DocumentBoutiqueColumn> infoList){
			this.infoList = infoList;
		}
		
		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public DocumentBoutiqueColumn getItem(int position) {
			return position >= 0 ? infoList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Even and odd rows use mirrored layouts, so two view types keep a recycled grid from
		 * being reused for a row of the other parity.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position % 2;
		}

		class ViewHolder {
            ImageView mIvTopDoc;
            ImageView mIvOthers[];
       }

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
            if (convertView == null) {
            	// Three small columns share the screen width minus 24 px, and the large cover
            	// spans two of them plus a half gap. Example: 720 px gives (720-24)/3 = 232 and
            	// 2*232+3 = 467, with heights 301 and 607.
            	int otherDocWidth = (AndroidTools.getmScreenW(DocumentSubscribeBoutiqueActivity.this) - 24) / 3;
            	int topDocWidth = otherDocWidth * 2 + HalfSpace;
                convertView = new GridLayout(mContext);
                convertView.setPadding(0, 0, 0, 0);
                
                AbsListView.LayoutParams al = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                		AbsListView.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(al);
                holder = new ViewHolder();
                // The big cover sits on the left in even rows and on the right in odd rows
                GridLayout.LayoutParams gl;
                // The large cover spans rows 0-1; even rows place it in columns 0-1, odd rows in
                // columns 1-2.
                if(position%2 == 0){
                	gl = new GridLayout.LayoutParams(
            			GridLayout.spec(0, 2),
    					GridLayout.spec(0, 2)
    				);
                } else {
                	gl = new GridLayout.LayoutParams(
            			GridLayout.spec(0, 2),
    					GridLayout.spec(1, 2)
    				);
                }
                gl.width = topDocWidth;
				gl.height = (int) (topDocWidth * WHRate);
				gl.setMargins(HalfSpace, HalfSpace, 0, 0);
				holder.mIvTopDoc = new ImageView(mContext);
				holder.mIvTopDoc.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.mIvTopDoc.setLayoutParams(gl);
				((GridLayout)convertView).addView(holder.mIvTopDoc);
                
                    // Eight small cells fill the rest of a 4-row by 3-column grid.
                    holder.mIvOthers = new ImageView[8];
                    for(int i=0; i<holder.mIvOthers.length; i++){
                    	holder.mIvOthers[i] = new ImageView(mContext);
                    	holder.mIvOthers[i].setScaleType(ImageView.ScaleType.FIT_XY);
                    	GridLayout.LayoutParams gl1;
                    	// Slots 0 and 1 go in the free column beside the large cover: column 2 in
                    	// even rows, column 0 in odd rows. Slots 2-7 use row (i+4)/3 and column
                    	// (i+4)%3, so 2 maps to row 2 col 0, 4 to row 2 col 2, 5 to row 3 col 0,
                    	// and 7 to row 3 col 2.
                    	if (i == 0) {
                			if (position%2 == 0)
                				gl1 = new GridLayout.LayoutParams(
                        			GridLayout.spec(0, 1),
            						GridLayout.spec(2, 1)
            					);
                			else 
                				gl1 = new GridLayout.LayoutParams(
                            		GridLayout.spec(0, 1),
                					GridLayout.spec(0, 1)
                				);
						} else if (i == 1){
							if (position%2 == 0)
								gl1 = new GridLayout.LayoutParams(
									GridLayout.spec(1, 1),
									GridLayout.spec(2, 1)
								);
							else 
								gl1 = new GridLayout.LayoutParams(
	                            	GridLayout.spec(1, 1),
	                				GridLayout.spec(0, 1)
	                			);
						} else
							gl1 = new GridLayout.LayoutParams(
								GridLayout.spec((i+4)/3, 1),
								GridLayout.spec((i+4)%3, 1)
							);
                    	gl1.width = otherDocWidth;
                    	gl1.height = (int) (otherDocWidth * WHRate);
                    	gl1.setMargins(HalfSpace, HalfSpace, HalfSpace, HalfSpace);
                    	holder.mIvOthers[i].setLayoutParams(gl1);
                    	((GridLayout)convertView).addView(holder.mIvOthers[i]);
                    }
                    
                // The holder rides on the view so recycled rows skip rebuilding the grid.
                convertView.setTag(holder);
            } else {
                 holder = (ViewHolder) convertView.getTag();
			}
            
            // Empty URLs start no load.
            if (!"".equals(getItem(position).top_doc.cover_url)) {
                ImageLoader.getInstance().displayImage(
    	            		getItem(position).top_doc.cover_url,
    	        			holder.mIvTopDoc, 
    	        			ImageLoaderProperity.documentSubscribeImageOptions);
    		}
           
            // Each cover is tagged with its URL and gets its own click listener.
            holder.mIvTopDoc.setTag(getItem(position).top_doc.cover_url);
            holder.mIvTopDoc.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// position is final, so each listener reads this row's column when tapped.
                    	previewDocument(getItem(position).top_doc.document);
                    }
                }
            );
            
            // doc_list fills the eight small slots in order; slots past its size are cleared,
            // and entries past the eighth are not shown.
            for(int j=0; j < holder.mIvOthers.length; j++){
            	if (j >= getItem(position).doc_list.size()) {
            		// A recycled cell may still have a pending load from its previous row;
            		// cancelling it and clearing the image, tag and listener leaves the slot
            		// blank.
            		ImageLoader.getInstance().cancelDisplayTask(holder.mIvOthers[j]);
            		holder.mIvOthers[j].setTag(null);
            		holder.mIvOthers[j].setImageDrawable(null);
            		holder.mIvOthers[j].setOnClickListener(null);
            		continue;
            	}
            	String cover_url = getItem(position).doc_list.get(j).cover_url;
            	holder.mIvOthers[j].setTag(cover_url);
            	// Captured per slot, so each listener previews its own document.
            	final BSDocumentCollection bsDocument = getItem(position).doc_list.get(j).document;
            	holder.mIvOthers[j].setOnClickListener(
            		new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				previewDocument(bsDocument);
            			}
            		}
            	);
            	
            	if (!"".equals(cover_url)) {
    				ImageLoader.getInstance().displayImage(
		            		cover_url,
		        			holder.mIvOthers[j], 
		        			ImageLoaderProperity.documentSubscribeImageOptions);
        		}
            }
            
            return convertView;
		}
	}

	/**
	 * Left empty; pull-to-refresh is switched off in prepareForUi.
	 */
	@Override
	public void onRefresh() {
		
	}

	/**
	 * Steps one page back, e.g. from 5 to 4; the type stays "1", and isLoadMore makes the reply
	 * append rather than reset cur_page.
	 */
	@Override
	public void onLoadMore() {
		isLoadMore = true;
		type = "1";
		cur_page = cur_page - 1;
		obtainBoutiquePageData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Records the click with the analytics services, then picks the landscape or portrait preview
	 * screen from the application's orientation flag.
	 */
	public void previewDocument(BSDocumentCollection bsDocument){
		/* 友盟统计 */
		MobclickAgent.onEvent(mContext, "Bookshop_Subscribe_Category", "精品中文档点击");
		StatService.onEvent(mContext, "BS_Subscribe_Category", "精品中文档点击");
		MobclickAgent.onEvent(mContext, "BS_Subscribe", "订阅中文档点击");
		MobclickAgent.onEvent(mContext, "BS_Subscribe", "精品中文档点击");
		Intent intent = new Intent();
		if (DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()) {
			intent.setClass(mContext, PreViewActivityLand.class);
		} else {
			intent.setClass(mContext, PreViewActivity.class);
		}
		intent.putExtra("DOCUMENT_ID", bsDocument.document_id);
		intent.putExtra("invoiceId", bsDocument.invoice_id);
		// page must hold a decimal integer string, or parseInt throws NumberFormatException before
		// the activity starts.
		intent.putExtra("totlePage", 
				Integer.parseInt(bsDocument.page));
		intent.putExtra("title", bsDocument.title);
		intent.putExtra("come_from", "from_subscribe");
		ActivityTools.startCustomActivity(intent, this);
		// The chosen document is also stored on the application object after the preview is
		// launched.
		DocinApplication.getInstance().pvDocument = bsDocument;
	}
}
