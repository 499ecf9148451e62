/*
 * Runs a number drill: it shows random integers from a range, one per tap of the next button, and
 * can time each one with a countdown (timer) or a count-up (stopwatch) clock. onCreate reads the
 * settings from the arguments; onCreateView draws the first number, starts the clock and wires the
 * buttons; fabNextSetup picks one next-button listener from the flag combination. A
 * java.util.Timer ticks once a second and posts runnables to the UI thread, which move
 * currentPeriod and, when a countdown ends, pause, advance or finish. Each element's time goes
 * into listTimes and each number into dataNums, and showResult passes both to ResultFragment.
 * Session state is saved to and restored from the instance-state bundle under matching keys.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
 * Receives back presses through onBack once onResume has registered it with MainActivity.
 */
public class NumberTrainingFragment extends Fragment implements MainActivity.BackPressListener {

    private TextView tvTime;
    private TextView tvElemCurrent;
    private TextView tvElemEnd;
    private TextView tvData;
    private TextView tvWordVNL;
    private ImageButton pauseButton;
    private ImageButton questionButton;
    private FloatingActionButton fabNext;

    private Random random;
    private Handler handler;

    /**
     * Opened in onCreateView and closed in onDestroyView; read only by the question button.
     */
    private MyWordStore textStore;
    private Runnable pauseRunnable;
    private Vibrator vibrator;
    private MainActivity mainActivity;
    /**
     * Set by the first tap in the two-tap mode, which freezes the clock, and by handler message 1;
     * while true, the next tap advances to a new number.
     */
    private boolean tapPending = false;

    private int rangeStart;
    private int rangeEnd;
    private int elemCount;
    /**
     * One more than the "time" argument, so a countdown started here shows the configured number
     * of seconds on its first, immediate tick.
     */
    private int timeLimit;
    private int pauseSeconds;
    private boolean boolPause;
    private boolean recRes;
    private boolean stopwatch;
    private boolean timer;
    private boolean limitElem;
    private boolean dumpTime;
    private boolean buttonNextPause;

    /**
     * Seconds shown by the clock; counts down from timeLimit for a timer and up from -1 for a
     * stopwatch, and every time calculation reads it.
     */
    private int currentPeriod = 1;
    /**
     * Number of values drawn so far, including the first one drawn in onCreateView; compared
     * against elemCount to stop a limited session.
     */
    private int currentElem = 0;
    /**
     * Clock reading at which the current element started, used when the clock runs through the
     * whole session instead of resetting per element.
     */
    private int prevPeriod;
    /**
     * True while pauseTimer has stopped the clock; startTimer clears it, and the pause button
     * toggles on it.
     */
    boolean pauseClicked = false;
    boolean wordShown = false;

    /**
     * Last drawn value, also used as the key passed to textStore.getWordAt by the question button.
     */
    int currentRandInt;
    private TimerTask tickTask;
    /**
     * A cancelled Timer cannot be scheduled again, so each start builds a new one and this field
     * holds the latest.
     */
    private Timer clockTimer;

    /**
     * Wraps the set of already drawn numbers so it can go into the instance-state bundle;
     * writeToParcel writes it as an array and the Parcel constructor rebuilds the set from that
     * array.
     */
    public static class ParcelableIntSet implements Parcelable {

        int size = 0;
        HashSet<Integer> set = new HashSet<Integer>();
        Integer[] array;

        /**
         * Keeps the given set by reference and sizes array to it, so writeToParcel can fill that
         * array with toArray.
         */
        public ParcelableIntSet(HashSet<Integer> set) {
            this.set = set;
            size = this.set.size();
            array = new Integer[size];
        }

        /**
         * Reads the array written by writeToParcel, converts each element back to Integer through
         * its string form, then adds them all to the set.
         */
        public ParcelableIntSet(Parcel in) {
            array = toIntegerArray(in.readArray(Integer.class.getClassLoader()));
            set.addAll(toList(array));
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // toArray fills array when it has the set's size and otherwise allocates a new array
            // of the right size.
            array = set.toArray(array);
            dest.writeArray(array);
        }

        public static final Creator<ParcelableIntSet> CREATOR = new Creator<ParcelableIntSet>() {
            @Override
            public ParcelableIntSet createFromParcel(Parcel in) {
                return new ParcelableIntSet(in);
            }

            @Override
            public ParcelableIntSet[] newArray(int size) {
                return new ParcelableIntSet[size];
            }
        };

        /**
         * Copies the array into a list in the same order so HashSet.addAll can take it.
         */
        private ArrayList<Integer> toList(Integer[] intArray) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < intArray.length; i++) {
                list.add(i, intArray[i]);
            }
            return list;
        }

        /**
         * An element whose text is not an integer makes parseInt throw NumberFormatException.
         */
        private Integer[] toIntegerArray(Object[] integerArray) {
            Integer[] array = new Integer[integerArray.length];
            for (int i = 0; i < integerArray.length; i++) {
                array[i] = Integer.parseInt(integerArray[i].toString());
            }
            return array;
        }

        public HashSet<Integer> getSet() {
            return set;
        }
    }

    /**
     * The keys written here must match those read in onCreate.
     */
    public static NumberTrainingFragment newInstance(int start, int end, int emountNum, int time, int pause, boolean boolPause, boolean recRes, boolean stopwatch, boolean timer, boolean limitElem, boolean dumpTime, boolean buttonNextPause) {
        // time is stored as given; onCreate adds one to it when it builds timeLimit.
        NumberTrainingFragment fragment = new NumberTrainingFragment();
        Bundle args = new Bundle();
        args.putInt("start", start);
        args.putInt("end", end);
        args.putInt("emountNum", emountNum);
        args.putInt("time", time);
        args.putInt("pause", pause);
        args.putBoolean("boolPause", boolPause);
        args.putBoolean("recREs", recRes);
        args.putBoolean("stopwatch", stopwatch);
        args.putBoolean("timer", timer);
        args.putBoolean("limitElem", limitElem);
        args.putBoolean("dumpTime", dumpTime);
        args.putBoolean("button_next_pause", buttonNextPause);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One WordEntry per drawn number, in draw order, handed to ResultFragment.
     */
    private ArrayList<WordEntry> dataNums = new ArrayList<>();
    /**
     * Seconds spent on each element, appended when the next number is drawn or when showResult
     * runs; it stays empty when no clock is on.
     */
    private ArrayList<Integer> listTimes = new ArrayList<>();
    /**
     * Values drawn in the current cycle; nextNumber redraws while a value is already here and
     * clears the set once it holds every value of the range.
     */
    private HashSet<Integer> uniqueNums = new HashSet<>();

    /**
     * Cancels the clock instead of suspending it, so resuming needs startTimer to build a new
     * Timer.
     */
    private void pauseTimer() {
        pauseButton.setImageResource(R.mipmap.pause);
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        pauseClicked = true;
    }

    private void resumeTimer() {
        pauseButton.setImageResource(R.mipmap.play);
        // Keeps the current currentPeriod. Only a clock just reset (timer at timeLimit, stopwatch at
        // -1) restarts with no delay; a paused clock waits a full second for its next tick.
        startTimer((currentPeriod == (timer ? timeLimit : -1)) ? 0 : 1000);
        pauseClicked = false;
    }

    /**
     * Stopwatch tick for a limited session; it counts while currentElem is at most elemCount and
     * otherwise cancels the clock.
     */
    private Runnable countUpTick = new Runnable() {
        @Override
        public void run() {
            if (currentElem <= elemCount) {
                tvTime.setText(String.valueOf(++currentPeriod));
            } else {
                if (clockTimer != null) {
                    clockTimer.cancel();
                }
            }
        }
    };
    /**
     * Countdown tick for a limited session. At zero it cancels the clock and vibrates for 100 ms,
     * then with elements left either waits pauseSeconds (boolPause) or restarts at once on the
     * next number (dumpTime); in the remaining cases it shows the results.
     */
    private Runnable countDownTick = new Runnable() {
        @Override
        public void run() {
            if (currentElem <= elemCount) {
                if (currentPeriod != 0) {
                    tvTime.setText(String.valueOf(--currentPeriod));
                }
                if (currentPeriod == 0) {
                    if (clockTimer != null) {
                        clockTimer.cancel();
                    }
                    vibrator.vibrate(100);
                    // On the last element currentElem is pushed past elemCount, so any tick still
                    // queued only cancels the clock.
                    if (currentElem < elemCount) {
                        if (boolPause) {
                            pauseTimer();
                            handler.sendEmptyMessage(1);
                            // pauseRunnable only sends message 2; handleMessage then checks
                            // whether currentPeriod is still 0.
                            handler.postDelayed(pauseRunnable, pauseSeconds * 1000);
                            return;
                        } else if (dumpTime) {
                            // At zero this records the whole allowance: time 10 gives timeLimit
                            // 11, and 11 - 0 - 1 = 10.
                            listTimes.add((timeLimit - currentPeriod) - 1);
                            // Resetting to timeLimit makes resumeTimer restart with no delay, so
                            // the next element starts at the full time at once.
                            currentPeriod = timeLimit;
                            currentRandInt = nextNumber();
                            resumeTimer();
                            return;
                        }
                    } else currentElem++;
                    // Reached on the last element, and also when neither boolPause nor dumpTime is
                    // set, which ends the session as soon as the countdown runs out.
                    showResult();
                }
            } else {
                if (clockTimer != null) {
                    clockTimer.cancel();
                }
            }
        }
    };
    /**
     * Stopwatch tick with no element limit; it only counts, so the clock never ends such a
     * session.
     */
    private Runnable countUpUi = new Runnable() {
        @Override
        public void run() {
            tvTime.setText(String.valueOf(++currentPeriod));
        }
    };
    /**
     * Countdown tick with no element limit; at zero it makes the same pause, restart or finish
     * choice as countDownTick, without counting elements.
     */
    private Runnable countDownUi = new Runnable() {
        @Override
        public void run() {
            if (currentPeriod != 0) {
                tvTime.setText(String.valueOf(--currentPeriod));
            }
            if (currentPeriod == 0) {
                if (clockTimer != null) {
                    clockTimer.cancel();
                }
                vibrator.vibrate(100);
                if (boolPause) {
                    pauseTimer();
                    handler.sendEmptyMessage(1);
                    handler.postDelayed(pauseRunnable, pauseSeconds * 1000);
                } else if (dumpTime) {
                    listTimes.add((timeLimit - currentPeriod) - 1);
                    currentPeriod = timeLimit;
                    currentRandInt = nextNumber();
                    resumeTimer();
                } else showResult();
            }
        }
    };


    /**
     * Draws a value in [rangeStart, rangeEnd), since nextInt(range) returns 0 to range-1: start 5
     * and end 10 give 5 to 9. No value repeats until every value of the range has been drawn, then
     * a new cycle starts. It also shows the value, logs it in dataNums and advances the element
     * counter, so each call counts as one element.
     */
    private int nextNumber() {
        int range = rangeEnd - rangeStart;
        // The check runs before drawing, so with range 3 the fourth call finds three stored values
        // and starts a new cycle instead of looping forever.
        if (uniqueNums.size() == range) {
            uniqueNums.clear();
        }
        // For a range of zero or below the set is also cleared, so the single possible value can
        // be added again; without that the loop below would never end once the value was stored.
        if (range <= 0) {
            range = 1;
            //тут потенциально может быть ошибка
            // An empty or reversed range draws rangeStart every time.
            uniqueNums.clear();
            Toast.makeText(getContext(), "Ошибка! Неверное значение диапазона!", Toast.LENGTH_LONG).show();
        }
        int nextRandNumber;
        // Redraws until add returns true, that is until the value is new in this cycle; the
        // clearing above leaves at least one free value.
        do {
            nextRandNumber = random.nextInt(range) + rangeStart;
        } while (!uniqueNums.add(nextRandNumber));

        tvData.setText(String.valueOf(nextRandNumber));
        // Each drawn value is logged as text for ResultFragment.
        dataNums.add(new WordEntry(String.valueOf(nextRandNumber), -1L, -1));
        ++currentElem;
        tvElemCurrent.setText(String.valueOf(currentElem));
        return nextRandNumber;
    }

    /**
     * Pauses the clock first so time stops while the dialog is open; the negative button resumes
     * it. In a limited or timed session the positive button leaves without results; otherwise it
     * calls showResult, with a different prompt when recRes is set.
     */
    private void showExitDialog() {
        String finishMessage = "Закончить тренировку и посмотреть результаты?";

        pauseTimer();
        if (limitElem || timer) {
            finishMessage = "Завершить тренировку?";
            AlertDialog.Builder alertDBuilder = new AlertDialog.Builder(getContext());
            alertDBuilder.setMessage(finishMessage);
            alertDBuilder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Restores the activity's navigation state and unregisters this fragment as
                    // back listener before leaving.
                    mainActivity.setNavigationMode(true, null);
                    mainActivity.setBackPressListener(null);
                    mainActivity.navigateBack();
                }
            });
            alertDBuilder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    resumeTimer();
                }
            });
            alertDBuilder.show();
        } else {
            if (recRes) {
                finishMessage = "Перейти в раздел вспоминания чисел?";
            }
            AlertDialog.Builder alertDBuilder = new AlertDialog.Builder(getContext());
            alertDBuilder.setMessage(finishMessage);
            alertDBuilder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showResult();
                }
            });
            alertDBuilder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    resumeTimer();
                }
            });
            alertDBuilder.show();
        }
    }

    /**
     * run() is called directly in onCreateView, so the body runs on the calling UI thread and no
     * new thread starts. It installs one next-button listener chosen by buttonNextPause, by
     * whether a clock is on, and by limitElem, and must run after fabNext and the flags are set.
     */
    Thread fabNextSetup = new Thread(new Runnable() {
        @Override
        public void run() {
            // With buttonNextPause a clocked tap works in two steps: the first freezes the clock,
            // the second draws the next number, records the time and resumes. Without a clock a
            // tap only draws.
            if (buttonNextPause) {
                if (stopwatch | timer) {
                    if (limitElem) {

                        fabNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrator.vibrate(50);
                                // Taps are ignored while currentPeriod is 0 or below: a countdown
                                // at zero is handled by its tick, and a stopwatch at -1 or 0 has
                                // not yet reached its first second.
                                if (currentPeriod > 0) {
                                    // Once elemCount values have been drawn, the next tap cancels
                                    // the clock and shows the results instead.
                                    if (currentElem < elemCount) {
                                        if (!tapPending) {
                                            tapPending = true;
                                            pauseTimer();
                                        } else {
                                            tvWordVNL.setText("");
                                            currentRandInt = nextNumber();

                                            // With dumpTime the clock resets per element: a timer
                                            // records its elapsed seconds and goes back to
                                            // timeLimit, a stopwatch records its reading and goes
                                            // back to -1, and resumeTimer then restarts it with no
                                            // delay.
                                            if (dumpTime) {
                                                if (timer) {
                                                    listTimes.add((timeLimit - currentPeriod) - 1);
                                                    currentPeriod = timeLimit;
                                                } else if (stopwatch) {
                                                    // A stopwatch starts at -1 and its first tick shows
                                                    // 0, so the reading equals the whole seconds
                                                    // elapsed: 7 means seven.
                                                    listTimes.add(currentPeriod);
                                                    currentPeriod = -1;
                                                }
                                            } else {
                                                if (timer) {
                                                    // The clock runs through the whole session, so each
                                                    // element's time is the step from prevPeriod,
                                                    // which is kept one above the value shown when
                                                    // the element began, as timeLimit is.
                                                    // prevPeriod 11 and currentPeriod 6 give 4.
                                                    listTimes.add((prevPeriod - currentPeriod) - 1);
                                                } else if (stopwatch) {
                                                    // Elapsed stopwatch seconds since the element began:
                                                    // started at 12, now 20, records 8.
                                                    listTimes.add(currentPeriod - prevPeriod);
                                                }
                                                prevPeriod = timer ? currentPeriod + 1 : currentPeriod;
                                                if (pauseClicked) resumeTimer();
                                            }
                                            // After a dumpTime reset the clock restarts at once;
                                            // without dumpTime currentPeriod is neither timeLimit
                                            // nor -1, so it resumes after a full second.
                                            resumeTimer();
                                            tapPending = false;
                                        }
                                    } else {
                                        if (clockTimer != null) {
                                            clockTimer.cancel();
                                        }
                                        showResult();
                                    }
                                }
                            }
                        });
                    } else {

                        // Same two-tap flow without an element limit, so taps never end the
                        // session.
                        fabNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrator.vibrate(50);
                                if (currentPeriod > 0) {
                                    if (!tapPending) {

                                        pauseTimer();
                                        tapPending = true;
                                    } else {
                                        tvWordVNL.setText("");
                                        currentRandInt = nextNumber();

                                        if (dumpTime) {
                                            if (timer) {
                                                listTimes.add((timeLimit - currentPeriod) - 1);
                                                currentPeriod = timeLimit;
                                            } else if (stopwatch) {
                                                listTimes.add(currentPeriod);
                                                currentPeriod = -1;
                                            }
                                        } else {
                                            if (timer) {
                                                listTimes.add((prevPeriod - currentPeriod) - 1);
                                            } else if (stopwatch) {
                                                listTimes.add(currentPeriod - prevPeriod);
                                            }
                                            prevPeriod = timer ? currentPeriod + 1 : currentPeriod;
                                        }
                                        resumeTimer();
                                        tapPending = false;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Without a clock the limited listener just stops drawing after elemCount
                    // values; the session then ends only through the exit dialogs.
                    if (limitElem) {

                        fabNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrator.vibrate(50);
                                if (currentElem < elemCount) {
                                    tvWordVNL.setText("");
                                    currentRandInt = nextNumber();
                                    tapPending = false;
                                }
                            }
                        });

                    } else {

                        fabNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrator.vibrate(50);

                                tvWordVNL.setText("");
                                currentRandInt = nextNumber();
                                tapPending = false;
                            }
                        });
                    }
                }
            } else {
                // Without buttonNextPause each clocked tap draws and records at once, with no
                // freezing step.
                if (stopwatch | timer) {
                    if (limitElem) {

                        fabNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrator.vibrate(50);
                                if (currentPeriod > 0) {
                                    if (currentElem < elemCount) {
                                        currentRandInt = nextNumber();

                                        if (dumpTime) {

                                            // Stops the clock so the element's reading is final
                                            // when it is recorded and reset.
                                            if (clockTimer != null) {
                                                clockTimer.cancel();
                                            }

                                            if (timer) {
                                                listTimes.add((timeLimit - currentPeriod) - 1);
                                                currentPeriod = timeLimit;
                                            } else if (stopwatch) {
                                                listTimes.add(currentPeriod);
                                                currentPeriod = -1;
                                            }
                                            resumeTimer();

                                        } else {
                                            if (timer) {
                                                listTimes.add((prevPeriod - currentPeriod) - 1);
                                            } else if (stopwatch) {
                                                listTimes.add(currentPeriod - prevPeriod);
                                            }
                                            prevPeriod = timer ? currentPeriod + 1 : currentPeriod;
                                            // Without dumpTime the clock keeps running across
                                            // elements and restarts only if the pause button had
                                            // stopped it.
                                            if (pauseClicked) {
                                                resumeTimer();
                                            }
                                        }

                                    } else {
                                        if (clockTimer != null) {
                                            clockTimer.cancel();
                                        }
                                        showResult();
                                    }
                                }
                            }
                        });

                    } else {

                        fabNext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                vibrator.vibrate(50);
                                if (currentPeriod > 0) {

                                    currentRandInt = nextNumber();

                                    if (dumpTime) {

                                        if (clockTimer != null) {
                                            clockTimer.cancel();
                                        }

                                        if (timer) {
                                            listTimes.add((timeLimit - currentPeriod) - 1);
                                            currentPeriod = timeLimit;//обновление текущего значения таймера для нужд следующего элемента
                                        } else if (stopwatch) {
                                            listTimes.add(currentPeriod);
                                            currentPeriod = -1;
                                        }
                                        resumeTimer();

                                    } else {
                                        if (timer) {
                                            listTimes.add((prevPeriod - currentPeriod) - 1);
                                        } else if (stopwatch) {
                                            listTimes.add(currentPeriod - prevPeriod);
                                        }
                                        prevPeriod = timer ? currentPeriod + 1 : currentPeriod;
                                        if (pauseClicked) {
                                            resumeTimer();
                                        }
                                    }

                                }
                            }
                        });

                    }
                } else if (limitElem) {

                    // Without a clock and with a limit, taps stop drawing once elemCount values
                    // are shown.
                    fabNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            vibrator.vibrate(50);
                            if (currentElem < elemCount) {
                                currentRandInt = nextNumber();
                            }
                        }
                    });

                } else {
                    // Unclocked and unlimited: every tap draws a new value.
                    fabNext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            vibrator.vibrate(50);
                            currentRandInt = nextNumber();
                        }
                    });
                }
            }
        }
    });


    /**
     * Closes the word store opened in onCreateView and drops a pending pause callback, so a pause
     * cannot later finish in handler message 2.
     */
    @Override
    public void onDestroyView() {
        if (textStore != null && textStore.isOpen()) textStore.close();
        if (pauseRunnable != null) {
            handler.removeCallbacks(pauseRunnable);
        }
        super.onDestroyView();
    }

    /**
     * Stops the clock when the fragment leaves the foreground; onResume does not restart it, so it
     * stays paused until a button resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseTimer();
    }

    /**
     * Registers for back presses on each resume, since the exit paths set the listener to null.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainActivity.setBackPressListener(this);
    }

    /**
     * Depends on the flags and range that onCreate read from the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number_two_page, container, false);

        if (recRes) {
            mainActivity.setTitle("Запоминаем числа");
        }

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Seeds from the current millisecond-of-second field, a value from 0 to 999.
        random = new Random(calendar.get(Calendar.MILLISECOND));

        textStore = new MyWordStore(getContext());
        textStore.open();

        // Posted by the countdown ticks after pauseSeconds; it only sends message 2, so the
        // decision runs in handleMessage.
        pauseRunnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        };

        // Views are found before nextNumber and startTimer run, since both write to them.
        tvTime = view.findViewById(R.id.tvTime);
        tvElemCurrent = view.findViewById(R.id.tvElemCurrent);
        TextView tvSlash = view.findViewById(R.id.tvSlash);
        tvElemEnd = view.findViewById(R.id.tvElemEnd);
        tvData = view.findViewById(R.id.tvData);
        tvWordVNL = view.findViewById(R.id.tvWordVNL);
        pauseButton = view.findViewById(R.id.imageButtonPause);
        questionButton = view.findViewById(R.id.imageButtonQuestion);

        // Restores the state written in onSaveInstanceState, so the keys must match. The clock is not started in
        // this branch.
        if (savedInstanceState != null) {
            currentPeriod = savedInstanceState.getInt("INT_CURRENT_PERIOD");
            currentElem = savedInstanceState.getInt("INT_CURRENT_ELEM");
            prevPeriod = savedInstanceState.getInt("INT_PREV_PERIOD");
            currentRandInt = savedInstanceState.getInt("INT_CURRENT_RAND_INT");
            // Overwrites the buttonNextPause value read from the bundle key in onCreate.
            buttonNextPause = savedInstanceState.getBoolean("BOOLEAN_BUTTON_NEXT_PAUSE");
            pauseClicked = savedInstanceState.getBoolean("BOOLEAN_CLICK_PAUSE");
            wordShown = savedInstanceState.getBoolean("BOOLEAN_CLICK_TV_VNL_WORD");
            dataNums = savedInstanceState.getParcelableArrayList("LIST_DATA_NUM_RAND");
            listTimes = savedInstanceState.getIntegerArrayList("LIST_LIST_TIME");
            // Unwraps the ParcelableIntSet written in onSaveInstanceState.
            uniqueNums = ((ParcelableIntSet) savedInstanceState.getParcelable("CHECK_UNIQUE_RAND_NUMBER")).getSet();
            tvData.setText(String.valueOf(currentRandInt));
        } else {
            // A fresh session draws its first element at once, so currentElem starts at 1.
            currentRandInt = nextNumber();

            if (timer) {
                // The clock starts at timeLimit with no delay, so the first tick shows the
                // configured seconds at once, and prevPeriod begins equal to timeLimit for the
                // first element's time.
                prevPeriod = currentPeriod = timeLimit;
                startTimer(0);
            } else if (stopwatch) {
                // Starting at -1 with no delay makes the first tick show 0; prevPeriod 0 then
                // measures the first element from that tick.
                currentPeriod = -1;
                prevPeriod = 0;
                startTimer(0);
            }
        }

        if (stopwatch | timer) {
            tvTime.setText(String.valueOf(currentPeriod));
        }
        if (!recRes) questionButton.setVisibility(View.VISIBLE);
        tvElemCurrent.setText(String.valueOf(currentElem));
        // Only a limited session shows the target count and the separator.
        if (limitElem) {
            tvElemEnd.setText(String.valueOf(elemCount));
            tvSlash.setText("/");
        }

        fabNext = view.findViewById(R.id.fabNext);

        // Must come after fabNext is found, because every branch sets its click listener.
        fabNextSetup.run();

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!pauseClicked) pauseTimer();
                else resumeTimer();
            }
        });

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!wordShown) {
                    String word = textStore.getWordAt(currentRandInt);
                    // A missing or blank word shows a placeholder instead.
                    if (word == null || word.trim().equals("")) tvWordVNL.setText("¯|_(ツ)_|¯");
                    else
                        tvWordVNL.setText(word);
                    wordShown = true;
                } else {
                    tvWordVNL.setText(null);
                    wordShown = false;
                }
            }
        });

        // Losing focus cancels the clock without touching pauseClicked or the pause image, unlike
        // pauseTimer.
        tvTime.setOnFocusChangeListener(new View.OnFocusChangeListener() { //не путать с паузой!
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (clockTimer != null) clockTimer.cancel();
                }
            }
        });

        // Created last, yet ticks reach the UI thread through runOnUiThread and so run only after
        // this method returns, when handler is set. Message 0 clears the word and tap state after
        // a pause, 1 marks the pause as pending, 2 ends the pause.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        tvWordVNL.setText("");
                        tapPending = false;
                        vibrator.vibrate(10);
                        break;
                    case 1:
                        tapPending = true;
                        break;
                    case 2:
                        // Acts only if currentPeriod is still 0; dumpTime records the full time
                        // and moves on, otherwise the session ends, and message 0 then clears the
                        // shown word.
                        if (currentPeriod == 0) {
                            if (dumpTime) {
                                listTimes.add((timeLimit - currentPeriod) - 1);
                                currentPeriod = timeLimit;
                                currentRandInt = nextNumber();
                                resumeTimer();
                            } else
                                showResult();
                            handler.sendEmptyMessage(0);
                        }
                        break;
                }
            }
        };

        return view;
    }

    /**
     * The listener passed to setNavigationMode pauses the clock and asks whether to end; the
     * positive button leaves without showing results and the negative one resumes the clock.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setNavigationMode(false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTimer();

                String finishMessage = "Завершить тренировку?";
                AlertDialog.Builder alertDBuilder = new AlertDialog.Builder(getContext());
                alertDBuilder.setMessage(finishMessage);
                alertDBuilder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mainActivity.setNavigationMode(true, null);
                        mainActivity.setBackPressListener(null);
                        mainActivity.navigateBack();
                    }
                });
                alertDBuilder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resumeTimer();
                    }
                });
                alertDBuilder.show();
            }
        });
    }

    /**
     * Reads the settings before onCreateView uses them; the range and flags are not in the
     * instance-state bundle, because fragment arguments survive recreation and are read again
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rangeStart = getArguments().getInt("start");
            rangeEnd = getArguments().getInt("end");
            elemCount = getArguments().getInt("emountNum");
            // Time 30 becomes timeLimit 31, and startTimer(0) then shows 30 on its first tick.
            timeLimit = getArguments().getInt("time") + 1;
            pauseSeconds = getArguments().getInt("pause");
            boolPause = getArguments().getBoolean("boolPause");
            recRes = getArguments().getBoolean("recREs");
            stopwatch = getArguments().getBoolean("stopwatch");
            timer = getArguments().getBoolean("timer");
            limitElem = getArguments().getBoolean("limitElem");
            dumpTime = getArguments().getBoolean("dumpTime");
            buttonNextPause = getArguments().getBoolean("button_next_pause");
        }

        setHasOptionsMenu(true);
        // Keeps the activity, cast to MainActivity, for the dialogs and navigation calls; any
        // other activity type makes this cast throw.
        mainActivity = (MainActivity) getActivity();
        mainActivity.setCurrentFragment(NumberTrainingFragment.this);
    }


    /**
     * Cancels any running clock first, so two Timers never tick together, then schedules a fresh
     * one for the enabled mode, with limitElem picking the tick runnable. Each start or resume
     * also clears the shown word and marks the clock as running.
     */
    public void startTimer(int delay) {

        if (clockTimer != null) {
            clockTimer.cancel();
        }

        if (timer) {
            tickTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's own thread, so UI work is handed to the UI
                    // thread with runOnUiThread.
                    if (limitElem) {
                        getActivity().runOnUiThread(countDownTick);//обратный отсчёт с учётом лимита элементов
                    } else getActivity().runOnUiThread(countDownUi);//обратный отсчёт без лимита элементов
                }
            };

            clockTimer = new Timer();
            // First tick after delay ms, then a tick every 1000 ms.
            clockTimer.schedule(tickTask, delay, 1000);
            pauseButton.setImageResource(R.mipmap.play);
            pauseClicked = false;
        }

        if (stopwatch) {
            tickTask = new TimerTask() {
                @Override
                public void run() {
                    if (limitElem) {
                        getActivity().runOnUiThread(countUpTick);//секундомер с учётом лимита элементов
                    } else getActivity().runOnUiThread(countUpUi);//секундомер без лимита элементов
                }
            };

            clockTimer = new Timer();
            clockTimer.schedule(tickTask, delay, 1000);
            pauseButton.setImageResource(R.mipmap.play);
            pauseClicked = false;
        }
        tvWordVNL.setText("");
    }

    @Override
    public void onBack() {
        // dataNums already holds the value drawn in onCreateView, so the dialog appears only after
        // the user has advanced at least once; otherwise the fragment leaves at once.
        if (dataNums.size() > 1){
            showExitDialog();
        } else {
            mainActivity.setNavigationMode(true, null);
            mainActivity.setBackPressListener(null);
            mainActivity.navigateBack();
            mainActivity.setCurrentFragmentTag("NumberFragment");
        }

    }

    /**
     * Keys match the restore branch in onCreateView. uniqueNums is wrapped in ParcelableIntSet for
     * the bundle, and putParcelableArrayList needs WordEntry to be Parcelable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("INT_CURRENT_PERIOD", currentPeriod);
        outState.putInt("INT_CURRENT_ELEM", currentElem);
        outState.putInt("INT_PREV_PERIOD", prevPeriod);
        outState.putInt("INT_CURRENT_RAND_INT", currentRandInt);
        outState.putBoolean("BOOLEAN_BUTTON_NEXT_PAUSE", buttonNextPause);
        outState.putBoolean("BOOLEAN_CLICK_PAUSE", pauseClicked);
        outState.putBoolean("BOOLEAN_CLICK_TV_VNL_WORD", wordShown);
        outState.putParcelableArrayList("LIST_DATA_NUM_RAND", dataNums);
        outState.putIntegerArrayList("LIST_LIST_TIME", listTimes);
        outState.putParcelable("CHECK_UNIQUE_RAND_NUMBER", new ParcelableIntSet(uniqueNums));
    }

    /**
     * Records the current element's time with the same formulas as the next button, stops the
     * pause callback and the clock, and replaces this fragment in containerThree with a
     * ResultFragment built from dataNums and listTimes.
     */
    public void showResult() {
        int i;
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (timer) {
            if (dumpTime) listTimes.add((timeLimit - currentPeriod) - 1);
            else listTimes.add((prevPeriod - currentPeriod) - 1);
        } else if (stopwatch) {
            if (dumpTime) listTimes.add(currentPeriod);
            else listTimes.add(currentPeriod - prevPeriod);
        }

        // A clock read before its first tick after a reset gives -1, for example a stopwatch still
        // at -1, or a timer at timeLimit with prevPeriod also at timeLimit; such entries become 0.
        for (i = 0; i < listTimes.size(); i++) {
            if (listTimes.get(i) == -1) {
                listTimes.set(i, 0);
            }
        }

        handler.removeCallbacks(pauseRunnable);
        if (clockTimer != null) clockTimer.cancel();

        ResultFragment fragment = ResultFragment.newInstance(dataNums, listTimes, recRes, 2);
        // The activity is told about the new fragment and its tag before the transaction commits.
        mainActivity.setCurrentFragment(fragment);
        mainActivity.setCurrentFragmentTag("ResultFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.containerThree, fragment, "ResultFragment");
        ft.commit();
    }
}
