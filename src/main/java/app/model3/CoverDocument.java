/*
 * Pairs a cover URL with a DocumentDetail read from JSON and puts both into a new JSONObject.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverDocument implements Serializable {



	public DocumentDetail document;

	public String cover_url;
	private static final long serialVersionUID = -7965032334186881181L;


	public void fillObject(JSONObject object) {
		document = new DocumentDetail();
		cover_url = object.optString("cover_url", "");
		// When "document" is absent, optJSONObject gives null and Document.fillObject returns at
		// once, leaving an empty DocumentDetail rather than null.
		document.fillObject(object.optJSONObject("document"));
	}

	public JSONObject getJsonString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cover_url", cover_url);
			jsonObject.put("document", document);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
