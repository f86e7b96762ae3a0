package request;

import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * Sections and banner messages of the bookstore home (sections, msg_list). The reply body is read by the caller through getBody().
 */
public class HomeSectionRequest extends ApiRequest {

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    @Override
    public String getApiName() {
        return "home_section";
    }

    @Override
    public JSONObject buildBody() {
        return new JSONObject();
    }

    @Override
    public void onRequestMessage(String message) {
    }

    @Override
    public void onSuccess() {
    }
}
