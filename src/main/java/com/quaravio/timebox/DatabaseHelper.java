/*
 * Keeps timer entries in one SQLite table, timebox, with an autoincrement idx, a name, a duration
 * in seconds and an alarm label. Callers open the database with getReadableDatabase or
 * getWritableDatabase and pass it to each method. Each method builds its SQL as text and wraps
 * string values through WrapString. SelectAll and SelectByIdx read rows by column position, so the
 * column order in onCreate has to stay idx, name, sec, alarm. ChangeAllPosition rewrites the whole
 * table so row order and idx follow a given list.
 */
package com.quaravio.timebox;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private final static String DATABASE = "timebox.db";

    public DatabaseHelper(Context context) {
        // Schema version 1. SQLiteOpenHelper runs onCreate only when the database file does not
        // exist yet.
        super(context, DATABASE, null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder = new StringBuilder()
                .append("CREATE TABLE IF NOT EXISTS timebox (")
                .append("idx    INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("name   TEXT, ")
                .append("sec    INTEGER, ")
                .append("alarm  TEXT)");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Returns rows in whatever order SQLite yields them, since the query has no ORDER BY. An empty
     * table gives an empty list.
     */
    public List<TimeBox> SelectAll(SQLiteDatabase db) {
        List<TimeBox> list = new ArrayList<>();
        String qry = "SELECT * FROM timebox";
        Cursor cursor = db.rawQuery(qry, null);

        for(int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            int idx = cursor.getInt(0);
            String name = cursor.getString(1);
            int sec = cursor.getInt(2);
            String alarm = cursor.getString(3);

            list.add(new TimeBox(idx, name, sec, alarm));
        }
        cursor.close();
        return list;
    }
    /**
     * Returns a TimeBox only when exactly one row matches, and null otherwise. The cursor is
     * closed on both paths.
     */
    public TimeBox SelectByIdx(SQLiteDatabase db, int idx) {
        String qry = "SELECT * FROM timebox WHERE idx = " + idx;
        Cursor cursor = db.rawQuery(qry, null);
        if(cursor != null && cursor.getCount() == 1) {
            cursor.moveToNext();
            String name = cursor.getString(1);
            int sec = cursor.getInt(2);
            String alarm = cursor.getString(3);
            cursor.close();
            return new TimeBox(idx, name, sec, alarm);
        } else { //해당위치에 아이템 없음
            if(cursor != null)
                cursor.close();
            return null;
        }
    }

    public void Insert(SQLiteDatabase db, String name, int sec, String alarm) {
        StringBuilder data = new StringBuilder()
                .append(WrapString(name)).append(", ")
                .append(sec).append(", ")
                .append(WrapString(alarm));

        StringBuilder qry = new StringBuilder()
                .append("INSERT INTO timebox ")
                .append("(name, sec, alarm) VALUES (").append(data).append(")");

        db.execSQL(qry.toString());
    }
    /**
     * Deleting an idx that is not present changes nothing.
     */
    public void Delete(SQLiteDatabase db, int idx) {
        StringBuilder qry = new StringBuilder()
                .append("DELETE FROM timebox WHERE ")
                .append("idx = ").append(idx);
        db.execSQL(qry.toString());
    }
    public void Update(SQLiteDatabase db, int idx, String name, int sec, String alarm) {
        StringBuilder value = new StringBuilder()
                .append("name = ").append(WrapString(name)).append(", ")
                .append("sec = ").append(sec).append(", ")
                .append("alarm = ").append(WrapString(alarm));

        StringBuilder qry = new StringBuilder()
                .append("UPDATE timebox SET ")
                .append(value).append(" WHERE idx = ").append(idx);

        db.execSQL(qry.toString());
    }

    /**
     * Deletes every row, resets the sequence and reinserts the list in order, so new idx values
     * run 1, 2, 3 and so on. The items' own idx values are ignored: items with idx 5, 2 and 9
     * become 1, 2 and 3, so any idx a caller still holds no longer refers to the same entry.
     */
    public void ChangeAllPosition(SQLiteDatabase db, List<TimeBox> list) {
        //기존 아이템들을 모두 삭제
        db.execSQL("DELETE FROM timebox");
        // Without this reset, AUTOINCREMENT would continue numbering after the highest idx ever
        // used.
        db.execSQL("UPDATE SQLITE_SEQUENCE SET seq = 0 WHERE name = 'timebox'");

        for(TimeBox item : list) {
            String name = item.name;
            int sec = item.sec;
            String alarm = item.alarm;

            StringBuilder data = new StringBuilder()
                    .append(WrapString(name)).append(", ")
                    .append(sec).append(", ")
                    .append(WrapString(alarm));

            StringBuilder qry = new StringBuilder()
                    .append("INSERT INTO timebox ")
                    .append("(name, sec, alarm) VALUES (").append(data).append(")");
            db.execSQL(qry.toString());
        }
    }

    /**
     * String.valueOf turns a null into the text "null". For example, it's becomes 'it''s'.
     */
    public String WrapString(String txt) {
        // Quotes inside the value are doubled so it stays one SQL string literal
        return "'" + String.valueOf(txt).replace("'", "''") + "'";
    }
}
