/*
 * Binds one book to a list row. The constructor looks up every child view once, into the fields
 * inherited from BookShelfItemHolder plus the four format and size fields declared here. bind lets
 * the parent fill the shared views, then fills the format line, a size or word-count line, and a
 * document-count line. When no size is stored, bind measures the local file and writes the length
 * back to both the BookMetaInfo and ShelfDatabase. Book type "15" is handled last: it rewrites the
 * captions and hides the format and size values.
 */
package com.pelvetor.newshelf.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.bookshop.launch.FormatUtils;
import com.pelvetor.db.ShelfDatabase;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;

public class BookListViewHolder extends BookShelfItemHolder {

    /**
     * Shows the formatted size, a word count, or "未知" when neither is known.
     */
    public TextView sizeText;
    /**
     * Caption before sizeText. Its text depends on book type: "大小:", "字数:" or a "共N集" total.
     */
    public TextView sizeLabel;
    /**
     * typeKeyText is the caption and typeText the value of the format line. Type "15" replaces the
     * caption and hides the value.
     */
    TextView typeKeyText;
    TextView typeText;

    /**
     * Each lookup must match an id in the list layout. downloadProgress is dereferenced right
     * away, so a missing id fails here with a NullPointerException.
     */
    public BookListViewHolder(View viewFormXML) {
        coverImage = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_cover);
        markIcon = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_star);
        pauseIcon = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_cloud);
        selectIcon = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_tryread);
        uploadMarkIcon = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_new);
        stateIcon = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_lite);
        checkIcon = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_selected);
        uploadStatusText = (TextView) viewFormXML
                .findViewById(R.id.ns_list_item_download_satate);
        downloadProgress = (ProgressBar) viewFormXML
                .findViewById(R.id.ns_list_item_download_progress);
        // Progress uses a 0–100 scale and every new row starts at zero.
        downloadProgress.setMax(100);
        downloadProgress.setProgress(0);
        cloudIcon = (ImageView) viewFormXML
                .findViewById(R.id.ns_list_item_upload_state);
        uploadProgress = (ProgressBar) viewFormXML
                .findViewById(R.id.ns_list_item_upload_progress);
        nameText = (TextView) viewFormXML.findViewById(R.id.ns_list_item_book_name);
        authorText = (TextView) viewFormXML.findViewById(R.id.ns_list_item_read_progress);
        sizeText = (TextView) viewFormXML.findViewById(R.id.ns_list_item_book_size);
        sizeLabel = (TextView) viewFormXML.findViewById(R.id.ns_list_item_book_sizename);
        titleText = (TextView) viewFormXML.findViewById(R.id.ns_list_item_bookname);
        uploadPercentText = (TextView) viewFormXML
                .findViewById(R.id.ns_list_item_upload_progress_text);
        typeKeyText = (TextView) viewFormXML.findViewById(R.id.ns_list_item_book_type_key);
        typeText = (TextView) viewFormXML.findViewById(R.id.ns_list_item_book_type);
        deleteIcon = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_gray);
        freeIcon = (ImageView) viewFormXML.findViewById(R.id.ns_list_item_book_push);
        expiryText = (TextView) viewFormXML.findViewById(R.id.ns_list_item_download_pause);
        extraText = (TextView) viewFormXML.findViewById(R.id.ns_list_item_document_amount);

    }

    @Override
    public void bind(BookMetaInfo bookMetaInfo, boolean isRecent, boolean isUploadSlot,
                     int bookShelfMode, String pid) {
        super.bind(bookMetaInfo, isRecent, isUploadSlot, bookShelfMode, pid);
        if (isRecent) {
            // INVISIBLE is applied after super.bind so it wins, and it keeps the icon's space in
            // the row.
            deleteIcon.setVisibility(View.INVISIBLE);
        }
        // The extension is shown in upper case, so "epub" displays as "EPUB". Only split and migu
        // map to "TXT", so "hesplit" displays as "HESPLIT". A missing extension shows "未知".
        if (!TextUtils.isEmpty(bookMetaInfo.getFileExtension())) {
            if ("split".equalsIgnoreCase(bookMetaInfo.getFileExtension()) ||
                    "migu".equalsIgnoreCase(bookMetaInfo.getFileExtension())) {
                typeText.setText("TXT");
            } else {
                typeText.setText(bookMetaInfo.getFileExtension().toUpperCase());
            }
        } else {
            typeText.setText("未知");
        }
        // For book types "13" and "14", the fileSize field is read as a word count and formatted
        // with FormatUtils.formatWanCount rather than as bytes.
        if ("13".equals(bookMetaInfo.getBookType()) || "14".equals(bookMetaInfo.getBookType())) {
            sizeLabel.setText("字数:");
            long wordCount = bookMetaInfo.getFileSize();
            if (wordCount > 0) {
                sizeText.setText(FormatUtils.formatWanCount(wordCount, 2));
            } else {
                sizeText.setText("未知");
            }
        } else {
            sizeLabel.setText("大小:");
            long sizeInt = bookMetaInfo.getFileSize();
            // A positive stored size is used directly; zero or a negative value triggers the disk
            // fallback below.
            if (sizeInt > 0) {
                sizeText.setText(BookMetaInfo.formatSize(sizeInt, 2));
            } else {
                File file = new File(bookMetaInfo.resolveLocalPath());
                if (file.exists()) {
                    // The measured length is saved on the object and in the database, so later
                    // binds of this book take the stored-size path. A missing file leaves the size
                    // at zero and shows "未知".
                    bookMetaInfo.setFileSize(file.length());
                    ShelfDatabase.getInstance().updateBookSize(bookMetaInfo.getBookId(), file.length());
                    sizeText.setText(BookMetaInfo.formatSize(file.length(), 2));
                } else {
                    sizeText.setText("未知");
                }
            }
        }
        // documentType 2 uses downloadStatus as a document count, e.g. 4 shows "文档：4篇".
        if (bookMetaInfo.documentType == 2 && bookMetaInfo.downloadStatus > 0) {
            extraText.setVisibility(View.VISIBLE);
            extraText.setText("文档：" + bookMetaInfo.downloadStatus + "篇");
        } else {
            extraText.setVisibility(View.GONE);
        }
        // Runs after the size logic, so its sizeLabel text replaces "大小:" or "字数:". lastReadTime
        // supplies the number, e.g. 12 gives "共12集".
        if ("15".equals(bookMetaInfo.getBookType())) {
            typeKeyText.setText("有声小说");
            sizeLabel.setText("共" + bookMetaInfo.lastReadTime + "集");
            typeText.setVisibility(View.GONE);
            sizeText.setVisibility(View.GONE);
        } else {
            // Restores the caption and visibility, so a row previously bound to a type "15" book
            // shows its format and size again.
            typeKeyText.setText("格式：");
            typeText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);
        }
    }
}
