/*
 * Runs a word-memorizing drill: it gathers words from the chosen stores, shows them one at a time
 * in random order without repeats, and times each one with a countdown or with a stopwatch that
 * counts up. A java.util.Timer ticks once a second on its own thread and posts one of three
 * runnables to the UI thread; these runnables change currentPeriod and, in countdown modes, move
 * on to the next word or end the session at zero. The next button, the countdown runnables and
 * showResult add per-word seconds to timeList, while pickNextWord adds each shown word to
 * shownWords. showResult hands both lists to ResultFragment. onCreate must run before onCreateView
 * because it reads the arguments and the activity reference that the view setup uses, and the
 * whole session state is written to and read back from the saved-instance Bundle.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements MainActivity.BackPressListener so that, once onCreate registers it, the activity
 * sends back presses to onBack.
 */
public class WordRecallFragment extends Fragment implements MainActivity.BackPressListener {


    //Текущий период(секунда)
    private int currentPeriod = 1;
    //Текущее слово
    private int currentWordIndex = 0;

    //Текущий статус
    private boolean paused = false;

    //List всех вводимых слов
    private ArrayList<WordEntry> words = new ArrayList<WordEntry>();

    //List рандомно задаваемых слов
    private ArrayList<WordEntry> shownWords = new ArrayList<WordEntry>();

    //List вводимых тайм периодов
    private ArrayList<Integer> timeList = new ArrayList<Integer>();

    //Генератор рандомных чисел
    private Random random;

    //Счетчик сколько раз сгенерировали разные числа
    private HashSet<Integer> uniqueNumbers = new HashSet<Integer>();

    /**
     * Size of the block at the front of words that came from the stores' remembered ranges;
     * pickNextWord draws only from indices at or above it.
     */
    private int rememberedCount;
    /**
     * Picks left before draws widen to the whole list; each pickNextWord call lowers it by one.
     */
    private int rememberedLimit;

    //Инкрементальные переменные для секундомер режима
    private int prevTime;

    //Последнее выбранное слово
    private String currentWordText;

    //Воспроизведение таймера не повторяя запуск потоков
    private Timer timer;

    //Представление данных - слово
    private TextView dataView;
    //Представление данных - время
    private TextView timeView;

    /**
     * currentElemView shows how many words have been picked; endElemView and slashView are filled
     * as "/wordCount" only when limitWords is set.
     */
    private TextView currentElemView, endElemView, slashView;

    //Кнопка паузы
    private ImageButton pauseButton;

    //Фабрика фрагментов - необходима для вызова фрагмента результата
    private FragmentTransaction fragmentTransaction;

    //Вибратор после окончания отсчета
    private Vibrator vibrator;

    /**
     * Rebuilt on every startTimer call, because a TimerTask that has been scheduled cannot be
     * scheduled again.
     */
    private TimerTask timerTask;
    //Задание повторяющиеся на тайморе
    private Runnable incrementRunnable = new Runnable() {
        @Override
        public void run() {
            // Pre-increment, so the first tick at delay 0 moves the stopwatch from its start value
            // of -1 to 0 and shows 0.
            timeView.setText(String.valueOf(++currentPeriod));
        }
    };

    private Runnable countdownLimitRunnable = new Runnable() {
        @Override
        public void run() {
            // currentWordIndex passes wordCount only after the increment in the expiry branch
            // below, so a tick that was already queued at that point just stops the timer.
            if(currentWordIndex > wordCount){
                if(timer != null) timer.cancel();
                return;
            }
            // Zero means the current word's countdown has run out.
            if (currentPeriod == 0) {
                //Вибратор 100 мс
                vibrator.vibrate(100);
                if (timer != null) timer.cancel();

                if (currentWordIndex < wordCount) {
                    // With words still left and dumpTime on, the word is recorded and a fresh
                    // countdown starts for a new word; without dumpTime it falls through to
                    // showResult even though words are left.
                    if (dumpTime) {
                        // currentPeriod is 0 here, so this always records the full timeLimit.
                        timeList.add(timeLimit - currentPeriod);
                        currentPeriod = timeLimit;
                        currentWordText = pickNextWord();
                        //Старт таймера 1с = 1000мс
                        startTimer(0);
                        return;
                    }
                } else {
                    // The last word has expired; raising currentWordIndex past wordCount makes the
                    // guard above ignore any tick still in the queue.
                    currentWordIndex++;
                    // showResult inserts its last entry minus one, so the expired word counts timeLimit.
                    currentPeriod--;
                }
                showResult();
            } else {
                // Shows the value and then decrements it, so the display runs one ahead of
                // currentPeriod: when it shows 5, currentPeriod holds 4.
                timeView.setText(String.valueOf(currentPeriod--));
            }
        }
    };

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Countdown without a word limit: at zero, dumpTime gives a new word a fresh countdown
            // with no end, and otherwise the session ends.
            if (currentPeriod == 0) {
                //Вибратор 100 мс
                vibrator.vibrate(100);
                if (timer != null) timer.cancel();

                if (dumpTime) {
                    // Records timeLimit, since currentPeriod is 0 at this point.
                    timeList.add(timeLimit - currentPeriod);
                    currentPeriod = timeLimit;
                    currentWordText = pickNextWord();
                    //Старт таймера 1с = 1000мс
                    startTimer(0);
                } else {
                    //Переключение на резултат слов
                    showResult();
                }
            } else {
                timeView.setText(String.valueOf(currentPeriod--));
            }
        }
    };

    private boolean useVnlWords, useSimpleWords, useRandWords, useAdverbWords, useAbstractWords, limitWords, dumpTime;
    /**
     * timeLimit is the seconds per countdown; wordCount is checked only on the limitWords paths.
     */
    private int wordCount, timeLimit;
    /**
     * The countdown starts currentPeriod at timeLimit, and the stopwatch starts it at -1.
     */
    private boolean stopwatchMode, timerMode;
    /**
     * The Bundle keys written here must match exactly those read in onCreate(), including the spelling
     * "INT_EMOUNT_WORD".
     */
    public static WordRecallFragment newInstance(boolean useVnlWords, boolean useSimpleWords, boolean useRandWords, boolean useAdverbWords,
                                            boolean limitWords, boolean dumpTime, boolean useAbstractWords, int wordCount, int timeLimit, boolean stopwatchMode, boolean timerMode){

        WordRecallFragment tf = new WordRecallFragment();
        Bundle args = new Bundle();
        args.putBoolean("BOOL_WORD_VNL", useVnlWords);
        args.putBoolean("BOOL_SIMPLE_WORD",useSimpleWords);
        args.putBoolean("BOOL_RAND_WORD",useRandWords);
        args.putBoolean("BOOL_ADVERB_WORD",useAdverbWords);
        args.putBoolean("BOOL_ABSTRACT_WORD",useAbstractWords);
        args.putBoolean("BOOL_LIMIT_WORD", limitWords);
        args.putBoolean("BOOL_DUMP_TIME", dumpTime);
        args.putInt("INT_EMOUNT_WORD",wordCount);
        args.putInt("INT_TIME",timeLimit);
        args.putBoolean("BOOL_STOPWATCH",stopwatchMode);
        args.putBoolean("BOOL_TIMER",timerMode);
        // Arguments set here are restored by the framework when the fragment is re-created, and
        // onCreate reads them back.
        tf.setArguments(args);
        return tf;
    }


    /**
     * Builds the list in two passes. The first pass opens each chosen store, appends its
     * remembered range and adds that count to rememberedCount. The second pass appends the rest of
     * each store and closes it. So all remembered words form one front block: for example, 3
     * remembered of 10 in one store and 2 of 5 in another give indices 0-4 remembered, indices
     * 5-14 for the rest, and rememberedCount 5.
     */
    private ArrayList<WordEntry> buildWordList() {
        ArrayList<WordEntry> wordList = new ArrayList<WordEntry>();

        MyWordStore wordStore = null;
        RandWordStore randWordStore = null;
        AbstractWordStore abstractWordStore = null;
        SimpleWordStore simpleWordStore = null;
        AdverbWordStore adverbWordStore = null;
        if (useVnlWords) {
            wordStore = new MyWordStore(getContext());
            wordStore.open();
            wordList.addAll(wordStore.getRememberedWordRange(0, wordStore.getRememberedCount()));
            rememberedCount += wordStore.getRememberedCount();
        }
        if (this.useRandWords) {
            randWordStore = new RandWordStore(getActivity());
            randWordStore.open();
            wordList.addAll(randWordStore.getRememberedWordRange(0, randWordStore.getRememberedCount()));
            rememberedCount += randWordStore.getRememberedCount();
        }
        if (this.useAbstractWords) {
            abstractWordStore = new AbstractWordStore(getActivity());
            abstractWordStore.open();
            wordList.addAll(abstractWordStore.getRememberedWordRange(0, abstractWordStore.getRememberedCount()));
            rememberedCount += abstractWordStore.getRememberedCount();
        }
        if (this.useSimpleWords) {
            simpleWordStore = new SimpleWordStore(getActivity());
            simpleWordStore.open();
            wordList.addAll(simpleWordStore.getWordsInRange(0, simpleWordStore.getRememberedCount()));
            rememberedCount += simpleWordStore.getRememberedCount();
        }
        if (this.useAdverbWords) {
            adverbWordStore = new AdverbWordStore(getActivity());
            adverbWordStore.open();
            wordList.addAll(adverbWordStore.getRememberedWordRange(0, adverbWordStore.getRememberedCount()));
            rememberedCount += adverbWordStore.getRememberedCount();
        }
        // The second pass uses the store objects that the first pass left open, so the two passes
        // must test the same flags.
        if (useVnlWords) {
            wordList.addAll(wordStore.getWordsFrom(wordStore.getRememberedCount()));
            wordStore.close();
        }
        if (this.useRandWords) {
            wordList.addAll(randWordStore.getWordsFrom(randWordStore.getRememberedCount()));
            randWordStore.close();
        }
        if (this.useAbstractWords) {
            wordList.addAll(abstractWordStore.getWordsFrom(abstractWordStore.getRememberedCount()));
            abstractWordStore.close();
        }
        if (this.useSimpleWords) {
            wordList.addAll(simpleWordStore.getWordsFrom(simpleWordStore.getRememberedCount()));
            simpleWordStore.close();
        }
        if (this.useAdverbWords) {
            wordList.addAll(adverbWordStore.getWordsFrom(adverbWordStore.getRememberedCount()));
            adverbWordStore.close();
        }
        return wordList;
    }

    //Воспроизведение всех слов рандомно
    private String pickNextWord() {
        // Draws a random index without repeats. Within a round the draw starts from
        // rememberedCount, so front-block entries are skipped until rememberedLimit reaches 0.
        int size = words.size();

        //заранее проверить, все ли слова уже отобразились
        if (rememberedLimit == 0) {
            //Все слова уже были выбраны по одному разу и можно начинать заново
            rememberedCount = 0;
            // Example: with 10 words and rememberedCount 4, rememberedLimit starts at 6. The first
            // six picks come from indices 4..9, and the seventh pick comes from 0..3.
            rememberedLimit = size;
        }

        // A full set means the whole list has been shown once, so the next round may repeat
        // indices again.
        if (this.uniqueNumbers.size() == size) {
            //Все слова уже были выбраны по одному разу и нужно очистить хешсет
            this.uniqueNumbers.clear();
        }
        // Random.nextInt needs a positive bound, so when the front block covers the whole list the
        // draw falls back to starting at 0.
        if (size - rememberedCount <= 0) {
            rememberedCount = 0;
        }

        int nextWordIndex = 0;
        if (size > 0) {
            //Random пока не сгенерит уникальное
            do {
                // Draws again until HashSet.add returns true, meaning the index has not been used
                // in this round.
                nextWordIndex = random.nextInt(size - rememberedCount) + rememberedCount;
            } while (!uniqueNumbers.add(nextWordIndex));
        }

        //Каждый раз зменьшаю rememberedLimit
        rememberedLimit--;

        // An empty list (every chosen store empty) has no word to show.
        if (size == 0) return null;

        //Получим информацию и сместим
        String nextWord = words.get(nextWordIndex).word;
        long wordNumber = words.get(nextWordIndex).id;
        int storeType = words.get(nextWordIndex).storeType;

        //Вывод слова и цифры, добавления рандомного слова в shownWords
        dataView.setText(nextWord);
        // Pre-increment keeps the on-screen counter 1-based; here currentWordIndex and shownWords
        // grow together.
        currentElemView.setText(String.valueOf(++currentWordIndex));
        shownWords.add(new WordEntry(nextWord, wordNumber, storeType));

        //Вернем значения
        return nextWord;
    }



    //-------------------Начало методов управления фрагментом-------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, every flag stays false and both counts stay 0.
        if (getArguments() != null) {
            useVnlWords = getArguments().getBoolean("BOOL_WORD_VNL");
            useSimpleWords = getArguments().getBoolean("BOOL_SIMPLE_WORD");
            useRandWords = getArguments().getBoolean("BOOL_RAND_WORD");
            useAdverbWords = getArguments().getBoolean("BOOL_ADVERB_WORD");
            useAbstractWords = getArguments().getBoolean("BOOL_ABSTRACT_WORD");
            limitWords = getArguments().getBoolean("BOOL_LIMIT_WORD");
            dumpTime = getArguments().getBoolean("BOOL_DUMP_TIME");
            wordCount = getArguments().getInt("INT_EMOUNT_WORD");
            timeLimit = getArguments().getInt("INT_TIME");
            stopwatchMode = getArguments().getBoolean("BOOL_STOPWATCH");
            timerMode = getArguments().getBoolean("BOOL_TIMER");
        }
        setHasOptionsMenu(true);
        // Cached for onCreateView, the timer tasks and the dialogs; it assumes the host is a
        // MainActivity.
        activity = (MainActivity) getActivity();
        activity.setBackPressListener(this);
        activity.setCurrentFragment(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("lg", "WordFragmentTwoPage. onCreateView");
        //Отобразить данный контейнер
        final View view = inflater.inflate(R.layout.fragment_number_two_page, container, false);

        activity.setTitle("Запоминаем слова");

        //Получим возможность работы с фрагментами - теперь можно показать результат
        fragmentTransaction = getFragmentManager().beginTransaction();

        //Задание переменных
        Calendar calendar = Calendar.getInstance();
        // Seeded with the millisecond part of the current time.
        random = new Random(calendar.get(Calendar.MILLISECOND));
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        //Ссылки на вывод активити/на приложение
        dataView = (TextView) view.findViewById(R.id.tvData);
        dataView.setInputType(InputType.TYPE_CLASS_TEXT);
        timeView = (TextView) view.findViewById(R.id.tvTime);
        currentElemView = (TextView) view.findViewById(R.id.tvElemCurrent);
        endElemView = (TextView) view.findViewById(R.id.tvElemEnd);
        slashView = (TextView) view.findViewById(R.id.tvSlash);
        pauseButton = (ImageButton) view.findViewById(R.id.imageButtonPause);

        //Проверить полученные аргументы из savedInstanceState

        // Проверка
        if (savedInstanceState == null) {
            // Fresh start: each mode sets the start value of currentPeriod and the baseline that
            // the next button subtracts from.
            if (timerMode) {
                //Устанавливаем значения главной переменной
                currentPeriod = timeLimit;
                prevTime = currentPeriod;
            }
            if (stopwatchMode) {
                //Устанавливаем значения главной переменной
                currentPeriod = -1;
                prevTime = 0;
            }
            //Первый запуск - savedInstance вернул нулл(нужно как-то определять первый запуск из неактивного состояния)
            //Используем те данные, что всем придут с билдера
            //Получим сам массив слов
            words = buildWordList();
            // The first words.size() - rememberedCount picks come only from the non-remembered
            // part of the list.
            rememberedLimit = words.size() - rememberedCount;
            //Обнуляем таймер
            startTimer(0);
            // startTimer only queues the first tick on the UI thread, so that tick runs after
            // onCreateView returns and this first pick happens before it.
            pickNextWord();
        } else {
            // These logs show the field defaults, before the values are read back below.
            Log.d("lg","savedState != null");
            Log.d("lg","currentPeriod " + currentPeriod);
            Log.d("lg","currentWord " + currentWordIndex);
            Log.d("lg","prevTime " + prevTime);
            // Текущее время отсчета
            currentPeriod = savedInstanceState.getInt("INT_CURRENT_PERIOD");
            // Текущее слово, которое пользователь видит
            currentWordIndex = savedInstanceState.getInt("INT_CURRENT_WORD");
            // В секундомер мод сохранение значения текущего
            prevTime = savedInstanceState.getInt("INT_PREV_TIME", currentPeriod);

            //Получение текущего истории эл
            paused = savedInstanceState.getBoolean("BOOLEAN_CHECK_CLICK_PAUSE");

            // These keys must match those written in onSaveInstanceState().
            words = savedInstanceState.getParcelableArrayList("LIST_WORDS");
            shownWords = savedInstanceState.getParcelableArrayList("LIST_WORDS_RAND");
            timeList = savedInstanceState.getIntegerArrayList("LIST_LIST_TIME");
            // The set is wrapped in NumberTrainingFragment.ParcelableIntSet because a Bundle
            // stores it only in that parcelable form.
            uniqueNumbers = ((NumberTrainingFragment.ParcelableIntSet) savedInstanceState.getParcelable("CHECK_UNIQUE_RAND_NUMBER")).getSet();
            rememberedCount = savedInstanceState.getInt("INT_AMOUNT_REMEMBERED_WORDS");
            rememberedLimit = savedInstanceState.getInt("INT_LIMIT_REMEMBERED_WORDS");

            //используем уже ранее полученне данные
            Log.d("lg","get");
            Log.d("lg","currentPeriod " + currentPeriod);
            Log.d("lg","currentWord " + currentWordIndex);
            Log.d("lg","prevTime " + prevTime);
            // Shows the word at currentWordIndex - 1, which is the latest pick while the counter
            // and shownWords have grown together. No timer is started on this path; the restored
            // paused flag makes the next button or the pause button restart it.
            if (currentWordIndex > 0) dataView.setText(shownWords.get(currentWordIndex - 1).word);
        }

        // On a fresh start this runs before the first queued tick, so the stopwatch shows -1 + 1 =
        // 0, and the countdown shows timeLimit + 1 until its first tick shows timeLimit.
        timeView.setText(String.valueOf(currentPeriod + 1));
        currentElemView.setText(String.valueOf(currentWordIndex));
        if (limitWords) {
            endElemView.setText(String.valueOf(wordCount));
            slashView.setText("/");
        }

        final FloatingActionButton fabNext = (FloatingActionButton) view.findViewById(R.id.fabNext);

        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrator.vibrate(50);
                // In stopwatch mode currentPeriod stays -1 until the first tick, so taps before
                // that tick do nothing.
                if(currentPeriod < 0) return;
                if (timerMode) {
                    //потом проверяем на пользовательский режим
                    if (limitWords) {
                        //проверка на окончание лимитируемого метода
                        if (currentWordIndex < wordCount) {
                            // Without dumpTime, one countdown keeps running across words, and each
                            // word records the drop since prevTime, minus 1. For example, prevTime
                            // 30 and currentPeriod 22 record 7.
                            if (!dumpTime) {
                                if (paused) {
                                    // resumeTimer only queues its first tick, so the currentPeriod
                                    // read below is not yet changed by it.
                                    resumeTimer();
                                }
                                pickNextWord();
                                timeList.add(prevTime - currentPeriod - 1);
                                prevTime = currentPeriod;
                                return;
                            } else {
                                // With dumpTime on, the running countdown is stopped here; the
                                // shared code after the branches records the word and restarts the
                                // countdown.
                                if (timer != null) timer.cancel();
                            }
                        } else {
                            //Лимит слов достигнут - покажем результат
                            if (timer != null) timer.cancel();
                            // The word limit has been reached; showResult records the final entry.
                            showResult();
                            return;
                        }
                    } else {
                        //пользователь слушает неограниченные слова
                        if (!dumpTime) {
                            if (paused) {
                                resumeTimer();
                            }
                            pickNextWord();
                            // The unlimited path records prevTime - currentPeriod, without the -1
                            // used on the limited path.
                            timeList.add(prevTime - currentPeriod);
                            prevTime = currentPeriod;
                            return;
                        }
                        else if (timer != null) {
                            timer.cancel();
                        }
                    }
                    //Сработает в первом и третьем варианте - запишем в любом
                    timeList.add(timeLimit - currentPeriod - 1);
                    pickNextWord();
                    currentPeriod = timeLimit;
                    // Also sets paused to false, because each word gets a running countdown.
                    resumeTimer();
                } else if (stopwatchMode) {
                    // Stopwatch entry is the rise since the last tap: prevTime 4 and currentPeriod
                    // 11 record 7.
                    timeList.add(currentPeriod - prevTime);
                    prevTime = currentPeriod;
                    pickNextWord();
                    if (paused) resumeTimer();
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the states; pauseTimer and resumeTimer also swap the button
                // icon.
                if (paused) {
                    resumeTimer();
                } else {
                    pauseTimer();
                }
                pauseButton.invalidate();
            }
        });

        //При изменении в фокус - потеря
        timeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus stops the ticks until the user resumes.
                if(hasFocus == false) {
                    pauseTimer();
                }
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Log.d("lg", "onSaveInstanceState");
        Log.d("lg","currentPeriod " + currentPeriod);
        Log.d("lg","currentWord " + currentWordIndex);
        Log.d("lg","prevTime " + prevTime);
        // The keys written here must match those read in onCreateView.
        savedInstanceState.putInt("INT_CURRENT_PERIOD", currentPeriod);
        savedInstanceState.putInt("INT_CURRENT_WORD", currentWordIndex);
        savedInstanceState.putInt("INT_PREV_TIME", prevTime);

        savedInstanceState.putBoolean("BOOLEAN_CHECK_CLICK_PAUSE", paused);

        savedInstanceState.putParcelableArrayList("LIST_WORDS", words);
        savedInstanceState.putParcelableArrayList("LIST_WORDS_RAND", shownWords);
        savedInstanceState.putIntegerArrayList("LIST_LIST_TIME", timeList);
        // Wrapped in the same ParcelableIntSet type that onCreateView casts to when reading it
        // back.
        savedInstanceState.putParcelable("CHECK_UNIQUE_RAND_NUMBER", new NumberTrainingFragment.ParcelableIntSet(uniqueNumbers));
        savedInstanceState.putInt("INT_AMOUNT_REMEMBERED_WORDS", rememberedCount);
        savedInstanceState.putInt("INT_LIMIT_REMEMBERED_WORDS", rememberedLimit);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Настройка бокового меню
        activity.setNavigationMode(false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimer();
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                builder.setMessage("Завершить тренировку?");
                builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.setNavigationMode(true, null);
                        activity.setBackPressListener(null);
                        activity.navigateBack();
                    }
                });
                builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeTimer();
                    }
                });
                // создаем AlertDialog
                builder.show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks while the fragment is not in front; the paused flag lets the next button
        // or the pause button restart them.
        pauseTimer();
    }

    //-------------------Финиш методов управления фрагментом-------------------


    public void startTimer(int delay){
        //проверка на существование таймера
        if(timer != null) timer.cancel();
        //в зависимости от режим таймер/секундомер таймер таск будет разный
        if (timerMode) {
            // Under timerMode, limitWords chooses the runnable that also ends the session at the
            // word limit. Each task only posts its runnable, because Timer runs tasks on a
            // background thread and the views must be changed on the UI thread.
            if (limitWords) {
                //проверяет на ограничение слов
                //задание таймера с рипитом
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(countdownLimitRunnable);
                    }
                };
            } else {
                //задание таймера таймером
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(countdownRunnable);
                    }
                };
            }
        }
        // The stopwatch counts up the same way whether or not the word count is limited.
        if (stopwatchMode) {
            if (limitWords) {
                // The stopwatch counts up with a word limit too.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(incrementRunnable);
                    }
                };
            } else {
                //задание таймера таймером
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(incrementRunnable);
                    }
                };
            }
        }
        //Настройка таймера с таска
        timer = new Timer();
        //Старт таймера 1с = 1000мс
        timer.schedule(timerTask, delay, 1000);
        // A new Timer is built on each call, since a cancelled Timer cannot be used again. While
        // running, the button shows R.mipmap.play; pauseTimer switches it to R.mipmap.pause.
        pauseButton.setImageResource(R.mipmap.play);
    }


    /**
     * Cancelling drops pending ticks but keeps currentPeriod, so resumeTimer continues from the
     * same value.
     */
    private void pauseTimer(){
        pauseButton.setImageResource(R.mipmap.pause);

        if (timer != null)
            timer.cancel();
        paused = true;
    }

    /**
     * The delay of 0 makes the first tick after resuming run at once, not a second later.
     */
    private void resumeTimer(){
        pauseButton.setImageResource(R.mipmap.play);
        startTimer(0);
        paused = false;
    }


    @Override
    public void onBack() {
        // With at most one word shown, leaving needs no confirmation.
        if (shownWords.size() > 1) {
            showFinishDialog();
        } else {
            activity.setNavigationMode(true, null);
            activity.setBackPressListener(null);
            activity.navigateBack();
        }
    }

    private void showFinishDialog() {
        // Paused first so that a countdown cannot expire and open the results while the dialog is
        // showing.
        pauseTimer();
        androidx.appcompat.app.AlertDialog.Builder builder;
        // Within this class, showResult has no other caller for the unlimited stopwatch, so this
        // dialog offers the results there; every other mode only offers to quit.
        if (!limitWords && !timerMode) {
            builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setMessage("Перейти в раздел вспоминания слов?");
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showResult();
                }
            });
            builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resumeTimer();
                }
            });
        } else {
            builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setMessage("Завершить тренировку?");
            builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.setNavigationMode(true, null);
                    activity.setBackPressListener(null);
                    activity.navigateBack();
                }
            });
            builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resumeTimer();
                }
            });
        }
        // создаем AlertDialog
        builder.show();
    }

    /**
     * Kept so the activity can be told about the fragment that replaces this one.
     */
    private ResultFragment resultFragment;
    private MainActivity activity;
    //Показать результат
    public void showResult(){
        // In timer mode the final entry is added and then copied minus one in front of itself, so
        // the list gains two entries. For example, with dumpTime, timeLimit 10 and currentPeriod
        // -1 from the expiry branch, [3] becomes [3, 10, 11].
        if (timerMode) {
            if (dumpTime) {
                timeList.add(timeLimit - currentPeriod);
            } else {
                //Добавление для последнего слова
                timeList.add(prevTime - currentPeriod);
            }
            timeList.add(timeList.size() - 1, timeList.get(timeList.size() - 1) - 1);
        } else if (stopwatchMode) {
            //время записывается
            timeList.add(currentPeriod - prevTime);
        }
        //замена -1 на нуль
        for (int i = 0; i < timeList.size(); i++) {
            // A -1 entry, for example from prevTime - currentPeriod - 1 when the two values are
            // equal, is stored as 0.
            if (timeList.get(i) == -1) {
                timeList.set(i, 0);
            }
        }

        if (timer != null)
            timer.cancel();

        //Ура, наконец мы сейчас покажем этот чеп результат. Фрагмент.
        resultFragment = ResultFragment.newInstance(shownWords,
                timeList,
                true,
                1);


        // The activity is given the new current fragment and its tag before the replace, matching
        // the tag passed to replace.
        activity.setCurrentFragment(resultFragment);
        activity.setCurrentFragmentTag("ResultFragment");
        // заменяем текущий фрагмент
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Commits the transaction begun in onCreateView; a FragmentTransaction can be committed
        // only once.
        fragmentTransaction.replace(R.id.containerThree, resultFragment, "ResultFragment");
        fragmentTransaction.commit();
    }
}
