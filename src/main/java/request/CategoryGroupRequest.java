package request;

import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * Book category groups (category_list, category_boy, category_girl, category_obletec, category_album). The reply body is read by the caller through getBody().
 */
public class CategoryGroupRequest extends ApiRequest {

    @Override
    public String getUrl() {
        return AppConfig.originalBookUrl;
    }

    @Override
    public String getApiName() {
        return "category_group";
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
