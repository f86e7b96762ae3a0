package request;

import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * Sections with their banner messages (sections, msg_list). The reply body is read by the caller through getBody().
 */
public class SectionMessageRequest extends ApiRequest {

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    @Override
    public String getApiName() {
        return "section_message";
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
