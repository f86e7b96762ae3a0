package batchedit;

import android.view.View;
import android.widget.Button;

import com.pelvetor.docinreaderx3.R;

import newshelf.callback.ShelfActions;

/**
 * The shelf's edit bar: the edit button and the five actions shown while editing (select all,
 * inverse, star, delete, move). Each button answers through ShelfActions.
 */
public class BatchEditHelper implements View.OnClickListener {

	public Button editButton;
	public Button selectAll;
	public Button inverse;
	public Button important;
	public Button delete;
	public Button move;
	/** True while the action buttons are shown. */
	public boolean editing = false;
	private ShelfActions callback;

	public BatchEditHelper(View view) {
		editButton = (Button) view.findViewById(R.id.setting);
		selectAll = (Button) view.findViewById(R.id.select_all);
		inverse = (Button) view.findViewById(R.id.inverse);
		important = (Button) view.findViewById(R.id.important);
		delete = (Button) view.findViewById(R.id.delete);
		move = (Button) view.findViewById(R.id.move);
		for (Button button : actions()) {
			button.setOnClickListener(this);
		}
		editButton.setOnClickListener(this);
		reset();
	}

	private Button[] actions() {
		return new Button[] { selectAll, inverse, important, delete, move };
	}

	public void setCallback(ShelfActions callback) {
		this.callback = callback;
	}

	/** Hides the action buttons and leaves editing. */
	public void reset() {
		setEditing(false);
	}

	/** Shows (editing) or hides the action buttons. */
	public void setEditing(boolean editing) {
		this.editing = editing;
		for (Button button : actions()) {
			button.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** No editing while books are chosen for upload. */
	public void setUploadMode(boolean upload) {
		editButton.setVisibility(upload ? View.GONE : View.VISIBLE);
		if (upload) {
			reset();
		}
	}

	@Override
	public void onClick(View v) {
		if (callback == null) {
			return;
		}
		if (v == editButton) {
			// The callback reads editing to choose between entering and leaving edit mode.
			callback.onSelectAll();
		} else if (v == selectAll) {
			callback.onSortChanged();
		} else if (v == inverse) {
			callback.onRefresh();
		} else if (v == important) {
			callback.onEditModeEntered();
		} else if (v == delete) {
			callback.onDeleteSelected();
		} else if (v == move) {
			callback.onMoveSelected();
		}
	}
}
