/*
 * Abstract base for document fragments. onCreate takes the application's shared NetWorker and the
 * host activity as context. Subclasses report their network state through setNetStatus with a
 * NetStatus value. previewDocument builds an intent for the preview screen from a Document and
 * launches it.
 */
package com.pelvetor.document.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pelvetor.bookshop.model.Document;
import com.pelvetor.bookshop.util.ActivityLauncher;
import com.pelvetor.bookstore.fragment.preview.PreViewActivity;
import com.pelvetor.bookstore.fragment.preview.PreViewActivityLand;
import com.pelvetor.comtools.AppLogger;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.NetWorker;

public abstract class DocumentBaseFragment extends Fragment {

	protected Context context;
	protected NetWorker netWork;

	public DocumentBaseFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netWork = DocinApplication.getInstance().netWorker;
    	
		// previewDocument passes this context to setClass, so that method depends on onCreate
		// having run first.
		context = getActivity();
	}

	//网络状态状态改变，给子类提供统一接口,需要更新网络状态时，调用即可
	public static enum NetStatus{
		NetLoading,
		NetSuccess,
		NetError,
		DataEmpty
	}
	/**
	 * Each subclass decides how a NetStatus value changes its own views.
	 */
	protected abstract void setNetStatus(NetStatus status);
	
	protected static final int SUCCESS = 0;
	protected static final int ERROR = 1;
	protected static final int KEYWORD_SUCCESS = 2;
	protected static final int HOTSEARCH_SUCCESS = 3;
	protected static final int KEYWORD_ERROR = 4;
	protected static final int HOTSEARCH_ERROR = 5;

    public void previewDocument(Document document, String categoryName, String subcategorryName) {
		Intent intent = new Intent();
		// The application's orientation flag chooses the landscape preview activity; otherwise the
		// portrait one is used.
		if (DocinApplication.getInstance().isPreviewOrientationIsLandscapeState()) {
			intent.setClass(context, PreViewActivityLand.class);
		} else
		intent.setClass(context, PreViewActivity.class);
		AppLogger.log("test", "bsDocument.invoice_id: " + document.invoiceId);
		intent.putExtra("documentId", document.id);
		intent.putExtra("invoiceId", document.invoiceId);
		// totalPage is stored as a string and parsed here, so a non-numeric value throws
		// NumberFormatException before launch.
		intent.putExtra("totlePage", Integer.parseInt(document.totalPage));
		intent.putExtra("title", document.title);
		// The category name travels under the extra key "0".
		intent.putExtra("0", categoryName);
		ActivityLauncher.launch(intent, getActivity());
	}
}
