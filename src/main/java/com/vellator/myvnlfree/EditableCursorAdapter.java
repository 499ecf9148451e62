/*
 * Shows each cursor row as an editable number and word pair, and saves word edits as the user
 * types. When a word field gains focus, the one shared watcher is pointed at that field and row.
 * Each text change is then capitalized and written through the editor store, keyed by the row's
 * item id. When the field loses focus after an edit, a loader reload is forced and the watcher is
 * detached. A long press opens a context menu to clear a row, or to delete it when it is the last
 * row; either action reloads the second loader.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

public class EditableCursorAdapter extends CursorRecyclerAdapter<EditableCursorAdapter.EditViewHolder> {
    /**
     * Starts at -1 and is changed from outside through setFocusedPosition; it is read only when a
     * word field loses focus after an edit.
     */
    private int focusedPosition = -1;
    /**
     * One watcher serves every row: bind points it at the focused field, and it is detached again
     * when that field loses focus.
     */
    private EditTextWatcher watcher = new EditTextWatcher();
    private MyWordStore editor;

    public EditableCursorAdapter(Context context, Cursor cursor, MyWordStore editor) {
        super(context, cursor);
        this.editor = editor;
    }

    @Override
    public void bindView(EditViewHolder holder, Cursor cursor, final int position) {
        // The cursor must sit on this row before the column reads below.
        cursor.moveToPosition(position);
        Log.d("lg", "onBindViewHolder = " + position);
        // Kept on the holder so the context menu acts on the row from the most recent bind.
        holder.position = position;

        int num = cursor.getInt(cursor.getColumnIndex("number"));
        holder.numberEdit.setText(String.valueOf(num));

        holder.wordEdit.setText(cursor.getString(cursor.getColumnIndex("txt")));

        // The listener captures this holder and position, and each rebind replaces it with a new
        // one.
        holder.wordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Puts the caret after the last character.
                    holder.wordEdit.setSelection(holder.wordEdit.getText().length());
                    // bind resets lastDelta to 0 before the listener is attached, so focusing and
                    // leaving without typing skips the reload below.
                    watcher.bind(holder.wordEdit, position);
                    holder.wordEdit.addTextChangedListener(watcher);
                } else {
                    if (watcher.getLastDelta() != 0) {
                        String text = watcher.text;
                        // The watcher is still attached here, so this setText fires onTextChanged
                        // and the capitalized text is written once more.
                        holder.wordEdit.setText(text);
                        // Position 0 uses the second loader and resets to -1. Every other value
                        // uses the first loader and is kept.
                        if (focusedPosition == 0) {
                            editor.getSecondLoader().forceLoad();
                            focusedPosition = -1;
                        } else {
                            editor.getFirstLoader().forceLoad();
                        }
                    }
                    // Detaching after the setText above lets that final write still go through the
                    // watcher.
                    holder.wordEdit.removeTextChangedListener(watcher);
                }
            }
        });
    }

    @Override
    public EditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item, parent, false);

        return new EditViewHolder(itemView);
    }

    public void setFocusedPosition(int position) {
        focusedPosition = position;
    }

    /**
     * Tracks the size of the latest change in the bound field and saves the capitalized text on
     * every nonzero change.
     */
    class EditTextWatcher implements TextWatcher {
        private EditText editText;
        private int position;
        /**
         * The last capitalized text; the focus listener reads it to refresh the field.
         */
        public String text;
        private int lastDelta;

        public EditTextWatcher() {
        }

        public int getLastDelta() {
            return lastDelta;
        }

        public void bind(EditText editText, int position) {
            this.editText = editText;
            this.position = position;
            this.lastDelta = 0;
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Example: typing one character gives 1 + 0 = 1, and replacing one character with
            // another gives 1 + 1 = 2; both are saved.
            lastDelta = count + before;
            if (lastDelta != 0) {
                text = editText.getText().toString();
                // Passes the row number counted from 1, so position 0 gives 1.
                text = editor.capitalizeFirstLetters(text, position + 1);
                // The text is saved under the adapter's item id for this position.
                editor.updateWordText(text, getItemId(position));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
    /**
     * Holds both fields of one row and supplies that row's context menu.
     */
    class EditViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
        int position;
        final EditText wordEdit;
        final EditText numberEdit;

        public EditViewHolder(View v) {
            super(v);
            wordEdit = (EditText) v.findViewById(R.id.etWord);
            numberEdit = (EditText) v.findViewById(R.id.etNum);
            v.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(Menu.NONE, 1, 0, "Очистить")
                    .setOnMenuItemClickListener(this);
            // Delete is offered only on the last row. Example: with 5 rows, adapter position 4
            // gives 4 + 1 = 5.
            if (getAdapterPosition() + 1 == getCursor().getCount()) {
                menu.add(Menu.NONE, 0, 0, "Удалить")
                        .setOnMenuItemClickListener(this);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 1:
                    // Clearing writes empty text with the 1-based row number, using the id the
                    // store gives for this position.
                    editor.updateWordAndNumber("", position + 1, editor.getIdAt(position));
                    break;
                case 0:
                    editor.deleteWord(editor.getIdAt(position));
                    break;
                default:
                    // Unknown item ids are left unhandled, and nothing is reloaded.
                    return false;
            }
            // Both actions reload the second loader. Returning true marks the click as handled.
            editor.getSecondLoader().forceLoad();

            return true;
        }
    }
}
