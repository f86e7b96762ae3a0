/*
 * Holds one highlighted text range with its note, colour and chapter, and converts it between the
 * server JSON record, the native Note, and a partial copy. The JSON layout keeps chapter data,
 * colour and note under readInfo and the range under readInfo.pagerange, where startlocation and
 * stoplocation each wrap a ReadPosition in its own readInfo. Times use "yyyy-MM-dd HH:mm:ss" text,
 * so milliseconds are lost on a round trip. contains tests a ReadPosition against the range.
 */
package com.pelvetor.bookreader.book;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.reader.data.Note;

public class Highlight {
    // 本地id
    public int localId = -1;
    // 开始位置
    public ReadPosition startPosition;
    // 结束位置
    public ReadPosition stopPosition;

    // 创建时间
    public long createTime;
    // 上一次修改时间
    public long modifyTime;
    /**
     * Read from and written to pagerange.date as a number, separate from createTime and
     * modifyTime.
     */
    public long date;
    // 服务器id
    public int serverId;
    // 内容
    public String content;
    // 笔记
    public String note = "";
    // 标注线颜色
    public int lineColor;
    // 章节标题
    public String chapterTitle;
    // 章节索引
    public int chapterIndex;
    // 是否新添加的标注
    public int isNew = 1;
    // 是否需要从服务端删除
    public int deleted;


    /**
     * Sets both times to now and gives empty ReadPositions, so copy and toJson always find
     * positions to work on.
     */
    public Highlight() {
        createTime = System.currentTimeMillis();
        modifyTime = System.currentTimeMillis();
        startPosition = new ReadPosition();
        stopPosition = new ReadPosition();
    }

    /**
     * Reads the keys in order and stops at the first missing key or unparseable date, printing the
     * error. Later fields stay at their field defaults, which here means null positions, zero
     * times and an empty note. isNew drops to 0 only after content, colour and both dates are
     * read.
     */
    public Highlight(JSONObject jHighlight) {
        try {
            localId = jHighlight.getInt("localID");
            serverId = jHighlight.getInt("serverID");
            deleted = jHighlight.getInt("isDelete");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            createTime = format.parse(jHighlight.getString("createTime")).getTime();
            modifyTime = format.parse(jHighlight.getString("modifyTime")).getTime();
            JSONObject jReadInfo = jHighlight.getJSONObject("readInfo");
            chapterIndex = jReadInfo.getInt("chapterindex");
            chapterTitle = jReadInfo.optString("chaptertitle");
            content = jReadInfo.getString("content");
            // Drops the leading '#' and reads the rest as hex, so "#ff0000" gives 16711680. A
            // value over 7fffffff, such as an opaque colour with alpha bits, keeps its 32 bits.
            lineColor = (int) Long.parseLong(jReadInfo.getString("linecolor").substring(1), 16);
            isNew = 0;
            // note is optional in the record. Without it the field stays "", which toJson treats
            // as no note.
            if (jReadInfo.has("note")) {
                note = jReadInfo.getString("note");
            }
            JSONObject jPageRange = jReadInfo.getJSONObject("pagerange");
            date = jPageRange.getLong("date");
            JSONObject jStartLocation = jPageRange.getJSONObject("startlocation");
            startPosition = new ReadPosition(jStartLocation.getJSONObject("readInfo"));
            JSONObject jStopLocation = jPageRange.getJSONObject("stoplocation");
            stopPosition = new ReadPosition(jStopLocation.getJSONObject("readInfo"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The native engine (CBookInterfaceImp) takes and returns Note, the same range under its other
     * name: startLocation/endLocation, noteText and syncFlag stand for startPosition/stopPosition,
     * note and isNew. These copy every field across; null stays null.
     */
    public static Highlight fromNote(Note n) {
        if (n == null)
            return null;
        Highlight h = new Highlight();
        h.localId = n.localId;
        h.startPosition = ReadPosition.fromLocation(n.startLocation);
        h.stopPosition = ReadPosition.fromLocation(n.endLocation);
        h.createTime = n.createTime;
        h.modifyTime = n.modifyTime;
        h.date = n.date;
        h.serverId = n.serverId;
        h.content = n.content;
        h.note = n.noteText;
        h.lineColor = n.lineColor;
        h.chapterTitle = n.chapterTitle;
        h.chapterIndex = n.chapterIndex;
        h.isNew = n.syncFlag;
        h.deleted = n.deleted;
        return h;
    }

    /**
     * Mirror of fromNote, converting the positions with ReadPosition.toLocation; null gives null.
     */
    public static Note toNote(Highlight h) {
        if (h == null)
            return null;
        Note n = new Note();
        n.localId = h.localId;
        n.startLocation = ReadPosition.toLocation(h.startPosition);
        n.endLocation = ReadPosition.toLocation(h.stopPosition);
        n.createTime = h.createTime;
        n.modifyTime = h.modifyTime;
        n.date = h.date;
        n.serverId = h.serverId;
        n.content = h.content;
        n.noteText = h.note;
        n.lineColor = h.lineColor;
        n.chapterTitle = h.chapterTitle;
        n.chapterIndex = h.chapterIndex;
        n.syncFlag = h.isNew;
        n.deleted = h.deleted;
        return n;
    }

    /**
     * Builds the record the JSON constructor reads. The colour is written as lowercase hex without
     * padding, so 16711680 becomes "#ff0000" but 255 becomes "#ff"; a negative value such as an
     * opaque colour gives all eight digits.
     */
    public JSONObject toJson() {
        JSONObject jHighlight = new JSONObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            jHighlight.put("isDelete", deleted);
            jHighlight.put("localID", localId);
            jHighlight.put("createTime", format.format(new Date(createTime)));
            jHighlight.put("modifyTime", format.format(new Date(modifyTime)));
            jHighlight.put("serverID", serverId);
            JSONObject jReadInfo = new JSONObject();
            jReadInfo.put("content", content);
            jReadInfo.put("chaptertitle", chapterTitle);
            jReadInfo.put("chapterindex", chapterIndex);
            jReadInfo.put("linecolor", "#" + Integer.toHexString(lineColor));
            // A null or empty note is left out, so the JSON constructor reads it back as "".
            if (note != null)
                if (!note.equals("")) {
                    jReadInfo.put("note", note);
                }
            JSONObject jPageRange = new JSONObject();
            jPageRange.put("date", date);
            JSONObject jStopLocation = stopPosition.toJson();
            JSONObject jStartLocation = startPosition.toJson();
            jPageRange.put("stoplocation", jStopLocation);
            jPageRange.put("startlocation", jStartLocation);
            jReadInfo.put("pagerange", jPageRange);
            jHighlight.put("readInfo", jReadInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jHighlight;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Copies only the two positions into new ReadPosition objects. Every other field takes the
     * no-argument constructor's values, so the times are now and localId is -1. A null position
     * keeps the empty one that constructor made.
     */
    public Highlight copy() {
        Highlight hi = new Highlight();
        if (startPosition != null)
            hi.startPosition = new ReadPosition(startPosition);
        if (stopPosition != null)
            hi.stopPosition = new ReadPosition(stopPosition);
        return hi;
    }

    /**
     * Joins the two positions' strings with no separator, skipping a null one; if both are null
     * the result is "".
     */
    public String toString() {
        String str = "";
        if (startPosition != null) {
            str += startPosition;
        }
        if (stopPosition != null) {
            str += stopPosition;
        }
        return str;
    }

    /**
     * Both checks must pass: position must not be before startPosition and must be before
     * stopPosition, as ReadPosition.isBefore judges them.
     */
    public boolean contains(ReadPosition position) {
        if (!position.isBefore(startPosition))
            if (position.isBefore(stopPosition))
                return true;
        return false;
    }
}
