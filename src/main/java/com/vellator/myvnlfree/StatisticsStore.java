/*
 * Keeps per-number records of a word and a time in a SQLite table, storing only times above 4.
 * open must come before the other methods because they use the database it opens. recordStatistic
 * finds any existing row for a number through queryAll, then inserts, updates or deletes through
 * the private helpers. logAll writes every row to the log.
 */
package com.vellator.myvnlfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StatisticsStore {
    private SQLiteDatabase database;
    private final Context context;
    private StatisticsDbHelper dbHelper;
    public StatisticsStore(Context context) {
        this.context = context;
    }
    public void open(){
        dbHelper = new StatisticsDbHelper(context, "db_statistics", null, 1);
        database = dbHelper.getWritableDatabase();
    }
    public void close() {
        if (dbHelper != null) dbHelper.close();
    }
    private class StatisticsDbHelper extends SQLiteOpenHelper {
        public StatisticsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            String requestCreateTab = "create table tab_statistics(_id integer primary key autoincrement, number integer, word text, time integer );";
            db.execSQL(requestCreateTab);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
    private void updateTime(int newTime, long id){
        ContentValues conV = new ContentValues();
        conV.put("time", newTime);
        database.update("tab_statistics", conV, "_id = " +  id, null);
    }
    private void deleteRecord(long id){
        database.delete("tab_statistics", "_id = " + id, null);
    }
    private void insertRecord(String word, int number, int time){
            ContentValues conV = new ContentValues();
            conV.put("word", word);
            conV.put("number", number);
            conV.put("time", time);
            database.insert("tab_statistics", null, conV);
    }
    /**
     * Finds the first row with this number, then decides. No row and a time above 4 inserts a row.
     * A stored row and a time of 4 or less deletes it. A stored row and a time above 4 updates its
     * time. For number 3: time 7 inserts, a later 2 deletes, and a later 9 inserts again. Without
     * a row, a time of 4 or less changes nothing.
     */
    public void recordStatistic(String word, int number, int time){
        Cursor c = queryAll();
        c.moveToFirst();
        // -1 marks that no row was found; the id and time are read only from the matching row.
        int storedTime = -1;
        int id = -1;
        for(int i = 0; i<c.getCount(); i++){
            int storedNumber = c.getInt(c.getColumnIndex("number"));
            if(storedNumber == number){
                storedTime = c.getInt(c.getColumnIndex("time"));
                id = c.getInt(c.getColumnIndex("_id"));
                break;
            }
            c.moveToNext();
        }
        if(storedTime == -1){
            if(time > 4){
                insertRecord(word, number, time);
            }
        }else{
            if(storedTime > 4){
                if(time <= 4){
                    deleteRecord(id);
                }else{
                    updateTime(time, id);
                }
            }
        }
        c.close();
    }
    public Cursor queryAll(){
        // Ordered by number ascending, which is also the order logAll prints.
        return database.query("tab_statistics", null, null, null, null, null, "number");
    }
    public void logAll() {
        Cursor c = queryAll();
        c.moveToFirst();
        Log.d("lg", "logStatisticsDB");
        for(int i = 0; i<c.getCount(); i++){
            String str = c.getInt(c.getColumnIndex("number")) + " " + c.getString(c.getColumnIndex("word")) + " " + c.getString(c.getColumnIndex("time"));
            Log.d("lg", str );
            c.moveToNext();
        }
        c.close();
    }
}
