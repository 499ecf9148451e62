/*
 * Checks the start of the app under Robolectric: the splash and tutorial in HeadpieceActivity,
 * drawer navigation and Back in MainActivity, the first-run dialog, the appraise dialog, and the
 * links to store pages. Before each test, started activities must resolve to a registered
 * activity, and only an https handler is registered, so a test that expects a market link
 * registers that scheme itself. The tests go through real clicks and drawer choices and then
 * advance the looper with idle, settle or waitUntil. Started intents are read from Robolectric's
 * queue of started activities. The appraise tests set the launch count and store rows, then launch
 * MainActivity repeatedly through launchAppraise.
 */
package com.vellator.myvnlfree;

import static com.vellator.myvnlfree.TestSupport.choose;
import static com.vellator.myvnlfree.TestSupport.idle;
import static com.vellator.myvnlfree.TestSupport.prefs;
import static com.vellator.myvnlfree.TestSupport.startMainWithoutFirstDialog;
import static com.vellator.myvnlfree.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowViewGroup;

/** Issue 4: the splash and tutorial, drawer navigation and Back, the first-run and appraise dialogs, store links. */
@RunWith(RobolectricTestRunner.class)
public class StartNavigationTest {
    /**
     * Set by launchAppraise on each launch, so a test can still reach the MainActivity of its
     * latest launch.
     */
    private MainActivity launched;

    /** Robolectric's ViewAnimator shadow keeps a page index the real addView does not move: run the real code. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    @Before
    public void onlyBrowserAndStoreAsHosts() {
        // Started activities must resolve: https always, market: where a test adds it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only https resolves at first. A market intent made before addHost("market") would fail
        // to start.
        addHost("https");
    }

    @Test
    @Config(shadows = RealViewAnimator.class)
    public void firstLaunchShowsSplashThenTutorialUntilConfirmed() throws Exception {
        // The class-level RealViewAnimator shadow is needed so that ViewFlipper pages move as the
        // real code moves them.
        HeadpieceActivity headpiece = Robolectric.buildActivity(HeadpieceActivity.class).setup().get();
        View image = headpiece.findViewById(R.id.imageViewHeadpice);
        View title = headpiece.findViewById(R.id.textViewTitle);
        View subtitle = headpiece.findViewById(R.id.textViewSubTitle);
        Button next = headpiece.findViewById(R.id.buttonNext);
        Button prev = headpiece.findViewById(R.id.buttonPrev);
        ViewFlipper flipper = headpiece.findViewById(R.id.viewFlipper);
        float startY = image.getY();
        // For the first 2900 ms the splash holds still: the image stays where it started, and the
        // title and Next stay invisible.
        idle(2900);
        assertEquals(startY, image.getY(), 0f);
        assertEquals(View.INVISIBLE, title.getVisibility());
        assertEquals(View.INVISIBLE, next.getVisibility());
        // After the splash the image sits at y 20, the intro texts show, and Prev stays hidden on
        // the first page.
        waitUntil(() -> next.getVisibility() == View.VISIBLE);
        assertEquals(20f, image.getY(), 0f);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertSame(title, flipper.getCurrentView().findViewById(R.id.textViewTitle));

        String[] ask = headpiece.getResources().getStringArray(R.array.askLearning);
        String[] answer = headpiece.getResources().getStringArray(R.array.answer);
        // Next followed by Prev must return to the intro page, with Prev hidden again.
        tap(next, 500);
        tap(prev, 500);
        assertSame(title, flipper.getCurrentView().findViewById(R.id.textViewTitle));
        assertEquals(View.INVISIBLE, prev.getVisibility());
        // Page k of the tutorial shows ask[k] over answer[k]. Next reads Далее on every page
        // except the last, where it reads Завершить.
        for (int page = 0; page < ask.length; page++) {
            tap(next, 500);
            assertPage(flipper, ask[page], answer[page]);
            assertEquals(View.VISIBLE, prev.getVisibility());
            assertEquals(page == ask.length - 1 ? "Завершить" : "Далее", next.getText().toString());
        }
        tap(prev, 500);
        assertPage(flipper, ask[ask.length - 2], answer[ask.length - 2]);
        assertEquals("Далее", next.getText().toString());
        tap(next, 500);
        // Next on the last page opens the confirm dialog instead of moving on.
        tap(next, 100);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog. Nothing is started, the activity stays open,
        // and the last page stays shown.
        tap(confirm.getButton(AlertDialog.BUTTON_NEGATIVE), 100);
        assertFalse(confirm.isShowing());
        assertFalse(headpiece.isFinishing());
        assertNull(shadowOf(headpiece).getNextStartedActivity());
        assertPage(flipper, ask[ask.length - 1], answer[ask.length - 1]);

        tap(next, 100);
        // The positive button starts MainActivity and finishes HeadpieceActivity.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE), 100);
        assertStarted(headpiece, MainActivity.class);
        assertTrue(headpiece.isFinishing());
    }

    @Test
    public void drawerOpensEachScreenAndBackOrListReturns() throws Exception {
        MainActivity main = startMainWithoutFirstDialog();
        VnlFragment list = main.vnlFragment;
        assertOnList(main, list);

        // The three arrays line up by index. For example, nav_nlc opens WordListFragment titled
        // ЦБК, and nav_manage opens SettingsFragment titled Настройки.
        int[] items = {R.id.nav_nlc, R.id.nav_theory, R.id.nav_word, R.id.nav_number, R.id.nav_statistics,
                R.id.nav_listwords, R.id.nav_manage, R.id.nav_info};
        Class<?>[] screens = {WordListFragment.class, TheoryFragment2.class, WordFragment.class, NumberFragment.class,
                StatisticsFragment.class, ListWordsFragment.class, SettingsFragment.class, InfoFragment.class};
        // Screens that set their own longer title for their opening mode.
        String[] titles = {"ЦБК", "Теория", "Запоминание слов", "Тренировка СЧС", "Статистика", "Списки слов",
                "Настройки", "Информация"};
        // Each screen opens in containerTwo with exactly one back stack entry, and Back returns to
        // the list with nothing in containerTwo.
        for (int i = 0; i < items.length; i++) {
            choose(main, items[i]);
            assertOnScreen(main, items[i], screens[i], titles[i]);
            back(main);
            assertOnList(main, list);
        }

        // From screen to screen and back to the list through the drawer.
        choose(main, R.id.nav_nlc);
        // The ЦБК fragment is kept so that it can be checked as removed after the switch.
        Fragment nlc = main.getSupportFragmentManager().findFragmentById(R.id.containerTwo);
        // Going from one screen to another replaces the screen. ЦБК is no longer added, and the
        // back stack still holds one entry.
        choose(main, R.id.nav_theory);
        assertOnScreen(main, R.id.nav_theory, TheoryFragment2.class, "Теория");
        assertFalse(nlc.isAdded());
        Fragment theory = main.getSupportFragmentManager().findFragmentById(R.id.containerTwo);
        // Choosing the list item from a screen removes that screen and empties the back stack.
        choose(main, R.id.nav_list);
        assertOnList(main, list);
        assertFalse(theory.isAdded());

        // The shown screen again: only the drawer closes.
        choose(main, R.id.nav_info);
        Fragment info = main.getSupportFragmentManager().findFragmentById(R.id.containerTwo);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so only the closing slide needs settle.
        drawer.openDrawer(GravityCompat.START, false);
        // Choosing the screen already shown only closes the drawer. The fragment in containerTwo
        // stays the same instance.
        choose(main, R.id.nav_info);
        settle(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertSame(info, main.getSupportFragmentManager().findFragmentById(R.id.containerTwo));

        back(main);
        assertOnList(main, list);
        // Back on the list, with an empty back stack, finishes MainActivity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstRunDialogOpensDrawerOnceStaysAwayWhenTickedThenSplashSkipsTutorial() throws Exception {
        // Built normally, so the first-run dialog is not suppressed here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The dialog is delayed: none exists after 900 ms, and it shows by 1000 ms.
        idle(900);
        assertNull(main.messageDialog);
        idle(100);
        Dialog dialog = main.messageDialog.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("СЧС", text(dialog, R.id.textViewTitleFirtsFragment));
        assertEquals(main.getString(R.string.firstMessageVNL),
                text(dialog, R.id.textViewMessageFirstDialog));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.checkBoxRunFirstDialog).getVisibility());
        assertEquals("Продолжить", text(dialog, R.id.positiveButtonFirstDialog));
        // Continue with the box unticked closes the dialog. On this first run it also opens the
        // drawer.
        dialog.findViewById(R.id.positiveButtonFirstDialog).performClick();
        settle(drawer);
        assertFalse(dialog.isShowing());
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Unticked: back on the next resume, and no longer the first run, so the drawer stays as it is.
        drawer.closeDrawer(GravityCompat.START, false);
        // Pausing and resuming brings the dialog back because the box was unticked. This time the
        // drawer stays closed.
        controller.pause().resume();
        idle(1000);
        dialog = main.messageDialog.getDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.checkBoxRunFirstDialog)).setChecked(true);
        dialog.findViewById(R.id.positiveButtonFirstDialog).performClick();
        settle(drawer);
        assertFalse(dialog.isShowing());
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        MyDialogFragment last = main.messageDialog;
        controller.pause().resume();
        idle(3000);
        // After a further resume no new dialog fragment is made, and the last one is not showing.
        assertSame(last, main.messageDialog);
        assertFalse(last.getDialog() != null && last.getDialog().isShowing());

        // Once confirmed, a later launch goes from the splash straight to MainActivity.
        HeadpieceActivity headpiece = Robolectric.buildActivity(HeadpieceActivity.class).setup().get();
        // With the tutorial already confirmed, the splash alone runs. Nothing is started at 2900
        // ms, and MainActivity is started by 3000 ms.
        idle(2900);
        assertNull(shadowOf(headpiece).getNextStartedActivity());
        idle(100);
        assertStarted(headpiece, MainActivity.class);
        // Back during the splash opens nothing.
        headpiece = Robolectric.buildActivity(HeadpieceActivity.class).setup().get();
        idle(1000);
        // Back pressed one second into the splash stops it. Five more seconds pass with no
        // activity started.
        headpiece.onBackPressed();
        idle(5000);
        assertNull(shadowOf(headpiece).getNextStartedActivity());
    }

    @Test
    public void appraiseDialogAndDrawerLinksOpenTheStorePages() throws Exception {
        // Starting from 18 stored launches, the next launch brings no dialog and the one after
        // brings the appraise dialog.
        prefs().edit().putInt("INT_COUNT_RUN_APP", 18).commit();
        assertNull(launchAppraise());
        AlertDialog appraise = launchAppraise();
        assertEquals("Вам нравится приложение?", text(appraise, R.id.alertTitle));
        assertEquals(appraise.getContext().getString(R.string.textAppraiseDialog),
                text(appraise, android.R.id.message));
        // Only https is registered at this point, so the positive button opens the store page as a
        // web link. After that, the next launch shows no appraise dialog again.
        tap(appraise.getButton(AlertDialog.BUTTON_POSITIVE), 300);
        MainActivity main = launched;
        assertView(shadowOf(main).getNextStartedActivity(), "https://play.google.com/store/apps/details?id=com.vellator.myvnlfree");
        assertNull(launchAppraise());

        // Once market resolves, the drawer's appraise item opens the app's page through the market
        // scheme.
        addHost("market");
        choose(main, R.id.nav_appraise);
        assertView(shadowOf(main).getNextStartedActivity(), "market://details?id=com.vellator.myvnlfree");

        choose(main, R.id.nav_vnl_pro);
        Dialog pro = main.messageDialog.getDialog();
        assertEquals("СЧС PRO", text(pro, R.id.textViewTitleFirtsFragment));
        assertTrue(text(pro, R.id.textViewMessageFirstDialog)
                .startsWith("В версии PRO доступно:"));
        // The PRO dialog's button closes the dialog and opens the store page for the PRO package.
        tap(pro.findViewById(R.id.positiveButtonFirstDialog), 300);
        assertFalse(pro.isShowing());
        assertView(shadowOf(main).getNextStartedActivity(), "market://details?id=com.vellator.myvnlpro");
    }

    @Test
    public void appraiseRuleRowsLaterAndNever() throws Exception {
        // 30 stored rows bring the dialog before the 20th launch; 29 do not.
        storeRows(29);
        // 29 rows are not enough.
        assertNull(launchAppraise());
        // One more row makes 30, so the next launch shows the dialog, and its negative button is
        // tapped.
        storeRows(1);
        tap(launchAppraise().getButton(AlertDialog.BUTTON_NEGATIVE), 100);
        // After the negative button, a count of 11 brings no dialog on the next launch but brings
        // it on the one after.
        prefs().edit().putInt("INT_COUNT_RUN_APP", 11).commit();
        assertNull(launchAppraise());
        AlertDialog again = launchAppraise();
        assertNotNull(again);
        // After the neutral button, no dialog comes back even with the count set to 100.
        tap(again.getButton(AlertDialog.BUTTON_NEUTRAL), 100);
        prefs().edit().putInt("INT_COUNT_RUN_APP", 100).commit();
        assertNull(launchAppraise());
    }

    private static void tap(View view, long millis) {
        // Clicks the view, then runs the looper for the given time so its effects settle.
        view.performClick();
        idle(millis);
    }

    private static void back(MainActivity main) {
        // idle 1000 lets the back-stack pop and any drawer or title change finish before the state
        // is checked.
        main.onBackPressed();
        idle(1000);
    }

    private static String text(Dialog dialog, int id) {
        // Looks up the id in the dialog's decor view, which covers the AlertDialog title and
        // message ids as well as custom layout views.
        return text(dialog.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void assertPage(ViewFlipper flipper, String ask, String answer) {
        View page = flipper.getCurrentView();
        assertEquals(ask, text(page, R.id.tvTitle));
        assertEquals(answer, text(page, R.id.tvSubTitle));
    }

    private static void assertOnList(MainActivity main, VnlFragment list) {
        // On the list, the same VnlFragment must be visible, containerTwo must be empty with an
        // empty back stack, only nav_list must be checked, and the title must read СЧС.
        assertSame(list, main.vnlFragment);
        assertTrue(list.isVisible());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.containerTwo));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertOnlyChecked(main, R.id.nav_list);
        assertEquals("СЧС", main.getTitle().toString());
    }

    private static void assertOnScreen(MainActivity main, int item, Class<?> screen, String title) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.containerTwo);
        // The class must match exactly, so a subclass of the expected screen fails.
        assertSame(screen, shown.getClass());
        assertTrue(shown.isVisible());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertOnlyChecked(main, item);
        assertEquals(title, main.getTitle().toString());
    }

    private static void assertOnlyChecked(MainActivity main, int item) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Walks every top-level item's submenu, so each top-level item must have one. Only the
        // given item may be checked, and a failure names the title of the offending item.
        for (int group = 0; group < navigation.getMenu().size(); group++) {
            for (int i = 0; i < navigation.getMenu().getItem(group).getSubMenu().size(); i++) {
                android.view.MenuItem menuItem = navigation.getMenu().getItem(group).getSubMenu().getItem(i);
                assertEquals(menuItem.getTitle().toString(), menuItem.getItemId() == item, menuItem.isChecked());
            }
        }
    }

    /** Lets the drawer's slide run; Robolectric draws nothing, so its scroll is stepped here as drawing would. */
    private static void settle(DrawerLayout drawer) {
        // 100 steps of 16 ms cover about 1.6 s of slide. computeScroll moves the drawer on by one
        // step each time, as a drawn frame would.
        for (int i = 0; i < 100; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    /** Launches MainActivity again (kept in launched) and returns the appraise dialog it shows, or null. */
    private AlertDialog launchAppraise() throws Exception {
        // Comparing the latest dialog before and after the launch keeps a dialog left from an
        // earlier launch from being counted again.
        Dialog before = ShadowDialog.getLatestDialog();
        launched = startMainWithoutFirstDialog();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a new AlertDialog that is showing counts; anything else is treated as no appraise
        // dialog.
        if (latest == before || !(latest instanceof AlertDialog) || !latest.isShowing()) return null;
        return (AlertDialog) latest;
    }

    private static void storeRows(int count) {
        // A fresh MyWordStore is opened and closed per call, so rows from separate calls add up.
        // For example, 29 and then 1 give 30 rows.
        MyWordStore store = new MyWordStore(RuntimeEnvironment.getApplication());
        store.open();
        for (int i = 0; i < count; i++) store.insertWord("кот", 13);
        store.close();
    }

    private static void addHost(String scheme) {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers a dummy activity whose VIEW filter accepts the scheme, so that view intents
        // for it resolve while activity checks are on.
        ComponentName host = new ComponentName("org.example." + scheme, "org.example." + scheme + ".Host");
        packages.addActivityIfNotPresent(host);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(host, filter);
    }

    private static void assertStarted(HeadpieceActivity from, Class<?> activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity can be checked only once.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
    }

    private static void assertView(Intent started, String uri) {
        // Checks both the VIEW action and the exact URI string of the started intent.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getDataString());
    }
}
