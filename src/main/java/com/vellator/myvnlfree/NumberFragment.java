/*
 * Builds the settings form for number-memorization sessions and, when the start button is pressed,
 * checks the form and opens a NumberTrainingFragment with the chosen values. The integer
 * preference INT_LAST_MODE_NUMBER, with values 0 to 4, picks which of five layouts is shown.
 * onCreateView and the options menu both route to a show*Mode method. That method first calls the
 * matching restore*Settings to fill fields and switches, then updateSwitches to derive enabled
 * states and colors, then sets visibilities and stores the mode. onClick reads the same preference
 * to pick which save*Settings writes the submitted values back. The submitEnabled flag blocks a
 * second launch until onHiddenChanged reports the fragment visible again.
 */
package com.vellator.myvnlfree;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellator.myvnlfree.VnlFragment.OnFragmentChangedListener;

/**
 * Serves as the click listener of the start button only; the switches and the info button get
 * their own listeners in updateSwitches and initInfoButton.
 */
public class NumberFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the session fragment most recently built by onClick and added on top of this one in
     * the same transaction.
     */
    private NumberTrainingFragment trainingFragment;
    /**
     * Read from the arguments in onCreate and passed to the host callback in onCreateView; stays
     * null when no arguments were set.
     */
    private String title;

    /**
     * These labels are package-private, unlike the other views; updateSwitches and the switch
     * listeners recolor countLabel, timeTimerLabel and pauseLabel, and the show*Mode methods set
     * modeLabel's text.
     */
    TextView countLabel, timeTimerLabel, pauseLabel, modeLabel;
    private EditText countInput, timeInput, pauseInput, rangeStartInput, rangeEndInput;
    private Switch timerSwitch, recResultSwitch, stopwatchSwitch, limitElemSwitch, dumpTimeSwitch, nullTimePauseSwitch, buttonNextPauseSwitch;
    private LinearLayout pauseTimeLayout, timerTimeLayout, emountElemLayout;
    private Button startButton;
    private ImageButton infoButton;
    /**
     * Keeps the dialog most recently shown, whether from showFirstDialog or showMessageDialog, so
     * button handlers can cancel it and onPause can dismiss it.
     */
    private MyDialogFragment messageDialog;
    /**
     * The range-end watcher installed only by restoreTrainingSettings; every restore method
     * removes the current one first, so at most one is attached at a time.
     */
    private TextWatcher rangeWatcher;

    /**
     * Default shared preferences of the host activity; they hold the current mode, the one-time
     * flags and every mode's saved form values.
     */
    private SharedPreferences prefs;
    /**
     * A single editor created in onCreateView and reused by the menu handler and every save
     * method; each use ends in commit, which writes all values put on it so far.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * The host cast once in onCreateView; every setTitle call checks it for null before using it.
     */
    private MainActivity mainActivity;

    /**
     * True while a new session may be launched; onClick clears it and onHiddenChanged(false) sets
     * it again.
     */
    private boolean submitEnabled = true;

    /**
     * Shows the one-time intro dialog while the BOOL_FIRST_DIALOG_NUMBER flag is still true (the
     * default) and both isAdded() and isResumed() hold.
     */
    private void showFirstDialog() {
        // The flag defaults to true, so the dialog keeps appearing on resume until the user ticks
        // its checkbox and presses the button.
        if (prefs.getBoolean(getString(R.string.BOOL_FIRST_DIALOG_NUMBER), true) && isAdded() && isResumed()) {
            // A Handler built with no arguments posts to the looper of the calling thread;
            // onResume runs on the main thread, so the dialog is built there after 400 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageDialog = new MyDialogFragment();
                    messageDialog.setFullScreen(false);
                    messageDialog.setShowCheckBox(true);
                    messageDialog.setSubtitle("Числа");
                    messageDialog.setMessage(getString(R.string.firstMessageNumber));
                    messageDialog.setPositiveButton("Продолжить", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a ticked checkbox clears the flag; pressing the button without
                            // ticking it just closes the dialog and leaves it to show again.
                            if (messageDialog.isCheckBoxChecked()) {
                                prefs.edit().putBoolean(getString(R.string.BOOL_FIRST_DIALOG_NUMBER), false).commit();
                            }
                            messageDialog.getDialog().cancel();
                        }
                    });
                    messageDialog.show(getFragmentManager(), null);
                }
            }, 400);
        }
    }

    /**
     * Host listener assigned in onAttach; onCreateView reports the title and the value 5 through
     * it.
     */
    OnFragmentChangedListener callback;

    /**
     * Puts the title and id in the arguments bundle, which the framework keeps across fragment
     * recreation, so onCreate reads them from there rather than from constructor parameters.
     */
    public static NumberFragment newInstance(String title, int id) {

        NumberFragment newfragment = new NumberFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ARG_TITLE", title);
        bundle.putInt("ARG_ID", id);

        newfragment.setArguments(bundle);
        return newfragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the title stays null, and onCreateView then passes null to the
        // callback.
        if (getArguments() != null)
        {
            title = getArguments().getString("ARG_TITLE");
            getArguments().getInt("ARG_ID");
        }
        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number, container, false);

        // The activity is cast without a check, so a host that is not a MainActivity throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();
        // callback is dereferenced here without a check, so the context must already have been
        // accepted by onAttach(Context) before this runs.
        callback.onFragmentChanged(title, 5);

        // prefs and prefsEditor must be set before the mode switch below, because every restore
        // method and the info button handler read them.
        prefs = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        prefsEditor = prefs.edit();

        // All views must be found before initInfoButton and the mode switch run, because the
        // show*Mode methods, the restore methods and updateSwitches use these fields directly.
        startButton = (Button) view.findViewById(R.id.buttonStart);
        startButton.setOnClickListener(this);

        rangeStartInput = view.findViewById(R.id.etRangeStart);
        rangeEndInput = view.findViewById(R.id.etRangeEnd);
        countInput = view.findViewById(R.id.etEmountNum);
        timeInput = view.findViewById(R.id.etTime);
        pauseInput = view.findViewById(R.id.etPause);
        nullTimePauseSwitch = view.findViewById(R.id.switchNullTimePause);
        recResultSwitch = view.findViewById(R.id.switchRecResult);
        stopwatchSwitch = view.findViewById(R.id.switchStopwatch);
        timerSwitch = view.findViewById(R.id.switchTimer);
        limitElemSwitch = view.findViewById(R.id.switchLimitElem);
        dumpTimeSwitch = view.findViewById(R.id.switchDumpTime);
        buttonNextPauseSwitch = view.findViewById(R.id.switchButtonNextPause);

        timerTimeLayout = view.findViewById(R.id.linearLayoutTimeTimer);
        pauseTimeLayout = view.findViewById(R.id.linearLayoutTimePause);
        emountElemLayout = view.findViewById(R.id.linearLayoutEmountElem);

        countLabel = view.findViewById(R.id.tvEmountNum);
        timeTimerLabel = view.findViewById(R.id.tvTimeTimer);
        pauseLabel = view.findViewById(R.id.tvPause);
        modeLabel = view.findViewById(R.id.tvModeNumberFragment);

        initInfoButton(view);

        // Restores the layout of the last used mode, and 0 is the default, so the first launch
        // shows the training layout. A value outside 0 to 4 matches no case: no restore runs and
        // no switch listeners are installed, so the views keep their inflated state.
        switch (prefs.getInt("INT_LAST_MODE_NUMBER", 0)) {
            case (3):
                showTimeMode();
                break;
            case (0):
                showTrainingMode();
                break;
            case (2):
                showExpansionMode();
                break;
            case (1):
                showMemoNumMode();
                break;
            case (4):
                showEnduranceMode();
                break;
        }

        Log.d("myLog", "onCreateView");
        setMenuVisibility(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the mode items handled by onOptionsItemSelected to the host's menu.
        inflater.inflate(R.menu.menu_number_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // Each item shows its layout and stores the mode number that onCreateView, the info
            // button, the range watcher, onHiddenChanged and onClick all read. The show method has
            // already stored the same number through prefs before this write.
            case R.id.expansionSettings:
                showExpansionMode();
                prefsEditor.putInt("INT_LAST_MODE_NUMBER", 2).commit();
                break;
            case R.id.memoNum:
                showMemoNumMode();
                prefsEditor.putInt("INT_LAST_MODE_NUMBER", 1).commit();
                break;
            case R.id.trainingVNL:
                showTrainingMode();
                prefsEditor.putInt("INT_LAST_MODE_NUMBER", 0).commit();
                break;
            case R.id.memoNumTime:
                showTimeMode();
                prefsEditor.putInt("INT_LAST_MODE_NUMBER", 3).commit();
                break;
            case R.id.memoNumEndurance:
                showEnduranceMode();
                prefsEditor.putInt("INT_LAST_MODE_NUMBER", 4).commit();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the info button and attaches a click handler that picks the help text by the current
     * mode. It must run before any show*Mode call, since those start, clear or hide the button's
     * animation.
     */
    private void initInfoButton (View view){
        infoButton = (ImageButton) view.findViewById(R.id.ibInfoNumber);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = "";
                String subject = "";
                // Only modes 0 and 4 have help text; modes 1, 2, 3 and any unknown value return
                // without showing a dialog.
                switch (prefs.getInt("INT_LAST_MODE_NUMBER", 0)){
                    case 0: {
                        // On the first press in training mode, this stops the animation started by
                        // showTrainingMode and clears the flag, so later calls to showTrainingMode
                        // do not start it again.
                        if (prefs.getBoolean("BOOL_ANIM_MODE_TVNL", true)){
                            infoButton.clearAnimation();
                            prefs.edit().putBoolean("BOOL_ANIM_MODE_TVNL", false).commit();
                        }
                        message = getString(R.string.messageNumberTrainningVNL);
                        subject = "Тренировка СЧС";
                        break;
                    }
                    case (3):
                        return;
                    case 2:
                        return;
                    case (1):
                        return;
                    case (4): {
                        // The endurance counterpart of the training case: the first press stops
                        // the animation and clears BOOL_ANIM_MODE_ENDURANCE, which
                        // showEnduranceMode checks.
                        if (prefs.getBoolean("BOOL_ANIM_MODE_ENDURANCE", true)){
                            infoButton.clearAnimation();
                            prefs.edit().putBoolean("BOOL_ANIM_MODE_ENDURANCE", false).commit();
                        }
                        message = getString(R.string.messageNumberEndurance);
                        subject = "Запоминание чисел на выносливость";
                        break;
                    }
                    default:
                        return;
                }
                showMessageDialog(subject, message);

            }
        });
    }

    /**
     * The order matters: restoreTrainingSettings sets the checked states that updateSwitches reads
     * to derive enabled states and colors, and only then are visibilities applied. This layout
     * hides the timer, pause, dump-time and result switches and keeps the element-limit,
     * element-count and next-pause controls.
     */
    private void showTrainingMode(){
        restoreTrainingSettings();
        updateSwitches();

        if (mainActivity != null) {
            mainActivity.setTitle("Тренировка СЧС");
        }

        modeLabel.setVisibility(View.GONE);
        stopwatchSwitch.setVisibility(View.GONE);
        timerSwitch.setVisibility(View.GONE);
        timerTimeLayout.setVisibility(View.GONE);
        nullTimePauseSwitch.setVisibility(View.GONE);
        pauseTimeLayout.setVisibility(View.GONE);
        dumpTimeSwitch.setVisibility(View.GONE);
        recResultSwitch.setVisibility(View.GONE);
        limitElemSwitch.setVisibility(View.VISIBLE);
        emountElemLayout.setVisibility(View.VISIBLE);
        // The animation is started only while BOOL_ANIM_MODE_TVNL is still true; the info button
        // handler sets it to false on the first press.
        infoButton.clearAnimation();
        if (prefs.getBoolean("BOOL_ANIM_MODE_TVNL", true)){
            infoButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_ib_info));
        }
        infoButton.setVisibility(View.VISIBLE);
        buttonNextPauseSwitch.setVisibility(View.VISIBLE);
        // Storing the mode here, after the restore, means any path into this layout updates the
        // value that onClick and the range watcher read, not only the menu path.
        prefs.edit().putInt("INT_LAST_MODE_NUMBER", 0).commit();
    }

    /**
     * Count mode: it shows the element count and the time field, and hides the info button and the
     * next-pause switch; restoreMemoNumSettings turns the timer on and the stopwatch off.
     */
    private void showMemoNumMode() {

        restoreMemoNumSettings();
        updateSwitches();

        if (mainActivity != null) {
            mainActivity.setTitle("Запоминание чисел");
        }

        modeLabel.setText("Режим: \"на количество\"");
        modeLabel.setVisibility(View.VISIBLE);
        stopwatchSwitch.setVisibility(View.GONE);
        timerSwitch.setVisibility(View.GONE);
        timerTimeLayout.setVisibility(View.VISIBLE);
        nullTimePauseSwitch.setVisibility(View.GONE);
        pauseTimeLayout.setVisibility(View.GONE);
        dumpTimeSwitch.setVisibility(View.GONE);
        recResultSwitch.setVisibility(View.GONE);
        limitElemSwitch.setVisibility(View.GONE);
        emountElemLayout.setVisibility(View.VISIBLE);
        infoButton.clearAnimation();
        infoButton.setVisibility(View.GONE);
        buttonNextPauseSwitch.setVisibility(View.GONE);
        prefs.edit().putInt("INT_LAST_MODE_NUMBER", 1).commit();
    }

    /**
     * Endurance mode hides every field group, leaving only the range inputs, the mode label and
     * the info button. Its animation is governed by BOOL_ANIM_MODE_ENDURANCE.
     */
    private void showEnduranceMode(){
        restoreEnduranceSettings();
        updateSwitches();

        if (mainActivity != null) {
            mainActivity.setTitle("Запоминание чисел");
        }

        modeLabel.setText("Режим: \"на выносливость\"");
        modeLabel.setVisibility(View.VISIBLE);
        stopwatchSwitch.setVisibility(View.GONE);
        timerSwitch.setVisibility(View.GONE);
        timerTimeLayout.setVisibility(View.GONE);
        nullTimePauseSwitch.setVisibility(View.GONE);
        pauseTimeLayout.setVisibility(View.GONE);
        dumpTimeSwitch.setVisibility(View.GONE);
        recResultSwitch.setVisibility(View.GONE);
        limitElemSwitch.setVisibility(View.GONE);
        emountElemLayout.setVisibility(View.GONE);
        infoButton.clearAnimation();
        if (prefs.getBoolean("BOOL_ANIM_MODE_ENDURANCE", true)){
            infoButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_ib_info));
        }
        infoButton.setVisibility(View.VISIBLE);
        buttonNextPauseSwitch.setVisibility(View.GONE);
        prefs.edit().putInt("INT_LAST_MODE_NUMBER", 4).commit();
    }

    /**
     * Time mode shows only the time field besides the range; the element count group is hidden
     * because restoreTimeSettings sets the count to 0 with the limit off.
     */
    private void showTimeMode(){

        restoreTimeSettings();
        updateSwitches();

        if (mainActivity != null) {
            mainActivity.setTitle("Запоминание чисел");
        }

        modeLabel.setText("Режим: \"на время\"");
        modeLabel.setVisibility(View.VISIBLE);
        stopwatchSwitch.setVisibility(View.GONE);
        timerSwitch.setVisibility(View.GONE);
        timerTimeLayout.setVisibility(View.VISIBLE);
        nullTimePauseSwitch.setVisibility(View.GONE);
        pauseTimeLayout.setVisibility(View.GONE);
        dumpTimeSwitch.setVisibility(View.GONE);
        recResultSwitch.setVisibility(View.GONE);
        limitElemSwitch.setVisibility(View.GONE);
        emountElemLayout.setVisibility(View.GONE);
        infoButton.clearAnimation();
        infoButton.setVisibility(View.GONE);
        buttonNextPauseSwitch.setVisibility(View.GONE);
        prefs.edit().putInt("INT_LAST_MODE_NUMBER", 3).commit();
    }

    /**
     * Shows every switch and field group and hides the info button. It sets neither modeLabel nor
     * buttonNextPauseSwitch visibility, so those keep whatever the previously shown mode left.
     */
    private void showExpansionMode(){
        restoreExpansionSettings();
        updateSwitches();

        if (mainActivity != null) {
            mainActivity.setTitle("Расширенные настройки");
        }

        stopwatchSwitch.setVisibility(View.VISIBLE);
        timerSwitch.setVisibility(View.VISIBLE);
        timerTimeLayout.setVisibility(View.VISIBLE);
        nullTimePauseSwitch.setVisibility(View.VISIBLE);
        pauseTimeLayout.setVisibility(View.VISIBLE);
        dumpTimeSwitch.setVisibility(View.VISIBLE);
        recResultSwitch.setVisibility(View.VISIBLE);
        limitElemSwitch.setVisibility(View.VISIBLE);
        emountElemLayout.setVisibility(View.VISIBLE);
        infoButton.setVisibility(View.GONE);
        prefs.edit().putInt("INT_LAST_MODE_NUMBER", 2).commit();
    }

    /**
     * Opens MyWordStore, returns what MyWordStore.countAndClose gives for getAllWords, and closes
     * the store. restoreTrainingSettings uses the result as the upper bound of the range.
     */
    private int getRecordCount(){
        MyWordStore db = new MyWordStore(getContext());
        db.open();
        int result = MyWordStore.countAndClose(db.getAllWords());
        db.close();
        return result;
    }

    /**
     * Builds a watcher that caps the range-end field at maxEnd, the record count captured when the
     * watcher is created. Only onTextChanged acts; the other two callbacks are empty.
     */
    private TextWatcher createRangeWatcher(final int maxEnd){
        return  new  TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // It clamps only while the stored mode is 0; other modes also detach the watcher
                // in their restore methods.
                if (prefs.getInt("INT_LAST_MODE_NUMBER", 0) == 0){
                    String text = s.toString();
                    int end = -1;
                    // Empty text maps to -1, which never exceeds maxEnd, so clearing the field is
                    // allowed. Text outside the int range makes Integer.valueOf throw
                    // NumberFormatException.
                    if (!text.equals("")){
                        end = Integer.valueOf(text);
                    }
                    // With maxEnd 50, typing 75 sets the text to 50 and shows the toast. The
                    // setText call triggers this watcher again with 50, which is not above 50, so
                    // the second pass changes nothing. With maxEnd 0, any positive entry becomes
                    // 0.
                    if (end > maxEnd){
                        rangeEndInput.setText(String.valueOf(maxEnd));
                        Toast.makeText(getContext(), "Ограничение диапазона по размеру вашего СЧС. \nДля увеличения диапазона добавьте больше записей в СЧС.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }

    /**
     * Unlike the first-run dialog, this one is full screen, has no checkbox and writes nothing to
     * preferences; its button only cancels it.
     */
    private void showMessageDialog(String subject, String message) {
        messageDialog = new MyDialogFragment();
        messageDialog.setFullScreen(true);
        messageDialog.setShowCheckBox(false);
        messageDialog.setSubtitle(subject);
        messageDialog.setMessage(message);
        messageDialog.setPositiveButton("Продолжить", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.getDialog().cancel();
            }
        });
        messageDialog.show(getFragmentManager(), null);
    }

    /**
     * Fills the form for training mode. Range end is bounded by the record count, through both the
     * watcher and an explicit clamp.
     */
    private void restoreTrainingSettings() {

        int recCount = getRecordCount();
        // The old watcher must be removed before a new one is added, or repeated mode switches
        // would leave several watchers with different bounds attached.
        if (rangeWatcher != null) {
            rangeEndInput.removeTextChangedListener(rangeWatcher);
        }
        // The watcher is attached before the fields are filled, so the setText calls below already
        // pass through it.
        rangeWatcher = createRangeWatcher(recCount);
        rangeEndInput.addTextChangedListener(rangeWatcher);

        // When no end has been saved, the record count is the default. The explicit clamp is still
        // needed because the watcher acts only if the stored mode is already 0, and
        // showTrainingMode writes 0 after this method returns. Example: a saved end of 120 with 80
        // records shows 80.
        int savedEnd = prefs.getInt("MODE_TVNL_SAVE_RANGE_END", recCount);
        rangeStartInput.setText(String.valueOf(prefs.getInt("MODE_TVNL_SAVE_RANGE_START", 1)));

        if (savedEnd <= recCount) {
            rangeEndInput.setText(String.valueOf(savedEnd));
        } else {
            rangeEndInput.setText(String.valueOf(recCount));
        }

        countInput.setText(String.valueOf(prefs.getInt("MODE_TVNL_SAVE_EMOUNT_NUM", 20)));
        // Time and pause are fixed at 0, with the stopwatch on and the timer off. onClick's time
        // and pause checks then skip, and its parses of these fields still get numbers.
        timeInput.setText("0");
        pauseInput.setText("0");
        limitElemSwitch.setEnabled(true);
        buttonNextPauseSwitch.setEnabled(true);

        nullTimePauseSwitch.setChecked(false);
        recResultSwitch.setChecked(false);
        stopwatchSwitch.setChecked(true);
        timerSwitch.setChecked(false);
        limitElemSwitch.setChecked(prefs.getBoolean("MODE_TVNL_SAVE_LIMIT_ELEM", false));
        dumpTimeSwitch.setChecked(true);
        buttonNextPauseSwitch.setChecked(prefs.getBoolean("MODE_TVNL_SAVE_BUTTON_NEXT_PAUSE", false));
        startButton.setText("Начать");
        startButton.setEnabled(true);
    }

    /**
     * Removes the range watcher without attaching a new one, so the range end is not capped by the
     * record count here. When nothing is saved, the defaults are a range of 1 to 100, 20 elements
     * and a time of 4.
     */
    private void restoreMemoNumSettings(){
        if (rangeWatcher != null) {
            rangeEndInput.removeTextChangedListener(rangeWatcher);
        }

        //сохраненные данные
        rangeStartInput.setText(String.valueOf(prefs.getInt("MODE_MN_SAVE_RANGE_START", 1)));
        rangeEndInput.setText(String.valueOf(prefs.getInt("MODE_MN_SAVE_RANGE_END", 100)));
        countInput.setText(String.valueOf(prefs.getInt("MODE_MN_SAVE_EMOUNT_NUM", 20)));
        timeInput.setText(String.valueOf(prefs.getInt("MODE_MN_SAVE_TIME", 4)));
        pauseInput.setText("0");

        timeTimerLabel.setText("Время запоминания(c):");

        limitElemSwitch.setEnabled(true);
        timerTimeLayout.setEnabled(true);
        buttonNextPauseSwitch.setEnabled(true);

        nullTimePauseSwitch.setChecked(false);
        // Timer on and stopwatch off: updateSwitches then disables the stopwatch switch, leaves
        // the timer enabled and gives the time label and input the active color.
        recResultSwitch.setChecked(true);
        stopwatchSwitch.setChecked(false);
        timerSwitch.setChecked(true);
        limitElemSwitch.setChecked(true);
        dumpTimeSwitch.setChecked(true);
        buttonNextPauseSwitch.setChecked(false);
        startButton.setText("Начать");
        startButton.setEnabled(true);
    }

    /**
     * Time mode: the count is 0 and the element limit is off, so onClick skips both count checks
     * and passes 0 as emountNum. The range and time come from MODE_MNT_* keys, with a default time
     * of 60.
     */
    private void restoreTimeSettings(){
        if (rangeWatcher != null) {
            rangeEndInput.removeTextChangedListener(rangeWatcher);
        }

        //сохраненные данные
        rangeStartInput.setText(String.valueOf(prefs.getInt("MODE_MNT_SAVE_RANGE_START", 1)));
        rangeEndInput.setText(String.valueOf(prefs.getInt("MODE_MNT_SAVE_RANGE_END", 100)));
        countInput.setText("0");
        timeInput.setText(String.valueOf(prefs.getInt("MODE_MNT_SAVE_TIME", 60)));
        pauseInput.setText("0");

        timeTimerLabel.setText("Время запоминания (c):");

        timerTimeLayout.setEnabled(true);
        buttonNextPauseSwitch.setEnabled(true);

        nullTimePauseSwitch.setChecked(false);
        recResultSwitch.setChecked(true);
        stopwatchSwitch.setChecked(false);
        timerSwitch.setChecked(true);
        limitElemSwitch.setChecked(false);
        dumpTimeSwitch.setChecked(false);
        buttonNextPauseSwitch.setChecked(false);
        // The start button is disabled with a changed label, so in this mode onClick cannot be
        // reached through it.
        startButton.setText("Начать (PRO)");
        startButton.setEnabled(false);
    }

    /**
     * Reads the range from the same MODE_MNT_* keys as restoreTimeSettings. Count and time are
     * fixed at 0, with the stopwatch on, the timer off and the start button disabled.
     */
    private void restoreEnduranceSettings(){
        if (rangeWatcher != null) {
            rangeEndInput.removeTextChangedListener(rangeWatcher);
        }

        //сохраненные данные
        rangeStartInput.setText(String.valueOf(prefs.getInt("MODE_MNT_SAVE_RANGE_START", 1)));
        rangeEndInput.setText(String.valueOf(prefs.getInt("MODE_MNT_SAVE_RANGE_END", 100)));
        countInput.setText("0");
        timeInput.setText("0");
        pauseInput.setText("0");

        timerTimeLayout.setEnabled(true);
        buttonNextPauseSwitch.setEnabled(true);

        nullTimePauseSwitch.setChecked(false);
        recResultSwitch.setChecked(true);
        stopwatchSwitch.setChecked(true);
        timerSwitch.setChecked(false);
        limitElemSwitch.setChecked(false);
        dumpTimeSwitch.setChecked(false);
        buttonNextPauseSwitch.setChecked(false);
        startButton.setText("Начать (PRO)");
        startButton.setEnabled(false);
    }

    /**
     * The only restore method that takes every switch state from preferences, so updateSwitches
     * here works from the combination saved under MODE_ES_* keys. The start button is again
     * disabled.
     */
    private void restoreExpansionSettings() {

        if (rangeWatcher != null) {
            rangeEndInput.removeTextChangedListener(rangeWatcher);
        }

        //сохраненные данные
        rangeStartInput.setText(String.valueOf(prefs.getInt("MODE_ES_SAVE_RANGE_START", 1)));
        rangeEndInput.setText(String.valueOf(prefs.getInt("MODE_ES_SAVE_RANGE_END", 100)));
        countInput.setText(String.valueOf(prefs.getInt("MODE_ES_SAVE_EMOUNT_NUM", 20)));
        timeInput.setText(String.valueOf(prefs.getInt("MODE_ES_SAVE_TIME", 4)));
        pauseInput.setText(String.valueOf(prefs.getInt("MODE_ES_SAVE_PAUSE", 3)));

        timeTimerLabel.setText("Время таймера(c):");

        nullTimePauseSwitch.setChecked(prefs.getBoolean("MODE_ES_SAVE_TIME_PAUSE", true));
        recResultSwitch.setChecked(prefs.getBoolean("MODE_ES_SAVE_REC_RESULT", false));
        stopwatchSwitch.setChecked(prefs.getBoolean("MODE_ES_SAVE_STOPWATCH", true));
        timerSwitch.setChecked(prefs.getBoolean("MODE_ES_SAVE_TIMER", false));
        limitElemSwitch.setChecked(prefs.getBoolean("MODE_ES_SAVE_LIMIT_ELEM", true));
        dumpTimeSwitch.setChecked(prefs.getBoolean("MODE_ES_SAVE_DUMP_TIME", true));
        buttonNextPauseSwitch.setChecked(prefs.getBoolean("MODE_ES_SAVE_BUTTON_NEXT_PAUSE", true));
        startButton.setText("Начать (PRO)");
        startButton.setEnabled(false);
    }

    /**
     * Writes only the range, under MODE_MN_ENDURANCE_* keys, and commits through the shared
     * editor.
     */
    private void saveEnduranceSettings(int rangeStart, int rangeEnd){
        prefsEditor.putInt("MODE_MN_ENDURANCE_SAVE_RANGE_START", rangeStart);
        prefsEditor.putInt("MODE_MN_ENDURANCE_SAVE_RANGE_END", rangeEnd);
        prefsEditor.commit();
    }

    /**
     * Stores the training values under MODE_TVNL_* keys; restoreTrainingSettings reads all five
     * back.
     */
    private void saveTrainingSettings(int rangeStart, int rangeEnd, int emountNum, boolean limitElem, boolean buttonNextPause) {
        prefsEditor.putInt("MODE_TVNL_SAVE_RANGE_START", rangeStart);
        prefsEditor.putInt("MODE_TVNL_SAVE_RANGE_END", rangeEnd);
        prefsEditor.putInt("MODE_TVNL_SAVE_EMOUNT_NUM", emountNum);
        prefsEditor.putBoolean("MODE_TVNL_SAVE_LIMIT_ELEM", limitElem);
        prefsEditor.putBoolean("MODE_TVNL_SAVE_BUTTON_NEXT_PAUSE", buttonNextPause);
        prefsEditor.commit();
    }

    /**
     * Stores the time-mode values under MODE_MNT_* keys; restoreTimeSettings reads back the range
     * and time.
     */
    private void saveTimeSettings(int rangeStart, int rangeEnd, int time, boolean buttonNextPause) {
        prefsEditor.putInt("MODE_MNT_SAVE_RANGE_START", rangeStart);
        prefsEditor.putInt("MODE_MNT_SAVE_RANGE_END", rangeEnd);
        prefsEditor.putInt("MODE_MNT_SAVE_TIME", time);
        prefsEditor.putBoolean("MODE_MNT_SAVE_BUTTON_NEXT_PAUSE", buttonNextPause);
        prefsEditor.commit();
    }

    /**
     * Stores the count-mode values under MODE_MN_* keys; restoreMemoNumSettings reads back the
     * range, count and time.
     */
    private void saveMemoNumSettings(int rangeStart, int rangeEnd, int emountNum, int time, boolean limitElem, boolean buttonNextPause) {
        prefsEditor.putInt("MODE_MN_SAVE_RANGE_START", rangeStart);
        prefsEditor.putInt("MODE_MN_SAVE_RANGE_END", rangeEnd);
        prefsEditor.putInt("MODE_MN_SAVE_EMOUNT_NUM", emountNum);
        prefsEditor.putInt("MODE_MN_SAVE_TIME", time);
        prefsEditor.putBoolean("MODE_MN_SAVE_LIMIT_ELEM", limitElem);
        prefsEditor.putBoolean("MODE_MN_SAVE_BUTTON_NEXT_PAUSE", buttonNextPause);
        prefsEditor.commit();
    }

    /**
     * Stores every form value under MODE_ES_* keys. timePause maps to the nullTimePauseSwitch key
     * MODE_ES_SAVE_TIME_PAUSE, which restoreExpansionSettings reads back with default true.
     */
    private void saveExpansionSettings(int rangeStart, int rangeEnd, int emountNum, int time, int pause,
                                       boolean timePause, boolean recResult, boolean stopwatch, boolean timer, boolean limitElem,
                                       boolean dumpTime,boolean buttonNextPause) {

        prefsEditor.putInt("MODE_ES_SAVE_RANGE_START", rangeStart);
        prefsEditor.putInt("MODE_ES_SAVE_RANGE_END", rangeEnd);
        prefsEditor.putInt("MODE_ES_SAVE_EMOUNT_NUM", emountNum);
        prefsEditor.putInt("MODE_ES_SAVE_TIME", time);
        prefsEditor.putInt("MODE_ES_SAVE_PAUSE", pause);

        prefsEditor.putBoolean("MODE_ES_SAVE_STOPWATCH", stopwatch);
        prefsEditor.putBoolean("MODE_ES_SAVE_TIMER", timer);
        prefsEditor.putBoolean("MODE_ES_SAVE_TIME_PAUSE", timePause);
        prefsEditor.putBoolean("MODE_ES_SAVE_REC_RESULT", recResult);
        prefsEditor.putBoolean("MODE_ES_SAVE_LIMIT_ELEM", limitElem);
        prefsEditor.putBoolean("MODE_ES_SAVE_DUMP_TIME", dumpTime);
        prefsEditor.putBoolean("MODE_ES_SAVE_BUTTON_NEXT_PAUSE", buttonNextPause);
        prefsEditor.commit();
    }

    /**
     * Derives enabled states and text colors from the current checked states, then installs the
     * switch click listeners. setOnClickListener replaces any earlier listener, so repeated calls
     * do not stack handlers. Because it reads isChecked, it must run after a restore method has
     * set the switches.
     */
    private void updateSwitches() {
        // The timer and stopwatch switches disable each other. With the stopwatch on and the timer
        // off, the timer switch is disabled; with both off, both stay enabled but the dump-time
        // and next-pause switches are disabled.
        stopwatchSwitch.setEnabled(!timerSwitch.isChecked());
        timerSwitch.setEnabled(!stopwatchSwitch.isChecked());
        dumpTimeSwitch.setEnabled(timerSwitch.isChecked() || stopwatchSwitch.isChecked());
        buttonNextPauseSwitch.setEnabled(timerSwitch.isChecked() || stopwatchSwitch.isChecked());

        countInput.setEnabled(limitElemSwitch.isChecked());

        if (limitElemSwitch.isChecked()) {
            // getColor(int, Theme) exists from API 23 (M) on; older devices use the
            // single-argument form. The same split recurs in every color block below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                countLabel.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                countInput.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
            } else {
                countLabel.setTextColor(getResources().getColor(R.color.colorText));
                countInput.setTextColor(getResources().getColor(R.color.colorText));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                countLabel.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                countInput.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
            } else {
                countLabel.setTextColor(getResources().getColor(R.color.colorTextDefault));
                countInput.setTextColor(getResources().getColor(R.color.colorTextDefault));
            }
        }

        // The time colors need the timer both checked and enabled. With the stopwatch also
        // checked, the timer switch is disabled and the time fields get colorTextDefault.
        if (timerSwitch.isChecked() && timerSwitch.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timeTimerLabel.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                timeInput.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                pauseInput.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                pauseLabel.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
            } else {
                timeTimerLabel.setTextColor(getResources().getColor(R.color.colorText));
                timeInput.setTextColor(getResources().getColor(R.color.colorText));
                pauseInput.setTextColor(getResources().getColor(R.color.colorText));
                pauseLabel.setTextColor(getResources().getColor(R.color.colorText));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timeTimerLabel.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                timeInput.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                pauseInput.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                pauseLabel.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
            } else {
                timeTimerLabel.setTextColor(getResources().getColor(R.color.colorTextDefault));
                timeInput.setTextColor(getResources().getColor(R.color.colorTextDefault));
                pauseInput.setTextColor(getResources().getColor(R.color.colorTextDefault));
                pauseLabel.setTextColor(getResources().getColor(R.color.colorTextDefault));
            }
        }

        // The pause switch is enabled only with the stopwatch off and the timer on. The pause
        // input's enabled state follows the pause switch's checked state alone.
        nullTimePauseSwitch.setEnabled(!stopwatchSwitch.isChecked() && timerSwitch.isChecked());
        pauseInput.setEnabled(nullTimePauseSwitch.isChecked());
        // This overwrites the pause colors set in the timer block above, so the pause input and
        // label end up active only when the pause switch is checked and enabled. Example: timer
        // on, stopwatch off and pause on gives colorText.
        if (nullTimePauseSwitch.isChecked() && nullTimePauseSwitch.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pauseInput.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                pauseLabel.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
            } else {
                pauseInput.setTextColor(getResources().getColor(R.color.colorText));
                pauseLabel.setTextColor(getResources().getColor(R.color.colorText));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pauseInput.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                pauseLabel.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
            } else {
                pauseInput.setTextColor(getResources().getColor(R.color.colorTextDefault));
                pauseLabel.setTextColor(getResources().getColor(R.color.colorTextDefault));
            }
        }

        // A Switch toggles its checked state before its click listener runs, so isChecked here is
        // the new state. Unlike updateSwitches, this handler lets the dump-time and next-pause
        // switches follow the stopwatch alone.
        stopwatchSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerSwitch.setEnabled(!stopwatchSwitch.isChecked());
                dumpTimeSwitch.setEnabled(stopwatchSwitch.isChecked());
                nullTimePauseSwitch.setEnabled(!stopwatchSwitch.isChecked() && timerSwitch.isChecked());
                buttonNextPauseSwitch.setEnabled(stopwatchSwitch.isChecked());
            }
        });

        // This is the only place that changes timeInput's enabled state. It colors the time and
        // pause fields by the timer alone, then lets the dump-time, pause and next-pause switches
        // follow the timer.
        timerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopwatchSwitch.setEnabled(!timerSwitch.isChecked());
                timeInput.setEnabled(timerSwitch.isChecked());
                if (timerSwitch.isChecked()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timeTimerLabel.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                        timeInput.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                        pauseInput.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                        pauseLabel.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                    } else {
                        timeTimerLabel.setTextColor(getResources().getColor(R.color.colorText));
                        timeInput.setTextColor(getResources().getColor(R.color.colorText));
                        pauseInput.setTextColor(getResources().getColor(R.color.colorText));
                        pauseLabel.setTextColor(getResources().getColor(R.color.colorText));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timeTimerLabel.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                        timeInput.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                        pauseInput.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                        pauseLabel.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                    } else {
                        timeTimerLabel.setTextColor(getResources().getColor(R.color.colorTextDefault));
                        timeInput.setTextColor(getResources().getColor(R.color.colorTextDefault));
                        pauseInput.setTextColor(getResources().getColor(R.color.colorTextDefault));
                        pauseLabel.setTextColor(getResources().getColor(R.color.colorTextDefault));
                    }
                }
                // The pause input follows the timer only while the pause switch is checked;
                // otherwise its enabled state is left unchanged.
                if (nullTimePauseSwitch.isChecked()) {
                    pauseInput.setEnabled(timerSwitch.isChecked());
                }
                dumpTimeSwitch.setEnabled(timerSwitch.isChecked());
                nullTimePauseSwitch.setEnabled(timerSwitch.isChecked());
                buttonNextPauseSwitch.setEnabled(timerSwitch.isChecked());
            }
        });

        limitElemSwitch.setOnClickListener(limitSwitchListener);

        // Enables or disables the pause input only while the timer is on, but recolors the pause
        // fields whatever the timer state.
        nullTimePauseSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerSwitch.isChecked()) {
                    pauseInput.setEnabled(nullTimePauseSwitch.isChecked());
                }
                if (nullTimePauseSwitch.isChecked()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pauseInput.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                        pauseLabel.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                    } else {
                        pauseInput.setTextColor(getResources().getColor(R.color.colorText));
                        pauseLabel.setTextColor(getResources().getColor(R.color.colorText));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pauseInput.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                        pauseLabel.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                    } else {
                        pauseInput.setTextColor(getResources().getColor(R.color.colorTextDefault));
                        pauseLabel.setTextColor(getResources().getColor(R.color.colorTextDefault));
                    }
                }
            }
        });
    }

    /**
     * Applies the same count-field logic as updateSwitches on each click. As a field initializer
     * it exists from construction, before updateSwitches attaches it.
     */
    private View.OnClickListener limitSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            countInput.setEnabled(limitElemSwitch.isChecked());
            if (limitElemSwitch.isChecked()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    countLabel.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                    countInput.setTextColor(getResources().getColor(R.color.colorText, getActivity().getTheme()));
                } else {
                    countLabel.setTextColor(getResources().getColor(R.color.colorText));
                    countInput.setTextColor(getResources().getColor(R.color.colorText));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    countLabel.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                    countInput.setTextColor(getResources().getColor(R.color.colorTextDefault, getActivity().getTheme()));
                } else {
                    countLabel.setTextColor(getResources().getColor(R.color.colorTextDefault));
                    countInput.setTextColor(getResources().getColor(R.color.colorTextDefault));
                }
            }
        }
    };

    /**
     * The host context must implement OnFragmentChangedListener; any other context makes this throw
     * a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (OnFragmentChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement");
        }
    }

    /**
     * Called when a FragmentTransaction hides or shows this fragment: onClick hides it when
     * opening a session, and popping the back stack shows it again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("newMyLog", "WordFragment.onHiddenChanged");

        if (!hidden) {
            Log.d("newMyLog", "WordFragment.onHiddenChanged = false");
            // Setting submitEnabled again here is what lets the start button launch another
            // session after the user returns.
            submitEnabled = true;
            // Only the title and the mode label text are restored; fields and switches keep their
            // current values. Mode 2 sets neither.
            switch (prefs.getInt("INT_LAST_MODE_NUMBER", 0)){
                case (3):
                    if (mainActivity != null) {
                        mainActivity.setTitle("Запоминание чисел");
                    }
                    modeLabel.setText("Режим: \"на время\"");
                    break;
                case (0):
                    if (mainActivity != null) {
                        mainActivity.setTitle("Тренировка СЧС");
                    }
                    break;
                case (2):
                    break;
                case (1):
                    if (mainActivity != null) {
                        mainActivity.setTitle("Запоминание чисел");
                    }
                    modeLabel.setText("Режим: \"на количество\"");
                    break;
                case (4):
                    if (mainActivity != null) {
                        mainActivity.setTitle("Запоминание чисел");
                    }
                    modeLabel.setText("Режим: \"на выносливость\"");
                    break;
            }
        } else {
            Log.d("newMyLog", "WordFragment.onHiddenChanged = true");
        }
    }

    @Override
    public void onPause() {
        // Both checks are needed: no dialog may have been shown yet, and a dialog fragment that
        // has not created its dialog returns null from getDialog.
        if (messageDialog != null) {
            Dialog dialog = messageDialog.getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume; showFirstDialog checks the preference flag itself.
        showFirstDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        // While a session launch is pending, taps do nothing.
        if (submitEnabled) {
            // Both range fields must be non-empty; otherwise the range toast below is shown.
            if ((rangeStartInput.getText().length() != 0) && (rangeEndInput.getText().length() != 0)) {

                // The start must be strictly below the end. Start 1 and end 100 gives -99 and
                // passes; start 5 and end 5 gives 0 and shows the range toast.
                if ((Integer.valueOf(rangeStartInput.getText().toString()) - Integer.valueOf(rangeEndInput.getText().toString()) < 0)) {

                    // The count is checked only with the element limit on. Because &&
                    // short-circuits in the next check, an empty count with the limit off is never
                    // parsed there.
                    if (countInput.getText().length() == 0 && limitElemSwitch.isChecked()) {
                        Toast.makeText(getContext(), "Значение 'Количество элементов' не может быть пустым", Toast.LENGTH_LONG).show();
                    } else {

                        if (limitElemSwitch.isChecked() && (Integer.valueOf(countInput.getText().toString()) == 0)) {
                            Toast.makeText(getContext(), "Значение 'Количество элементов' не может быть равным 0", Toast.LENGTH_LONG).show();
                        } else {

                            if ((timeInput.getText().length() == 0) && timerSwitch.isChecked()) {
                                Toast.makeText(getContext(), "Значение 'Время таймера' не может быть пустым", Toast.LENGTH_LONG).show();
                            } else {

                                // The time field is parsed before the timer switch is tested, so
                                // it is read in every mode; the same holds for the pause field
                                // below. Each restore method fills both with a number, 0 where the
                                // mode uses none.
                                if ((Integer.valueOf(timeInput.getText().toString()) == 0) && timerSwitch.isChecked()) {
                                    Toast.makeText(getContext(), "Значение 'Время таймера' не может быть равным 0", Toast.LENGTH_LONG).show();
                                } else {

                                    if ((pauseInput.getText().length() == 0) && nullTimePauseSwitch.isChecked()) {
                                        Toast.makeText(getContext(), "Значение 'Время паузы' не может быть пустым", Toast.LENGTH_LONG).show();
                                    } else {

                                        if ((Integer.valueOf(pauseInput.getText().toString()) == 0) && nullTimePauseSwitch.isChecked()) {
                                            Toast.makeText(getContext(), "Значение 'Время паузы' не может быть равным 0", Toast.LENGTH_LONG).show();
                                        } else {

                                            // Keeps the soft keyboard hidden for the window that
                                            // is about to show the session fragment.
                                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                            // A start of 0 is raised to 1 before the values are
                                            // read, so a range of 0 to 50 is submitted as 1 to 50.
                                            if (Integer.valueOf(rangeStartInput.getText().toString()) == 0) {
                                                rangeStartInput.setText("1");
                                            }

                                            // Cleared before the transaction, so a second tap
                                            // cannot add another session fragment;
                                            // onHiddenChanged(false) sets it again.
                                            submitEnabled = false;

                                            int rangeStart = Integer.valueOf(rangeStartInput.getText().toString());
                                            int rangeEnd = Integer.valueOf(rangeEndInput.getText().toString());
                                            // An empty count can reach this point only with the
                                            // limit off, and it is passed as 0.
                                            int emountNum = (countInput.getText().length() == 0) ? 0 : Integer.valueOf(countInput.getText().toString());
                                            int time = Integer.valueOf(timeInput.getText().toString());
                                            int pause = Integer.valueOf(pauseInput.getText().toString());

                                            boolean timePause = nullTimePauseSwitch.isChecked();
                                            boolean recResult = recResultSwitch.isChecked();
                                            boolean stopwatch = stopwatchSwitch.isChecked();
                                            boolean timer = timerSwitch.isChecked();
                                            boolean limitElem = limitElemSwitch.isChecked();
                                            boolean dumpTime = dumpTimeSwitch.isChecked();
                                            boolean buttonNextPause = buttonNextPauseSwitch.isChecked();

                                            trainingFragment = NumberTrainingFragment.newInstance(rangeStart, rangeEnd,
                                                    emountNum, time, pause, timePause, recResult, stopwatch,
                                                    timer, limitElem, dumpTime, buttonNextPause);

                                            // Hiding instead of replacing keeps this view and its
                                            // field values. addToBackStack lets Back pop the
                                            // session and show this fragment again, which triggers
                                            // onHiddenChanged(false).
                                            FragmentTransaction fTrans = getFragmentManager().beginTransaction();
                                            fTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                            fTrans.hide(NumberFragment.this);
                                            fTrans.addToBackStack("NumberFragment");
                                            fTrans.add(R.id.containerThree, trainingFragment, "NumberFragmentTwoPage");
                                            fTrans.commit();

                                            // The values are saved under the keys of the current
                                            // mode; a mode outside 0 to 4 saves nothing.
                                            switch (prefs.getInt("INT_LAST_MODE_NUMBER", 0)) {
                                                case (3):
                                                    saveTimeSettings(rangeStart, rangeEnd, time, buttonNextPause);
                                                    // no break: time mode also stores the expanded settings here
                                                case (2):
                                                    saveExpansionSettings(rangeStart, rangeEnd, emountNum, time, pause, timePause,
                                                            recResult, stopwatch, timer, limitElem, dumpTime, buttonNextPause);
                                                    break;
                                                case (0):
                                                    saveTrainingSettings(rangeStart, rangeEnd, emountNum, limitElem, buttonNextPause);
                                                    break;
                                                case (1):
                                                    saveMemoNumSettings(rangeStart, rangeEnd, emountNum, time, limitElem, buttonNextPause);
                                                    break;
                                                case (4):
                                                    saveEnduranceSettings(rangeStart, rangeEnd);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Shown when the start is not below the end.
                    Toast.makeText(getContext(), "Неверные значения диапазона", Toast.LENGTH_LONG).show();
                }
            } else {
                // Shown when either range field is empty.
                Toast.makeText(getContext(), "Неверные значения диапазона", Toast.LENGTH_LONG).show();
            }
        }
    }
}
