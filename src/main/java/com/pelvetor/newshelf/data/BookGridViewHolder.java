/*
 * Binds one book to a grid cell. The constructor looks up every child view of an inflated cell
 * once and stores it in fields inherited from BookShelfItemHolder. bind is then called for each
 * book shown in the cell. It lets the parent fill the shared views first, then adjusts this
 * layout's extras: the delete icon for recent entries, a file-type badge chosen from the
 * extension, a document-count line, and the xmlyFlag badge for book type "15". Each of these
 * branches sets visibility explicitly, so a cell bound again does not keep an earlier book's
 * badge.
 */
package com.pelvetor.newshelf.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

public class BookGridViewHolder extends BookShelfItemHolder {

    /**
     * Shown only for book type "15", where it replaces the file-type badge.
     */
    private ImageView xmlyFlag;

    /**
     * Badge with the file-type text over a per-type background; hidden for types that get no
     * badge.
     */
    public TextView typeLabel;

    /**
     * Each lookup must match an id in the grid layout. downloadProgress is dereferenced right
     * away, so a layout without that id fails here with a NullPointerException.
     */
    public BookGridViewHolder(View viewFormXML) {
        coverImage = (ImageView) viewFormXML
                .findViewById(R.id.ns_grid_item_book_cover);
        markIcon = (ImageView) viewFormXML
                .findViewById(R.id.ns_grid_item_book_star);
        pauseIcon = (ImageView) viewFormXML
                .findViewById(R.id.ns_grid_item_book_cloud);
        selectIcon = (ImageView) viewFormXML
                .findViewById(R.id.ns_grid_item_book_tryread);
        uploadMarkIcon = (ImageView) viewFormXML
                .findViewById(R.id.ns_grid_item_book_new);
        stateIcon = (ImageView) viewFormXML
                .findViewById(R.id.ns_grid_item_book_lite);
        checkIcon = (ImageView) viewFormXML
                .findViewById(R.id.ns_grid_item_book_selected);
        uploadStatusText = (TextView) viewFormXML
                .findViewById(R.id.ns_grid_item_download_satate);
        downloadProgress = (ProgressBar) viewFormXML
                .findViewById(R.id.ns_grid_item_download_progress);
        // Progress uses a 0–100 scale and every new cell starts at zero.
        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);
        cloudIcon = (ImageView) viewFormXML
                .findViewById(R.id.ns_grid_item_upload_state);
        uploadProgress = (ProgressBar) viewFormXML
                .findViewById(R.id.ns_grid_item_upload_progress);
        nameText = (TextView) viewFormXML.findViewById(R.id.ns_grid_item_book_name);
        authorText = (TextView) viewFormXML.findViewById(R.id.ns_grid_item_read_progress);
        typeLabel = (TextView) viewFormXML.findViewById(R.id.ns_bookshelf_type);
        xmlyFlag = (ImageView) viewFormXML.findViewById(R.id.ns_bookshelf_xmly_flag);
        uploadPercentText = (TextView) viewFormXML
                .findViewById(R.id.ns_grid_item_upload_progress_text);
        titleText = (TextView) viewFormXML.findViewById(R.id.ns_grid_item_bookname);
        deleteIcon = (ImageView) viewFormXML.findViewById(R.id.ns_grid_item_book_gray);
        freeIcon = (ImageView) viewFormXML.findViewById(R.id.ns_grid_item_book_push);
        expiryText = (TextView) viewFormXML.findViewById(R.id.ns_grid_item_download_pause);
        extraText = (TextView) viewFormXML.findViewById(R.id.ns_grid_item_document_amount);
    }

    @Override
    public void bind(BookMetaInfo bookMetaInfo, boolean isRecent, boolean isUploadSlot,
                     int bookShelfMode, String pid) {
        // Runs first so the changes below override whatever the shared bind set on the same views.
        super.bind(bookMetaInfo, isRecent, isUploadSlot, bookShelfMode, pid);
        if (isRecent) {
            // INVISIBLE hides the icon but keeps its space, so the cell's geometry stays the same
            // as for other entries.
            deleteIcon.setVisibility(View.INVISIBLE);
        }
        // Matching is case-sensitive except for split/migu/hesplit. For example, "EPUB" misses the
        // "epub" branch and reaches the fallback, showing "EPUB" on the pdf background instead of
        // "ePub" on the epub one.
        String ext = bookMetaInfo.getFileExtension();
        if ("umd".equals(ext)) {//UMD
            setTypeLabel(View.VISIBLE, "UMD", R.drawable.ns_bookshelf_type_umd);
        } else if ("pdf".equals(ext)) {//PDF
            setTypeLabel(View.VISIBLE, "PDF", R.drawable.ns_bookshelf_type_pdf);
        } else if ("ppt".equals(ext)) {//PPT
            setTypeLabel(View.VISIBLE, "PPT", R.drawable.ns_bookshelf_type_ppt);
        } else if ("pptx".equals(ext)) {//PPTX
            setTypeLabel(View.VISIBLE, "PPTX", R.drawable.ns_bookshelf_type_ppt);
        } else if ("xls".equals(ext)) {//XLS
            setTypeLabel(View.VISIBLE, "XLS", R.drawable.ns_bookshelf_type_xls);
        } else if ("xlsx".equals(ext)) {//xlsx
            setTypeLabel(View.VISIBLE, "XLSX", R.drawable.ns_bookshelf_type_xls);
        } else if ("doc".equals(ext)) {//DOC
            setTypeLabel(View.VISIBLE, "DOC", R.drawable.ns_bookshelf_type_doc);
        } else if ("docx".equals(ext)) {//docx
            setTypeLabel(View.VISIBLE, "DOCX", R.drawable.ns_bookshelf_type_doc);
        } else if ("txt".equals(ext)) {//TXT
            setTypeLabel(View.VISIBLE, "TXT", R.drawable.ns_bookshelf_type_txt);
        } else if ("epub".equals(ext)) {//EPUB
            setTypeLabel(View.VISIBLE, "ePub", R.drawable.ns_bookshelf_type_epub);
        } else if ("split".equalsIgnoreCase(ext) || "migu".equalsIgnoreCase(ext) || "hesplit".equalsIgnoreCase(ext)) {
            // Split, migu and hesplit entries, like zip entries and entries with no extension,
            // show no badge; GONE also removes its space.
            typeLabel.setVisibility(View.GONE);
        } else if ("zip".equals(ext)) {
            typeLabel.setVisibility(View.GONE);

        } else if (TextUtils.isEmpty(ext)) {
            typeLabel.setVisibility(View.GONE);
        } else {
            // Any other extension is shown verbatim on the pdf background, e.g. "mobi" becomes a
            // "mobi" badge.
            setTypeLabel(View.VISIBLE, ext, R.drawable.ns_bookshelf_type_pdf);
        }
        // For documentType 2, downloadStatus is shown as the document count, e.g. 3 gives
        // "包含文档：3篇". Zero or a negative value hides the line.
        if (bookMetaInfo.documentType == 2 && bookMetaInfo.downloadStatus > 0) {
            extraText.setVisibility(View.VISIBLE);
            extraText.setText("包含文档："+ bookMetaInfo.downloadStatus +"篇" );
        } else {
            extraText.setVisibility(View.GONE);
        }
        // Checked after the extension badge so it wins. A type "15" book with extension "pdf"
        // first gets the PDF badge, then loses it here and shows xmlyFlag instead.
        if ("15".equals(bookMetaInfo.getBookType())) {
            typeLabel.setVisibility(View.GONE);
            xmlyFlag.setVisibility(View.VISIBLE);
        } else {
            xmlyFlag.setVisibility(View.GONE);
        }

    }

    /**
     * Sets visibility, text and background together so a badge never keeps the text or background
     * of a previous type.
     */
    private void setTypeLabel(int v, String txt, int imgResId) {
        typeLabel.setVisibility(v);
        typeLabel.setText(txt);
        typeLabel.setBackgroundResource(imgResId);
    }
}
