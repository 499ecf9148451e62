/*
 * Lets the user pick word categories and limits for a word-memorisation test, then starts that
 * test in another fragment. The mode index saved under INT_LAST_MODE_WORD (0 count, 1 time, 2
 * endurance) decides which show*Mode method runs: it loads switch states from preferences, sets
 * the flags proMode and timerMode, and shows or hides the amount and timer rows. The start
 * button's onClick checks the inputs, builds a WordRecallFragment from the current switches and
 * fields, swaps it in, and saves the choices under that mode's key prefix. The canStart flag stops
 * a second start until onResume or onHiddenChanged turns it back on.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A simple {@link Fragment} subclass.
 */
public class WordFragment extends Fragment implements View.OnClickListener {

    /**
     * Host callback set in onAttach; onCreateView uses it to report this fragment's title with the
     * number 4.
     */
    VnlFragment.OnFragmentChangedListener listener;

    private String title;
    private Button startButton;
    private Switch switchWordVnl;
    private Switch switchSimpleWord;
    private Switch switchRandWord;
    private Switch switchAdverbWord;
    private Switch switchAbstractWord;
    private Switch switchLimitWord;
    private Switch switchDumpTime;
    private EditText emountEdit;
    private EditText timeTimerEdit;
    private TextView timeTimerLabel;
    private TextView emountLabel;
    private TextView modeText;
    private LinearLayout amountLayout;
    private LinearLayout timeLayout;
    private ImageButton infoButton;

    /**
     * Gate for the start button: onClick sets it false once a test is launched, and onResume and
     * onHiddenChanged(false) set it back to true.
     */
    private boolean canStart = true;
    /**
     * True only in endurance mode; passed to WordRecallFragment as-is.
     */
    private boolean proMode;
    /**
     * True in count and time modes; when true, onClick requires a non-empty, non-zero timer value.
     */
    private boolean timerMode;

    /**
     * Last test fragment built by onClick; a new one is created on every start.
     */
    private WordRecallFragment testFragment;
    private MainActivity activity;
    private SharedPreferences preferences;
    /**
     * One editor taken from preferences in onCreateView and reused by all three save methods, so
     * they need onCreateView to have run first.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Holds only the most recently created dialog (info or first-run), which is the one onStop
     * dismisses.
     */
    private MyDialogFragment messageDialog;

    public WordFragment() {
        // Required empty public constructor
    }

    /**
     * Stores title and id in the argument bundle so onCreate can read them back, also after the
     * framework recreates the fragment.
     */
    public static WordFragment newInstance(String title, int id) {

        WordFragment fragment = new WordFragment();

        Bundle args = new Bundle();

        args.putString("ARG_TITLE", title);
        args.putInt("ARG_ID", id);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a full-screen dialog with no checkbox whose single button just cancels it; the
     * reference is kept in messageDialog so onStop can close it.
     */
    private void showMessageDialog(String subtitle, String message){
        messageDialog = new MyDialogFragment();
        messageDialog.setFullScreen(true);
        messageDialog.setShowCheckBox(false);
        messageDialog.setSubtitle(subtitle);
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
     * Endurance mode saves only the five category switches under the MMWE_ prefix; no amount or
     * timer is stored.
     */
    private void saveEnduranceModePrefs(boolean wordVnl,
                                        boolean simpleWord,
                                        boolean randWord,
                                        boolean adverbWord,
                                        boolean abstractWord){
        prefsEditor.putBoolean("MMWE_SAVE_BOOL_WORD_VNL", wordVnl);
        // The key ends with a space, and reads of this flag must use that exact string or they get
        // the default value.
        prefsEditor.putBoolean("MMWE_SAVE_BOOL_SIMPLE_WORD ", simpleWord);
        prefsEditor.putBoolean("MMWE_SAVE_BOOL_RAND_WORD", randWord);
        prefsEditor.putBoolean("MMWE_SAVE_BOOL_ADVERB_WORD", adverbWord);
        prefsEditor.putBoolean("MMWE_SAVE_BOOL_ABSTRACT_WORD", abstractWord);

        // commit writes synchronously, so the values are on disk before onClick returns.
        prefsEditor.commit();
    }

    /**
     * Time mode saves the category switches and both numbers under the MMWT_ prefix; setupTimeMode
     * reads back the switches and the timer.
     */
    private void saveTimeModePrefs(boolean wordVnl,
                                   boolean simpleWord,
                                   boolean randWord,
                                   boolean adverbWord,
                                   boolean abstractWord,
                                   int emount,
                                   int timeTimer){
        prefsEditor.putBoolean("MMWT_SAVE_BOOL_WORD_VNL", wordVnl);
        prefsEditor.putBoolean("MMWT_SAVE_BOOL_SIMPLE_WORD ", simpleWord);
        prefsEditor.putBoolean("MMWT_SAVE_BOOL_RAND_WORD", randWord);
        prefsEditor.putBoolean("MMWT_SAVE_BOOL_ADVERB_WORD", adverbWord);
        prefsEditor.putBoolean("MMWT_SAVE_BOOL_ABSTRACT_WORD", abstractWord);

        prefsEditor.putInt("MMWT_SAVE_INT_EMOUNT_WORD", emount);
        prefsEditor.putInt("MMWT_SAVE_INT_TIME_TIMER", timeTimer);

        prefsEditor.commit();
    }

    /**
     * Count mode saves under the MMW_ prefix, including the limit switch; setupCountMode reads
     * these keys back.
     */
    private void saveCountModePrefs(boolean wordVnl,
                                    boolean simpleWord,
                                    boolean randWord,
                                    boolean adverbWord,
                                    boolean limitWord,
                                    boolean abstractWord,
                                    int emount,
                                    int timeTimer){
        prefsEditor.putBoolean("MMW_SAVE_BOOL_WORD_VNL", wordVnl);
        prefsEditor.putBoolean("MMW_SAVE_BOOL_SIMPLE_WORD ", simpleWord);
        prefsEditor.putBoolean("MMW_SAVE_BOOL_RAND_WORD", randWord);
        prefsEditor.putBoolean("MMW_SAVE_BOOL_ADVERB_WORD", adverbWord);
        prefsEditor.putBoolean("MMW_SAVE_BOOL_ABSTRACT_WORD", abstractWord);
        prefsEditor.putBoolean("MMW_SAVE_BOOL_LIMIT_WORD", limitWord);

        prefsEditor.putInt("MMW_SAVE_INT_EMOUNT_WORD", emount);
        prefsEditor.putInt("MMW_SAVE_INT_TIME_TIMER", timeTimer);

        prefsEditor.commit();
    }

    /**
     * Must run before any show*Mode call, because those methods animate, hide or show infoButton.
     */
    private void bindInfoButton(View rootView){
        infoButton = (ImageButton) rootView.findViewById(R.id.ibInfoWord);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read from preferences on every tap rather than cached, so it follows
                // menu changes made after the view was created.
                int mode = preferences.getInt("INT_LAST_MODE_WORD", 0);
                switch (mode){
                    case 0: break;
                    case 1: break;
                    // The first tap in endurance mode stops the pulsing animation and clears the
                    // flag, so showEnduranceMode no longer starts it; the explanation dialog opens
                    // on every tap.
                    case 2: if(preferences.getBoolean("ANIMATION_IB_INFO_MODE_ENDURANCE", true)){
                        infoButton.clearAnimation();
                        preferences.edit()
                                .putBoolean("ANIMATION_IB_INFO_MODE_ENDURANCE", false).commit();
                            }
                        showMessageDialog("Запоминание слов на выносливость", getString(R.string.messageWordEndurance));
                        break;
                }
            }
        });
    }

    /**
     * Opens the five word stores, appends each one's word count to its switch label, then closes
     * them. The label is read back from the switch and extended, for example a label L with 35
     * words becomes "L (35)".
     */
    private void updateModeCounts(){
        MyWordStore store = new MyWordStore(getContext());
        SimpleWordStore simpleWordStore = new SimpleWordStore(getContext());
        RandWordStore randWordStore = new RandWordStore(getContext());
        AdverbWordStore adverbWordStore = new AdverbWordStore(getContext());
        AbstractWordStore abstractWordStore = new AbstractWordStore(getContext());

        store.open();
        simpleWordStore.open();
        randWordStore.open();
        adverbWordStore.open();
        abstractWordStore.open();

        // MyWordStore.countAndClose turns each store's query result into the number shown; the
        // word-list switch uses getAllWords while the simple-word switch uses queryAll.
        String countMemoWord = String.valueOf(MyWordStore.countAndClose(store.getAllWords()));
        String memoWord = switchWordVnl.getText().toString();
        switchWordVnl.setText(memoWord + " (" + countMemoWord + ")");

        String countSimpleWord = String.valueOf(MyWordStore.countAndClose(simpleWordStore.queryAll()));
        String simpleWord = switchSimpleWord.getText().toString();
        switchSimpleWord.setText(simpleWord + " (" + countSimpleWord + ")");

        String countRandWord = String.valueOf(MyWordStore.countAndClose(randWordStore.getAllWords()));
        String randWord = switchRandWord.getText().toString();
        switchRandWord.setText(randWord + " (" + countRandWord + ")");

        String countAdverbWord = String.valueOf(MyWordStore.countAndClose(adverbWordStore.getAllWords()));
        String adverbWord = switchAdverbWord.getText().toString();
        switchAdverbWord.setText(adverbWord + " (" + countAdverbWord + ")");

        String countAbstractWord = String.valueOf(MyWordStore.countAndClose(abstractWordStore.getAllWords()));
        String abstractWord = switchAbstractWord.getText().toString();
        switchAbstractWord.setText(abstractWord + " (" + countAbstractWord + ")");

        // The stores are closed only after all five counts are taken, because each was opened at
        // the top.
        store.close();
        simpleWordStore.close();
        randWordStore.close();
        adverbWordStore.close();
        abstractWordStore.close();
    }

    /**
     * Sets up count mode: the category switches come from MMW_ keys, limit and dump time are
     * forced on, and both number fields are filled (defaults 20 words and 10 seconds per word).
     */
    private void setupCountMode(){
        MyWordStore store = new MyWordStore(getContext());
        store.open();
        // If the user's own word list is empty, its switch is unchecked and disabled; onClick then
        // ignores it when checking that some category is chosen.
        if(MyWordStore.countAndClose(store.getAllWords())>0){
            switchWordVnl.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_WORD_VNL", false));
        }else{
            switchWordVnl.setChecked(false);
            switchWordVnl.setEnabled(false);
        }
        store.close();
        switchAdverbWord.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_ADVERB_WORD", false));
        switchRandWord.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_RAND_WORD", false));
        // Forcing the limit on makes updateEmountColor enable the amount field and onClick require
        // it to be a non-zero number.
        switchLimitWord.setChecked(true);
        switchAbstractWord.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_ABSTRACT_WORD", false));
        switchDumpTime.setChecked(true);
        switchSimpleWord.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_SIMPLE_WORD ", true));
        // With no saved values the fields read "20" and "10".
        emountEdit.setText(String.valueOf(preferences.getInt("MMW_SAVE_INT_EMOUNT_WORD", 20)));
        timeTimerEdit.setText(String.valueOf(preferences.getInt("MMW_SAVE_INT_TIME_TIMER", 10)));

        timeTimerLabel.setText("Время запоминания слова(с):");

        timerMode = true;
        proMode = false;
        startButton.setText("Начать");
        startButton.setEnabled(true);
    }

    /**
     * Sets up endurance mode: the category switches come from MMW_ keys, limit and dump time are
     * off, both numbers are "0", and start is disabled.
     */
    private void setupEnduranceMode(){
        MyWordStore store = new MyWordStore(getContext());
        store.open();
        if(MyWordStore.countAndClose(store.getAllWords())>0){
            switchWordVnl.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_WORD_VNL", false));
        }else{
            switchWordVnl.setChecked(false);
            switchWordVnl.setEnabled(false);
        }
        store.close();
        switchAdverbWord.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_ADVERB_WORD", false));
        switchRandWord.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_RAND_WORD", false));
        switchLimitWord.setChecked(false);
        switchAbstractWord.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_ABSTRACT_WORD", false));
        switchDumpTime.setChecked(false);
        switchSimpleWord.setChecked(preferences.getBoolean("MMW_SAVE_BOOL_SIMPLE_WORD ", true));
        // Writing "0" keeps both fields parseable, because onClick runs Integer.valueOf on them
        // even though the limit and timer checks are skipped in this mode.
        emountEdit.setText("0");
        timeTimerEdit.setText("0");

        timerMode = false;
        // timerMode false makes onClick skip both timer checks, so the "0" timer reaches
        // WordRecallFragment unchanged.
        proMode = true;
        startButton.setText("Начать (PRO)");
        // The start button is disabled here, so onClick cannot run in this mode until some later
        // call enables it again.
        startButton.setEnabled(false);

    }

    /**
     * Sets up time mode: categories come from MMWT_ keys, the amount is fixed at "0" with its row
     * hidden, and the timer is the total seconds (default 60).
     */
    private void setupTimeMode(){
        MyWordStore store = new MyWordStore(getContext());
        store.open();
        if(MyWordStore.countAndClose(store.getAllWords())>0){
            switchWordVnl.setChecked(preferences.getBoolean("MMWT_SAVE_BOOL_WORD_VNL", false));
        }else{
            switchWordVnl.setChecked(false);
            switchWordVnl.setEnabled(false);
        }
        store.close();

        switchAdverbWord.setChecked(preferences.getBoolean("MMWT_SAVE_BOOL_ADVERB_WORD", false));
        switchRandWord.setChecked(preferences.getBoolean("MMWT_SAVE_BOOL_RAND_WORD", false));
        switchLimitWord.setChecked(false);
        switchAbstractWord.setChecked(preferences.getBoolean("MMWT_SAVE_BOOL_ABSTRACT_WORD", false));
        switchDumpTime.setChecked(false);
        switchSimpleWord.setChecked(preferences.getBoolean("MMWT_SAVE_BOOL_SIMPLE_WORD ", true));
        emountEdit.setText("0");
        // Only the timer is restored; the amount stays "0" because the limit switch is off and its
        // value is never checked.
        timeTimerEdit.setText(String.valueOf(preferences.getInt("MMWT_SAVE_INT_TIME_TIMER", 60)));

        timeTimerLabel.setText("Время запоминания слов(с):");

        // timerMode true means onClick rejects an empty or zero timer, for example "0" shows a
        // toast and nothing starts.
        timerMode = true;
        proMode = false;

        // Same disabled "(PRO)" start button as endurance mode, though proMode stays false here.
        startButton.setText("Начать (PRO)");
        startButton.setEnabled(false);
    }

    /**
     * Each show method runs its setup first, then sets visibility, then calls updateEmountColor,
     * which reads the limit switch value that setup has just written.
     */
    private void showCountMode(){
        setupCountMode();
        modeText.setText("Режим: \" на количество\"");
        modeText.setVisibility(View.VISIBLE);
        switchDumpTime.setVisibility(View.GONE);
        switchLimitWord.setVisibility(View.GONE);
        amountLayout.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        infoButton.clearAnimation();
        infoButton.setVisibility(View.GONE);
        updateEmountColor();
    }

    /**
     * Shows the info button and, while ANIMATION_IB_INFO_MODE_ENDURANCE is still true, pulses it
     * until the first tap on it clears the flag.
     */
    private void showEnduranceMode(){
        setupEnduranceMode();
        modeText.setText("Режим: \" на выносливость\"");
        modeText.setVisibility(View.VISIBLE);
        switchDumpTime.setVisibility(View.GONE);
        switchLimitWord.setVisibility(View.GONE);
        amountLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        infoButton.clearAnimation();
        // clearAnimation runs first, so switching modes again never stacks two animations.
        if(preferences.getBoolean("ANIMATION_IB_INFO_MODE_ENDURANCE", true)){
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.animation_ib_info);
            infoButton.startAnimation(animation);
        }
        infoButton.setVisibility(View.VISIBLE);
        updateEmountColor();
    }

    /**
     * In time mode the amount row is hidden and the timer row is shown; the info button is hidden,
     * so its tap handler cannot fire here.
     */
    private void showTimeMode(){
        setupTimeMode();
        modeText.setText("Режим: \" на время\"");
        modeText.setVisibility(View.VISIBLE);
        switchDumpTime.setVisibility(View.GONE);
        switchLimitWord.setVisibility(View.GONE);
        amountLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.VISIBLE);
        infoButton.clearAnimation();
        infoButton.setVisibility(View.GONE);
        updateEmountColor();
    }

    /**
     * Enables the amount field only when the limit switch is on, and colors the field and its
     * label with colorText when on and colorTextDefault when off.
     */
    private void updateEmountColor(){
        emountEdit.setEnabled(switchLimitWord.isChecked());
        if(switchLimitWord.isChecked()){
            int colorId = R.color.colorText;
            // Before API 23 the single-argument getColor is used; from M on the theme-aware
            // overload is called with the activity theme.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                emountEdit.setTextColor(getResources().getColor(colorId));
                emountLabel.setTextColor(getResources().getColor(colorId));
            }else{
                emountEdit.setTextColor(getResources().getColor(colorId,
                        getActivity().getTheme()));
                emountLabel.setTextColor(getResources().getColor(colorId,
                        getActivity().getTheme()));
            }
        }else{
            int colorId = R.color.colorTextDefault;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                emountEdit.setTextColor(getResources().getColor(colorId));
                emountLabel.setTextColor(getResources().getColor(colorId));
            }else{
                emountEdit.setTextColor(getResources().getColor(colorId,
                        getActivity().getTheme()));
                emountLabel.setTextColor(getResources().getColor(colorId,
                        getActivity().getTheme()));
            }
        }
        // The click listener repeats the same enable-and-color logic, so toggling the switch by
        // hand recolors the field right away; a new listener replaces the old one on each call.
        switchLimitWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emountEdit.setEnabled(switchLimitWord.isChecked());
                if(switchLimitWord.isChecked()){
                    int colorId = R.color.colorText;
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                        emountEdit.setTextColor(getResources().getColor(colorId));
                        emountLabel.setTextColor(getResources().getColor(colorId));
                    }else{
                        emountEdit.setTextColor(getResources().getColor(colorId,
                                getActivity().getTheme()));
                        emountLabel.setTextColor(getResources().getColor(colorId,
                                getActivity().getTheme()));
                    }
                }else{
                    int colorId = R.color.colorTextDefault;
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                        emountEdit.setTextColor(getResources().getColor(colorId));
                        emountLabel.setTextColor(getResources().getColor(colorId));
                    }else{
                        emountEdit.setTextColor(getResources().getColor(colorId,
                                getActivity().getTheme()));
                        emountLabel.setTextColor(getResources().getColor(colorId,
                                getActivity().getTheme()));
                    }
                }
            }
        });
    }

    /**
     * Shows the first-run explanation once per resume while BOOL_FIRST_DIALOG_WORD is true (the
     * default) and the fragment is added and resumed.
     */
    private void showFirstDialog(){
        if (preferences.getBoolean(getString(R.string.BOOL_FIRST_DIALOG_WORD), true)
                                && this.isAdded() && this.isResumed()){
            Handler handler = new Handler();
            // The dialog is shown 400 ms later. The runnable checks the fragment state
            // again when it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left or hidden meanwhile: the next onResume posts it again.
                    if (!isResumed() || isHidden()) return;
                    messageDialog = new MyDialogFragment();
                    messageDialog.setFullScreen(false);
                    messageDialog.setShowCheckBox(true);
                    messageDialog.setSubtitle("Слова");
                    messageDialog.setMessage(getString(R.string.firstMessageWord));
                    messageDialog.setPositiveButton("Продолжить", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a checked box clears the flag; closing without it means the
                            // dialog comes back on the next onResume.
                            if(messageDialog.isCheckBoxChecked()){
                                preferences.edit()
                                        .putBoolean(getString(R.string.BOOL_FIRST_DIALOG_WORD), false)
                                        .commit();
                            }
                            messageDialog.getDialog().cancel();
                        }
                    });
                    messageDialog.show(getFragmentManager(), null);
                }
            }, 400);
        }
    }

    @Override
    public void onStop() {
        // Dismisses whichever dialog messageDialog last referred to if it still has a window, so
        // no dialog stays on screen after the fragment stops.
        if(messageDialog != null && messageDialog.getDialog() != null){
            messageDialog.getDialog().dismiss();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("newMyLog", "WordFragment.onResume");
        // Coming back to this fragment re-arms the start button that onClick turned off.
        canStart = true;
        showFirstDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("newMyLog", "WordFragment.onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_word, container, false);

        activity = (MainActivity) getActivity();
        // Relies on onAttach having run first; otherwise listener would still be null here.
        listener.onFragmentChanged(title, 4);

        // preferences and prefsEditor must be set before updateModeCounts and the mode setup,
        // which both read preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = preferences.edit();

        startButton = (Button) rootView.findViewById(R.id.buttonStart);
        startButton.setOnClickListener(this);

        switchWordVnl = (Switch) rootView.findViewById(R.id.switchWordVNL);
        switchRandWord = (Switch) rootView.findViewById(R.id.switchRandWord);
        switchLimitWord = (Switch) rootView.findViewById(R.id.switchLimitWord);
        switchDumpTime = (Switch) rootView.findViewById(R.id.switchDumpTime);
        switchAbstractWord = (Switch) rootView.findViewById(R.id.switchAbstractWord);
        switchSimpleWord = (Switch) rootView.findViewById(R.id.switchSimpleWord);
        switchAdverbWord = (Switch) rootView.findViewById(R.id.switchAdverbWord);

        emountEdit = (EditText) rootView.findViewById(R.id.etEmountWord);
        timeTimerEdit = (EditText) rootView.findViewById(R.id.etTimeTimer);

        timeTimerLabel = (TextView) rootView.findViewById(R.id.tvTimeTimerWord);
        emountLabel = (TextView) rootView.findViewById(R.id.tvEmountWord);
        modeText = (TextView) rootView.findViewById(R.id.tvModeWordFragment);

        amountLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutAmountWords);
        timeLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutTimeTimerWord);

        bindInfoButton(rootView);

        //Set mode counts to switches
        updateModeCounts();

        //Choose mode - setup(Count, Endurance, Time)
        int mode = preferences.getInt("INT_LAST_MODE_WORD", 0);
        // Any stored value other than 0, 1 or 2 matches no case, so no mode is set up and the
        // switches keep their layout defaults.
        switch (mode){
            case 0: showCountMode(); break;
            case 1: showTimeMode(); break;
            case 2: showEnduranceMode(); break;
        }

        //Set title
        if(activity != null)
            activity.setTitle("Запоминание слов");

        // Allows the menu built in onCreateOptionsMenu (the three mode choices) to appear.
        setMenuVisibility(true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        try {
            // The host activity must implement OnFragmentChangedListener; otherwise attaching fails
            // with a ClassCastException.
            listener = (VnlFragment.OnFragmentChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement");
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_word_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("newMyLog", "WordFragment.onHiddenChanged");
        if (!hidden) {
            if (activity != null)
                activity.setTitle("Запоминание слов");

            // When the fragment is shown again after a test (hidden in onClick), start is re-armed
            // and only the mode label is refreshed; the switches keep the user's settings.
            canStart = true;
            int mode = preferences.getInt("INT_LAST_MODE_WORD", 0);

            switch (mode) {
                case 0:
                    modeText.setText("Режим: \" на количество\"");
                    break;
                case 1:
                    modeText.setText("Режим: \" на время\"");
                    break;
                case 2:
                    modeText.setText("Режим: \" на выносливость\"");
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each choice first rebuilds the screen for the mode and then saves its index, which
        // onCreateView, the info button and onClick read later.
        switch (item.getItemId()) {
            case R.id.memoWord:
                showCountMode();
                preferences.edit().putInt("INT_LAST_MODE_WORD", 0).commit();
                break;
            case R.id.memoWordTime:
                showTimeMode();
                preferences.edit().putInt("INT_LAST_MODE_WORD", 1).commit();
                break;
            case R.id.memoWordEndurance:
                showEnduranceMode();
                preferences.edit().putInt("INT_LAST_MODE_WORD", 2).commit();
                break;
        }

        // The superclass result is returned even for the three handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // title is later passed to the host through listener in onCreateView.
            title = getArguments().getString("ARG_TITLE");
            int id = getArguments().getInt("ARG_ID");
        }

        setHasOptionsMenu(true);
        Log.d("newMyLog", "WordFragment.onCreate");
    }

    @Override
    public void onClick(View v) {

        // Ignores taps while a test launch is already in progress, so a double tap cannot push two
        // test fragments.
        if (canStart) {

            // At least one category must be chosen; the user's word list only counts when its
            // switch is enabled, that is, when the store had words at setup.
            if (!switchAbstractWord.isChecked()
                    && !(switchWordVnl.isEnabled() && switchWordVnl.isChecked())
                    && !switchAdverbWord.isChecked()
                    && !switchRandWord.isChecked()
                    && !switchSimpleWord.isChecked()) {
                Toast.makeText(getContext(),
                        "Выберите тип слов", Toast.LENGTH_LONG).show();
                return;
            }

            // Checks run in order empty-then-zero for the amount and then for the timer, and the
            // first failure shows a toast and returns before anything changes.
            if ((emountEdit.getText().length() == 0) && switchLimitWord.isChecked()) {
                Toast.makeText(getContext(),
                        "Значение 'Количество слов' не может быть пустым",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Reaching this line means the field is not empty, or the limit is off; in the latter
            // case the mode setup has written "0" into it.
            if (Integer.valueOf(emountEdit.getText().toString()) == 0 && switchLimitWord.isChecked()) {
                Toast.makeText(getContext(),
                        "Значение 'Количество слов' не может быть равным 0",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The timer checks apply only when timerMode is true (count and time modes); endurance
            // mode skips them.
            if ((timeTimerEdit.getText().length() == 0) && timerMode) {
                Toast.makeText(getContext(),
                        "Значение 'Время таймера' не может быть пустым",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // For example in count mode a timer of "0" fails here, while "10" passes to the launch
            // code below.
            if (Integer.valueOf(timeTimerEdit.getText().toString()) == 0 && timerMode) {
                Toast.makeText(getContext(),
                        "Значение 'Время таймера' не может быть равным 0",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Keeps the soft keyboard hidden while the test fragment takes over the screen.
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            );

            // Cleared only after all checks pass, so a rejected tap leaves start available.
            canStart = false;

            boolean wordVnl = switchWordVnl.isChecked();
            boolean simpleWord = switchSimpleWord.isChecked();
            boolean randWord = switchRandWord.isChecked();
            boolean adverbWord = switchAdverbWord.isChecked();
            boolean limitWord = switchLimitWord.isChecked();
            boolean dumpTime = switchDumpTime.isChecked();
            boolean absWord = switchAbstractWord.isChecked();

            // Both fields are parsed again after validation; in time and endurance modes the
            // amount is the "0" the setup wrote.
            int emount = Integer.valueOf(emountEdit.getText().toString());
            int time = Integer.valueOf(timeTimerEdit.getText().toString());

            // The test gets every switch value and both numbers along with proMode and timerMode,
            // so the test behaviour follows the mode the setup chose.
            testFragment = WordRecallFragment.newInstance(
                    wordVnl,
                    simpleWord,
                    randWord,
                    adverbWord,
                    limitWord,
                    dumpTime,
                    absWord,
                    emount,
                    time,
                    proMode,
                    timerMode);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // This fragment is hidden, the test takes containerThree, and the back-stack entry
            // "WordFragment" lets Back undo it, which triggers onHiddenChanged(false) here.
            fragmentTransaction.hide(this);
            fragmentTransaction.addToBackStack("WordFragment");
            fragmentTransaction.replace(R.id.containerThree, testFragment, "WordFragmentTwoPage");
            fragmentTransaction.commit();

            // The choices are saved under the current mode's prefix right after the transaction is
            // committed; commit only schedules it, so the save runs before the test fragment
            // appears.
            int mode = preferences.getInt("INT_LAST_MODE_WORD", 0);
            switch (mode){
                case 0: saveCountModePrefs(wordVnl, simpleWord,
                        randWord, adverbWord, limitWord, absWord, emount, time);
                                                break;
                case 1: saveTimeModePrefs(wordVnl, simpleWord,
                                                randWord, adverbWord, absWord, emount, time);
                                                break;
                // Endurance mode stores no amount or timer, matching setupEnduranceMode, which
                // always writes "0" into both fields.
                case 2: saveEnduranceModePrefs(wordVnl, simpleWord,
                                                randWord, adverbWord, absWord);
                                                break;
            }
        }

    }
}
