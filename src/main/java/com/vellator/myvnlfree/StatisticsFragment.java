/*
 * Builds a statistics screen from three cards. The words and numbers cards each show four text
 * lines taken from string arrays. The first three lines get counters from the default shared
 * preferences appended, and the fourth gets the best result with a Russian noun form that suits
 * the count. The VNL card lists rows from a cursor given by a StatisticsStore. onAttach must set
 * the listener before onCreateView uses it, and the store opened in onCreateView is closed in
 * onDestroy.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellator.myvnlfree.VnlFragment.OnFragmentChangedListener;

public class StatisticsFragment extends Fragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_ID = "ARG_ID";
    private OnFragmentChangedListener listener;
    private SharedPreferences prefs;

    private MainActivity activity;
    private StatisticsStore stats;

    private CardView wordsCard;
    private CardView numbersCard;
    private CardView vnlCard;

    /**
     * The title and id go into the arguments bundle, so they stay with the fragment if the system
     * recreates it.
     */
    static public StatisticsFragment newInstance(String title, int id) {
        StatisticsFragment fragment = new StatisticsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String title = getArguments().getString(ARG_TITLE);
            int id = getArguments().getInt(ARG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statistics, container, false);

        // The cast throws ClassCastException unless the host activity is a MainActivity.
        activity = (MainActivity) getActivity();

        // Отображаем заголовок фрагмента
        listener.onFragmentChanged("Статистика", 10);

        // Доступ к настройкам
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Класс для работы со статистикой
        stats = new StatisticsStore(getContext());
        // The store must be open before setupVnlCard calls queryAll. It stays open while the VNL
        // card reads its cursor, and is closed in onDestroy.
        stats.open();

        // Карточка для вывода результатов по СЛОВАМ
        wordsCard = (CardView) v.findViewById(R.id.cardStatisticsWord);
        // prefs must already be set here, because the card text is built from preference values.
        setupWordsCard(v);

        // Карточка для вывода результатов по ЧИСЛАМ
        setupNumbersCard(v);

        // Карточка для вывода результатов по СЧС
        setupVnlCard(v);

        return v;
    }

    /**
     * Fills the numbers card with the lines from buildNumberStats, one row per line.
     */
    private void setupNumbersCard(View v) {
        numbersCard = (CardView) v.findViewById(R.id.cardStatisticsNum);
        TextView title = (TextView) numbersCard.findViewById(R.id.textViewTitleCardStatistics);
        title.setText("Числа");
        RecyclerView recycler = (RecyclerView) numbersCard.findViewById(R.id.recyclerViewCardStatistics);

        // The adapter receives the finished strings; later preference changes do not reach this
        // card until the view is created again.
        TextStatsAdapter adapter = new TextStatsAdapter(getContext(), buildNumberStats());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
    }

    private void setupVnlCard(View v) {
        vnlCard = (CardView) v.findViewById(R.id.cardStatisticsVNL);
        RecyclerView recycler = (RecyclerView) vnlCard.findViewById(R.id.recyclerViewCardStatistics);

        // The cursor from queryAll is read while the list binds rows, so the store has to stay
        // open until onDestroy.
        VnlStatsAdapter adapter = new VnlStatsAdapter(getContext(), stats.queryAll(), stats);

        // The subtitle and column header are made visible here only; the other two cards keep them
        // as inflated.
        TextView subTitle = (TextView) vnlCard.findViewById(R.id.textViewSubTitleCardStatistics);
        subTitle.setVisibility(View.VISIBLE);

        LinearLayout headerLayout = (LinearLayout) vnlCard.findViewById(R.id.linearLayoutHeaderCard);
        headerLayout.setVisibility(View.VISIBLE);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
    }

    /**
     * The text array needs at least four entries and the key array at least three, or the indexing
     * below throws ArrayIndexOutOfBoundsException.
     */
    private String[] buildNumberStats() {
        String[] arr = {"чисел", "число", "числа"};
        String[] arrStr = getResources().getStringArray(R.array.arrayTextStatisticNum);
        String[] arrNums = getResources().getStringArray(R.array.statistics_num);

        for (int i = 0; i < 3; i++) {
            // Each counter defaults to 0. Example: a line "X" with a stored 7 becomes "X 7".
            arrStr[i] += " " + String.valueOf(prefs.getInt(arrNums[i], 0));
        }
        // Both values default to 0, so with no result stored the fourth line ends in "0 чисел за
        // 0c.".
        int amount = prefs.getInt(getString(R.string.STATISTICS_INT_NUM_BEST_RESULT_AMOUNT), 0);
        int time = prefs.getInt(getString(R.string.STATISTICS_INT_NUM_BEST_RESULT_TIME), 0);

        String noun;
        // Russian noun form by the last digit: 0, 5 to 9 and 11 to 14 give "чисел", 1 gives
        // "число", and 2 to 4 gives "числа". Example: 21 gives "число", 22 "числа", 12 "чисел".
        if (amount % 10 == 0 || amount % 10 > 4 || amount % 100 / 10 == 1) {
            noun = arr[0];
        } else if (amount % 10 == 1) {
            noun = arr[1];
        } else {
            noun = arr[2];
        }
        // Example: amount 23 and time 45 give "23 числа за 45c.".
        String res = String.valueOf(amount) + " " + noun + " за " + String.valueOf(time) + "c.";
        arrStr[3] += " " + res;

        return arrStr;
    }

    private void setupWordsCard(View v) {
        wordsCard = (CardView) v.findViewById(R.id.cardStatisticsWord);
        TextView title = (TextView) wordsCard.findViewById(R.id.textViewTitleCardStatistics);
        title.setText("Слова");
        RecyclerView recycler = (RecyclerView) wordsCard.findViewById(R.id.recyclerViewCardStatistics);

        TextStatsAdapter adapter = new TextStatsAdapter(getContext(), buildWordStats());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
    }

    /**
     * Works the same way as buildNumberStats, using the word arrays and the word best-result keys.
     */
    private String[] buildWordStats() {
        String[] arr = {"слов", "слово", "слова"};
        String[] arrStr = getResources().getStringArray(R.array.arrayTextStatisticWord);
        String[] arrWords = getResources().getStringArray(R.array.statistics_word);
        for (int i = 0; i < 3; i++) {
            arrStr[i] += " " + String.valueOf(prefs.getInt(arrWords[i], 0));
        }
        int countWords = prefs.getInt(getString(R.string.STATISTICS_INT_WORDS_BEST_RESULT_AMOUNT), 0);
        int time = prefs.getInt(getString(R.string.STATISTICS_INT_WORDS_BEST_RESULT_TIME), 0);
        String word;
        // Example: 11 has last digit 1, but 11 % 100 / 10 is 1, so it takes "слов" and not
        // "слово".
        if (countWords % 10 == 0 || countWords % 10 > 4 || countWords % 100 / 10 == 1) {
            word = arr[0];
        } else if (countWords % 10 == 1) {
            word = arr[1];
        } else {
            word = arr[2];
        }
        String res = String.valueOf(countWords) + " " + word + " за " + String.valueOf(time) + "c.";
        arrStr[3] += " " + res;
        return arrStr;
    }

    @Override
    public void onDestroy() {
        // Closes the store opened in onCreateView, which also ends access to the VNL card's
        // cursor.
        stats.close();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnFragmentChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement onFragmentChangedListener");
        }
    }

    /**
     * Shows a fixed string array, one row per entry, in the same order.
     */
    private static class TextStatsAdapter extends RecyclerView.Adapter<TextStatsAdapter.TextViewHolder> {
        private String[] items;
        private Context context;

        public TextStatsAdapter(Context context, String[] arr) {
            this.context = context;
            items = arr;
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.statistics_card, parent, false);
            return new TextViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position) {
            holder.textView.setText(items[position]);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        public static final class TextViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public TextViewHolder(View v) {
                super(v);
                textView = (TextView) v.findViewById(R.id.textViewTextCardStatistics);
            }
        }
    }

    /**
     * Lists the store rows, with their number, word and time columns.
     */
    private static class VnlStatsAdapter extends CursorRecyclerAdapter<VnlStatsAdapter.VnlViewHolder> {
        private Context context;
        private Cursor cursor;
        private StatisticsStore stats;

        public VnlStatsAdapter(Context context, Cursor cursor, StatisticsStore stats) {
            super(context, cursor);
            this.context = context;
            // The cursor is also kept here, because getItemCount reads its count directly.
            this.cursor = cursor;
            this.stats = stats;
        }

        @Override
        public VnlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.statistics_card_vnl, parent, false);
            return new VnlViewHolder(v);
        }

        @Override
        public void bindView(VnlViewHolder holder, Cursor cursor, int position) {
            // Moves to the row before reading. The integer columns number and time are turned into
            // text for display.
            cursor.moveToPosition(position);

            String number = String.valueOf(cursor.getInt(cursor.getColumnIndex("number")));
            String word = cursor.getString(cursor.getColumnIndex("word"));
            String time = String.valueOf(cursor.getInt(cursor.getColumnIndex("time")));
            holder.numberText.setText(number);
            holder.wordText.setText(word);
            holder.timeText.setText(time);
        }

        @Override
        public int getItemCount() {
            // The count comes from the cursor given to the constructor.
            return cursor.getCount();
        }


        public static final class VnlViewHolder extends RecyclerView.ViewHolder {
            TextView numberText;
            TextView wordText;
            TextView timeText;

            public VnlViewHolder(View v) {
                super(v);
                numberText = (TextView) v.findViewById(R.id.textViewCardRecyclerNum);
                wordText = (TextView) v.findViewById(R.id.textViewCardRecyclerWord);
                timeText = (TextView) v.findViewById(R.id.textViewCardRecyclerTime);
            }
        }
    }
}
