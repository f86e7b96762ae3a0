/*
 * Holds an account's status, coin and voucher counts, and its book list, all filled from a JSON
 * response by fillObject.
 */
package app.model3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo {
	public int status;
	public int docinCoin;
	public int voucher;
	public ArrayList<BookInfo> books;
	
	
	public void fillObject(JSONObject json)
	{
		status = json.optInt("status", 0);
		docinCoin = json.optInt("docin_coin", 0);
		voucher = json.optInt("voucher", 0);
		// Replaced on every call, so entries never carry over from an earlier fill, and the list
		// is empty rather than null when "books" is absent.
		books = new ArrayList<BookInfo>();
		JSONArray arr = json.optJSONArray("books");
		if(arr != null){
		    for(int i=0;i<arr.length();i++){
			BookInfo book = new BookInfo();
			// If getJSONObject throws, the BookInfo is still added unfilled, so books keeps one
			// entry per array element.
			try {
			    book.fillObject(arr.getJSONObject(i));
			} catch (JSONException e) {
			    e.printStackTrace();
			}
			books.add(book);
		    }
		}
	}
	
	public ArrayList<BookInfo> getBooks()
	{
		return books;
	}
	
	public int getStatus() {
		return status;
	}
}
