/*
 * Binds one row of the list-style shelf. The constructor finds the list item's child views into
 * the base holder's fields, plus labels for size and type. setView lets the base class fill the
 * shared state, then hides the gray overlay while editing. It then writes the upper-cased
 * extension and the size text, or fixed Chinese fallback labels ("unknown format", "unknown size")
 * when a value is missing.
 */
package com.pelvetor.newshelf.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

public class ListViewHolder extends BookShelfViewHolder {
	public TextView tvBookSize;
	
	TextView tvListBookType;

	/**
	 * convertView must come from the list item layout; an id missing from it leaves that field
	 * null.
	 */
	public ListViewHolder(View convertView) {
		this.ivBookCover = (ImageView) convertView.findViewById(R.id.ns_list_item_book_cover);
		this.ivBookStar = (ImageView) convertView.findViewById(R.id.ns_list_item_book_star);
		this.ivBookCloud = (ImageView) convertView.findViewById(R.id.ns_list_item_book_cloud);
		this.ivBookTryread = (ImageView) convertView.findViewById(R.id.ns_list_item_book_tryread);
		this.ivBookNew = (ImageView) convertView.findViewById(R.id.ns_list_item_book_new);
		this.ivBookLite = (ImageView) convertView.findViewById(R.id.ns_list_item_book_lite);
		this.ivBookIsSelected = (ImageView) convertView.findViewById(R.id.ns_list_item_book_selected);
		this.tvBookDownloadState = (TextView) convertView.findViewById(R.id.ns_list_item_download_satate);
		this.pbDownloadProgress = (ProgressBar) convertView.findViewById(R.id.ns_list_item_download_progress);
		this.ivBookUploadState = (ImageView) convertView.findViewById(R.id.ns_list_item_upload_state);
		this.pbUploadProgress = (ProgressBar) convertView.findViewById(R.id.ns_list_item_upload_progress);
		this.tvBookName = (TextView) convertView.findViewById(R.id.ns_list_item_book_name);
		this.tvBookReadProgress = (TextView) convertView.findViewById(R.id.ns_list_item_read_progress);
		this.tvBookSize = (TextView) convertView.findViewById(R.id.ns_list_item_book_size);
		this.tvBookCoverName = (TextView) convertView.findViewById(R.id.ns_list_item_bookname);
		this.tvBookUploadProgressText = (TextView) convertView.findViewById(R.id.ns_list_item_upload_progress_text);
		this.tvListBookType = (TextView) convertView.findViewById(R.id.ns_list_item_book_type);
		this.ivBookGray = (ImageView) convertView.findViewById(R.id.ns_list_item_book_gray);
	}
	
	@Override
	public void setView(BookMetaInfo bookShelfData, boolean isEditing, boolean isUpload, int shelfType, String currentPath) {
		super.setView(bookShelfData, isEditing, isUpload, shelfType, currentPath);
		// This runs after super.setView, so in editing mode it overrides whatever overlay state
		// the base set. INVISIBLE keeps the overlay's space in the layout.
		if (isEditing) {
			ivBookGray.setVisibility(View.INVISIBLE);
		}
		
		// Null and empty extensions both get the fallback label. Otherwise the text is
		// upper-cased, so "epub" shows as "EPUB", unlike the grid badge's "ePub".
		if (bookShelfData.getFileExtension() != null && !"".equals(bookShelfData.getFileExtension())) {
			tvListBookType.setText(bookShelfData.getFileExtension().toUpperCase());
		}else {
			tvListBookType.setText("未知格式");
		}
		
		// The size is already a string, shown exactly as stored.
		if (bookShelfData.getFileSize() != null && !"".equals(bookShelfData.getFileSize())) {
			tvBookSize.setText(bookShelfData.getFileSize());
		}else {
			tvBookSize.setText("未知大小");
		}
	}
}
