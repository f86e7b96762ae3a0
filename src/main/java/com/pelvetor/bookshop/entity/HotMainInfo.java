/*
 * Collects the hot-page sections (a single recommendation, a book-list recommendation and three
 * lists of channels and recommendations) from one JSON object. fillObject reads each section on
 * its own and hands each element to that type's own fillObject, and getters and setters expose the
 * results. A section is assigned only when its key holds an object or a non-empty array, so an
 * absent or empty section leaves the field as it was, which is null on a new instance.
 */
package com.pelvetor.bookshop.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotMainInfo {

	// 单本推荐
	private SingleRecommend single_recommend;
		
	// 书单推荐展示
	private ShudanRecommend shudan_recommend;
	
	// 图书频道列表
	private ArrayList<BooksChanelCategory> channels;
	
	// 图书推荐列表
	private ArrayList<BooksRecommend> books_recommends;
	
	// 频道推荐列表
	private ArrayList<ChannelRecommend> channel_recommends;
	
	public ShudanRecommend getShudan_recommend() {
		return shudan_recommend;
	}

	public void setShudan_recommend(ShudanRecommend shudan_recommend) {
		this.shudan_recommend = shudan_recommend;
	}

	public SingleRecommend getSingle_recommend() {
		return single_recommend;
	}

	public void setSingle_recommend(SingleRecommend single_recommend) {
		this.single_recommend = single_recommend;
	}

	public ArrayList<BooksChanelCategory> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<BooksChanelCategory> channels) {
		this.channels = channels;
	}
	
	public ArrayList<BooksRecommend> getBooks_recommends() {
		return books_recommends;
	}

	public void setBooks_recommends(ArrayList<BooksRecommend> books_recommends) {
		this.books_recommends = books_recommends;
	}


	public ArrayList<ChannelRecommend> getChannel_recommends() {
		return channel_recommends;
	}

	public void setChannel_recommends(ArrayList<ChannelRecommend> channel_recommends) {
		this.channel_recommends = channel_recommends;
	}


	public void fillObject(JSONObject jsonObj)
	{

		// 单本推荐
		JSONObject singleRecomJO = jsonObj.optJSONObject("single_recommend");
		if (singleRecomJO != null) {
			this.single_recommend = new SingleRecommend();
			this.single_recommend.fillObject(singleRecomJO);
		}
		
		// 图书频道列表
		JSONArray channelsJA = jsonObj.optJSONArray("channels");
		// An empty array is treated like a missing one and leaves channels null rather than an
		// empty list, so callers must check for null.
		if (channelsJA != null && channelsJA.length() > 0) {
			this.channels = new ArrayList<BooksChanelCategory>();
			for (int i = 0; i < channelsJA.length(); i++) {
				BooksChanelCategory channel = new BooksChanelCategory();
				try {
					// If an element is not a JSON object, getJSONObject throws, the error is
					// printed, and the unfilled channel is still added, keeping list positions
					// aligned with the array.
					channel.fillObject(channelsJA.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.channels.add(channel);
			}
		}
		
		// 图书推荐列表
		JSONArray booksRecomJA = jsonObj.optJSONArray("books_recommends");
		if (booksRecomJA != null && booksRecomJA.length() > 0) {
			 this.books_recommends = new ArrayList<BooksRecommend>();
			for (int i = 0; i < booksRecomJA.length(); i++) {
				BooksRecommend bookRecom = new BooksRecommend();
				try {
					// Same handling as channels: a non-object element leaves a blank
					// BooksRecommend in the list.
					bookRecom.fillObject(booksRecomJA.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.books_recommends.add(bookRecom);
			}
		}
		
		// 频道推荐列表
		JSONArray  channelsRecomJA = jsonObj.optJSONArray("channel_recommends");
		if (channelsRecomJA  != null && channelsRecomJA.length() > 0) {
			 this.channel_recommends = new ArrayList<ChannelRecommend>();
			for (int i = 0; i < channelsRecomJA.length(); i++) {
				ChannelRecommend channelRecom = new ChannelRecommend();
				try {
					channelRecom.fillObject(channelsRecomJA.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				this.channel_recommends.add(channelRecom);
			}
		}
		
		// 书单推荐展示 
		JSONObject  shudanRecommendJO = jsonObj.optJSONObject("shudan_recommend");
		// Read last, but no section here depends on another, so the order of these blocks does not
		// matter.
		if (shudanRecommendJO != null) {
			this.shudan_recommend = new ShudanRecommend();
			this.shudan_recommend.fillObject(shudanRecommendJO);
		}
	}
}
