/*
 * Holds a fixed list of adverbs in an SQLite table seeded once from the adverb_word string array,
 * and records which of them are remembered. Call open() before any query, since it creates the
 * helper and the database handle; close() releases them. The remembered state is kept twice: a
 * flag in each row and a total in default SharedPreferences under
 * INT_AMOUNT_REMEMBERED_WORDS_ADVERB, which markAsRemembered and markAsNotRemembered update
 * together. getWordsFrom and getRememberedWordRange read the table through
 * getWordsOrderedByRemembered, so flagged rows occupy the first positions.
 */
package com.vellator.myvnlfree;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class AdverbWordStore {
    private final Context c;
    /**
     * Source of the remembered total; markAsRemembered compares it with the row count to decide
     * between flagging and resetting.
     */
    private SharedPreferences preferences;
    private AdverbDbHelper dbHelper;
    private SQLiteDatabase database;

    public AdverbWordStore(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        this.c = c;
    }

    /**
     * Sets every row's flag to 0 and the total to 0. Thread.run() is called directly, not start(),
     * so the work happens on the caller's thread before this returns.
     */
    private void resetRemembered() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Cursor cursor = getAllWords();
                int id;

                // Skips the loop for an empty table, where there is no first row to move to.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (true) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Each flagged row lowers the total by one here; the put after the loop
                        // sets it to 0 regardless of what remains.
                        markAsNotRemembered(id);
                        if (cursor.isLast()) break;
                        else cursor.moveToNext();
                    }
                }
                cursor.close();

                preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_ADVERB", 0).commit();
            }
        }).run();

    }

    /**
     * Returns the words from position range to the end, remembered rows first. With 5 rows, range
     * 5 returns an empty list; range 6 or -1 returns null.
     */
    public ArrayList<WordEntry> getWordsFrom(int range) {
        Cursor c = getWordsOrderedByRemembered();
        int size = c.getCount();

        if (range <= size && range >= 0) {

            ArrayList<WordEntry> array = new ArrayList<WordEntry>();
            c.moveToPosition(range);

            for (int i = range; i < size; i++) {
                String word = c.getString(c.getColumnIndex("word_adverb"));
                long id = c.getLong(c.getColumnIndex("_id"));
                // Entries get the same tag as in getRememberedWordRange.
                array.add(new WordEntry(word, id, 2));
                c.moveToNext();
            }
            c.close();
            return array;

        } else { c.close(); return null; }
    }

    /**
     * Returns positions fromIndex up to toIndex, exclusive, in remembered-first order, or null
     * when fromIndex is negative or above the clamped end. With 8 rows, 3 and 20 give positions 3
     * to 7.
     */
    public ArrayList<WordEntry> getRememberedWordRange(int fromIndex, int toIndex) {
        Cursor c = getWordsOrderedByRemembered();
        int size = c.getCount();
        /*If the second parameter is greater than the total number of records,
             we set the second parameter = total number of entries*/
        if (toIndex > size) toIndex = size;

        if ((fromIndex <= toIndex)
                & (fromIndex >= 0)) {

            ArrayList<WordEntry> array = new ArrayList<WordEntry>();
            c.moveToPosition(fromIndex);

            for (int i = fromIndex; i < toIndex; i++) {

                String word = c.getString(c.getColumnIndex("word_adverb"));
                long id = c.getLong(c.getColumnIndex("_id"));

                /*Each entry is assigned the value 2*/
                array.add(new WordEntry(word, id, 2));

                c.moveToNext();
            }
            c.close();
            return array;

        } else { c.close(); return null; }
    }

    public void close() {
        if (dbHelper != null) dbHelper.close();
    }

    /**
     * The preference total is lowered only when this row currently has remembered = 1, so a second
     * call for the same id changes only the row.
     */
    public void markAsNotRemembered(long id) {
        if (DatabaseUtils.queryNumEntries(database, "tabDataBaseWordAdwerb", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) > 0)
            preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_ADVERB", getRememberedCount() - 1).commit();
        ContentValues values = new ContentValues();
        values.put("remembered", 0);
        database.update("tabDataBaseWordAdwerb", values, "_id = " + id, null);
    }

    public Cursor getAllWords() {
        return database.query("tabDataBaseWordAdwerb", null, null, null, null, null, null);
    }

    /**
     * Flags the row while the total is below the table's row count; once the two are equal the
     * call resets every row and the total instead, and the given id is not flagged. With 10 rows
     * and a total of 10, the call leaves all rows at 0 and the total at 0.
     */
    public void markAsRemembered(long id) {

        if (getRememberedCount() < DatabaseUtils.queryNumEntries(database, "tabDataBaseWordAdwerb")) {

            // Only a row not yet remembered adds to the counter.
            if (DatabaseUtils.queryNumEntries(database, "tabDataBaseWordAdwerb", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) == 0)
                preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_ADVERB", getRememberedCount() + 1).commit();

            ContentValues values = new ContentValues();
            values.put("remembered", 1);
            database.update("tabDataBaseWordAdwerb", values, "_id = " + id, null);
        } else resetRemembered();
    }

    /**
     * NULL sorts lowest in SQLite, so DESC yields rows with remembered = 1 first, then 0, then
     * rows never marked, which start as NULL.
     */
    public Cursor getWordsOrderedByRemembered() {
        return database.query("tabDataBaseWordAdwerb", null, null, null, null, null, "remembered" +  " DESC");
    }

    public int getRememberedCount() {
        return preferences.getInt("INT_AMOUNT_REMEMBERED_WORDS_ADVERB", 0);
    }

    /**
     * Must precede every query, since database stays null until here; the first opening on a
     * device also runs onCreate and seeds the table.
     */
    public void open() {
        dbHelper = new AdverbDbHelper(
                c, "dataBaseWordAdwerb", null, 1);

        database = dbHelper.getWritableDatabase();

    }

    private class AdverbDbHelper extends SQLiteOpenHelper {

        public AdverbDbHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Creates the table and inserts each adverb lower-cased, leaving remembered and visible
         * NULL. Because the word column is unique and insert returns -1 on a conflict without
         * throwing, two items equal after lower-casing leave only the first row.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("create table " + "tabDataBaseWordAdwerb" + "("
                    + "_id" + " integer primary key autoincrement, "
                    + "word_adverb" + " text unique, "
                    + "remembered" + " integer, "
                    + "visible" + " integer )");

            String[] word = c.getResources().getStringArray(R.array.adverb_word);

            for (int i = 0; i < word.length; i++) {

                ContentValues values = new ContentValues();
                values.put("word_adverb", word[i].toLowerCase());
                db.insert("tabDataBaseWordAdwerb", null, values);

            }

        }

        /**
         * Empty, so a higher version in open() would keep the old table and rows unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion, int newVersion) {

        }
    }

}
