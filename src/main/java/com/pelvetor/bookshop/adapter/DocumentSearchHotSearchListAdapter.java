/*
 * Binds a list of DocumentDetail items to simple rows showing a format icon and the title. Rows
 * are recycled through a ViewHolder kept in the view's tag. getItem and getCount accept a null or
 * empty list, returning null and 0.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

import app.model3.Document;
import app.model3.DocumentDetail;

import java.util.ArrayList;

public class DocumentSearchHotSearchListAdapter extends BaseAdapter {

    private ArrayList<DocumentDetail> documentList;

    private LayoutInflater inflater;

    private Context mContext;

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public ImageView icon;
        public TextView title;
    }

    public DocumentSearchHotSearchListAdapter(ArrayList<DocumentDetail> documentList,
                                              final Context mContext) {
        this.documentList = documentList;
        this.mContext = mContext;
        this.inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated and looked up only when no recycled row is given.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(
                    R.layout.list_item_document_search_hot_search, null);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Typed as Document, which DocumentDetail must extend for this assignment to compile.
        final Document document = getItem(position);
        // Lower-cased so letter case does not matter. Formats outside txt, pdf, Word, Excel and
        // PowerPoint show no icon.
        String format = document.getFormat().toLowerCase();
        if (format.equals("txt")) {
            holder.icon.setImageResource(R.drawable.search_item_format_txt);
        } else if (format.equals("pdf")) {
            holder.icon.setImageResource(R.drawable.search_item_format_pdf);
        } else if (format.equals("doc") || format.equals("docx")) {
            holder.icon.setImageResource(R.drawable.search_item_format_word);
        } else if (format.equals("xls") || format.equals("xlsx")) {
            holder.icon.setImageResource(R.drawable.search_item_format_excel);
        } else if (format.equals("ppt") || format.equals("pptx")) {
            holder.icon.setImageResource(R.drawable.search_item_format_ppt);
        } else {
            // Clearing matters because a recycled row would otherwise keep the previous item's
            // icon.
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(document.getTitle());
        return view;
    }

    @Override
    public DocumentDetail getItem(int position) {
        // Returns null for a null or empty list and for any position outside 0 to size minus 1;
        // with a 3-item list, position 3 gives null.
        if (documentList != null && documentList.size() > 0) {
            if (position >= 0 && position < documentList.size()) {
                return documentList.get(position);
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        // 0 for a null list, matching getItem's null handling.
        return (documentList != null) ? documentList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
