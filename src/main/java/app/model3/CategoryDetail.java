/*
 * Parses a category's JSON into its id, title, number, a list of illustration strings and a list
 * of CategoryItem children, each child filled by CategoryItem.fillObject. Every call replaces both
 * lists, so calling it again on the same object drops the earlier entries.
 */
package app.model3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryDetail extends JsonModel {
    private static final long serialVersionUID = -8767744050694192644L;

    private String category_id;
    private String title;
    private int number;
    private ArrayList<String> illustrations;
    private ArrayList<CategoryItem> category_list;

    @Override
    public void fillObject(JSONObject json) {
        // Absent keys fall back to empty strings and zero; optInt also gives 0 when number is not
        // numeric.
        category_id = json.optString("category_id", "");
        title = json.optString("title", "");
        number = json.optInt("number", 0);
        illustrations = new ArrayList<String>();
        JSONArray illustrationsArr = json.optJSONArray("illustrations");
        // A missing illustrations array gives an empty list, not null.
        if(illustrationsArr!=null){
	        for (int i = 0; i < illustrationsArr.length(); i++) {
	            // optString turns non-string entries into text instead of throwing, so the list
	            // gets one string per array entry.
	            illustrations.add(illustrationsArr.optString(i, ""));
	        }
        }
        // As with illustrations, a missing category_list leaves an empty list; children are added
        // in array order.
        category_list = new ArrayList<CategoryItem>();
        JSONArray category_listArr = json.optJSONArray("category_list");
        if(category_listArr!=null){
	        for (int i = 0; i < category_listArr.length(); i++) {
	            CategoryItem item = new CategoryItem();
	            item.fillObject(category_listArr.optJSONObject(i));
	            category_list.add(item);
	        }
        }
    }

    @Override
    public JSONObject getJsonString() {
        return null;
    }

    public String getCategory_id() {
        return category_id;
    }

    public ArrayList<CategoryItem> getCategory_list() {
        return category_list;
    }

    public ArrayList<String> getIllustrations() {
        return illustrations;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_list(ArrayList<CategoryItem> category_list) {
        this.category_list = category_list;
    }

    public void setIllustrations(ArrayList<String> illustrations) {
        this.illustrations = illustrations;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
