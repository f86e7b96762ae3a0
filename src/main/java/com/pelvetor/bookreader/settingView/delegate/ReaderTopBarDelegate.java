/*
 * Top bar callbacks: back to the shelf, open by other, share, bookmark, table of contents, search
 * and buy the book.
 */
package com.pelvetor.bookreader.settingView.delegate;

public interface ReaderTopBarDelegate {
	
	public void onBackToShelfButton();
	
	public void onOpenBookByOtherButton();
	
	public void onShareButton();
	
	public void onBookMarkButton();
	
	public void onTOCButton();
	
	public void onSearchButton();
	
	public void onToBuyBookButton();

}
