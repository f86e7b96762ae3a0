/*
 * Builds each pay-method cell in code as a vertical stack of logo, name and promotion text, held
 * in a holder on the tag. The constructor works out the buy type once from the pay purpose. Each
 * bind then pairs it with the option's recharge type as the key for a promotion lookup in
 * PayActivityManager. Because that lookup runs on every bind, promotions that change while the
 * grid is shown appear once the cells are bound again.
 */
package com.pelvetor.bookshop.charge.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvetor.bookshop.charge.ThirdPayHelper.PayPurpose;

import java.util.ArrayList;

import app.config.PayActivity;
import app.model3.RechargeOption;
import image.ImageOptions;
import pay.PayActivityManager;

/**
 * Grid of the pay methods of RechargeModeActivity: logo, name, the server's discount text and the
 * pay promotion that PayActivityManager holds for the purpose's buy type.
 */
public class RechargeModeAdapter extends BaseAdapter {

    private final ArrayList<RechargeOption> options;
    private final Context context;
    /**
     * Fixed for the adapter's life, so a different pay purpose needs a new adapter.
     */
    private final int buyType;

    public RechargeModeAdapter(ArrayList<RechargeOption> options, Context context, PayPurpose payPurpose) {
        this.options = options;
        this.context = context;
        this.buyType = buyTypeOf(payPurpose);
    }

    /** The PayActivity buy type of a pay purpose: a monthly package or a recharge. */
    static int buyTypeOf(PayPurpose payPurpose) {
        if (payPurpose == PayPurpose.BuyMonth) {
            return PayActivity.BUY_TYPE_MONTH;
        }
        if (payPurpose == PayPurpose.BuyPlusVip) {
            return PayActivity.BUY_TYPE_PLUS;
        }
        return PayActivity.BUY_TYPE_RECHARGE;
    }

    @Override
    public int getCount() {
        // The options list must be non-null, since its size is read directly.
        return options.size();
    }

    @Override
    public RechargeOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // This is 10 dp of padding: at density 2.0 it comes to 20 px.
            int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(pad, pad, pad, pad);
            holder = new ViewHolder();
            holder.logo = new ImageView(context);
            cell.addView(holder.logo);
            holder.title = new TextView(context);
            holder.title.setGravity(Gravity.CENTER);
            cell.addView(holder.title);
            holder.promotion = new TextView(context);
            holder.promotion.setGravity(Gravity.CENTER);
            cell.addView(holder.promotion);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeOption option = options.get(position);
        holder.title.setText(option.getTitle());
        // A remote logo wins; without one the bundled drawable of the pay type is shown.
        if (TextUtils.isEmpty(option.logoUrl)) {
            holder.logo.setImageResource(option.getResourceId());
        } else {
            ImageLoader.getInstance().displayImage(option.logoUrl, holder.logo, ImageOptions.iconOptions);
        }
        // The next line handles the case where this returns no activity for the buy-type and
        // recharge-type pair.
        PayActivity activity = PayActivityManager.getInstance().getPayActivity(buyType, option.getRechargeType());
        // A non-empty activity name comes first, then the server's discount text if the option is
        // marked as discounted, and otherwise nothing. For example, an option with isDiscount true
        // and no held activity shows its discountDesc. With isDiscount false it shows no
        // promotion.
        String promotion = activity != null && !TextUtils.isEmpty(activity.getActivity_name())
                ? activity.getActivity_name() : (option.isDiscount ? option.discountDesc : null);
        holder.promotion.setText(promotion);
        // Set on every bind because cells are recycled. GONE lets a cell without a promotion
        // shrink instead of keeping a blank line.
        holder.promotion.setVisibility(TextUtils.isEmpty(promotion) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        ImageView logo;
        TextView title;
        TextView promotion;
    }
}
