package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

import app.util.SearchHistory;

/**
 * Drop-down of the search box: one row per history keyword, then a last row that clears the
 * history. A tap reports CUSTOM with the keyword's position, or CLEAR with position == count of
 * keywords. The history is shown whatever is typed, so the filter keeps every row.
 */
public class SearchHisAdapter extends BaseAdapter implements Filterable {

    public interface ClickListener {
        enum ClickAction {
            CUSTOM, CLEAR
        }

        void onHistoryAction(View v, ClickAction action, int position);
    }

    private final Context context;
    private final List<String> history;
    private ClickListener clickListener;

    public SearchHisAdapter(Context context, List<String> history, SearchHistory.SearchType searchType) {
        this.context = context;
        this.history = history;
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        // The clear row is shown only when there is something to clear.
        return history.isEmpty() ? 0 : history.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < history.size() ? history.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        final boolean clearRow = position >= history.size();
        row.setText(clearRow ? "清除搜索记录" : history.get(position));
        row.setGravity(clearRow ? Gravity.CENTER : Gravity.CENTER_VERTICAL | Gravity.START);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onHistoryAction(v,
                            clearRow ? ClickListener.ClickAction.CLEAR : ClickListener.ClickAction.CUSTOM, position);
                }
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = history;
                results.count = history.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
