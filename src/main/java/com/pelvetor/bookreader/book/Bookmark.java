/*
 * Maps a bookmark between its server JSON form and public fields. The JSON constructor fills the
 * fields from a record, and toJson builds the same layout back, with the position nested under
 * readInfo.pagerange.startlocation.readInfo and passed to ReadPosition. Times travel as
 * "yyyy-MM-dd HH:mm:ss" text in the device's default time zone, so milliseconds are dropped: a
 * createTime of 12:00:00.750 comes back as 12:00:00.000. A new object starts with localId -1,
 * isNew 1 and both times set to now.
 */
package com.pelvetor.bookreader.book;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark {
    // 本地id
    public int localId = -1;
    // 创建时间
    public long createTime = System.currentTimeMillis();
    // 上一次修改时间
    public long modifyTime = System.currentTimeMillis();
    // 上一次同步的时间
    public long syncTime;
    // 服务器id
    public long serverId;
    // 标注位置信息
    public ReadPosition position;
    // 内容
    public String content;
    // 位置信息
    public String locationInfo;
    // 是否新添加的标注
    public int isNew = 1;
    // 是否需要从服务端删除
    public int deleted;

    public Bookmark() {
    }

    /**
     * Reads the keys in order and stops at the first missing key or unparseable date, printing the
     * error. Fields set before that keep their parsed values and the rest keep their defaults.
     * isNew becomes 0 only once both dates parse.
     */
    public Bookmark(JSONObject jBookmark) {
        try {
            localId = jBookmark.getInt("localID");
            serverId = jBookmark.getLong("serverID");
            deleted = jBookmark.getInt("isDelete");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTime = format.parse(jBookmark.getString("createTime")).getTime();
            modifyTime = format.parse(jBookmark.getString("modifyTime")).getTime();
            isNew = 0;
            JSONObject jReadInfo = jBookmark.getJSONObject("readInfo");
            content = jReadInfo.optString("content");
            locationInfo = jReadInfo.optString("locationInfo");
            JSONObject jPageRange = jReadInfo.getJSONObject("pagerange");
            JSONObject jStartLocation = jPageRange.getJSONObject("startlocation");
            position = new ReadPosition(jStartLocation.getJSONObject("readInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes deleted, localId, the two times and serverId, then readInfo with content and the
     * start position. A JSON failure partway prints the error and returns what was built so far.
     */
    public JSONObject toJson() {
        JSONObject jBookmark = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            jBookmark.put("isDelete", deleted);
            jBookmark.put("localID", localId);
            jBookmark.put("createTime", format.format(new Date(createTime)));
            jBookmark.put("modifyTime", format.format(new Date(modifyTime)));
            jBookmark.put("serverID", serverId);
            JSONObject jReadInfo = new JSONObject();
            jReadInfo.put("content", content);
            JSONObject jPageRange = new JSONObject();
            JSONObject jStartLocation = position.toJson();
            jPageRange.put("startlocation", jStartLocation);
            jReadInfo.put("pagerange", jPageRange);
            jBookmark.put("readInfo", jReadInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jBookmark;
    }
}
