/*
 * Holds a single recommendation that is either one book or one source book list, chosen by its
 * type.
 */
package com.pelvetor.bookshop.entity;

import app.model3.ShudanInfo;

import org.json.JSONObject;

public class SingleRecommend {
	
    // 源书单信息
	private ShudanInfo source_shudan;
    
	// 单本推荐信息
	private BookInfo book_info;
    
	// 类型 . 1: 单本             2: 书单推荐
	private String type;

	public ShudanInfo getSource_shudan() {
		return source_shudan;
	}

	public void setSource_shudan(ShudanInfo source_shudan) {
		this.source_shudan = source_shudan;
	}

	public BookInfo getBook_info() {
		return book_info;
	}

	public void setBook_info(BookInfo book_info) {
		this.book_info = book_info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void fillObject(JSONObject jsonObj)
	{
		this.type = jsonObj.optString("type", "");
		// type "1" fills book_info and "2" fills source_shudan, while any other value, including
		// an absent one, fills neither. A numeric 2 in the JSON also works, since optString turns
		// it into "2".
		if (!this.type.equals("") && this.type.equals("1")) {
			this.book_info = new BookInfo();
			this.book_info.fillObject(jsonObj.optJSONObject("book_info"));
		}
		else if (!this.type.equals("") && this.type.equals("2")) {
			this.source_shudan = new ShudanInfo();
			this.source_shudan.fillObject(jsonObj.optJSONObject("source_shudan"));
		}
	}
}
