/*
 * Backs a five-row ListView on the Plus VIP purchase screen: a profile row, a row with a
 * make-up-payment banner and a horizontal package list, an auto-renew notice with a clickable
 * agreement link, a fixed list of eight perks, and server-provided notes. The constructor copies
 * the server's products into finalProducts, flags packages and preselects one. checkedPosition
 * then tracks the selection, and package clicks, renewal preselection and the open button all
 * share it. Each selection change reprices the corner label as a per-day cost. The external
 * open/renew button pays through a lazily created VipPayHelper.
 */
package com.pelvetor.bookshop.plusvip.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelvetor.bookshop.charge.ui.RechargeListActivity;
import com.pelvetor.bookshop.plusvip.dialog.PlusVipOpenDialog;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.home.DocinWebViewActivity;
import com.pelvetor.network.entity.PlusMemberInfoDTO;
import com.pelvetor.network.entity.PlusProductVTO;
import com.pelvetor.network.entity.PlusShoppingListDTO;
import com.pelvetor.network.entity.PlusVipPayDTO;
import com.pelvetor.xmly.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.account.UserAccountManager;
import app.share.DocinRemoteHelper;
import app.util.AppConfig2;
import app.util.PrefUtils;
import app.util.VerifyDialogs;
import app.model3.UserProfile;
import app.vippay.VipPayHelper;
import app.vip.VipConstants;
import app.statistics.AnalyticsEvents;
import app.cloud.CloudSettings;
import app.rx.BaseObserver;
import app.common.util.ActivityTransition;
import app.network.api.PlusMemberApi;
import app.bookstore.api.BookStoreApi;
import api.ApiClient;
import util.ToastUtil;
import util.DiscountTextFormatter;
import util.AppContext;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BSPlusVipProductsAdapter extends BaseAdapter {
    /**
     * Fixed number of rows, one per view type; getCount returns it no matter how many products or
     * notices the data holds.
     */
    private static final int ITEM_COUNT = 5;

    /**
     * Called from productsOnItemClickListener with the selected product's plus product type, so
     * the argument is a type code and not a list position.
     */
    public interface OnPlusVipProductSelectListener {
        void onProductSelected(int productIndex);
    }

    public interface PayTypeListener {
        void onPayType(String payType);
    }

    /** Shows a message that a Plus VIP order request answers with. */
    public interface MessageCallback {
        void onMessage(String message);
    }
    
    /**
     * Optional; when null, package clicks still update the selection and price label but notify
     * nobody.
     */
    private OnPlusVipProductSelectListener mOnPlusVipProductSelectListener;
    private final PlusShoppingListDTO mData;
    private final Activity mContext;

    /**
     * Button outside the list whose text switches between open and renew and whose click starts
     * payment; handlePackageData rebinds its listener on each bind.
     */
    private final TextView tvOpenPlusVip;
    /**
     * Corner label outside the list that setCheckedPricePerMonth fills with the per-day price of
     * the checked package.
     */
    private final TextView tvOpenCorner;

    private final UserAccountManager mUserController;
    /**
     * Created on the first gotoOpenPlusVip call and reused afterwards; null until then, which
     * getPlusVipPayManager returns as is.
     */
    private VipPayHelper mPlusVipPayManager;
    private final LayoutInflater inflater;

    /**
     * Single RecyclerView adapter for the package list, created on the first bind of the pay row
     * and refreshed with setNewData on later binds.
     */
    private BSPlusVipProductsListAdapter adapter = null;

    /**
     * Products in server order with the isChecked, isBest and isHandy flags reset and recomputed
     * by this class; the package list shows this same list.
     */
    private final List<PlusProductVTO> finalProducts;
    /**
     * Membership details of an existing member; stays null until setPlusMemberInfoDTO is called,
     * and renewal preselection and the expiry text are skipped while it is null.
     */
    private PlusMemberInfoDTO plusMemberInfoDTO;


    /**
     * Product type of the last purchase, or 6 when VipConstants.vipFlag is set; it picks the
     * initial selection and feeds the repeat-purchase check in gotoOpenPlusVip.
     */
    private int mLastPlusProductType;

    /**
     * Index into finalProducts of the selected package; gotoOpenPlusVip and getCurrentProductType
     * read it, so it must stay within the list bounds.
     */
    private int checkedPosition;

    public BSPlusVipProductsAdapter(Activity context, PlusShoppingListDTO data, UserAccountManager userController
            , TextView tvOpenPlusVip,TextView tvOpenCorner) {
        mContext = context;
        mData = data;
        mUserController = userController;
        this.tvOpenPlusVip = tvOpenPlusVip;
        this.tvOpenCorner = tvOpenCorner;

        inflater = LayoutInflater.from(context);
        checkedPosition = 0;
        // The last purchased type decides which package starts out checked; 0 means no previous
        // purchase and falls through to the first product below.
        mLastPlusProductType = mData.getLastPlusProductType();

        if(VipConstants.vipFlag){
            mLastPlusProductType = 6;
        }
        // Resets the shared VipConstants.typeCode to 0 each time a new adapter is built.
        VipConstants.typeCode = 0;
        finalProducts = new ArrayList<>();
        for (int i = 0; i < mData.getProducts().size(); i++) {
            PlusProductVTO productVTO = mData.getProducts().get(i);
            // Flags are cleared first because the product objects come straight from mData and may
            // carry values from an earlier adapter.
            productVTO.isChecked = false;
            productVTO.isBest = false;
            productVTO.isHandy = false;

            int productType = productVTO.getPlusProductType();

            // Type 6 is flagged as best and type 4 as handy; every other type gets neither flag.
            if(6 == productType){
                productVTO.isBest = true;
            }else if(4 == productType){
                productVTO.isHandy = true;
            }


            // Each product whose type equals the last purchased type is checked; if several share
            // that type, all are flagged and checkedPosition ends on the last of them.
            if (mLastPlusProductType == productType) {
                productVTO.isChecked = true;
                checkedPosition = i;
            }
            finalProducts.add(productVTO);
        }

        // With no previous purchase the first product is checked; checkedPosition keeps its
        // initial 0, so both point at the same item.
        if(mLastPlusProductType == 0) {
            if(finalProducts.size() > 0)
                finalProducts.get(0).isChecked = true;
        }
        // Shows the starting per-day price at once; if nothing ended up checked (a nonzero last
        // type that matches no product), the method returns without touching the label.
        setCheckedPricePerMonth();
    }

    /**
     * Returns the type of the selected package, or -1 when there are no products.
     */
    public int getCurrentProductType() {
        if(finalProducts != null && !finalProducts.isEmpty()) {
            return finalProducts.get(checkedPosition).getPlusProductType();
        }
        return -1;
    }

    @Override
    public int getCount() {
        return ITEM_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // Rows are built from adapter state rather than per-position items, so no item object is
        // exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of types getItemViewType returns, so that ListView only hands
        // getView a convertView of the matching type.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Row order is fixed: 0 profile, 1 pay and packages, 2 auto-renew notice, 3 perks, 4 and
        // beyond notes.
        if (position == 0) {
            return Type_USER_INFO;
        } else if (position == 1) {
            return Type_PAY_PRICE_AND_PACKAGE;
        } else if (position == 2) {
            return Type_BOOM_RIGHT;
        } else if (position == 3) {
            return Type_RIGHT_LIST;
        } else {
            return Type_NOTE_INFO;
        }
    }
    
    public void setOnPlusVipProductSelectListener(OnPlusVipProductSelectListener listener) {
        this.mOnPlusVipProductSelectListener = listener;
    }

    /**
     * Row view-type codes in the range 0 to 4, matching getViewTypeCount.
     */
    private final int Type_USER_INFO = 0;
    private final int Type_PAY_PRICE_AND_PACKAGE = 1;
    private final int Type_BOOM_RIGHT = 2;
    private final int Type_RIGHT_LIST = 3;
    private final int Type_NOTE_INFO = 4;

    /**
     * View-holder pattern: a new row is inflated and its child views cached in a holder stored as
     * the tag, a recycled row reuses its tag, then the row's bind method fills it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfoHolder userInfoHolder = null;
        PayPriceHolder payPriceHolder = null;
        BoomRightHolder boomRightHolder = null;
        RightListHolder rightListHolder = null;
        NoteHolder noteHolder = null;

        int itemViewType = getItemViewType(position);
        if (convertView == null) {
            if (itemViewType == Type_USER_INFO) {
                userInfoHolder = new UserInfoHolder();
                convertView = this.inflater.inflate(R.layout.bs_item_book_plus_vip_products_profile, parent, false);
                userInfoHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_user_info);
                userInfoHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civ_user_avatar);
                userInfoHolder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
                userInfoHolder.expiryText = (TextView) convertView.findViewById(R.id.tv_saved_amount);
                convertView.setTag(userInfoHolder);
            } else if (itemViewType == Type_PAY_PRICE_AND_PACKAGE) {
                payPriceHolder = new PayPriceHolder();
                convertView = this.inflater.inflate(R.layout.bs_item_book_plus_vip_products_pay, parent, false);
                payPriceHolder.payLayout = (RelativeLayout) convertView.findViewById(R.id.rl_plus_vip_pay_price);
                payPriceHolder.diffText = (TextView) convertView.findViewById(R.id.tv_plus_vip_pay_price);
                payPriceHolder.payButton = (Button) convertView.findViewById(R.id.btn_plus_vip_pay_price);
                payPriceHolder.productList = (RecyclerView) convertView.findViewById(R.id.rv_packages);
                convertView.setTag(payPriceHolder);
            } else if (itemViewType == Type_BOOM_RIGHT) {
                boomRightHolder = new BoomRightHolder();
                convertView = this.inflater.inflate(R.layout.bs_item_book_plus_vip_autorenew, parent, false);
                boomRightHolder.root = convertView.findViewById(R.id.contentView);
                convertView.setTag(boomRightHolder);
            } else if (itemViewType == Type_RIGHT_LIST) {
                rightListHolder = new RightListHolder();
                convertView = this.inflater.inflate(R.layout.bs_item_book_plus_vip_products_rights, parent, false);
                rightListHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                rightListHolder.divider = convertView.findViewById(R.id.contentView);
                convertView.setTag(rightListHolder);
            } else if (itemViewType == Type_NOTE_INFO) {
                noteHolder = new NoteHolder();
                convertView = this.inflater.inflate(R.layout.bs_item_book_plus_vip_products_note, parent, false);
                noteHolder.noteContainer = (LinearLayout) convertView.findViewById(R.id.ll_products_note_layout);
                convertView.setTag(noteHolder);
            }
        } else {
            // The tag cast holds because the separate view types keep ListView from recycling a
            // row into a different type.
            if (itemViewType == Type_USER_INFO) {
                userInfoHolder = (UserInfoHolder) convertView.getTag();
            } else if (itemViewType == Type_PAY_PRICE_AND_PACKAGE) {
                payPriceHolder = (PayPriceHolder) convertView.getTag();
            } else if (itemViewType == Type_BOOM_RIGHT) {
                boomRightHolder = (BoomRightHolder) convertView.getTag();
            } else if (itemViewType == Type_RIGHT_LIST) {
                rightListHolder = (RightListHolder) convertView.getTag();
            } else if (itemViewType == Type_NOTE_INFO) {
                noteHolder = (NoteHolder) convertView.getTag();
            }
        }
        if (itemViewType == Type_USER_INFO) {
            handleUserInfoData(userInfoHolder);
        } else if (itemViewType == Type_PAY_PRICE_AND_PACKAGE) {
            handlePayPriceAndPackageData(payPriceHolder);
        } else if (itemViewType == Type_BOOM_RIGHT) {
            handleBoomRight(boomRightHolder);
        } else if (itemViewType == Type_RIGHT_LIST) {
            handleRightList(rightListHolder);
        } else if (itemViewType == Type_NOTE_INFO) {
            handleNoteInfoData(noteHolder);
        }
        return convertView;
    }

    /**
     * Adds one styled TextView per notice (14sp, 10dp bottom margin, 1.2 line spacing).
     */
    private void handleNoteInfoData(NoteHolder holder) {
        List<String> notices = mData.getNotices();
        // The count check keeps a recycled row from adding the notices again; with three notices
        // and three children already present nothing is added.
        if (holder.noteContainer.getChildCount() < notices.size()) {
            for (String notice : notices) {
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = AppContext.dpToPx(10.0F);
                textView.setLayoutParams(params);
                textView.setLineSpacing(0, 1.2f);
                textView.setText(notice);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setTextColor(AppContext.getColor(R.color.text_hint_gray));
                holder.noteContainer.addView(textView);
            }
        }
    }

    /**
     * Fills the perks row once with eight fixed icon-and-text items; a recycled row already has
     * children and returns early.
     */
    private void handleRightList(RightListHolder holder) {
        int childCount = holder.itemContainer.getChildCount();
        if (childCount > 0) {
            return;
        }
        List<RightItem> list = new ArrayList<>();

        list.add(new RightItem("会员专区千万文档全免费", R.drawable.plus_right_free_docs));
        list.add(new RightItem("出版书每月可分别阅读7天", R.drawable.plus_right_books));
        list.add(new RightItem("Plus会员独立客服通道", R.drawable.plus_right_service));
        list.add(new RightItem("可在书架中批量导出文档", R.drawable.plus_right_export));

        list.add(new RightItem("享有会员尊贵标识", R.drawable.plus_right_badge));
        list.add(new RightItem("优先体验beta版", R.drawable.plus_right_beta));
        list.add(new RightItem("浏览文档无广告", R.drawable.plus_right_no_ads));
        list.add(new RightItem("免费文档下载量不受限于20篇", R.drawable.plus_right_downloads));

        for (int i = 0; i < list.size(); i++) {
            RightItem rightItem = list.get(i);
            // Inflating with a null parent means the layout_ attributes on the item's root view
            // are not applied, so the LinearLayout's default child layout params are used.
            View inflate = LayoutInflater.from(holder.itemContainer.getContext()).inflate(R.layout.bs_item_book_plus_vip_products_rights_item, null);

            ImageView imageView = inflate.findViewById(R.id.icon);
            TextView textView = inflate.findViewById(R.id.title);
            imageView.setImageResource(rightItem.iconRes);
            textView.setText(rightItem.text);

            holder.itemContainer.addView(inflate);
        }
    }


    /**
     * Builds the auto-renew notice text, making part of it a clickable, underlined, colored link
     * to the renewal agreement page.
     */
    private void handleBoomRight(final BoomRightHolder holder) {
        TextView content = holder.root.findViewById(R.id.tv_auto_renew);
        SpannableString ss = new SpannableString("到期前24小时内扣费，扣费成功后自动延长一个服务周期，可随时关闭。订购自动续费业务默认您已同意云帆阅读自动续费用户协议。");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // Opens the agreement URL from AppConfig2 in the in-app web view with the given
                // title.
                DocinWebViewActivity.gotoWebActivity(mContext, AppConfig2.AGREEMENT_URL, "自动续费用户协议");
            }
        };
        int blue = Color.parseColor("#FF8000");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(blue);

        // highlights "自动续费用户协议。" at the end of the text
        ss.setSpan(clickableSpan,51,60,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(foregroundColorSpan,51,60,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        content.setText(ss);
        // A ClickableSpan only gets clicks when the TextView has a LinkMovementMethod.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Removes the colored press highlight that LinkMovementMethod draws over the touched span.
        content.setHighlightColor(Color.TRANSPARENT);

    }

    /**
     * Avatar source order: a cached bitmap first, then the profile's avatar URL loaded by
     * ImageLoader, then the default drawable.
     */
    private void handleUserInfoData(UserInfoHolder holder) {
        String name = mUserController.userName;
        String nick = mUserController.userNickname;
        Bitmap bitmap = DocinRemoteHelper.loadCachedBitmap(name, nick);

        if (bitmap != null) {
            holder.avatar.setImageBitmap(bitmap);
        } else {
            UserProfile userAccountInfo = DocinApplication.getInstance().getUserAccountInfo();
            if (userAccountInfo != null && !TextUtils.isEmpty(userAccountInfo.getAvatar())) {
                ImageLoader.getInstance().displayImage(userAccountInfo.getAvatar(), holder.avatar);
            } else {
                holder.avatar.setImageResource(R.drawable.plus_avatar_default);
            }
        }

        // The shown name is the account mail decrypted with CloudSettings.desKey, not userName or
        // userNickname.
        String displayName = CloudSettings.desKey.decrypt(mUserController.userMail);
        holder.nameText.setText(displayName);

        // The click opens the open-membership dialog only for non-members whose plan carries
        // savings info; its buy button runs the same payment path as the open button.
        if (mData.getPlanSavedInfo() != null) {
            holder.expiryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mData.isPlusVip()){
                        PlusVipOpenDialog openDialog = new PlusVipOpenDialog(mContext);
                        openDialog.setData(mData.getPlanSavedInfo());
                        openDialog.setListener(new PlusVipOpenDialog.OpenListener() {
                            @Override
                            public void onBuyNow() {
                                gotoOpenPlusVip();
                            }
                        });
                        openDialog.show();
                    }

                }
            });
        }

        // For members the expiry line appears only once setPlusMemberInfoDTO has supplied data;
        // until then the text is not set here and keeps what the view already shows.
        if (mData.isPlusVip()) {
            if (plusMemberInfoDTO != null) {
                String expiry_date = plusMemberInfoDTO.getExpiry_date();
                holder.expiryText.setText("会员有效期:" + expiry_date + "\n续费会员，延长特权。");
            }
        } else {
            if (mData.getPlanSavedInfo() != null) {
                mData.getPlanSavedInfo().getMonthly_saved_amount();
            }
            holder.expiryText.setText("开通会员，文档低至6折不限量。\n每月最高可省70元。");
        }
    }

    /**
     * Price banner first, then the package list, so both parts of the row come from the same bind.
     */
    private void handlePayPriceAndPackageData(final PayPriceHolder payPriceHolder) {
        handlePayPriceData(payPriceHolder);
        handlePackageData(payPriceHolder);
    }

    /**
     * Sets up or refreshes the package list, preselects the member's plan on renewal and rebinds
     * the open button.
     */
    private void handlePackageData(final PayPriceHolder payPriceHolder) {
        if (null == adapter) {
            // Horizontal layout so the packages scroll sideways inside the list row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            payPriceHolder.productList.setLayoutManager(layoutManager);
            adapter = new BSPlusVipProductsListAdapter(R.layout.bs_item_book_plus_vip_product, finalProducts);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    productsOnItemClickListener(i);
                }
            });
            payPriceHolder.productList.setAdapter(adapter);
        } else {
            adapter.setNewData(finalProducts);
        }

        // Renewal path: the first product whose plus type equals the member's plus type becomes
        // checked and every other product is unchecked.
        if (mData.isPlusVip()) {
            //Plus会员续费
            if (plusMemberInfoDTO != null && finalProducts != null && !finalProducts.isEmpty()) {
                boolean finded = false;
                for (PlusProductVTO product : finalProducts) {
                    if (TextUtils.equals(product.getPlusType(), plusMemberInfoDTO.getPlus_type())) {
                        // Only the first match is checked; a later product with the same plus type
                        // is set unchecked because finded is already true.
                        product.isChecked = !finded;
                        if (!finded) {
                            checkedPosition = finalProducts.indexOf(product);
                        }
                        finded = true;
                    } else {
                        product.isChecked = false;
                    }
                }
                // If no product matches the member's plan, the first product is selected, which
                // needs a non-empty list as checked above.
                if (!finded) {
                    finalProducts.get(0).isChecked = true;
                    checkedPosition = 0;
                }
                adapter.setNewData(finalProducts);
            }

            tvOpenPlusVip.setText("立即续费");
            // Recomputes the corner price after the renewal preselection may have moved the
            // selection.
            setCheckedPricePerMonth();
        } else {
            tvOpenPlusVip.setText("立即开通");
        }

        // The listener is replaced on every bind; it sets VipConstants.openStatusLabel and logs an
        // open or renew analytics event before paying.
        tvOpenPlusVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否是Plus会员续费
                if (mData.isPlusVip()) {
                    VipConstants.openStatusLabel = VipConstants.renewLabel;
                    AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Renew_Prompt_Start", "Plus续费页-立即续费");
                } else {
                    VipConstants.openStatusLabel = VipConstants.openLabel;
                    AnalyticsEvents.onEvent(mContext, "Y_PlusVip_Buy_Prompt_Start", "Plus开通页-立即开通");
                }
                gotoOpenPlusVip();
            }
        });
    }

    /**
     * Shows the make-up-payment banner only when the data reports a pending VIP difference,
     * otherwise hides it.
     */
    private void handlePayPriceData(final PayPriceHolder payPriceHolder) {
        // 老VIP补交差价
        if (mData.isVipPay()) {
            payPriceHolder.payLayout.setVisibility(View.VISIBLE);
            // The price is cut to an int and read as hundredths of a yuan: 1990 gives a coin
            // amount from formatCoinPrice(1990) and "19.9" passed through formatAmount plus "元".
            int vipPayPrice = (int) mData.getVipPayPrice();
            String coinAmount =  DiscountTextFormatter.formatCoinPrice(vipPayPrice);
            String coinAmountYuan = DiscountTextFormatter.formatAmount(String.format("%.1f", vipPayPrice/100.)) + "元";
            String contentText = "免费升级Plus会员期间没有“全场文档8折券”，您可补交" + coinAmount +"豆点（" + coinAmountYuan + "）获得该特权。";
            // Highlights from the character after "交" up to, not including, "获", which covers the
            // coin amount and the yuan figure in brackets.
            CharSequence spannableString = DiscountTextFormatter.highlightSpan(contentText,contentText.indexOf("交") + 1,contentText.indexOf("获"), AppContext.getColor(R.color.plus_highlight));
            payPriceHolder.diffText.setText(spannableString);
            payPriceHolder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsEvents.onEvent(mContext, "Y_PlusVip_VipPay_ReadyPrice_Click", "老VIP升级-点此补交差价");
                    // The balance shown in the confirm dialog is read from the current account
                    // info when the button is clicked.
                    String docinCoin = String.valueOf(DocinApplication.getInstance().getUserAccountInfo().getDocin_coin());
                    final String contentText = "当前余额：" + docinCoin +"豆点\n\n补交差价：" + coinAmount + "豆点";
                    VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
                        @Override
                        public void onOKBtn(final Dialog dialog) {
                            dialog.dismiss();
                            AnalyticsEvents.onEvent(mContext, "Y_PlusVip_VipPay_ConfirmPrice_Click", "老VIP升级-确认补交差价");
                            // Sends the make-up payment request on a new thread and handles the
                            // reply on the main thread.
                            ApiClient.getInstance().getRetrofit()
                                    .create(PlusMemberApi.class)
                                    .fetchVipPay(BookStoreApi.getInstance().buildPlusVipPayRequest())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BaseObserver<PlusVipPayDTO>() {
                                        @Override
                                        public void onSuccess(PlusVipPayDTO data) {
                                            String status = data.getStatus();
                                            // SUCCESS hides the banner and switches the open
                                            // button to renew; INSUFFICIENT_BALANCE opens the
                                            // recharge screen; any other status shows a failure
                                            // toast.
                                            if ("SUCCESS".equals(status)) {
                                                ToastUtil.show("补交差价成功");
                                                payPriceHolder.payLayout.setVisibility(View.GONE);
                                                if(tvOpenPlusVip != null)
                                                    tvOpenPlusVip.setText("立即续费");
                                            } else if("INSUFFICIENT_BALANCE".equals(status)){
                                                ToastUtil.show("余额不足，请先充值");
                                                ActivityTransition.startActivityWithAnim(new Intent(mContext, RechargeListActivity.class),mContext);
                                            }else{
                                                ToastUtil.show("补交差价失败");
                                            }
                                        }

                                        @Override
                                        public void onApiError(String msg, PlusVipPayDTO json) {
                                            ToastUtil.show("补交差价失败");
                                        }
                                    });
                        }

                        @Override
                        public void onCancelBtn(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }, mContext, "确认补交差价", contentText, "确定", "取消");
                }
            });

        } else {
            // Hidden explicitly so a recycled row never shows a banner from an earlier bind.
            payPriceHolder.payLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Moves the selection to the clicked package, refreshes the list, tells the listener the new
     * type and reprices the corner label.
     */
    private void productsOnItemClickListener(int position) {
        checkedPosition = position;
        // All flags are cleared before one is set, so exactly one package is checked after a
        // click.
        for (PlusProductVTO p : finalProducts) {
            p.isChecked = false;
        }
        finalProducts.get(checkedPosition).isChecked = true;
        adapter.setNewData(finalProducts);
        if (mOnPlusVipProductSelectListener != null) {
            int productIndex = finalProducts.get(checkedPosition).getPlusProductType();
            mOnPlusVipProductSelectListener.onProductSelected(productIndex);
        }
        setCheckedPricePerMonth();
    }

    /**
     * Per-day price of the first checked package: yearly types 3 and 6 divide by 12, quarterly 2
     * and 5 by 3, monthly 1 and 4 by 1, then every result divides by 31.
     */
    private void setCheckedPricePerMonth() {
        PlusProductVTO checkedProduct = null;
        for (PlusProductVTO p : finalProducts) {
            if (p.isChecked) {
                checkedProduct = p;
                break;
            }
        }
        if (null == checkedProduct) {
            return;
        }
        String price = checkedProduct.getPrice();
        int productType = checkedProduct.getPlusProductType();
        int month = 0;
        // Example: type 3 with price "360" gives 360 / 12 = 30, then 30 / 31 ≈ 0.9677, formatted
        // to "0.97" before formatAmount and "元/天".
        if (3 == productType || 6 == productType) {
            //年卡
            month = 12;
        } else if (2 == productType || 5 == productType) {
            //季卡
            month = 3;
        } else if (1 == productType || 4 == productType) {
            //月
            month = 1;
        }

        // The price string must parse as a number, otherwise parseDouble throws; a type outside 1
        // to 6 leaves month at 0 and is priced like a monthly package.
        double priceDouble = Double.parseDouble(price);
        if (month > 1) {
            priceDouble = priceDouble / month;//每月价格
        }
        priceDouble = priceDouble/31;
        String priceString = String.format("%.2f", priceDouble);
        priceString = DiscountTextFormatter.formatAmount(priceString) + "元/天";

        tvOpenCorner.setText(priceString);
        tvOpenCorner.setVisibility(View.VISIBLE);
    }

    /**
     * Starts payment for the selected package; public so the profile dialog and the host screen
     * can trigger the same flow.
     */
    public  void gotoOpenPlusVip() {

        // Needs a non-empty product list, since checkedPosition is used as an index directly.
        int productType = finalProducts.get(checkedPosition).getPlusProductType();

        //防重复判断
        if (mLastPlusProductType == productType
                && (productType == 4 || productType == 5)) {
            String message = productType == 5 ? "您已开通连续包季，无需再次购买。" : "您已开通连续包月，无需再次购买。";
            VerifyDialogs.showInfoDialog(mContext,"温馨提示",message,"确定");
            return;
        }


        // 读取保存的支付方式
        final String payType = PrefUtils.getStringPref(mContext, "DocinPayOption_File", "DocinPayOption");
        if (null == mPlusVipPayManager) {
            mPlusVipPayManager = new VipPayHelper(mContext);
        }
        mPlusVipPayManager.setPayType(payType);
        // The helper gets mData.msgId as product id and the package's type as product index, then
        // pay() starts the purchase.
        mPlusVipPayManager.setProductId(mData.msgId);
        mPlusVipPayManager.setProductIndex(productType);
        mPlusVipPayManager.pay();
    }

    /**
     * Stores membership details and rebinds all rows, so the expiry text and renewal preselection
     * use them.
     */
    public void setPlusMemberInfoDTO(PlusMemberInfoDTO plusMemberInfoDTO) {
        this.plusMemberInfoDTO = plusMemberInfoDTO;
        notifyDataSetChanged();
    }

    public VipPayHelper getPlusVipPayManager() {
        return mPlusVipPayManager;
    }

    /**
     * Holds the notes row container that handleNoteInfoData fills.
     */
    public class NoteHolder {
        public LinearLayout noteContainer;
    }

    /**
     * Holds the auto-renew row root, in which handleBoomRight looks up its text view.
     */
    public class BoomRightHolder {
        public View root;
    }

    public class RightListHolder {
        public LinearLayout itemContainer;
        public View divider;
    }

    /**
     * Holds the make-up-payment banner views and the package RecyclerView of row 1.
     */
    public class PayPriceHolder {
        public RelativeLayout payLayout;
        public TextView diffText;
        public Button payButton;
        public RecyclerView productList;
    }

    public class UserInfoHolder {
        public LinearLayout container;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView expiryText;
    }

    /**
     * Icon and text of one fixed perk shown in the perks row.
     */
    public class RightItem {
        public String text;
        public int iconRes;

        public RightItem(String text, int iconRes) {
            this.text = text;
            this.iconRes = iconRes;
        }
    }

}
