/*
 * Keeps a list of comment IDs in a SQLite table named TopComment, each row holding an
 * autoincrement key and a commentId. The model type is a plain Long: CreatParms turns one ID into
 * a commentId value for insert and update, and FindModel reads that column back for each queried
 * row. Queries append a caller condition after "Where 1=1" with no ordering, and updateSequence
 * resets the table's counter in sqlite_sequence.
 */
package com.dallazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.List;

public class DatabaseTopComment extends SQLiteDALBase<Long> {
    public DatabaseTopComment(Context p_Context) {
        super(p_Context);
    }

    /**
     * Returns true only for a positive row ID; SQLiteDatabase.insert gives -1 on failure.
     */
    public synchronized Boolean InsertTopComment(long p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);
        Long p_NewID = GetDataBase().insert(GetTableNameAndPK()[0], null, _ContentValues);
        if (p_NewID > 0) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized Boolean DeleteTopComment(String p_Condition) {
        return Delete(GetTableNameAndPK()[0], p_Condition);
    }

    /**
     * Returns false until the first insert, because SQLite only adds the TopComment row to
     * sqlite_sequence at that point.
     */
    public Boolean updateSequence() {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("seq", 0);

        int p_NewID = GetDataBase().update("sqlite_sequence", _ContentValues,
                "name='TopComment'", null);
        if (p_NewID > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets commentId to p_Info in every row matched by the raw WHERE clause; true when at least
     * one row changed.
     */
    public synchronized Boolean UpdateTopComment(String p_Condition, long p_Info) {
        ContentValues _ContentValues = CreatParms(p_Info);
        int rows = GetDataBase().update(GetTableNameAndPK()[0], _ContentValues, p_Condition, null);

        if (rows > 0) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized Boolean UpdateTopComment(String p_Condition, ContentValues p_ContentValues) {
        int rows = GetDataBase().update(GetTableNameAndPK()[0], p_ContentValues, p_Condition, null);

        if (rows > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * p_Condition must be empty or begin with a connector such as " and commentId=5"; with no
     * order by, the row order is left to SQLite.
     */
    public synchronized List<Long> GetTopComment(String p_Condition) {
        String _SqlText = "Select * From " + GetTableNameAndPK()[0] + " Where  1=1 " +
                p_Condition;

        return GetList(_SqlText);
    }

    @Override
    protected Long FindModel(Cursor p_Cursor) {
        // SELECT * always includes commentId here, so the column index is found.
        return p_Cursor.getLong(p_Cursor.getColumnIndex("commentId"));
    }

    private void InitDefaultData(SQLiteDatabase p_DataBase) {

    }

    @Override
    public void OnCreate(SQLiteDatabase p_DataBase) {
        StringBuilder s_CreateTableScript = new StringBuilder();
        s_CreateTableScript.append("\t\tCreate  TABLE TopComment(");
        s_CreateTableScript.append("\t\t\t\t[TopCommentID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        // Only NOT NULL is enforced, with no unique constraint, so the same comment ID can be
        // stored more than once.
        s_CreateTableScript.append("\t\t\t\t,[commentId] integer NOT NULL");
        s_CreateTableScript.append("\t\t\t\t)");

        p_DataBase.execSQL(s_CreateTableScript.toString());

        InitDefaultData(p_DataBase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase p_DataBase, int oldVersion, int newVersion) {

    }

    @Override
    protected String[] GetTableNameAndPK() {
        String[] s_TableName = {"TopComment", "TopCommentID"};
        return s_TableName;
    }

    public ContentValues CreatParms(long p_Info) {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("commentId", p_Info);
        return _ContentValues;
    }
}
