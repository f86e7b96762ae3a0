/*
 * Parses a bookshop channel response into two lists of BSBookCategory, one built from the
 * "channels" array and one from the "booktype" array. NetworkAccessor keeps a BSBookChannel on the
 * DocinApplication instance for the sliding menu.
 */
package com.pelvetor.bookshop.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书城频道类
 *
 */
public class BSBookChannel extends DocinConnectObject{

	private static final long serialVersionUID = -4276822973176857162L;
	private ArrayList<BSBookCategory> channels;
	private ArrayList<BSBookCategory> booktypes;
	public ArrayList<BSBookCategory> getChannels() {
		return channels;
	}
	public void setChannels(ArrayList<BSBookCategory> channels) {
		this.channels = channels;
	}
	
	public ArrayList<BSBookCategory> getBooktypes() {
		return booktypes;
	}
	public void setBooktypes(ArrayList<BSBookCategory> booktypes) {
		this.booktypes = booktypes;
	}
	@Override
	public JSONObject getJsonString() {
		return null;
	}
	@Override
	public void fillObject(JSONObject json) {
		// Both lists are recreated on every call, so filling the same object again replaces the
		// earlier contents instead of appending to them.
		channels = new ArrayList<BSBookCategory>();
		booktypes = new ArrayList<BSBookCategory>();
		
		JSONArray channelJA = json.optJSONArray("channels");
		// The JSON key is the singular "booktype", although the field is booktypes.
		JSONArray booktypeJA = json.optJSONArray("booktype");
		
		for (int i = 0; i < channelJA.length(); i++) {
			BSBookCategory category = new BSBookCategory();
			// The add sits inside the try, so an element that getJSONObject cannot read is logged
			// and skipped; the list can end up shorter than the JSON array.
			try {
				category.fillObject(channelJA.getJSONObject(i));
				channels.add(category);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		for (int i = 0; i < booktypeJA.length(); i++) {
			BSBookCategory category = new BSBookCategory();
			try {
				category.fillObject(booktypeJA.getJSONObject(i));
				booktypes.add(category);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
