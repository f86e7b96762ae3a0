/*
 * Serializable article record that fillObject fills from a JSON object.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 文章的实体
 */
public class ArticleInfo implements Serializable{
    private static final long serialVersionUID = 20657127982312L;

    public String article_id;
    public String article_url;
    public String title;
    public String intro;
    public String category; //所属类别
    public String pubTime;
    public String cover_url; //封面小图

    public void fillObject(JSONObject json)
    {
        if( json == null )
            return;
        article_id=json.optString("article_id","");
        title=json.optString("title","");
        intro=json.optString("intro","");
        // The category comes from the "first_category" key.
        category=json.optString("first_category","");
        // Uses the one-argument optString, which gives an empty string when the key is missing.
        // cover_url below is read the same way.
        pubTime=json.optString("pubtime");
        article_url=json.optString("article_url","");
        cover_url=json.optString("cover_url");
    }
}
