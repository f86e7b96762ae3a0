/*
 * Binds a list of PresentRecord entries to list rows. Each row shows the amount between a "赠送"
 * prefix and a "豆点" suffix, an optional description, the record time, and the expiry date. It
 * follows the recharge record adapter: getCount and getItem accept a null list, and getView
 * recycles rows through a ViewHolder kept in the view tag.
 */
package com.pelvetor.bookshop.charge.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.model3.PresentRecord;

public class RechargeRecordVoucherAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. It may be null, in which case getCount returns 0 and getView
     * is not reached.
     */
    private ArrayList<PresentRecord> vouchers;
    private Context mContext;
    private LayoutInflater inflater;

    public RechargeRecordVoucherAdapter(ArrayList<PresentRecord> vouchers, Context context) {
        this.vouchers = vouchers;
        this.mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing for a null or empty list or an out-of-range position;
        // e.g. position -1 or position 5 of a 5-item list gives null.
        if (vouchers != null && vouchers.size() > 0) {
            if (position >= 0 && position < vouchers.size()) {
                return vouchers.get(position);
            } else
                return null;
        } else
            return null;
    }

    /**
     * 使用ViewHolder加载所有子项，避免重复的findViewById
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // New rows are inflated with a null parent, which the InflateParams suppression covers.
        // Views are looked up once here and cached in the holder; recycled rows get their holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_recharge_record_voucher, null);
            holder.tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            holder.tvManner = (TextView) view.findViewById(R.id.tv_manner);
            holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
            holder.tvValidity = (TextView) view.findViewById(R.id.tv_validity);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Indexes directly, unlike getItem, so it depends on positions staying below getCount.
        final PresentRecord item = vouchers.get(position);//得到每个子项的具体对象

        String type = item.getPresent_desc();
        int amount = item.getAmount();
        // Amount 20 with a description gives "赠送20豆点   |  " plus the description in tvManner.
        // Without one, tvManner is cleared so a reused row shows no stale text.
        if (!TextUtils.isEmpty(type)) {
            holder.tvAmount.setText("赠送" + amount + "豆点" + "   |  ");
            holder.tvManner.setText(type);
        } else {
            holder.tvAmount.setText("赠送" + amount + "豆点");
            holder.tvManner.setText("");
        }
        Date tempDate = new Date(item.getDate());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String timeString = sdf.format(tempDate);
        holder.tvDate.setText(timeString);
        // getExpiry_date is read as epoch milliseconds like getDate, but only the yyyy-MM-dd day
        // part is shown, in the default time zone.
        Date tempDateExpire = new Date(item.getExpiry_date());
        SimpleDateFormat sdfExpiry = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String timeStringExpire = sdfExpiry.format(tempDateExpire);
        holder.tvValidity.setText(timeStringExpire);
        return view;
    }

    @Override
    public int getCount() {
        return vouchers != null ? vouchers.size() : 0;
    }   //得到总记录条数

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids are not stable when the list changes.
        return position;
    }

    /**
     * 相当于Item View 的Cache
     */
    public static class ViewHolder {
        /**
         * Filled once per inflated row; tvValidity receives the formatted expiry date.
         */
        public TextView tvAmount, tvManner, tvDate, tvValidity;
    }
}
