package request;

import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * Boutique recommendations of one kind (boutique_sections, msg_list); the param is sent as the
 * body's type. The reply body is read by the caller through getBody().
 */
public class BoutiqueSectionRequest extends ApiRequest {

    public String param;

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String getUrl() {
        return AppConfig.boutiqueBookUrl;
    }

    @Override
    public String getApiName() {
        return "boutique_recommend";
    }

    @Override
    public JSONObject buildBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("type", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    @Override
    public void onRequestMessage(String message) {
    }

    @Override
    public void onSuccess() {
    }
}
