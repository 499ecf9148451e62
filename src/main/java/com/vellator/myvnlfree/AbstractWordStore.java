/*
 * Keeps a fixed word list in its own SQLite table, seeded once from the abstract_word string
 * array, and tracks which words are remembered. open() must run before any other database call,
 * because it creates the helper and the database handle that every query uses; close() releases
 * them. Each row holds a remembered flag, and default SharedPreferences hold a running total under
 * INT_AMOUNT_REMEMBERED_WORDS_ABSTRACT. markAsRemembered and markAsNotRemembered change the flag
 * and the total together. Both list readers go through getWordsOrderedByRemembered, so their
 * positions count the remembered rows first.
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

public class AbstractWordStore {
    private final Context c;
    /**
     * Holds the remembered total, which the row flags and this value must agree on for
     * markAsRemembered to decide when to reset.
     */
    private SharedPreferences preferences;
    private AbstractDbHelper dbHelper;
    private SQLiteDatabase database;

    public AbstractWordStore(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        this.c = c;
    }

    /**
     * Clears every row's flag and sets the total to 0. The Runnable is passed to Thread.run(), not
     * start(), so the loop runs on the calling thread and is finished when this method returns.
     */
    private void resetRemembered() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Cursor cursor = getAllWords();
                int id;

                // An empty table skips the loop, because there would be no first row to read.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (true) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // markAsNotRemembered lowers the total once for each flagged row; the put
                        // after the loop then sets it to 0 whatever that left.
                        markAsNotRemembered(id);
                        if (cursor.isLast()) break;
                        else cursor.moveToNext();
                    }
                }
                cursor.close();

                preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_ABSTRACT", 0).commit();
            }
        }).run();
    }

    /**
     * Returns the words from position range to the end of the remembered-first order. With 5 rows,
     * range 5 gives an empty list, while 6 or -1 gives null.
     */
    public ArrayList<WordEntry> getWordsFrom(int range) {
        Cursor c = getWordsOrderedByRemembered();
        int size = c.getCount();

        if (range <= size && range >= 0) {

            ArrayList<WordEntry> array = new ArrayList<WordEntry>();
            c.moveToPosition(range);

            for (int i = range; i < size; i++) {
                String word = c.getString(c.getColumnIndex("word_abstract"));
                long id = c.getLong(c.getColumnIndex("_id"));
                // Each entry is tagged with 3, the constant this store gives all its words.
                array.add(new WordEntry(word, id, 3));
                c.moveToNext();
            }
            c.close();
            return array;

        } else { c.close(); return null; }
    }

    /**
     * toIndex is clamped to the row count, so with 8 rows a call with 3 and 20 returns positions 3
     * to 7, five entries; a fromIndex below 0 or past the clamped end returns null.
     */
    public ArrayList<WordEntry> getRememberedWordRange(int fromIndex, int toIndex) {
        Cursor c = getWordsOrderedByRemembered();
        int size = c.getCount();

        if (toIndex > size) toIndex = size;

        if (fromIndex <= toIndex & fromIndex >= 0) {

            ArrayList<WordEntry> array = new ArrayList<WordEntry>();
            c.moveToPosition(fromIndex);

            for (int i = fromIndex; i < toIndex; i++) {

                String word = c.getString(c.getColumnIndex("word_abstract"));
                long id = c.getLong(c.getColumnIndex("_id"));

                array.add(new WordEntry(word, id, 3));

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
     * The total drops only if this row is flagged now, so calling twice for one id lowers it once.
     */
    public void markAsNotRemembered(long id) {
        if (DatabaseUtils.queryNumEntries(database, "tabDataBaseWordAbstract", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) > 0)
            preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_ABSTRACT", getRememberedCount() - 1).commit();
        ContentValues values = new ContentValues();
        values.put("remembered", 0);
        database.update("tabDataBaseWordAbstract", values, "_id = " + id, null);
    }

    public Cursor getAllWords() {
        return database.query("tabDataBaseWordAbstract", null, null, null, null, null, null);
    }

    /**
     * While the total is below the table's row count the row is flagged; once they are equal the
     * call resets every row instead, and this id stays unflagged. With 10 rows and a total of 10,
     * the next call leaves all 10 rows at 0.
     */
    public void markAsRemembered(long id) {
        if (getRememberedCount() < DatabaseUtils.queryNumEntries(database, "tabDataBaseWordAbstract")) {
            // Only a row not yet remembered adds to the counter.
            if (DatabaseUtils.queryNumEntries(database, "tabDataBaseWordAbstract", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) == 0)
                preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_ABSTRACT", getRememberedCount() + 1).commit();
            ContentValues values = new ContentValues();
            values.put("remembered", 1);
            database.update("tabDataBaseWordAbstract", values, "_id = " + id, null);

        } else resetRemembered();
    }


    /**
     * SQLite sorts NULL below any value, so DESC puts rows with remembered = 1 first, then 0, then
     * rows never marked, which onCreate leaves NULL.
     */
    public Cursor getWordsOrderedByRemembered() {
        return database.query("tabDataBaseWordAbstract", null, null, null, null, null, "remembered" + " DESC");
    }

    public int getRememberedCount() {
        return preferences.getInt("INT_AMOUNT_REMEMBERED_WORDS_ABSTRACT", 0);
    }

    /**
     * database is null until this runs; the first getWritableDatabase on a new device also
     * triggers onCreate and its seeding.
     */
    public void open() {
        dbHelper = new AbstractDbHelper(
                c, "dataBaseWordAbstract", null, 1);

        database = dbHelper.getWritableDatabase();

    }

    private class AbstractDbHelper extends SQLiteOpenHelper {

        public AbstractDbHelper(Context context, String name,
                                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Creates the table and inserts each array item lower-cased, leaving remembered and
         * visible NULL. The word column is unique and insert returns -1 on a conflict rather than
         * throwing, so items that differ only in case keep only the first.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("create table " + "tabDataBaseWordAbstract" + "("
                    + "_id" + " integer primary key autoincrement, "
                    + "word_abstract" + " text unique, "
                    + "remembered" + " integer, "
                    + "visible" + " integer )");

            String[] word = c.getResources().getStringArray(R.array.abstract_word);

            for (int i = 0; i < word.length; i++) {

                ContentValues values = new ContentValues();
                values.put("word_abstract", word[i].toLowerCase());
                db.insert("tabDataBaseWordAbstract", null, values);

            }

        }

        /**
         * Does nothing, so raising the version passed in open() would leave the existing table and
         * rows as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion, int newVersion) {
        }
    }


}
