/*
 * Robolectric tests of the СЧС word list and its store MyWordStore, and of the remembered counters
 * of all five word stores. Each list test seeds rows through store, starts MainActivity through
 * TestSupport, and then drives the RecyclerView, the fab, context menus and the settings screen.
 * It checks both the shown rows and the stored rows. The private helpers below find rows by
 * adapter position, type into word fields, move focus, and read the latest dialog's buttons, list
 * or message.
 */
package com.vellator.myvnlfree;

import static com.vellator.myvnlfree.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.LongConsumer;
import java.util.function.Supplier;

/** The СЧС list (issue 5): add, type, clear, delete, capitals, and the settings that act on it. */
@RunWith(RobolectricTestRunner.class)
public class VnlListTest {

    @Test
    public void plusAddsNextNumberedRowAndScrollsToIt() throws Exception {
        // Twenty empty rows, so the row added by the fab must be numbered 21 and sit at adapter
        // position 20.
        MyWordStore db = store(20);
        ActivityController<MainActivity> main = startController();
        RecyclerView list = list(main.get(), 20);

        main.get().findViewById(R.id.fab).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        // The extra 2 s lets the scroll to the new row finish before the last fully visible
        // position is read.
        idle(2000);
        assertEquals(20, ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        assertEquals("21", number(list, 20));
        assertEquals(21, db.getAllWords().getCount());

        // After a rotation the rebuilt list still takes the next row.
        main.recreate();
        // recreate replaces the activity and its views, so the list is found again through
        // main.get(); the old reference belongs to the destroyed activity.
        RecyclerView rotated = list(main.get(), 21);
        main.get().findViewById(R.id.fab).performClick();
        waitUntil(() -> rotated.getAdapter().getItemCount() == 22);
        idle(2000);
        assertEquals("22", number(rotated, 21));
    }

    @Test
    public void freeVersionStopsAtThirtyWords() throws Exception {
        // 29 rows leave room for exactly one more under the 30-word cap. The first tap must add
        // row 30 with no toast, and the second tap must be refused with a toast and no new row.
        MyWordStore db = store(29);
        MainActivity activity = startMainWithoutFirstDialog();
        RecyclerView list = list(activity, 29);

        activity.findViewById(R.id.fab).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 30);
        idle(500);
        assertNull(ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fab).performClick();
        idle(500);
        assertEquals("Достигнуто ограничение кол-ва слов бесплатной версии", ShadowToast.getTextOfLatestToast());
        assertEquals(30, db.getAllWords().getCount());
        assertEquals(30, list.getAdapter().getItemCount());
        // INT_S staying absent shows that the refused tap wrote nothing to preferences.
        assertFalse(prefs().contains("INT_S"));
    }

    @Test
    public void typedWordIsSavedCapitalizedAndShownOnLeaving() throws Exception {
        MyWordStore db = store(11);
        ActivityController<MainActivity> main = startController();
        RecyclerView list = list(main.get(), 11);

        // An existing row (3): the list reloads through loader 1.
        type(list, 2, "КОТ");
        // Store positions are 1-based, so adapter position 2 is row 3. Row number 3 has one digit,
        // so "КОТ" is saved with one capital consonant as "Кот".
        assertEquals("Кот", db.getWordAt(3));
        leave(list, 2, 0);
        assertEquals("Кот", word(list, 2));

        // A new row (12): the list reloads through loader 0.
        main.get().findViewById(R.id.fab).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        idle(500);
        type(list, 11, "собака");
        // Row number 12 has two digits, so two consonants are capitalised: "собака" becomes
        // "СоБака".
        assertEquals("СоБака", db.getWordAt(12));
        leave(list, 11, 10);
        assertEquals("СоБака", word(list, 11));

        // Leaving the app and coming back, the list binds both words from the reloaded data.
        main.pause().stop();
        idle(500);
        main.restart().start().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // notifyDataSetChanged forces the visible rows to bind again, so the words are read from
        // the reloaded data and not from views kept from before the stop.
        list.getAdapter().notifyDataSetChanged();
        idle(500);
        assertEquals("СоБака", word(list, 11));
        list.scrollToPosition(0);
        idle(500);
        assertEquals("Кот", word(list, 2));
    }

    @Test
    public void replacingOneLetterWithAnotherIsSaved() throws Exception {
        MyWordStore db = store(0);
        db.insertWord("Кот", 1);
        // Turning BOOL_UPPER_CASE_VNL off keeps the capitalising pass that runs on opening from
        // rewriting the seeded word, so the stored text is exactly what the test inserted.
        prefs().edit().putBoolean("BOOL_UPPER_CASE_VNL", false).commit();
        MainActivity activity = startMainWithoutFirstDialog();
        RecyclerView list = list(activity, 1);
        EditText field = row(list, 0).findViewById(R.id.etWord);
        assertTrue(field.requestFocus());
        // The last letter selected and typed over, as a keyboard or autocorrect does.
        field.getText().replace(2, 3, "д");
        idle(100);
        // Indices 2..3 hold the last letter of "Кот", so the edit turns it into "Код". The store
        // must follow a one-letter replacement, not only appended keys.
        assertEquals("Код", db.getWordAt(1));
    }

    @Test
    public void layoutManagerMadeFromXmlScrollsToTheLastRow() throws Exception {
        store(30);
        MainActivity activity = startMainWithoutFirstDialog();
        RecyclerView list = list(activity, 30);
        // Built through the XML constructor with an empty attribute set, as an inflated layout
        // would build it.
        SpeedyLinearLayoutManager manager = new SpeedyLinearLayoutManager(activity, Robolectric.buildAttributeSet().build(), 0, 0);
        list.setLayoutManager(manager);
        idle(100);
        // With no speed set, the scroller's first step throws: a step needs a positive duration.
        list.smoothScrollToPosition(29);
        // The wait passes only if the smooth scroll really reaches the last row instead of failing
        // on its first step.
        waitUntil(() -> manager.findLastCompletelyVisibleItemPosition() == 29);
    }

    @Test
    public void longPressClearsAnyRowAndDeletesOnlyTheLast() throws Exception {
        MyWordStore db = store(0);
        // Rows shown in the list are numbered by their order, 1 to 3, whatever number was passed
        // to insertWord, so the middle row reads number 2.
        db.insertWord("ель", 1);
        db.insertWord("сад", 7);
        db.insertWord("дом", 3);
        prefs().edit().putBoolean("BOOL_UPPER_CASE_VNL", false).commit();
        MainActivity activity = startMainWithoutFirstDialog();
        RecyclerView list = list(activity, 3);

        // Rows before the last offer only clearing.
        assertEquals(Arrays.asList("Очистить"), contextMenu(list, 0));
        assertEquals(Arrays.asList("Очистить"), contextMenu(list, 1));
        // Index 0 is clearing, applied to the middle row whose menu was opened just before. The
        // row keeps its number, and the stored word becomes empty instead of the row being
        // removed.
        chooseMenuItem(0);
        waitUntil(() -> "".equals(word(list, 1)));
        assertEquals("2", number(list, 1));
        assertEquals("", db.getWordAt(2));

        assertEquals(Arrays.asList("Очистить", "Удалить"), contextMenu(list, 2));
        // Index 1 deletes the last row. After that the former middle row is last, so its menu
        // gains the delete item.
        chooseMenuItem(1);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, db.getAllWords().getCount());
        assertEquals("ель", db.getWordAt(1));
        assertEquals(Arrays.asList("Очистить", "Удалить"), contextMenu(list, 1));
    }

    @Test
    public void openingTheListCapitalizesStoredWordsOnce() throws Exception {
        MyWordStore db = store(0);
        // 12 has two digits and 5 has one, so "собака" gets two capitals and "кот" one. The null
        // word must stay null through the pass.
        db.insertWord("собака", 12);
        db.insertWord("кот", 5);
        db.insertWord(null, 3);
        prefs().edit().putBoolean("BOOL_UPPER_CASE_VNL", true).commit();
        startMainWithoutFirstDialog();
        // The pass sets the flag to false when it is done, and the wait watches for that. With the
        // flag off, later starts do not run the pass again.
        waitUntil(() -> !prefs().getBoolean("BOOL_UPPER_CASE_VNL", true));
        assertEquals("СоБака", db.getWordAt(1));
        assertEquals("Кот", db.getWordAt(2));
        assertNull(db.getWordAt(3));
    }

    @Test
    public void settingsDeleteEmptiesTheListAfterTwoConfirmations() throws Exception {
        MyWordStore db = store(3);
        ActivityController<MainActivity> main = startController();
        MainActivity activity = main.get();
        RecyclerView list = list(activity, 3);
        choose(activity, R.id.nav_manage);

        // Each click on the preference opens a new first dialog. Negative at the first step or the
        // second step must leave all three rows; only two positives in a row delete.
        clickPreference(activity, "Удалить СЧС");
        button(AlertDialog.BUTTON_NEGATIVE);
        clickPreference(activity, "Удалить СЧС");
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Точно-точно???", message());
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, db.getAllWords().getCount());

        clickPreference(activity, "Удалить СЧС");
        button(AlertDialog.BUTTON_POSITIVE);
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, db.getAllWords().getCount());

        choose(activity, R.id.nav_list);
        idle(1000);
        assertEquals(0, list.getAdapter().getItemCount());
        // The emptied list must still be shown after navigating back to it.
        assertTrue(list.isShown());

        // The deleted words stay away when the app is left and opened again.
        main.pause().stop();
        idle(500);
        main.restart().start().resume();
        idle(1000);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void downloadWordsAsksWithoutServerCountAndShowsProNotice() throws Exception {
        MainActivity activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_manage);

        clickPreference(activity, "Скачать слова");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The question is in the title. message() returning null shows that the body carries no
        // word count.
        assertEquals("Cкачать слова с сервера?", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        assertNull(message());
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Данная функция доступна только в версии PRO", message());
    }

    @Test
    public void capitalizeFirstLettersRule() {
        MyWordStore db = new MyWordStore(RuntimeEnvironment.getApplication());
        // As many consonants as the number has digits; zero and negatives count as two.
        assertEquals("Собака", db.capitalizeFirstLetters("собака", 7));
        assertEquals("СоБака", db.capitalizeFirstLetters("собака", 42));
        assertEquals("СоБаКа", db.capitalizeFirstLetters("собака", 305));
        assertEquals("СоБака", db.capitalizeFirstLetters("собака", 0));
        assertEquals("СоБака", db.capitalizeFirstLetters("собака", -5));
        // Consonants only: vowels, й and Latin letters are skipped.
        assertEquals("аиСТ", db.capitalizeFirstLetters("аист", 10));
        assertEquals("йоД", db.capitalizeFirstLetters("йод", 1));
        assertEquals("cat Кот", db.capitalizeFirstLetters("cat кот", 1));
        // The word is lower-cased first, so earlier capitals go.
        assertEquals("Собака", db.capitalizeFirstLetters("СОБАКА", 1));
        assertNull(db.capitalizeFirstLetters(null, 12));
    }

    @Test
    public void markingPastTheRowCountResetsAllMarks() {
        Context c = RuntimeEnvironment.getApplication();
        MyWordStore my = store(3);
        // The same scenario runs on every store through method references, which also covers
        // SimpleWordStore's differently named queryAll and markRemembered.
        checkCounter(my::getAllWords, my::markAsRemembered, my::getRememberedCount);
        RandWordStore rand = new RandWordStore(c);
        rand.open();
        checkCounter(rand::getAllWords, rand::markAsRemembered, rand::getRememberedCount);
        AbstractWordStore abs = new AbstractWordStore(c);
        abs.open();
        checkCounter(abs::getAllWords, abs::markAsRemembered, abs::getRememberedCount);
        AdverbWordStore adverb = new AdverbWordStore(c);
        adverb.open();
        checkCounter(adverb::getAllWords, adverb::markAsRemembered, adverb::getRememberedCount);
        SimpleWordStore simple = new SimpleWordStore(c);
        simple.open();
        checkCounter(simple::queryAll, simple::markRemembered, simple::getRememberedCount);
        // Each store keeps its own counter.
        my.markAsRemembered(1);
        assertEquals(1, my.getRememberedCount() + rand.getRememberedCount() + abs.getRememberedCount()
                + adverb.getRememberedCount() + simple.getRememberedCount());
    }

    /** Marks every row once (the counter follows), then one more: every mark and the counter go. */
    private static void checkCounter(Supplier<Cursor> all, LongConsumer mark, IntSupplier counter) {
        List<Long> ids = new ArrayList<>();
        Cursor c = all.get();
        while (c.moveToNext()) ids.add(c.getLong(c.getColumnIndex("_id")));
        // At least two rows are needed so that the extra mark of the first id comes after the
        // counter has reached the row count.
        assertTrue(ids.size() > 1);
        for (int i = 0; i < ids.size(); i++) {
            mark.accept(ids.get(i));
            assertEquals(i + 1, counter.getAsInt());
        }
        // remembered sums the column over all rows, so this checks that every row was marked and
        // not only that the counter moved.
        assertEquals(ids.size(), remembered(all.get()));
        // Worked example with 3 rows: the counter goes 1, 2, 3, and a fourth mark exceeds the row
        // count. That mark resets the counter and every row's mark to 0 together.
        mark.accept(ids.get(0));
        assertEquals(0, counter.getAsInt());
        assertEquals(0, remembered(all.get()));
    }

    private static int remembered(Cursor c) {
        int n = 0;
        while (c.moveToNext()) n += c.getInt(c.getColumnIndex("remembered"));
        return n;
    }

    @Test
    public void presetCountersFollowRepeatedAndForgottenMarks() {
        Context c = RuntimeEnvironment.getApplication();
        // Two rows are the fewest checkRepeat can use, since it takes the first two ids.
        MyWordStore my = store(2);
        checkRepeat(my::getAllWords, my::markAsRemembered, my::markAsNotRemembered, my::getRememberedCount);
        SimpleWordStore simple = new SimpleWordStore(c);
        simple.open();
        checkRepeat(simple::queryAll, simple::markRemembered, simple::markForgotten, simple::getRememberedCount);
        RandWordStore rand = new RandWordStore(c);
        rand.open();
        checkRepeat(rand::getAllWords, rand::markAsRemembered, rand::markAsNotRemembered, rand::getRememberedCount);
        AbstractWordStore abs = new AbstractWordStore(c);
        abs.open();
        checkRepeat(abs::getAllWords, abs::markAsRemembered, abs::markAsNotRemembered, abs::getRememberedCount);
        AdverbWordStore adverb = new AdverbWordStore(c);
        adverb.open();
        checkRepeat(adverb::getAllWords, adverb::markAsRemembered, adverb::markAsNotRemembered, adverb::getRememberedCount);
    }

    /** A word marked twice counts once; forgetting a remembered word takes it off the counter. */
    private static void checkRepeat(Supplier<Cursor> all, LongConsumer mark, LongConsumer forget, IntSupplier counter) {
        Cursor c = all.get();
        c.moveToFirst();
        long a = c.getLong(c.getColumnIndex("_id"));
        c.moveToNext();
        long b = c.getLong(c.getColumnIndex("_id"));
        c.close();
        mark.accept(a);
        // The repeated mark of a must not count again: after a, a, b the counter is 2, not 3.
        mark.accept(a);
        mark.accept(b);
        assertEquals(2, counter.getAsInt());
        forget.accept(a);
        // Forgetting a twice takes it off only once, leaving b alone. The counter and the column
        // sum are then both 1.
        forget.accept(a);
        assertEquals(1, counter.getAsInt());
        assertEquals(1, remembered(all.get()));
    }

    /** A store holding rows 1..count without words. */
    private static MyWordStore store(int count) {
        MyWordStore db = new MyWordStore(RuntimeEnvironment.getApplication());
        db.open();
        // Every row has a null word and the number i, from 1 to count.
        for (int i = 1; i <= count; i++) db.insertWord(null, i);
        return db;
    }

    private static RecyclerView list(MainActivity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerViewVNL);
        // Waits until the loader has filled the adapter, then idles so the rows are laid out and
        // findViewHolderForAdapterPosition can find them.
        waitUntil(() -> list.getAdapter().getItemCount() == rows);
        idle(500);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a holder; a position scrolled out of view gives null
        // and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String number(RecyclerView list, int position) {
        return ((EditText) row(list, position).findViewById(R.id.etNum)).getText().toString();
    }

    private static String word(RecyclerView list, int position) {
        return ((EditText) row(list, position).findViewById(R.id.etWord)).getText().toString();
    }

    /** Focuses the row's word field and types the text one key at a time. */
    private static void type(RecyclerView list, int position, String text) {
        EditText field = row(list, position).findViewById(R.id.etWord);
        assertTrue(field.requestFocus());
        // Appending one char at a time makes each key a separate edit, as a keyboard does, instead
        // of one setText.
        for (char ch : text.toCharArray()) field.getText().append(ch);
        idle(100);
    }

    /** Moves the focus from one row's word field to another's, and lets the list reload. */
    private static void leave(RecyclerView list, int position, int next) {
        row(list, next).findViewById(R.id.etWord).requestFocus();
        // Fifty 20 ms steps give the save on focus change and the list's reload one simulated
        // second, in small slices.
        for (int i = 0; i < 50; i++) idle(20);
    }

    /** Long-presses a row and returns the titles of its context menu. */
    private static List<String> contextMenu(RecyclerView list, int position) {
        assertTrue(row(list, position).performLongClick());
        List<String> titles = new ArrayList<>();
        // menuItems looks up the latest dialog on each call, which is the context menu just opened
        // by the long press.
        for (int i = 0; i < menuItems().getAdapter().getCount(); i++) titles.add(menuItems().getAdapter().getItem(i).toString());
        return titles;
    }

    /** Taps the item at the index in the shown context menu. */
    private static void chooseMenuItem(int index) {
        // The click goes to the dialog's list at the given index, so the menu item's handler runs
        // as it does for a tap.
        menuItems().performItemClick(null, index, index);
        idle(100);
    }

    private static ListView menuItems() {
        // Context menus appear as framework android.app.AlertDialog, unlike the androidx
        // AlertDialog the settings dialogs use.
        return ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private static void clickPreference(MainActivity activity, String title) {
        // Only the preference rows laid out now are searched. A preference scrolled off is not
        // found, and every laid-out row whose title matches is clicked.
        RecyclerView prefs = ((SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingsFragment")).getListView();
        for (int i = 0; i < prefs.getChildCount(); i++) {
            TextView t = prefs.getChildAt(i).findViewById(android.R.id.title);
            if (t != null && title.contentEquals(t.getText())) prefs.getChildAt(i).performClick();
        }
        idle(100);
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(100);
    }

    /** The latest dialog's message, or null when it has none. */
    private static String message() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A message view that exists but is not VISIBLE counts as no message.
        return m == null || m.getVisibility() != View.VISIBLE ? null : m.getText().toString();
    }
}
