/*
 * Turns a list of PurchaseRecord entries into rows of the purcharse_record_item layout, and caches
 * each row's child views in a ViewHolder. getView fills in the row's date and amount from the
 * record's origin, then its title and action button from the record's type. For whole-book and
 * document purchases, the button label comes from the shelf state that BookShelfHelper reports at
 * bind time. The click handler acts on that captured state: it opens the item, or adds it to the
 * shelf and requests storage permission. Replies from BookStoreApi.collectBooks are posted through
 * mHandler before they touch the row or the record.
 */
package com.pelvetor.bookshop.charge.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.ui.PurcharseRecordChapterActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cache.BookShelfHelper;
import app.cloud.ShelfSyncHelper;
import app.common.util.ActivityTransition;
import app.common.util.DocumentNavigator;
import app.common.util.TextFormatUtils;
import app.model2.CollectionDocument;
import app.model3.BookInfo;
import app.model3.BookInfo.BookState;
import app.model3.DocumentDetail;
import app.model3.PurchaseRecord;
import app.shelf.BookOpenHelper;
import util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PurcharseRecordlistAdapter extends BaseAdapter {

	/**
	 * Backing list, which may be null: getCount and getItem then treat it as empty.
	 */
	private ArrayList<PurchaseRecord> records;
	private LayoutInflater inflater;
	private Context mContext;
	private Activity mActivity;
	/**
	 * Made with no Looper argument, so it binds to the thread that constructs the adapter; both
	 * collectBooks callbacks post their UI work through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Toast text shown both when collectBooks reports an error and when it finishes with a nonzero
	 * status.
	 */
	private String downloadMsg = "下载失败，请检查网络设置";
	/**
	 * The context is used for inflation, resources and shelf lookups. Type 11 also casts it to
	 * Activity. The activity argument is only the starting point for the animated transitions in
	 * types 4 and 6.
	 */
	public PurcharseRecordlistAdapter(ArrayList<PurchaseRecord> records, final Context context,Activity activity) {
		super();
		this.records = records;
		this.mContext = context;
		this.mActivity = activity;
		inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a null or empty list or any position outside [0,
		// size).
		if (records == null || records.size() <= 0 || position < 0 || position >= records.size()) {
			return null;
		}
		return records.get(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row looks up its child views; the holder rides on the view's tag, so
		// recycled rows skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.purcharse_record_item, null);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_content);

			holder.tvMount = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvAdditionalHint = (TextView) convertView.findViewById(R.id.tv_additional_hint);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.viewDivider = convertView.findViewById(R.id.view_divider);
			holder.tvFunction = (TextView) convertView.findViewById(R.id.tv_function);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Not bounds-checked here; the position is expected to stay below getCount().
		final PurchaseRecord item = records.get(position);

		// getDate() is read as epoch milliseconds and formatted in the device's default time zone.
		Date date = new Date(item.getDate());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		holder.tvDate.setText(sdf.format(date));

		String text = "";
		// Origin 1 shows coins and vouchers, origins 2 and 3 show a yuan price, and any other
		// origin leaves the amount blank. For example, coin 50 with voucher 10 gives "50豆点+10代金券",
		// and coin 0 with voucher 10 gives "10代金券".
		switch (item.getOrigin()) {
		case 1:
			if (item.getDocin_coin() == 0 && item.getVoucher()==0) {
				holder.tvMount.setText("");
				
			} else {
				if (item.getDocin_coin() == 0) {
					if (item.getVoucher()==0) {
						text="0豆点";
					}else {
						text=item.getVoucher()+"代金券";
					}
				} else {
					if (item.getVoucher()==0) {
						text=item.getDocin_coin()+"豆点";
					}else {
						text=item.getDocin_coin()+"豆点+" +item.getVoucher()+"代金券";
					}
				}
				holder.tvMount.setText(text);
			}
			break;
		case 2:
			// A zero price blanks the amount; otherwise the price goes through formatDouble with 2
			// decimal places, followed by the purchase suffix.
			if (item.getPrice() == 0) {
				holder.tvMount.setText("");
			} else {
				holder.tvMount.setText(TextFormatUtils.formatDouble(item.getPrice(), 2) + "元购买");
			}
			break;
		case 3:
			if (item.getPrice() == 0) {
				holder.tvMount.setText("");
			} else {
				holder.tvMount.setText(TextFormatUtils.formatDouble(item.getPrice(), 2) + "元购买");
			}
			break;
		default:
			holder.tvMount.setText("");
			break;
		}

		// These three are reset on every bind, because a recycled row may still carry visibility
		// set for a different type; the types that hide them do so again below.
		holder.tvAdditionalHint.setVisibility(View.GONE);
		holder.viewDivider.setVisibility(View.VISIBLE);
		holder.tvFunction.setVisibility(View.VISIBLE);
		switch (item.getType()) {
		case 1: {
			if (!TextUtils.isEmpty(item.describe)) {
				holder.tvAdditionalHint.setVisibility(View.VISIBLE);
				holder.tvAdditionalHint.setText(item.describe);
			}
			holder.tvTitle.setText("全本订购：" + "《" + item.getTitle() + "》");
			final ViewHolder holder2 = holder;
			// The state is read once per bind and captured by the listener. A click acts on the
			// state seen at bind time until the list is bound again.
			final BookState bookState = BookShelfHelper.getBookStatus(item.getBook_info().getDocument_id(), mContext);
			switch (bookState) {
			case DOWNLOADED:
				holder2.tvFunction.setText("阅读");
				holder2.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_green));
				break;

			case DOWNLOADING:
				holder2.tvFunction.setText("正在下载");
				holder2.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				break;

			case UNDOWNLOADED:
				holder2.tvFunction.setText("全本下载");
				holder2.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				break;

			default:
				break;
			}
			holder.tvFunction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only DOWNLOADED and UNDOWNLOADED react; a click while the button reads
					// DOWNLOADING does nothing.
					switch (bookState) {
					case DOWNLOADED: {
						// Shelf data is refreshed before the book is opened by its document id.
						ShelfSyncHelper.refreshShelfData(mContext);
						BookOpenHelper.openBookById(mContext, item.getBook_info().getDocument_id());
						break;
					}

					case UNDOWNLOADED: {
						// The record is marked DOWNLOADING and the label changes before the
						// request is sent; both failure paths set the state back to UNDOWNLOADED
						// and restore the download label.
						item.getBook_info().bookState = BookState.DOWNLOADING;
						holder2.tvFunction.setText("准备下载");
						// Requests collection of a one-element list holding this record's book id;
						// the anonymous ArrayList subclass fills itself in its instance
						// initializer.
						BookStoreApi.getInstance().collectBooks(new Callback2.MultiCallback() {

							@Override
							public void onError(String errMsg) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										ToastUtil.show(downloadMsg);
										item.getBook_info().bookState = BookState.UNDOWNLOADED;
										holder2.tvFunction.setText("全本下载");
									}
								});

							}

							@Override
							public void onFinish(final int status, final long orderdate,
									final String invoiceID, final String documentId , final int bookPropertyType) {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										// Status 0 counts as success. It stores the order date,
										// invoice id and property type on the BookInfo, adds the
										// book to the shelf, tags the button with a string built
										// from the invoice id, then requests storage permission
										// for the new shelf entry. Any other status is handled
										// like onError.
										if (status == 0) {
											BookInfo bookInfo = item.getBook_info();
											bookInfo.setOrder_date(orderdate);
											bookInfo.setInvoice_id(invoiceID);
											bookInfo.bookPropertyType = bookPropertyType;
											BookMetaInfo bookMetaInfo = BookShelfHelper.addOrderedBook(bookInfo);
											holder2.tvFunction.setTag("DocinBookDownloadTask" + invoiceID);
											BookShelfHelper.requestStoragePermission(bookMetaInfo);
										} else {
											ToastUtil.show(downloadMsg);
											item.getBook_info().bookState = BookState.UNDOWNLOADED;
											holder2.tvFunction.setText("全本下载");
										}

									}
								});
							}
						}, new ArrayList<String>() {
							{
								add(item.getBook_info().getBook_id());
							}
						});
						break;
					}

					default:
						break;
					}

				}
			});

			break;
		}

		// Types 2 and 7 show the remaining days: 5 gives "剩余5天", while 0 or less shows the expired
		// label.
		case 2:
		case 7: {
			holder.tvTitle.setText(item.getTitle());
			holder.tvFunction.setText(item.getRemainder_days() > 0 ? "剩余" + item.getRemainder_days() + "天" : "已到期");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			break;
		}

		// Type 3 has no action, so the divider and the button are hidden.
		case 3: {
			holder.tvTitle.setText(item.getTitle());
			holder.viewDivider.setVisibility(View.GONE);
			holder.tvFunction.setVisibility(View.GONE);
			break;
		}

		// Opens PurcharseRecordChapterActivity with ChapterType "3" and this record's id; type 6
		// below does the same with "4".
		case 4: {
			holder.tvTitle.setText("按章订购：" + "《" + item.getTitle() + "》");
			holder.tvFunction.setText("按章下载");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			holder.tvFunction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PurcharseRecordChapterActivity.class);
					intent.putExtra("ChapterType", "3");
					intent.putExtra("OrderId", item.getRecord_id());
					ActivityTransition.startActivityAnimated(intent,mActivity);
				}
			});
			break;
		}

		case 5: {
			holder.tvTitle.setText("订购：" + "《" + item.getTitle() + "》");
			holder.tvFunction.setText("下载");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			holder.tvFunction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chapter id must be a numeric string; Integer.parseInt throws
					// NumberFormatException otherwise.
					int chapterid = Integer.parseInt(item.getChapter().getChapter_id());
					BookInfo info = item.getBook_info();
					BookOpenHelper.openBookByBookId(mContext, info,
							chapterid, "1");
				}
			});
			break;
		}

		case 6: {
			holder.tvTitle.setText("订购：" + item.getTitle());
			holder.tvFunction.setText("进入下载");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			holder.tvFunction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PurcharseRecordChapterActivity.class);
					intent.putExtra("ChapterType", "4");
					intent.putExtra("OrderId", item.getRecord_id());
					ActivityTransition.startActivityAnimated(intent,mActivity);
				}
			});
			break;
		}

		case 8:
		case 9: {
			// Types 8 and 9 differ only in their title prefix; the state lookup and click handling
			// are shared.
			if (item.getType() == 8) {
				holder.tvTitle.setText("文档订购：" + item.getTitle());
			} else if (item.getType() == 9) {
				holder.tvTitle.setText("工具包订购：" + item.getTitle());
			}

			final ViewHolder holder2 = holder;
			// Keyed by the document id and captured by the listener, in the same way as the book
			// state in type 1.
			final DocumentDetail.DocumentState documentState = BookShelfHelper.getCollectionStatus(
					item.getDocument_info().document_id, mContext);
			switch (documentState) {
			case DOWNLOADED:
				holder2.tvFunction.setText("阅读");
				holder2.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_green));
				break;

			case DOWNLOADING:
				holder2.tvFunction.setText("正在下载");
				holder2.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				break;

			case COLLECTIONED:
			case NOT_COLLECTION:
				holder2.tvFunction.setText("下载");
				holder2.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				break;

			default:
				break;
			}

			holder.tvFunction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sets the application-wide currentDownloadPosition to 2 on every click,
					// before the state is checked.
					DocinApplication.getInstance().currentDownloadPosition = 2;
					CollectionDocument document_info = item.getDocument_info();
					switch (documentState) {
					case DOWNLOADED:
						// Opens by invoice id when one is present, otherwise by document id.
						if (TextUtils.isEmpty(document_info.invoiceid)) {
							DocumentNavigator.openDocumentById(document_info.document_id, mContext);
						} else {
							DocumentNavigator.openDocumentById(document_info.invoiceid, mContext);
						}
						break;

					case COLLECTIONED:
					case NOT_COLLECTION:
						holder2.tvFunction.setText("准备下载");
						// The document is flagged as paid before it is added to the shelf; the
						// button tag is built from the returned entry's directory name.
						document_info.isPay = true;
						BookMetaInfo bookMetaInfo = BookShelfHelper.addDocumentToShelf(document_info);
						holder2.tvFunction.setTag("DocinBookDownloadTask" + bookMetaInfo.getDirName());
						BookShelfHelper.requestStoragePermission(bookMetaInfo);
						break;

					default:
						break;
					}

				}

			});
			break;
		}

		// Types 10 and 13 overwrite the origin-based amount with a coin count and hide the divider
		// and the button.
		case 10: {
			holder.tvTitle.setText(item.getTitle());
			holder.tvMount.setText(item.getDocin_coin() + "豆点");
			holder.viewDivider.setVisibility(View.GONE);
			holder.tvFunction.setVisibility(View.GONE);
			break;
		}

		case 11: {
			holder.tvTitle.setText("文档付费阅读：" + item.getTitle());
			holder.tvFunction.setText("阅读");
			holder.tvFunction.setTextColor(mContext.getResources().getColor(R.color.text_green));
			holder.tvFunction.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CollectionDocument document_info = item.getDocument_info();
					PreViewActivity.PreViewParams params = new PreViewActivity.PreViewParams();
					params.documentId = document_info.document_id;
					// Requires that the context given to the constructor is an Activity, or this
					// cast throws ClassCastException.
					PreViewActivity.start((Activity) mContext, params);

				}
			});
			break;
		}

		case 12: {
			holder.tvTitle.setText(item.getTitle());
			// The raw price is joined to the yuan suffix with no decimal formatting, unlike
			// origins 2 and 3.
			holder.tvMount.setText(item.getPrice() + "元");
			holder.viewDivider.setVisibility(View.GONE);
			holder.tvFunction.setVisibility(View.GONE);
			break;
		}

		case 13: {
			holder.tvTitle.setText(item.getTitle());
			holder.tvMount.setText(item.getDocin_coin() + "豆点");
			holder.viewDivider.setVisibility(View.GONE);
			holder.tvFunction.setVisibility(View.GONE);
			break;
		}

		// An unknown type blanks the title and the button text and hides the divider; the button
		// itself stays visible.
		default: {
			holder.tvTitle.setText("");
			holder.tvFunction.setText("");
			holder.viewDivider.setVisibility(View.GONE);
			break;
		}
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so getView can rebind them without calling findViewById again.
	 */
	public static class ViewHolder {
		public TextView tvTitle;
		public TextView tvMount;
		public TextView tvAdditionalHint;
		public TextView tvDate;
		public View viewDivider;
		public TextView tvFunction;
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not follow a record when the list changes.
		return position;
	}

}
