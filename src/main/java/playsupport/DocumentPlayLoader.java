package playsupport;

import android.text.TextUtils;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.document.PlayDocument;
import app.listener.BookStateListener;
import app.model3.DocumentDetail;
import util.AppContext;

/**
 * Checks a document of the play list against the server before it is read aloud: the reply
 * refreshes its sid, real id and page count. Failures come back through onNameChanged with the
 * message to show.
 */
public class DocumentPlayLoader {

	public static void load(final PlayDocument document, final BookStateListener listener) {
		BookStoreApi.getInstance().getDocumentInfo(new Callback2.ItemCallback() {
			@Override
			public void onFinish(final DocumentDetail detail) {
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						document.sid = detail.sid;
						if (!TextUtils.isEmpty(detail.real_document_id)) {
							document.realDocumentId = detail.real_document_id;
						}
						try {
							document.pageCount = Integer.parseInt(detail.page);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						listener.onBookChecked(document, true);
					}
				});
			}

			@Override
			public void onError(final String message) {
				AppContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onNameChanged(TextUtils.isEmpty(message) ? "文档加载失败" : message);
					}
				});
			}
		}, document.docId, 1);
	}
}
