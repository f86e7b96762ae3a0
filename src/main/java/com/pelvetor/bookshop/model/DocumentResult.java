/*
 * Parses a single-document response. status defaults to -1 when absent, and document is always a
 * new BookDocument, left unfilled when "document" is missing or not an object.
 */
package com.pelvetor.bookshop.model;

import org.json.JSONObject;

public class DocumentResult {
	private int status;
	private BookDocument document;

	public int getStatus() {
		return status;
	}

	public BookDocument getDocument() {
		return document;
	}

	public void fillObject(JSONObject object) {
		status = object.optInt("status", -1);
		document = new BookDocument();
		JSONObject jsonObject = object.optJSONObject("document");
		if (jsonObject != null) {
			document.fillObject(jsonObject);
		}
	}
}
