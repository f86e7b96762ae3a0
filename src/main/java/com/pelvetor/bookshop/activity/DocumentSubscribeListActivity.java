/*
 * Shows a paged list of documents for one subscription, whose title and id come from the launching
 * Intent's extras, and opens a preview screen when a row is tapped. onCreate binds the views first
 * and then reads the extras; it either shows the reload panel or fetches the first page. Each
 * fetch goes through BookStoreApi with a callback that fills one Message with SUCCESS or ERROR and
 * sends it to the activity's Handler. The handler appends each page to documentList, turns
 * load-more on or off from the page totals, and builds the adapter on the first success.
 * onLoadMore raises cur_page before fetching, and a failed load-more lowers it again.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.DocumentListAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivityLand;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.model3.DocumentDetail;
import app.model3.PageInfo2;

public class DocumentSubscribeListActivity extends BookshopBaseActivity implements RefreshListView.RefreshListViewListener,View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView leftButton;
	private TextView title;
	private ImageView rightButton;
	private LinearLayout progress;
	private LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	private RefreshListView lvDocument;
	private DocumentListAdapter adapter;
	
	private Context mContext;
	private BookStoreApi netWorker;
	private ArrayList<DocumentDetail> documentList;
	private PageInfo2 currentPageInfo;
	/**
	 * Set by onLoadMore; the ERROR branch uses it to choose between a toast that keeps the shown
	 * rows and the full reload panel.
	 */
	private boolean isLoadMore;
	/**
	 * One-based page number, sent to the API as a string.
	 */
	private int cur_page;
	
	private final int SUCCESS=1;
	private final int ERROR=2;
	private String titleStr = "";
	private String subscribeId = "";
	public static final String SUBSCRIBE_TITLE = "subscribe_title";
	public static final String SUBSCRIBE_ID = "boutique_id";
	public static final String FROM_SUBSCRIBE="from_subscribe";
	public static final String COME_FROM="come_from";
	private String comeFromForStatistics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_doclist);
		// prepareForUi must run first, because prepareForData sets the title text and view
		// visibility on views that prepareForUi looks up.
		prepareForUi();
		prepareForData();
	}
	private void prepareForData() {
		netWorker = BookStoreApi.getInstance();
		mContext = this;
		documentList = new ArrayList<DocumentDetail>();
		currentPageInfo = new PageInfo2();
		cur_page = 1;
		isLoadMore = false;
		
		// The launching Intent must carry extras, since getExtras() returns null without them and
		// the getString calls here would then throw.
		titleStr = getIntent().getExtras().getString(SUBSCRIBE_TITLE);
		subscribeId = getIntent().getExtras().getString(SUBSCRIBE_ID);
		//来源页面，用于统计
		String comeFromWhere=getIntent().getExtras().getString(COME_FROM);
		// A missing COME_FROM falls back to an empty string, so the equals() calls in
		// previewDocument and onItemClick never run on null.
		if(comeFromWhere!=null){
			comeFromForStatistics=getIntent().getExtras().getString(COME_FROM);
		}else{
			comeFromForStatistics="";
		}
		
		title.setText(titleStr);
		title.setTextColor(getResources().getColor(R.color.bookshop_black));

		// When CloudTools reports state 0, no request is sent and only the reload panel is shown.
		if(CloudTools.getNetWorkState(this) == 0){
			progress.setVisibility(View.INVISIBLE);
			lvDocument.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			progress.setVisibility(View.VISIBLE);
			lvDocument.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainDocumentListData();
		}
	}
	private void prepareForUi() {
		leftButton=(ImageView)findViewById(R.id.iv_leftButton);
		title=(TextView)findViewById(R.id.tv_title);
		rightButton=(ImageView)findViewById(R.id.iv_rightButton);
		progress=(LinearLayout)findViewById(R.id.progress);
		llBaseNetStatus=(LinearLayout)findViewById(R.id.ll_base_net_status);
		ivNetStatusReload=(ImageView)findViewById(R.id.iv_base_status_reload);
		lvDocument=(RefreshListView)findViewById(R.id.lv_subscribe_list);
		
		lvDocument.setPullRefreshEnable(false);
		lvDocument.setRefreshListViewListener(this);
		lvDocument.setPullLoadEnable(true);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		lvDocument.setOnItemClickListener(this);
	}
	@SuppressLint("HandlerLeak") 
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.INVISIBLE);
				// Appends rather than replaces, so page 2 rows follow page 1; msg.obj must hold an
				// ArrayList of DocumentDetail.
				documentList.addAll((ArrayList<DocumentDetail>)msg.obj);
				
				if(documentList.size()>0){
					lvDocument.setVisibility(View.VISIBLE);
				}else{
					lvDocument.setVisibility(View.INVISIBLE);
				}

				// Example: with 3 total pages, cur_page 2 keeps load-more on, and cur_page 3 turns
				// it off.
				if(currentPageInfo.getTotalPages()==1||cur_page>=currentPageInfo.getTotalPages()){
					lvDocument.setPullLoadEnable(false);
				}else{
					lvDocument.setPullLoadEnable(true);
				}
				
				// The adapter wraps documentList itself, so later pages only need
				// notifyDataSetChanged; stopLoadMore is called only on those later pages.
				if(adapter==null){
					adapter=new DocumentListAdapter(documentList,mContext);
					lvDocument.setAdapter(adapter);
				}else{
					lvDocument.stopLoadMore();
					adapter.notifyDataSetChanged();
				}

				break;
			case ERROR:
				// A failed load-more undoes the page increment, so the next pull asks for the same
				// page again.
				if(isLoadMore){
					Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
					cur_page--;
					lvDocument.setPullLoadEnable(true);
					isLoadMore=false;
				}else{
					progress.setVisibility(View.INVISIBLE);
					lvDocument.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	private void obtainDocumentListData(){
		// A single Message per request is filled by whichever callback fires and is sent once.
		final Message message=handler.obtainMessage();
		netWorker.getDocumentList(new Callback2.YListCallback() {	
			@Override
			public void onFinish(PageInfo2 pageInfo,ArrayList<DocumentDetail> documents) {
				// currentPageInfo is replaced before the message is sent, so the handler's page
				// check reads the new totals.
				currentPageInfo=pageInfo;
				message.obj=documents;
				message.what=SUCCESS;
				handler.sendMessage(message);				
			}
			
			@Override
			public void onError(String errorInfo) {
				message.what=ERROR;
				handler.sendMessage(message);
			}
		},"1",cur_page+"",subscribeId,"", "", "", "", "", "", 1);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.iv_rightButton:
			startActivity(new Intent(this,QuickSearchActivity.class));
			break;
		// Reload asks again for the current cur_page.
		case R.id.iv_base_status_reload:
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			lvDocument.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			obtainDocumentListData();
			break;
		}
	}
	public void previewDocument(DocumentDetail bsDocument) {
		Intent intent = new Intent();
		// An application-wide flag chooses the landscape or the portrait preview activity.
		if(com.pelvetor.docinreaderx3.DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()){
			intent.setClass(mContext, PreViewActivityLand.class);//横屏
		}else{
			intent.setClass(mContext, PreViewActivity.class);
		}
		intent.putExtra("DOCUMENT_ID", bsDocument.document_id);
		// The source marker is forwarded only when this screen itself was opened from the
		// subscribe flow.
		if(comeFromForStatistics.equals(FROM_SUBSCRIBE)){
			intent.putExtra(COME_FROM, FROM_SUBSCRIBE);
		}
		MM.sysout("test", "bsDocument.invoice_id: "+bsDocument.invoice_id);
		intent.putExtra("invoiceId", bsDocument.invoice_id);
		// bsDocument.page must parse as an int, otherwise Integer.parseInt throws
		// NumberFormatException.
		intent.putExtra("totlePage",Integer.parseInt(bsDocument.page));
		intent.putExtra("title", bsDocument.title);
		intent.putExtra("current_document", bsDocument);
		ActivityTools.startCustomActivity(intent, this);
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
		isLoadMore=true;
		cur_page++;
		// Logs the page number about to be requested.
		Log.i("DJT", ""+cur_page);
		obtainDocumentListData();	
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one greater than documentList indexes, so position 1 opens
		// documentList.get(0).
		previewDocument(documentList.get(position-1));
		if(comeFromForStatistics.equals(FROM_SUBSCRIBE)){
			MobclickAgent.onEvent(mContext, "BS_Subscribe", "订阅中文档点击");
		}
	}
}
