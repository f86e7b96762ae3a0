/*
 * Adapts a list of HotBook entries to a list view, one row per entry that shows only the book name
 * from the pirate_hotbook_list_item layout. Rows are recycled: a newly inflated row stores a
 * holder as its tag, and a reused row hands that holder back before its name text is replaced.
 */
package com.pelvetor.catalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class HotBooksAdapter extends BaseAdapter {
	private ArrayList<HotBook> list;
	private LayoutInflater mInflater;
	
	
	public HotBooksAdapter(Context context,ArrayList<HotBook> fileList){
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept, not copied, so the count and rows follow its current
		// contents.
		list=fileList;
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position rather than the HotBook, so getItem gives no access to the entry
	 * itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder myHolder=new ViewHolder();
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.pirate_hotbook_list_item, null);
			convertView.setTag(myHolder);
		}else{
			myHolder=(ViewHolder)convertView.getTag();
		}
		String name=list.get(position).getName();

		myHolder.xxName=(TextView) convertView.findViewById(R.id.mass_book_name);
		myHolder.xxName.setText(name);

		return convertView;
	}
	public final class ViewHolder{
		public TextView xxName;
	}
}
