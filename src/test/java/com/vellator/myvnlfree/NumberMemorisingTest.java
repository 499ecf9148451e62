/*
 * Robolectric tests of the number training flow and the statistics screen. The flow runs from the
 * settings fragment, with its modes, range clamping and ordered start checks, through
 * NumberFragmentTwoPage, which draws and times numbers, to ResultFragment with its recall and
 * saved statistics. Helpers fill MyWordStore, drive the toolbar menu and views by id, and lay out
 * RecyclerViews so every row can be read. Other helpers read the results back from shared
 * preferences and from StatisticsStore rows. Timing depends on idle pauses and waitUntil polling,
 * because stopwatches, timers and statistic saves run over real time.
 */
package com.vellator.myvnlfree;

import static com.vellator.myvnlfree.TestSupport.choose;
import static com.vellator.myvnlfree.TestSupport.idle;
import static com.vellator.myvnlfree.TestSupport.prefs;
import static com.vellator.myvnlfree.TestSupport.startController;
import static com.vellator.myvnlfree.TestSupport.startMainWithoutFirstDialog;
import static com.vellator.myvnlfree.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Issue 8: number memorising (settings, number screen, results, recall) and the statistics screen. */
@RunWith(RobolectricTestRunner.class)
public class NumberMemorisingTest {
    /**
     * Set by openNumbers or directly by a test; every view helper looks up ids in this activity.
     */
    private MainActivity activity;

    /** Fills the СЧС with the given words at numbers 1, 2, ... and opens Числа. */
    private void openNumbers(String... words) throws Exception {
        // Word i is stored under number i + 1; with no words the store stays empty.
        MyWordStore store = new MyWordStore(RuntimeEnvironment.getApplication());
        store.open();
        for (int i = 0; i < words.length; i++) store.insertWord(words[i], i + 1);
        store.close();
        // Written before the activity starts, so the value is already in place when Числа opens.
        prefs().edit().putBoolean("BOOL_FIRST_DIALOG_NUMBER", false).commit();
        activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_number);
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) view(id)).setText(value);
    }

    /** Taps Начать and returns the toast it gave, if any. */
    private String start() {
        // Cleared first, so a toast from an earlier step is never returned; null means the start
        // gave no toast.
        ShadowToast.reset();
        view(R.id.buttonStart).performClick();
        idle(500);
        return ShadowToast.getTextOfLatestToast();
    }

    private void tapNext() {
        view(R.id.fabNext).performClick();
        idle(100);
    }

    /** Waits for the stopwatch's (re)start to show 0, then for it to reach the given seconds. */
    private void waitForTime(int seconds) throws Exception {
        // Waiting for 0 first keeps a value left from before a restart from satisfying the second
        // wait.
        waitUntil(() -> "0".equals(text(R.id.tvTime)));
        waitUntil(() -> Integer.parseInt(text(R.id.tvTime)) >= seconds);
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The given child's text of every row of a list, laid out as on a screen, each followed by ';'. */
    private static String rows(RecyclerView list, int id) {
        // AT_MOST 2000 lets the list take the height of its content, so every row is laid out; a
        // position with no laid-out view would make findViewByPosition return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.append(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(id)).getText()).append(';');
        }
        return texts.toString();
    }

    private String card(int cardId, int id) {
        return rows(view(cardId).findViewById(R.id.recyclerViewCardStatistics), id);
    }

    /** Returns the shown MyDialogFragment's subtitle and message, and taps its positive button. */
    private String confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Subtitle and message are joined with '|', so a test can match the subtitle with
        // startsWith.
        String shown = ((TextView) dialog.findViewById(R.id.textViewSubTitileFirstDialog)).getText() + "|"
                + ((TextView) dialog.findViewById(R.id.textViewMessageFirstDialog)).getText();
        dialog.findViewById(R.id.positiveButtonFirstDialog).performClick();
        idle(500);
        return shown;
    }

    private static String ints(String... keys) {
        StringBuilder values = new StringBuilder();
        // A missing key reads as -1, which cannot be mistaken for a stored 0.
        for (String key : keys) values.append(prefs().getInt(key, -1)).append(' ');
        return values.toString().trim();
    }

    private static String dump(StatisticsStore store) {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = store.queryAll()) {
            // Columns 1, 2 and 3 hold the number, the word and the time; recordStatistic("Кот", 1,
            // 7) reads back as "1 Кот 7;".
            while (c.moveToNext()) {
                rows.append(c.getInt(1)).append(' ').append(c.getString(2)).append(' ').append(c.getInt(3)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void menuSwitchesModesAndProModesStayDisabled() throws Exception {
        openNumbers("кот", "дом", "лес");
        // The default mode is the word-list training. Its range end is clamped to the store size,
        // so 9 becomes 3 when there are three words, with a toast saying why.
        assertEquals("Тренировка СЧС", activity.getTitle().toString());
        type(R.id.etRangeEnd, "9");
        assertEquals("3", text(R.id.etRangeEnd));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ограничение диапазона по размеру вашего СЧС"));
        assertTrue(view(R.id.buttonStart).isEnabled());
        view(R.id.ibInfoNumber).performClick();
        idle(500);
        assertTrue(confirmDialog().startsWith("Тренировка СЧС|"));

        menu(R.id.memoNum);
        assertEquals("Запоминание чисел", activity.getTitle().toString());
        // Counting mode starts with a count of 20 and a time of 4.
        assertEquals("Режим: \"на количество\" 20 4", text(R.id.tvModeNumberFragment) + " "
                + text(R.id.etEmountNum) + " " + text(R.id.etTime));
        assertTrue(view(R.id.buttonStart).isEnabled());

        // Each of the three modes disables Начать and labels it PRO; the loop ends in the
        // endurance mode, whose title and info dialog are checked next.
        int[] proModes = {R.id.memoNumTime, R.id.expansionSettings, R.id.memoNumEndurance};
        for (int mode : proModes) {
            menu(mode);
            assertFalse(view(R.id.buttonStart).isEnabled());
            assertEquals("Начать (PRO)", text(R.id.buttonStart));
        }
        assertEquals("Режим: \"на выносливость\"", text(R.id.tvModeNumberFragment));
        view(R.id.ibInfoNumber).performClick();
        idle(500);
        assertTrue(confirmDialog().startsWith("Запоминание чисел на выносливость|"));
    }

    @Test
    public void startChecksRunInOrderAndValidInputOpensNumberScreen() throws Exception {
        openNumbers();
        menu(R.id.memoNum);
        // Count and time are emptied, so the checks for empty fields can be reached in turn.
        type(R.id.etEmountNum, "");
        type(R.id.etTime, "");
        // Each step mends the fault the previous toast told of, so the next check's toast shows.
        Object[][] steps = {{R.id.etRangeStart, "", "Неверные значения диапазона"},
                {R.id.etRangeStart, "100", "Неверные значения диапазона"},
                {R.id.etRangeStart, "0", "'Количество элементов' не может быть пустым"},
                {R.id.etEmountNum, "0", "'Количество элементов' не может быть равным 0"},
                {R.id.etEmountNum, "2", "'Время таймера' не может быть пустым"},
                {R.id.etTime, "0", "'Время таймера' не может быть равным 0"}};
        for (Object[] step : steps) {
            type((Integer) step[0], (String) step[1]);
            assertTrue(start().endsWith((String) step[2]));
        }

        // Pauses exist only in the expanded settings, whose Начать is disabled: the handler is called directly.
        menu(R.id.expansionSettings);
        // The same settings fragment serves every menu mode, and the reference is used again after
        // the mode switches back.
        NumberFragment settings = (NumberFragment) fragment("NumberFragment");
        for (String pause : new String[] {"", "0"}) {
            type(R.id.etPause, pause);
            // onClick is called directly because the button is disabled here; the two toasts cover
            // an empty pause and a pause of 0.
            settings.onClick(view(R.id.buttonStart));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Значение 'Время паузы' не может быть "
                    + (pause.isEmpty() ? "пустым" : "равным 0")));
        }
        // None of the failed starts opened the number screen.
        assertNull(fragment("NumberFragmentTwoPage"));

        menu(R.id.memoNum);
        type(R.id.etRangeStart, "0");
        type(R.id.etRangeEnd, "3");
        type(R.id.etEmountNum, "2");
        assertNull(start());
        // A range start of 0 is raised to 1, and the corrected range and count are saved to
        // preferences before the number screen opens.
        assertEquals("1", text(R.id.etRangeStart));
        assertEquals("1 3 2", ints("MODE_MN_SAVE_RANGE_START", "MODE_MN_SAVE_RANGE_END", "MODE_MN_SAVE_EMOUNT_NUM"));
        // The settings are hidden rather than removed, so back shows them again.
        assertTrue(settings.isHidden());
        assertTrue(fragment("NumberFragmentTwoPage").isVisible());
        activity.onBackPressed();
        idle(500);
        assertTrue(settings.isVisible());
    }

    @Test
    public void nextNumberDrawsFromRangeWithoutRepeatsInARound() throws Exception {
        openNumbers();
        menu(R.id.memoNum);
        // Range 10 to 13 draws only 10, 11 or 12. That is three values, so seven draws make rounds
        // of 3, 3 and 1, and no value may repeat within a round.
        type(R.id.etRangeStart, "10");
        type(R.id.etRangeEnd, "13");
        type(R.id.etEmountNum, "7");
        start();
        Set<String> round = new HashSet<>();
        for (int i = 1; i <= 7; i++) {
            assertEquals(String.valueOf(i), text(R.id.tvElemCurrent));
            assertTrue(round.add(text(R.id.tvData)));
            assertTrue(text(R.id.tvData).matches("1[012]"));
            // After three draws the round has used every value, so the set is cleared for the next
            // round.
            if (round.size() == 3) round.clear();
            tapNext();
        }
        // After the seventh tap on next, the results screen is shown.
        assertTrue(fragment("ResultFragment").isVisible());
    }

    @Test
    public void trainingShowsWordsAndTimesAndRecordsSlowNumbers() throws Exception {
        openNumbers("Кот", "Дом", "Лес");
        // Turning the limit on makes the count field apply, so the training ends after 2 numbers.
        view(R.id.switchLimitElem).performClick();
        type(R.id.etEmountNum, "2");
        assertNull(start());
        assertEquals("2", text(R.id.tvElemEnd));
        String first = text(R.id.tvData);
        // The test takes the first number to be 1 or 2, and picks the word stored under it.
        String firstWord = first.equals("1") ? "Кот" : "Дом";
        // The question button shows the word stored for the current number.
        view(R.id.imageButtonQuestion).performClick();
        assertEquals(firstWord, text(R.id.tvWordVNL));
        // The first number is held at least 5 s and the second about 1 s, so the recorded times
        // fall on either side of 4.
        waitForTime(5);
        tapNext();
        String second = text(R.id.tvData);
        assertEquals("2", text(R.id.tvElemCurrent));
        waitForTime(1);
        tapNext();

        assertEquals("Результаты тренировки", activity.getTitle().toString());
        RecyclerView list = view(R.id.recyclerViewResult);
        assertEquals(first + ";" + second + ";", rows(list, R.id.editTextData));
        assertTrue(rows(list, R.id.tvRandData).startsWith(firstWord + ";"));
        String[] times = rows(list, R.id.textViewTime).split(";");
        // Times are stored per element: at least 5 for the first, at most 4 for the second.
        assertTrue(Integer.parseInt(times[0]) >= 5 && Integer.parseInt(times[1]) <= 4);

        StatisticsStore store = new StatisticsStore(activity);
        store.open();
        // Only the first number is saved, because a time of 4 or less keeps no row; the save runs
        // in the background, hence the wait.
        waitUntil(() -> !dump(store).isEmpty());
        assertEquals(first + " " + firstWord + " " + times[0] + ";", dump(store));
        store.close();
    }

    @Test
    public void trainingWithoutLimitEndsFromBackDialog() throws Exception {
        // The word for number 1 is empty, and range end 2 makes 1 the only number drawn.
        openNumbers("", "кот");
        type(R.id.etRangeEnd, "2");
        assertNull(start());
        assertEquals("1", text(R.id.tvData));
        view(R.id.imageButtonQuestion).performClick();
        // An empty word is shown as this placeholder.
        assertEquals("¯|_(ツ)_|¯", text(R.id.tvWordVNL));
        waitForTime(1);
        tapNext();
        // Back during a training asks whether to end it; the positive button shows the results for
        // the numbers shown so far.
        activity.onBackPressed();
        idle(100);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Закончить тренировку и посмотреть результаты?",
                ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        // Both numbers shown were 1, since that is the only value the range allows.
        assertEquals("1;1;", rows(view(R.id.recyclerViewResult), R.id.editTextData));
    }

    @Test
    public void countingModeCountsDownThenRecallChecksExactAnswers() throws Exception {
        openNumbers();
        menu(R.id.memoNum);
        type(R.id.etRangeStart, "10");
        type(R.id.etRangeEnd, "100");
        type(R.id.etEmountNum, "2");
        assertNull(start());
        assertEquals("Запоминаем числа", activity.getTitle().toString());
        String first = text(R.id.tvData);
        // In counting mode each number is shown while the timer counts down from 4, then the next
        // one follows without a tap.
        waitUntil(() -> "4".equals(text(R.id.tvTime)));
        waitUntil(() -> "2".equals(text(R.id.tvElemCurrent)));
        String second = text(R.id.tvData);
        waitUntil(() -> fragment("ResultFragment") != null && fragment("ResultFragment").isVisible());
        // After the last number the results screen opens in recall mode under its own title.
        assertEquals("Вспоминаем числа", activity.getTitle().toString());

        RecyclerView list = view(R.id.recyclerViewResult);
        // Called only to lay out the list, so findViewByPosition below finds both rows.
        rows(list, R.id.editTextData);
        // The first answer matches its number apart from the spaces around it. The second has an
        // extra leading 1, so it counts as wrong, giving 1 of 2.
        String[] answers = {" " + first + " ", "1" + second};
        for (int i = 0; i < 2; i++) {
            // Focus is given before the text is set and taken away after, as with a user typing
            // into the field.
            EditText answer = list.getLayoutManager().findViewByPosition(i).findViewById(R.id.editTextData);
            answer.requestFocus();
            answer.setText(answers[i]);
            answer.clearFocus();
        }
        activity.onBackPressed();
        idle(500);
        String shown = confirmDialog();
        assertTrue(shown, shown.contains("Запомнено чисел: 1 из 2"));
        // Trace: 1 correct out of 2 shown; the best result is 1 number in 8 s, which is 2 numbers
        // times 4 s each.
        assertEquals("1 2 1 8", ints("STATISTICS_INT_CORRECTLY_REMEMBERED_NUM", "STATISTICS_INT_AMOUNT_REMEMBER_NUM",
                "STATISTICS_INT_NUM_BEST_RESULT_AMOUNT", "STATISTICS_INT_NUM_BEST_RESULT_TIME"));
    }

    @Test
    public void statisticsScreenShowsWordNumberAndVnlCards() throws Exception {
        String[] keys = {"CORRECTLY_REMEMBERED_WORDS", "AMOUNT_REMEMBER_WORDS", "MAX_AMOUNT_WORDS_REMEMBERED_ONCE",
                "WORDS_BEST_RESULT_AMOUNT", "WORDS_BEST_RESULT_TIME", "CORRECTLY_REMEMBERED_NUM", "AMOUNT_REMEMBER_NUM",
                "MAX_AMOUNT_NUM_REMEMBERED_ONCE", "NUM_BEST_RESULT_AMOUNT", "NUM_BEST_RESULT_TIME"};
        int[] values = {5, 8, 3, 1, 12, 7, 10, 4, 3, 45};
        // Every statistic is stored as an int under its key with the STATISTICS_INT_ prefix.
        for (int i = 0; i < keys.length; i++) prefs().edit().putInt("STATISTICS_INT_" + keys[i], values[i]).commit();
        StatisticsStore store = new StatisticsStore(RuntimeEnvironment.getApplication());
        store.open();
        store.recordStatistic("Кот", 12, 6);
        store.recordStatistic("Дом", 5, 9);
        store.close();
        activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_statistics);

        assertEquals("Верно запомнено слов: 5;Всего показано слов: 8;Больше всего за раз: 3;"
                + "Лучший результат: 1 слово за 12c.;", card(R.id.cardStatisticsWord, R.id.textViewTextCardStatistics));
        assertEquals("Верно запомнено чисел: 7;Всего показано чисел: 10;Больше всего за раз: 4;"
                + "Лучший результат: 3 числа за 45c.;", card(R.id.cardStatisticsNum, R.id.textViewTextCardStatistics));
        assertEquals("Числа", ((TextView) view(R.id.cardStatisticsNum).findViewById(R.id.textViewTitleCardStatistics)).getText());
        // The VNL card lists rows in ascending number order, 5 and then 12, with each word and
        // time kept on its own number's row.
        assertEquals("5;12;", card(R.id.cardStatisticsVNL, R.id.textViewCardRecyclerNum));
        assertEquals("Дом;Кот;", card(R.id.cardStatisticsVNL, R.id.textViewCardRecyclerWord));
        assertEquals("9;6;", card(R.id.cardStatisticsVNL, R.id.textViewCardRecyclerTime));
    }

    @Test
    public void recordStatisticKeepsOneRowPerNumberOnlyForTimesAboveFour() throws Exception {
        StatisticsStore store = new StatisticsStore(RuntimeEnvironment.getApplication());
        store.open();
        // A time of 4 keeps no row.
        store.recordStatistic("Кот", 1, 4);
        assertEquals("", dump(store));
        store.recordStatistic("Лес", 3, 5);
        // Rows are listed by number, so number 1 comes before number 3 whatever the order they
        // were recorded in.
        store.recordStatistic("Кот", 1, 7);
        assertEquals("1 Кот 7;3 Лес 5;", dump(store));
        store.recordStatistic("Дом", 1, 6);
        // Number 1 already has a row, so only its time changes to 6 and the stored word stays Кот.
        assertEquals("1 Кот 6;3 Лес 5;", dump(store));
        store.recordStatistic("Кот", 1, 4);
        // A time of 4 or less for a number that has a row deletes that row.
        assertEquals("3 Лес 5;", dump(store));
        store.close();
    }

    @Test
    public void bestResultsTakeTheNounFormOfTheirAmount() throws Exception {
        activity = startMainWithoutFirstDialog();
        // The amounts cover each noun form: 1 takes the singular, 2 and 4 take the form for two to
        // four, and 0 and 5 take the plural.
        int[] amounts = {0, 1, 2, 4, 5};
        String[] numberForms = {"чисел", "число", "числа", "числа", "чисел"};
        String[] wordForms = {"слов", "слово", "слова", "слова", "слов"};
        for (int i = 0; i < amounts.length; i++) {
            prefs().edit().putInt("STATISTICS_INT_NUM_BEST_RESULT_AMOUNT", amounts[i])
                    .putInt("STATISTICS_INT_WORDS_BEST_RESULT_AMOUNT", amounts[i]).commit();
            // The statistics fragment is replaced so it reads the new preference values; commitNow
            // applies the change before the cards are read.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerTwo, StatisticsFragment.newInstance("Статистика", 10)).commitNow();
            assertTrue(card(R.id.cardStatisticsNum, R.id.textViewTextCardStatistics)
                    .endsWith(": " + amounts[i] + " " + numberForms[i] + " за 0c.;"));
            assertTrue(card(R.id.cardStatisticsWord, R.id.textViewTextCardStatistics)
                    .endsWith(": " + amounts[i] + " " + wordForms[i] + " за 0c.;"));
        }
    }

    @Test
    public void trainingStartsWithCountClearedWhileItsLimitIsOff() throws Exception {
        openNumbers("кот", "дом", "лес");
        // The limit is turned on, the count is cleared and the limit is turned off again; with the
        // limit off, the empty count must not stop the start.
        view(R.id.switchLimitElem).performClick();
        type(R.id.etEmountNum, "");
        view(R.id.switchLimitElem).performClick();
        assertNull(start());
        assertTrue(fragment("NumberFragmentTwoPage").isVisible());
    }

    @Test
    public void rangeZeroToOneBecomesOneToOneAndDrawsOneWithAWarning() throws Exception {
        openNumbers("кот", "дом", "лес");
        // A range of 0 to 1 is turned into 1 to 1; the warning toast shows, yet the training still
        // starts and draws 1.
        type(R.id.etRangeStart, "0");
        type(R.id.etRangeEnd, "1");
        assertEquals("Ошибка! Неверное значение диапазона!", start());
        assertEquals("1", text(R.id.tvData));
    }

    @Test
    public void timerWithoutResetCountsEachElementsOwnSeconds() throws Exception {
        // Expanded-settings values: timer on, stopwatch off, no timer reset, no pauses, a count of
        // 2 and a time of 60.
        prefs().edit().putBoolean("MODE_ES_SAVE_STOPWATCH", false).putBoolean("MODE_ES_SAVE_TIMER", true)
                .putBoolean("MODE_ES_SAVE_DUMP_TIME", false).putBoolean("MODE_ES_SAVE_TIME_PAUSE", false)
                .putBoolean("MODE_ES_SAVE_BUTTON_NEXT_PAUSE", false).putInt("MODE_ES_SAVE_EMOUNT_NUM", 2)
                .putInt("MODE_ES_SAVE_TIME", 60).commit();
        openNumbers();
        menu(R.id.expansionSettings);
        // Начать is disabled in this mode (PRO): the handler is called directly.
        ((NumberFragment) fragment("NumberFragment")).onClick(view(R.id.buttonStart));
        idle(500);
        // With no reset the timer keeps counting down from 60; it reads 58 after the first element
        // and 56 after the second, so each element lasts 2 s.
        waitUntil(() -> "58".equals(text(R.id.tvTime)));
        tapNext();
        waitUntil(() -> "56".equals(text(R.id.tvTime)));
        tapNext();
        // Each result time is that element's own 2 s, not the total shown by the timer.
        assertEquals("2;2;", rows(view(R.id.recyclerViewResult), R.id.textViewTime));
    }

    /** Shows the results of numbers without recall, as a training's end does, for the given numbers and times. */
    private ResultFragment showResults(String numbers, Integer... times) {
        // Every number gets a WordEntry with zeros for its other two values.
        ArrayList<WordEntry> items = new ArrayList<>();
        for (String n : numbers.split(" ")) items.add(new WordEntry(n, 0, 0));
        ResultFragment result = ResultFragment.newInstance(items, new ArrayList<>(Arrays.asList(times)), false, 2);
        // Added under the tag the tests look up with fragment("ResultFragment").
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.containerThree, result, "ResultFragment").commitNow();
        return result;
    }

    @Test
    public void numberResultsSaveEveryTimeEvenWhenLeftAtOnceAndOnlyOnceWhenRotated() throws Exception {
        MyWordStore words = new MyWordStore(RuntimeEnvironment.getApplication());
        words.open();
        words.insertWord("Кот", 1);
        words.insertWord("Дом", 2);
        words.close();
        ActivityController<MainActivity> main = startController();
        activity = main.get();
        StatisticsStore store = new StatisticsStore(activity);
        store.open();

        // Leaving the screen while its times are still being saved loses none of them.
        Integer[] times = new Integer[200];
        // 199 entries of number 1 at 5 s and one entry of number 2 at 8 s; each number keeps a
        // single row, so the expected result is "1 Кот 5;2 Дом 8;".
        Arrays.fill(times, 5);
        times[199] = 8;
        ResultFragment left = showResults(String.join(" ", Collections.nCopies(199, "1")) + " 2", times);
        // The fragment is removed at once, while its saves may still be running; every save must
        // still land.
        activity.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        waitUntil(() -> dump(store).equals("1 Кот 5;2 Дом 8;"));

        // A rotation shows the results again without saving them again.
        showResults("1", 9);
        // Showing 1 at 9 s updates the existing row for number 1.
        waitUntil(() -> dump(store).equals("1 Кот 9;2 Дом 8;"));
        // A time of 0 deletes the row for number 1, so a second save after the rotation would
        // bring it back and fail the last assertion.
        store.recordStatistic("Кот", 1, 0);
        activity = main.recreate().get();
        // Gives any background save started by the recreated fragment time to run before the store
        // is checked.
        Thread.sleep(500);
        idle(100);
        assertEquals("1;", rows(view(R.id.recyclerViewResult), R.id.editTextData));
        assertEquals("2 Дом 8;", dump(store));
        store.close();
    }
}
