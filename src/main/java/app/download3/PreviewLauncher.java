/*
 * Strategy for opening a document preview; the default implementation calls the document's own
 * preview method with a null second argument.
 */
package app.download3;

import android.app.Activity;

import app.model3.DocumentDetail;


public interface PreviewLauncher {
    void launch(Activity activity, DocumentDetail document);

    class DefaultPreviewLauncher implements PreviewLauncher {

        @Override
        public void launch(Activity activity, DocumentDetail document) {
            document.openPreViewActivity(activity, null);
        }
    }

}
