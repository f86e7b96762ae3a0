/*
 * Shows the read-aloud play list as a dialog of titles. setDocuments replaces the list and
 * refreshes the adapter, and show refreshes again before each display so the titles match the
 * list. A tap on a title passes that document to the change listener. The clear button tells the
 * data listener, then redraws.
 */
package playlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.document.PlayDocument;
import app.listener.BookEventListener;
import app.listener.BookIndexListener;

/**
 * The read-aloud play list: picking a document plays it, and the list can be cleared.
 */
public class DocumentPlayListPanel {

	private final Activity activity;
	private final ArrayAdapter<String> adapter;
	/**
	 * Starts empty so refresh and show work before setDocuments is called. setDocuments keeps the
	 * caller's list itself, not a copy.
	 */
	private ArrayList<PlayDocument> documents = new ArrayList<PlayDocument>();
	private BookEventListener changeListener;
	private BookIndexListener dataListener;

	public DocumentPlayListPanel(Activity activity) {
		this.activity = activity;
		this.adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1);
	}

	public void setOnChangeDocumentPlayListener(BookEventListener listener) {
		this.changeListener = listener;
	}

	public void setOnDataChangeListener(BookIndexListener listener) {
		this.dataListener = listener;
	}

	public void setDocuments(ArrayList<PlayDocument> documents) {
		this.documents = documents;
		refresh();
	}

	/** Shows the titles of the current list again. */
	public void refresh() {
		adapter.clear();
		for (PlayDocument document : documents) {
			adapter.add(document.title);
		}
		adapter.notifyDataSetChanged();
	}

	public void show() {
		refresh();
		new AlertDialog.Builder(activity)
				.setTitle("播放列表")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Taps whose index is past the list's end are ignored, as when the caller
						// shortened the shared list after the titles were shown.
						if (changeListener != null && which < documents.size()) {
							changeListener.onBookEvent(documents.get(which));
						}
					}
				})
				.setNegativeButton("清空", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null document tells the listener the whole list was cleared.
						if (dataListener != null) {
							dataListener.onBookIndexChanged(null, -1);
						}
						// The panel does not empty documents itself, so the titles shown again are
						// whatever the listener left in the list.
						refresh();
					}
				})
				.show();
	}
}
