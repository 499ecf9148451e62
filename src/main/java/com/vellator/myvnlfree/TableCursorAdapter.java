/*
 * Binds each cursor row to one text view in an item_add_words row, reading the column whose name
 * is given when the adapter is created.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows one text column whose name equals columnName.
 */
class TableCursorAdapter extends CursorRecyclerAdapter<TableCursorAdapter.WordViewHolder> {

    /**
     * Read on every bind, so it must name a text column that exists in the cursor.
     */
    String columnName;

    public TableCursorAdapter(Context context, Cursor cursor, String columnName) {
        super(context, cursor);
        this.columnName = columnName;
        // Logs the chosen column name under the tag "lg".
        Log.d("lg", "TABLE = " + columnName);
    }

    @Override
    public void bindView(WordViewHolder holder, Cursor cursor, final int position) {
        // The cursor must sit on this row before getString reads it.
        cursor.moveToPosition(position);

        // If the cursor has no column named columnName, getColumnIndex gives -1.
        holder.wordText.setText(cursor.getString(cursor.getColumnIndex(columnName)));
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_words, parent, false);

        return new WordViewHolder(itemView);
    }

    class WordViewHolder extends RecyclerView.ViewHolder {
        TextView wordText;

        public WordViewHolder(View v) {
            super(v);
            wordText = (TextView) v.findViewById(R.id.tvWords);
        }
    }
}
