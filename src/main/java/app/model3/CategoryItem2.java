/*
 * Holds a category id and name read from JSON, where a missing key becomes an empty string rather
 * than null.
 */
package app.model3;

import org.json.JSONObject;

public class CategoryItem2 {
    /**
     * 分类编号
     */
    public String categoryId;
    public String name;

    public void fillObject(JSONObject jsonObject){
        categoryId = jsonObject.optString("category_id", "");

        name = jsonObject.optString("name", "");
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }
}
