/*
 * Holds one category's id and title, parsed from JSON by fillObject, which falls back to empty
 * strings for absent keys; CategoryDetail and BoutiqueInfo build their sub-category lists from it.
 */
package app.model3;

import org.json.JSONObject;

public class CategoryItem extends JsonModel {
    private static final long serialVersionUID = 8097801691809210233L;

    private String category_id;
    private String title;

    @Override
    public void fillObject(JSONObject json) {
        this.category_id = json.optString("category_id", "");
        this.title = json.optString("title", "");

    }

    @Override
    public JSONObject getJsonString() {
        return null;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
