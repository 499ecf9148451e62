/*
 * Drives the reference screens of MainActivity through the navigation drawer under Robolectric and
 * checks what each one shows and keeps. Each test starts MainActivity through the TestSupport
 * helpers, picks a drawer item with choose, advances the main looper with idle or waitUntil, and
 * then reads views, adapters and shared preferences. The private helpers at the end find the
 * toolbar title, list rows, pager page views and the first-run dialog that is showing. shownDialog
 * and pageView idle or finish a pager update before they look, so callers need not do this first.
 * Preference keys such as "BOOL_FIRST_DIALOG_NLC" and "1_0" are the state shared between the app
 * and the assertions, so several tests set them before the activity starts.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** ЦБК, Теория, Списки слов, Информация and Справка, run through the drawer as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceScreensTest {

    @Test
    public void nlcKeepsWhatIsTypedAndShowsItAgain() throws Exception {
        // Setting the first-run flag to false before start keeps the ЦБК dialog from covering the
        // list. The dialog test below shows that it appears while the flag is unset.
        prefs().edit().putBoolean("BOOL_FIRST_DIALOG_NLC", false).commit();
        MainActivity activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_nlc);
        assertEquals("ЦБК", title(activity));
        RecyclerView list = activity.findViewById(R.id.recyclerViewNLC);
        // The ЦБК list always has ten rows, and the loop checks that row i shows i in its number
        // field.
        assertEquals(10, list.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            // The row is scrolled to and the looper idled so that RecyclerView lays it out and
            // binds it. findViewHolderForAdapterPosition, used by row, returns null for a position
            // that is not laid out.
            list.scrollToPosition(i);
            idle(10);
            assertEquals(String.valueOf(i), row(list, i).numberInput.getText().toString());
        }
        list.scrollToPosition(0);
        idle(10);
        // Each letter is stored under its slot and row position: the first letter of row 0 goes to
        // "1_0", the second to "2_0", and the first letter of row 3 to "1_3".
        type(row(list, 0).letterOneInput, "Н");
        type(row(list, 0).letterTwoInput, "М");
        type(row(list, 3).letterOneInput, "Т");
        assertEquals("Н", prefs().getString("1_0", null));
        assertEquals("М", prefs().getString("2_0", null));
        assertEquals("Т", prefs().getString("1_3", null));

        // Switching to Информация and back rebuilds the ЦБК list. The letters read next must
        // therefore survive that switch and cannot come from the old row views.
        choose(activity, R.id.nav_info);
        choose(activity, R.id.nav_nlc);
        list = activity.findViewById(R.id.recyclerViewNLC);
        assertEquals("Н", row(list, 0).letterOneInput.getText().toString());
        assertEquals("М", row(list, 0).letterTwoInput.getText().toString());
        assertEquals("Т", row(list, 3).letterOneInput.getText().toString());
        // Row 1 was never typed into, so its field must be empty. A letter leaking into a reused
        // row would show up here.
        assertEquals("", row(list, 1).letterOneInput.getText().toString());
    }

    /**
     * Runs with the land qualifier. Row 0 is focused, scrolled away to row 9 and back, and then
     * typed into. The letter must reach only the preference of the row whose field has focus.
     */
    @Test
    @Config(qualifiers = "land")
    public void nlcTypingAfterScrollingBackGoesToTheFocusedRow() throws Exception {
        prefs().edit().putBoolean("BOOL_FIRST_DIALOG_NLC", false).commit();
        MainActivity activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_nlc);
        RecyclerView list = activity.findViewById(R.id.recyclerViewNLC);
        // requestFocus must succeed here, or the later hasFocus check would prove nothing about
        // focus surviving the scroll.
        assertTrue(row(list, 0).letterOneInput.requestFocus());
        list.scrollToPosition(9);
        idle(10);
        list.scrollToPosition(0);
        idle(10);
        EditText field = row(list, 0).letterOneInput;
        assertTrue(field.hasFocus());
        // append edits the focused field directly, as the keyboard would, without requesting focus
        // again the way type does.
        field.append("Н");
        idle(10);
        assertEquals("Н", prefs().getString("1_0", null));
        // The default is "", so for rows 1 to 9 the "1_" key must be either absent or empty. Only
        // row 0 got the letter.
        for (int i = 1; i < 10; i++) assertEquals("", prefs().getString("1_" + i, ""));
    }

    @Test
    public void nlcFirstRunDialogComesUntilItsBoxIsTicked() throws Exception {
        // No preference is set before this start, so the first visit to ЦБК is expected to bring
        // the first-run dialog.
        MainActivity activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_nlc);
        MyDialogFragment dialog = shownDialog(activity);
        assertNotNull(dialog);
        View view = dialog.getView();
        assertEquals("ЦБК", ((TextView) view.findViewById(R.id.textViewSubTitileFirstDialog)).getText().toString());
        CheckBox box = view.findViewById(R.id.checkBoxRunFirstDialog);
        assertEquals(View.VISIBLE, box.getVisibility());
        Button go = view.findViewById(R.id.positiveButtonFirstDialog);
        assertEquals("Продолжить", go.getText().toString());
        // Continue is pressed with the box unticked.
        go.performClick();
        idle(500);
        assertNull(shownDialog(activity));
        // The read uses true as its default, so the assertion passes whether the flag is stored as
        // true or not stored at all. Either way the dialog must return on the next visit.
        assertTrue(prefs().getBoolean("BOOL_FIRST_DIALOG_NLC", true));

        choose(activity, R.id.nav_info);
        choose(activity, R.id.nav_nlc);
        dialog = shownDialog(activity);
        assertNotNull(dialog);
        ((CheckBox) dialog.getView().findViewById(R.id.checkBoxRunFirstDialog)).performClick();
        // The box was ticked just before, so Continue now stores false, and the third visit below
        // must show no dialog.
        dialog.getView().findViewById(R.id.positiveButtonFirstDialog).performClick();
        idle(500);
        assertFalse(prefs().getBoolean("BOOL_FIRST_DIALOG_NLC", true));

        choose(activity, R.id.nav_info);
        choose(activity, R.id.nav_nlc);
        assertNull(shownDialog(activity));
    }

    @Test
    public void theoryShowsFivePagesOfHtmlWithLinks() throws Exception {
        MainActivity activity = startMainWithoutFirstDialog();
        String[] titles = {"Введение", "ЦБК", "СЧС", "Как запоминать слова?", "Как запоминать числа?"};
        // The screen is checked in two rounds. Leaving for Информация at the end of each round
        // makes the second round run on a rebuilt pager.
        for (int round = 0; round < 2; round++) {
            choose(activity, R.id.nav_theory);
            assertEquals("Теория", title(activity));
            ViewPager pager = activity.findViewById(R.id.viewPagerTheory);
            PagerAdapter adapter = pager.getAdapter();
            assertEquals(5, adapter.getCount());
            for (int i = 0; i < 5; i++) {
                assertEquals(titles[i], adapter.getPageTitle(i).toString());
                pager.setCurrentItem(i, false);
                idle(10);
                View page = pageView(pager, i);
                ProgressBar progress = page.findViewById(R.id.progressBarTheory);
                TextView text1 = page.findViewById(R.id.tvTheoryText1);
                // Only page 0 is checked while still loading: its progress bar shows and its first
                // text is empty. Other pages may already be loaded by the time they are selected.
                if (i == 0) assertEquals(View.VISIBLE, progress.getVisibility());
                if (i == 0) assertEquals(0, text1.length());
                // waitUntil keeps running the looper until the progress bar hides. After that the
                // page text must contain the page's own title.
                waitUntil(() -> progress.getVisibility() != View.VISIBLE);
                assertTrue(text1.getText().toString().contains(titles[i]));
                TextView text2 = page.findViewById(R.id.tvTheoryText2);
                TextView text3 = page.findViewById(R.id.tvTheoryText3);
                // Only the page at index 2, titled СЧС, uses the second and third text views. The
                // other pages keep them GONE.
                assertEquals(i == 2 ? View.VISIBLE : View.GONE, text2.getVisibility());
                assertEquals(i == 2 ? View.VISIBLE : View.GONE, text3.getVisibility());
                // The links are in the third text view on the СЧС page and in the first elsewhere.
                // LinkMovementMethod together with at least one URLSpan is what makes them
                // tappable.
                TextView linked = i == 2 ? text3 : text1;
                assertTrue(linked.getMovementMethod() instanceof LinkMovementMethod);
                assertTrue(((Spanned) linked.getText()).getSpans(0, linked.length(), URLSpan.class).length > 0);
                if (i == 2) assertTrue(text2.getText().toString().contains("10 — конь"));
            }
            choose(activity, R.id.nav_info);
        }
    }

    @Test
    public void wordListsShowTheirPresetWordsAndCountWhileDragged() throws Exception {
        MainActivity activity = startMainWithoutFirstDialog();
        String[] titles = {"Простые", "Глаголы", "Абстрактные", "Наречия"};
        // The resource arrays are in the same order as the tab titles, so the array at index i
        // holds the words of page i.
        int[] arrays = {R.array.simple_word, R.array.rand_word, R.array.abstract_word, R.array.adverb_word};
        for (int round = 0; round < 2; round++) {
            choose(activity, R.id.nav_listwords);
            assertEquals("Списки слов", title(activity));
            ViewPager pager = activity.findViewById(R.id.viewPagerListWords);
            assertEquals(4, pager.getAdapter().getCount());
            for (int i = 0; i < 4; i++) {
                assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
                pager.setCurrentItem(i, false);
                idle(10);
                String[] words = activity.getResources().getStringArray(arrays[i]);
                RecyclerView list = pageView(pager, i).findViewById(R.id.recyclerViewShowWords);
                // The list fills after the page view exists, so the test waits for a first child
                // before it compares counts.
                waitUntil(() -> list.getChildCount() > 0);
                assertEquals(words.length, list.getAdapter().getItemCount());
                // Each row view is a bare TextView, and the first row must show the first word of
                // the array.
                assertEquals(words[0], ((TextView) list.getChildAt(0)).getText().toString());
            }
            // Back leaves the word lists; idle 1000 lets that transaction finish before the second
            // round reopens the screen.
            activity.onBackPressed();
            idle(1000);
        }

        choose(activity, R.id.nav_listwords);
        ViewPager pager = activity.findViewById(R.id.viewPagerListWords);
        // Whichever page the pager shows on reopening is used; the drag check does not depend on
        // which list it is.
        View page = pageView(pager, pager.getCurrentItem());
        RecyclerView list = page.findViewById(R.id.recyclerViewShowWords);
        TextView counter = page.findViewById(R.id.tvCountWords);
        waitUntil(() -> list.getChildCount() > 0);
        // The counter stays INVISIBLE while the list is at rest.
        assertEquals(View.INVISIBLE, counter.getVisibility());
        // A drag is built from raw touches. DOWN goes 10 px above the bottom, then ten MOVE events
        // each go 30 px higher, 100 ms apart. That is 300 px upward in total, well past the touch
        // slop, so RecyclerView enters SCROLL_STATE_DRAGGING.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int s = 1; s <= 10; s++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 100, MotionEvent.ACTION_MOVE, x, y - s * 30, 0));
        }
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, list.getScrollState());
        assertEquals(View.VISIBLE, counter.getVisibility());
        // While dragging, the counter shows the 1-based position of the first visible row. For
        // example, first visible index 5 reads "6".
        assertEquals(String.valueOf(1 + ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager())
                .findFirstVisibleItemPosition()), counter.getText().toString());
        // The counter must not read "1", which proves the drag moved the list past its first row.
        assertFalse("1".equals(counter.getText().toString()));
        // UP comes at the last MOVE position, y minus 300. idle 3000 lets any fling stop, after
        // which the list is idle and the counter is hidden again.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 300, 0));
        idle(3000);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        assertEquals(View.INVISIBLE, counter.getVisibility());
    }

    @Test
    public void infoShowsVersionAndWordTotalAndOpensReference() throws Exception {
        MainActivity activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_info);
        assertEquals("Информация", title(activity));
        ListView list = activity.findViewById(R.id.listViewInfo);
        idle(10);
        // All four rows must be in the adapter and laid out as children, which subtitle relies on
        // when it reads rows by child index.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(4, list.getChildCount());
        // The expected total is the sum of the lengths of the four word arrays. Row 2 must show
        // exactly that sum.
        int total = 0;
        for (int id : new int[]{R.array.simple_word, R.array.rand_word, R.array.abstract_word, R.array.adverb_word}) {
            total += activity.getResources().getStringArray(id).length;
        }
        assertEquals("1.3.0", subtitle(list, 1));
        assertEquals("Всего слов: " + total, subtitle(list, 2));

        // Tapping the first row opens Справка on top of the list, which is then no longer shown.
        list.getChildAt(0).performClick();
        idle(1000);
        assertEquals("Справка", title(activity));
        TextView reference = activity.findViewById(R.id.textViewReference);
        assertTrue(reference.isShown());
        assertTrue(reference.getText().toString().startsWith("Справка"));
        assertFalse(list.isShown());

        // Back removes Справка completely, so its text view is gone, and the same list view is
        // shown again.
        activity.onBackPressed();
        idle(1000);
        assertEquals("Информация", title(activity));
        assertNull(activity.findViewById(R.id.textViewReference));
        assertTrue(list.isShown());
    }

    @Test
    public void nlcAndInfoShowTheirRowsOnceWhenTheirViewIsRebuilt() throws Exception {
        prefs().edit().putBoolean("BOOL_FIRST_DIALOG_NLC", false).commit();
        MainActivity activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_nlc);
        // The view is rebuilt while the fragment stays the same. The unchanged counts of 10 and 4
        // show that the rows are not added a second time when the view is recreated.
        rebuildView(activity, "NLCFragment");
        assertEquals(10, ((RecyclerView) activity.findViewById(R.id.recyclerViewNLC)).getAdapter().getItemCount());
        choose(activity, R.id.nav_info);
        rebuildView(activity, "InfoFragment");
        assertEquals(4, ((ListView) activity.findViewById(R.id.listViewInfo)).getAdapter().getCount());
    }

    /**
     * Detaching and then reattaching a fragment destroys its view and creates a new one on the
     * same instance. commitNow runs each step synchronously. The tag must be the one MainActivity
     * gave the fragment, because findFragmentByTag returns null for any other tag.
     */
    private static void rebuildView(MainActivity activity, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        idle(10);
    }

    @Test
    public void nlcFirstRunDialogWaitsWhileTheAppIsInTheBackground() throws Exception {
        // Unlike startMainWithoutFirstDialog, this start leaves the first-run dialog able to
        // appear.
        ActivityController<MainActivity> main = startController();
        MainActivity activity = main.get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_nlc, 0);
        // The activity is paused and stopped only once NLCFragment is resumed, so the dialog is
        // pending at that point.
        waitUntil(() -> WordMemorisingTest.isResumed(activity, "NLCFragment"));
        main.pause().stop();
        // shownDialog idles 500 ms before it looks. The dialog had that long to appear while
        // stopped and must not have.
        assertNull(shownDialog(activity));
        // After start and resume the pending dialog must show.
        main.start().resume();
        assertNotNull(shownDialog(activity));
    }

    @Test
    public void wordListPageClosesItsStoreWithItsViewAndOpensAnotherForTheNext() throws Exception {
        MainActivity activity = startMainWithoutFirstDialog();
        choose(activity, R.id.nav_listwords);
        ViewPager pager = activity.findViewById(R.id.viewPagerListWords);
        // instantiateItem returns the fragment for page 0. finishUpdate commits its transaction,
        // so the field read below belongs to a live page.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        pager.getAdapter().finishUpdate(pager);
        // The private simpleWords field is read through reflection to reach the store the page
        // opened.
        Field field = WordListFragment2.class.getDeclaredField("simpleWords");
        field.setAccessible(true);
        SimpleWordStore store = (SimpleWordStore) field.get(page);
        // Jumping three pages away puts page 0 outside the ViewPager's default offscreen limit of
        // one page, so its view is destroyed.
        pager.setCurrentItem(3, false);
        idle(100);
        assertNull(page.getView());
        // queryAll on the old store must throw IllegalStateException. If it returns normally, the
        // AssertionError fails the test.
        try {
            store.queryAll();
            throw new AssertionError("the store of the gone view is still open");
        } catch (IllegalStateException closed) {
            // closed with the view
        }
        // Back on page 0, a new view is made. Its list fills with the whole simple_word array,
        // which shows that the new view has a working store.
        pager.setCurrentItem(0, false);
        idle(100);
        RecyclerView list = pageView(pager, 0).findViewById(R.id.recyclerViewShowWords);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals(activity.getResources().getStringArray(R.array.simple_word).length, list.getAdapter().getItemCount());
    }

    private static String title(MainActivity activity) {
        // The screen title is read from the toolbar, which is where each screen sets it.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static String subtitle(ListView list, int row) {
        // Reads the second text of a row by child index. This only matches the adapter position
        // while every row is laid out.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvStringTwo)).getText().toString();
    }

    private static NlcAdapter.NlcViewHolder row(RecyclerView list, int position) {
        // The cast assumes the ЦБК adapter. Null comes back for any position that is not laid out
        // at the moment.
        return (NlcAdapter.NlcViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Types into a field as a user does: focus it, then the text changes. */
    private static void type(EditText field, String text) {
        // Focus comes first so that the text changes on the field a user would be typing into.
        // idle then lets posted work run.
        field.requestFocus();
        field.setText(text);
        idle(10);
    }

    /** The view of the pager page at the given position. */
    private static View pageView(ViewPager pager, int position) {
        // instantiateItem gives the existing fragment for the position or creates one.
        // finishUpdate commits any pending transaction so that getView is not null for a newly
        // made page.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        return page.getView();
    }

    private static MyDialogFragment shownDialog(MainActivity activity) {
        // The idle lets pending fragment transactions and posted show calls run before the search.
        // Callers need not idle first.
        idle(500);
        // Returns the first MyDialogFragment whose dialog exists and is showing. A dismissed
        // dialog or a fragment without a dialog counts as none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyDialogFragment && ((MyDialogFragment) f).getDialog() != null
                    && ((MyDialogFragment) f).getDialog().isShowing()) return (MyDialogFragment) f;
        }
        return null;
    }
}
