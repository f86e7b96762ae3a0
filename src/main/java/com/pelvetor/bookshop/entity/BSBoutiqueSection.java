/*
 * Pairs one BSBookCategory with its list of boutique entries. fillObject parses "category" first
 * and then every element of "boutique_data" into a BSBoutiqueData, whose own type decides which
 * payload it holds.
 */
package com.pelvetor.bookshop.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品推荐界面限时免费和免费精品数据集合类
 *
 */
public class BSBoutiqueSection extends DocinConnectObject {

	private static final long serialVersionUID = -229127234493836319L;
	
	private BSBookCategory category; //分类
	private ArrayList<BSBoutiqueData> boutique_data; //精品推荐中首页数据集合
	
	public BSBookCategory getCategory() {
		return category;
	}
	public void setCategory(BSBookCategory category) {
		this.category = category;
	}
	
	public ArrayList<BSBoutiqueData> getBoutique_data() {
		return boutique_data;
	}
	public void setBoutique_data(ArrayList<BSBoutiqueData> boutique_data) {
		this.boutique_data = boutique_data;
	}
	@Override
	public JSONObject getJsonString() {
		return null;
	}
	@Override
	public void fillObject(JSONObject json) {
		category = new BSBookCategory();
		category.fillObject(json.optJSONObject("category"));
		
		boutique_data = new ArrayList<BSBoutiqueData>();
		JSONArray jsonArray = json.optJSONArray("boutique_data");
		for (int i = 0; i < jsonArray.length(); i++) {
			BSBoutiqueData bsBoutiqueData = new BSBoutiqueData();
			try {
				bsBoutiqueData.fillObject(jsonArray.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The add is outside the try, so the list length always equals the array length. An
			// element that fails to read appears as an unfilled BSBoutiqueData at its position.
			boutique_data.add(bsBoutiqueData);
		}
	}

}
