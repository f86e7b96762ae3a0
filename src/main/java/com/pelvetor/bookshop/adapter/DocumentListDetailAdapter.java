/*
 * Binds a list of DocumentDetail items to rows showing cover, page count, title, summary, a format
 * icon and an action button. The button's label follows the document's payment and collection
 * state. Each bind refreshes that state from BookShelfHelper and attaches a new BuyClickListener.
 * The package-private fields are shared with that listener and its callbacks: the handler brings
 * replies back to the UI thread, the single loading dialog covers purchases, and controler
 * supplies the account check and user address.
 */
package com.pelvetor.bookshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.account.UserAccountManager;

import app.bookstore.api.BookStoreApi;

import app.cache.BookShelfHelper;

import app.model3.DocumentDetail;

import image.ImageOptions;

import java.util.ArrayList;

/**
 * 文档全部列表.
 */
public class DocumentListDetailAdapter extends BaseAdapter {

	private ArrayList<DocumentDetail> documentList;

	private LayoutInflater inflater;

    /**
     * The click and purchase classes also cast this to Activity, so it must be an Activity.
     */
    Context mContext;

	BookStoreApi netWorker;
	/**
	 * Created with no arguments, so it posts to the Looper of the thread that builds the adapter;
	 * all callback runnables run there.
	 */
	Handler handler;
    /**
     * One dialog for the whole adapter, shown by PurchaseDialogListener and dismissed by the
     * purchase runnables.
     */
    LoadingDialog loadingDialog;
    UserAccountManager controler;

	public DocumentListDetailAdapter(ArrayList<DocumentDetail> documentList, final Context mContext) {
		this.documentList = documentList;
        this.mContext = mContext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		netWorker = BookStoreApi.getInstance();
		handler = new Handler();
        loadingDialog = new LoadingDialog(mContext, "正在购买...");
        controler = new UserAccountManager(mContext);
	}

	@SuppressLint({"InflateParams", "DefaultLocale"})
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Reuses the recycled row's ViewHolder so findViewById runs only when a row is first
		// inflated.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_bookshop_document_list_detail, null);
			holder.cover = (ImageView) view.findViewById(R.id.docuement_cover);
			holder.pages = (TextView) view.findViewById(R.id.item_pages);
			holder.title = (TextView) view.findViewById(R.id.item_title);
			holder.summary = (TextView) view.findViewById(R.id.item_summary);
			holder.format = (TextView) view.findViewById(R.id.item_format);
			holder.action = (TextView) view.findViewById(R.id.item_action);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final DocumentDetail docinfo = getItem(position);
		// display document cover

        ImageLoader.getInstance().displayImage(docinfo.getCover_url(), holder.cover, ImageOptions.bannerOptions);
		holder.pages.setText(docinfo.page + "P");
		holder.title.setText(docinfo.getTitle());
		holder.summary.setText(docinfo.getSummary());
		// set document format icon
		Drawable drawable = null;
		// Lower-cased so letter case does not matter; the label below is upper-cased again, so
		// "Pdf" shows as "PDF".
		String format = docinfo.getFormat().toLowerCase();
		if (format.equals("txt")) {
			drawable = mContext.getResources().getDrawable(
					R.drawable.search_item_format_txt);
		} else if (format.equals("pdf")) {
			drawable = mContext.getResources().getDrawable(
					R.drawable.search_item_format_pdf);
		} else if (format.equals("doc") || format.equals("docx")) {
			drawable = mContext.getResources().getDrawable(
					R.drawable.search_item_format_word);
		} else if (format.equals("xls") || format.equals("xlsx")) {
			drawable = mContext.getResources().getDrawable(
					R.drawable.search_item_format_excel);
		} else if (format.equals("ppt") || format.equals("pptx")) {
			drawable = mContext.getResources().getDrawable(
					R.drawable.search_item_format_ppt);
		}
		if (drawable != null) {
			// setCompoundDrawables draws with the drawable's current bounds, so they are set to
			// its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.format.setCompoundDrawables(drawable, null, null, null);
		} else {
			// Clearing is needed because a recycled row would otherwise keep the previous
			// document's icon.
			holder.format.setCompoundDrawables(null, null, null, null);
		}
		holder.format.setText(format.toUpperCase());

		// state operation
		docinfo.documentState = BookShelfHelper.getCollectionStatus(docinfo.document_id, mContext);
        // The state is re-read from the shelf on every bind, overwriting any value the click
        // classes set in memory. Paid documents and pay mode "1" get a label by state, and
        // NOT_COLLECTION and COLLECTIONED share the same download text.
        if(docinfo.isPay()|| docinfo.getPay_mode().equals("1")){
            switch (docinfo.documentState) {
                case NOT_COLLECTION:
                    if(docinfo.getPay_mode().equals("1")){
                        holder.action.setText("免费下载");
                    }else{
                        holder.action.setText("下载");
                    }
                    break;
                case DOWNLOADING:
                    holder.action.setText("正在下载");
                    break;
                case COLLECTIONED:
                    if(docinfo.getPay_mode().equals("1")){
                        holder.action.setText("免费下载");
                    }else{
                        holder.action.setText("下载");
                    }
                    break;
                case DOWNLOADED:
                    holder.action.setText("阅读");
                    break;
                default:
                    break;
            }
        }else {
            // The price is multiplied by 100 and truncated to an int; a current price of 1.5 gives
            // "150" followed by the label suffix.
            String price = (int) (docinfo.getCurrent_price()*100) + "豆点购买";
            holder.action.setText(price);
        }
        // A new listener per bind, because the holder is reused across positions and must act on
        // the document now shown.
        holder.action.setOnClickListener(new BuyClickListener(this, docinfo, holder));
		return view;
	}

	public class ViewHolder {
		public ImageView cover;
		public TextView pages;
		public TextView title;
		public TextView summary;
		public TextView format;
		public TextView action;
	}

	@Override
	public DocumentDetail getItem(int position) {
		// Negative positions give null; positions at or past the size are not checked here.
		return position >= 0 ? documentList.get(position) : null;
	}

	@Override
	public int getCount() {
		return documentList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
