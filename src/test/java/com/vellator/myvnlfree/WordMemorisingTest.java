/*
 * Robolectric tests of word memorising: the settings fragment with its mode menu and input checks,
 * the timed word screen, the recall screen that grades answers, and the statistics kept in default
 * preferences. Most tests go through openWords and start as a user would. Others build
 * WordRecallFragment or ResultFragment directly for states the settings cannot reach. The helpers
 * read views by id from the activity, lay out the result list by hand so its rows exist, and find
 * the custom dialog among the added fragments.
 */
package com.vellator.myvnlfree;

import static com.vellator.myvnlfree.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Word memorising (issue 7): settings and modes, the checks of Начать, the timed words, recall and statistics. */
@RunWith(RobolectricTestRunner.class)
public class WordMemorisingTest {

    /** Fills the СЧС list, starts the app and opens Слова; with words given, only СЧС is chosen. */
    private static MainActivity openWords(String... vnlWords) throws Exception {
        MyWordStore store = new MyWordStore(RuntimeEnvironment.getApplication());
        store.open();
        // Word i gets the number i + 1, so the stored rows keep the order given.
        for (int i = 0; i < vnlWords.length; i++) store.insertWord(vnlWords[i], i + 1);
        store.close();
        // BOOL_FIRST_DIALOG_WORD false keeps the word screen's first dialog away.
        // startMainWithoutFirstDialog deals with the list's own dialog.
        prefs().edit().putBoolean("BOOL_FIRST_DIALOG_WORD", false).commit();
        // With СЧС words given, the СЧС switch is saved on and the simple-word switch off, so only
        // those words are drawn. The key is written exactly as the start test reads it back,
        // trailing space included.
        if (vnlWords.length > 0) prefs().edit().putBoolean("MMW_SAVE_BOOL_WORD_VNL", true)
                .putBoolean("MMW_SAVE_BOOL_SIMPLE_WORD ", false).commit();
        MainActivity activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_word);
        return activity;
    }

    private static void start(MainActivity activity, String amount, String time) throws Exception {
        ((EditText) activity.findViewById(R.id.etEmountWord)).setText(amount);
        ((EditText) activity.findViewById(R.id.etTimeTimer)).setText(time);
        // idle(100) lets the click's toast or fragment transaction run before the caller checks.
        activity.findViewById(R.id.buttonStart).performClick();
        idle(100);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForText(MainActivity activity, int id, String value) throws Exception {
        waitUntil(() -> value.equals(text(activity, id)));
    }

    private static void menu(MainActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerViewResult);
        // The result list is measured and laid out at 480 by 800 by hand so holders exist for the
        // rows asked for. Without this, findViewHolderForAdapterPosition finds no holder and the
        // call throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types an answer into a recall row and moves the focus away, as leaving the field does. */
    private static void answer(View row, String text) {
        EditText input = row.findViewById(R.id.editTextData);
        input.requestFocus();
        input.setText(text);
        // The answer is judged when focus leaves the field, so clearFocus is what makes the row
        // show its icon.
        input.clearFocus();
    }

    private static int icon(View row) {
        ImageView image = row.findViewById(R.id.ivResult);
        // 0 means no icon. Otherwise the result is the resource id the drawable was created from,
        // which tests compare with R.mipmap.v and R.mipmap.x.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static Dialog myDialog(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof MyDialogFragment && f.isAdded()) return ((MyDialogFragment) f).getDialog();
        throw new AssertionError("no dialog");
    }

    private static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textViewMessageFirstDialog)).getText().toString();
    }

    @Test
    public void settingsOpenInCountModeAndMenuSwitchesModes() throws Exception {
        MainActivity activity = openWords();
        assertEquals("Запоминание слов", activity.getTitle().toString());
        assertEquals("Режим: \" на количество\"", text(activity, R.id.tvModeWordFragment));
        Switch vnl = activity.findViewById(R.id.switchWordVNL);
        assertEquals("Слова из СЧС (0)", vnl.getText().toString());
        // With no words in СЧС the switch reads (0) and cannot be turned on.
        assertFalse(vnl.isEnabled());
        // The two arrays line up by index. Each switch label must end with its array's size in
        // brackets, and only index 0, simple words, is checked at first.
        int[] switches = {R.id.switchSimpleWord, R.id.switchRandWord, R.id.switchAbstractWord, R.id.switchAdverbWord};
        int[] arrays = {R.array.simple_word, R.array.rand_word, R.array.abstract_word, R.array.adverb_word};
        for (int i = 0; i < switches.length; i++) {
            Switch type = activity.findViewById(switches[i]);
            assertTrue(type.getText().toString().endsWith(" (" + activity.getResources().getStringArray(arrays[i]).length + ")"));
            assertEquals(i == 0, type.isChecked());
        }
        // Defaults are 20 words and 10 seconds.
        assertEquals("20", text(activity, R.id.etEmountWord));
        assertEquals("10", text(activity, R.id.etTimeTimer));
        Button start = activity.findViewById(R.id.buttonStart);
        assertEquals("Начать", start.getText().toString());
        assertTrue(start.isEnabled());

        // The PRO modes keep their start disabled.
        for (int id : new int[]{R.id.memoWordTime, R.id.memoWordEndurance}) {
            menu(activity, id);
            assertEquals(id == R.id.memoWordTime ? "Режим: \" на время\"" : "Режим: \" на выносливость\"",
                    text(activity, R.id.tvModeWordFragment));
            assertEquals("Начать (PRO)", start.getText().toString());
            assertFalse(start.isEnabled());
        }
        ImageButton info = activity.findViewById(R.id.ibInfoWord);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The info button is animated until first opened. The click shows the endurance message,
        // stops the animation and records that in ANIMATION_IB_INFO_MODE_ENDURANCE.
        assertNotNull(info.getAnimation());
        info.performClick();
        idle(100);
        // Endurance was the last mode chosen, so the info dialog carries its message.
        assertEquals(activity.getString(R.string.messageWordEndurance), dialogMessage(myDialog(activity)));
        assertNull(info.getAnimation());
        assertFalse(prefs().getBoolean("ANIMATION_IB_INFO_MODE_ENDURANCE", true));

        // Going back to the count mode enables the start button again and removes the PRO mark
        // from its text.
        menu(activity, R.id.memoWord);
        assertEquals("Начать", start.getText().toString());
        assertTrue(start.isEnabled());
    }

    @Test
    public void startChecksItsInputInOrderThenOpensTheWordScreen() throws Exception {
        MainActivity activity = openWords();
        Switch simple = activity.findViewById(R.id.switchSimpleWord);
        // Unchecking the only checked type makes the first step fail on the type check.
        simple.performClick();
        // Each row holds the amount, the time and the expected toast. The order shows which check
        // wins: type, then empty amount, zero amount, empty time, zero time.
        String[][] steps = {
                {"", "", "Выберите тип слов"},
                {"", "", "Значение 'Количество слов' не может быть пустым"},
                {"0", "", "Значение 'Количество слов' не может быть равным 0"},
                {"2", "", "Значение 'Время таймера' не может быть пустым"},
                {"2", "0", "Значение 'Время таймера' не может быть равным 0"}};
        for (int i = 0; i < steps.length; i++) {
            // Before step 1 the type is checked again, so from then on only the fields fail.
            if (i == 1) simple.performClick();
            start(activity, steps[i][0], steps[i][1]);
            assertEquals(steps[i][2], ShadowToast.getTextOfLatestToast());
            // tvData belongs to the word screen, so its absence shows that no failing step opened
            // it.
            assertNull(activity.findViewById(R.id.tvData));
        }
        start(activity, "2", "7");
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("WordFragment");
        // The settings fragment is hidden, not removed, so Back shows it again with its fields
        // kept, as the "2" read below proves.
        assertTrue(settings.isHidden());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("WordFragmentTwoPage"));
        // Valid input is saved to preferences: amount 2, time 7 and the simple-word switch.
        assertEquals(2, prefs().getInt("MMW_SAVE_INT_EMOUNT_WORD", 0));
        assertEquals(7, prefs().getInt("MMW_SAVE_INT_TIME_TIMER", 0));
        assertTrue(prefs().getBoolean("MMW_SAVE_BOOL_SIMPLE_WORD ", false));

        activity.onBackPressed();
        idle(500);
        assertFalse(settings.isHidden());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WordFragmentTwoPage"));
        assertEquals("2", text(activity, R.id.etEmountWord));
    }

    @Test
    public void wordScreenCountsDownPausesAdvancesAndOpensRecall() throws Exception {
        MainActivity activity = openWords();
        start(activity, "3", "2");
        // Three words at two seconds each show the counter as 1 / 3.
        assertEquals("1", text(activity, R.id.tvElemCurrent));
        assertEquals("/", text(activity, R.id.tvSlash));
        assertEquals("3", text(activity, R.id.tvElemEnd));
        // The countdown starts at the set time, 2.
        waitForText(activity, R.id.tvTime, "2");
        List<String> shown = new ArrayList<>(Arrays.asList(text(activity, R.id.tvData)));
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.simple_word)).contains(shown.get(0)));

        // The pause button stops the countdown, and a second tap resumes it.
        ImageButton pause = activity.findViewById(R.id.imageButtonPause);
        pause.performClick();
        // A real sleep plus simulated idle give both background threads and the looper 1.5 s. The
        // display staying at 2 shows that the pause held.
        Thread.sleep(1500);
        idle(1500);
        assertEquals("2", text(activity, R.id.tvTime));
        pause.performClick();
        waitForText(activity, R.id.tvTime, "1");

        // → shows the next word and records the time of this one (1 s).
        activity.findViewById(R.id.fabNext).performClick();
        idle(10);
        assertEquals("2", text(activity, R.id.tvElemCurrent));
        shown.add(text(activity, R.id.tvData));

        // Back after more than one word asks; Нет goes on.
        activity.onBackPressed();
        idle(10);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Завершить тренировку?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // At 0 the next word comes by itself, and after the last one the recall screen opens.
        waitForText(activity, R.id.tvElemCurrent, "3");
        shown.add(text(activity, R.id.tvData));
        // Three different words: one round does not repeat a word.
        assertEquals(3, new HashSet<>(shown).size());
        waitUntil(() -> activity.findViewById(R.id.recyclerViewResult) != null);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerViewResult)).getAdapter().getItemCount());
        List<WordEntry> rows = activity.getSupportFragmentManager().findFragmentByTag("ResultFragment")
                .getArguments().getParcelableArrayList("LIST_DATA");
        for (int i = 0; i < 3; i++) {
            assertEquals(shown.get(i), rows.get(i).word);
            // Worked example: word one was skipped by → after 2 − 1 = 1 s. Words two and three
            // each ran out the full 2 s, the second one through the declined Back dialog.
            assertEquals(i == 0 ? "1" : "2", ((TextView) row(activity, i).findViewById(R.id.textViewTime)).getText().toString());
        }
    }

    @Test
    public void recallChecksAnswersMarksRememberedAndSavesStatistics() throws Exception {
        // Two СЧС words at 10 s each; only СЧС is chosen, so the round holds exactly these two.
        MainActivity activity = openWords("Кот", "Дом");
        start(activity, "2", "10");
        // Waiting for the full time on each word ensures the word is shown before its text is
        // read.
        waitForText(activity, R.id.tvTime, "10");
        String first = text(activity, R.id.tvData);
        activity.findViewById(R.id.fabNext).performClick();
        waitForText(activity, R.id.tvTime, "10");
        String second = text(activity, R.id.tvData);
        activity.findViewById(R.id.fabNext).performClick();
        waitUntil(() -> activity.findViewById(R.id.recyclerViewResult) != null);
        assertEquals("Вспоминаем слова", activity.getTitle().toString());

        View right = row(activity, 0);
        // The answer holds the word in capitals inside another word and extra spaces, and this
        // recall mode accepts it as right.
        answer(right, "  большой " + first.toUpperCase() + " ");
        assertEquals(R.mipmap.v, icon(right));
        View wrong = row(activity, 1);
        answer(wrong, "мышь");
        assertEquals(R.mipmap.x, icon(wrong));
        ImageButton hint = wrong.findViewById(R.id.imageButtonQuestion);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        // The hint shows the right word in the row and hides itself.
        assertEquals(second, ((TextView) wrong.findViewById(R.id.tvRandData)).getText().toString());
        assertEquals(View.GONE, hint.getVisibility());
        answer(wrong, second);
        // The icon turns to v after the hint, but, as checked below, that answer is not counted.
        assertEquals(R.mipmap.v, icon(wrong));
        // Answering the first row again must not add a second mark.
        answer(right, first);

        // Only the first right answer without the hint counts, and it marks that word in СЧС's store.
        MyWordStore vnl = new MyWordStore(activity);
        vnl.open();
        assertEquals(1, vnl.getRememberedCount());
        // The first entry of the remembered range must be the first word shown, the one answered
        // without a hint.
        assertEquals(first, vnl.getRememberedWordRange(0, 1).get(0).word);
        vnl.close();
        // The words came from СЧС, so the simple-word store holds no marks.
        assertEquals(0, new SimpleWordStore(activity).getRememberedCount());

        // The navigation button and Back both ask, with the result; Да saves and goes back.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        idle(100);
        Dialog dialog = myDialog(activity);
        assertEquals("Ваш результат: \nЗапомнено слов: 1 из 2 \nОбщее время: 0 cек. \n"
                + "Среднее время запоминания на 1 слово: 0.0 сек.", dialogMessage(dialog));
        // The negative button, with its id as it stands, closes the dialog without saving, so the
        // statistics stay at 0.
        dialog.findViewById(R.id.neagtiveButtonFirstDialog).performClick();
        idle(100);
        assertEquals(0, prefs().getInt("STATISTICS_INT_CORRECTLY_REMEMBERED_WORDS", 0));
        activity.onBackPressed();
        idle(100);
        myDialog(activity).findViewById(R.id.positiveButtonFirstDialog).performClick();
        idle(500);
        assertEquals(1, prefs().getInt("STATISTICS_INT_CORRECTLY_REMEMBERED_WORDS", 0));
        // Worked: 1 right of 2 words, so the once-maximum and the best amount are both 1.
        assertEquals(2, prefs().getInt("STATISTICS_INT_AMOUNT_REMEMBER_WORDS", 0));
        assertEquals(1, prefs().getInt("STATISTICS_INT_MAX_AMOUNT_WORDS_REMEMBERED_ONCE", 0));
        assertEquals(1, prefs().getInt("STATISTICS_INT_WORDS_BEST_RESULT_AMOUNT", 0));
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("WordFragment").isHidden());
        // Confirming returns to the shown settings fragment and removes the recall list.
        assertNull(activity.findViewById(R.id.recyclerViewResult));
    }

    @Test
    public void isAnswerCorrectContainsInMode1AndEqualsInMode2() {
        // With the third argument 1, an answer passes when, trimmed and in any case, it contains
        // the word. An empty answer or word fails.
        VnlAdapter words = new VnlAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), 1, new ArrayList<>());
        assertTrue(words.isAnswerCorrect("  Большой КОТ ", "кот "));
        assertFalse(words.isAnswerCorrect("кот", "большой кот"));
        assertFalse(words.isAnswerCorrect("", "кот"));
        assertFalse(words.isAnswerCorrect("кот", ""));
        // With the third argument 2 the trimmed answer must equal the word in any case. Containing
        // the word is not enough, and a null answer fails.
        VnlAdapter numbers = new VnlAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), 2, null);
        assertTrue(numbers.isAnswerCorrect(" Кот ", "кОТ"));
        assertFalse(numbers.isAnswerCorrect("большой кот", "кот"));
        assertFalse(numbers.isAnswerCorrect(null, "кот"));
    }

    /** Shows the recall of the given words and times, answers the first `right` rows rightly and finishes it. */
    private static String finishRecall(int right, String[] words, Integer... times) throws Exception {
        MainActivity activity = startMainWithoutFirstDialog();
        ArrayList<WordEntry> items = new ArrayList<>();
        for (String w : words) items.add(new WordEntry(w, 0, 9));
        // One time in seconds per word. The last argument selects the same answer mode as the
        // recall started from the settings.
        ResultFragment result = ResultFragment.newInstance(items, new ArrayList<>(Arrays.asList(times)), true, 1);
        activity.setCurrentFragment(result);
        // Replacing containerThree under the tag ResultFragment puts the screen where Back and
        // myDialog expect it.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerThree, result, "ResultFragment").commit();
        idle(100);
        for (int i = 0; i < right; i++) answer(row(activity, i), words[i]);
        activity.onBackPressed();
        idle(100);
        String message = dialogMessage(myDialog(activity));
        myDialog(activity).findViewById(R.id.positiveButtonFirstDialog).performClick();
        idle(100);
        return message;
    }

    @Test
    public void statisticsKeepTheBestRatioAndSkipRoundsWithNothingRight() throws Exception {
        String[] two = {"кот", "дом"};
        // Worked: 60 + 60 = 120 s is shown as 2 min. A round with nothing right saves neither an
        // amount nor a best time.
        assertTrue(finishRecall(0, two, 60, 60).contains("Запомнено слов: 0 из 2 \nОбщее время: 2 мин. \n"));
        assertFalse(prefs().contains("STATISTICS_INT_AMOUNT_REMEMBER_WORDS"));
        assertFalse(prefs().contains("STATISTICS_INT_WORDS_BEST_RESULT_TIME"));

        // 60 + 65 = 125 s is shown as 2 min 5 s; the ratio 2/125 becomes the first best.
        assertTrue(finishRecall(2, two, 60, 65).contains("Общее время: 2 мин. 5 cек. \n"));   // 2/125
        // 1/5 = 0.2 beats 2/125 = 0.016, so the best becomes 1 word in 5 s.
        assertTrue(finishRecall(1, two, 2, 3).contains("Общее время: 5 cек. \n"));            // 1/5 is better
        // 40 + 10 = 50 s; 1/50 = 0.02 is below 0.2, so the best stays.
        assertTrue(finishRecall(1, two, 40, 10).contains("Запомнено слов: 1 из 2"));          // 1/50 is worse
        // Only one time for two words gives no total, shown as a dash.
        assertTrue(finishRecall(1, two, 3).contains("Общее время: - \n"));                    // fewer times than words
        // Worked: right answers 2 + 1 + 1 + 1 = 5, and four saved rounds of two words make 8; the
        // round with nothing right is not counted. The once-maximum is 2, and the best is 1 word
        // in 5 s.
        assertEquals(5, prefs().getInt("STATISTICS_INT_CORRECTLY_REMEMBERED_WORDS", 0));
        assertEquals(8, prefs().getInt("STATISTICS_INT_AMOUNT_REMEMBER_WORDS", 0));
        assertEquals(2, prefs().getInt("STATISTICS_INT_MAX_AMOUNT_WORDS_REMEMBERED_ONCE", 0));
        assertEquals(1, prefs().getInt("STATISTICS_INT_WORDS_BEST_RESULT_AMOUNT", 0));
        assertEquals(5, prefs().getInt("STATISTICS_INT_WORDS_BEST_RESULT_TIME", 0));
    }

    @Test
    public void wordsComeInRoundsWithoutRepeatsRememberedLast() throws Exception {
        MainActivity activity = openWords("w0", "w1", "w2", "w3");
        MyWordStore store = new MyWordStore(activity);
        store.open();
        // getIdAt is 0-based here. Marking the first three rows leaves w3 as the only unremembered
        // word.
        for (int i = 0; i < 3; i++) store.markAsRemembered(store.getIdAt(i));
        store.close();
        // Eight words drawn from four make two full rounds.
        start(activity, "8", "10");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            waitForText(activity, R.id.tvElemCurrent, String.valueOf(i + 1));
            shown.add(text(activity, R.id.tvData));
            if (i < 7) activity.findViewById(R.id.fabNext).performClick();
        }
        // The unremembered word comes first, and each half holds all four words without repeats.
        assertEquals("w3", shown.get(0));
        assertEquals(4, new HashSet<>(shown.subList(0, 4)).size());
        assertEquals(4, new HashSet<>(shown.subList(4, 8)).size());
    }

    /** Shows the word screen as Начать does, for what the settings cannot start (PRO modes, empty СЧС). */
    private static ActivityController<MainActivity> showWords(WordRecallFragment words) {
        ActivityController<MainActivity> main = startController();
        if (words != null) main.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerThree, words, "WordFragmentTwoPage").commitNow();
        return main;
    }

    @Test
    public void stopwatchWithAWordLimitCountsUp() throws Exception {
        // With these arguments the limit reads 3 and the time rises from 0 to 1, counting up
        // instead of down.
        MainActivity activity = showWords(WordRecallFragment.newInstance(false, true, false, false, true, false, false, 3, 0, true, false)).get();
        assertEquals("3", text(activity, R.id.tvElemEnd));
        waitForText(activity, R.id.tvTime, "1");
    }

    @Test
    public void emptyChosenWordsShowNoWordAndSurviveARotation() throws Exception {
        ActivityController<MainActivity> main =
                showWords(WordRecallFragment.newInstance(true, false, false, false, true, true, false, 2, 10, false, true));
        assertEquals("0", text(main.get(), R.id.tvElemCurrent));
        assertEquals("0", text(main.recreate().get(), R.id.tvElemCurrent));
    }

    @Test
    public void firstRunDialogWaitsWhileTheWordsAreInTheBackgroundOrHidden() throws Exception {
        // null adds no word screen, so only the activity starts.
        ActivityController<MainActivity> main = showWords(null);
        MainActivity activity = main.get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_word, 0);
        // Wait until WordFragment is resumed, then stop and start the activity to send it through
        // the background.
        waitUntil(() -> isResumed(activity, "WordFragment"));
        main.pause().stop();
        idle(1000);
        main.start().resume();
        waitUntil(() -> isResumed(activity, "WordFragment"));
        activity.findViewById(R.id.buttonStart).performClick();
        idle(1000);
        // Начать opened the word screen at once, and after a second no dialog has been shown at
        // all.
        assertNotNull(activity.findViewById(R.id.tvData));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A tag with no fragment yet counts as not resumed, so waitUntil keeps polling.
     */
    static boolean isResumed(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed();
    }
}
