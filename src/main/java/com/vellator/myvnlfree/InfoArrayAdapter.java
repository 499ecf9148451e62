/*
 * Builds the rows of an info list from InfoFragment items, showing each item's title and subtitle.
 * Tapping the row at position 0 opens a ReferenceFragment. That tap hides the hosting
 * InfoFragment, adds the new fragment into containerThree and pushes the transaction onto the back
 * stack under "InfoFragment", so Back returns to the hidden list.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class InfoArrayAdapter extends ArrayAdapter<InfoFragment.InfoItem> {
	
	MainActivity activity;
	InfoFragment currentFragment;

	

	public InfoArrayAdapter(Context context, int resourse, int textViewResourceId, List<InfoFragment.InfoItem> objects, InfoFragment _currentFragment) {
		super(context, resourse, textViewResourceId, objects);
		
		// The cast requires the context to be a MainActivity. Any other context throws
		// ClassCastException when the adapter is built.
		activity = (MainActivity) context;
		
		currentFragment = _currentFragment;
			
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// A row is built only when no view is passed in and the position is below 4. In every
		// other case convertView is returned exactly as given.
		if(convertView == null && position < 4) {
			final InfoFragment.InfoItem item = getItem(position);
			
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_info, null);
			
			TextView tvStringOne = (TextView) convertView.findViewById(R.id.tvStringOne);
			TextView tvStringTwo = (TextView) convertView.findViewById(R.id.tvStringTwo);
			
			tvStringOne.setText(item.title);
			tvStringTwo.setText(item.subtitle);
			
			if(position == 0) convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ReferenceFragment frag = new ReferenceFragment();
						activity.setCurrentFragment(frag);
						
						FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
						
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						// Hiding instead of replacing keeps the InfoFragment and its view alive,
						// so popping the back stack shows it again without rebuilding it.
						ft.hide(currentFragment);
						ft.add(R.id.containerThree, frag, "ReferenceFragment");
						ft.addToBackStack("InfoFragment");
						
						ft.commit();
						
					}
					
				});
			
		}
		
		return convertView;
	}
	
	


}
