/*
 * Sync record for a reading note whose readInfo holds a JSON object. toReadMark parses that object
 * into a ReadMark, and the shared sync columns come from SyncEntity's map constructor.
 */
package app.notify;

import android.text.TextUtils;

import app.reader.data.BookLocation;
import app.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadNoteEntity extends SyncEntity {

    public String readInfo;

    public ReadNoteEntity(HashMap<String, Object> map) {
        super(map);
        readInfo = (String)map.get("readInfo");
    }

    public ReadMark toReadMark() {
        ReadMark bookMark = null;
        try {
            JSONObject jobj = new JSONObject(readInfo);
            Map<String, Object> map = JsonUtil.toMap(jobj);
            // Each index is stored as a JSON string, so it is cast to String and then parsed. A
            // missing key, a non-string value or bad JSON lands in the catch block, and the method
            // returns null.
            int chapterIdx = Integer.parseInt((String)map.get("chapterIndex"));
            int paragraphIdxInChapter = Integer.parseInt((String)map.get("paragraphIndexInChapter"));
            int strIdxInParagraph = Integer.parseInt((String)map.get("stringIndexInParagraph"));
            BookLocation position = new BookLocation(chapterIdx, paragraphIdxInChapter, strIdxInParagraph);

            String title = (String)map.get("chaptertitle");
            String paragraph = (String)map.get("content");
            String percent = (String)map.get("locationinfo");
            title = TextUtils.isEmpty(title) ? "" : title;
            paragraph = TextUtils.isEmpty(paragraph) ? "" : paragraph;

            bookMark = new ReadMark();
            bookMark.setChapterTitle(title.trim());
            // Turns literal "/n" sequences into real line breaks before trimming. A missing title
            // or content becomes an empty string rather than null.
            bookMark.setContent(paragraph.replaceAll("/n", "\n").trim());
            bookMark.setPosition(position);
            bookMark.setLocation(percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookMark;
    }

}
