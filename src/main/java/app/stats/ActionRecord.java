/*
 * Holds one tracking record of a type, a uid and an extra JSON payload. The fields are filled
 * through setters and flattened into a single JSONObject by getJsonObject.
 */
package app.stats;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点序列化实体
 */
public class ActionRecord implements Serializable {

    /**
     * Part of the serialized form, so changing it makes instances written before the change fail
     * to deserialize.
     */
    private static final long serialVersionUID = -4498046697978302938L;

    private String type;
    private String uid;
    private JSONObject extra_info;

    /**
     * Puts all three fields without checks, and a null field leaves its key out of the result. A
     * JSONException is only printed, and the object built so far is returned.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            jsonObject.put("uid", uid);
            jsonObject.put("extra_info", extra_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject getExtra_info() {
        return extra_info;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setExtra_info(JSONObject extra_info) {
        this.extra_info = extra_info;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
