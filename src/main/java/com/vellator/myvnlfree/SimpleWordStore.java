/*
 * Keeps a list of simple words in a SQLite table, each row with a remembered flag, plus a separate
 * remembered counter in the default shared preferences. open must be called before any query or
 * mark method because they all use the database it opens; close releases it. markRemembered and
 * markForgotten keep the counter in step with the flag, and the counter reaching the row count
 * triggers a full reset. getWordsFrom and getWordsInRange read rows with remembered words first
 * and wrap them as WordEntry objects of store type 0.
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

public class SimpleWordStore{
    private SQLiteDatabase database;
    private final Context context;
    private SimpleWordDbHelper dbHelper;
    /**
     * Default shared preferences, so every SimpleWordStore in the app reads and writes the same
     * counter.
     */
    private SharedPreferences prefs;
    public SimpleWordStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }
    public void open(){
        // Version 1 with an empty onUpgrade, so the table is created and seeded only when the
        // database file does not exist yet.
        dbHelper = new SimpleWordDbHelper(context, "dataBaseWordSimple", null, 1);
        database = dbHelper.getWritableDatabase();
    }
    public void close() {
        if (dbHelper != null) dbHelper.close();
    }
    private class SimpleWordDbHelper extends SQLiteOpenHelper {
        public SimpleWordDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Seeding does not fill the remembered and visible columns, so new rows hold NULL
            // there until a mark method writes 0 or 1.
            String requestCreateTab = "create table tabDataBaseWordSimple(_id integer primary key autoincrement, word_simple text unique, remembered integer, visible integer )";
            db.execSQL(requestCreateTab);
            // добавляем заготовленные слова
            String[] simpleWords = context.getResources().getStringArray(R.array.simple_word);
            for (int i = 0; i < simpleWords.length; i++) {
                ContentValues conV = new ContentValues();
                // Words are lowercased before insert. Because word_simple is unique, a second
                // entry that matches after lowercasing makes insert return -1, so that word is
                // stored once.
                conV.put("word_simple", simpleWords[i].toLowerCase());
                db.insert("tabDataBaseWordSimple", null, conV);
            }
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
    // помечаем слово как запомненое
    public void markRemembered(long id){
        // The preference counter decides here, not the table. Once the counter reaches the row
        // count, this call clears every mark and zeroes the counter instead of marking id. With 10
        // words, the call after all ten are marked resets.
        if(getRememberedCount() < DatabaseUtils.queryNumEntries(database, "tabDataBaseWordSimple")) {
            // The counter is written before the row is updated, and only for a row not yet remembered.
            if(DatabaseUtils.queryNumEntries(database, "tabDataBaseWordSimple", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) == 0)
                prefs.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_SIMPLE", getRememberedCount() + 1).commit();
            // The row is set to 1 even if it already was; the counter stays unchanged in that case
            // because the check above found the row already remembered.
            ContentValues conV = new ContentValues();
            conV.put("remembered", 1);
            database.update("tabDataBaseWordSimple", conV, "_id = " + id, null);
        }else{
            resetRemembered();
        }
    }
    // помечаем слово как незапомнное
    public void markForgotten(long id){
        // The counter drops only for a row currently marked 1, so forgetting a word twice, or
        // forgetting an id that does not exist, leaves the counter unchanged.
        if(DatabaseUtils.queryNumEntries(database, "tabDataBaseWordSimple", "_id = ? and remembered = 1", new String[]{String.valueOf(id)}) > 0)
            prefs.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_SIMPLE", getRememberedCount() - 1).commit();
        ContentValues conV = new ContentValues();
        conV.put("remembered", 0);
        database.update("tabDataBaseWordSimple", conV, "_id = " + id, null);
    }
    // сброс всех запомненных слов
    private void resetRemembered(){
        // Calling run() rather than start() executes the body on the current thread, so the reset
        // is complete when markRemembered returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor c = queryAll();
                if(c.getCount() > 0){
                    c.moveToFirst();
                    while(true){
                        // Each markForgotten lowers the counter for a remembered row. The counter
                        // is then set to 0 below, wherever these steps leave it.
                        markForgotten(c.getInt(c.getColumnIndex("_id")));
                        if(c.isLast()) break;
                        c.moveToNext();
                    }
                }
                c.close();
                prefs.edit().putInt("INT_AMOUNT_REMEMBERED_WORDS_SIMPLE", 0).commit();
            }
        });
        thread.run();
    }
    // запрос всех слов и возрвращение курсора
    public Cursor queryAll(){
        return database.query("tabDataBaseWordSimple", null, null, null, null, null, null);
    }
    public Cursor queryByRemembered(){ // упорядоченно по запомненности
        // SQLite sorts NULL below any value, so descending order puts rows marked 1 first, then
        // rows marked 0, then rows never marked.
        return database.query("tabDataBaseWordSimple", null, null, null, null, null, "remembered DESC");
    }
    // список слов с.. и по..
    public ArrayList<WordEntry> getWordsFrom(int from){
        // Returns the rows from position from to the end of that order. With 10 rows, from 7 gives
        // three entries, from 10 gives an empty list, and from 11 or a negative from gives null.
        Cursor c = queryByRemembered();
        int posMin = from;
        int posMax = c.getCount();
        if(posMin>posMax || posMin < 0) { c.close(); return null; }
        ArrayList<WordEntry> words = new ArrayList<>();
        c.moveToPosition(posMin);
        for(int i = posMin; i< posMax; i++){
            String word = c.getString(c.getColumnIndex("word_simple"));
            long id = c.getLong(c.getColumnIndex("_id"));
            // storeType 0 marks this store, whatever the row's remembered column holds.
            words.add(new WordEntry(word, id, 0));
            c.moveToNext();
        }
        c.close();
        return words;
    }
    public ArrayList<WordEntry> getWordsInRange(int from, int to){
        Cursor c = queryByRemembered();
        int posMin = from;
        // to is clamped to the row count and is exclusive. With 10 rows, (4, 20) gives positions 4
        // to 9, six entries. (12, 20) clamps to 10 and returns null because from exceeds it.
        int posMax = to>c.getCount()? c.getCount() : to;
        if(posMin>posMax || posMin < 0) { c.close(); return null; }
        ArrayList<WordEntry> words = new ArrayList<>();
        c.moveToPosition(posMin);
        for(int i = posMin; i< posMax; i++){
            String word = c.getString(c.getColumnIndex("word_simple"));
            long id = c.getLong(c.getColumnIndex("_id"));
            words.add(new WordEntry(word, id, 0));
            c.moveToNext();
        }
        c.close();
        return words;
    }
    public int getRememberedCount(){
        // Read from preferences rather than counted in the table, so it can differ from the rows
        // actually marked; markRemembered decides on this value.
        return prefs.getInt("INT_AMOUNT_REMEMBERED_WORDS_SIMPLE", 0);
    }

}
