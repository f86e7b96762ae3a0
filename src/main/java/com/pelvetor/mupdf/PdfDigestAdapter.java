/*
 * Supplies the rows of a swipe-menu list view from a list of DigestPDF entries. Each row shows a
 * color icon, the formatted modification time, the content, and the note only when it has one. The
 * constructor adds a single left-swipe delete item to the list view. Tapping it deletes the entry
 * through DigestPDF.DAOOpearator, removes it from the same list object passed in, refreshes the
 * rows and reports when the list has become empty.
 */
package com.pelvetor.mupdf;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import menu.Menu2;
import menu.MenuCreator;
import menu.MenuItem;

public class PdfDigestAdapter extends BaseAdapter {

	private Context mContext;
	private SwipeMenuListView mSwipeLv;
	private LayoutInflater mInflater;
	private List<DigestPDF> data;
	private DateFormat df;
	/**
	 * Set this through setDataEmptyListener before the last row can be deleted, because the delete
	 * handler calls it without a null check.
	 */
	private ThumbActivity.OnDataEmptyListener mDataEmptyListener;
	public PdfDigestAdapter(Context context,SwipeMenuListView lv,List<DigestPDF> data) {
		
		this.mContext = context;
		this.mSwipeLv = lv;
		this.data = data;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Formats modifyTime, taken as epoch milliseconds, in 24-hour form with seconds.
		this.df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		initSwipeMenuLv();
	}
	
	/**
	 * With a null list view, no menu or delete handling is installed and the adapter only renders
	 * rows.
	 */
	private void initSwipeMenuLv() {
		if (mSwipeLv == null) {
			return;
		}
		mSwipeLv.setMenuCreator(new MenuCreator() {

			@Override
			public void create(Menu2 menu) {
				
				MenuItem deleteItem = new MenuItem(mContext);
				deleteItem.setActiveIcon(new ColorDrawable(Color.rgb(217,63,37)));
				deleteItem.setFlags(AppUtils.dpToPxValue(90.0F));
				deleteItem.setIconResource(R.drawable.menu_ic_del);
				menu.addItem(deleteItem);
			}

		});

		mSwipeLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, Menu2 menu, int index) {
				// Index 0 is the only item the menu creator adds, which is the delete entry. The
				// entry is read before data.remove so that position still points at the tapped
				// row. The row is also deleted from storage before the view refreshes.
				if (index == 0) {
					DigestPDF digest = data.get(position);
					DigestPDF.DAOOpearator.deletePDFDigestLocal(digest);
					data.remove(position);
					notifyDataSetChanged();
					// The listener fires only on the delete that leaves the list with zero rows.
					if (data.size() == 0) {
						mDataEmptyListener.onDataEmpty();
					}
				}
				return false;
			}
		});
		mSwipeLv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
	}


	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.digest_item, parent,false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_label);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_note);
			holder.tv_noteContent = (TextView) convertView.findViewById(R.id.tv_annotcontent);
			holder.v_noteContainer = convertView.findViewById(R.id.v_AnnotContainer);
		}
		
		DigestPDF digest = data.get(position);
		
		// Matches plain RGB values with no alpha byte, so a color carrying alpha falls through to
		// the default. For example, 0x31859B picks the blue icon, and any unmatched value gets the
		// red icon, as 0xFC3E39 does.
		switch (digest.lineColor) {
		case 0x31859B:
			holder.iv_icon.setImageResource(R.drawable.digest_ic_blue);
			break;
		case 0x789440:
			holder.iv_icon.setImageResource(R.drawable.digest_ic_green);
			break;
		case 0xB91A69:
			holder.iv_icon.setImageResource(R.drawable.digest_ic_purple);
			break;
		case 0xEA700D:
			holder.iv_icon.setImageResource(R.drawable.digest_ic_yellow);
			break;
		case 0xFC3E39:
			holder.iv_icon.setImageResource(R.drawable.digest_ic_red);
			break;
		default:
			holder.iv_icon.setImageResource(R.drawable.digest_ic_red);
			break;
		}
		
		holder.tv_date.setText(df.format(new Date(digest.modifyTime)));
		holder.tv_content.setText(digest.content);
		holder.tv_noteContent.setText(digest.noteContent);
		// Visibility is set in both branches because recycled row views keep the state of their
		// previous row. A null or empty note hides the container.
		if (TextUtils.isEmpty(digest.noteContent)) {
			holder.v_noteContainer.setVisibility(View.GONE);
		} else {
			holder.v_noteContainer.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * The private constructor means holders are created only inside this adapter.
	 */
	public static class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_date;
		public TextView tv_content;
		public TextView tv_noteContent;
		public View	v_noteContainer;

		private ViewHolder() {}
	}
	
	public void setDataEmptyListener(ThumbActivity.OnDataEmptyListener listener) {
		mDataEmptyListener = listener;
	}
}
