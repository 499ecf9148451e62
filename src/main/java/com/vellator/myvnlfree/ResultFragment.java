/*
 * Shows the outcome of a memorisation round as a list of rows and, when the user confirms
 * finishing, adds it to stored statistics. newInstance packs the entries, per-item times, a
 * recognition flag and an input type into arguments, which onCreate unpacks. onCreateView turns
 * them into ResultItem rows and picks VnlAdapter or WordResultAdapter. The finish dialog from
 * buildFinishDialog opens from both the navigation click set in onActivityCreated and onBack.
 * Confirming runs saveStatistics, which updates SharedPreferences counters chosen by inputType.
 * When recognitionResult is false and inputType is 2, saveToStatistics also records each item on a
 * background thread.
 */
package com.vellator.myvnlfree;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * This fragment shows the outcome of a training round and, on finishing, adds it to the stored
 * statistics. It acts as the activity's back-press handler from onResume() until onDestroyView().
 */
public class ResultFragment extends Fragment implements MainActivity.BackPressListener {

    /**
     * Entries of the round from the arguments; each entry's word becomes the itemIndex of its row.
     */
    private ArrayList<WordEntry> items = new ArrayList<WordEntry>();
    /**
     * Per-item times in argument order; if it is shorter than items, every time is treated as
     * missing.
     */
    private ArrayList<Integer> timesList = new ArrayList<Integer>();
    private ArrayList<ResultItem> resultItems = new ArrayList<ResultItem>();
    private boolean recognitionResult;
    /**
     * totalTime is the sum of the per-item times, or -999 when times are missing; it is saved and
     * restored across recreation.
     */
    private int inputType, totalTime = 0;
    private RecyclerView recyclerView;
    private SharedPreferences prefs;
    /**
     * Built in onCreateView; onBack and the navigation click rebuild it only if it is still null.
     */
    private MyDialogFragment resultDialog;
    private String unitPlural, unitSingular;
    private StatisticsStore statistics;
    private VnlAdapter adapter;
    private MainActivity mainActivity;
    private MyWordStore database;

    /**
     * The four argument keys must match the ones read back in onCreate.
     */
    public static ResultFragment newInstance(ArrayList<WordEntry> items,
                                             ArrayList<Integer> timesList,
                                             boolean recognitionResult,
                                             int inputType) {
        ResultFragment fragment = new ResultFragment();

        Bundle args = new Bundle();

        args.putParcelableArrayList("LIST_DATA", items);
        args.putIntegerArrayList("INT_ARRAY_TIME", timesList);
        args.putBoolean("BOOL_REC_RESULT", recognitionResult);
        args.putInt("INT_INPUT_TYPE", inputType);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Handles inputType 1 and 2 under separate key sets and writes nothing for any other value.
     * Each branch adds correctlyRem and amount to running totals, raises the single-round maximum,
     * and replaces the stored best pair when the new rate correctlyRem/time is at least the stored
     * amountBest/timeBest. Example: a stored best of 10 in 50 gives 0.2, and a new round of 12 in
     * 40 gives 0.3, so 12 and 40 become the best. Each put is committed on its own, synchronously.
     */
    private void saveStatistics(int correctlyRem, int amount, int time) {
        SharedPreferences.Editor editor;
        int shPrefAmount, shPrefCorrAmount, maxAmount, timeBest, amountBest;
        float prevRatio, newRatio;

        if (inputType == 1) {  // слова
            shPrefCorrAmount = prefs.getInt(getString(R.string.STATISTICS_INT_CORRECTLY_REMEMBERED_WORDS), 0);
            shPrefAmount = prefs.getInt(getString(R.string.STATISTICS_INT_AMOUNT_REMEMBER_WORDS), 0);
            maxAmount = prefs.getInt(getString(R.string.STATISTICS_INT_MAX_AMOUNT_WORDS_REMEMBERED_ONCE), 0);
            timeBest = prefs.getInt(getString(R.string.STATISTICS_INT_WORDS_BEST_RESULT_TIME), 0);
            amountBest = prefs.getInt(getString(R.string.STATISTICS_INT_WORDS_BEST_RESULT_AMOUNT), 0);

            // Checked after the reads, so a round with no correct answers leaves every counter,
            // including the total amount, unchanged.
            if (correctlyRem == 0) { // не записывать в статистику, если ни одного верного ответа
                return;
            }

            shPrefCorrAmount = shPrefCorrAmount + correctlyRem;
            prefs.edit().putInt(getString(R.string.STATISTICS_INT_CORRECTLY_REMEMBERED_WORDS), shPrefCorrAmount).commit();
            shPrefAmount = shPrefAmount + amount;
            prefs.edit().putInt(getString(R.string.STATISTICS_INT_AMOUNT_REMEMBER_WORDS), shPrefAmount).commit();

            if (correctlyRem > maxAmount) {
                prefs.edit().putInt(getString(R.string.STATISTICS_INT_MAX_AMOUNT_WORDS_REMEMBERED_ONCE), correctlyRem).commit();
            }

            // A stored time of 0 means no best yet: prevRatio is 0, so any non-negative new rate
            // wins.
            if (timeBest != 0) {
                prevRatio = (float) amountBest/timeBest;
            } else prevRatio = 0;

            // With the missing-times marker, time is -999 and a positive count gives a negative
            // rate, which never beats a prevRatio of 0 or more, so the best pair stays.
            if (time != 0) {
                newRatio = (float) correctlyRem/time;
            } else newRatio = 0;

            Log.d("lg", "correctlyRem = " + String.valueOf(correctlyRem));
            Log.d("lg", "time = " + String.valueOf(time));
            Log.d("lg", "newRatio = " + String.valueOf(newRatio));
            Log.d("lg", "prevRatio = " + String.valueOf(prevRatio));

            // The tie case also replaces the pair: 5 in 25 replaces 10 in 50, since both rates are
            // 0.2.
            if (newRatio >= prevRatio) {
                prefs.edit().putInt(getString(R.string.STATISTICS_INT_WORDS_BEST_RESULT_AMOUNT), correctlyRem).commit();
                prefs.edit().putInt(getString(R.string.STATISTICS_INT_WORDS_BEST_RESULT_TIME), time).commit();
            }
        } else if (inputType == 2) { // числа
            shPrefCorrAmount = prefs.getInt(getString(R.string.STATISTICS_INT_CORRECTLY_REMEMBERED_NUM), 0);
            shPrefAmount = prefs.getInt(getString(R.string.STATISTICS_INT_AMOUNT_REMEMBER_NUM), 0);
            maxAmount = prefs.getInt(getString(R.string.STATISTICS_INT_MAX_AMOUNT_NUM_REMEMBERED_ONCE), 0);
            timeBest = prefs.getInt(getString(R.string.STATISTICS_INT_NUM_BEST_RESULT_TIME), 0);
            amountBest = prefs.getInt(getString(R.string.STATISTICS_INT_NUM_BEST_RESULT_AMOUNT), 0);

            if (correctlyRem == 0) { // не записывать в статистику, если ни одного верного ответа
                return;
            }
            shPrefCorrAmount = shPrefCorrAmount + correctlyRem;
            prefs.edit().putInt(getString(R.string.STATISTICS_INT_CORRECTLY_REMEMBERED_NUM), shPrefCorrAmount).commit();
            shPrefAmount = shPrefAmount + amount;
            prefs.edit().putInt(getString(R.string.STATISTICS_INT_AMOUNT_REMEMBER_NUM), shPrefAmount).commit();

            if (maxAmount < correctlyRem) {
                prefs.edit().putInt(getString(R.string.STATISTICS_INT_MAX_AMOUNT_NUM_REMEMBERED_ONCE), correctlyRem).commit();
            }

            if (timeBest != 0) {
                prevRatio = (float) amountBest/timeBest;
            } else prevRatio = 0;

            if (time != 0) {
                newRatio = (float) correctlyRem/time;
            } else newRatio = 0;

            Log.d("lg", "newRatio = " + String.valueOf(newRatio));
            Log.d("lg", "prevRatio = " + String.valueOf(prevRatio));

            if (newRatio >= prevRatio) {
                prefs.edit().putInt(getString(R.string.STATISTICS_INT_NUM_BEST_RESULT_AMOUNT), correctlyRem).commit();
                prefs.edit().putInt(getString(R.string.STATISTICS_INT_NUM_BEST_RESULT_TIME), time).commit();
            }
        } // числа
    } // saveStatistics

    /**
     * Opens the statistics store into the field and a separate word store on the calling thread.
     * It then starts a worker that records each item whose word lookup is non-null and non-empty.
     * The method returns without waiting, and the worker closes both stores after the loop.
     */
    private void saveToStatistics(final ArrayList<ResultItem> items) {
        statistics = new StatisticsStore(getContext());
        statistics.open();
        // So is the word store the worker reads, which onDestroyView does not close under it.
        final MyWordStore words = new MyWordStore(getContext());
        words.open();

        Log.d("lg", "addDataToStatistics");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    ResultItem item = items.get(i);
                    // itemIndex holds the entry's word text set in onCreateView, so it must parse
                    // as an int; Integer.valueOf throws NumberFormatException otherwise.
                    int num = Integer.valueOf(item.itemIndex);
                    String def = words.getWordAt(num);
                    Log.d("lg", "word " + def);
                    Log.d("lg", "num " + num);
                    Log.d("lg", "time " + item.time);
                    if ((def != null) && !def.equals("")) {
                        statistics.recordStatistic(def, num, item.time);
                        Log.d("lg", "addRec (" + def +  ", " + num + ", " + item.time);
                    }
                }
                statistics.close();
                words.close();
            }
        });
        t.start();
    }

    /**
     * Takes a count of seconds as text. Example: "125" gives 2 minutes and 5 seconds, while "120"
     * prints minutes only because a zero seconds part is dropped. Integer.parseInt throws on
     * non-numeric text, so buildResultText calls this only when totalTime is non-negative.
     */
    private String formatTime(String time) {
        int mins, secs;
        StringBuilder resTime = new StringBuilder();

        int seconds = Integer.parseInt(time);

        // Example: 75 gives 1 minute and 15 seconds, because secs is 75 minus 60.
        if (seconds >= 60) { // время в минутах и секундах
            mins = seconds/60;
            secs = seconds-(mins*60);
            resTime.append(String.valueOf(mins));
            resTime.append(" мин. ");
            if (secs != 0) {
                resTime.append(String.valueOf(secs));
                resTime.append(" c\u0435\u043a.");
            }
            time = resTime.toString();
        } else time += " c\u0435\u043a.";
        return time;
    }

    /**
     * The positive handler takes the correct count from the adapter field, or 0 when it is null.
     * It saves statistics with items.size() and totalTime, closes the dialog and restores normal
     * navigation. It then unregisters as back-press handler before calling the activity's
     * onBackPressed.
     */
    private MyDialogFragment buildFinishDialog() {
        final MyDialogFragment dialog = new MyDialogFragment();
        dialog.setSubtitle("Завершить тренировку?");
        dialog.setPositiveButton("Да", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int correctlyRem;
                    if (adapter != null) {
                        correctlyRem = adapter.getCorrectCount();
                    }
                    else correctlyRem = 0;
                    saveStatistics(correctlyRem, items.size(), totalTime);
                    dialog.getDialog().cancel();
                    mainActivity.setNavigationMode(true, null);
                    mainActivity.setBackPressListener(null);
                    mainActivity.onBackPressed();
                }
            });

        dialog.setNegativeButton("Нет", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.getDialog().cancel();
                }
            });
        return dialog;
    }

    /**
     * Builds an HTML summary: correct count out of items.size(), total time through formatTime,
     * and average seconds per item. Example: totalTime 90 over 6 items prints the total as one
     * minute thirty seconds and the average as 15.0.
     */
    private Spanned buildResultText() {
        int correctlyRem;
        String pushResText, time, correctLab;
        float aver;

        time = String.valueOf(totalTime);
        if (totalTime < 0) time = "-";

        correctlyRem = adapter.getCorrectCount();
        correctLab = "-";
        if (adapter != null) {
            correctLab = String.valueOf(correctlyRem);
        }

        if (items.size() != 0) {
            // An empty list skips the division and prints an average of 0.
            aver = (float) totalTime / (float) items.size();
        } else aver = 0;

        // A missing total (-999) prints "-" for the average too, not a negative value.
        pushResText =  "Ваш результат: <br/>Запомнено " + unitPlural + ": " + correctLab + " из "
            + String.valueOf(items.size()) + " <br/>Общее время: " + (totalTime >= 0 ? formatTime(time) : time) +
                " <br/>Среднее время запоминания на 1 " + unitSingular + ": " + (totalTime >= 0 ? String.valueOf(aver) : "-") +  " сек.";
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the flag form of Html.fromHtml is used; the br tags give the
            // line breaks in both branches.
            result = Html.fromHtml(pushResText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
        } else {
            result = Html.fromHtml(pushResText);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        // Closes the store opened in onCreateView and undoes the back-press registration made in
        // onResume().
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
        }

        if (mainActivity != null) {
            mainActivity.setBackPressListener(null);
        }
        super.onDestroyView();
    }

    /**
     * Registers on every resume; the registration is cleared in onDestroyView and by the dialog's
     * confirm handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mainActivity != null) {
            mainActivity.setBackPressListener(this);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_result, container, false);
        // Kept open for WordResultAdapter for the life of the view and closed in onDestroyView.
        database = new MyWordStore(getContext());
        database.open();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewResult);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // After a recreation the items and the total come from what onSaveInstanceState() saved; otherwise they are
        // built from the arguments.
        if (savedInstanceState != null) {
            resultItems = savedInstanceState.getParcelableArrayList("RESULT");
            totalTime = savedInstanceState.getInt("TIME_REMEMBER");
        } else {
            // Example: 5 entries with only 4 times gives every row the time -999 and a total of
            // -999.
            if (timesList.size() < items.size()) {
                totalTime = -999;
                for(int i = 0; i < items.size(); i++) {
                    // Each row starts with empty answer text, the entry's word as itemIndex and
                    // the image state "IMAGE_NOT".
                    resultItems.add(new ResultItem("", items.get(i).word, -999, "IMAGE_NOT"));
                }
            }
            else {
                // Only the first items.size() times are read, so extra times are ignored; times 3,
                // 4 and 5 give a total of 12.
                for(int i = 0; i < items.size(); i++) {
                    totalTime += timesList.get(i);
                    resultItems.add(new ResultItem("", items.get(i).word, timesList.get(i), "IMAGE_NOT"));
                }
            }
        }

        // Only this branch stores an adapter in the field, which buildResultText and the confirm
        // handler read. The other branch uses a local, so confirming there saves a count of 0,
        // which saveStatistics drops.
        if (recognitionResult) {
            adapter = new VnlAdapter(getContext(), resultItems, inputType, items);
            recyclerView.setAdapter(adapter);
        } else {
            WordResultAdapter adapter = new WordResultAdapter(getContext(), resultItems, database);
            recyclerView.setAdapter(adapter);
            if ((inputType == 2) && savedInstanceState == null) {
                // Per-item statistics are saved immediately only when recognitionResult is false
                // and inputType is 2.
                // A restored view skips this, as its items were saved when first shown.
                saveToStatistics(resultItems);
            }
        }

        // inputType 2 uses number unit words and titles; any other value is treated as words.
        if (inputType == 2) {
            unitPlural = "чисел";
            unitSingular = "число";
            if (recognitionResult) {
                mainActivity.setTitle("Вспоминаем числа");
            }
            else mainActivity.setTitle("Результаты тренировки");
        } else {
            unitPlural = "слов";
            unitSingular = "слово";
            mainActivity.setTitle("Вспоминаем слова");
        }

        // Built after the adapter is set up so the dialog's handlers can reach it.
        resultDialog = buildFinishDialog();
        return view;
    }

    /**
     * Switches the host into a mode whose navigation click opens the finish dialog. When
     * recognitionResult is true, the message is rebuilt on each click so it shows the current
     * correct count.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mainActivity != null) {
            mainActivity.setNavigationMode(false, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (resultDialog == null) {
                        resultDialog = buildFinishDialog();
                    }
                    if (recognitionResult) {
                        resultDialog.setMessage(buildResultText());
                    }
                    resultDialog.show(getFragmentManager(), null);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!= null) {
            items = getArguments().getParcelableArrayList("LIST_DATA");
            // addAll copies into the existing list and throws NullPointerException if the
            // arguments hold no time list.
            timesList.addAll(getArguments().getIntegerArrayList("INT_ARRAY_TIME"));
            recognitionResult = getArguments().getBoolean("BOOL_REC_RESULT");
            inputType = getArguments().getInt("INT_INPUT_TYPE");
        }
        setHasOptionsMenu(true);
        // Taken once here; onCreateView, onResume, onDestroyView and the dialog handlers all use
        // this reference.
        mainActivity = (MainActivity) getActivity();
    }

    /**
     * Called by the host while this fragment is registered; like the navigation click, it shows
     * the finish dialog with a fresh summary when recognitionResult is true.
     */
    @Override
    public void onBack() {
        if (resultDialog == null) {
            resultDialog = buildFinishDialog();
        }
        if (resultDialog != null) {
            if (recognitionResult) {
                resultDialog.setMessage(buildResultText());
            }
            resultDialog.show(getFragmentManager(), null);
        }
    }

    // Сохранение результата и времени запоминания в Bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("RESULT", resultItems);
        // Keys must match the ones read in onCreateView when savedInstanceState is non-null.
        outState.putInt("TIME_REMEMBER", totalTime);
    }

    /**
     * Parcelable row that carries answer text, the item string, its time, an image state, and
     * attempts and score, which both start at 0.
     */
    public static class ResultItem implements Parcelable{
        public String answerText, itemIndex, imageState;
        // itemIndex - строка
        public Integer time;
        public int attempts, score;

        public ResultItem(String answerText, String itemIndex, Integer time, String imageState) {
            this.answerText = answerText;
            this.itemIndex = itemIndex;
            this.attempts = 0;
            this.time = time;
            this.imageState = imageState;
            this.score = 0;
        }

        public void setAnswerText(String answerText) {
            this.answerText = answerText;
        }

        public void setImageState(String imageState) {
            this.imageState = imageState;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; a change to either method
         * must be mirrored in the other.
         */
        public ResultItem(Parcel in){
            this.answerText = in.readString();
            this.itemIndex = in.readString();
            this.attempts = in.readInt();
            this.time = in.readInt();
            this.imageState = in.readString();
            this.score = in.readInt();
        }

        public static final Parcelable.Creator<ResultItem> CREATOR = new Parcelable.Creator<ResultItem>() {
            public ResultItem createFromParcel(Parcel in) {
                return new ResultItem(in);
            }

            public ResultItem[] newArray(int size) {
                return new ResultItem[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(answerText);
            dest.writeString(itemIndex);
            dest.writeInt(attempts);
            // time is an Integer, so writeInt unboxes it and a null time throws
            // NullPointerException.
            dest.writeInt(time);
            dest.writeString(imageState);
            dest.writeInt(score);
        }
    }

}
