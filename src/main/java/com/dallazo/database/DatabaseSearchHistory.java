/*
 * Stores search keywords in a SQLite table named SearchHistory, with an autoincrement ID, the
 * keyword and a time column. CreatParms is the single place where a SearchHistory becomes column
 * values, so both insert and the model-taking update stamp the current time. Queries append a
 * caller-supplied condition after "Where 1=1" and sort newest first, and FindModel reads back only
 * the keyword. updateSequence resets this table's autoincrement counter.
 */
package com.dallazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallazo.model.SearchHistory;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.List;

public class DatabaseSearchHistory extends SQLiteDALBase<SearchHistory> {
    public DatabaseSearchHistory(Context p_Context) {
        super(p_Context);
    }

    /**
     * Returns true only when insert yields a row ID above zero; SQLiteDatabase.insert returns -1
     * on failure.
     */
    public synchronized Boolean InsertSearchHistory(SearchHistory p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);
        Long p_NewID = GetDataBase().insert(GetTableNameAndPK()[0], null, _ContentValues);
        if (p_NewID > 0) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized Boolean DeleteSearchHistory(String p_Condition) {
        return Delete(GetTableNameAndPK()[0], p_Condition);
    }

    /**
     * Sets seq to 0 in sqlite_sequence for this table and returns true only if that row existed
     * and was changed; SQLite creates the row on the first insert into an AUTOINCREMENT table, so
     * before that this returns false.
     */
    public Boolean updateSequence() {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("seq", 0);

        int p_NewID = GetDataBase().update("sqlite_sequence", _ContentValues,
                "name='SearchHistory'", null);
        if (p_NewID > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Because CreatParms is reused, every matching row also gets its time overwritten with the
     * current time; p_Condition is a raw WHERE clause with no bound arguments, and the result is
     * true when at least one row changed.
     */
    public synchronized Boolean UpdateSearchHistory(String p_Condition, SearchHistory p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);
        int rows = GetDataBase().update(GetTableNameAndPK()[0], _ContentValues, p_Condition, null);

        if (rows > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The given values are written as they are, so time changes only if the caller puts it in
     * p_ContentValues.
     */
    public synchronized Boolean UpdateSearchHistory(String p_Condition, ContentValues p_ContentValues) {
        int rows = GetDataBase().update(GetTableNameAndPK()[0], p_ContentValues, p_Condition, null);

        if (rows > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * p_Condition is placed right after "Where 1=1", so it must be empty or start with a connector
     * such as " and keyword='x'"; an empty string returns every row, newest time first.
     */
    public List<SearchHistory> GetSearchHistory(String p_Condition) {
        String _SqlText = "Select * From " + GetTableNameAndPK()[0] + " Where  1=1 " +
                p_Condition + " order by time desc";

        return GetList(_SqlText);
    }

    @Override
    protected SearchHistory FindModel(Cursor p_Cursor) {
        SearchHistory _SearchHistory = new SearchHistory();
        // Only keyword is mapped, so the ID and time of the returned model stay unset.
        _SearchHistory.setKeyword(p_Cursor.getString(p_Cursor.getColumnIndex("keyword")));
        return _SearchHistory;
    }

    private void InitDefaultData(SQLiteDatabase p_DataBase) {

    }

    @Override
    public void OnCreate(SQLiteDatabase p_DataBase) {
        StringBuilder s_CreateTableScript = new StringBuilder();
        s_CreateTableScript.append("\t\tCreate  TABLE SearchHistory(");
        s_CreateTableScript.append("\t\t\t\t[SearchHistoryID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        s_CreateTableScript.append("\t\t\t\t,[keyword] varchar(50) NOT NULL");
        s_CreateTableScript.append("\t\t\t\t,[time] double");
        s_CreateTableScript.append("\t\t\t\t)");

        p_DataBase.execSQL(s_CreateTableScript.toString());

        InitDefaultData(p_DataBase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase p_DataBase, int oldVersion, int newVersion) {

    }

    @Override
    protected String[] GetTableNameAndPK() {
        String[] s_TableName = {"SearchHistory", "SearchHistoryID"};
        return s_TableName;
    }

    public ContentValues CreatParms(SearchHistory p_Info) {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("keyword", p_Info.getKeyword());
        // Milliseconds since the epoch go into a double column, which is what the descending order
        // in GetSearchHistory sorts on.
        _ContentValues.put("time", Long.valueOf(System.currentTimeMillis()));
        return _ContentValues;
    }
}
