/*
 * Adapts a database Cursor to a RecyclerView: the item count and stable ids come from the current
 * cursor, and binding is handed to subclasses through bindView along with the cursor itself. A
 * DataSetObserver is registered on whichever cursor is current. It flips the dataValid flag and
 * triggers a full refresh, so an invalidated cursor shows zero rows. Cursors are replaced through
 * swapCursor or swapCursorWithoutNotify, which move the observer from the old cursor to the new
 * one.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Context context;
    private Cursor cursor;
    /**
     * False while there is no cursor or after the cursor reports invalidation; while it is false,
     * the count and id queries act as if the list were empty.
     */
    private boolean dataValid;
    /**
     * Index of the "_id" column used by getItemId, or -1 when there is no cursor.
     */
    private int rowIdColumn;
    private DataSetObserver changeObserver;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {

        this.context = context;
        this.cursor = cursor;
        dataValid = cursor != null;
        // getColumnIndex yields -1 when the column is absent, unlike the swap methods, which throw
        // in that case.
        rowIdColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        changeObserver = new CursorDataObserver();
        if (this.cursor != null) this.cursor.registerDataSetObserver(changeObserver);
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            Log.d("myLog", "Cursor.Count = " + cursor.getCount());
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // moveToPosition returns false for a position outside the rows, and then the id is 0, the
        // same as when there is no valid cursor.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    public Cursor swapCursor(Cursor cursor) {
        // Swapping in the cursor already held does nothing and returns null, not the current
        // cursor.
        if (cursor == this.cursor) {
            return null;
        }
        Cursor oldCursor = this.cursor;
        // The observer leaves the old cursor first, so later changes to it no longer refresh this
        // adapter.
        if (oldCursor != null && changeObserver != null)
            oldCursor.unregisterDataSetObserver(changeObserver);
        this.cursor = cursor;
        if (this.cursor != null) {
            if (changeObserver != null)
                this.cursor.registerDataSetObserver(changeObserver);
            // Throws IllegalArgumentException when the new cursor has no "_id" column; by then the
            // cursor is already stored and observed.
            rowIdColumn = cursor.getColumnIndexOrThrow("_id");
            dataValid = true;
        } else {
            rowIdColumn = -1;
            dataValid = false;
        }
        notifyDataSetChanged();
        // The old cursor is not closed here; it is handed back to the caller.
        return oldCursor;
    }

    /**
     * Receives the cursor as this class leaves it, without moving it to position, so
     * implementations must position it before reading columns.
     */
    public abstract void bindView(VH holder, Cursor cursor, int position);

    /**
     * Same as swapCursor, except that notifyDataSetChanged() is not called.
     */
    public Cursor swapCursorWithoutNotify(Cursor cursor) {
        if (cursor == this.cursor) {
            return null;
        }
        Cursor oldCursor = this.cursor;
        if (oldCursor != null && changeObserver != null)
            oldCursor.unregisterDataSetObserver(changeObserver);
        this.cursor = cursor;
        if (this.cursor != null) {
            if (changeObserver != null)
                this.cursor.registerDataSetObserver(changeObserver);
            rowIdColumn = cursor.getColumnIndexOrThrow("_id");
            dataValid = true;
        } else {
            rowIdColumn = -1;
            dataValid = false;
        }
        return oldCursor;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindView(holder, this.cursor, position);
    }

    private class CursorDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // Fired by the cursor when its data changes; the whole list is redrawn.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            // After invalidation, getItemCount returns 0 until the cursor reports a change or is
            // swapped.
            dataValid = false;
            notifyDataSetChanged();
        }
    }

    public Context getContext() {
        return context;
    }

    public Cursor getCursor() {
        return cursor;
    }
}
