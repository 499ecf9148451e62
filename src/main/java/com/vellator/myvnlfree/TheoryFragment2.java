/*
 * Shows the theory screen as a swipeable pager with five titled pages. buildTheoryList creates the
 * page fragments in the same order as the adapter's titles array, and the pager adapter returns
 * them by index. The title from the arguments is read in onCreate and passed to the host listener
 * in onCreateView. onAttach must run first, because it sets that listener.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.vellator.myvnlfree.VnlFragment.OnFragmentChangedListener;

import java.util.ArrayList;

public class TheoryFragment2 extends Fragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_ID = "ARG_ID";
    private ViewPager viewPager;
    private TheoryPagerAdapter pagerAdapter;
    private OnFragmentChangedListener listener;
    private ArrayList<TheoryFragment> theoryList;
    /**
     * Set in onCreate from the arguments; it stays null when no arguments were given.
     */
    private String title;

    static public TheoryFragment2 newInstance(String title, int id) {
        TheoryFragment2 f = new TheoryFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ID, id);
        f.setArguments(args);
        return f;
    }

    private void setupPager(View v, ArrayList<TheoryFragment> list) {
        viewPager = (ViewPager) v.findViewById(R.id.viewPagerTheory);
        // The adapter uses the fragment manager from getFragmentManager and the prebuilt list of
        // pages.
        pagerAdapter = new TheoryPagerAdapter(getFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The order must match TheoryPagerAdapter.titles. The third page is built from three strings,
     * and each other page from one.
     */
    private ArrayList<TheoryFragment> buildTheoryList() {
        ArrayList<TheoryFragment> list = new ArrayList<>();
        list.add(TheoryFragment.newInstance(getString(R.string.textTheoryOther)));
        list.add(TheoryFragment.newInstance(getString(R.string.TextTheoryNLC)));
        list.add(TheoryFragment.newInstance(getString(R.string.TextTheoryVNL_1), getString(R.string.VerbalNumeberList1_100), getString(R.string.TextTheoryVNL_2)));
        list.add(TheoryFragment.newInstance(getString(R.string.textTheoryMemoWord)));
        list.add(TheoryFragment.newInstance(getString(R.string.textTheoryMemoNumber)));

        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_theory, container, false);
        MainActivity activity = (MainActivity) getActivity();

        theoryList = buildTheoryList();

        setupPager(v, theoryList);

        // Sends the title read in onCreate together with the id 3.
        listener.onFragmentChanged(title, 3);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnFragmentChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            int id = getArguments().getInt(ARG_ID);
        }
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    static class TheoryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        /**
         * The length of this array sets the page count. getItem indexes theoryList, so the list
         * needs at least as many entries, here 5 titles and 5 pages.
         */
        String[] titles = new String[]{"Введение", "ЦБК", "СЧС", "Как запоминать слова?", "Как запоминать числа?"};

        ArrayList<TheoryFragment> theoryList;

        public TheoryPagerAdapter(FragmentManager fm, ArrayList<TheoryFragment> list) {
            super(fm);
            theoryList = list;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in buildTheoryList, not a new fragment for each call.
            return theoryList.get(position);
        }
    }
}
