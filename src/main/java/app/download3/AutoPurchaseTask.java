package app.download3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bookstore.api.ApiRequest;
import app.util.AppConfig;

/**
 * Request "autopurchase": type "1" lists the books bought automatically, type "2" sends set_list,
 * the books to keep. The reply's set_list holds book_id and title of each book.
 */
public class AutoPurchaseTask extends ApiRequest {

	private String type = "1";
	private JSONArray items = null;

	public void setType(String type) {
		this.type = type;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}

	@Override
	public String getUrl() {
		return AppConfig.originalBookUrl;
	}

	@Override
	public String getApiName() {
		return "autopurchase";
	}

	@Override
	public JSONObject buildBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("type", type);
			if ("2".equals(type)) {
				body.put("set_list", items);
			}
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

	/** The JSON text of the reply's set_list. */
	public String getItemsJson() {
		JSONArray list = getBody() == null ? null : getBody().optJSONArray("set_list");
		return list == null ? "[]" : list.toString();
	}

	/** Only status 1 counts as success. */
	public boolean isSuccess() {
		return getBody() != null && getBody().optInt("status") == 1;
	}
}
