/*
 * A Gallery used as a banner that looks endless and advances by itself. setImageResource installs
 * a BannerAdapter whose count is Integer.MAX_VALUE and whose positions wrap by modulo over the
 * data, jumps to a position near the middle, and starts the timer. Every 5 seconds BannerTimerTask
 * posts an empty message to handler, which steps one item right by faking a D-pad key. Touch down
 * pauses and touch up or cancel resumes, and every fling becomes a single step. Detaching cancels
 * the timer and drops pending messages; the next attach creates a new timer and restarts play.
 */
package com.pelvetor.bookshop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import image.ImageLoader2;

import util.DpUtils;

import app.common.util.TextFormatUtils;

import app.model3.FeedItem;

import ad.AdInfo;

import util.Logger2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import com.pelvetor.zlibrary.ui.android.R;

/**
 * 自定义Gallery控件 作为banner
 */
public class BookshopBannerView extends Gallery {
    /**
     * Null until setImageResource succeeds; bannerStartPlay does nothing while it is null or
     * empty.
     */
    private ArrayList<FeedItem> dataList;
    private Timer bannerTimer;// 计时器
    private BannerTimerTask bannerTimerTask;// 计时器执行的任务
    /**
     * Created in initData; each message carries no data and means advance by one item.
     */
    private Handler handler;
    private Context mContext;
    private AdInfo mAdData;

    public BookshopBannerView(Context context) {
        super(context);
        this.mContext = context;
        initData();
    }

    public BookshopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initData();
    }

    @SuppressLint("HandlerLeak")
    private void initData() {
        this.setSoundEffectsEnabled(false);
        bannerTimer = new Timer();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A negative position means nothing is selected, and then no step is taken.
                int item = BookshopBannerView.this.getSelectedItemPosition();
                if (item >= 0 && item < Integer.MAX_VALUE) {
                    BookshopBannerView.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
        };
    }

    /**
     * bannerTimer 开始计时
     */
    public void bannerStartPlay() {
        if (dataList == null || dataList.size() == 0) return;
        if (bannerTimer != null) {
            // The old task is cancelled first, so repeated calls, one per ACTION_UP, do not stack
            // several tasks on one timer. Each call waits 5000 ms for the first step and then
            // repeats every 5000 ms.
            if (bannerTimerTask != null) {
                bannerTimerTask.cancel();
            }
            bannerTimerTask = new BannerTimerTask();
            bannerTimer.schedule(bannerTimerTask, 5000, 5000L);
        }

    }

    /**
     * bannerTimer 任务取消
     */
    public void bannerStopPlay() {
        if (bannerTimerTask != null) {
            bannerTimerTask.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only runs after a detach has nulled the timer; the first attach keeps the timer made in
        // initData, and setImageResource starts play.
        if (bannerTimer == null) {
            bannerTimer = new Timer();
            bannerStartPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bannerTimer != null) {
            // Cancelling the Timer drops its scheduled tasks, and removeCallbacksAndMessages
            // clears steps already posted but not yet handled.
            bannerTimer.cancel();
            bannerTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode = -1;
        // A rightward drag maps to the LEFT key (previous item), and anything else, including no
        // movement, maps to RIGHT. Each fling moves exactly one item, whatever its velocity.
        if (e2.getX() - e1.getX() > 0) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        if (keyCode != -1) {
            onKeyDown(keyCode, null);
            return true;
        }

        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Auto-play stops while a finger is down and restarts when it lifts or the gesture is
        // cancelled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.bannerStopPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.bannerStartPlay();
                break;
        }
        return super.onTouchEvent(event);
    }

    // auto run Timer
    public class BannerTimerTask extends TimerTask {

        public BannerTimerTask() {
        }

        @Override
        public void run() {
            // Runs on the timer's thread; posting to handler moves the step to the handler's
            // thread.
            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }

    }

    /**
     * banner 数据源 开始加载banner
     *
     * @param data 里面包含Book对象或者docin对象或者Shudan对象或者AdInfo对象
     */
    public void setImageResource(ArrayList<FeedItem> data) {
        // Null or empty input is ignored, and any earlier data and adapter stay in place.
        if (data == null || data.size() == 0) return;
        dataList = data;
        BannerAdapter adapter = new BannerAdapter(dataList, mContext);
        this.setAdapter(adapter);
        // Starts at 1073741824, the middle of the range, so the user can scroll far either way.
        // The item shown first is 1073741824 % size: index 0 for 4 items but index 1 for 3 items.
        this.setSelection(0x40000000, true);
        bannerStartPlay();
    }

    // bannerdapter 作为banner的适配器
    public class BannerAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<FeedItem> items;
        public LayoutInflater inflater;
        public FrameLayout.LayoutParams itemLayoutParams;

        public BannerAdapter(ArrayList<FeedItem> item, Context context) {
            this.items = item;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Landscape takes the width from AppUtils.getScreenHeight, and portrait and other
            // orientations use DpUtils.getScreenWidth.
            int screenWidth = 0;
            switch (this.context.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    screenWidth = DpUtils.getScreenWidth(this.context);
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    screenWidth = app.util.AppUtils.getScreenHeight();
                    break;

                default:
                    screenWidth = DpUtils.getScreenWidth(this.context);
                    break;
            }

            // Example: a screen 1080 px wide with 6 dp at density 3 (18 px) gives 1062; 1062/5 =
            // 212 in integer division, times 3 is 636 wide and 318 tall, a 2:1 image.
            int itemWidth = screenWidth - TextFormatUtils.dpToPx(this.context, 6.0F);
            int imageTargetW = itemWidth / 5 * 3;
            int imageTargetH = imageTargetW / 2;

            itemLayoutParams = new FrameLayout.LayoutParams(imageTargetW, imageTargetH);
        }


        @Override
        public int getCount() {
            Logger2.logWithTag("test", "Integer.MAX_VALUE = " + Integer.MAX_VALUE);
            // The huge count makes the gallery effectively endless; getItem and getItemId wrap by
            // modulo, so items must never be empty, which setImageResource ensures.
            return Integer.MAX_VALUE;
        }

        @Override
        public FeedItem getItem(int position) {
            return items.get(position % items.size());
        }

        @Override
        public long getItemId(int position) {
            return position % items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.bs_view_banner_item, parent, false);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.imageView.setLayoutParams(itemLayoutParams);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                FeedItem dt = getItem(position % items.size());
                String cover = "";
                // The numeric type picks where the cover comes from: 1 book, 2 subject, 4 shudan,
                // 5 and 6 document, 112 the ad cover. Other types pass an empty cover. A parse
                // failure or a null nested object is caught, and then displayImage is not called
                // for this view.
                int type = Integer.parseInt(dt.getType());
                switch (type) {
                    case 1:
                        cover = dt.getBook().getLarge_cover();
                        break;
                    case 2:
                        cover = dt.getSubject().getCover_url();
                        break;
                    case 4:
                        cover = dt.getShudan().getCover_url();
                        break;
                    case 5:
                    case 6:
                        cover = dt.getDocument().getCover_url();
                        break;
                    case 112:
                        cover = dt.adCoverUrl;
                        break;

                }
                //封面
                ImageLoader2.displayImage(context, cover, viewHolder.imageView, R.drawable.banner_default);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
        }
    }

    private OnMyItemClickListener myListener;

    // 设置banner点击事件
    public void setOnMyItemClickListener(OnMyItemClickListener myListener) {
        this.myListener = myListener;
        // The wrapped listener is only called when the tapped view is the selected one. Its
        // position argument is getItemId, the index in the data list after the modulo.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (BookshopBannerView.this.myListener != null) {
                    if (view.isSelected())
                        BookshopBannerView.this.myListener.onItemPicked(
                                (FeedItem) parent.getAdapter().getItem(position),
                                (int) parent.getAdapter().getItemId(position));
                }
            }
        });
    }

    //banner触发监听
    public interface OnMyItemClickListener {
        /**
         * position is the index into the list given to setImageResource, not the gallery position.
         */
        public void onItemPicked(FeedItem item, int position);
    }


}
