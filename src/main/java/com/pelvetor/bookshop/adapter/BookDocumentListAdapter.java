/*
 * Binds a list of entries that are either e-books or documents to rows of one shared layout, and
 * reuses rows through a view holder. An entry whose type is "1" is drawn from its book fields; any
 * other type is drawn from its document fields, and a page count is shown. The same text views
 * hold different data depending on the entry's kind.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BookDocumentInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BookDocumentListAdapter extends BaseAdapter {
	
	private ArrayList<BookDocumentInfo> bookDocumentListInfos;
	private Context mContext;
	private LayoutInflater inflater;
	
	public BookDocumentListAdapter(
			ArrayList<BookDocumentInfo> bookDocumentListInfos, Context context) {
		this.bookDocumentListInfos = bookDocumentListInfos;
		this.mContext = context;
	}

	@Override
	public int getCount() {

		if (bookDocumentListInfos != null)
			return bookDocumentListInfos.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for any position out of range, instead of
		// throwing.
		if (bookDocumentListInfos != null && bookDocumentListInfos.size() > 0
				&& position >= 0 && position < bookDocumentListInfos.size())
			return bookDocumentListInfos.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The inflater is fetched only when a new row view has to be made.
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bookshop_book_document_item,null);
			holder.bdCover = (ImageView)convertView.findViewById(R.id.iv_bd_cover);
			holder.bdTitle = (TextView)convertView.findViewById(R.id.tv_bd_title);
			holder.bdAuthorOrFormat = (TextView)convertView.findViewById(R.id.tv_bd_author_format);
			holder.bdReadCountOrDate = (TextView)convertView.findViewById(R.id.tv_bd_readcount_data);
			holder.bdComeFrom = (TextView)convertView.findViewById(R.id.tv_bd_from);
			holder.documentPages = (TextView)convertView.findViewById(R.id.tv_document_pages);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only type "1" takes the e-book branch; every other value takes the document branch,
		// which reads getDocument().
		if (bookDocumentListInfos.get(position).getType().equals("1")) { //电子书
			holder.bdTitle.setText(bookDocumentListInfos.get(position).getBook().getTitle());
			// A null or empty author shows a placeholder text instead of the author suffix.
			if(StringUtils.isEmpty(bookDocumentListInfos.get(position).getBook().getAuthor())){
				holder.bdAuthorOrFormat.setText("暂无作者");
			}else{
				holder.bdAuthorOrFormat.setText(bookDocumentListInfos.get(position).getBook().getAuthor()+" 著");
			}
			holder.bdReadCountOrDate.setText(bookDocumentListInfos.get(position).getBook().getRead_count()+" 次阅读");
			holder.bdComeFrom.setText(bookDocumentListInfos.get(position).getOriginal());
			// Book rows hide the page count while keeping its space. The document branch must set
			// it VISIBLE again because a recycled row may come from a book.
			holder.documentPages.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(bookDocumentListInfos.get(position).getBook().getCover_url(), holder.bdCover,ImageLoaderProperity.bookDocumentImageOptions);
		}else{  //文档
			holder.bdTitle.setText(bookDocumentListInfos.get(position).getDocument().getTitle());
			holder.bdAuthorOrFormat.setText("格式："+bookDocumentListInfos.get(position).getDocument().getFormat());
			holder.bdReadCountOrDate.setText("日期："+bookDocumentListInfos.get(position).getDocument().getDatetime());
			holder.bdComeFrom.setText(bookDocumentListInfos.get(position).getOriginal());
			holder.documentPages.setVisibility(View.VISIBLE);
			// The page count is shown followed by "P".
			holder.documentPages.setText(bookDocumentListInfos.get(position).getDocument().getPage()+"P");
			ImageLoader.getInstance().displayImage(bookDocumentListInfos.get(position).getDocument().getCover_url(),holder.bdCover, ImageLoaderProperity.bookDocumentImageOptions);
		}
			
		return convertView;
	}

	static class ViewHolder {
		ImageView bdCover;
		TextView bdTitle;
		TextView bdAuthorOrFormat;
		TextView bdReadCountOrDate;
		TextView bdComeFrom;
		TextView documentPages;
	}
}
