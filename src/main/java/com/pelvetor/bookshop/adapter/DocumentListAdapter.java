/*
 * Binds a list of DocumentDetail items to list rows of three kinds, chosen from each item's type
 * number: ordinary documents, document kits and list advertisements. getView reuses recycled rows
 * through a holder object per kind, kept as the view tag, and then fills the row. Document rows
 * get a format icon, optional cover previews, page and read counts, a badged title and a rating.
 * Kit rows have a detail button and an action button; its click checks login, then collects and
 * downloads, downloads, opens or buys, depending on payment and shelf state. Network callbacks
 * post their results through a Handler made in the constructor and write state back into the
 * shared DocumentDetail item.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2.CollectErrorCallback;
import app.bookstore.api.Callback2.InfoCallback;
import app.bookstore.api.BookStoreApi;
import app.cache.BookShelfHelper;
import app.model2.CollectionDocument;
import app.common.util.ActivityTransition;
import app.common.util.DocumentNavigator;
import app.common.util.TextFormatUtils;
import app.util.VerifyDialogs;
import app.util.VerifyDialogs.DialogButtonListener;
import app.model3.DocumentDetail;
import app.model3.DocumentDetail.DocumentState;
import app.model3.DocumentResult;
import span.PlayIconSpan;

import com.pelvetor.broadcast.UserRechargeBroadcastReceiver;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import util.DateTimeHelper;
import image.ImageOptions;
import util.ToastUtil;

import java.util.ArrayList;

public class DocumentListAdapter extends BaseAdapter{
	/**
	 * Must be an Activity: the click handlers cast it to Activity to start screens and show
	 * dialogs.
	 */
	Context mContext;
	private ArrayList<DocumentDetail> documentList=new ArrayList<DocumentDetail>();
    private LayoutInflater inflater;
    /**
     * One "Buying..." dialog shared by every row; only the kit purchase flow shows and dismisses
     * it.
     */
    LoadingDialog loadingDialog;
    BookStoreApi netWorker;
    /**
     * Created with the constructor's thread looper, so network callbacks that post through it
     * update the views on that thread.
     */
    Handler handler;
    UserAccountManager controler;
    
    /**
     * Must equal the number of TYPE_ constants, and every value getItemViewType returns must be
     * below it, or recycled rows of different kinds could be mixed up.
     */
    private final int viewTypeCount = 3;  
	private final int TYPE_DOCUMENT = 0;
	private final int TYPE_DOCUMENTKIT = 1;
	private final int TYPE_DOCUMENT_LIST_AD=2;

	
	@Override
	public int getViewTypeCount() {  
		return viewTypeCount;
	}
	
	@Override
	public int getItemViewType(int position) {
		int type=documentList.get(position).getType();
		// item type 2 is a document kit, 113 a list advertisement
		switch (type)
		{
			case 2:
				return TYPE_DOCUMENTKIT;
			case 113:
				return TYPE_DOCUMENT_LIST_AD;
			default:
				return TYPE_DOCUMENT;
		}
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show up after notifyDataSetChanged.
	 */
	public DocumentListAdapter(ArrayList<DocumentDetail> documentList,Context context)
	{
		this.documentList=documentList;
		mContext=context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingDialog=new LoadingDialog(mContext,"正在购买...");
		netWorker=BookStoreApi.getInstance();
		handler=new Handler();
		controler=new UserAccountManager(mContext);
	}
	/**
	 * Leaves the list at its field initializer's value until setDocumentList is called.
	 */
	public DocumentListAdapter(Context context)
	{
		mContext=context;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingDialog=new LoadingDialog(mContext,"正在购买...");
		netWorker=BookStoreApi.getInstance();
		handler=new Handler();
		controler=new UserAccountManager(mContext);
	}
	@Override
	public int getCount() {
		return documentList.size();
	}

	@Override
	public DocumentDetail getItem(int position) {
		// Negative positions yield null; other positions go straight to the list.
		if(position>=0)
		{
			return documentList.get(position);
		}else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the views of a document row so a recycled row needs no new findViewById lookups.
	 */
	public class DocumentHolder
	{
		public TextView title;
		public TextView uploader;
		public TextView datetime;
		public ImageView formatIcon;
		public RatingBar ratingBar;
		public LinearLayout coverLayout;
		public ImageView coverImage1;
		public ImageView coverImage2;
		public ImageView coverImage3;
		public TextView pageCount;
		public TextView readCount;
	}
	/**
	 * View cache for a document kit row; actionButton is also captured by the async callbacks
	 * below.
	 */
	public class DocumentKitHolder
	{
		public ImageView cover;
		public TextView title;
		public TextView documentCount;
		public TextView price;
		public TextView actionButton;
		public TextView detailButton;
	}
	/**
	 * View cache for an advertisement row, with up to three cover previews.
	 */
	public class AdHolder
	{
		public TextView title;
		public LinearLayout coverLayout;
		public ImageView coverImage1;
		public ImageView coverImage2;
		public ImageView coverImage3;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DocumentHolder holder = null;
		DocumentKitHolder documentKitHolder=null;
		AdHolder adHolder=null;
		// Each recycled convertView has the same type as this position, because the list only
		// recycles rows by view type, so the tag casts below match.
		int type = getItemViewType(position);
        if (convertView == null) {
             switch (type) {
				case TYPE_DOCUMENT:
					holder=new DocumentHolder();
					convertView = inflater.inflate(R.layout.activity_bookshop_document_list_item_, null);  
					holder.title = (TextView)convertView.findViewById(R.id.title);
					holder.uploader = (TextView)convertView.findViewById(R.id.uploader);
					holder.datetime = (TextView)convertView.findViewById(R.id.datetime);
					holder.formatIcon = (ImageView)convertView.findViewById(R.id.format_icon);
					holder.pageCount = (TextView)convertView.findViewById(R.id.tv_page_count);
					holder.readCount = (TextView)convertView.findViewById(R.id.tv_read_count);
					holder.ratingBar = (RatingBar)convertView.findViewById(R.id.rating_bar);
					holder.coverLayout=(LinearLayout)convertView.findViewById(R.id.bookshop_book_cover_layout_board);
					holder.coverImage1=(ImageView)convertView.findViewById(R.id.cover1_bookshop);
					holder.coverImage2=(ImageView)convertView.findViewById(R.id.cover2_bookshop);
					holder.coverImage3=(ImageView)convertView.findViewById(R.id.cover3_bookshop);
					// The holder is stored as the row's plain tag so the else branch can fetch it
					// on reuse.
					convertView.setTag(holder);
					break;
				case TYPE_DOCUMENTKIT:
					documentKitHolder=new DocumentKitHolder();
					convertView = inflater.inflate(R.layout.activity_bookshop_document_kit_list_item_, null);  
					documentKitHolder.cover= (ImageView)convertView.findViewById(R.id.cover);
					documentKitHolder.title= (TextView)convertView.findViewById(R.id.document_kit_title);
					documentKitHolder.documentCount= (TextView)convertView.findViewById(R.id.document_count);
					documentKitHolder.price= (TextView)convertView.findViewById(R.id.price);
					documentKitHolder.actionButton= (TextView)convertView.findViewById(R.id.action_button);
					documentKitHolder.detailButton= (TextView)convertView.findViewById(R.id.detail_button);
					convertView.setTag(documentKitHolder);
					break;
				case TYPE_DOCUMENT_LIST_AD:
					adHolder=new AdHolder();
					convertView = inflater.inflate(R.layout.activity_bookshop_document_list_advertisement_,null);
					adHolder.title=(TextView)convertView.findViewById(R.id.ad_text_bookshop);
					adHolder.coverLayout=(LinearLayout)convertView.findViewById(R.id.ad_cover_layout_board);
					adHolder.coverImage1=(ImageView)convertView.findViewById(R.id.ad_cover1_bookshop);
					adHolder.coverImage2=(ImageView)convertView.findViewById(R.id.ad_cover2_bookshop);
					adHolder.coverImage3=(ImageView)convertView.findViewById(R.id.ad_cover3_bookshop);
					convertView.setTag(adHolder);
					break;
			}
        }
        else
        {
        	 switch (type) {
			case TYPE_DOCUMENT:
				holder=(DocumentHolder)convertView.getTag();
				break;
			case TYPE_DOCUMENTKIT:
		        documentKitHolder=(DocumentKitHolder)convertView.getTag();
				break;
			case TYPE_DOCUMENT_LIST_AD:
				adHolder=(AdHolder)convertView.getTag();
				break;
        	 }
        }
		// Final so the click listeners and network callbacks below can capture the item for this
		// bind.
		final DocumentDetail doc=getItem(position);
		switch (type) {
		case TYPE_DOCUMENT:
			// Reset first because a recycled row may still show a previous item's icon and covers;
			// formats not matched below keep this generic icon.
			holder.formatIcon.setImageResource(R.drawable.bookshop_document_other);
			holder.coverLayout.setVisibility(View.GONE);
			// Lower-cased so "PDF" and "pdf" both match the checks below.
			String format = doc.getFormat().toLowerCase();
			// Only presentation formats show cover previews; all other formats keep the cover
			// strip hidden.
			if("ppt".equals(format) || "pptx".equals(format) || "pot".equals(format)
					|| "potx".equals(format) || "pps".equals(format) || "ppsx".equals(format)) {
				holder.formatIcon.setImageResource(R.drawable.bookshop_document_ppt);
				ArrayList<String> cover_iamge_list=doc.cover_list;
				if(cover_iamge_list!=null)
				{
					// More than two URLs: only the first three are shown. With exactly two, the
					// third slot becomes INVISIBLE so it still takes its space; with an empty list
					// the strip is hidden.
					if(cover_iamge_list.size()>2)
					{
						holder.coverLayout.setVisibility(View.VISIBLE);
						holder.coverImage1.setVisibility(View.VISIBLE);
						holder.coverImage2.setVisibility(View.VISIBLE);
						holder.coverImage3.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(cover_iamge_list.get(0), holder.coverImage1,ImageOptions.emptyOptions);
						ImageLoader.getInstance().displayImage(cover_iamge_list.get(1), holder.coverImage2,ImageOptions.emptyOptions);
						ImageLoader.getInstance().displayImage(cover_iamge_list.get(2), holder.coverImage3,ImageOptions.emptyOptions);
					}
					else if(cover_iamge_list.size()==2)
					{
						holder.coverLayout.setVisibility(View.VISIBLE);
						holder.coverImage1.setVisibility(View.VISIBLE);
						holder.coverImage2.setVisibility(View.VISIBLE);
						holder.coverImage3.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(cover_iamge_list.get(0), holder.coverImage1,ImageOptions.emptyOptions);
						ImageLoader.getInstance().displayImage(cover_iamge_list.get(1), holder.coverImage2,ImageOptions.emptyOptions);
					}
					else if(cover_iamge_list.size()==1)
					{
						holder.coverLayout.setVisibility(View.VISIBLE);
						holder.coverImage1.setVisibility(View.VISIBLE);
						holder.coverImage2.setVisibility(View.INVISIBLE);
						holder.coverImage3.setVisibility(View.INVISIBLE);
						ImageLoader.getInstance().displayImage(cover_iamge_list.get(0), holder.coverImage1,ImageOptions.emptyOptions);
					}
					else
					{
						holder.coverLayout.setVisibility(View.GONE);
					}
				}
				
			} else if("pdf".equals(format)){
				holder.formatIcon.setImageResource(R.drawable.bookshop_document_pdf);
			} else if("txt".equals(format) || "rtf".equals(format)) {
				holder.formatIcon.setImageResource(R.drawable.bookshop_document_text);
			} else if("xls".equals(format) || "xlsx".equals(format)) {
				holder.formatIcon.setImageResource(R.drawable.bookshop_document_excel);
			} else if("epub".equals(format)) {
				holder.formatIcon.setImageResource(R.drawable.bookshop_document_epub);
			} else if("umd".equals(format)) {
				holder.formatIcon.setImageResource(R.drawable.bookshop_document_umd);
			} else if("bmp".equals(format) || "gif".equals(format)
					|| "png".equals(format) || "jpg".equals(format)
					|| "jpeg".equals(format) || "tif".equals(format)
					|| "tiff".equals(format)) {
				holder.formatIcon.setImageResource(R.drawable.bookshop_document_image);
			}
			// The page count and read count sit side by side and together form one line with the
			// separator dot.
			holder.pageCount.setText(doc.page + "页· ");
			long read_count = doc.read_count;
			String readCountStr = read_count + "";
			// Counts above 10000 are shortened by TextFormatUtils.formatWanCount with 2 as its
			// second argument; 9999 or 10000 stays plain digits.
			if (read_count > 10000) {
				readCountStr = TextFormatUtils.formatWanCount(read_count, 2);
			}
			holder.readCount.setText(readCountStr);

			// When a badge is needed, the title gets two leading spaces; the first is replaced by
			// the icon span and the second separates the icon from the text. Discount type 2 takes
			// precedence over the boutique badge.
			if (doc.plus_discount_type == 2 || doc.isBoutique()) {
				SpannableString spanTitle = new SpannableString("  " + doc.title);
				Drawable d = null;
				if(doc.plus_discount_type == 2 ){
					d = ContextCompat.getDrawable(mContext, R.drawable.hg_plus_discount_doc_list);
				} else {
					d = ContextCompat.getDrawable(mContext, R.drawable.icon_boutique);
				}
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()); //设置边界
				spanTitle.setSpan(new PlayIconSpan(d), 0, 1, 1);
				holder.title.setText(spanTitle);
			} else {
				holder.title.setText(doc.title);
			}


			String uploader = "未知";
			if (!TextUtils.isEmpty(doc.uploader)) {
				uploader = doc.uploader.trim();
			}
			holder.uploader.setText(uploader);
			
			// The separator dot is part of the text, so a missing date still shows "· " before
			// "unknown".
			String dateTime = "· 未知";
			if (!TextUtils.isEmpty(doc.datetime)) {
				dateTime = "· " + DateTimeHelper.formatDate(doc.datetime);
			}
			holder.datetime.setText(dateTime);
			
			// popular_level must be a whole-number string; null or non-numeric values throw
			// NumberFormatException and reset the rating to 0, so a recycled row does not keep an
			// old rating.
			try {
				holder.ratingBar.setRating(Integer.parseInt(doc.popular_level));
			} catch (NumberFormatException e) {
				holder.ratingBar.setRating(0);
				e.printStackTrace();
			}
			break;
		case TYPE_DOCUMENTKIT:
			ImageLoader.getInstance().displayImage(doc.cover_url, documentKitHolder.cover,ImageOptions.bannerOptions);
			documentKitHolder.title.setText(doc.getTitle());
			documentKitHolder.documentCount.setText("包含文档:"+doc.getDocument_amount()+"篇");
			// Prices are multiplied by 100 and cut to int for display; 1.5 gives 150, and 0.019
			// gives 1 because the cast truncates.
			documentKitHolder.price.setText("原价:"+(int)(doc.getOriginal_price()*100)+"豆点");
			// The strike-through flag is added to the existing paint flags and never cleared;
			// every kit row shows its original price struck out.
			documentKitHolder.price.getPaint().setFlags(documentKitHolder.price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			documentKitHolder.detailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DocumentNavigator.openDocumentDetail(doc.getDocument_id(),(Activity)mContext,-1);
					
				}
			});
			// The shelf state is looked up again on each bind, so a state set earlier by a click
			// handler is replaced by whatever BookShelfHelper reports.
			doc.documentState=BookShelfHelper.getCollectionStatus(doc.document_id,mContext);
			// Free or already-paid kits show a download or read label; the rest show a buy label
			// with the current price.
			if(doc.isPay()||doc.getPay_mode().equals("1"))
			{
				switch (doc.documentState) {
				case NOT_COLLECTION:
					if(doc.getPay_mode().equals("1"))//free
					{
						documentKitHolder.actionButton.setText("免费下载");
					}else
					{
						documentKitHolder.actionButton.setText("下载");
					}
					break;
				case COLLECTIONED:
					if(doc.getPay_mode().equals("1"))//free
					{
						documentKitHolder.actionButton.setText("免费下载");
					}else
					{
						documentKitHolder.actionButton.setText("下载");
					}
					break;

				case DOWNLOADED:
					documentKitHolder.actionButton.setText("阅读");
					break;
				case DOWNLOADING:
					documentKitHolder.actionButton.setText("正在下载");
					break;
				}
			}else
			{
				// Current price times 100 as an int, followed by the currency and the word "buy".
				documentKitHolder.actionButton.setText((int)(doc.getCurrent_price()*100)+"豆点购买");
			}
			// A final copy of the holder so the callbacks can reach the button of this row.
			final DocumentKitHolder holderTem=documentKitHolder;
			// The keyed tag records which item the row shows now; callbacks compare it with their
			// own item so a row recycled meanwhile is not relabelled.
			documentKitHolder.actionButton.setTag(R.id.action_button, doc);
			documentKitHolder.actionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Without a synced account, the login screen opens and nothing else happens.
					if(!controler.syncUserInfo())
					{
						Intent intent=new Intent(mContext,PhoneLoginActivity.class);
						ActivityTransition.startActivityAnimated(intent,(Activity)mContext);
						return;
					}
					// Re-checked at click time, since a purchase may have set the paid flag after
					// the row was bound.
					if(doc.isPay()||doc.getPay_mode().equals("1"))
					{
						switch (doc.documentState) {
						case NOT_COLLECTION:
							// Not yet in the collection: first asks the server to collect the kit,
							// and only then adds the returned entry to the shelf.
							netWorker.collectDocuments(new CollectErrorCallback() {
								
								@Override
								public void onFinish(final ArrayList<CollectionDocument> list, final String status) {
									// Posted to the handler because the callback may arrive on
									// another thread; all toasts and view changes happen inside
									// the Runnable.
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											// Success needs status "1" and a non-empty list; only
											// the first returned entry is added to the shelf.
											if(status.equals("1"))
											{
												if(list!=null&&list.size()>0)
												{
													doc.documentState=DocumentState.DOWNLOADING;
													BookMetaInfo book=BookShelfHelper.addDocumentToShelf(list.get(0));
													// The item state is always set to DOWNLOADING, but
													// the label and task tag change only if this row
													// still shows the same item.
													if(holderTem.actionButton.getTag(R.id.action_button)==doc)
													{
														holderTem.actionButton.setText("正在下载");
														// The row's plain tag becomes a task name built from
														// the new book id, next to the keyed item tag.
														holderTem.actionButton.setTag("DocinBookDownloadTask"+book.getBookId());
													}
													BookShelfHelper.requestStoragePermission(book);
												}else
												{
													ToastUtil.showToast("下载失败");
												}
											}else
											{
												ToastUtil.showToast("下载失败");
											}
											
										}
									});
									
								}
								
								@Override
								public void onError(String error_msg) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											ToastUtil.showToast("下载失败");
											
										}
									});
									
								}
								
								@Override
								public void onCollectError(String... flags) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											ToastUtil.showToast("下载失败");
											
										}
									});
									
								}
							}, doc.getDocument_id());
							break;
						// Already collected: adds the purchase to the shelf at once and starts the
						// download, with no server call.
						case COLLECTIONED:
							doc.documentState=DocumentState.DOWNLOADING;
							holderTem.actionButton.setText("正在下载");
							BookMetaInfo book=BookShelfHelper.addPurchaseToShelf(doc);
							holderTem.actionButton.setTag("DocinBookDownloadTask"+book.getBookId());
							BookShelfHelper.requestStoragePermission(book);
							break;
						case DOWNLOADED:
							DocumentNavigator.openDocumentOrInvoice(doc,mContext);
							break;
						// A download in progress has no click action.
						default:
							break;
						}
					}else
					{
						// Unpaid kits need a confirmation dialog first; the purchase request
						// starts only from its OK button.
						VerifyDialogs.showOkCancelDialog(new DialogButtonListener() {
							
							@Override
							public void onOKBtn(Dialog dialog) {
								dialog.dismiss();
								loadingDialog.show();
								netWorker.buyDocument(new InfoCallback() {

									@Override
									public void onFinish(final DocumentResult purchaseResponse) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												loadingDialog.dismiss();
												// A null response or a response without a document
												// only closes the loading dialog, with no toast.
												if (purchaseResponse != null && purchaseResponse.getDocument() != null) {
													// Statuses 0 and 3 both mark the item paid, store
													// the invoice id, set COLLECTIONED and send the
													// balance-change broadcast, so the next click takes
													// the download path; status 1 only shows a toast.
													switch (purchaseResponse.getStatus()) {
														case 0:
															ToastUtil.showToast("购买成功");
															doc.setPay(true);
															doc.setInvoice_id(purchaseResponse.getDocument().invoice_id);
															doc.documentState = DocumentState.COLLECTIONED;
															if (holderTem.actionButton.getTag(R.id.action_button) == doc) {
																holderTem.actionButton.setText("下载");
															}
															UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(mContext); //余额有变化，发送通知
															break;
														case 1:
															ToastUtil.showToast("购买失败，请重新购买");
															break;
														// Status 2 shows a low-balance message and opens the
														// recharge list screen.
														case 2:
															ToastUtil.showToast("余额不足,请先充值");
															Intent intent = new Intent(mContext, com.pelvetor.bookshop.charge.ui.RechargeListActivity.class);
															ActivityTransition.startActivityAnimated(intent, (Activity) mContext);
															break;
														case 3:
															ToastUtil.showToast("已购买过此文档包");
															doc.setPay(true);
															doc.setInvoice_id(purchaseResponse.getDocument().invoice_id);
															doc.documentState = DocumentState.COLLECTIONED;
															if (holderTem.actionButton.getTag(R.id.action_button) == doc) {
																holderTem.actionButton.setText("下载");
															}
															UserRechargeBroadcastReceiver.sendRechargeSuccessBroadcast(mContext);
															break;
													}
												}
											}
										});
									}

									@Override
									public void onError(String errorMsg) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												loadingDialog.dismiss();
												ToastUtil.showToast("购买失败");
											}
										});
									}
								},controler.userAddress,doc.getDocument_id(),2,0);
								
							}
							
							@Override
							public void onCancelBtn(Dialog dialog) {
								dialog.dismiss();
								
							}
						}, (Activity)mContext, "文档包购买提示", "请确认是否购买此文档包？", "确定", "取消");
					}
					
				}
			});
			break;
		case TYPE_DOCUMENT_LIST_AD:
			adHolder.title.setText(doc.adTitle);
			// Hidden at the start; a null cover list leaves it hidden, and the size checks below
			// reopen it for one to three previews.
			adHolder.coverLayout.setVisibility(View.GONE);
			ArrayList<String> cover_iamge_list=doc.adCoverUrlList;
			if(cover_iamge_list!=null)
			{
				if(cover_iamge_list.size()>2)
				{
					adHolder.coverLayout.setVisibility(View.VISIBLE);
					adHolder.coverImage1.setVisibility(View.VISIBLE);
					adHolder.coverImage2.setVisibility(View.VISIBLE);
					adHolder.coverImage3.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(cover_iamge_list.get(0), adHolder.coverImage1,ImageOptions.emptyOptions);
					ImageLoader.getInstance().displayImage(cover_iamge_list.get(1), adHolder.coverImage2,ImageOptions.emptyOptions);
					ImageLoader.getInstance().displayImage(cover_iamge_list.get(2), adHolder.coverImage3,ImageOptions.emptyOptions);
				}
				else if(cover_iamge_list.size()==2)
				{
					adHolder.coverLayout.setVisibility(View.VISIBLE);
					adHolder.coverImage1.setVisibility(View.VISIBLE);
					adHolder.coverImage2.setVisibility(View.VISIBLE);
					adHolder.coverImage3.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage(cover_iamge_list.get(0), adHolder.coverImage1,ImageOptions.emptyOptions);
					ImageLoader.getInstance().displayImage(cover_iamge_list.get(1), adHolder.coverImage2,ImageOptions.emptyOptions);
				}
				else if(cover_iamge_list.size()==1)
				{
					adHolder.coverLayout.setVisibility(View.VISIBLE);
					adHolder.coverImage1.setVisibility(View.VISIBLE);
					adHolder.coverImage2.setVisibility(View.INVISIBLE);
					adHolder.coverImage3.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage(cover_iamge_list.get(0), adHolder.coverImage1,ImageOptions.emptyOptions);
				}
				else
				{
					adHolder.coverLayout.setVisibility(View.GONE);
				}
			}
			break;
		}

		return convertView;
	}
	/**
	 * Replaces the list reference and redraws the rows; the list passed in is used directly.
	 */
	public void setDocumentList(ArrayList<DocumentDetail> documentList)
	{
		this.documentList=documentList;
		notifyDataSetChanged();
	}
}
