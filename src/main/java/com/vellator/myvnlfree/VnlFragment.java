/*
 * Shows the user's words from MyWordStore in a RecyclerView, through an EditableCursorAdapter
 * wrapped in alpha and scale animation adapters. Two loaders of the same VnlCursorLoader type feed
 * the one adapter: loader 0 swaps in its cursor with a notify, and loader 1 swaps without one.
 * Both loaders are also handed to the store. The store is opened in onCreate and closed in
 * onDestroy, and onCreateView relies on both it and the listener set in onAttach. The floating
 * button inserts a word at the end, reloads loader 0 and scrolls to the new row, while addEnabled
 * blocks further taps until the scroll has been posted.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.list.animation.AlphaInAnimationAdapter;
import app.list.animation.ScaleInAnimationAdapter;

public class VnlFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private MyWordStore wordDb;
	private EditableCursorAdapter cursorAdapter;
	private RecyclerView recyclerView;
	
	private SharedPreferences prefs;
	
	private String title;
	
	private OnFragmentChangedListener  listener;
	
	private MainActivity activity;
	
	/**
	 * false while an insert's scroll is pending. It is set back to true in the delayed runnables
	 * or when the word limit stops the insert.
	 */
	private boolean addEnabled = true;
	
	private ScaleInAnimationAdapter scaleAdapter;
	private AlphaInAnimationAdapter alphaAdapter;
	
	private SpeedyLinearLayoutManager layoutManager;
	
	public VnlFragment() {}
	public static VnlFragment newInstance(String title, int arg) {
		VnlFragment fragment = new VnlFragment();
		Bundle args = new Bundle();
		args.putString("ARG_TITLE", title);
		args.putInt("ARG_ID", arg);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	static class VnlCursorLoader extends CursorLoader {
		MyWordStore database;
		public VnlCursorLoader(Context context, MyWordStore db) {
			super(context);
			this.database = db;
		}
		
		@Override
		public Cursor loadInBackground()
		{
			// Runs on the loader's background thread, and the returned cursor reaches
			// onLoadFinished.
			return database.getAllWords();
		}
	}
	
	private void setupAddButton(View view) {
		FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(addEnabled) {
						addEnabled = false;
						// The new word's one-based position: with 5 words it is 6, and the scroll
						// targets adapter position 5.
						final int position = cursorAdapter.getCursor().getCount() + 1;

						// The limit defaults to 30. With 30 words the position is 31, which is
						// greater than 30, so a toast is shown and nothing is inserted.
						int maxWordsInEditableVersion = prefs.getInt(getString(R.string.INT_S), 30);

						
						if(position > maxWordsInEditableVersion) {
							addEnabled = true;
							Toast.makeText(getContext(), "Достигнуто ограничение кол-ва слов бесплатной версии", Toast.LENGTH_LONG).show();
							return;
						}
						
						cursorAdapter.setFocusedPosition(0);
						
						wordDb.insertWord(null, position);
						
						
						
						// forceLoad reruns the query so the inserted row reaches the adapter
						// through onLoadFinished.
						getLoaderManager().getLoader(0).forceLoad();
						
						// The branch compares findFirstVisibleItemPosition() against position - 50. For position 120 with findFirstVisibleItemPosition()
						// at 60, the first branch is taken; otherwise the second one runs.
						if(layoutManager.findFirstVisibleItemPosition() < position - 50) {//far unvisible
							recyclerView.postDelayed(new Runnable() {
									@Override
									public void run() {
										// The offset is in pixels from the top of the list.
										layoutManager.scrollToPositionWithOffset(position - 1, 20);
										addEnabled = true;
									}							
								}, 50);
						}
						else {
							recyclerView.postDelayed(new Runnable() {
									@Override
									public void run() {
										layoutManager.smoothScrollToPosition(recyclerView, null, position - 1);//smooth scroll										
										addEnabled = true;
									}							
								}, 50);
						}
						
					}
				}
				
			});		
	}
	
	private void applyUpperCaseSetting() {
		// The setting defaults to true. When it is false or the table is empty, false is written
		// back, so an empty table turns the setting off.
		boolean wordsUpperCase = prefs.getBoolean(getString(R.string.BOOL_UPPER_CASE_VNL), true);
		if(wordsUpperCase && MyWordStore.countAndClose(wordDb.getAllWords()) > 0) {
			wordDb.capitalizeAllWords();
		}
		else {
			prefs.edit()
			.putBoolean(getString(R.string.BOOL_UPPER_CASE_VNL), false)
			.commit();
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Closes the store opened in onCreate, which the loaders and the adapter use.
		wordDb.close();
		super.onDestroy();
		Log.d("newMyLog", "VNLFragment.onDestroy");
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The loaders exist by now because onCreateView, which calls restartLoader for both ids,
		// runs before onStart.
		getLoaderManager().getLoader(0).forceLoad();
		getLoaderManager().getLoader(1).forceLoad();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		Log.d("newMyLog", "VNLFragment.onCreateView");
		
		View view = inflater.inflate(R.layout.fragment_vnl, container, false);		
		
		activity = (MainActivity) getActivity();
		
		// listener was set in onAttach, which runs before this.
		listener.onFragmentChanged(title, 1);
		
		// The adapter starts from a direct query so the list fills before either loader delivers.
		cursorAdapter = new EditableCursorAdapter(getContext(), wordDb.getAllWords(), wordDb);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewVNL);
		layoutManager = new SpeedyLinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		
		alphaAdapter = new AlphaInAnimationAdapter(cursorAdapter);
		alphaAdapter.setFirstOnly(false);
		
		scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
		scaleAdapter.setFirstOnly(false);
		
		recyclerView.setAdapter(scaleAdapter);
		
		// restartLoader drops any existing loader with the same id, so each new view gets loaders
		// whose callbacks reach this fragment.
		getLoaderManager().restartLoader(0, null, this);
		getLoaderManager().restartLoader(1, null, this);
		
		// Loader 1 is given to the store as the first loader and loader 0 as the second.
		wordDb.setFirstLoader(getLoaderManager().getLoader(1));
		wordDb.setSecondLoader(getLoaderManager().getLoader(0));
		
		registerForContextMenu(recyclerView);
		
		Log.d("myLog", "onCreateViewVNL");
		
		setupAddButton(view);
		
		applyUpperCaseSetting();
		
		return view;
	}
	
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		return new VnlCursorLoader(getActivity(), wordDb);
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		Log.d("newMyLog", "VNLFragment.onAttach");
		
		// The host must implement OnFragmentChangedListener, or attaching fails with
		// ClassCastException.
		try {
			listener  = (OnFragmentChangedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
										 + " must implement onFragmentChangedListener");
		}
		
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		Log.d("newMyLog", "VNLFragment.onReset");
		switch (loader.getId())
		{
			case 0:
				// Passing null makes the adapter drop the old cursor before the reset loader
				// closes it.
				cursorAdapter.swapCursor(null);
				break;
			case 1:
				cursorAdapter.swapCursorWithoutNotify(null);
				break;
		}
	}
	
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		Log.d("newMyLog", "VNLFragment.onLoadFinished");
		switch (loader.getId())
		{
			case 0:
				cursorAdapter.swapCursor(cursor);
				break;
			case 1:
				cursorAdapter.swapCursorWithoutNotify(cursor);
				break;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		Log.d("myLog", "onHiddenCh");
		// activity is null until onCreateView first runs, so the title is not reported before the
		// view exists.
		if (!hidden && activity != null)
		{
			listener.onFragmentChanged(title, 1);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d("newMyLog", "VNLFragment.onActivityCreated");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("newMyLog", "VNLFragment.onCreate");
		
		if (getArguments() != null)
		{
			title = getArguments().getString("ARG_TITLE");
			getArguments().getInt("ARG_ID");
		}
		
		setHasOptionsMenu(true);
		
		// One store is opened per fragment instance, and both loaders and the adapter share it.
		wordDb = new MyWordStore(getContext());
		wordDb.open();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d("newMyLog", "VNLFragment.onSaveInstanceState");
	}
	
	public interface OnFragmentChangedListener {
		public void onFragmentChanged(String title, int arg);
	}
	
	

	public void reloadData()
	{
		// This clears the whole table, then makes the same getLoaderManager().getLoader(0).forceLoad() call used after each
		// insert, and reloads loader 1 too, so its cursor of the deleted rows is not delivered again on start.
		wordDb.deleteAllWords();
		getLoaderManager().getLoader(0).forceLoad();
		getLoaderManager().getLoader(1).forceLoad();
	}
	
}
