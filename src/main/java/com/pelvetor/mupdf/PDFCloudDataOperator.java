/*
 * Keeps one shared instance that reads annotation data from the app-private shared preferences
 * file "pdf_annotations". getServerAnnotations resets annoMapData to an empty map and, when the
 * "annotations" key holds text, parses it as a JSONObject. postCurAnnotations opens the same
 * preferences file.
 */
package com.pelvetor.mupdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PDFCloudDataOperator {
	
	public Context context;
	private static PDFCloudDataOperator operator;
	public Map<Integer, List<Annotation>> annoMapData;
	
	private PDFCloudDataOperator(Context context) {
		this.context = context;
	}

	
	 /**
	  * The instance is created on the first call; later calls return that first instance and
	  * ignore the context they pass.
	  */
	 public static PDFCloudDataOperator getInstance(Context context) {
		if(operator == null ) {
			operator = new PDFCloudDataOperator(context);
		}
		return operator;
	}
	 
	 public void getServerAnnotations() throws JSONException {
		 
		 // The map is replaced on every call, so earlier entries are dropped even when nothing is
		 // stored.
		 this.annoMapData = new HashMap<Integer, List<Annotation>>();
		 SharedPreferences sharedPreferences = context.getSharedPreferences("pdf_annotations",Context.MODE_PRIVATE);
		 String json = sharedPreferences.getString("annotations", "");
		 if (!TextUtils.isEmpty(json)) {
			 // Throws JSONException when the stored text is not a JSON object.
			 JSONObject object = new JSONObject(json);
			 
			 
		}
	}
	 
	public void postCurAnnotations() {
		 
		 SharedPreferences sharedPreferences = context.getSharedPreferences("pdf_annotations",Context.MODE_PRIVATE);
	}

}
