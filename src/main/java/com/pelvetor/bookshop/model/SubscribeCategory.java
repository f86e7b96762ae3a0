package com.pelvetor.bookshop.model;

import org.json.JSONObject;

/**
 * A document subscription category; the same record as app.model3.Category.
 */
public class SubscribeCategory extends app.model3.Category {

    public void parse(JSONObject json) {
        fillObject(json);
    }
}
