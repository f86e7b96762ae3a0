/*
 * Fills the product grid shown inside the user row, with one cell per MonthlyProduct that loads
 * the product's image URL through ImageLoader. The list is held by reference, so changes to it
 * appear after notifyDataSetChanged.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.model3.MonthlyProduct;
import image.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class BSMonthProductsListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    private List<MonthlyProduct> mList;
    private Context mContext;

    public BSMonthProductsListAdapter(ArrayList<MonthlyProduct> list, Context _mContext) {
        this.mList = list;
        this.mContext = _mContext;
        this.inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getView is never asked for a position.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list returns a fresh empty MonthlyProduct instead of null. Otherwise the position
        // must be within the list's range.
        return mList == null ? new MonthlyProduct() : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CoverHolder holder;
        // A new cell inflates its layout and stores a CoverHolder in its tag; a recycled cell
        // reads that holder back.
        if (convertView == null) {
            holder = new CoverHolder();
            convertView = inflater.inflate(R.layout.docin_recharge_product_grid_item, parent, false);
            holder.coverView = (ImageView) convertView
                    .findViewById(R.id.docin_charge_product_cover_img);
            convertView.setTag(holder);
        } else {
            holder = (CoverHolder) convertView.getTag();
        }
        MonthlyProduct product = mList.get(position);
        String url = product.getImage_url();
        ImageLoader.getInstance().displayImage(url,
                holder.coverView, ImageOptions.articleOptions);
        return convertView;
    }

    public class CoverHolder {
        public ImageView coverView;
    }
}
