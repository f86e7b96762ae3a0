/*
 * Sends chapter broadcasts whose action is the simple class name of DocinBookReceiver. The
 * inherited send posts a bare broadcast, and sendChapterIndex adds a chapter index.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvetor.broadcast.DocinBookReceiver;

public class ChapterBroadcastSender extends BroadcastSender {

    public ChapterBroadcastSender(Context context) {
        super(context);
    }

    public void sendChapterIndex(int index) {
        Intent intent = new Intent(this.getAction());
        Bundle bundle = new Bundle();
        // The index is the only extra. A receiver must read it under this exact key, chapterIndex.
        bundle.putInt("chapterIndex", index);
        intent.putExtras(bundle);
        this.context.sendBroadcast(intent);
    }

    @Override
    public String getAction() {
        return DocinBookReceiver.class.getSimpleName();
    }
}
