/*
 * Subscription record with a list of top entries, read from JSON.
 */
package app.model3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeInfo{
    public SubscribeInfo() {
    }

    public String subscribeId;
    public String name;
    public String coverUrl = "";
    public String state;
    public int sortId;
    public int type;
    public ArrayList<String> topList;

    public void fillObject(JSONObject json){
        // A null object leaves every field as it was, including the initial empty coverUrl.
        if(json==null)
            return;

        subscribeId = json.optString("subscribe_id","");
        name = json.optString("name","");
        coverUrl = json.optString("cover_url","");
        subscribeId = json.optString("subscribe_id", "");
        state = json.optString("state", "");
        // sortId and type default to -1 when absent.
        sortId = json.optInt("sort_id",-1);
        type = json.optInt("type",-1);
        JSONArray jsonArr = json.optJSONArray("top_list");
        // Recreated on every fill, so the list is empty rather than null when "top_list" is
        // missing. optString turns each array element into a string.
        topList = new ArrayList<>();
        if(jsonArr!=null){
            for (int i=0;i<jsonArr.length();i++)
                topList.add(jsonArr.optString(i));
        }

    }

}
