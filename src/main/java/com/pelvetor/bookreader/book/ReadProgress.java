/*
 * Carries a reading position for sync and converts it between fields and the server JSON record.
 * The position sits flat in readInfo: the JSON constructor passes readInfo itself to ReadPosition,
 * and toJson writes chapterindex, paragraphindex and stringindex straight into readInfo beside
 * chapterTitle and locationInfo. Times are "yyyy-MM-dd HH:mm:ss" text in the default time zone,
 * which drops milliseconds.
 */
package com.pelvetor.bookreader.book;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadProgress {
    // 本地id
    public int localId;
    // 服务器id
    public long serverId;
    // 创建时间
    public long createTime = System.currentTimeMillis();
    // 上一次修改时间
    public long modifyTime = System.currentTimeMillis();
    // 阅读位置
    public ReadPosition position;
    // 阅读位置信息，比如全书30.50%
    public String locationInfo = "";
    // 章节题目
    public String chapterTitle;
    // 是否为新添加的阅读记录
    public int isNew = 1;
    // 是否需要从服务器端删除
    public int deleted;
    // 文档Id
    public long bookId;

    public ReadProgress() {

    }

    /**
     * Reads the keys in order. The first missing key or bad date prints the error and leaves the
     * remaining fields as initialized, with position null. isNew becomes 0 once both dates parse,
     * marking the record as not newly added.
     */
    public ReadProgress(JSONObject jProgress) {
        try {
            localId = jProgress.getInt("localID");
            serverId = jProgress.getLong("serverID");
            deleted = jProgress.getInt("isDelete");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTime = format.parse(jProgress.getString("createTime")).getTime();
            modifyTime = format.parse(jProgress.getString("modifyTime")).getTime();
            isNew = 0;

            JSONObject jReadInfo = jProgress.getJSONObject("readInfo");
            locationInfo = jReadInfo.getString("locationinfo");

            position = new ReadPosition(jReadInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * position must be set, because its three indexes are read directly. A null chapterTitle
     * leaves no key, since JSONObject.put with a null value removes the mapping.
     */
    public JSONObject toJson() {
        JSONObject jProgress = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            jProgress.put("isDelete", deleted);
            jProgress.put("localID", localId);
            jProgress.put("createTime", format.format(new Date(createTime)));
            jProgress.put("modifyTime", format.format(new Date(modifyTime)));
            jProgress.put("serverID", serverId);

            JSONObject jReadInfo = new JSONObject();
            jReadInfo.put("chaptertitle", chapterTitle);
            jReadInfo.put("chapterindex", position.chapterIndex);
            jReadInfo.put("paragraphindex", position.paragraphIndexInChapter);
            jReadInfo.put("stringindex", position.stringIndexInParagraph);
            jReadInfo.put("locationinfo", locationInfo);

            jProgress.put("readInfo", jReadInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jProgress;
    }

}
