/*
 * Binds a list of WordPair rows to editable rows, each holding a position number and two letter
 * fields. A text watcher is attached to a letter field only while it has focus. It is removed when
 * focus leaves, and the field's final text is then saved once more. Two adapter-wide fields
 * remember which row and which field last held focus, so onBindViewHolder can give focus and caret
 * back when that row is bound again. All writes go through one SharedPreferences.Editor created in
 * the constructor and committed on each change.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Each row edits the two letters of one digit. Every change goes both to the WordPair and to
 * SharedPreferences, under WordListFragment.wordKeys1 or wordKeys2 at the row index.
 */
public class NlcAdapter extends RecyclerView.Adapter<NlcAdapter.NlcViewHolder> {
	
	ArrayList<WordListFragment.WordPair> items;
	private Context context;
	
	/**
	 * One editor serves every row and both fields. Each put is followed by its own commit().
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * -1 means no row. Gaining focus in one field resets the other field's row to -1, so at most
	 * one of the two holds a row index at a time.
	 */
	private int letterOneFocusRow = -1;
	private int letterTwoFocusRow = -1;
	
	/**
	 * Each focus gain replaces the stored watcher. The matching focus loss removes whatever
	 * watcher is stored for that field.
	 */
	private LetterTextWatcher letterOneWatcher;
	private LetterTextWatcher letterTwoWatcher;
	
	
	/**
	 * watchedField 1 writes the first letter and 2 the second. Any other value writes nothing.
	 */
	private class LetterTextWatcher implements TextWatcher {
		
		int rowIndex;
		int watchedField = 0;
		WordListFragment.WordPair item;
		
		public LetterTextWatcher(WordListFragment.WordPair item, int _rowIndex, int _watchedField)
		{
			rowIndex = _rowIndex;
			watchedField = _watchedField;
			this.item = item;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			
			switch (watchedField)
			{
				case 1:
					Log.d("lg", "let1.CharSequence = " + s);
					// commit() writes synchronously on every keystroke. rowIndex must lie within
					// the bounds of wordKeys1, or this line throws.
					prefsEditor.putString(WordListFragment.wordKeys1[rowIndex], s.toString()).commit();
					
					item.setLetterOne(s.toString());
					
					break;
					
				case 2:
					Log.d("lg", "let2.CharSequence = " + s);
					prefsEditor.putString(WordListFragment.wordKeys2[rowIndex], s.toString()).commit();
					
					item.setLetterTwo(s.toString());
					
					break;
			}

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable editable)
		{
		}
		
		
		
	}
	
	
	
	public NlcAdapter(Context c, ArrayList<WordListFragment.WordPair> list) {
		context = c;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		items = list;
	}
	
	
	public static class NlcViewHolder extends RecyclerView.ViewHolder {
		EditText numberInput;
		EditText letterOneInput;
		EditText letterTwoInput;
		
		
		
		public NlcViewHolder(View v) {
			super(v);
			
			numberInput = (EditText) v.findViewById(R.id.NLC_etNum);
			letterOneInput = (EditText) v.findViewById(R.id.NLC_etLetter_1);
			letterTwoInput = (EditText) v.findViewById(R.id.NLC_etLetter_2);
			
			
		}
		
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public void onBindViewHolder(final NlcViewHolder holder, final int position) {
		
		final WordListFragment.WordPair pair = items.get(position);
		
		// The shown number is the zero-based position, so the first row displays 0.
		holder.numberInput.setText(String.valueOf(position));
		holder.letterOneInput.setText(pair.letterOne);
		holder.letterTwoInput.setText(pair.letterTwo);
		
		
		
		
		holder.letterOneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if(hasFocus) {
						// The position is captured at bind time, and the watcher below writes
						// under this row's keys.
						letterOneFocusRow = position;//save to change row after recycling
						letterTwoFocusRow = -1;
						
						holder.letterOneInput.setSelection(holder.letterOneInput.getText().length());
						
						letterOneWatcher = new LetterTextWatcher(pair, position, 1);
						holder.letterOneInput.addTextChangedListener(letterOneWatcher);
					}
					else {
						// The watcher is detached before saving, so later setText calls when this
						// holder is bound to another row cannot write that row's text under this
						// row's keys.
						holder.letterOneInput.removeTextChangedListener(letterOneWatcher);
						// The field's final text is written on focus loss, so the stored value
						// matches the field even if the watcher saw no change.
						prefsEditor.putString(WordListFragment.wordKeys1[position], String.valueOf(holder.letterOneInput.getText())).commit();
						
						pair.setLetterOne(String.valueOf(holder.letterOneInput.getText()));
					}
				}
				
			});
		
		holder.letterTwoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if(hasFocus) {
						letterTwoFocusRow = position;//save to change row after recycling
						letterOneFocusRow = -1;
						
						holder.letterTwoInput.setSelection(holder.letterTwoInput.getText().length());
						
						letterTwoWatcher = new LetterTextWatcher(pair, position, 2);
						holder.letterTwoInput.addTextChangedListener(letterTwoWatcher);
					}
					else {
						holder.letterTwoInput.removeTextChangedListener(letterTwoWatcher);
						prefsEditor.putString(WordListFragment.wordKeys2[position], String.valueOf(holder.letterTwoInput.getText())).commit();
						
						pair.setLetterTwo(String.valueOf(holder.letterTwoInput.getText()));
					}
				}
			});
		
		// Caret and focus return to the field that held them before the row was rebound, once this row's
		// listeners are set.
		if(letterOneFocusRow == position) {
			holder.letterOneInput.setSelection(holder.letterOneInput.getText().length());
			holder.letterOneInput.requestFocus();
		}
		else if(letterTwoFocusRow == position) {
			holder.letterTwoInput.setSelection(holder.letterTwoInput.getText().length());
			holder.letterTwoInput.requestFocus();
		}
		
		
		
	}
	
	
	@Override
	public NlcViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but without attaching gives the row the RecyclerView's layout
		// params, and RecyclerView attaches it itself.
		View v = LayoutInflater.from(context).inflate(R.layout.
													  item_nlc, parent, false);
		return new NlcViewHolder(v);
	}
	
	
	
	
}
