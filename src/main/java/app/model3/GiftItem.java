/*
 * Holds one gift entry parsed from JSON: its type, book id, whether it was received, title,
 * description, a datetime value and a cover URL. fillObject overwrites every field on each call,
 * and the getters and setters expose the fields unchanged.
 */
package app.model3;

import org.json.JSONObject;

public class GiftItem extends JsonModel {

	private static final long serialVersionUID = -7196551373385425710L;

	private String type;
    private String book_id;
    private boolean receive;
    private String title;
    private String desc;
    private long datetime;
    private String cover_url;
    
    @Override
    public void fillObject(JSONObject json) {
        // Missing keys give empty strings, false for receive and 0 for datetime, so callers cannot
        // tell an absent value from an empty or zero one.
        this.type=json.optString("type","");
        this.book_id=json.optString("book_id","");
        // optBoolean also accepts the strings "true" and "false"; any other value gives false.
        this.receive=json.optBoolean("receive",false);
        this.title=json.optString("title","");
        this.desc=json.optString("desc","");
        this.datetime=json.optLong("datetime",0);
        this.cover_url=json.optString("cover_url","");
    }

    @Override
    public JSONObject getJsonString() {
        return null;
    }

    public String getBook_id() {
    
        return book_id;
    }

    public String getCover_url() {
    
        return cover_url;
    }

    public long getDatetime() {
    
        return datetime;
    }

    public String getDesc() {
    
        return desc;
    }

    public String getTitle() {
    
        return title;
    }

    public String getType() {
    
        return type;
    }

    public boolean isReceive() {
    
        return receive;
    }

    public void setBook_id(String book_id) {
    
        this.book_id = book_id;
    }

    public void setCover_url(String cover_url) {
    
        this.cover_url = cover_url;
    }

    public void setDatetime(long datetime) {
    
        this.datetime = datetime;
    }

    public void setDesc(String desc) {
    
        this.desc = desc;
    }
    
    public void setReceive(boolean receive) {
    
        this.receive = receive;
    }

    public void setTitle(String title) {
    
        this.title = title;
    }

    public void setType(String type) {
    
        this.type = type;
    }
	
	
}
