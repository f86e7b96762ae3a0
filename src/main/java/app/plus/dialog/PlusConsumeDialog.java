/*
 * Shows a Plus membership savings summary and offers renewal. showDialog displays the dialog, sets
 * up its views and calls loadData, which shows a loading indicator and requests the consume list.
 * The response arrives on the main thread, where bindData fills in the savings text and one row
 * per consume record. An API error shows a toast and closes the dialog, and the renew button
 * closes the dialog, logs an analytics event and opens the products screen.
 */
package app.plus.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.plusvip.activity.PlusVipProductsActivity;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.network.entity.PlusConsumeInfoDTO;
import com.pelvetor.network.entity.PlusConsumeListDTO;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;

import api.ApiClient;
import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.network.api.PlusMemberApi;
import app.rx.BaseObserver;
import app.share.DocinRemoteHelper;
import app.statistics.AnalyticsEvents;
import util.AppContext;
import util.DiscountTextFormatter;
import util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlusConsumeDialog implements View.OnClickListener {
    public final AlertDialog dialog;
    public final Activity activity;
    public CircleImageView avatar;
    public TextView savingHint;
    public TextView savedAmountText;
    public TextView surpassText;
    public LinearLayout consumeContainer;
    /**
     * Created on the first loadData call and reused after that.
     */
    public LoadingDialog loadingDialog;

    public PlusConsumeDialog(Activity activity) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity).create();
    }


    public final void showDialog() {
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_plus_consume);
            window.setWindowAnimations(R.style.DialogAnimationStyle);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            initViews(window);
            loadData();
        }
    }

    public final void bindData(PlusConsumeListDTO consumeListDTO) {
        UserAccountManager manager = new UserAccountManager(AppContext.getContext());
        // The avatar and the personal greeting are set only when syncUserInfo succeeds, and the
        // avatar only when a cached bitmap exists. The saved amount, the percentage and the rows
        // are filled either way.
        if (manager.syncUserInfo()) {
            Bitmap bitmap = DocinRemoteHelper.loadCachedBitmap(manager.userName, manager.userNickname);
            if (bitmap != null) {
                avatar.setImageBitmap(bitmap);
            }
            // The stored mail is decrypted with the shared desKey before it is shown in the
            // greeting.
            String email = CloudSettings.desKey.decrypt(manager.userMail);
            savingHint.setText("亲爱的" + email + "，自您" + consumeListDTO.getPlus_start_date() + "成为Plus会员后，已为您节省：");
        }
        savedAmountText.setText(DiscountTextFormatter.formatSavedAmount(consumeListDTO.getSaved_amount()) + "元");
        surpassText.setText("已超越" + consumeListDTO.getSurpass_user_pct() + "%的用户");

        List<PlusConsumeInfoDTO> consumeList = consumeListDTO.getConsume_list();
        int consumeSize = consumeList.size();
        // Rows are added only when the container holds fewer children than there are records, and
        // then one row is appended for every record. For example, 0 children and 3 records give 3
        // rows; a second bind with 3 records adds none.
        if (consumeContainer.getChildCount() < consumeSize) {
            for (int i = 0; i < consumeSize; i++) {
                // With a null parent, the root layout attributes of item_plus_consume are not
                // applied; addView supplies the layout params instead.
                View item = LayoutInflater.from(activity).inflate(R.layout.item_plus_consume, null);
                TextView title = (TextView) item.findViewById(R.id.tv_title);
                TextView time = (TextView) item.findViewById(R.id.tv_time);
                TextView value = (TextView) item.findViewById(R.id.tv_value);
                PlusConsumeInfoDTO consumeInfoDTO = consumeList.get(i);
                title.setText(consumeInfoDTO.getTitle());
                time.setText(consumeInfoDTO.getDesc());
                value.setText(DiscountTextFormatter.formatTotalAmount(consumeInfoDTO.getTotal_amount()) + "元");
                consumeContainer.addView(item);
            }
        }
    }

    public final void loadData() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, "正在加载...");
        }
        loadingDialog.show();
        String url = BookStoreApi.getInstance().buildPlusConsumeListRequest();
        // The request runs on a new thread and its result is observed on the main thread, so both
        // callbacks can update views directly.
        ApiClient.getInstance().getRetrofit().create(PlusMemberApi.class).fetchConsumeList(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PlusConsumeListDTO>() {
                    @Override
                    public void onSuccess(PlusConsumeListDTO plusCouponGiveDTO) {
                        // The loading indicator is dismissed in both callbacks, before binding the
                        // data or closing the dialog.
                        loadingDialog.dismiss();
                        bindData(plusCouponGiveDTO);
                    }

                    @Override
                    public void onApiError(String code, PlusConsumeListDTO data) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast("获取数据失败");
                        dialog.cancel();
                    }
                });
    }

    public final void initViews(Window window) {
        avatar = (CircleImageView) window.findViewById(R.id.avatar);
        savingHint = (TextView) window.findViewById(R.id.tv_hint);
        savedAmountText = (TextView) window.findViewById(R.id.tv_money);
        surpassText = (TextView) window.findViewById(R.id.tv_surpass);
        consumeContainer = (LinearLayout) window.findViewById(R.id.ll_consume_container);
        View imgClose = window.findViewById(R.id.img_close);
        imgClose.setOnClickListener(this);
        View actionButton = window.findViewById(R.id.tv_renew);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                dialog.cancel();
                break;
            case R.id.tv_renew:
                // Closes the dialog first, then logs the event and starts the products screen with
                // an animated transition.
                dialog.cancel();
                AnalyticsEvents.onEvent(activity, "Y_PlusVip_Renew_Enter_Calculator_Renew_Click", "Plus续费入口-计算器续费点击");
                Intent intent = new Intent(activity, PlusVipProductsActivity.class);
                ActivityTransition.startActivityAnimated(intent, activity);
                break;
        }
    }
}
