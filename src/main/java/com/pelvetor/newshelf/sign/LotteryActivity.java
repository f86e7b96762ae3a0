/*
 * Runs a card-drawing screen. On start it calls requestLottery for the remaining chance count, the
 * prize pool and the prize to award, and reset then deals six random prizes face down into a grid.
 * Tapping a card moves the awarded prize under that card before drawLottery is called, so the card
 * revealed is the one holding lottery_result. On success every card is flipped, a broadcast is
 * sent, and a continue or finish button appears; continuing requests a fresh round through the
 * same listener. The checked flag blocks taps from the first tap until reset clears it.
 */
package com.pelvetor.newshelf.sign;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.UserAccountManager;
import app.bookstore.api.Callback2;
import app.bookstore.api.DocumentInfoLoader;
import app.common.util.ActivityTransition;
import app.dialog.LotteryBroadcastSender;
import app.model.ItemState;
import app.statistics.AnalyticsEvents;

import com.pelvetor.bookshop.charge.ui.RechargeRecordActivity;
import com.pelvetor.reader.base.base.BaseActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

public class LotteryActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Intent extra key for the lottery type; only the value "1" makes initView also read
     * LOTTERY_DAY.
     */
    public static final String LOTTERY_TYPE = "lottery_type";
    /**
     * Intent extra key for the day value; it is read only for type "1" and gives 0 when the extra
     * is absent.
     */
    public static final String LOTTERY_DAY = "lottery_day";

    public View lotteryall;
    public View errorView;
    public RelativeLayout coverLayout;
    public View lotteryView;
    public View reloadView;

    public GridView gv;
    public ImageView backView;
    public Button endButton;
    public Button goonButton;
    public TextView infoTextView;
    public TextView lookView;
    /**
     * Cards shown in the grid; reset rebuilds it, onItemClick reorders it, and the adapter reads
     * it directly.
     */
    public ArrayList<ItemState> lotterys = new ArrayList<ItemState>();
    // 是否点过了
    private boolean checked = false;

    /**
     * Chance count from the last requestLottery response, shown in the header by reset;
     * drawLottery does not overwrite it.
     */
    public int totalOpps = 3;
    /**
     * Remaining draws, set from the request response and again from drawLottery's event_id; zero
     * blocks taps and brings up the finish button.
     */
    public int lottery_number = 3;
    /**
     * Prize to award, taken from the response's total argument; the tapped card is made to hold
     * it, and it is sent back to drawLottery.
     */
    public int lottery_result = 3;
    /**
     * Prize pool from the response; reset draws from a copy, so this list stays whole for later
     * rounds.
     */
    public ArrayList<Integer> lottery_list = new ArrayList<Integer>();
    /**
     * getCurrentUid treats this initial "1" the same as an empty value and re-syncs the account.
     */
    private String uid = "1";
    /**
     * Replaced by the intent extra in initView; setGoonEndButton sets it back to "2" once more
     * draws remain, so later rounds request type "2".
     */
    private String lottery_type = "2";
    /**
     * Sent with every request; it changes from 10 only when the type is "1".
     */
    private int lottery_day = 10;

    public LoadingDialog dialog;

    public DocumentInfoLoader netSender = new DocumentInfoLoader();
    public LotteryAdapter adapter;

    /**
     * 获取当前UID
     *
     * @return 当前用户ID
     */
    private String getCurrentUid() {
        // Syncs only while uid is empty or still "1", so once a real address is loaded later calls
        // skip the sync; if the sync fails, the old value is returned.
        if (TextUtils.isEmpty(uid) || "1".equals(uid)) {
            UserAccountManager userManager = new UserAccountManager(this);
            if (userManager.syncUserInfo()) {
                uid = userManager.userAddress;
            }
        }
        return uid;
    }

    /**
     * Child views of one grid cell, stored as the cell's tag so a recycled cell skips
     * findViewById.
     */
    public static class ViewHolder {
        public TextView textView;
        public ImageView imageView;
    }

    /**
     * The constructor attaches this adapter to the grid both as its adapter and as its item click
     * listener, so creating it is enough to wire the GridView.
     */
    public class LotteryAdapter extends BaseAdapter implements
            OnItemClickListener {
        public LotteryAdapter(GridView gv) {
            gv.setAdapter(this);
            gv.setOnItemClickListener(this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemState item = getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gridview_item, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_bean);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // selected is tested first because after a draw every card is also checked; this way
            // the won card keeps the yes image and the others show the no image.
            if (item.selected) {
                holder.imageView.setImageResource(R.drawable.bg_lottery_yes);
                holder.textView.setText(item.position + "豆点");
            } else if (item.checked) {
                holder.imageView.setImageResource(R.drawable.bg_lottery_no);
                holder.textView.setText(item.position + "豆点");
            } else {
                holder.imageView.setImageResource(R.drawable.bg_lottery);
                holder.textView.setText("");
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Allows one tap per round: checked is set before the network call, so a second tap
            // while the draw is pending returns here.
            if (lottery_number == 0 || checked)
                return;
            checked = true;
            AnalyticsEvents.onEvent(LotteryActivity.this,
                    "Y_Bookshop_SignIn", "抽奖点击");

            // 把中奖结果换到被点击的位置上
            if (getItem(position).position != lottery_result) {
                // Example: with cards 5, 10, 20, lottery_result 20 and a tap on index 0, indexes 0
                // and 2 are swapped, giving 20, 10, 5; if no card holds the prize, the tapped card
                // is replaced by a new ItemState carrying it.
                boolean found = false;
                for (int i = 0; i < lotterys.size(); i++) {
                    int value = getItem(i).position;
                    if (value == lottery_result) {
                        Collections.swap(lotterys, position, i);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    lotterys.set(position, new ItemState(lottery_result));
                }
                this.notifyDataSetChanged();
            }

            netSender.drawLottery(new Callback2.RangeCallback() {
                @Override
                public void onRange(int count, int event_id) {
                    // event_id is the new remaining count; it is stored before the UI runnable, so
                    // setGoonEndButton sees it.
                    lottery_number = event_id;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new LotteryBroadcastSender(LotteryActivity.this).send();

                            infoTextView.setText("恭喜你获得了" + lottery_result
                                    + "豆点。");
                            lookView.setVisibility(View.VISIBLE);
                            // The grid is redrawn by setGoonEndButton, reached through
                            // clickLotteryOver, which calls notifyDataSetChanged.
                            getItem(position).selected = true;
                            for (ItemState item : lotterys) {
                                item.checked = true;
                            }
                            clickLotteryOver();
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing checked lets the user tap again; the cards keep the order
                            // set by the swap.
                            checked = false;
                            Toast.makeText(LotteryActivity.this, "抽奖失败，请重试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, getCurrentUid(), lottery_type, lottery_day, lottery_result);
        }

        @Override
        public ItemState getItem(int position) {
            return lotterys.get(position);
        }

        @Override
        public int getCount() {
            return lotterys.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Receives the requestLottery result: count is the chance count, viewList the prize pool and
     * total the prize to award.
     */
    public Callback2.IntListCallback listener = new Callback2.IntListCallback() {

        @Override
        public void onIntList(int count, ArrayList<Integer> viewList, int total) {
            dialog.dismiss();
            lottery_number = count;
            totalOpps = count;
            lottery_list = viewList;
            lottery_result = total;
            setNetError(false);
            // With no chances left, reset is skipped, so the grid is not redealt and the cards
            // from the previous round stay as they are.
            if (count != 0) {
                reset();
            }
        }

        @Override
        public void onError(String msg) {
            dialog.dismiss();
            // Shows the error view in place of the lottery content, and the grid is redrawn with
            // its current cards.
            setNetError(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    lotteryView.postInvalidate();
                }
            });
        }
    };

    @Override
    public void initView() {
        // Finds and wires the views, creates the adapter, reads the intent, then shows the cover
        // and the loading dialog while the first request runs; its answer arrives in listener.
        dialog = new LoadingDialog(this, "数据加载中...");
        dialog.setCanceledOnTouchOutside(false);
        lotteryView = findViewById(R.id.lottery);
        lotteryall = findViewById(R.id.lotteryall);

        errorView = findViewById(R.id.prompt_error);
        coverLayout = (RelativeLayout) findViewById(R.id.loadingview);
        reloadView = (ImageView) findViewById(R.id.reloading);
        gv = (GridView) findViewById(R.id.lettery_gv);
        backView = (ImageView) findViewById(R.id.lettery_title_back);
        infoTextView = (TextView) findViewById(R.id.lottery_info);
        lookView = (TextView) findViewById(R.id.look_voucher);
        goonButton = (Button) findViewById(R.id.goon_lottery);
        endButton = (Button) findViewById(R.id.end_lottery);

        reloadView.setOnClickListener(this);
        backView.setOnClickListener(this);
        lookView.setOnClickListener(this);
        goonButton.setOnClickListener(this);
        endButton.setOnClickListener(this);

        adapter = new LotteryAdapter(gv);

        // If this sync yields an address other than empty or "1", getCurrentUid below returns it
        // without a second sync.
        UserAccountManager userManager = new UserAccountManager(this);
        if (userManager.syncUserInfo()) {
            uid = userManager.userAddress;
        }

        // getStringExtra gives null when the extra is missing; any value other than "1" keeps
        // lottery_day at 10.
        lottery_type = getIntent().getStringExtra(LOTTERY_TYPE);
        if ("1".equals(lottery_type)) {
            lottery_day = getIntent().getIntExtra(LOTTERY_DAY, 0);
        }

        coverLayout.setVisibility(View.VISIBLE);
        dialog.show();
        netSender.requestLottery(listener, getCurrentUid(), lottery_type,
                lottery_day);
    }

    @Override
    public void onClick(View v) {
        // Reload and continue both start a new request and refresh the buttons at once with the
        // current state; the new round arrives later through listener, which calls reset.
        if (v == reloadView) {
            netSender.requestLottery(listener, getCurrentUid(), lottery_type,
                    lottery_day);
            setGoonEndButton();
        } else if (v == backView) {
            ActivityTransition.closeActivity(this);
        } else if (v == lookView) {
            Intent intent = new Intent(this, RechargeRecordActivity.class);
            intent.putExtra("select_choice_key", "select_voucher");
            ActivityTransition.startActivityWithAnim(intent, this);
        } else if (v == goonButton) {
            netSender.requestLottery(listener, getCurrentUid(), lottery_type,
                    lottery_day);
            setGoonEndButton();
        } else if (v == endButton) {
            ActivityTransition.closeActivity(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the analytics page time covers the time the
        // screen is visible.
        MobclickAgent.onPageEnd("抽奖界面");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("抽奖界面");
    }

    /**
     * With draws left after a tap, shows continue with the remaining count; with none left, shows
     * finish. With draws left and no tap yet, both buttons keep their visibility, which reset has
     * set to hidden.
     */
    public void setGoonEndButton() {
        if (lottery_number > 0 && checked) {
            // Every round started from the continue button uses type "2", whatever type the intent
            // gave.
            lottery_type = "2";
            goonButton.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.GONE);

            goonButton.setText("继续抽奖，还有" + lottery_number + "次哦~");
        } else if (lottery_number == 0) {
            goonButton.setVisibility(View.GONE);
            endButton.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        lotteryView.postInvalidate();

    }

    /**
     * Runs after a successful draw; it sets checked and chooses the bottom button on the UI
     * thread.
     */
    final void clickLotteryOver() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checked = true;
                setGoonEndButton();
            }
        });
    }

    /**
     * Hides the loading cover in both cases, then shows either the lottery content or the error
     * view.
     */
    private void setNetError(final boolean error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coverLayout.setVisibility(View.GONE);
                if (error) {
                    lotteryall.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    lotteryall.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.bookshelf_activity_lottery;
    }

    public void reset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lotterys.clear();
                // Drawing from a clone leaves lottery_list intact, so a later reset can deal again
                // from the full pool.
                ArrayList<Integer> lottery_list_copy = (ArrayList<Integer>) lottery_list.clone();
                int index;
                // 随机取出 6 个奖项
                for (int i = 0; i < 6; i++) {
                    // Math.random is below 1, so index stays within 0 to size minus 1; for
                    // example, size 8 and 0.99 give 7. Each pass removes the drawn entry, so the
                    // six values are distinct picks, and the pool needs at least six entries.
                    index = (int) (Math.random() * lottery_list_copy.size());
                    ItemState temp = new ItemState(lottery_list_copy.get(index));
                    lottery_list_copy.remove(index);
                    lotterys.add(temp);
                }

                infoTextView.setText("恭喜你，获得了" + totalOpps + "次抽取豆点的机会。");

                // Clearing checked allows taps again; since reset runs only when the count is not
                // zero, setGoonEndButton then leaves both buttons hidden until the next tap.
                checked = false;
                goonButton.setVisibility(View.GONE);
                endButton.setVisibility(View.GONE);
                lookView.setVisibility(View.GONE);

                setGoonEndButton();
            }
        });
    }
}
