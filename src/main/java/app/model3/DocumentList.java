/*
 * Holds one pinned CoverDocument and an ordered list of CoverDocuments. fillObject builds them
 * from a JSON object, and getJsonString writes them back under the same keys "top_doc" and
 * "doc_list", handing each entry to CoverDocument.
 */
package app.model3;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentList implements Serializable
{
    private static final long serialVersionUID = 406226969517319691L;

    // 置顶书籍
    public CoverDocument top_doc;

    // 书籍集合
    public ArrayList<CoverDocument> doc_list;

    /**
     * obj must not be null. top_doc is always replaced by a new CoverDocument, even when "top_doc"
     * is missing.
     */
    public void fillObject(JSONObject obj)
    {
        top_doc = new CoverDocument();
        JSONObject jsonObject = obj.optJSONObject("top_doc");
        if (jsonObject != null) top_doc.fillObject(jsonObject);

        // The list is reset to empty before the array check, so a missing "doc_list" leaves an
        // empty list rather than null.
        doc_list = new ArrayList<CoverDocument>();
        JSONArray array = obj.optJSONArray("doc_list");

        if (array == null) return;

        // Entries keep the array's order, and each index gets its own CoverDocument.
        for (int i = 0; i < array.length(); i++)
        {
            CoverDocument document = new CoverDocument();
            document.fillObject(array.optJSONObject(i));
            doc_list.add(document);
        }
    }

    public JSONObject getJsonString()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // A null top_doc is left out, and a null doc_list yields an empty array; for example,
            // two entries give a "doc_list" array of two objects.
            if (top_doc != null)
            {
                jsonObject.put("top_doc", top_doc.getJsonString());
            }
            JSONArray list = new JSONArray();
            for (int i = 0; doc_list != null && i < doc_list.size(); i++)
            {
                list.put(doc_list.get(i).getJsonString());
            }
            jsonObject.put("doc_list", list);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
