/*
 * Fills list rows from a list of albums, showing cover, title, intro, track count, completion
 * status and a play count. getView inflates a row only when no recycled view is offered. It keeps
 * the row's subviews in a holder stored as the view tag, so recycled rows skip the lookups. A null
 * list is reported as zero rows.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import image.ImageOptions;
import com.pelvetor.bookshop.launch.FormatUtils;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

// 专辑分类列表
public class AlbumCategoryListAdapter extends BaseAdapter {
    private List<Album> mList;
    private LayoutInflater inflater;
    private Context mContext;

    public AlbumCategoryListAdapter(List<Album> list, Context context) {
        mList = list;
        mContext = context;
        // The inflater comes from the given context and is reused for every row.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked to index into it.
        return null == mList ? 0 : mList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumCategoryViewHolder holder = null;
        // A new row is built only when there is no view to recycle. Otherwise the holder saved in
        // the tag supplies the subviews.
        if (null == convertView) {
            holder = new AlbumCategoryViewHolder();
            convertView = inflater.inflate(R.layout.bs_item_albuminfo_category_list, parent, false);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.summary = (TextView) convertView.findViewById(R.id.tv_summary);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.author = (TextView) convertView.findViewById(R.id.tv_author);
            convertView.setTag(holder);
        } else
            holder = (AlbumCategoryViewHolder) convertView.getTag();

        Album mAlbum = mList.get(position);
        ImageLoader.getInstance().displayImage(mAlbum.getCoverUrlSmall(), holder.cover, ImageOptions.coverOptions);
        holder.title.setText(mAlbum.getAlbumTitle());
        holder.summary.setText(mAlbum.getAlbumIntro());
        holder.amount.setText("共" + mAlbum.getIncludeTrackCount() + "集");
        String temp = "";
        // Only status codes 0, 1 and 2 have labels. Any other value leaves temp empty, so the row
        // shows just the separator.
        switch (mAlbum.getIsFinished()) {
            case 0:
                temp = "未知";
                break;
            case 1:
                temp = "连载";
                break;
            case 2:
                temp = "完本";
                break;
        }
        holder.status.setText("|  " + temp);
        // Counts below 10000 are shown as they are. Larger counts are divided by 10000 and
        // formatted with one decimal plus a unit suffix, e.g. 123456 becomes 12.3456 before
        // formatDecimal is applied.
        if (mAlbum.getPlayCount() < 10000)
            holder.author.setText(mAlbum.getPlayCount() + "");
        else
            holder.author.setText(FormatUtils.formatDecimal(mAlbum.getPlayCount() * 1.0 / 10000, 1) + "万");
        return convertView;
    }

    /**
     * Holds one row's subviews so they are looked up once, when the row is inflated.
     */
    public class AlbumCategoryViewHolder {
        ImageView cover;
        TextView title;
        TextView summary;
        TextView amount;
        TextView status;
        TextView author;
    }
}
