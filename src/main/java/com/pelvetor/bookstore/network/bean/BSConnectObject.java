/*
 * Base type for network beans: each subclass converts itself to a JSONObject, fills its own fields
 * from one, and is Serializable.
 */
package com.pelvetor.bookstore.network.bean;

import java.io.Serializable;

import org.json.JSONObject;

abstract public class BSConnectObject implements Serializable {

	private static final long serialVersionUID = -8728716844159879921L;

	/**
	 * Object to JSONObject
	 */
	abstract public JSONObject getJsonString();

	/**
	 * JSONObject to Object
	 */
	abstract public void fillObject(JSONObject jsonObject);

}
