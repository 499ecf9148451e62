/*
 * Shows an information screen as a list of heading and subtitle rows. newInstance stores a heading
 * in the arguments, onAttach takes the host as the listener, and onCreate reads the heading back.
 * onCreateView reports the heading to the listener with type 7, and onHiddenChanged reports it
 * again. onActivityCreated builds InfoItem rows from two string arrays, puts a fixed version
 * string into one subtitle, appends the total word count from four stores to another, and then
 * binds an InfoArrayAdapter to the list.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class InfoFragment extends Fragment {
    /**
     * Heading received through newInstance and reported to the listener; it stays null when the
     * fragment was created without arguments.
     */
    private String title;
    private ArrayList<InfoItem> items = new ArrayList<>();
    /**
     * Positions in the info subtitle array that onActivityCreated overwrites: index 1 gets a fixed
     * version string and index 2 gets the word count appended, so that array needs at least three
     * entries.
     */
    private static int versionIndex = 1;
    private static int wordCountIndex = 2;
    /**
     * One row of the info list, a heading and the text under it, handed to InfoArrayAdapter.
     */
    public static class InfoItem{
        String title;
        String subtitle;
        public InfoItem(String title, String subtitle){
            this.title = title; this.subtitle = subtitle;
        }
    }
    // фабрика
    public static InfoFragment newInstance(String headTitle, int type) {
        // Arguments travel in a Bundle so they are restored with the fragment; onCreate reads both
        // keys back.
        InfoFragment articleFragment = new InfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARG_TITLE", headTitle);
        bundle.putInt("ARG_ID", type);
        articleFragment.setArguments(bundle);
        return articleFragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try{
            // The hosting context must implement VnlFragment.OnFragmentChangedListener.
            // Otherwise the cast fails and is rethrown with a readable message.
            listener = (VnlFragment.OnFragmentChangedListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(getActivity().toString() + " must implement InfoFragment");
        }
        Log.d("newMyLog", "InfoFragment.onAttach");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            title = getArguments().getString("ARG_TITLE");
            int gotItemType = getArguments().getInt("ARG_ID");
        }
        setHasOptionsMenu(true);
        Log.d("newMyLog", "InfoFragment.onCreate");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d("newMyLog", "InfoFragment.onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view =  inflater.inflate(R.layout.fragment_info, container, false);
        MainActivity activity = (MainActivity) getActivity();
        // 7 - тип фрагмента с информацией
        listener.onFragmentChanged(title, 7);
        return view;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports the same title and type 7 again when the fragment is shown again.
        if (!hidden) {
            MainActivity activity = (MainActivity) getActivity();
            listener.onFragmentChanged(title, 7);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String[] headTitles = getResources().getStringArray(R.array.infoHeadTitle);
        String[] subTitles = getResources().getStringArray(R.array.infoSubTitle);
        subTitles[versionIndex] = "1.3.0";
        // Example: if that entry reads "Words:" and the four stores hold 120 rows in total, the
        // subtitle becomes "Words: 120". The count opens four databases on the calling thread.
        subTitles[wordCountIndex] = subTitles[wordCountIndex] + " " + String.valueOf(countWords());

        // subTitles must have at least as many entries as headTitles, or this loop reads past its
        // end.
        // A rebuilt view fills the list anew instead of inserting the rows again.
        items.clear();
        for(int i=0; i < headTitles.length; i++){
                items.add(i, new InfoItem(headTitles[i], subTitles[i]));
        }
        // The list is looked up through the activity's hierarchy rather than this fragment's view,
        // so the id must resolve there once the view is attached.
        ListView listInfo = (ListView) getActivity().findViewById(R.id.listViewInfo);
        listInfo.setAdapter(new InfoArrayAdapter(getContext(), R.layout.fragment_info, R.layout.item_info, items, this));
    }

    /**
     * Sums the row counts of four word stores. Each store is opened first because their query
     * methods need an open database. Each cursor is passed to MyWordStore.countAndClose and the
     * results are added. The stores are closed only after all four counts are taken.
     */
    private int countWords(){
        SimpleWordStore simpleStore = new SimpleWordStore(getContext());
        RandWordStore randStore = new RandWordStore(getContext());
        AbstractWordStore abstractStore = new AbstractWordStore(getContext());
        AdverbWordStore adverbStore = new AdverbWordStore(getContext());

        simpleStore.open();
        randStore.open();
        abstractStore.open();
        adverbStore.open();
        int count = 0;
        count+= MyWordStore.countAndClose(simpleStore.queryAll());
        count+= MyWordStore.countAndClose(randStore.getAllWords());
        count+= MyWordStore.countAndClose(abstractStore.getAllWords());
        count+= MyWordStore.countAndClose(adverbStore.getAllWords());

        simpleStore.close();
        randStore.close();
        abstractStore.close();
        adverbStore.close();
        return count;
    }
    /**
     * Set in onAttach from the host context and called whenever the fragment's view is created or
     * shown again.
     */
    VnlFragment.OnFragmentChangedListener listener;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
