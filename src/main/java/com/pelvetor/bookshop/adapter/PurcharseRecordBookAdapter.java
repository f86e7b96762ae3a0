/*
 * Shows a list of purchased books, with the title, the amount paid, the time of purchase and an
 * action button whose icon, label and color depend on the book's download state. getView fills a
 * recycled row through a ViewHolder and asks DocinCenter.bookHasDownloaded for that state. It then
 * attaches a click listener that either opens the book or asks BSNetWoker to collect it, then adds
 * it to the shelf and starts the download. Network callbacks go through mHandler before they
 * change views or the record's state.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.entity.PurcharseRecord;
import com.pelvetor.bookstore.fragment.DocinStoreCollection;
import com.pelvetor.cloud.DocinCloudListInfo;
import com.pelvetor.comtools.CustomToast;
import com.pelvetor.controller.DocinCenter;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.zlibrary.ui.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PurcharseRecordBookAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<PurcharseRecord> records;
	private LayoutInflater inflater;
	/**
	 * Both icons are loaded once in the constructor and shared by every row, so their bounds are
	 * set again each time a row uses them.
	 */
	private Drawable readIcon;
	private Drawable downloadIcon;
	/**
	 * Created without a Looper argument, so it posts to the thread that built the adapter; network
	 * callbacks use it to reach that thread.
	 */
	private Handler mHandler = new Handler();
	
	public PurcharseRecordBookAdapter(ArrayList<PurcharseRecord> records, Context mContext) {
		super();
		this.records = records;
		this.mContext = mContext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		readIcon = mContext.getResources().getDrawable(R.drawable.bs_purcharse_record_logo_read);
		downloadIcon = mContext.getResources().getDrawable(R.drawable.bs_purcharse_record_logo_download);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return records != null ? records.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for any position outside 0..size-1, rather
		// than throwing.
		return (records!=null&&records.size()>0&&position>=0&&position<records.size())?records.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views are looked up only when no recycled view is
		// supplied; a recycled view brings back its holder through the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bs_purcharse_record_book_list_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvMount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvFunction = (TextView) convertView.findViewById(R.id.tv_function);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final PurcharseRecord item = records.get(position);
		// The button's tag is built from the document id, so document id 42 gives
		// "DocinBookDownloadTask42".
		holder.tvFunction.setTag("DocinBookDownloadTask" + item.getBook_info().getDocument_id());

		holder.tvTitle.setText(item.getTitle());
		// The record's date is passed to Date(long), so it is read as milliseconds since the
		// epoch.
		Date date = new Date(item.getDate());
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		holder.tvDate.setText(sdf.format(date));
		
		// Origin 1 builds the amount from coins and voucher, and origin 2 shows a fixed store
		// label; any other origin leaves the text the recycled row already held.
		switch(item.getOrigin()){
		case 1: 
			String str = "";
			// A coin amount of 0 shows only the voucher (coin 0, voucher 5 gives "代金券5", and both
			// 0 gives "代金券0"). Voucher 0 gives "10豆点" for coin 10, and coin 10 with voucher 5
			// gives "10豆点+代金券5豆点".
			if(item.getDocin_coin()==0){
				str = "代金券"+item.getVoucher();
			}else if(item.getVoucher()==0){
				str = item.getDocin_coin()+"豆点";
			}else{
				str = item.getDocin_coin()+"豆点+代金券"+item.getVoucher()+"豆点";
			}
			holder.tvMount.setText(str); break;
		case 2: holder.tvMount.setText("App Store购买"); break; 
		}
		
		// The state is read once per bind and captured as final, so a click acts on the state seen
		// when the row was drawn, not on the current one.
		final BookInfo.BookState bookState = DocinCenter.bookHasDownloaded(item.getBook_info().getDocument_id(), mContext);
		switch(bookState){
		case DOWNLOADED:
			// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
			// the minimum size first; without them the icon would not appear.
			readIcon.setBounds(0, 0, readIcon.getMinimumWidth(), readIcon.getMinimumHeight());
			holder.tvFunction.setCompoundDrawables(null, readIcon, null, null);
			holder.tvFunction.setText("阅读");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.bookshop_light_blue));
			break;
		case DOWNLOADING:
			downloadIcon.setBounds(0, 0, downloadIcon.getMinimumWidth(), downloadIcon.getMinimumHeight());
			holder.tvFunction.setCompoundDrawables(null, downloadIcon, null, null);
			holder.tvFunction.setText("正在下载");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.bookshop_light_red));
			break;
		case UNDOWNLOADED:
			downloadIcon.setBounds(0, 0, downloadIcon.getMinimumWidth(), downloadIcon.getMinimumHeight());
			holder.tvFunction.setCompoundDrawables(null, downloadIcon, null, null);
			holder.tvFunction.setText("下载");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.bookshop_light_red));
			break;
		}
		
		// The anonymous listener and callbacks need a final reference to the holder, so this copy
		// is what they update.
		final ViewHolder holderCopy = holder;
		holder.tvFunction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DOWNLOADING has no case here, so a tap while a download is in progress does
				// nothing.
				switch(bookState){
				case DOWNLOADED:
					DocinCloudListInfo.getData(mContext);
					//打开文档
					DocinStoreCollection.openCollectionBook(mContext, item.getBook_info().getDocument_id());
					break;
				case UNDOWNLOADED:
					// The record is marked DOWNLOADING and relabelled before the request goes out;
					// both are set back on failure.
					item.getBook_info().bookState = BookInfo.BookState.DOWNLOADING;
					holderCopy.tvFunction.setText("准备下载");
					//立即下载
					BSNetWoker netWoker = new BSNetWoker(DocinApplication.getInstance());
					// The request is sent with the book id, not the document id used for the state
					// check and for opening.
					ArrayList<String> bookIds = new ArrayList<String>();
					bookIds.add(item.getBook_info().getBook_id());
					netWoker.collectBookshopBook(new BSNetWokerListener.CollectBookshopBookListener() {
						@Override
						public void onError(String errMsg) {
							// The error callback's work is posted to mHandler, so the toast and
							// the label change run on the handler's thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									CustomToast.showToast(mContext, "下载失败", 0);
									item.getBook_info().bookState = BookInfo.BookState.UNDOWNLOADED;
									holderCopy.tvFunction.setText("下载");
								}
							});
						}
						@Override
						public void onFinish(final int result) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// A result of 0 counts as success: the book is added to the
									// shelf, and the returned BookMetaInfo starts the download.
									// Any other result restores the undownloaded state and label.
									if(result==0){
										BookMetaInfo info = DocinCenter.addFullBookToShelf(item.getBook_info());
										DocinCenter.downloadBook(info);
									}else{
										CustomToast.showToast(mContext, "下载失败，请重新下载", 0);
										item.getBook_info().bookState = BookInfo.BookState.UNDOWNLOADED;
										holderCopy.tvFunction.setText("下载");
									}
								}
							});
						}
					}, bookIds);
					break;
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	static class ViewHolder{
		TextView tvTitle;
		TextView tvMount;
		TextView tvDate;
		TextView tvFunction;
	}
}
