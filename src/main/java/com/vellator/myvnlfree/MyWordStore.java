/*
 * Stores words that are inserted and edited with a number into table mytab of database mydb,
 * tracks which are remembered, and can rewrite each word so some of its consonants are upper-cased
 * according to that number. open() builds the helper and the writable database and sets the flag
 * that isOpen reports; every query method needs it first. The remembered total lives in default
 * SharedPreferences under INT_AMOUNT_REMEMBERED_WORDS_VNL and moves together with the row flag in
 * markAsRemembered and markAsNotRemembered. capitalizeAllWords runs capitalizeFirstLetters and
 * updateWordText over every row on a background thread, then clears a boolean preference. Two
 * Loader references are only stored and handed back.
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
import android.util.Log;

import java.util.ArrayList;

import androidx.loader.content.Loader;

public class MyWordStore {
    private final Context c;
    /**
     * True between open() and close(); isOpen reports it.
     */
    private boolean opened;
    /**
     * Holds the remembered total and the boolean that capitalizeAllWords clears.
     */
    private SharedPreferences preferences;
    private MyDbHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Kept only for callers through the setter and getter; nothing in this class calls the loader.
     */
    private Loader firstLoader;
    private Loader secondLoader;

    public MyWordStore(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        this.c = c;
    }

    /**
     * Matches only lower-case letters from a set of twenty consonants, so an upper-case letter
     * returns false; capitalizeFirstLetters lower-cases the word before calling this.
     */
    private boolean isCyrillicConsonant(char c) {

        boolean r = false;

        if (c == 'б') r = true;
        if (c == 'в') r = true;
        if (c == 'г') r = true;
        if (c == 'д') r = true;
        if (c == 'ж') r = true;
        if (c == 'з') r = true;
        if (c == 'к') r = true;
        if (c == 'л') r = true;
        if (c == 'м') r = true;
        if (c == 'н') r = true;
        if (c == 'п') r = true;
        if (c == 'р') r = true;
        if (c == 'с') r = true;
        if (c == 'т') r = true;
        if (c == 'ф') r = true;
        if (c == 'х') r = true;
        if (c == 'ц') r = true;
        if (c == 'ч') r = true;
        if (c == 'ш') r = true;
        if (c == 'щ') r = true;

        return r;
    }

    /*Number of decimal digits; 2 for zero or negative numbers*/
    private int digitCount(int i) {

        int count = 0;

        // Each division by 10 drops one digit: 305 becomes 30, 3, then 0, three steps, so 3.
        if (i > 0) {
            while (i != 0) {
                i /= 10;
                count++;
            }

        } else count = 2;

        return count;
    }

    /**
     * Clears every row's flag and sets the total to 0. The Runnable is passed to Thread.run(), so
     * it runs on the calling thread and is complete when this returns.
     */
    private void resetRememberedWords() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Cursor cursor = getAllWords();
                int id;

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (true) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Each flagged row lowers the total by one; the put after the loop then
                        // sets 0 whatever that left.
                        markAsNotRemembered(id);
                        if (cursor.isLast()) break;
                        else cursor.moveToNext();
                    }
                }
                cursor.close();

                preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_VNL", 0).commit();
            }
        }).run();

    }

    /**
     * Position is zero-based over the unordered query. The & operator evaluates all three tests,
     * and moveToPosition returns false for a position outside the cursor, so any such position
     * yields -1.
     */
    public int getIdAt(int position) {
        Cursor c = getAllWords();
        int id = (position >= 0
                & position < c.getCount()
                & c.moveToPosition(position))
                ? c.getInt(c.getColumnIndex("_id")) : -1;
        c.close();
        return id;
    }

    /**
     * Clamps toIndex to the row count and returns positions fromIndex up to toIndex, exclusive, in
     * remembered-first order, or null when fromIndex is past the clamped end. With 8 rows, 3 and
     * 20 give five entries, each tagged 4.
     */
    public ArrayList<WordEntry> getRememberedWordRange(int fromIndex, int toIndex) {
        Cursor c = getWordsOrderedByRemembered();
        int size = c.getCount();

        if (toIndex > size) toIndex = size;

        if (fromIndex <= toIndex & size >= 0) {

            ArrayList<WordEntry> array = new ArrayList<WordEntry>();
            c.moveToPosition(fromIndex);

            for (int i = fromIndex; i < toIndex; i++) {

                String word = c.getString(c.getColumnIndex("txt"));
                long id = c.getLong(c.getColumnIndex("_id"));

                array.add(new WordEntry(word, id, 4));

                c.moveToNext();
            }
            c.close();

            return array;

        } else { c.close(); return null; }
    }

    public void close() {
        // Cleared before the helper closes, so isOpen reports false from here on.
        opened = false;
        if (dbHelper != null) dbHelper.close();
    }

    /**
     * Removes the row with this _id; the remembered total in preferences is left as it was, even
     * when that row was flagged.
     */
    public void deleteWord(long id) {
        database.delete("mytab", "_id = " + id, null);
    }

    public void setFirstLoader(Loader firstLoader) {
        this.firstLoader = firstLoader;
    }

    /**
     * Only txt and number are set, so remembered starts NULL and the new row sorts after both
     * flagged and unflagged rows in getWordsOrderedByRemembered.
     */
    public void insertWord(String word, int number) {

        ContentValues values = new ContentValues();
        values.put("txt", word);
        values.put("number", number);

        database.insert("mytab", null, values);

    }

    /**
     * Overwrites txt and number of the row whose _id matches; an id that matches no row changes
     * nothing.
     */
    public void updateWordAndNumber(String word, int number, long id) {

        if (!Long.toString(id).equalsIgnoreCase("")) {
            word = word.trim();
        }

        ContentValues values = new ContentValues();
        values.put("txt", word);
        values.put("number", number);

        database.update("mytab", values, "_id = " + id, null);
    }

    /**
     * Changes only txt, leaving number and remembered untouched; capitalizeAllWords stores each
     * rewritten word through this.
     */
    public void updateWordText(String word, long id) {

        if (!Long.toString(id).equalsIgnoreCase("")) {
            word = word.trim();
        }

        ContentValues values = new ContentValues();
        values.put("txt", word);

        database.update("mytab", values, "_id = " + id, null);
    }

    /*Upper-cases the first consonants of the word, as many as the number has digits*/
    public String capitalizeFirstLetters(String word, int number) {

        // For "Собака" and 42 the limit is 2: the lower-cased "собака" gets с and б raised, the
        // vowel о is skipped, and к stays lower because the counter has reached 2, giving
        // "СоБака". A number of 0 also allows two letters, and a null word returns null.
        if (word != null) {

            int capitalizedLettersLimit = digitCount(number);
            int counter = 0;

            word = word.toLowerCase();

            char wordArray[] = word.toCharArray();

            for (int i = 0; i < word.length(); i++) {

                if (isCyrillicConsonant(wordArray[i]) & counter < capitalizedLettersLimit) {
                    wordArray[i] = String.valueOf(wordArray[i]).toUpperCase().charAt(0);
                    counter++;
                }

            }
            return String.valueOf(wordArray);
        } else return null;
    }

    /**
     * Returns positions range to the end in remembered-first order, each entry tagged 4. With 5
     * rows, range 5 gives an empty list and 6 or -1 gives null.
     */
    public ArrayList<WordEntry> getWordsFrom(int range) {
        Cursor c = getWordsOrderedByRemembered();
        int size = c.getCount();

        if (range <= size && range >= 0) {

            ArrayList<WordEntry> array = new ArrayList<WordEntry>();
            c.moveToPosition(range);

            for (int i = range; i < size; i++) {

                String word = c.getString(c.getColumnIndex("txt"));
                long id = c.getLong(c.getColumnIndex("_id"));

                array.add(new WordEntry(word, id, 4));

                c.moveToNext();
            }
            c.close();
            return array;

        } else { c.close(); return null; }
    }

    /**
     * Deletes rows one at a time through deleteWord. Thread.run() is called directly, so the table
     * is empty when this returns; the remembered total is not reset here.
     */
    public void deleteAllWords() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = getAllWords();
                int id;

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (true) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        deleteWord(id);
                        if (cursor.isLast()) break;
                        else cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        }).run();
    }

    /**
     * The total drops only if this row is flagged now, so repeated calls for one id lower it once.
     */
    public void markAsNotRemembered(long id) {
        if (DatabaseUtils.queryNumEntries(database, "mytab", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) > 0)
            preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_VNL", getRememberedCount() - 1).commit();
        ContentValues values = new ContentValues();
        values.put("remembered", 0);
        database.update("mytab", values, "_id = " + id, null);
    }

    public void setSecondLoader(Loader secondLoader) {
        this.secondLoader = secondLoader;
    }

    public Cursor getAllWords() {
        return database.query("mytab", null, null, null, null, null, null);
    }

    /**
     * Rows of a cursor that is read only for its count, such as any store's getAllWords. The
     * cursor is closed here.
     */
    public static int countAndClose(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Position is one-based, unlike getIdAt: 1 reads the first row, while 0 or anything above the
     * row count returns null.
     */
    public String getWordAt(int position) {
        Cursor c = getAllWords();
        if (position - 1 >= 0
                & (position - 1 < c.getCount())) {
            c.moveToPosition(position - 1);
            String word = c.getString(c.getColumnIndex("txt"));
            c.close();
            return word;
        } else { c.close(); return null; }

    }

    /**
     * Flags the row while the total is below the row count of mytab; once they are equal the call
     * resets every row and the total instead, and this id stays unflagged. With 10 rows and a
     * total of 10, the call leaves all rows at 0.
     */
    public void markAsRemembered(long id) {
        if (getRememberedCount() < DatabaseUtils.queryNumEntries(database, "mytab")) {
            // commit() writes synchronously, so getRememberedCount sees the new value at once.
            // Only a row not yet remembered adds to the counter.
            if (DatabaseUtils.queryNumEntries(database, "mytab", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) == 0)
                preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_VNL", getRememberedCount() + 1).commit();

            ContentValues values = new ContentValues();
            values.put("remembered", 1);
            database.update("mytab", values, "_id = " + id, null);
        } else resetRememberedWords();
    }

    /**
     * SQLite sorts NULL below any value, so DESC gives rows with remembered = 1 first, then 0,
     * then rows never marked, which insertWord leaves NULL.
     */
    public Cursor getWordsOrderedByRemembered() {
        return database.query("mytab", null, null, null, null, null, "remembered DESC");
    }

    public int getRememberedCount() {
        return preferences.getInt("INT_AMOUNT_REMEMBERED_WORDS_VNL", 0);
    }

    public Loader getFirstLoader() {
        return firstLoader;
    }

    public Loader getSecondLoader() {
        return secondLoader;
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * database is null until this runs, and opened turns true only after getWritableDatabase
     * returns.
     */
    public void open() {
        dbHelper = new MyDbHelper(
                c, "mydb", null, 1);

        database = dbHelper.getWritableDatabase();

        opened = true;
    }

    /**
     * Uses start(), so this returns before the rows are rewritten; the catch covers only what
     * creating or starting the thread throws, not failures inside run.
     */
    public void capitalizeAllWords() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String word;
                    int number;
                    int id;
                    int counter = 0;

                    Cursor cursor = getAllWords();

                    // On an empty table the loop test 0 < 0 is false, so no row is read after this
                    // move finds nothing.
                    cursor.moveToFirst();

                    while (counter < cursor.getCount()) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        word = cursor.getString(cursor.getColumnIndex("txt"));
                        number = cursor.getInt(cursor.getColumnIndex("number"));

                        // Rows with a null txt keep their text but still count toward the loop.
                        if (word != null) {
                            word = capitalizeFirstLetters(word, number);
                            updateWordText(word, id);
                        }
                        counter++;
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // The boolean stored under the BOOL_UPPER_CASE_VNL string is set to false only
                    // after every row has been processed.
                    preferences.edit().putBoolean(c.getString(R.string.BOOL_UPPER_CASE_VNL), false).commit();
                }
            }).start();

        } catch (Exception e) {
            Log.d("newMyLog", "Exception toUpperCaseAllVNL() = " + e);
        }
    }

    private class MyDbHelper extends SQLiteOpenHelper {

        public MyDbHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Creates mytab empty, with no unique rule on txt, so the same word can be stored in
         * several rows; remembered starts NULL for every insert.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + "mytab" + "("
                    + "_id" + " integer primary key autoincrement, "
                    + "number" + " integer, "
                    + "txt" + " text"
                    + ", " + "remembered" + " integer"
                    + " );");
        }

        /**
         * Empty, so a higher version passed in open() would keep the existing table and rows
         * unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion, int newVersion) {
        }
    }
}
