/*
 * Binds VipProduct entries to list rows. Each row shows the price with a "豆点" suffix, the product
 * name, and an image loaded from the product's URL through the Universal Image Loader singleton.
 * getCount and getItem accept a null list. getView recycles rows through a ViewHolder stored in
 * the view tag.
 */
package com.pelvetor.bookshop.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.model3.VipProduct;

public class VipProductAdapter extends BaseAdapter {

    /**
     * Holds VipProduct items despite its name; kept by reference and may be null, which makes
     * getCount return 0.
     */
    private ArrayList<VipProduct> rechargeList;
    private Context mContext;
    private LayoutInflater inflater;

    public VipProductAdapter(ArrayList<VipProduct> rechargeList, Context context) {
        this.rechargeList = rechargeList;
        this.mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position) {
        // Null or empty lists and positions outside 0..size-1 give null instead of an exception.
        if (rechargeList != null && rechargeList.size() > 0) {
            if (position >= 0 && position < rechargeList.size()) {
                return rechargeList.get(position);
            } else
                return null;
        } else
            return null;
    }

    /**
     * 使用ViewHolder加载所有子项，避免重复的findViewById
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Only a freshly inflated row runs findViewById; its three views are stored in the holder
        // and set as the tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_vip_product, null);
            holder.tvMoneyHint = (TextView) view.findViewById(R.id.tv_money_hint);
            holder.ivProductIntroduce = (ImageView) view.findViewById(R.id.iv_product_introduce);
            holder.tvVipMonths = (TextView) view.findViewById(R.id.tv_vip_months);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Reads the list directly without the range checks that getItem applies.
        final VipProduct item = rechargeList.get(position);//得到每个子项的具体对象
        // getPrice is concatenated as-is, e.g. price 30 shows "30豆点". tvVipMonths receives getName
        // unchanged, with no month count computed here.
        holder.tvMoneyHint.setText(item.getPrice()+"豆点");
        holder.tvVipMonths.setText(item.getName());
        // Called on every bind, recycled rows included, so the ImageView is pointed at the current
        // item's URL. The ImageLoader singleton must be configured before the first row is bound.
        ImageLoader.getInstance().displayImage(item.getImage_url(), holder.ivProductIntroduce);
        return view;
    }

    @Override
    public int getCount() {
        return rechargeList != null ? rechargeList.size() : 0;
    }   //得到总记录条数

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    /**
     * 相当于Item View 的Cache
     */
    public static class ViewHolder {
        /**
         * Cached per inflated row so rebinding skips view lookups.
         */
        public TextView  tvMoneyHint, tvVipMonths;
        public ImageView ivProductIntroduce;
    }
}
