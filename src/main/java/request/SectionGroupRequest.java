package request;

import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * Sections and banner messages of the catalogue page (sections, msg_list). The reply body is read by the caller through getBody().
 */
public class SectionGroupRequest extends ApiRequest {

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    @Override
    public String getApiName() {
        return "section_group";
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
