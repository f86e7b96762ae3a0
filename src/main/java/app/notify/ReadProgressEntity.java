/*
 * Builds, stores and reads back a book's reading position as a sync record. The caller fills
 * readInfo with buildReadInfo first. saveProgress then stamps the sync columns, attaches device
 * details as JSON and passes the output of toMap to ReadRecordStore. toMap writes the keys
 * SyncEntity's map constructor reads, so a stored row can be loaded with the map constructor and
 * turned into a ReadMark.
 */
package app.notify;

import android.content.Context;
import android.text.TextUtils;

import app.account.UserAccountManager;
import app.reader.data.BookLocation;
import app.util.AppUtils;
import app.util.JsonUtil;
import reader.db.ReadRecordStore;
import util.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 阅读进度
 */
public class ReadProgressEntity extends SyncEntity {

    public String readInfo;
    public String deviceInfo;
    /**
     * Cache for getDeviceId; an empty value or "-1" makes the next call fetch again.
     */
    public String deviceId = "-1";

    /**
     * 生成设备信息<br>
     * --------------------------------------------<br>
     *
     * @param map 从外部传入数据
     */
    public void buildDeviceInfo(Map<String, String> map) {
        StringBuilder strBuilder = new StringBuilder();
        JsonUtil.appendJson(map, strBuilder);
        deviceInfo = strBuilder.toString();
        Logger2.log("book","deviceInfo: "+deviceInfo);
    }

    public void buildReadInfo(BookLocation bookLocation, String progress) {
        Map<String, String> map = new HashMap<String,String>();
        //保存节,段落,字符的位置
        int chapterIdx = bookLocation.chapterIndex;
        int paragraphIdxInChapter = bookLocation.paragraphIndexInChapter;
        int strIdxInParagraph = bookLocation.stringIndexInParagraph;
        // Values are stored as strings because toReadMark casts each entry to String before
        // parsing it.
        map.put("chapterIndex", "" + chapterIdx);
        map.put("paragraphIndexInChapter", "" + paragraphIdxInChapter);
        map.put("stringIndexInParagraph", "" + strIdxInParagraph);
        map.put("locationinfo", "全书:"+progress);

        StringBuilder strBuilder = new StringBuilder();
        JsonUtil.appendJson(map, strBuilder);
        readInfo = strBuilder.toString();
        Logger2.log("book","readInfo: "+readInfo);
    }

    public void saveProgress(Context context,long bookId){
        setServerId(-1);
        // accountId comes from getDeviceId and must be numeric, since a non-numeric value throws
        // NumberFormatException. A null context yields -1.
        setAccountId(Long.valueOf(getDeviceId(context)));
        setBookId(bookId);
        setDeleted(0);
        setNoUpdateNeeded(0);
        // A single timestamp serves as both createTime and modifyTime for a fresh save.
        long lastModifyTime = System.currentTimeMillis();
        setCreateTime(lastModifyTime);
        setModifyTime(lastModifyTime);
        buildDeviceInfo(AppUtils.getDeviceInfoMap());
        // readInfo goes in as whatever buildReadInfo last produced, or null if it was never
        // called.
        ReadRecordStore.getInstance().saveReadLocation(toMap());
    }
    /**
     * 获取用户id信息<br>
     *
     * @return AccountID[账户id信息]
     */
    public final String getDeviceId(Context context ) {
        if (context == null)
            return "-1";
        // Fetches only while the cache is empty or "-1" and takes userMgr.userScore. When the sync
        // fails, the cache stays "-1", so the next call tries again.
        if (TextUtils.isEmpty(deviceId) || "-1".equals(deviceId)) {
            UserAccountManager userMgr = new UserAccountManager(context);
            boolean isSucceed = userMgr.syncUserInfo();
            if (isSucceed) {
                deviceId = userMgr.userScore;
            }
        }
        return deviceId;
    }

    public ReadMark toReadMark() {
        ReadMark bookMark = null;
        try{
            // Only the position and locationinfo are read, so chapter title and content stay null.
            // Any parse failure returns null.
            JSONObject jobj = new JSONObject(readInfo);
            Map<String, Object> map = JsonUtil.toMap(jobj);
            int chapterIdx = Integer.parseInt((String)map.get("chapterIndex"));
            int paragraphIdxInChapter = Integer.parseInt((String)map.get("paragraphIndexInChapter"));
            int strIdxInParagraph = Integer.parseInt((String)map.get("stringIndexInParagraph"));

            BookLocation position = new BookLocation(chapterIdx, paragraphIdxInChapter, strIdxInParagraph);
            String percent = (String)map.get("locationinfo");

            bookMark = new ReadMark();
            bookMark.setPosition(position);
            bookMark.setLocation(percent);


        }catch(Exception e){
            e.printStackTrace();
        }

        return bookMark;
    }
    public HashMap<String,Object> toMap(){
        HashMap<String, Object> map = new HashMap<String, Object> ();
        map.put("serverID", serverId);
        map.put("bookID", bookId);
        map.put("accountID", accountId);
        map.put("ID", localId);
        map.put("isDelete", isDeleted);
        map.put("doNotNeedUpdate", noUpdateNeeded);
        map.put("createTime", createTime);
        map.put("modifyTime", modifyTime);
        map.put("readInfo", readInfo);
        map.put("deviceInfo", deviceInfo);

        return map;
    }

    public ReadProgressEntity(HashMap<String, Object> map){
        super(map);
        readInfo = (String) map.get("readInfo");
        deviceInfo = (String) map.get("deviceInfo");
    }
    public ReadProgressEntity(){

    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setReadInfo(String readInfo) {
        this.readInfo = readInfo;
    }
}
