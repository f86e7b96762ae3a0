/*
 * Describes a document received as JSON and turns it into a PlayDocument for playback. fillObject
 * reads the fields, stamps modifyTime with the parse time and splits the slash-separated board and
 * reflow strings into mode lists. convertPlayDocument then uses the reflow list to pick text or
 * html mode. getJsonString writes back only seven JSON fields, so title, realDocumentId,
 * modifyTime and board_page_height are not part of its output.
 */
package app.document;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.model3.JsonModel;

public class DocumentInfo  extends JsonModel{
    public static final String MODE_REFLOW = "reflow";
    public static final String MODE_BOARD = "board";
   public String doc_type;
    public int page_count;
    public String board;
    public String reflow;
    public String compose_url;
    public String title;
    public String sid;
    public String document_id;
    public long modifyTime;
    public String realDocumentId;
    public double boardPageHeight;

    /**
     * Both lists stay null until fillObject sees a non-empty value. String.split drops trailing
     * empty parts, so "html/" gives [html], but "/html" gives an empty first entry.
     */
    public ArrayList<String> boardModeCache;
    public ArrayList<String> reflowModeCache;

    public PlayDocument convertPlayDocument() {
        final PlayDocument pd = new PlayDocument();
        pd.title = this.title;
        pd.docId = this.document_id;
        pd.realDocumentId = this.realDocumentId;
        pd.pageCount = this.page_count;
        pd.docType = this.doc_type;
        pd.sid = this.sid;
        pd.modifyTime = this.modifyTime;
        // Html is the default, and only a pdf whose reflow list contains text plays as text.
        // Example: doc_type pdf with reflow "html/text" gives mode text, while reflow "html" keeps
        // html.
        pd.mode = "html";
        // 要是服务端除了html格式还有text
        if ("pdf".equals(doc_type)) {
            if (null != reflowModeCache && reflowModeCache.contains("text")) {
                pd.mode = "text";
            }
        }
        return pd;
    }

    @Override
    public void fillObject(JSONObject object) {
        // A null object leaves every field as it was, including both mode lists.
        if(object==null){
            return;
        }
        this.document_id = object.optString("document_id","");
        this.doc_type = object.optString("doc_type","");
        this.page_count = object.optInt("page_count",0);
        this.board = object.optString("board","");
        this.reflow = object.optString("reflow","");
        this.compose_url = object.optString("compose_url","");
        this.sid = object.optString("sid","");
        this.boardPageHeight = object.optDouble("board_page_height",0);
        // This value is not read from the JSON; each parse stamps the current time.
        this.modifyTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(board)) {
            boardModeCache = new ArrayList<>();
            if (board.contains("/")) {
                String[] boards = board.split("/");
                for (String item : boards) {
                    boardModeCache.add(item);
                }
            } else {
                boardModeCache.add(board);
            }
        }

        if (!TextUtils.isEmpty(reflow)) {
            reflowModeCache = new ArrayList<>();
            if (reflow.contains("/")) {
                String[] boards = reflow.split("/");
                for (String item : boards) {
                    reflowModeCache.add(item);
                }
            } else {
                reflowModeCache.add(reflow);
            }
        }
    }


    @Override
    public JSONObject getJsonString() {
        final JSONObject reuslt = new JSONObject();
        try {
            final JSONObject obj = reuslt;
            obj.put("document_id", this.document_id);
            obj.put("doc_type", this.doc_type);
            obj.put("page_count", this.page_count);
            obj.put("board", this.board);
            obj.put("reflow", this.reflow);
            obj.put("compose_url", this.compose_url);
            obj.put("sid", this.sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reuslt;
    }
}
