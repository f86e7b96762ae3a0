/*
 * Builds the updateReadInfo request that sends bookmark records for one document, flagged by
 * readInfoType 2, together with the last bookmark sync time. ReadProgressSyncRequest uses the same
 * URL and api name with type 1, so readInfoType is what tells the two apart.
 */
package app.reader.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

public class BookmarkSyncRequest extends ApiRequest {

    public String syncTime;
    public JSONArray bookmarks;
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
            object.put("bookMarkSynchTime", syncTime);
            object.put("documentID", documentId);
            object.put("readInfoType", "2");
            // bookMarkArray is left out when there are no bookmarks to send.
            if (bookmarks != null && bookmarks.length()>0) {
                object.put("bookMarkArray", bookmarks);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Reads bookMarkArray back from getBody(); returns null when the body or the key is missing.
     */
    public JSONArray getBookmarks() {
        if (getBody() != null && getBody().has("bookMarkArray")) {
            try {
                return getBody().getJSONArray("bookMarkArray");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null, after printing the exception, when bookMarkSynchTime is absent.
     */
    public String getSyncTime() {
        try {
            return getBody().getString("bookMarkSynchTime");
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

    public void setBookmarks(JSONArray bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
}
