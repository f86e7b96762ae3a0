/*
 * Reads a page made of one PageInfo2 and a list of DocumentList columns, and writes the same two
 * keys back through their own getJsonString methods.
 */
package app.model3;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面数据
 */
public class DocumentPageData implements Serializable {
    /**
     * 页面信息
     */
    public PageInfo2 page_info;
    /**
     * 文档集
     */
    public ArrayList<DocumentList> refined_columns;

    private static final long serialVersionUID = -819170198508910832L;

    /**
     * page_info is never null afterwards and stays empty when the key is missing. Each array slot
     * adds one DocumentList, left unfilled when the slot is not an object, so [obj, null] gives
     * two columns with the second empty and indices in line with the array.
     */
    public void fillObject(JSONObject object) {
        page_info = new PageInfo2();
        JSONObject pageInfoObj = object.optJSONObject("page_info");
        if (pageInfoObj != null) {
            page_info.fillObject(pageInfoObj);
        }
        refined_columns = new ArrayList<DocumentList>();
        JSONArray jsonArray = object.optJSONArray("refined_columns");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                DocumentList documentList = new DocumentList();
                JSONObject slot = jsonArray.optJSONObject(i);
                if (slot != null) {
                    documentList.fillObject(slot);
                }
                refined_columns.add(documentList);
            }
        }
    }

    /**
     * page_info is left out when null, but refined_columns is always written, as an empty array
     * when the list is null. A JSONException prints its trace and returns whatever was built so
     * far.
     */
    public JSONObject getJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (page_info != null) {
                jsonObject.put("page_info", page_info.getJsonString());
            }
            JSONArray list = new JSONArray();
            for (int i = 0; refined_columns != null && i < refined_columns.size(); i++) {
                list.put(refined_columns.get(i).getJsonString());
            }
            jsonObject.put("refined_columns", list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
