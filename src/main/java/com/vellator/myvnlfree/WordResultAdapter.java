/*
 * Fills a RecyclerView with result rows. Each row shows its 1-based position, the item's
 * itemIndex, the word that MyWordStore returns for that index, and the item's time. The caller
 * supplies both the list and the store, and the adapter reads them again on every bind.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WordResultAdapter extends RecyclerView.Adapter<WordResultAdapter.WordResultViewHolder> {
    private MainActivity activity;
    private ArrayList<ResultFragment.ResultItem> wordList;
    private MyWordStore wordStore;

    public WordResultAdapter(Context context, ArrayList<ResultFragment.ResultItem> wordList, MyWordStore wordStore) {
        // The context must be a MainActivity, or this cast throws a ClassCastException.
        this.activity = (MainActivity) context;
        this.wordList = wordList;
        this.wordStore = wordStore;
    }

    @Override
    public WordResultAdapter.WordResultViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //XML - виьюхолдера
        View row = LayoutInflater.from(activity).inflate(R.layout.item_input_and_result, viewGroup, false);
        return new WordResultViewHolder(row);
    }

    @Override
    public void onBindViewHolder(WordResultViewHolder vh, final int position) {
        ResultFragment.ResultItem resultItem = wordList.get(position);
        vh.dataEdit.setText(resultItem.itemIndex);
        vh.numberEdit.setText(String.valueOf(position + 1));
        // Integer.valueOf turns itemIndex into the position passed to getWordAt.
        vh.randDataView.setText(wordStore.getWordAt(Integer.valueOf(resultItem.itemIndex)));
        // A time of -999 marks an entry with no time and is shown as "-".
        if (resultItem.time == -999)
            vh.timeView.setText("-");
        else
            vh.timeView.setText(String.valueOf(resultItem.time));
    }

    @Override
    public int getItemCount() {
        return wordList.size();
    }

    public class WordResultViewHolder extends RecyclerView.ViewHolder {
        EditText numberEdit, dataEdit;
        TextView timeView, randDataView;

        public WordResultViewHolder(View itemView) {
            super(itemView);
            numberEdit = (EditText) itemView.findViewById(R.id.editTextNum);
            dataEdit = (EditText) itemView.findViewById(R.id.editTextData);
            timeView = (TextView) itemView.findViewById(R.id.textViewTime);
            randDataView = (TextView) itemView.findViewById(R.id.tvRandData);
            // Both fields are disabled, so the rows are read-only.
            dataEdit.setEnabled(false);
            numberEdit.setEnabled(false);
        }
    }

}
