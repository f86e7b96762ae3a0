/*
 * Holds one shelf book's id, title and selection flag; ShelfDataLoader creates each item
 * unselected, with the id and title taken from the response.
 */
package com.pelvetor.newshelf;

public class ShelfItem {
	private String bookId;
	private String title;
	private boolean selected;

	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId_) {
		bookId = bookId_;
	}
	public String getTitle(){
		return title;
	}
	public void setTitle(String title_){
		title = title_;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected_) {
		selected = selected_;
	}
}
