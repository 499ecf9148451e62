/*
 * Shows ten letter pairs, one per digit 0 to 9, in a RecyclerView through NlcAdapter. The letters
 * are read from default SharedPreferences under wordKeys1[i] and wordKeys2[i]. onAttach takes the
 * host as the change listener and onCreate reads the title argument and the preferences;
 * onCreateView then reports the title, fills the static letter arrays and rebuilds the pair list.
 * On each resume an intro dialog may appear after 400 ms until the user confirms it with its
 * checkbox ticked, and onPause dismisses it if it is showing.
 */
package com.vellator.myvnlfree;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class WordListFragment extends Fragment {
    private String title;
    private ArrayList<WordPair> wordPairs = new ArrayList<WordPair>();
    private RecyclerView recyclerView;
    private VnlFragment.OnFragmentChangedListener listener;

    private SharedPreferences prefs;
    private MyDialogFragment dialog;
    /**
     * wordKeys1[i] holds the first letter of digit i and wordKeys2[i] its second. Both key lists
     * and the arrays below must stay at length ten, which the loops in onCreateView assume.
     */
    public static final String[] wordKeys1 = new String[]{"1_0", "1_1", "1_2", "1_3", "1_4", "1_5", "1_6", "1_7", "1_8", "1_9"};
    public static final String[] wordKeys2 = new String[]{"2_0", "2_1", "2_2", "2_3", "2_4", "2_5", "2_6", "2_7", "2_8", "2_9"};
    /**
     * Public and static, so they are shared by all instances and overwritten every time a view is
     * built.
     */
    public static String[] lettersOne = new String[10], lettersTwo = new String[10];
    private NlcAdapter adapter;

    /**
     * The argument keys must match the ones read back in onCreate().
     */
    public static WordListFragment newInstance(String title, int id) {
        WordListFragment fragment = new WordListFragment();

        Bundle args = new Bundle();
        args.putString("ARG_TITLE", title);
        args.putInt("ARG_ID", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the intro only while the stored flag is true, which it is by default. It returns early
     * unless the fragment is added and resumed, because the posted code needs getString and
     * getFragmentManager. The 400 ms delay runs on the main thread's Handler.
     */
    private void showFirstDialog() {
        if (prefs.getBoolean(getString(R.string.BOOL_FIRST_DIALOG_NLC), true)) {
            if (!isAdded() || !isResumed()) return;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left meanwhile: the next onResume posts it again.
                    if (!isResumed()) return;
                    // Kept in the field so onPause can dismiss it.
                    dialog = new MyDialogFragment();
                    dialog.setFullScreen(false);
                    dialog.setShowCheckBox(true);
                    dialog.setSubtitle("ЦБК");
                    dialog.setMessage(getString(R.string.firstMessageNLC));
                    dialog.setPositiveButton("Продолжить", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flag is cleared only when isCheckBoxChecked() is true; otherwise the dialog
                            // appears again next time.
                            if (dialog.isCheckBoxChecked()) {
                                prefs.edit().putBoolean(getString(R.string.BOOL_FIRST_DIALOG_NLC), false).commit();
                            }
                            dialog.getDialog().cancel();
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }, 400);
        }
    }

    @Override
    public void onPause() {
        // dialog is still null if the delayed runnable has not run yet, and getDialog() is checked
        // separately before dismissing.
        if (dialog != null) {
            Dialog shownDialog = dialog.getDialog();
            if (shownDialog != null) {
                shownDialog.dismiss();
            }
        }
        super.onPause();
    }

    /**
     * Each resume checks the flag again, so leaving and returning shows the intro again until it
     * is confirmed with the checkbox ticked.
     */
    @Override
    public void onResume() {
        showFirstDialog();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        MainActivity activity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_nlc, container, false);
        // Relies on onAttach having set the listener; it passes the title from the arguments and
        // the value 2.
        listener.onFragmentChanged(title, 2);

        for (int i = 0; i < 10; i++) {
            // A key that was never stored yields an empty string, so that digit's pair shows blank
            // text.
            lettersOne[i] = prefs.getString(wordKeys1[i], "");
            lettersTwo[i] = prefs.getString(wordKeys2[i], "");
        }

        // A rebuilt view starts the list anew instead of adding ten more pairs.
        wordPairs.clear();
        for (int i = 0; i < 10; i++) {
            wordPairs.add(new WordPair(lettersOne[i], lettersTwo[i]));
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewNLC);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter gets the same list instance that was just refilled.
        adapter = new NlcAdapter(getContext(), wordPairs);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnFragmentChangedListener; otherwise the cast fails and is
            // rethrown with a message.
            listener = (VnlFragment.OnFragmentChangedListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString("ARG_TITLE");
            getArguments().getInt("ARG_ID");
        }
        setHasOptionsMenu(true);
        // Set here because onCreate precedes both onCreateView and onResume, which read prefs.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Mutable holder for one digit's two letters, built in order of digit in onCreateView.
     */
    public static class WordPair {
        public String letterOne, letterTwo;

        public WordPair(String letterOne, String letterTwo) {
            this.letterOne = letterOne;
            this.letterTwo = letterTwo;
        }

        public void setLetterOne(String letterOne) {
            this.letterOne = letterOne;
        }

        public void setLetterTwo(String letterTwo) {
            this.letterTwo = letterTwo;
        }
    }
}
