package com.sysatix.hremote.dslv;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * A SimpleCursorAdapter whose rows can be removed from the list without touching the cursor.
 * It shows the cursor's rows through a list of cursor positions; remove drops one entry from
 * that list. A new cursor shows all of its rows again.
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {

	private final ArrayList<Integer> positions = new ArrayList<Integer>();

	public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		resetPositions(c);
	}

	private void resetPositions(Cursor c) {
		positions.clear();
		int count = c == null ? 0 : c.getCount();
		for (int i = 0; i < count; i++) {
			positions.add(i);
		}
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		// Reset first: the swap notifies the list, which reads the count straight away.
		resetPositions(c);
		return super.swapCursor(c);
	}

	/**
	 * Removes the row at this list position; the rows below move up one.
	 */
	public void remove(int position) {
		positions.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(positions.get(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(positions.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(positions.get(position), convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(positions.get(position), convertView, parent);
	}
}
