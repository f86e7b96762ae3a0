/*
 * Wraps a response status and the document it carries.
 */
package app.model3;

import org.json.JSONObject;

public class DocumentResult {
	public int status; 
    public DocumentDetail document; 
    
    public void fillObject(JSONObject json){
    	// Status defaults to -1 when the key is absent.
    	status = json.optInt("status", -1);
    	// document is never null after fillObject. Without a "document" object it stays an
    	// unfilled DocumentDetail.
    	document = new DocumentDetail();
    	JSONObject docJson = json.optJSONObject("document");
    	if (docJson != null) {
    		document.fillObject(docJson);
    	}
    }
    
    public DocumentDetail getDocument() {
		return document;
	}
    
    public int getStatus() {
		return status;
	}
}
