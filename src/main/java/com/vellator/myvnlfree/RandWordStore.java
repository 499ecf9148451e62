/*
 * Keeps a fixed word list in an SQLite table seeded once from the rand_word string array and
 * tracks which words are remembered. open() must come before any query, because it creates the
 * helper and the database handle; close() releases them. Each row has a remembered flag, while
 * default SharedPreferences keep a total under INT_AMOUNT_REMEMBERED_WORDS_RAND; markAsRemembered
 * and markAsNotRemembered update both. The list readers order rows by the flag, so remembered
 * words take the first positions.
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

public class RandWordStore {
    private final Context c;
    /**
     * Holds the remembered total that markAsRemembered compares with the row count.
     */
    private SharedPreferences preferences;
    private RandDbHelper dbHelper;
    private SQLiteDatabase database;

    public RandWordStore(Context c) {
        preferences = PreferenceManager.getDefaultSharedPreferences(c);
        this.c = c;
    }

    /**
     * Resets every flag to 0 and the total to 0. The Runnable goes to Thread.run(), not start(),
     * so this runs on the calling thread and is done on return.
     */
    private void resetRemembered() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Cursor cursor = getAllWords();
                int id;

                // An empty table skips the loop, since there is no first row to read.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (true) {
                        id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Every flagged row lowers the total by one; the put after the loop then
                        // sets it to 0 whatever that left.
                        markAsNotRemembered(id);
                        if (cursor.isLast()) break;
                        else cursor.moveToNext();
                    }
                }
                cursor.close();

                preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_RAND", 0).commit();
            }
        }).run();

    }

    /**
     * Returns positions range to the end in remembered-first order. With 5 rows, range 5 gives an
     * empty list, and 6 or -1 gives null.
     */
    public ArrayList<WordEntry> getWordsFrom(int range) {
        Cursor c = getWordsOrderedByRemembered();
        int size = c.getCount();

        if (range <= size && range >= 0) {

            ArrayList<WordEntry> array = new ArrayList<WordEntry>();
            c.moveToPosition(range);

            for (int i = range; i < size; i++) {
                String word = c.getString(c.getColumnIndex("word_rand"));
                long id = c.getLong(c.getColumnIndex("_id"));
                // Each entry is tagged 1, the constant this store gives its words.
                array.add(new WordEntry(word, id, 1));
                c.moveToNext();
            }
            c.close();
            return array;

        } else { c.close(); return null; }
    }

    /**
     * toIndex is clamped to the row count, so with 8 rows, 3 and 20 return positions 3 to 7; a
     * fromIndex below 0 or past the clamped end returns null.
     */
    public ArrayList<WordEntry> getRememberedWordRange(int fromIndex, int toIndex) {
        Cursor c = getWordsOrderedByRemembered();
        int size = c.getCount();

        if (toIndex > size) toIndex = size;

        if (fromIndex <= toIndex & fromIndex >= 0) {

            ArrayList<WordEntry> array = new ArrayList<WordEntry>();
            c.moveToPosition(fromIndex);

            for (int i = fromIndex; i < toIndex; i++) {

                String word = c.getString(c.getColumnIndex("word_rand"));
                long id = c.getLong(c.getColumnIndex("_id"));

                array.add(new WordEntry(word, id, 1));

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
     * The total decreases only when this row is flagged now, so a second call for the same id
     * leaves it alone.
     */
    public void markAsNotRemembered(long id) {
        if (DatabaseUtils.queryNumEntries(database, "tabDataBaseWordRand", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) > 0)
            preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_RAND", getRememberedCount() - 1).commit();
        ContentValues values = new ContentValues();
        values.put("remembered", 0);
        database.update("tabDataBaseWordRand", values, "_id = " + id, null);
    }

    public Cursor getAllWords() {

        return database.query("tabDataBaseWordRand", null, null, null, null, null, null);
    }

    /**
     * Flags the row while the total is below the table's row count; when they are equal the call
     * resets every row and the total, and the given id stays unflagged. With 10 rows and a total
     * of 10, all rows end at 0.
     */
    public void markAsRemembered(long id) {
        if (getRememberedCount() < DatabaseUtils.queryNumEntries(database, "tabDataBaseWordRand")) {
            // Only a row not yet remembered adds to the counter.
            if (DatabaseUtils.queryNumEntries(database, "tabDataBaseWordRand", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) == 0)
                preferences.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_RAND", getRememberedCount() + 1).commit();
            ContentValues values = new ContentValues();
            values.put("remembered", 1);
            database.update("tabDataBaseWordRand", values, "_id = " + id, null);

        } else resetRemembered();
    }

    /**
     * NULL sorts lowest in SQLite, so DESC lists rows with remembered = 1, then 0, then rows never
     * marked, which onCreate leaves NULL.
     */
    public Cursor getWordsOrderedByRemembered() {
        return database.query("tabDataBaseWordRand", null, null, null, null, null, "remembered" + " DESC");
    }

    public int getRememberedCount() {
        return preferences.getInt("INT_AMOUNT_REMEMBERED_WORDS_RAND", 0);
    }

    /**
     * database stays null until here; the first opening on a device also runs onCreate and seeds
     * the table.
     */
    public void open() {
        dbHelper = new RandDbHelper(
                c, "dataBaseWordRand", null, 1);

        database = dbHelper.getWritableDatabase();

    }

    private class RandDbHelper extends SQLiteOpenHelper {

        public RandDbHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Creates the table and inserts each item lower-cased, leaving remembered and visible
         * NULL. The word column is unique and insert returns -1 on a conflict instead of throwing,
         * so items equal after lower-casing keep only the first.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            db.execSQL("create table " + "tabDataBaseWordRand" + "("
                    + "_id" + " integer primary key autoincrement, "
                    + "word_rand" + " text unique, "
                    + "remembered" + " integer, "
                    + "visible" + " integer )");

            String[] word = c.getResources().getStringArray(R.array.rand_word);

            for (int i = 0; i < word.length; i++) {

                ContentValues values = new ContentValues();
                values.put("word_rand", word[i].toLowerCase());
                db.insert("tabDataBaseWordRand", null, values);

            }

        }

        /**
         * Does nothing, so raising the version given in open() would keep the existing table and
         * rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion, int newVersion) {
        }
    }

}
