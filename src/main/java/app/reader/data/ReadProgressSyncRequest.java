/*
 * Builds the updateReadInfo request that sends one reading-position record for a document, flagged
 * by readInfoType 1, together with the last position sync time. It also reads the position, the
 * device model and the sync time back from getBody(), returning null for any that is missing.
 */
package app.reader.data;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

public class ReadProgressSyncRequest extends ApiRequest {

    public String syncTime;
    public String documentId;
    public JSONObject readLocation;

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
            object.put("readLocationSynchTime", syncTime);
            object.put("documentID", documentId);
            object.put("readInfoType", "1");
            // readLocation is left out when no position is set.
            if (readLocation != null) {
                object.put("readLocation", readLocation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public JSONObject getReadLocation() {
        try {
            if (getBody().has("readLocation")) {
                return getBody().getJSONObject("readLocation");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads model from a nested device_info object. Returns null when device_info is absent, and
     * also, after printing the exception, when model is missing.
     */
    public String getDeviceModel() {
        try {
            if (getBody().has("device_info")) {
                return getBody().getJSONObject("device_info").getString("model");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null, after printing the exception, when readLocationSynchTime is absent.
     */
    public String getSyncTime() {
        try {
            return getBody().getString("readLocationSynchTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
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

    public void setReadLocation(JSONObject readLocation) {
        this.readLocation = readLocation;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
}
