/*
 * Represents one entry of the boutique home data, where the type string picks the payload that is
 * parsed. Type 1 fills book, 2 fills subject and 3 fills limit. All three holders are created on
 * every fill, so none of the getters returns null afterwards, but only the holder that matches
 * type carries parsed data.
 */
package com.pelvetor.bookshop.entity;

import org.json.JSONObject;

/**
 * 精品推荐中首页数据集合类，类型type=1为图书，type=2为会场[类别]
 *
 */
public class BSBoutiqueData extends DocinConnectObject {

	private static final long serialVersionUID = -6477997816996788207L;
	private BookInfo book; //图书（单本书籍）
	private BSBookSubject subject; //会场（分类）
	private String type; //类型type=1为图书，type=2为会场[类别]
	private String position;
	private BSLimitFree limit;
    
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public BookInfo getBook() {
		return book;
	}
	public void setBook(BookInfo book) {
		this.book = book;
	}
	public BSBookSubject getSubject() {
		return subject;
	}
	public void setSubject(BSBookSubject subject) {
		this.subject = subject;
	}
	
	public BSLimitFree getLimit() {
		return limit;
	}
	public void setLimit(BSLimitFree limit) {
		this.limit = limit;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	
	@Override
	public JSONObject getJsonString() {
		return null;
	}
	@Override
	public void fillObject(JSONObject json) {
		type = json.optString("type", "");
		
		book = new BookInfo();
		subject = new BSBookSubject();
		limit = new BSLimitFree();

        // type is parsed as an integer, so "2" routes to subject. Any other number takes the
        // default branch and leaves all three payloads in their freshly constructed state.
        switch (Integer.parseInt(type)) {
		case 1:
			book.fillObject(json.optJSONObject("book"));
			break;
		case 2:
			subject.fillObject(json.optJSONObject("subject"));
			break;
		case 3:
			limit.fillObject(json.optJSONObject("limit"));
			break;
		default:
			break;
		}
        
        // position is read after the switch and does not depend on type.
        position = json.optString("position", "");
	}
	
}
