/*
 * Builds a fixed eight-row subscription screen. The rows are a header whose image closes the
 * hosting activity, a user row with login state, membership expiry and a grid of monthly products,
 * five intro pictures, and a trailing empty row. Each row's type depends only on its position, so
 * getView inflates one layout per type on first use and later reuses the view through the holder
 * stored in its tag. A tap on a grid item goes to productsOnItemClickListener, which either runs
 * tongji and opens the payment page or starts login for a result. Every navigation casts mContext
 * to Activity, so the adapter must be built with an Activity.
 */
package com.pelvetor.bookshop.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.charge.ThirdPayHelper;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.charge.ui.RechargeModeActivity;
import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.xmly.view.CircleImageView;
import com.pelvetor.oauth.activity.PhoneLoginActivity;
import com.pelvetor.reader.base.widget.AspectRatioFrameLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.account.UserAccountManager;
import app.cloud.CloudSettings;
import app.common.util.ActivityTransition;
import app.model3.MonthlyProduct;
import app.model3.UserProfile;
import app.share.DocinRemoteHelper;
import app.statistics.AnalyticsEvents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BSMonthProductsAdapter extends BaseAdapter {
    private ArrayList<MonthlyProduct> dataList;
    private UserProfile accountInfo;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * View type ids 0 to 3, returned by getItemViewType. They must stay below viewTypeCount (4)
     * because ListView uses them as indexes into its pools of recycled views.
     */
    private final int Type_HEAD_INFO = 0;
    private final int Type_USER_INFO = 1;
    private final int Type_PIC_INTRO = 2;
    private final int Type_EMPTY = 3;
    /**
     * Fixed row count: the head row, the user row, five intro pictures at positions 2 to 6, and
     * the empty row at 7. It must stay in step with picSourceArray's length and with the position
     * checks in getItemViewType.
     */
    private int viewItemCount = 8;
    private int viewTypeCount = 4;
    /**
     * Request code used only by toLogin. The hosting activity receives it back in its
     * activity-result callback.
     */
    private final int OPEN_MONTH_REQUEST_CODE = 2;
    /**
     * Intro images for list positions 2 through 6, read at index position - 2.
     */
    private int[] picSourceArray = {R.drawable.month_products_pic_intro1, R.drawable.month_products_pic_intro2,
            R.drawable.month_products_pic_intro3, R.drawable.month_products_pic_intro4, R.drawable.month_products_pic_intro5};
    /**
     * Index in dataList of the last grid item tapped, or -1 before any tap. It is public and is
     * set before the login check, so it still holds the choice after a detour through login.
     */
    public int productPosition = -1;

    /**
     * Created lazily during the first user-row bind and then shared by every later bind.
     */
    private BSMonthProductsListAdapter adapter = null;

    /**
     * Keeps productList by reference, so the grid shows whatever the list holds when it is next
     * refreshed.
     */
    public BSMonthProductsAdapter(ArrayList<MonthlyProduct> productList, UserProfile accountInfo, Context _mContext) {
        this.dataList = productList;
        this.accountInfo = accountInfo;
        this.mContext = _mContext;
        this.inflater = LayoutInflater.from(mContext);

    }

    public BSMonthProductsAdapter() {

    }

    @Override
    public int getCount() {
        // Always eight rows, whatever dataList's size. The products appear inside the grid of row
        // 1, not as rows of this list.
        return viewItemCount;
    }

    @Override
    public Object getItem(int arg0) {
        // Rows carry no item objects; products are reached through dataList directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Position mapping with a count of 8: 0 is the head, 1 is the user row, 7 is the empty
        // row, and 2 to 6 are picture rows.
        if (position == 0) {
            return Type_HEAD_INFO;
        } else if (position == 1) {
            return Type_USER_INFO;
        } else if (position == 7) {
            return Type_EMPTY;
        } else {
            return Type_PIC_INTRO;
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final int itemType = getItemViewType(position);

        final HeadHolder headHolder;
        final UserHolder userHolder;
        final PicHolder picHolder;
        final EmptyHolder emptyHolder;
        // A fresh row inflates its type's layout and tags it with a new holder. A recycled row is
        // cast back from its tag, which matches because ListView only hands back views of the same
        // type.
        if (convertView == null) {
            if (itemType == Type_HEAD_INFO) {
                headHolder = new HeadHolder();
                userHolder = null;
                picHolder = null;
                emptyHolder = null;
                convertView = inflater.inflate(R.layout.docin_month_products_main_head, parent, false);
                headHolder.headImage = (ImageView) convertView
                        .findViewById(R.id.docin_month_products_head_local_back);
                convertView.setTag(headHolder);
            } else if (itemType == Type_USER_INFO) {
                headHolder = null;
                userHolder = new UserHolder();
                picHolder = null;
                emptyHolder = null;
                convertView = inflater.inflate(R.layout.docin_month_products_main_user, parent, false);
                userHolder.avatarView = (CircleImageView) convertView
                        .findViewById(R.id.docin_month_products_header_user_avatar);
                userHolder.loggedInLayout = (LinearLayout) convertView.findViewById(R.id.docin_month_products_header_user_info_text_layout);
                userHolder.nicknameView = (TextView) convertView
                        .findViewById(R.id.docin_month_products_header_user_name);

                userHolder.expiryView = (TextView) convertView
                        .findViewById(R.id.docin_month_products_header_date);
                userHolder.loginHint = (TextView) convertView
                        .findViewById(R.id.docin_month_products_header_click_login_text);
                userHolder.productGrid = (NoScrollGridView) convertView
                        .findViewById(R.id.docin_month_products_header_user_choose_gridview);
                convertView.setTag(userHolder);

            } else if (itemType == Type_PIC_INTRO) {
                headHolder = null;
                userHolder = null;
                picHolder = new PicHolder();
                emptyHolder = null;
                convertView = inflater.inflate(R.layout.docin_month_products_main_pic, parent, false);
                picHolder.picView = (ImageView) convertView.findViewById(R.id.docin_month_products_child_icon);
                // the inflated root itself is the ratio layout
                picHolder.ratioLayout = (AspectRatioFrameLayout) convertView;
                convertView.setTag(picHolder);

            } else if (itemType == Type_EMPTY) {
                headHolder = null;
                userHolder = null;
                picHolder = null;
                emptyHolder = new EmptyHolder();
                convertView = inflater.inflate(R.layout.docin_month_products_main_empty, parent, false);
                emptyHolder.emptyView = convertView
                        .findViewById(R.id.docin_month_products_last_empty_view);
                convertView.setTag(emptyHolder);
            } else {
                headHolder = null;
                userHolder = null;
                picHolder = null;
                emptyHolder = null;
            }
        } else {
            if (itemType == Type_HEAD_INFO) {
                headHolder = (HeadHolder) convertView.getTag();
                userHolder = null;
                picHolder = null;
                emptyHolder = null;
            } else if (itemType == Type_USER_INFO) {
                headHolder = null;
                userHolder = (UserHolder) convertView.getTag();
                picHolder = null;
                emptyHolder = null;
            } else if (itemType == Type_PIC_INTRO) {
                headHolder = null;
                userHolder = null;
                picHolder = (PicHolder) convertView.getTag();
                emptyHolder = null;

            } else if (itemType == Type_EMPTY) {
                headHolder = null;
                userHolder = null;
                picHolder = null;
                emptyHolder = (EmptyHolder) convertView.getTag();
            } else {
                headHolder = null;
                userHolder = null;
                picHolder = null;
                emptyHolder = null;
            }
        }

        if (itemType == Type_HEAD_INFO) {
            // A new listener replaces the previous one on every bind.
            headHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityTransition.closeActivity((Activity) mContext);
                }
            });
        } else if (itemType == Type_USER_INFO) {

            // The boolean from syncUserInfo chooses the logged-in branch, and the manager's
            // userName, userNickname and userMail are read only after that call.
            final UserAccountManager accountManager = new UserAccountManager(mContext);
            boolean isLogin = accountManager.syncUserInfo();
            if (isLogin) {
                userHolder.loggedInLayout.setVisibility(View.VISIBLE);
                userHolder.loginHint.setVisibility(View.INVISIBLE);
                // The cached avatar is shown first. The nickname is first set from the decrypted
                // userMail and may be overwritten below when accountInfo is present.
                Bitmap userIcon = DocinRemoteHelper.loadCachedBitmap(accountManager.userName,accountManager.userNickname);
                if (userIcon!=null){
                    userHolder.avatarView.
                            setImageBitmap(userIcon);
                }
                userHolder.nicknameView.setText(CloudSettings.desKey.decrypt(accountManager.userMail));
                // When accountInfo is null, the expiry text and the remote avatar are not set, so
                // a recycled view keeps its earlier values.
                if (accountInfo!=null){
                    if (userIcon==null) {
                        // The remote avatar is fetched only when no cached bitmap was found.
                        ImageLoader.getInstance().displayImage(
                                accountInfo.getAvatar(), userHolder.avatarView);
                    }
                    // An empty or null nickname falls back to the decrypted userMail.
                    userHolder.nicknameView.setText(TextUtils.isEmpty(accountInfo.getNickName())?
                            CloudSettings.desKey.decrypt(accountManager.userMail):accountInfo.getNickName());

                    if (accountInfo.isMonth()){
                        // The expiry value is read as epoch milliseconds and formatted yyyy-MM-dd
                        // in the default time zone, with a fixed suffix appended. For example,
                        // 86400000 gives 1970-01-02 in UTC.
                        long expiryDate = accountInfo.getMonth_expiry_end();

                        Date date = new Date(expiryDate);
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        String dateTime = simpleDate.format(date);
                        userHolder.expiryView.setText(dateTime+"到期");
                    }else {

                        userHolder.expiryView.setText("您还不是包月会员");
                    }
                }

            } else {
                // When logged out, the default avatar is decoded from resources. The info layout
                // is hidden with INVISIBLE so it keeps its space, and the login hint is shown.
                userHolder.avatarView.
                        setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user_avater_defalt));
                userHolder.loggedInLayout.setVisibility(View.INVISIBLE);
                userHolder.loginHint.setVisibility(View.VISIBLE);
            }
            // The grid adapter is created only once and set on each grid that lacks it. Later binds
            // just refresh it, and it reads dataList directly.
            if (adapter==null){
                adapter = new BSMonthProductsListAdapter(dataList, mContext);
            }
            // The adapter is compared by reference. A grid that already holds it is only
            // refreshed, and a newly inflated grid receives it.
            if (userHolder.productGrid.getAdapter()!=adapter){
                userHolder.productGrid.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }


            userHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Login is checked again at tap time, not at bind time. Taps by a logged-in
                    // user do nothing.
                    if (!accountManager.syncUserInfo()) {
                        ActivityTransition.startActivityAnimated(new Intent(mContext, PhoneLoginActivity.class), (Activity) mContext);

                    }
                }


            });
            userHolder.loginHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!accountManager.syncUserInfo()) {
                        ActivityTransition.startActivityAnimated(new Intent(mContext, PhoneLoginActivity.class), (Activity) mContext);

                    }
                }
            });
            // The grid position passed here is used directly as an index into dataList.
            userHolder.productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    productsOnItemClickListener(position);
                }
            });
        } else if (itemType == Type_PIC_INTRO) {
            // intro pictures start at list position 2
            int currResID = picSourceArray[position - 2];
            // For example, position 4 gives index 2, the third picture. The full bitmap is decoded
            // only to read its width and height, so the frame's aspect ratio matches the picture.
            picHolder.picView.setImageResource(currResID);
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), currResID);
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            picHolder.ratioLayout.setAspectRatio(imgWidth, imgHeight);
        }

        return convertView;
    }

    /**
     * The position is recorded before the login check. When logged in, tongji runs and then toPay;
     * otherwise login is started with a request code.
     */
    public void productsOnItemClickListener(int position) {
        productPosition = position;
        UserAccountManager accountManager = new UserAccountManager(mContext);
        if (accountManager.syncUserInfo()) {
            tongji();
            toPay(position);
        } else {
            toLogin();
        }
    }

    public void toLogin() {
        // Unlike the avatar and hint taps, this starts login for a result, using
        // OPEN_MONTH_REQUEST_CODE.
        ActivityTransition.startActivityForResultWithAnim(new Intent(mContext, PhoneLoginActivity.class), ((Activity) mContext), OPEN_MONTH_REQUEST_CODE);
    }

    /**
     * The position must be a valid dataList index; ArrayList.get throws IndexOutOfBoundsException
     * otherwise. The payment page gets the product's price and month id, with the BuyMonth purpose
     * and the OriMonth origin.
     */
    public void toPay(int position) {
        MonthlyProduct product = dataList.get(position);
        RechargeModeActivity.showRechargeModePage(mContext, product.getPrice(), ThirdPayHelper.PayPurpose.BuyMonth, product.getMonth_id(),
                ThirdPayHelper.MonthOrigin.OriMonth);
    }


    /**
     * Only stores the profile. The user row shows it the next time that row is bound, for example
     * after notifyDataSetChanged.
     */
    public void setAccountInfo(UserProfile accountInfo) {
        this.accountInfo = accountInfo;
    }

    public class HeadHolder {
        public ImageView headImage;
    }

    /**
     * Views of the user row, cached so that a rebind skips findViewById.
     */
    public class UserHolder {
        public CircleImageView avatarView;
        public TextView nicknameView;
        public TextView expiryView;
        public TextView loginHint;
        public NoScrollGridView productGrid;
        public LinearLayout loggedInLayout;
    }



    public class PicHolder {
        public ImageView picView;
        public AspectRatioFrameLayout ratioLayout;
    }

    public class EmptyHolder {
        public View emptyView;
    }


    /**
     * Sends one analytics event chosen by the static MonthProductsActivity.umStaticFrom; any value
     * not listed sends nothing. A null value makes this string switch throw NullPointerException.
     */
    public void tongji(){
        switch (MonthProductsActivity.umStaticFrom){
            case "From_BaoYueXiaZai":
                AnalyticsEvents.onEvent(mContext,"Zhuan_BaoYueXiaZaiXuanZeTaoCanDianJi",
                        "转_包月下载选择套餐点击");
                break;
            case "From_ShiDuWeiBu":
                AnalyticsEvents.onEvent(mContext,"Zhuan_ShiDuWeiBuXuanZeTaoCanDianJi",
                        "转_试读尾部选择套餐点击");
                break;
            case "From_ShiDuDingBu":
                AnalyticsEvents.onEvent(mContext,"Zhuan_ShiDuDingBuXuanZeTaoCanDianJi",
                        "转_试读顶部选择套餐点击");
                break;
            case "From_KaiTongBaoYueBtn":
                AnalyticsEvents.onEvent(mContext,"Zhuan_KaiTongBaoYueXuanZeTaoCanDianJi",
                        "转_开通包月选择套餐点击");
                break;
        }


    }
}
