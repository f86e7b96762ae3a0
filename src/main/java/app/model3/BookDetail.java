/*
 * Parses a book's detail JSON object into public fields: summary, disclaimer, tag strings, catalog
 * strings and a list of BookInfo objects, each filled by its own fillObject. fillObject overwrites
 * the text fields on every call. Each list is replaced only when its key is present, so a list
 * whose key is absent keeps its earlier value, which is null on a new object. The getters and
 * setters read and write the same fields.
 */
package app.model3;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetail implements Serializable{
    public String book_id;
    public String summary;
    public String disclaimer;
    public ArrayList<String> tagList;
    public ArrayList<BookInfo> relative;
    public ArrayList<String> catalogs;
    
//    "summary"=>"...",
//    "disclaimer"=>"...", 
//    "book_tags"=>["标签_1", "标签_2", …　"标签_n"],
//    "catalogs"=>["目录_1", "目录_2", "目录_3","目录_4"....],
//    "relative"=>[书籍数据结构1, 书籍数据结构2,..., 书籍数据结构n]

	private static final long serialVersionUID = -5132179074374719686L;
	
	public void fillObject(JSONObject e){
        String catalog="";
        book_id=e.optString("book_id","");
        summary=e.optString("summary","");
        // A summary that uses bare carriage returns has each one turned into a newline, while a
        // summary holding any "\r\n" is left alone; for example "a\rb" becomes "a\nb", but
        // "a\r\nb\rc" is unchanged.
        if(!TextUtils.isEmpty(summary)){
            if(!summary.contains("\r\n")&&summary.contains("\r")){
                summary=summary.replace("\r", "\n");
            }
        }
        disclaimer=e.optString("disclaimer","");
        
        // If the key exists but its value is not an array, optJSONArray gives null and the loop is
        // skipped, leaving an empty list rather than null.
        if(e.has("book_tags")){
            JSONArray arr=e.optJSONArray("book_tags");
            this.tagList=new ArrayList<String>();
            // a failed read keeps the previous value
            String s="";
            for(int i=0;arr!=null&&i<arr.length();i++){
                try {
                    s=arr.getString(i);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                tagList.add(s);
            }
        }
        
        if(e.has("relative")){
            JSONArray arr=e.optJSONArray("relative");
            this.relative=new ArrayList<BookInfo>();
            for(int i=0;arr!=null&&i<arr.length();i++){
                BookInfo s=new BookInfo();
                try {
                    // When the entry is not a JSON object, the exception is logged and the
                    // unfilled BookInfo is still added, so the list length matches the array
                    // length.
                    s.fillObject(arr.getJSONObject(i));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                relative.add(s);
            }
        }
        
        if(e.has("catalogs")){
            JSONArray arr=e.optJSONArray("catalogs");
            this.catalogs=new ArrayList<String>();
            for(int i=0;arr!=null&&i<arr.length();i++){
                try {
                    // catalog is declared at the top of the method, so a failed read adds the
                    // previous entry again, or an empty string for the first entry.
                    catalog=arr.getString(i);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                catalogs.add(catalog);
            }
        }
    }

    public String getBook_id() {
    
        return book_id;
    }

    public ArrayList<String> getCatalogs() {
    
        return catalogs;
    }

    public String getDisclaimer() {
    
        return disclaimer;
    }

    public ArrayList<BookInfo> getRelative() {
    
        return relative;
    }

    public String getSummary() {
    
        return summary;
    }

    public ArrayList<String> getTagList() {
    
        return tagList;
    }

    public void setBook_id(String book_id) {
    
        this.book_id = book_id;
    }

    public void setCatalogs(ArrayList<String> catalogs) {
    
        this.catalogs = catalogs;
    }

    public void setDisclaimer(String disclaimer) {
    
        this.disclaimer = disclaimer;
    }

    public void setRelative(ArrayList<BookInfo> relative) {
    
        this.relative = relative;
    }

    public void setSummary(String summary) {
    
        this.summary = summary;
    }

    public void setTagList(ArrayList<String> tagList) {
    
        this.tagList = tagList;
    }
    
}
