/*
 * Holds a reader's nickname, photo, document count and read count, read from a JSON object. The
 * getters and setters read or change single fields.
 */
package app.model3;

import java.io.Serializable;

import org.json.JSONObject;

public class UserStats implements Serializable
{
    // 读者昵称
    private String user_nickname;

    // 读者头像
    private String user_photo;

    // 文档数量
    private int doc_count;

    // 已阅读的图书数量
    private int read_count;

    /**
     * obj must not be null. The one-argument optString and optInt return "" and 0 for missing
     * keys.
     */
    public void fillObject(JSONObject obj)
    {
        user_nickname = obj.optString("user_nickname");
        user_photo = obj.optString("user_photo");
        doc_count = obj.optInt("doc_count");
        read_count = obj.optInt("read_count");
    }

    public int getDoc_count()
    {
        return doc_count;
    }

    public int getRead_count()
    {
        return read_count;
    }

    public String getUser_nickname()
    {
        return user_nickname;
    }

    public String getUser_photo()
    {
        return user_photo;
    }

    public void setDoc_count(int doc_count)
    {
        this.doc_count = doc_count;
    }

    public void setRead_count(int read_count)
    {
        this.read_count = read_count;
    }

    public void setUser_nickname(String user_nickname)
    {
        this.user_nickname = user_nickname;
    }

    public void setUser_photo(String user_photo)
    {
        this.user_photo = user_photo;
    }
}
