/*
 * Extends Document with a collection and download state, a test on category and pay mode, a
 * partial copy, and a helper that opens the preview screen once storage permission is granted.
 */
package app.model3;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvetor.bookstore.fragment.preview.PreViewActivity;

import app.common.util.ActivityTransition;
import permission.PermissionHelper;

public class DocumentDetail extends Document {

	/**
	 * Starts as NOT_COLLECTION; fillObject does not change it, and clone carries it over.
	 */
	public DocumentState documentState = DocumentState.NOT_COLLECTION;
	private static final long serialVersionUID = -7625087976508346538L;

	/**
	 * 是否是商务套件文档
	 */
	public boolean isCommercialKitDocument() {
		// Putting the constant first keeps a null first_category or pay_mode from throwing; for
		// example, first_category "200000" with pay_mode "5" gives true, and with "2" gives false.
		return "200000".equals(getFirst_category()) && ("5".equals(pay_mode) || "1".equals(pay_mode));
	}

	@Override
	public DocumentDetail clone(){

		// Copies only the fields listed here. Prices, pay_mode, first_category, sub_documents and
		// the other fields keep their field defaults in the new instance, and super.clone is not
		// called.
		DocumentDetail clone = new DocumentDetail() ;
		clone.document_id = this.document_id;
		clone.title = this.title;
		clone.datetime = this.datetime;
		clone.page = this.page;
		clone.file_size = this.file_size;
		clone.format = this.format;
		clone.category_desc = this.category_desc;
		clone.popular_level = this.popular_level;
		clone.summary = this.summary;
		clone.flag = this.flag;
		clone.invoice_id = this.invoice_id;
		clone.isLatest = this.isLatest;
		clone.cover_url = this.cover_url;
		clone.uploader = this.uploader;
		clone.documentState = this.documentState;
		clone.isBoutique = this.isBoutique;


		return clone;
	}

	public static enum DocumentState {
		NOT_COLLECTION,// 没有收藏
		COLLECTIONED,// 已经收藏
		DOWNLOADING,
		DOWNLOADED;// 已下载
	}

	public void openPreViewActivity(final Activity activity, final String comeFromWhere) {
		// Only onGranted does anything: it passes this instance as "current_document", adds
		// "COME_FROM_WHERE" only when the origin is non-empty, and starts the screen through
		// ActivityTransition. Denial is ignored.
		PermissionHelper.requestPermission("读写存储权限需要授权，否则将不能正常使用", new PermissionHelper.PermissionCallback() {
			@Override
			public void onGranted() {
				Intent intent = new Intent(activity, PreViewActivity.class);
				intent.putExtra("current_document", DocumentDetail.this);
				if(!TextUtils.isEmpty(comeFromWhere)){
					intent.putExtra("COME_FROM_WHERE",comeFromWhere);
				}
				ActivityTransition.startActivityWithAnim(intent,activity);
			}

			@Override
			public void onDenied() {

			}
		}, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}


}
