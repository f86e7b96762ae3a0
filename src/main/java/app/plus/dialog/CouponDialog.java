/*
 * Shows a coupon picker in an AlertDialog and passes either the chosen coupon or a click on the
 * action button to a CouponChooseListener. showDialog shows the dialog, fills its window with the
 * layout, looks up the views in initViews and then binds the data, so bindCoupons relies on
 * initViews having run. When there are coupons, the list and action button are shown; when there
 * are none, a message replaces them.
 */
package app.plus.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.pelvetor.bookshop.plusvip.adapter.DiscountCouponListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.entity.PlusCouponListDTO;
import com.pelvetor.network.entity.PlusDocCouponDTO;

import java.util.ArrayList;
import java.util.List;

public class CouponDialog implements View.OnClickListener {
    public final AlertDialog dialog;
    public TextView emptyText;
    public TextView actionButton;
    /**
     * Backing list for the adapter, cleared and refilled on each bind. The item click handler
     * reads from it by position.
     */
    public ArrayList<PlusDocCouponDTO> coupons = new ArrayList<>();
    public RefreshListView couponList;
    public CouponChooseListener listener;

    public CouponDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity).create();
    }

    public final void showDialog(PlusCouponListDTO couponListData) {
        // show() comes first so that getWindow() returns the window that setContentView then
        // fills.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_old_vip_coupon);
            window.setWindowAnimations(R.style.DialogAnimationStyle);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            // The back key closes the dialog, but a tap outside it does not.
            dialog.setCanceledOnTouchOutside(false);
            initViews(window);
            bindCoupons(couponListData);
        }
    }

    public final void bindCoupons(PlusCouponListDTO couponData) {
        // A null couponData or a null coupon list is treated as empty.
        List<PlusDocCouponDTO> couponList = couponData != null ? couponData.getCoupon_list() : null;
        if (couponList != null && couponList.size() > 0) {
            this.couponList.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            coupons.clear();
            coupons.addAll(couponList);
            DiscountCouponListAdapter discountCouponListAdapter = new DiscountCouponListAdapter(coupons, "VALID", "TYPE_DIALOG");
            this.couponList.setAdapter(discountCouponListAdapter);
            this.couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (coupons.size() > 0) {
                        // The clicked position is reduced by one before indexing, so position 1
                        // selects the first coupon. The dialog closes after every item click,
                        // whether or not a listener is set.
                        PlusDocCouponDTO item = coupons.get(position - 1);
                        if (null != listener) {
                            listener.onCouponSelected(item);
                        }
                    }
                    dialog.cancel();
                }
            });
        } else {
            this.couponList.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            // Without an issue date the message is centred. With one it is left-aligned and names
            // the date the new coupons take effect.
            String issueDate = couponData != null ? couponData.getIssue_coupon_date() : "";
            if (TextUtils.isEmpty(issueDate)) {
                emptyText.setGravity(Gravity.CENTER);
                emptyText.setText("您的会员折扣券已用尽。");
            } else {
                emptyText.setGravity(Gravity.LEFT);
                emptyText.setText("您的会员折扣券已用尽，新的折扣券将在" + issueDate + "生效。");
            }
        }
    }

    public final void initViews(Window window) {
        FrameLayout container = (FrameLayout) window.findViewById(R.id.container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        // The list area is half the portrait screen height, truncated to whole pixels; for
        // example, 1921 gives 960. The cast expects the container's parent to be a LinearLayout.
        layoutParams.height = (int) (AppUtils.getPortraitHeight() * 0.5f);
        container.setLayoutParams(layoutParams);
        couponList = (RefreshListView) window.findViewById(R.id.listView);
        emptyText = (TextView) window.findViewById(R.id.empty_tip);
        actionButton = (TextView) window.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
        View close = window.findViewById(R.id.img_close);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dialog.cancel();
                break;
            case R.id.action_button:
                // The dialog closes before onUse is called.
                dialog.cancel();
                if (null != listener) {
                    listener.onUse();
                }
                break;
        }
    }

    public void setOnCouponChooseListener(CouponChooseListener listener) {
        this.listener = listener;
    }

    public interface CouponChooseListener {
        void onUse();

        void onCouponSelected(PlusDocCouponDTO couponDTO);
    }
}
