/*
 * Shows four word lists as pages of a ViewPager. newInstance stores a heading in the arguments,
 * onAttach takes the host as the listener, and onCreate reads the heading back. Each onCreateView
 * reports the heading with type 9 and builds a fresh list of WordListFragment2 instances for
 * indexes 0 to 3. It hands that list to a FragmentStatePagerAdapter, which serves the pages by
 * position and gives each a fixed tab title.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ListWordsFragment extends Fragment {
    private ViewPager viewPager;
    private WordsPagerAdapter pagerAdapter;
    private String title;
    /**
     * Pages in position order. Index i holds the fragment created with newInstance(i), and getItem
     * returns these exact instances.
     */
    private ArrayList<WordListFragment2> words;
    private VnlFragment.OnFragmentChangedListener listener;
    public static ListWordsFragment newInstance(String headTitle, int type) {
        ListWordsFragment articleFragment = new ListWordsFragment();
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
            // The hosting context must implement VnlFragment.OnFragmentChangedListener, or the
            // cast fails and is rethrown with a message.
            listener = (VnlFragment.OnFragmentChangedListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(getActivity().toString() + " must implement ListWordsFragment");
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
        View view =  inflater.inflate(R.layout.fragment_list_words, container, false);
        // 9 - тип фрагмента со списками слов
        listener.onFragmentChanged(title, 9);
        // A new page list is built every time the view is created, so this adapter never reuses
        // pages from an earlier view.
        words = buildWordLists();
        setupPager(view, words);
        return view;
    }
    private void setupPager(View view, ArrayList<WordListFragment2> words) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPagerListWords);
        // The page count 4 must not exceed the size of words or of tabTitles, because getCount
        // alone tells the pager how many positions to request.
        pagerAdapter = new WordsPagerAdapter(getFragmentManager(), words, 4);
        viewPager.setAdapter(pagerAdapter);
    }
    /**
     * Adds the pages at explicit indexes 0 to 3, so the value passed to newInstance equals the
     * page position. The order here is what pairs each page with its label in getPageTitle.
     */
    private ArrayList<WordListFragment2> buildWordLists() {
        ArrayList<WordListFragment2> words = new ArrayList<>();
        Log.d("lg", "ShowListWordsFragment.SIMPLE 0");
        WordListFragment2 simple = WordListFragment2.newInstance(0);
        words.add(0, simple);
        Log.d("lg", "ShowListWordsFragment.RAND 1");
        WordListFragment2 rande = WordListFragment2.newInstance(1);
        words.add(1, rande);
        Log.d("lg", "ShowListWordsFragment.ABSTRACT 2");
        WordListFragment2 abstr = WordListFragment2.newInstance(2);
        words.add(2, abstr);
        WordListFragment2 adverb = WordListFragment2.newInstance(3);
        words.add(3, adverb);
        return words;
    }
    private static class WordsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private int pageCount;
        ArrayList<WordListFragment2> words;
        /**
         * Tab labels indexed by page position; position 2 shows the third label.
         */
        String[] tabTitles = {
                "Простые",
                "Глаголы",
                "Абстрактные",
                "Наречия"
        };
        public WordsPagerAdapter(androidx.fragment.app.FragmentManager fm, ArrayList<WordListFragment2> words, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
            this.words = words;
        }

        // количество страниц
        @Override
        public int getCount() {
            return pageCount;
        }
        // позиция страницы
        @Override
        public int getItemPosition(Object object) {
            // With POSITION_NONE, a call to notifyDataSetChanged makes the pager treat every page
            // as removed and ask getItem again for each position it shows.
            Log.d("lg", "getItemPosition");
            // Returns POSITION_NONE for every object, never an actual page index.
            return POSITION_NONE;
        }
        // заголовок вкладки
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
        // фрагмент страницы
        @Override
        public Fragment getItem(int position) {
            Log.d("lg", "getITEM.pos " + position );
            // Returns the prebuilt instance rather than creating a new one; the state adapter may
            // ask again for a position whose fragment it destroyed.
            return words.get(position);
        }
    }
}
