/*
 * Shows one answer row per ResultItem, with a number, the typed answer, a time, a right/wrong
 * icon, a hint button and a field that reveals the answer. Grading runs in the focus listener when
 * the input loses focus. The answer is stored on the item, compared by isAnswerCorrect, and an
 * image-state string is written back so that a later bind redraws the same icon. correctCount
 * grows only on a correct grading with no hint revealed, and item.score stops a second count for
 * the same item. An AnswerTextWatcher is attached while the input has focus and resets the row
 * when the field is emptied.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row checks the typed answer against item.itemIndex when its input loses focus. Mode 1
 * accepts a containing match and records learned words; mode 2 needs an exact match.
 */
public class VnlAdapter extends RecyclerView.Adapter<VnlAdapter.VnlViewHolder>  {
	private Context context;
	private List<ResultFragment.ResultItem> items;
	
	/**
	 * Read through getCorrectCount. It counts items graded correct for the first time while their
	 * hint field was empty.
	 */
	private int correctCount = 0;
	private AnswerTextWatcher answerWatcher;
	
	private ArrayList<WordEntry> extras;
	private int mode;
	private MainActivity activity;
	
	private MyWordStore myWordStore;
	private SimpleWordStore simpleWordStore;
	private RandWordStore randWordStore;
	private AdverbWordStore adverbWordStore;
	private AbstractWordStore abstractWordStore;
	
	
	class AnswerTextWatcher implements TextWatcher {
		
		private EditText input;
		private ImageView resultImage;
		private ResultFragment.ResultItem item;
		private ImageView hintView;
		
		public AnswerTextWatcher(EditText _input, ImageView _resultImage, ResultFragment.ResultItem _item,
								 ImageButton _hintView) {
			input = _input;
			resultImage = _resultImage;
			hintView = _hintView;
			item = _item;
			
		}
		
		@Override
		public void afterTextChanged(Editable editable){}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// count 0 means characters were removed and none inserted. The full text is then
			// checked, so only emptying the field resets the row. For example, deleting the last
			// letter of "A" gives count 0 and length 0, which clears the icon and sets
			// "IMAGE_NOT".
			if(count == 0) {
				final String data = String.valueOf(input.getText());
				if(data.length() == 0)
				{
					Log.d("myLog", "ONTEXTCHANGED  = 0");
					// Resource id 0 clears the ImageView.
					resultImage.setImageResource(0);
					hintView.setVisibility(View.GONE);
					
					item.setAnswerText(data);
					item.setImageState("IMAGE_NOT");
				}
			}
			
		}
	}
	
	/**
	 * Mode 1 opens five stores, which onDetachedFromRecyclerView closes. In other modes they stay
	 * null, so markRemembered is reached only in mode 1.
	 */
	public VnlAdapter(Context c, ArrayList<ResultFragment.ResultItem> list, int _mode, ArrayList<WordEntry> _extras) {
		context = c;
		items = list;
		
		mode = _mode;
		extras = _extras;
		
		if(mode == 1) {
			myWordStore = new MyWordStore(context);
			simpleWordStore = new SimpleWordStore(context);
			randWordStore = new RandWordStore(context);
			adverbWordStore = new AdverbWordStore(context);
			abstractWordStore = new AbstractWordStore(context);
			
			myWordStore.open();
			simpleWordStore.open();
			randWordStore.open();
			adverbWordStore.open();
			abstractWordStore.open();
		}
		
	}
	
	
	
	public class VnlViewHolder extends RecyclerView.ViewHolder {
		EditText numberInput;
		EditText dataInput;
		TextView timeView;
		ImageView resultIcon;
		ImageButton questionButton;
		TextView randomDataView;
		
		
		public VnlViewHolder(View v, int type) {
			super(v);
			numberInput = (EditText) v.findViewById(R.id.editTextNum);
			dataInput = (EditText) v.findViewById(R.id.editTextData);
			timeView = (TextView) v.findViewById(R.id.textViewTime);
			resultIcon = (ImageView) v.findViewById(R.id.ivResult);
			questionButton = (ImageButton) v.findViewById(R.id.imageButtonQuestion);
			randomDataView = (TextView) v.findViewById(R.id.tvRandData);
			
			
			dataInput.setInputType(type);
		}
		
	}
	
	/**
	 * Both strings must be non-empty. Mode 1 trims and upper-cases both sides and accepts
	 * containment: "  the cat " against "CAT" gives "THE CAT", which contains "CAT", so it is
	 * true. Mode 2 would return false for the same pair, and any other mode always returns false.
	 */
	public boolean isAnswerCorrect(String data, String rightData) {
		if(data != null && !data.equals("") && rightData != null && !rightData.equals(""))
		{
			if(mode == 1) {
				if(data.trim().toUpperCase().contains(rightData.trim().toUpperCase())) return true;
			}
			else if(mode == 2)
			{
				if(data.trim().toUpperCase().equals(rightData.trim().toUpperCase())) return true;
			}
		}
		return false;
	}
	 
	/**
	 * storeType 0 to 4 picks the store that marks the id learned. Other values record nothing.
	 */
	private void markRemembered(int storeType, long id) {
		switch(storeType) {
			case 0:
				simpleWordStore.markRemembered(id);
				break;
			case 1:
				randWordStore.markAsRemembered(id);
				break;
			case 2:
				adverbWordStore.markAsRemembered(id);
				break;
			case 3:
				abstractWordStore.markAsRemembered(id);
				break;
			case 4:
				myWordStore.markAsRemembered(id);
				break;
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public void onBindViewHolder(final VnlViewHolder holder, int position) {
		final ResultFragment.ResultItem item = items.get(position);
		
		holder.dataInput.setText(String.valueOf(item.answerText));
		holder.numberInput.setText(String.valueOf(position + 1));
		
		// A time of -999 is shown as a dash instead of a number.
		if(item.time == -999) holder.timeView.setText("-");
		else holder.timeView.setText(String.valueOf(item.time));
		
		// The state strings match those written in the focus listener and the watcher. Any other
		// value leaves the icon as it is.
		if(item.imageState.equals("IMAGE_TRUE")) holder.resultIcon.setImageResource(R.mipmap.v);
		else if(item.imageState.equals("IMAGE_FALSE")) {
			holder.resultIcon.setImageResource(R.mipmap.x);
			// The hint button is offered again only when the hint has not been used (attempts 0).
			if(item.attempts == 0) holder.questionButton.setVisibility(View.VISIBLE);
		}
		else if(item.imageState.equals("IMAGE_NOT")) holder.resultIcon.setImageResource(0);
		
		
		
		// attempts 1 marks a revealed hint, so the answer is shown again after a rebind.
		if(item.attempts == 1) holder.randomDataView.setText(item.itemIndex);
		
		
		holder.dataInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if(hasFocus) {
						
						Log.d("myLog","FOCUS");
						
						int length = holder.dataInput.getText().length();
						if(length > 0)
							holder.dataInput.setSelection(length);
						
						
						// A new watcher is made on each focus gain and kept in answerWatcher, so
						// the removal on focus loss detaches this same instance.
						answerWatcher = new AnswerTextWatcher(holder.dataInput, holder.resultIcon, item, holder.questionButton);
						holder.dataInput.addTextChangedListener(answerWatcher);
						
					}
					else {
						Log.d("myLog", "!FOCUS");
						
						final String data = holder.dataInput.getText().toString();
						Log.d("myLog", "data " + data);
						
						// An empty input leaves the item and icon untouched here. Emptying the
						// field was already handled by the watcher.
						if(data.length()>0) {
							
							final String rightData = item.itemIndex;
							
							item.setAnswerText(data);
							
							if(isAnswerCorrect(data, rightData)) {
							
								holder.resultIcon.setImageResource(R.mipmap.v);
								item.setImageState("IMAGE_TRUE");
								Log.d("myLog", "FRAGMENT_RESULT_IMAGE_TRUE");
							
								holder.questionButton.setVisibility(View.GONE);
							
								// A non-empty hint field means the answer was revealed, so no
								// credit is given. score 1 prevents counting the same item twice
								// when its focus is lost again.
								if(item.score == 0 && holder.randomDataView.getText().length() == 0) {
									correctCount++; 
									item.score = 1;
								
									if(mode == 1) {
										// extras is indexed by the same position as items, so in
										// mode 1 it needs at least as many entries as there are
										// rows.
										markRemembered(extras.get(position).storeType, extras.get(position).id);
									}
								}
							}
							else {
								holder.resultIcon.setImageResource(R.mipmap.x);
								item.setImageState("IMAGE_FALSE");
							
								// The hint button appears on a wrong answer only while no hint has
								// been revealed.
								if(holder.randomDataView.getText().length() == 0) holder.questionButton.setVisibility(View.VISIBLE);
								Log.d("myLog", "FRAGMENT_RESULT_IMAGE_FALSE");
							}
						}
						
						holder.dataInput.removeTextChangedListener(answerWatcher);
					}
				}
				
			});
		
		holder.questionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.d("myLog", "IVRESULT_ONCLICK");
					// Setting attempts and filling the hint field makes later correct gradings of
					// this row give no credit.
					item.attempts = 1;
					holder.randomDataView.setText(item.itemIndex);
					holder.questionButton.setVisibility(View.GONE);
				}
				
			});
		
		
	}
	
	
	
	@Override
	public VnlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.
													  item_input_and_result, parent, false);
		// mode becomes the input type: 1 equals InputType.TYPE_CLASS_TEXT and 2 equals
		// TYPE_CLASS_NUMBER.
		return new VnlViewHolder(v, mode);
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Each position has its own view type, and RecyclerView only reuses a holder for the same
		// type. So a holder is bound only to its own row, whose listeners capture that row's item.
		return position;
	}
	
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView)
	{
		// The stores exist only in mode 1. In other modes they are null, and this guard skips
		// them.
		if(mode == 1) {
			myWordStore.close();
			simpleWordStore.close();
			randWordStore.close();
			adverbWordStore.close();
			abstractWordStore.close();
		}
		super.onDetachedFromRecyclerView(recyclerView);
	}
	
	public int getCorrectCount() {
		return correctCount;
	}
	
	
}
