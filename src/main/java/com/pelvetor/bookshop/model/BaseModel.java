/*
 * Abstract serializable base for models that both produce and consume org.json JSONObject data.
 */
package com.pelvetor.bookshop.model;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseModel implements Serializable {

	
	private static final long serialVersionUID = 5818018591685613394L;

	public abstract JSONObject getJsonString();
	
	public abstract void fillObject(JSONObject jsonObj);
	
}
