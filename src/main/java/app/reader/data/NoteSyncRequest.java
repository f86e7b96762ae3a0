package app.reader.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * Note (digest) sync through updateReadInfo, readInfoType "3"; bookmarks use "2" and reading
 * progress "1" on the same URL and API name.
 */
public class NoteSyncRequest extends ApiRequest {

    public String syncTime;
    public JSONArray notes;
    public String documentId;

    @Override
    public String getUrl() {
        return AppConfig.iosBookshelfUrl;
    }

    @Override
    public String getApiName() {
        return "updateReadInfo";
    }

    @Override
    public JSONObject buildBody() {
        JSONObject object = new JSONObject();
        try {
            object.put("bookDigestSynchTime", syncTime);
            object.put("documentID", documentId);
            object.put("readInfoType", "3");
            // bookDigestArray is left out when null or empty.
            if (notes != null && notes.length() > 0) {
                object.put("bookDigestArray", notes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * The notes of the reply; null when the reply has none.
     */
    public JSONArray getNotes() {
        return getBody() == null ? null : getBody().optJSONArray("bookDigestArray");
    }

    /**
     * The sync time of the reply; null when the reply has none.
     */
    public String getSyncTime() {
        return getBody() == null ? null : getBody().optString("bookDigestSynchTime", null);
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onRequestMessage(String message) {
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }

    public void setNotes(JSONArray notes) {
        this.notes = notes;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
}
