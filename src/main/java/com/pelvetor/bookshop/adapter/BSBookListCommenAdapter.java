/*
 * Lays out a flat list of books as a grid of rows with three books per row, so list row n shows
 * the books at indices 3n, 3n+1 and 3n+2. The cover size is computed once in the constructor from
 * the screen width and is shared by every cover view. Each row is bound to up to three books. A
 * slot with no book is made invisible so that the remaining covers keep their columns. Tapping a
 * slot opens that book's detail page and tags the launch with the current category read from the
 * fragment.
 */
package com.pelvetor.bookshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.BookShopMainActivity;
import com.pelvetor.bookshop.activity.BSBookDetailActivity;
import com.pelvetor.bookshop.commtools.ActivityTools;
import app.common.util.TextFormatUtils;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.fragment.BSBooksListCommenFragment;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BSBookListCommenAdapter extends BaseAdapter{
	
	private ArrayList<BookInfo> mList;
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams params;
	
	/**
	 * The list is used as given and read on every bind and every click.
	 */
	public BSBookListCommenAdapter(ArrayList<BookInfo> list,Context context,Activity mactivity) {
		this.mList=list;
		this.mContext=context;
		this.mActivity=mactivity;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each cover is one third of the screen width left after 90dp of margins, and 1.3 times as
		// tall. For example, a 1080px screen at 3x density leaves 1080 - 270 = 810px, so each
		// cover is 270px wide and 351px tall.
		int width=(BookShopMainActivity.screenWidth-TextFormatUtils.dpToPx(mContext,90.0F))/3;
		int height=width*13/10;
		params=new RelativeLayout.LayoutParams(width,height);
	}
	

	@Override
	public int getCount() {
		// Number of rows is the book count divided by three, rounded up, or 0 for a null list. For
		// example, 6 books give 2 rows and 7 books give 3.
		return mList==null?0:mList.size()%3==0?mList.size()/3:mList.size()/3+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			// Inflated once per recycled view; the holder keeps the lookups, and every cover gets
			// the shared size.
			convertView=inflater.inflate(R.layout.bs_item_book_list_commen, parent, false);
			holder.ivConver1=(ImageView) convertView.findViewById(R.id.iv_book_cover1);
			holder.ivConver1.setLayoutParams(params);
			holder.ivConver2=(ImageView) convertView.findViewById(R.id.iv_book_cover2);
			holder.ivConver2.setLayoutParams(params);
			holder.ivConver3=(ImageView) convertView.findViewById(R.id.iv_book_cover3);
			holder.ivConver3.setLayoutParams(params);
			
			holder.tvTitle1=(TextView) convertView.findViewById(R.id.tv_title1);
			holder.tvTitle2=(TextView) convertView.findViewById(R.id.tv_title2);
			holder.tvTitle3=(TextView) convertView.findViewById(R.id.tv_title3);
			holder.tvAuthor1=(TextView) convertView.findViewById(R.id.tv_author1);
			holder.tvAuthor2=(TextView) convertView.findViewById(R.id.tv_author2);
			holder.tvAuthor3=(TextView) convertView.findViewById(R.id.tv_author3);
			holder.tvPrice1=(TextView) convertView.findViewById(R.id.tv_price1);
			holder.tvPrice2=(TextView) convertView.findViewById(R.id.tv_price2);
			holder.tvPrice3=(TextView) convertView.findViewById(R.id.tv_price3);
			holder.rlBook1=(RelativeLayout) convertView.findViewById(R.id.rl_book1);
			holder.rlBook2=(RelativeLayout) convertView.findViewById(R.id.rl_book2);
			holder.rlBook3=(RelativeLayout) convertView.findViewById(R.id.rl_book3);
			holder.ivCornerLogo1 = (ImageView) convertView.findViewById(R.id.iv_right_corner_logo1);
			holder.ivCornerLogo2 = (ImageView) convertView.findViewById(R.id.iv_right_corner_logo2);
			holder.ivCornerLogo3 = (ImageView) convertView.findViewById(R.id.iv_right_corner_logo3);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The first slot is always filled, because getCount guarantees index position*3 exists.
		final BookInfo bookInfo1=mList.get(position*3);
		holder.rlBook1.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(bookInfo1.getCover_url(), holder.ivConver1, ImageLoaderProperity.bookDocumentImageOptions);
		holder.tvTitle1.setText(bookInfo1.getTitle());
		holder.tvAuthor1.setText(bookInfo1.getAuthor()+" 著");
		// Pay mode "1" shows the label text and any other mode clears it, so a recycled row never
		// keeps a previous book's label. Only mode "4" shows the corner logo.
		if (bookInfo1.getPay_mode().equals("1")){
			holder.tvPrice1.setText("免费");
		}else{
			holder.tvPrice1.setText("");
		}
		if(bookInfo1.getPay_mode().equals("4")){
			holder.ivCornerLogo1.setVisibility(View.VISIBLE);
		}else{
			holder.ivCornerLogo1.setVisibility(View.GONE);
		}
		
		// Checks that index position*3+1 exists. For example, with 7 books, row 2 starts at index
		// 6, and 8 <= 7 fails, so slots 2 and 3 are hidden.
		if(position*3+2<=mList.size()){
			holder.rlBook2.setVisibility(View.VISIBLE);
			final BookInfo bookInfo2=mList.get(position*3+1);
			ImageLoader.getInstance().displayImage(bookInfo2.getCover_url(), holder.ivConver2, ImageLoaderProperity.bookDocumentImageOptions);
			holder.tvTitle2.setText(bookInfo2.getTitle());
			holder.tvAuthor2.setText(bookInfo2.getAuthor()+" 著");
			if (bookInfo2.getPay_mode().equals("1")){
				holder.tvPrice2.setText("免费");
			}else{
				holder.tvPrice2.setText("");
			}
			if(bookInfo2.getPay_mode().equals("4")){
				holder.ivCornerLogo2.setVisibility(View.VISIBLE);
			}else{
				holder.ivCornerLogo2.setVisibility(View.GONE);
			}
		}else{
			// INVISIBLE rather than GONE keeps the empty slot's space, so the covers in a short
			// last row stay in their columns.
			holder.rlBook2.setVisibility(View.INVISIBLE);
		}
		if(position*3+3<=mList.size()){
			holder.rlBook3.setVisibility(View.VISIBLE);
			final BookInfo bookInfo3=mList.get(position*3+2);
			ImageLoader.getInstance().displayImage(bookInfo3.getCover_url(), holder.ivConver3, ImageLoaderProperity.bookDocumentImageOptions);
			holder.tvTitle3.setText(bookInfo3.getTitle());
			holder.tvAuthor3.setText(bookInfo3.getAuthor()+" 著");
			if (bookInfo3.getPay_mode().equals("1")){
				holder.tvPrice3.setText("免费");
			}else{
				holder.tvPrice3.setText("");
			}
			if(bookInfo3.getPay_mode().equals("4")){
				holder.ivCornerLogo3.setVisibility(View.VISIBLE);
			}else{
				holder.ivCornerLogo3.setVisibility(View.GONE);
			}
		}else{
			holder.rlBook3.setVisibility(View.INVISIBLE);
		}
		
		// Listeners are set again on every bind because recycled views move between rows. Each
		// listener captures this call's position and looks up the book when it is clicked.
		holder.rlBook1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,BSBookDetailActivity.class);
				statisticsFunction(BSBooksListCommenFragment.categoryId,intent);
				intent.putExtra("book_id", mList.get(position*3).getBook_id());
				ActivityTools.startCustomActivity(intent, mActivity);
			}
		});
		holder.rlBook2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,BSBookDetailActivity.class);
				statisticsFunction(BSBooksListCommenFragment.categoryId,intent);
				intent.putExtra("book_id", mList.get(position*3+1).getBook_id());
				ActivityTools.startCustomActivity(intent, mActivity);
			}
		});
		holder.rlBook3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,BSBookDetailActivity.class);
				statisticsFunction(BSBooksListCommenFragment.categoryId,intent);
				intent.putExtra("book_id", mList.get(position*3+2).getBook_id());
				ActivityTools.startCustomActivity(intent, mActivity);
			}
		});
		return convertView;
	}
	
	/**
	 * Maps the category id to a come_from extra; an id outside the listed cases adds nothing.
	 * categoryId must parse as an integer, or Integer.parseInt throws NumberFormatException.
	 */
	private void statisticsFunction(String categoryId,Intent intent) {
		int iCategoryId = Integer.parseInt(categoryId);
		switch (iCategoryId) {
		case -2:
			// 编辑推荐
			intent.putExtra("come_from", "editor_recommend");
			break;
		case 1:
			// 小说
			intent.putExtra("come_from", "book_xs");
			break;
		case 2:
			// 经管
			intent.putExtra("come_from", "book_jg");
			break;
		case 3:
			// 社会
			intent.putExtra("come_from", "book_sh");
			break;
		case 4:
			// 生科
			intent.putExtra("come_from", "book_sk");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Holds the views of the three slots of one row, numbered by column, so that rebinding a row
	 * skips the view lookups.
	 */
	public class ViewHolder {
		ImageView ivConver1;
		ImageView ivConver2;
		ImageView ivConver3;
		RelativeLayout rlBook1;
		RelativeLayout rlBook2;
		RelativeLayout rlBook3;
		TextView tvTitle1;
		TextView tvAuthor1;
		TextView tvPrice1;
		TextView tvTitle2;
		TextView tvAuthor2;
		TextView tvPrice2;
		TextView tvTitle3;
		TextView tvAuthor3;
		TextView tvPrice3;
		ImageView ivCornerLogo1;
		ImageView ivCornerLogo2;
		ImageView ivCornerLogo3;
	}

}
