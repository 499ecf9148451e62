/*
 * Hosts a navigation drawer that swaps screens, keeping one VnlFragment in R.id.container and
 * replacing other screens into R.id.containerTwo, with back-stack entries named "VNLFragment" so
 * the list can be found again by its tag. currentFragment and currentFragmentTag track the visible
 * screen; the drawer handler, clearBackStack, getTopFragment and both back handlers read and
 * rewrite them. onCreate also counts launches, may ask for a rating, starts version loading and
 * sets a one-shot alarm, while onResume and onPause schedule and dismiss the first-run dialog held
 * in messageDialog.
 */
package com.vellator.myvnlfree;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;

/**
 * Implements VnlFragment.OnFragmentChangedListener through onFragmentChanged and
 * SettingsFragment.OnPreferenceActionListener through onPreferenceAction, so those fragments can
 * report back to this activity.
 */
public class MainActivity extends AppCompatActivity implements VnlFragment.OnFragmentChangedListener, SettingsFragment.OnPreferenceActionListener {

    // Fragment
    private final String TAG = "myLog";
    /**
     * Package-private because FirstDialogRunnable checks its lifecycle state; leaving the list
     * only hides it, and other screens go into a different container.
     */
    VnlFragment vnlFragment = null;
    /**
     * The screen currently shown. The drawer handler compares its class to choose between hiding
     * the list, returning to it, or replacing one other screen with another.
     */
    private Fragment currentFragment = null;
    /**
     * Written to the saved state and used by onCreate to find the current screen again; it is set
     * only by navigation, the back handlers and setCurrentFragmentTag, so before any navigation it
     * is null and onCreate falls back to the list.
     */
    private String currentFragmentTag = null;

    // Navigation
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    /**
     * Created once in onCreate and reattached by setNavigationMode when drawer mode is restored.
     */
    private ActionBarDrawerToggle drawerToggle;

    //Dialog
    MyDialogFragment messageDialog;
    /**
     * Stops the first-run dialog from being scheduled twice: set by showFirstRunDialog, cleared by
     * FirstDialogRunnable when the list is not ready or by FirstDialogClickListener after its
     * button is pressed.
     */
    boolean firstDialogShown = false;

    //Version
    private VersionChecker counter;

    // Preferences
    SharedPreferences prefs;

    // Back press listener
    private BackPressListener backListener;

    // Custom back button
    public interface BackPressListener {
        /**
         * Called by onBackPressed in place of its own drawer and back-stack handling while a
         * listener is set.
         */
        void onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("newMyLog", "MainActivity.onCreate");

        setContentView(R.layout.activity_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        // Aligns the toolbar icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        // Navigation
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Each menu item maps to a fragment class, a new instance with a screen number, and a tag;
        // the two store items open a page or dialog and return false, so they are not marked as
        // selected.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(final MenuItem menuItem) {
                        final Fragment newFragment;
                        final String newTag;
                        Fragment fragment = null;
                        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        Class fragmentClass = null;

                        // The numbers passed to newInstance match the cases in onFragmentChanged,
                        // e.g. 9 for the word-list screen checks group 2, item 1.
                        if (menuItem.getItemId() == R.id.nav_list) {
                            fragmentClass = VnlFragment.class;
                            fragment = VnlFragment.newInstance(menuItem.getTitle().toString(), 1);
                            newTag = "VNLFragment";
                        } else if (menuItem.getItemId() == R.id.nav_word) {
                            fragmentClass = WordFragment.class;
                            fragment = WordFragment.newInstance(menuItem.getTitle().toString(), 4);
                            newTag = "WordFragment";
                        } else if (menuItem.getItemId() == R.id.nav_nlc) {
                            fragmentClass = WordListFragment.class;
                            fragment = WordListFragment.newInstance(menuItem.getTitle().toString(), 2);
                            newTag = "NLCFragment";
                        } else if (menuItem.getItemId() == R.id.nav_number) {
                            fragmentClass = NumberFragment.class;
                            fragment = NumberFragment.newInstance(menuItem.getTitle().toString(), 5);
                            newTag = "NumberFragment";
                        } else if (menuItem.getItemId() == R.id.nav_theory) {
                            fragmentClass = TheoryFragment2.class;
                            fragment = TheoryFragment2.newInstance(menuItem.getTitle().toString(), 3);
                            newTag = "TheoryFragment";
                        } else if (menuItem.getItemId() == R.id.nav_listwords) {
                            fragmentClass = ListWordsFragment.class;
                            fragment = ListWordsFragment.newInstance(menuItem.getTitle().toString(), 9);
                            newTag = "ListWordsFragment";
                        } else if (menuItem.getItemId() == R.id.nav_statistics) {
                            fragmentClass = StatisticsFragment.class;
                            fragment = StatisticsFragment.newInstance(menuItem.getTitle().toString(), 10);
                            newTag = "Statistics";
                        } else if (menuItem.getItemId() == R.id.nav_manage) {
                            fragmentClass = SettingsFragment.class;
                            fragment = SettingsFragment.newInstance(menuItem.getTitle().toString(), 6);
                            newTag = "SettingsFragment";
                        } else if (menuItem.getItemId() == R.id.nav_info) {
                            fragmentClass = InfoFragment.class;
                            fragment = InfoFragment.newInstance(menuItem.getTitle().toString(), 7);
                            newTag = "InfoFragment";
                        } else if (menuItem.getItemId() == R.id.nav_appraise) {
                            openRatingPage();
                            return false;
                        } else if (menuItem.getItemId() == R.id.nav_vnl_pro) {
                            showVnlProDialog();
                            return false;
                        } else newTag = "";

                        newFragment = fragment;
                        // Any exception below is only logged, and the item is still reported as
                        // selected by the return true at the end.
                        try {
                            // Choosing the screen already shown only closes the drawer; the
                            // transaction is never committed.
                            if (currentFragment.getClass() == fragmentClass) {
                                drawerLayout.closeDrawer(GravityCompat.START);
                                return true;
                            } else if (currentFragment.getClass() == VnlFragment.class) {
                                transaction.hide(vnlFragment);

                                transaction.addToBackStack("VNLFragment");
                                transaction.replace(R.id.containerTwo, newFragment, newTag);

                                setTitle(menuItem.getTitle());
                            } else if (newFragment.getClass() == VnlFragment.class) {
                                Log.d(TAG, "InVnl " + newTag);

                                transaction.remove(currentFragment);
                                clearBackStack(1);
                                transaction.remove(currentFragment);

                                drawerLayout.closeDrawer(GravityCompat.START);

                                // This runnable commits the transaction itself, which is why the
                                // shared delayed commit below skips VnlFragment targets;
                                // clearBackStack(0) then empties the stack, and vnlFragment takes
                                // whatever currentFragment holds when it runs.
                                drawerLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        transaction.commit();
                                        clearBackStack(0);
                                        vnlFragment = (VnlFragment) currentFragment;
                                        setTitle(menuItem.getTitle());
                                    }
                                }, 300);
                            } else {
                                Log.d(TAG, "OpenFrag " + newTag);
                                // Switching between two non-list screens replaces the content and
                                // keeps only the first back-stack entry, the one pushed when the
                                // list was left.
                                transaction.replace(R.id.containerTwo, newFragment, newTag);
                                clearBackStack(1);
                            }
                            // The tracking fields change at once, before the delayed commit has
                            // run.
                            currentFragmentTag = newTag;
                            currentFragment = fragment;

                            // Commits wait 300 ms, while closeDrawer below starts immediately.
                            if (newFragment.getClass() != VnlFragment.class) {
                                drawerLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        transaction.commit();
                                    }
                                }, 300);
                            }

                            drawerLayout.closeDrawer(GravityCompat.START);
                        } catch (Exception exception) {
                            Log.d(TAG, "NotFragment");
                        }
                        return true;
                    }
                });

        // Used only to add the list fragment on a fresh start.
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (savedInstanceState != null) {
            // The saved tag is the currentFragmentTag written in onSaveInstanceState.
            String tagCurrentFragment = savedInstanceState.getString("TAG_CURRENT_FRAGMENT", null);
            currentFragment = getSupportFragmentManager().findFragmentByTag(tagCurrentFragment);
        }

        if (currentFragment == null) {
            Log.d(TAG, "MainActivity.OnCreate.currentFragment == null");

            if (vnlFragment == null) {

                // After recreation the fragment manager restores the fragment tagged
                // "VNLFragment", so this lookup finds it and no second list is added; only a first
                // start creates and commits a new one.
                vnlFragment = (VnlFragment) getSupportFragmentManager().findFragmentByTag("VNLFragment");
                if (vnlFragment == null) {
                    vnlFragment = VnlFragment.newInstance("СЧС", 1);
                    transaction.add(R.id.container, vnlFragment, "VNLFragment");
                    transaction.commit();
                }
            }

            currentFragment = vnlFragment;
        } else {
            Log.d(TAG, "MainActivity.OnCreate.currentFragment != null");

            if (currentFragment.getClass() == VnlFragment.class) {
                vnlFragment = (VnlFragment) currentFragment;
            } else {
                // When another screen was current, the list is looked up by its tag; a null result
                // is only logged and leaves vnlFragment null.
                vnlFragment = (VnlFragment) getSupportFragmentManager().findFragmentByTag("VNLFragment");
                if (vnlFragment == null) {
                    Log.d(TAG, "VNL_FRAGMENT == null");
                }
            }
        }

        // Version
        initCounter();

        // Appraise
        int count = prefs.getInt(getString(R.string.INT_COUNT_RUN_APP), 0);
        // The launch counter grows on every onCreate, recreations included, and is read right
        // after by showAppraiseDialogIfNeeded.
        prefs.edit().putInt(getString(R.string.INT_COUNT_RUN_APP), ++count).commit();
        showAppraiseDialogIfNeeded();

        // Notification setting
        scheduleNotification();
    }

    @Override
    protected void onDestroy() {
        Log.d("newMyLog", "MainActivity.onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("newMyLog", "MainActivity.onPause");
        // Closes any dialog held in messageDialog when the activity pauses; the fragment and its
        // Dialog are both null-checked because either may not exist.
        if (messageDialog != null) {
            Dialog dialog;
            if ((dialog = messageDialog.getDialog()) != null) {
                dialog.dismiss();
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stays true until the first-run dialog's button has been pressed once. It is passed on as
        // openDrawerAfter.
        boolean firstDialog = !prefs.getBoolean(getString(R.string.BOOL_FIRST_RUN_APP), false);
        // showFirstRunDialog decides whether anything is shown; this only passes whether the
        // drawer should open afterwards.
        showFirstRunDialog(firstDialog);
        Log.d("newMyLog", "MainActivity.onResume");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null if no navigation has happened, in which case onCreate falls back to the
        // list.
        outState.putString("TAG_CURRENT_FRAGMENT", currentFragmentTag);
    }

    /**
     * Considers the rating dialog only when neither IS_APPRAISE_OK nor IS_APPRAISE_NEVER is set
     * and the app has run at least 20 times or the store holds at least 30 items.
     */
    private void showAppraiseDialogIfNeeded() {
        if (!prefs.getBoolean(getString(R.string.IS_APPRAISE_OK), false) &&
                !prefs.getBoolean(getString(R.string.IS_APPRAISE_NEVER), false)) {
            int countRun = prefs.getInt(getString(R.string.INT_COUNT_RUN_APP), 0);
            int countItems = countStoredItems();
            if (countRun >= 20 || countItems >= 30) {
                // A "later" choice expires after more than 10 further runs: with INT_COUNT_RUN_APP
                // at 25 and a saved count of 12, 25 - 12 = 13 > 10, so IS_APPRAISE_LATER is
                // cleared; with a saved count of 20 it stays set.
                if (prefs.getBoolean(getString(R.string.IS_APPRAISE_LATER), false) &&
                        countRun - prefs.getInt(getString(R.string.INT_COUNT_RUN_APP_APPRAISE_LATER), 0) > 10) {
                    prefs.edit().putBoolean(getString(R.string.IS_APPRAISE_LATER), false).commit();
                }
                // OK and NEVER were already ruled out above, so only IS_APPRAISE_LATER can make
                // this true, and then the method returns whatever countItems is; the dialog
                // therefore appears only when that flag is unset or was just cleared.
                if (prefs.getBoolean(getString(R.string.IS_APPRAISE_OK), false) ||
                        prefs.getBoolean(getString(R.string.IS_APPRAISE_NEVER), false) ||
                        prefs.getBoolean(getString(R.string.IS_APPRAISE_LATER), false)) {
                    if (countItems <= 30 || prefs.getBoolean(getString(R.string.IS_APPRAISE_LATER), false))
                        return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                        .setTitle("Вам нравится приложение?")
                        .setMessage(R.string.textAppraiseDialog)
                        .setPositiveButton("Оценить", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                openRatingPage();
                                prefs.edit().putBoolean(getString(R.string.IS_APPRAISE_OK), true).commit();
                            }
                        })
                        .setNegativeButton("Напомнить позже", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves the run count at which the user postponed, the baseline
                                // for the 10-run check above.
                                prefs.edit().putBoolean(getString(R.string.IS_APPRAISE_LATER), true).commit();
                                prefs.edit().putInt(getString(R.string.INT_COUNT_RUN_APP_APPRAISE_LATER),
                                        prefs.getInt(getString(R.string.INT_COUNT_RUN_APP), 0)).commit();
                            }
                        })
                        .setNeutralButton("Мне не нравится приложение", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Once set, the first check fails on every later launch, so the
                                // dialog is not offered again.
                                prefs.edit().putBoolean(getString(R.string.IS_APPRAISE_NEVER), true).commit();

                            }
                        });
                builder.show();
            }
        }
    }

    /**
     * Unchecks every item by position, so it relies on the menu having at least three top-level
     * items whose submenus hold at least 3, 2 and 6 entries.
     */
    private void clearMenuChecks() {
        navigationView.getMenu().getItem(0).getSubMenu().getItem(0).setChecked(false);
        navigationView.getMenu().getItem(0).getSubMenu().getItem(1).setChecked(false);
        navigationView.getMenu().getItem(0).getSubMenu().getItem(2).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(0).setChecked(false);
        navigationView.getMenu().getItem(1).getSubMenu().getItem(1).setChecked(false);
        navigationView.getMenu().getItem(2).getSubMenu().getItem(0).setChecked(false);
        navigationView.getMenu().getItem(2).getSubMenu().getItem(1).setChecked(false);
        navigationView.getMenu().getItem(2).getSubMenu().getItem(2).setChecked(false);
        navigationView.getMenu().getItem(2).getSubMenu().getItem(3).setChecked(false);
        navigationView.getMenu().getItem(2).getSubMenu().getItem(4).setChecked(false);
        navigationView.getMenu().getItem(2).getSubMenu().getItem(5).setChecked(false);
    }

    /**
     * Until this runs in onCreate, getServerWordCount returns -1.
     */
    private void initCounter() {
        counter = new VersionChecker(this);
        counter.loadVersion();
    }

    /**
     * Opens this app's store page 200 ms later; if no activity handles the market: scheme,
     * startActivity throws and the https page is opened instead.
     */
    private void openRatingPage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        }, 200);
    }

    /**
     * Runs on every onCreate; each call cancels the matching alarm and sets a one-shot RTC_WAKEUP
     * alarm 5000 ms from now that broadcasts to NotificationDownloader. Exceptions are printed and
     * otherwise ignored.
     */
    private void scheduleNotification() {
        try {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, NotificationDownloader.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            alarmMgr.cancel(alarmIntent);

            alarmMgr.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + 5000, alarmIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns what the VersionChecker built in initCounter reports from getVersion, or -1 if
     * initCounter has not run.
     */
    public int getServerWordCount() {
        if (counter != null) {
            return counter.getVersion();
        } else {
            return -1;
        }

    }

    private void showVnlProDialog() {
        // Replaces messageDialog, so onPause dismisses this dialog too; the HTML message uses the
        // list-separator flag on API 24 (N) and later and the one-argument fromHtml below that.
        messageDialog = new MyDialogFragment();
        messageDialog.setTitleText("СЧС PRO");
        Spanned sp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sp = Html.fromHtml(getString(R.string.messageClickVNLPRO), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
        } else {
            sp = Html.fromHtml(getString(R.string.messageClickVNLPRO));
        }
        messageDialog.setMessage(sp);
        messageDialog.setPositiveButton("Перейти на Google Play", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVnlProPage();
                Dialog dialog = messageDialog.getDialog();
                if (dialog != null) dialog.cancel();
            }
        });
        messageDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Same delayed market-then-https flow as openRatingPage, but for a fixed package name instead
     * of this app's.
     */
    private void openVnlProPage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String appPackageName = "com.vellator.myvnlpro";
                try {
                    getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        }, 200);
    }

    /**
     * Schedules FirstDialogRunnable 1000 ms later only if BOOL_FIRST_DIALOG_VNL is still true (its
     * default) and no run is pending; firstDialogShown is set at once, so another onResume within
     * that second does nothing.
     */
    public void showFirstRunDialog(boolean openDrawerAfter) {
        if (prefs.getBoolean(getString(R.string.BOOL_FIRST_DIALOG_VNL), true) && !firstDialogShown) {
            firstDialogShown = true;
            FirstDialogRunnable runnable = new FirstDialogRunnable(this, openDrawerAfter);
            new Handler().postDelayed(runnable, 1000);
        }
    }

    @Override
    public void onPreferenceAction(int keyId) {
        // Only the delete-list preference triggers a reload of the list; other keys are ignored.
        if (keyId == R.string.keyScreenDeleteVNL) {
            vnlFragment.reloadData();
        }
    }

    /**
     * Passing null restores the default back handling in onBackPressed.
     */
    public void setBackPressListener(BackPressListener listener) {
        this.backListener = listener;
    }

    @Override
    public void onBackPressed() {
        // With a listener set, neither the drawer nor the back stack is touched here; navigateBack
        // offers the default steps without this check.
        if (backListener != null) {
            backListener.onBack();
        } else {
            Log.d("lg", "MainActivity.onBackPressed");
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if (currentFragment != null) {
                    Log.d("lg", "MainActivity.onBackPressed.CurrentFragment != null. remove");
                    Log.d("lg", "MainActivity.onBackPressed.currentFragment.getTag = " + currentFragment.getTag());
                    Log.d("lg", "MainActivity.onBackPressed.tagCurrentFragment = " + currentFragmentTag);
                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(currentFragment);
                    transaction.commit();
                    currentFragment = getTopFragment();
                    // If the top entry's name matches no fragment, the removal is still committed
                    // but nothing is popped.
                    if (currentFragment != null) {
                        Log.d("lg", "MainActivity.onBackPressed.CurrentFragment != null");
                        currentFragmentTag = currentFragment.getTag();
                        getSupportFragmentManager().popBackStack();
                        Log.d("lg", "MainActivity.onBackPressed.tagCurrentFragment = " + currentFragmentTag);
                    } else {
                        return;
                    }
                    if (currentFragment.getClass() == VnlFragment.class) {
                        onFragmentChanged(getString(R.string.vnl), 1);
                    }
                } else return;

            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onFragmentChanged(String title, int numberScreen) {
        // Screens map to positions: 1 to 3 to group 0 items 0 to 2, 4 and 5 to group 1 items 0 and
        // 1, and 10, 9, 6, 7 to group 2 items 0 to 3; any other number leaves every item
        // unchecked, though the title is still set.
        clearMenuChecks();
        switch (numberScreen) {
            case 1:
                navigationView.getMenu().getItem(0).getSubMenu().getItem(0).setChecked(true);
                break;
            case 2:
                navigationView.getMenu().getItem(0).getSubMenu().getItem(1).setChecked(true);
                break;
            case 3:
                navigationView.getMenu().getItem(0).getSubMenu().getItem(2).setChecked(true);
                break;
            case 4:
                navigationView.getMenu().getItem(1).getSubMenu().getItem(0).setChecked(true);
                break;
            case 5:
                navigationView.getMenu().getItem(1).getSubMenu().getItem(1).setChecked(true);
                break;
            case 6:
                navigationView.getMenu().getItem(2).getSubMenu().getItem(2).setChecked(true);
                break;
            case 7:
                navigationView.getMenu().getItem(2).getSubMenu().getItem(3).setChecked(true);
                break;
            case 9:
                navigationView.getMenu().getItem(2).getSubMenu().getItem(1).setChecked(true);
                break;
            case 10:
                navigationView.getMenu().getItem(2).getSubMenu().getItem(0).setChecked(true);
                break;
        }
        setTitle(title);
    }

    /**
     * Opens the drawer 500 ms later; FirstDialogClickListener calls this after the first-run
     * dialog when openDrawerAfter is true.
     */
    public void openDrawerDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(Gravity.LEFT, true);
            }
        }, 500);
    }

    /**
     * Changes only the tracking field; no transaction is started.
     */
    public void setCurrentFragmentTag(String id) {
        currentFragmentTag = id;
    }

    /**
     * Like setCurrentFragmentTag, this changes only the tracking field and starts no transaction.
     */
    public void setCurrentFragment(Fragment fr) {
        Log.d("newMyLog", "MainActivity.setCurrentFragment");
        currentFragment = fr;
        Log.d(TAG, "setCurrentFr");
    }

    /**
     * Pops count - i entries, leaving i: with 3 entries and i = 1 the loop runs for j = 3 and j =
     * 2. Each pass removes currentFragment in its own transaction, moves currentFragment to the
     * fragment named by the top entry, and requests a pop.
     */
    public void clearBackStack(int i) {
        Log.d("newMyLog", "MainActivity.clearBackStack");
        int count = getSupportFragmentManager().getBackStackEntryCount();

        for (int j = count; j > i; j--) {
            if (currentFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(currentFragment);
                transaction.commit();
                Log.d(TAG, "CurrentFragment" + currentFragment.getTag());
            }
            currentFragment = getTopFragment();
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Same steps as the default branch of onBackPressed, but without checking backListener, so it
     * can be called while a listener is installed.
     */
    public void navigateBack() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (currentFragment != null) {
                Log.d("lg", "MainActivity.onBackPressed.CurrentFragment != null. remove");
                Log.d("lg", "MainActivity.onBackPressed.currentFragment.getTag = " + currentFragment.getTag());
                Log.d("lg", "MainActivity.onBackPressed.tagCurrentFragment = " + currentFragmentTag);
                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(currentFragment);
                transaction.commit();
                currentFragment = getTopFragment();
                if (currentFragment != null) {
                    Log.d("lg", "MainActivity.onBackPressed.CurrentFragment != null");
                    currentFragmentTag = currentFragment.getTag();
                    getSupportFragmentManager().popBackStack();
                    Log.d("lg", "MainActivity.onBackPressed.tagCurrentFragment = " + currentFragmentTag);
                } else {
                    return;
                }
                if (currentFragment.getClass() == VnlFragment.class) {
                    onFragmentChanged(getString(R.string.vnl), 1);
                }
            } else return;

        } else {
            super.onBackPressed();
        }
    }

    /**
     * When drawerMode is false the drawer is locked closed and the navigation button calls
     * onClickListener. When true the toggle is reattached, the drawer is unlocked and the button
     * opens it.
     */
    @SuppressLint("RestrictedApi")
    public void setNavigationMode(boolean drawerMode, View.OnClickListener onClickListener) {
        // The up arrow shows only when the drawer is not in use.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!drawerMode);
        getSupportActionBar().setHomeButtonEnabled(!drawerMode);
        if (!drawerMode) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toolbar.setNavigationOnClickListener(onClickListener);
        } else {
            // Reattaches the toggle and resyncs its icon before unlocking; the toolbar's click
            // handler is then replaced so the button opens the drawer directly.
            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.LEFT, true);
                }
            });
        }
    }

    /**
     * Looks up the fragment whose tag equals the name of the topmost back-stack entry; the drawer
     * handler names that entry "VNLFragment", the list's tag. Needs at least one entry, which
     * callers check first or guarantee through their loop bounds; returns null when no fragment
     * has that tag.
     */
    public Fragment getTopFragment() {
        Log.d("newMyLog", "MainActivity.getCurrentFragmentBackStack");
        int index = getSupportFragmentManager().getBackStackEntryCount();
        String tagTopFragment = getSupportFragmentManager().getBackStackEntryAt(index - 1).getName();
        Log.d(TAG, "TAG = " + tagTopFragment);
        if (getSupportFragmentManager().findFragmentByTag(tagTopFragment) == null) {
            Log.d(TAG, "currentFragment = null");
            return null;
        } else return getSupportFragmentManager().findFragmentByTag(tagTopFragment);
    }

    /**
     * Opens a MyWordStore, counts what getAllWords returns through countAndClose, and closes the
     * store; showAppraiseDialogIfNeeded calls it on every onCreate.
     */
    public int countStoredItems() {
        // Count stored items
        MyWordStore storeCounter = new MyWordStore(this);
        storeCounter.open();
        int itemsCount = MyWordStore.countAndClose(storeCounter.getAllWords());
        storeCounter.close();
        return itemsCount;
    }

}
