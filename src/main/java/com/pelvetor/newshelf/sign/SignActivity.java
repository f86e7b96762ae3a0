/*
 * Shows a monthly check-in calendar and lets the user sign in for today, re-sign past days and
 * open the lottery screen. Each resume and each tap on the reload icon calls requestSignInfo with
 * listener. Its onDetailed copies the server counters into fields and calls resetView, which
 * rebuilds signList and refreshes the header texts, the main button and the grid. Taps on a grid
 * cell reach sign through SignItemCallbackHolder, and the main button reaches it with today's
 * entry. sign then opens LotteryActivity, refuses a re-sign when none remain, or posts the sign
 * request and acts on the result code. Server error codes 1003 and 1006 show a login dialog and
 * close the activity.
 */
package com.pelvetor.newshelf.sign;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.view.NoScrollGridView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.reader.base.base.BaseToolbarActivity;
import com.umeng.analytics.MobclickAgent;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.bookstore.api.DocumentInfoLoader;
import app.common.util.ActivityTransition;
import app.dialog.LoginDialogManager;
import app.model.ItemInfo;
import app.model.SignCallback;
import app.model3.UserProfile;
import app.util.UserPrefs;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.survey.SurveyApi;
import util.AppContext;
import util.Logger;
import util.ToastUtil;

import java.util.ArrayList;

public class SignActivity extends BaseToolbarActivity implements
        DialogInterface.OnCancelListener, View.OnClickListener {

    private ArrayList<SignEntity> signList = new ArrayList<SignEntity>();
    private SignAdapter adapter;
    private TextView signinfo1, signinfo2, resignInfo, lotteryInfo;
    private DocumentInfoLoader netsender = new DocumentInfoLoader();
    private NoScrollGridView gv;
    private ImageView reloadView;
    private LinearLayout netError;
    private RelativeLayout coverLayout;
    /**
     * These initial counters only hold until onDetailed overwrites them with the server's values.
     */
    private int keep_signin = 5;
    private int total_signin = 8;
    private int total_coin = 40;
    private String desc = "";
    private int month = 12;
    private int last_day = 31;
    /**
     * This is the 1-based day of the month, so today's cell sits at signList index today - 1
     * (today = 10 gives index 9).
     */
    private int today = 10;
    private int resign_number = 5;
    private Button signButton;
    private boolean signed = false;
    private ArrayList<ItemInfo> date_list = new ArrayList<ItemInfo>();
    /**
     * The value "-1" marks that no logged-in user was found; getCurrentUid keeps retrying the
     * lookup while uid holds it or is empty.
     */
    private String uid = "-1";
    /**
     * resetView sets this to the sum of offsets over signed days, and sign responses overwrite it
     * with the server's draw count.
     */
    private int lotteryNumber = 0;

    /**
     * Creating SignAdapter is enough to wire the grid, because its constructor sets itself as the
     * grid's adapter and item listener. The login state is read once here; getCurrentUid retries
     * it later.
     */
    @Override
    public void initContentViews() {
        signinfo1 = (TextView) this.findViewById(R.id.tv_sign_upper);
        signinfo2 = (TextView) this.findViewById(R.id.tv_sign_lower);
        resignInfo = (TextView) this.findViewById(R.id.tv_view_signresign);
        coverLayout = (RelativeLayout) this.findViewById(R.id.layout_sign_cover);
        lotteryInfo = (TextView) this.findViewById(R.id.tv_view_lottery);
        gv = (NoScrollGridView) this.findViewById(R.id.gv_sign);
        netError = (LinearLayout) this.findViewById(R.id.layout_net_error);
        reloadView = (ImageView) this.findViewById(R.id.view_net_error_refresh);
        signButton = (Button) this.findViewById(R.id.btn_sign_sign);

        reloadView.setOnClickListener(this);
        signButton.setOnClickListener(this);

        adapter = new SignAdapter(this, gv);

        UserAccountManager uam = new UserAccountManager(this);
        boolean isLogin = uam.syncUserInfo();
        if (isLogin) {
            uid = uam.userAddress;
        }
    }

    /**
     * Returns the cached uid. It re-syncs the account only while uid is empty or "-1", so once a
     * uid is found it is kept for the life of the activity.
     */
    private String getCurrentUid(){
        if (TextUtils.isEmpty(uid) || "-1".equals(uid)){
            UserAccountManager uam = new UserAccountManager(this);
            boolean isLogin = uam.syncUserInfo();
            if (isLogin) {
                uid = uam.userAddress;
            }
        }
        return uid;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.layout_signin_view;
    }

    @Override
    public String getToolbarTitle() {
        return "签到";
    }

    @Override
    public void onClick(View view) {
        // Reload shows the progress dialog and refetches. The sign button behaves differently once
        // signed: it opens the lottery with type "2" instead of signing today's entry.
        if (view == reloadView) {
            showDialog();
            netsender.requestSignInfo(listener, getCurrentUid());
        } else if (view == signButton) {
            if (signed) {
                Intent intent = new Intent(this, LotteryActivity.class);
                intent.putExtra("lottery_type", "2");
                ActivityTransition.startActivityWithAnim(intent, this);
            } else {
                sign(signList.get(today - 1));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("签到界面");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("签到界面");
        // The cover stays visible until setNetError hides it after the first response or error.
        // Because the data is refetched on every resume, returning from LotteryActivity refreshes
        // the calendar.
        coverLayout.setVisibility(View.VISIBLE);
        showDialog();
        netsender.requestSignInfo(listener, getCurrentUid());
    }

    /**
     * Server callbacks may arrive off the UI thread, which is why dismissDialog, setNetError and
     * resetView each post their work to it.
     */
    public Callback2.DetailedCallback listener = new Callback2.DetailedCallback() {

        @Override
        public void onDetailed(int keepSignin, int totalSignin, int totalCoin,
                               String desc, int month, int lastDay, int today, ArrayList<ItemInfo> date_list,
                               int resignNumber) {
            SignActivity.this.keep_signin = keepSignin;
            SignActivity.this.total_signin = totalSignin;
            SignActivity.this.total_coin = totalCoin;
            SignActivity.this.desc = desc;
            SignActivity.this.month = month;
            SignActivity.this.last_day = lastDay;
            SignActivity.this.today = today;
            SignActivity.this.date_list = date_list;
            SignActivity.this.resign_number = resignNumber;
            dismissDialog();
            setNetError(false);
            resetView();

        }

        @Override
        public void onError(String code) {
            dismissDialog();
            // Codes 1003 and 1006 are treated as a login problem rather than a network failure, so
            // the user is sent to log in and the screen closes.
            if ("1003".equals(code) || "1006".equals(code)) {
                LoginDialogManager.getInstance().showLoginDialog();
                ActivityTransition.closeActivity(SignActivity.this);
            } else {
                setNetError(true);
                resetView();
            }
        }

    };

    /**
     * Rebuilds every cell from the latest server fields and then redraws the header, the button
     * and the grid.
     */
    public void resetView() {
        // When called off the main thread, it re-posts itself and returns, so signList is only
        // changed on the thread where the adapter reads it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resetView();
                }
            });
            return;
        }

        signList.clear();
        // Days 1 through today start as RESIGN with type 2, and later days up to last_day start as
        // NOTHING with type left at 0. The default bonus is 5 + i * 5, so day 1 gives 5 and day 10
        // gives 50.
        for (int i = 0; i < today; i++) {
            SignEntity entity = new SignEntity();
            entity.state = SignEntity.SignState.RESIGN;
            entity.type = 2;
            entity.day = i + 1;
            entity.month = month;
            entity.bonusCoin = 5 + i * 5;
            signList.add(entity);
        }
        for (int i = today; i < last_day; i++) {
            SignEntity entity = new SignEntity();
            entity.state = SignEntity.SignState.NOTHING;
            entity.day = i + 1;
            entity.month = month;
            entity.bonusCoin = 5 + i * 5;
            signList.add(entity);
        }

        lotteryNumber = 0;
        // Each item's id is a 1-based day, its offset becomes the cell's lotteryNumber, and its
        // length replaces the bonus. A visible item marks the day SIGNED and adds its offset to
        // the total, an enabled one marks it RESIGN, and any other marks it INFO. For example,
        // visible days with offsets 2 and 0 leave lotteryNumber at 2.
        for (ItemInfo item : date_list) {
            int id = item.id;
            SignEntity entity = signList.get(id - 1);
            int offset = item.offset;
            entity.lotteryNumber = offset;
            entity.bonusCoin = item.length;
            if (item.visible) {
                lotteryNumber = lotteryNumber + offset;
                entity.state = SignEntity.SignState.SIGNED;
            } else if (item.enabled) {
                entity.state = SignEntity.SignState.RESIGN;
                entity.type = 2;
            } else {
                entity.state = SignEntity.SignState.INFO;
            }
        }
        // Today's cell overrides whatever date_list set unless it is SIGNED: it becomes CANSIGN
        // with type 1. The signed flag then picks the main button's text and action.
        SignEntity entity = signList.get(today - 1);
        if (entity.state != SignEntity.SignState.SIGNED) {
            signed = false;
            entity.state = SignEntity.SignState.CANSIGN;
            entity.type = 1;
        } else {
            signed = true;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signinfo1.setText("连续签到" + keep_signin + "天/共计签到" + total_signin
                        + "天");
                signinfo2.setText("总计获得" + total_coin + "豆点");
                lotteryInfo.setText(desc);
                resignInfo.setText("本月您还可补签" + resign_number + "次");
                // Once signed, the button is disabled as "已签到" when no draws remain, or shows the
                // draw count ("抽奖(2)") and stays clickable. Before signing, it shows "签到".
                if (signed) {
                    if (lotteryNumber == 0) {
                        signButton.setText("已签到");
                        signButton
                                .setBackgroundResource(R.drawable.shape_general_button_alpha40_square);
                        signButton.setClickable(false);
                    } else {
                        signButton.setBackgroundResource(R.drawable.shape_general_button_square);
                        signButton.setText("抽奖(" + lotteryNumber + ")");
                        signButton.setClickable(true);
                    }
                } else {
                    signButton.setBackgroundResource(R.drawable.shape_general_button_square);
                    signButton.setText("签到");
                    signButton.setClickable(true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Presents signList in the grid, one SignView per day, and routes each cell's button through
     * callback.
     */
    public class SignAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener {
        public LayoutInflater inflater;

        public SignAdapter(Context context, GridView gridView) {
            this.inflater = LayoutInflater.from(context);
            gridView.setAdapter(this);
            gridView.setOnItemClickListener(this);

        }

        @Override
        public int getCount() {
            return SignActivity.this.signList.size();
        }

        @Override
        public SignEntity getItem(int position) {
            return SignActivity.this.signList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are rebound rather than inflated again. The cast requires the root of
            // item_sign_view to be a SignView.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_sign_view, parent,
                        false);
            }
            SignView sign = (SignView) convertView;
            SignEntity entity = getItem(position);
            sign.setEntity(entity);
            sign.setSignViewCallback(callback);
            return convertView;
        }

        /**
         * Left empty because taps are handled by each cell's own button, which calls
         * SignCallback.onSign.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

        }

    }

    /**
     * Forwards a cell's button tap to sign with that cell's entity.
     */
    public class SignItemCallbackHolder implements SignCallback {

        @Override
        public void onSign(SignEntity entity) {
            sign(entity);
        }

    }

    public SignItemCallbackHolder callback = new SignItemCallbackHolder();

    /**
     * Handles a tap on a cell or on the main button. It opens the lottery, refuses the request, or
     * sends a sign request whose result decides what happens next.
     */
    public void sign(SignEntity entity) {

        final int type = entity.type;
        final int day = entity.day;

        // A day that is already signed and still has draws opens the lottery for that day instead
        // of sending a new request.
        if (entity.lotteryNumber > 0
                && entity.state == SignEntity.SignState.SIGNED) {
            Intent intent = new Intent(this,
                    LotteryActivity.class);
            intent.putExtra("lottery_type", "1");
            intent.putExtra("lottery_day", day);
            ActivityTransition.startActivityWithAnim(intent, this);
            return;
        }

        // Type 2 means a re-sign. When no re-signs remain, members are told their monthly quota is
        // used up and non-members are prompted to subscribe; nothing is sent.
        if (type == 2 && resign_number == 0) {
            if(isMonthUser()){
                ToastUtil.show("您本月补签次数已用完");
            }else {
                ToastUtil.showNotice("您没有补签权限，请开通包月");
            }
            return;
        }

        if (type == 2) {
            AnalyticsEvents.onEvent(SignActivity.this, "Y_Book_Signup", "补签次数");
        }

        BackStatisticsManager.getInstance().sendStatistics("27", new BehaviorEvent());
        AnalyticsEvents.onEvent(SignActivity.this, "Y_Bookshop_SignIn", "签到-签到按钮点击");
        SignActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog("签到中...");
            }
        });
        // The request carries the uid, type, day and current streak, and both callbacks post back
        // to the main thread. Result 0 marks the activity signed and opens the lottery without
        // refetching, relying on onResume to refetch afterwards. Results 1 and 2 refetch with a
        // toast, and any other result only closes the dialog.
        netsender.requestSign(new Callback2.IntPairCallback() {
            @Override
            public void onIntPair(final int result, final int lotteryNumber) {

                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (result == 0) {
                            signed = true;
                            Intent intent = new Intent(
                                    SignActivity.this, LotteryActivity.class);
                            SignActivity.this.lotteryNumber = lotteryNumber;
                            intent.putExtra("lottery_type", "1");
                            intent.putExtra("lottery_day", day);
                            ActivityTransition.startActivityWithAnim(
                                    intent, SignActivity.this);
                            AnalyticsEvents.onEvent(SignActivity.this, "Y_Bookshop_SignIn","日期中实际签到点击");
                            //调研
                            activeSurveyBySign();
                        } else if (result == 1) {
                            SignActivity.this.lotteryNumber = lotteryNumber;
                            netsender.requestSignInfo(listener, getCurrentUid());
                            ToastUtil.show("已经签过了");

                        } else if (result == 2) {
                            SignActivity.this.lotteryNumber = lotteryNumber;
                            netsender.requestSignInfo(listener, getCurrentUid());
                            ToastUtil.show("签到失败");
                        }
                    }
                });

            }

            @Override
            public void onError(final String code) {
                AppContext.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // On an error other than the login codes, resetView redraws from the
                        // unchanged data, so the tapped cell goes back to its previous state.
                        if ("1003".equals(code) || "1006".equals(code)) {
                            LoginDialogManager.getInstance().showLoginDialog();
                            ActivityTransition.closeActivity(SignActivity.this);
                        } else {
                            ToastUtil.show("签到失败");
                            resetView();
                        }
                    }
                });

            }

        }, getCurrentUid(), type, day, keep_signin);
    }

    /**
     * Posts closeDialog to the UI thread, so it can be called from the server callbacks whatever
     * thread they run on.
     */
    private void dismissDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
            }
        });
    }

    /**
     * Scrolls back to the top, removes the loading cover, and shows either the error panel or the
     * grid, never both.
     */
    private void setNetError(final boolean bool) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScrollView sv = (ScrollView) SignActivity.this
                        .findViewById(R.id.scrollView_sign);
                sv.smoothScrollTo(0, 0);
                coverLayout.setVisibility(View.GONE);
                if (bool) {
                    netError.setVisibility(View.VISIBLE);
                    gv.setVisibility(View.GONE);
                } else {
                    netError.setVisibility(View.GONE);
                    gv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * When a dialog reports cancellation to this listener, the whole screen closes instead of
     * staying without data.
     */
    @Override
    public void onCancel(DialogInterface di) {
        ActivityTransition.closeActivity(this);
    }

    /**
     * 用户签到成功后，尝试激活调研
     */
    private void activeSurveyBySign(){
        Logger.d("UserSurveyRequestUtils","签到成功激活调研");
        SurveyApi.sendActiveAction("9");
    }

    /**
     * 是否是包月用户
     */
    private boolean isMonthUser() {
        // Prefers the in-memory profile. Without it, the cached expiry times decide: current time
        // must fall between expiry_current and expiry_end, and expiry_current must not precede
        // expiry_start. For example, current 100 with expiry_start 50, expiry_current 90 and
        // expiry_end 200 counts as a member.
        UserProfile userProfile = DocinApplication.getInstance().getUserAccountInfo();
        boolean isMonthUser;
        if (userProfile != null) {
            isMonthUser = userProfile.isMonth();
        }else{
            UserPrefs userPrefs = DocinApplication.getInstance().getUserAccountInfoSpUtil();
            long current = System.currentTimeMillis();
            long expiry_current = userPrefs.getExpiryCurrent();
            long expiry_start = userPrefs.getExpiryStart();
            long expiry_end = userPrefs.getExpiryEnd();
            isMonthUser = current >= expiry_current && current <= expiry_end && expiry_current >= expiry_start;
        }
        return isMonthUser;
    }
}
