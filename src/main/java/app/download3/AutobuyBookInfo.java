package app.download3;

/**
 * A book in the auto-purchase list of the book shop settings.
 */
public class AutobuyBookInfo {

	private String bookId;
	private String title;
	private boolean selected;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
