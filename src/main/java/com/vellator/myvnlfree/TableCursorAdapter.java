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
 * Shows one text column whose name equals tableName.
 */
class TableCursorAdapter extends CursorRecyclerAdapter<TableCursorAdapter.WordViewHolder> {

    String tableName;

    public TableCursorAdapter(Context context, Cursor cursor, String tableName) {
        super(context, cursor);
        this.tableName = tableName;
        Log.d("lg", "TABLE = " + tableName);
    }

    @Override
    public void bindView(WordViewHolder holder, Cursor cursor, final int position) {
        // The shared cursor is moved to this row before reading.
        cursor.moveToPosition(position);

        // The column looked up is named after the table. If the cursor has no such column,
        // getColumnIndex gives -1.
        final String txt = cursor.getString(cursor.getColumnIndex(tableName));
        holder.wordText.setText(txt);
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
