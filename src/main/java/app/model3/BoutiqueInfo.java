/*
 * Parses a JSON object into a category, a list of FeedItem entries from boutique_data and, when
 * present, a list of CategoryItem entries from subCategoryList. Each nested object is filled by
 * its own fillObject.
 */
package app.model3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueInfo extends JsonModel {
    private static final long serialVersionUID = -229127234493836319L;

    private CategoryInfo category;
    private ArrayList<FeedItem> boutique_data;
    public ArrayList<CategoryItem> subCategoryList;
    
    @Override
    public void fillObject(JSONObject json) {
        category = new CategoryInfo();
        category.fillObject(json.optJSONObject("category"));
        // A missing boutique_data array leaves an empty list rather than null; an entry that is
        // not an object is logged and added unfilled.
        boutique_data = new ArrayList<FeedItem>();
        JSONArray boutiqueDataArr = json.optJSONArray("boutique_data");
        for (int i = 0; boutiqueDataArr != null && i < boutiqueDataArr.length(); i++) {
            FeedItem item = new FeedItem();
            try {
				item.fillObject(boutiqueDataArr.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
            boutique_data.add(item);
        }
        
        // subCategoryList is replaced only when the key exists, so without the key it keeps its
        // earlier value, which is null on a new object; it has no getter and is read directly.
        if(json.has("subCategoryList")){
        	subCategoryList=new ArrayList<CategoryItem>();
            JSONArray cateList = json.optJSONArray("subCategoryList");
            for (int i = 0; i < cateList.length(); i++) {
            	CategoryItem cate=new CategoryItem();
            	try {
    				cate.fillObject(cateList.getJSONObject(i));
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            	subCategoryList.add(cate);
            }
        }
        
    }

    @Override
    public JSONObject getJsonString() {
        return null;
    }

    public ArrayList<FeedItem> getBoutique_data() {
        return boutique_data;
    }

    public CategoryInfo getCategory() {
        return category;
    }

    public void setBoutique_data(ArrayList<FeedItem> boutique_data) {
        this.boutique_data = boutique_data;
    }

    public void setCategory(CategoryInfo category) {
        this.category = category;
    }
    
    
}
