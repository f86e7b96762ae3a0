/*
 * Binds one book cell of the grid-style shelf. The constructor finds each child view of an
 * inflated grid item into the fields inherited from BookShelfViewHolder. setView lets the base
 * class fill those fields from a BookMetaInfo, then sets a file-type badge on tvBookType. The
 * badge text and background are picked by matching the extension against a fixed set of lowercase
 * names, with related formats sharing one background.
 */
package com.pelvetor.newshelf.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

public class GridViewHolder extends BookShelfViewHolder {
	/**
	 * Badge label that only the grid layout has, so it is declared here rather than in the base
	 * holder.
	 */
	public TextView tvBookType;
		
	/**
	 * convertView must come from the grid item layout, because findViewById returns null for any
	 * id it does not contain and that field would then stay null.
	 */
	public GridViewHolder(View convertView) {
		this.ivBookCover = (ImageView) convertView
				.findViewById(R.id.ns_grid_item_book_cover);
		this.ivBookStar = (ImageView) convertView
				.findViewById(R.id.ns_grid_item_book_star);
		this.ivBookCloud = (ImageView) convertView
				.findViewById(R.id.ns_grid_item_book_cloud);
		this.ivBookTryread = (ImageView) convertView
				.findViewById(R.id.ns_grid_item_book_tryread);
		this.ivBookNew = (ImageView) convertView
				.findViewById(R.id.ns_grid_item_book_new);
		this.ivBookLite = (ImageView) convertView
				.findViewById(R.id.ns_grid_item_book_lite);
		this.ivBookIsSelected = (ImageView) convertView
				.findViewById(R.id.ns_grid_item_book_selected);
		this.tvBookDownloadState = (TextView) convertView
				.findViewById(R.id.ns_grid_item_download_satate);
		this.pbDownloadProgress = (ProgressBar) convertView
				.findViewById(R.id.ns_grid_item_download_progress);
		this.ivBookUploadState = (ImageView) convertView
				.findViewById(R.id.ns_grid_item_upload_state);
		this.pbUploadProgress = (ProgressBar) convertView
				.findViewById(R.id.ns_grid_item_upload_progress);
		this.tvBookName = (TextView) convertView
				.findViewById(R.id.ns_grid_item_book_name);
		this.tvBookReadProgress = (TextView) convertView
				.findViewById(R.id.ns_grid_item_read_progress);
		this.tvBookType = (TextView) convertView
				.findViewById(R.id.ns_bookshelf_type);
		this.tvBookUploadProgressText =(TextView) convertView
				.findViewById(R.id.ns_grid_item_upload_progress_text);
		this.tvBookCoverName = (TextView) convertView.findViewById(R.id.ns_grid_item_bookname);
		
		this.ivBookGray = (ImageView) convertView.findViewById(R.id.ns_grid_item_book_gray);
	}
	
	@Override
	public void setView(BookMetaInfo bookShelfData,
			boolean isEditing, boolean isUpload, int shelfType, String currentPath) {
		// The base class fills the shared fields first; only the grid-specific badge is handled
		// below.
		super.setView(bookShelfData, isEditing, isUpload, shelfType, currentPath);
		// The matches are case-sensitive: an extension stored as "PDF" matches none of the names
		// and reaches the final branch, which shows "PDF" on the pdf background.
		String bookType = bookShelfData.getFileExtension();
		if ("umd".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText("UMD");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_umd);
		} else if ("pdf".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText("PDF");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_pdf);
		} else if ("ppt".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText("PPT");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_ppt);
		} else if ("pptx".equals(bookType)) {
			tvBookType.setText("PPTX");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_ppt);
		} else if ("xls".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText("XLS");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_xls);
		} else if ("xlsx".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText("XLSX");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_xls);
		} else if ("doc".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText("DOC");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_doc);
		} else if ("docx".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText("DOCX");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_doc);
		} else if ("txt".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText("TXT");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_txt);
		} else if ("epub".equals(bookType)) {
			tvBookType.setVisibility(View.VISIBLE);
			// This label is written "ePub", not in all capitals like the others.
			tvBookType.setText("ePub");
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_epub);
		} else {
			tvBookType.setVisibility(View.VISIBLE);
			tvBookType.setText(bookType);
			tvBookType.setBackgroundResource(R.drawable.ns_bookshelf_type_pdf);
		}
	}
}
