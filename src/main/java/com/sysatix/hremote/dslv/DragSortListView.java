package com.sysatix.hremote.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The saved-remotes list. Re-sorting rows by dragging them is not built: the one list using this
 * class switches dragging off, so it behaves as a plain ListView and the drag calls below change
 * nothing.
 */
public class DragSortListView extends ListView {

	/** Asked to remove the row at this position. */
	public interface RemoveListener {
		void remove(int which);
	}

	/** Asked to edit the row at this position. */
	public interface EditListener {
		void edit(int which);
	}

	/** Told when a drag starts. */
	public interface DragDownListener {
		void onDragDown();
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Dragging is not built, so there is nothing to switch. */
	public void setDragEnabled(boolean enabled) {
	}

	/** The rows have no drag handle, so there is nothing to show or hide. */
	public void setDragHandleVisible(boolean visible) {
	}

	/** No drag ever starts, so the listener is never told. */
	public void setDragDownListener(DragDownListener listener) {
	}
}
