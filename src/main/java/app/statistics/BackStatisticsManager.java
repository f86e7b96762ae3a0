/*
 * Stores ad clicks and behaviour events in the local database through BookDao, and starts an
 * upload of stored events through BackStatisticsService. Each event cancels any pending upload and
 * schedules a new one on a main-looper handler, so a burst of events leads to a single upload one
 * delay after the last of them. sendStatisticsNow stores the event and uploads at once instead of
 * waiting. A single instance is shared through a holder class.
 */
package app.statistics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import ad.AdClickInfo;
import app.account.UserAccountManager;
import app.bookstore.api.BookStoreApi;
import app.stats.ActionRecord;
import app.stats.BehaviorEvent;
import app.storage.BookDao;

import com.pelvetor.reader.base.base.BaseApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import util.Logger;

/**
 * 后台统计管理类
 */
public class BackStatisticsManager {

    /**
     * 60 * 1000 = 60000 ms, so an upload starts one minute after the latest event if no newer
     * event resets the timer.
     */
    public static final Long SEND_DELAY_MS = (long) (60 * 1000);//统计数据延迟发送时间（毫秒）

    public final DateFormat dateFormat;

    public final UserAccountManager userSession;
    public final BookStoreApi appConfig;
    public final StatisticsHandler handler;

    public BackStatisticsManager() {
        // The timestamp pattern gives six dash-separated numeric fields, from year to seconds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

        userSession = new UserAccountManager(BaseApplication.getContext());
        appConfig = BookStoreApi.getInstance();
        // The handler is bound to the main looper, so handleMessage, and the upload start it
        // makes, run on the main thread.
        handler = new StatisticsHandler(Looper.getMainLooper());
    }

    /**
     * The instance is built when getInstance first loads this holder class, and the JVM runs class
     * initialisation only once.
     */
    public static class SingletonHolder {
        public static final BackStatisticsManager INSTANCE = new BackStatisticsManager();
    }

    public static BackStatisticsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Maps an action code from "1" to "56" to a label that starts with the same code. Here it is
     * only used for log text. The argument must not be null, because equals is called on it.
     */
    public static String getActionName(String mFilename) {
        if (mFilename.equals("1"))
            return "1阅读文档";
        else if (mFilename.equals("2"))
            return "2阅读图书";
        else if (mFilename.equals("3"))
            return "3阅读本地图书/书架文档点击仅本地（包含最近文档）";
        else if (mFilename.equals("4"))
            return "4收藏文档";
        else if (mFilename.equals("5"))
            return "5购买图书";
        else if (mFilename.equals("6"))
            return "6下载文档";
        else if (mFilename.equals("7"))
            return "7下载图书";
        else if (mFilename.equals("8"))
            return "8文档预览";
        else if (mFilename.equals("9"))
            return "9点击wifi传输按钮";
        else if (mFilename.equals("10"))
            return "10点击朗读按钮";
        else if (mFilename.equals("11"))
            return "11点击云上传文档";
        else if (mFilename.equals("12"))
            return "12文档收藏来源";
        else if (mFilename.equals("13"))
            return "13原创书籍试读点击";
        else if (mFilename.equals("14"))
            return "14搜索结果-书籍点击";
        else if (mFilename.equals("15"))
            return "15搜索结果-试读点击";
        else if (mFilename.equals("16"))
            return "16搜索结果-购买成功";
        else if (mFilename.equals("17"))
            return "17专题点击";
        else if (mFilename.equals("18"))
            return "18书单点击";
        else if (mFilename.equals("19"))
            return "19专题内书籍点击";
        else if (mFilename.equals("20"))
            return "20专题内书籍购买";
        else if (mFilename.equals("21"))
            return "21书单内书籍点击";
        else if (mFilename.equals("22"))
            return "22书单内书籍购买章数";
        else if (mFilename.equals("23"))
            return "23出版书购买点击";
        else if (mFilename.equals("24"))
            return "24包月热门专题点击";
        else if (mFilename.equals("25"))
            return "25包月热门专题内书籍点击";
        else if (mFilename.equals("26"))
            return "26包月热门专题内书籍购买";
        else if (mFilename.equals("27"))
            return "27签到点击";
        else if (mFilename.equals("28"))
            return "28App打开次数（完全新开算1次）";
        else if (mFilename.equals("29"))
            return "29书架文档点击（收藏的、下载的、本地文件的都算）";
        else if (mFilename.equals("30"))
            return "30扫一扫点击（APP内所有扫一扫）";
        else if (mFilename.equals("31"))
            return "31朗读点击";
        else if (mFilename.equals("32"))
            return "32文件夹切换（书架左侧抽屉中的文件夹点击）";
        else if (mFilename.equals("33"))
            return "33有声小说播放按钮点击";
        else if (mFilename.equals("34"))
            return "34搜索按钮点击（实际搜索步骤，也就是点击后会进入搜索结果页）";
        else if (mFilename.equals("35"))
            return "35非书架文档点击";
        else if (mFilename.equals("36"))
            return "36文档导出点击";
        else if (mFilename.equals("37"))
            return "37书架文档点击仅线上（包含最近文档）";
        else if (mFilename.equals("38"))
            return "38书架电子书点击（出版、原创书，不含最开始送的2本书）";
        else if (mFilename.equals("39"))
            return "39书架最近文档点击（只要在最近文档上的点击都算）";
        else if (mFilename.equals("40"))
            return "40点击书架模块";
        else if (mFilename.equals("41"))
            return "41点击订阅模块";
        else if (mFilename.equals("42"))
            return "42点击文档模块";
        else if (mFilename.equals("43"))
            return "43点击书城模块";
        else if (mFilename.equals("44"))
            return "44点击我的模块";
        else if  (mFilename.equals("45"))
            return "45点击书城模块";
        else if (mFilename.equals("46"))
            return "46搜索页面载入";
        else if (mFilename.equals("47"))
            return "47搜索结果页载入";
        else if (mFilename.equals("48"))
            return "48结果页文档点击";
        else if (mFilename.equals("49"))
            return "49文档-下载点击";
        else if (mFilename.equals("50"))
            return "50文档-收藏点击";
        else if (mFilename.equals("51"))
            return "51文档-确认购买页载入（带充值）";
        else if (mFilename.equals("52"))
            return "52文档-确认购买页载入（不带充值）";
        else if (mFilename.equals("53"))
            return "53文档-确认购买页点击充值套餐";
        else if (mFilename.equals("54"))
            return "54文档-确认购买页充值成功";
        else if (mFilename.equals("55"))
            return "55文档-购买成功";
        else if (mFilename.equals("56"))
            return "56文档-确认购买页充值并购买点击";
        // A code with no matching label is returned unchanged, so "99" logs as "99".
        return mFilename;
    }

    /**
     * 记录后台广告点击
     *
     * @param clickType 点击类型
     * @param adId      广告id
     * @param adPos     广告位置
     */
    public void recordAdClick(int clickType, String adId, int adPos) {
        // Each ad click is stored at once with a formatted timestamp; it is not tied to the
        // delayed upload.
        AdClickInfo info = new AdClickInfo();
        info.clickType = clickType;
        info.timestamp = dateFormat.format(new Date());
        info.adId = adId;
        info.adPosition = adPos;
        BookDao.getInstance().insertAdStatistic(info);
    }

    /**
     * 收集统计数据
     * 延迟一段时间后由服务发送
     */
    public void sendStatistics(String id, BehaviorEvent bh) {
        Logger.d("BackStatisticsManager", getActionName(id) + "\n" + bh.getJsonObject().toString());

        ActionRecord bean = new ActionRecord();
        bean.setType(id);
        bean.setExtra_info(bh.getJsonObject());
        String uid;
        // The user's address becomes the uid when logged in; otherwise the event is stored with
        // uid "0".
        if (userSession.syncUserInfo()) {
            uid = userSession.userAddress;
        } else {
            uid = "0";
        }
        bean.setUid(uid);
        BookDao.getInstance().insertEvent(bean);
        //上面是记录，下面是发送
        handler.removeCallbacksAndMessages(null);//先停止当前消息队列
        Logger.log("BackStatisticsManager", "一段时间后发送 " + getActionName(id));
        Message msg = Message.obtain();
        handler.sendMessageDelayed(msg, SEND_DELAY_MS);//重新设置发送时间
    }

    /**
     * 收集统计数据
     * 立即发送数据给后台
     */
    public void sendStatisticsNow(String id, BehaviorEvent bh) {
        // The event is stored and a delayed upload is scheduled; clearing the queue right after
        // cancels that upload, so the immediate start is the only send.
        sendStatistics(id, bh);
        handler.removeCallbacksAndMessages(null);//先停止当前消息队列
        BackStatisticsService.getInstance().start(null);//立刻发送
    }

    /**
     * Any message, whatever its code, starts an upload; the empty Message from Message.obtain() is
     * all that sendStatistics posts.
     */
    public static class StatisticsHandler extends Handler {

        public StatisticsHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Logger.d("BackStatisticsManager", "已到，开始网络请求");
            // 先停止当前消息队列
            removeCallbacksAndMessages(null);
            // 网络请求
            BackStatisticsService.getInstance().start(null);
        }
    }
}
