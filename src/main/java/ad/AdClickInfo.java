/*
 * Holds the fields of one ad click and turns them into a JSON object whose keys match the field
 * names.
 */
package ad;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdClickInfo implements Serializable{

    private static final long serialVersionUID = 7819174238377688957L;
    /** 广告点击请求的ID */
    public String clickId;

    /** 点击类型 */
    public long clickType;

    /** 点击的时间戳 */
    public String timestamp;

    /** 广告ID */
    public String adId;

    /** 广告点击的位置 */
    public long adPosition;

    /**
     * Each call builds a new JSONObject. If a put throws, the stack trace is printed and the
     * partly filled object is still returned.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clickId", clickId);
            jsonObject.put("clickType", clickType);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("adId", adId);
            jsonObject.put("adPosition", adPosition);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
