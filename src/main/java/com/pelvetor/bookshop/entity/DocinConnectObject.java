/*
 * Base type for JSON-backed bookshop entities, pairing fillObject, which reads JSON, with
 * getJsonString, which builds it.
 */
package com.pelvetor.bookshop.entity;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class DocinConnectObject implements Serializable{

	private static final long serialVersionUID = 5818018591685613394L;
	
	public abstract JSONObject getJsonString();
	
	public abstract void fillObject(JSONObject json);

	
}
