/*
 * A named group of TextLines items with a position index. The index has a setter but no getter, so
 * it is read through the public field.
 */
package app.reader.page;

import java.util.ArrayList;

public class ChapterGroup {
	public String name;
	public ArrayList<TextLines> items;
	public int index;

	public ArrayList<TextLines> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public void setItems(ArrayList<TextLines> items) {
		this.items = items;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}
}
