/*
 * Stores a reading history of books in the SQLite table HistoryBook, with one row for each saved
 * ModelBook. CreatParms turns a ModelBook into column values and stamps the current time. Insert
 * and update then write those values through the database the base class supplies. GetHistoryBook
 * reads rows back newest first, and FindModel maps each cursor row to a ModelBook. OnCreate and
 * onUpgrade own the schema, and the synchronized writers lock on the instance, so two of them
 * never overlap on one object.
 */
package com.dallazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallazo.model.ModelBook;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.List;

public class DatabaseHistoryBook extends SQLiteDALBase {

    public DatabaseHistoryBook(Context p_Context)
    {
        super(p_Context);
    }

    /**
     * Returns true when insert gives a positive row ID, since Android's insert reports failure as
     * -1 and AUTOINCREMENT IDs start at 1. bookId has no unique constraint, so saving the same
     * book twice adds a second row.
     */
    public synchronized Boolean InsertHistoryBook(ModelBook p_Info)
    {
        ContentValues _ContentValues = CreatParms(p_Info);
        Long p_NewID = GetDataBase().insert("HistoryBook",null, _ContentValues);
        return p_NewID > 0 ? true : false;
    }

    public synchronized Boolean DeleteHistoryBook( String p_Condition)
    {
        // Passes element 0 of GetTableNameAndPK and the raw WHERE clause p_Condition to the base
        // class Delete, and returns what that reports.
        return Delete(GetTableNameAndPK()[0], p_Condition);
    }
    /**
     * Sets this table's counter in sqlite_sequence to 0, so once the table is empty the next ID is
     * 1 again. It returns false when no counter row exists yet, for example before the first
     * insert.
     */
    public Boolean updateSequence()
    {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("seq",0);
        return  GetDataBase().update("sqlite_sequence",  _ContentValues, "name='HistoryBook'", null)>0?true:false;
    }
    /**
     * CreatParms also refreshes time, so every row matching p_Condition moves to the top of
     * GetHistoryBook. Returns true only if at least one row changed, and a null condition updates
     * every row.
     */
    public synchronized Boolean UpdateHistoryBook( String p_Condition,ModelBook p_Info)
    {
        ContentValues _ContentValues = CreatParms(p_Info);
        return GetDataBase().update("HistoryBook",  _ContentValues, p_Condition, null) > 0 ? true : false;
    }

    /**
     * Writes only the caller's columns, so time stays as it was unless p_ContentValues includes
     * it.
     */
    public synchronized Boolean UpdateHistoryBook( String p_Condition, ContentValues p_ContentValues)
    {
        return GetDataBase().update("HistoryBook",  p_ContentValues, p_Condition, null)>0?true:false;
    }
    public List<ModelBook> GetHistoryBook( String p_Condition)
    {
        // p_Condition follows the always-true 1=1, so it must be empty or begin with " and ". For
        // example, " and bookId=7" gives "... Where  1=1  and bookId=7 order by time desc", while
        // an empty string returns every row, newest first.
        String _SqlText = "Select * From HistoryBook " + "Where  1=1 " +  p_Condition+ " order by time desc";
        return GetList( _SqlText);
    }

    @Override
    protected ModelBook FindModel(Cursor p_Cursor)
    {
        // Reads each column by name, so column order in the table does not matter. HistoryBookID
        // and time are not copied, and the model's id comes from bookId.
        ModelBook _ModelInstance = new ModelBook();
        _ModelInstance.setId(p_Cursor.getLong(p_Cursor.getColumnIndex("bookId")));
        _ModelInstance.setName( p_Cursor.getString(p_Cursor.getColumnIndex("bookName")));
        _ModelInstance.setOverview(p_Cursor.getString(p_Cursor.getColumnIndex("overview")));
        _ModelInstance.setCoverImage(p_Cursor.getString(p_Cursor.getColumnIndex("coverImage")));
        _ModelInstance.setLastPlayChapterTitle(p_Cursor.getString(p_Cursor.getColumnIndex("lastPlayChapterTitle")));
        _ModelInstance.setLastPlayChapterUrl(p_Cursor.getString(p_Cursor.getColumnIndex("lastPlayChapterUrl")));
        _ModelInstance.setChapterCount(p_Cursor.getLong(p_Cursor.getColumnIndex("chapterCount")));
        _ModelInstance.setAuthor(p_Cursor.getString(p_Cursor.getColumnIndex("author")));
        _ModelInstance.setRating(p_Cursor.getString(p_Cursor.getColumnIndex("rating")));
        _ModelInstance.setBookType(p_Cursor.getInt(p_Cursor.getColumnIndex("bookType")));
        _ModelInstance.setLastPlayChapterNum(p_Cursor.getInt(p_Cursor.getColumnIndex("lastPlayChapterNum")));
        _ModelInstance.setLastPlayPos(p_Cursor.getLong(p_Cursor.getColumnIndex("lastPlayPos")));
        return _ModelInstance;
    }

    private void InitDefaultData(SQLiteDatabase p_DataBase) {
    }

    @Override
    public void OnCreate(SQLiteDatabase p_DataBase)
    {
        StringBuilder s_CreateTableScript = new StringBuilder();
        // Column names must match the keys in CreatParms and FindModel, and time holds
        // System.currentTimeMillis() values.
        s_CreateTableScript.append("		Create  TABLE HistoryBook(");
        s_CreateTableScript.append("				[HistoryBookID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        s_CreateTableScript.append("				,[bookId] integer NOT NULL");
        s_CreateTableScript.append("				,[bookName] varchar(50)");
        s_CreateTableScript.append("				,[rating] varchar(50)");
        s_CreateTableScript.append("				,[coverImage] varchar(300)");
        s_CreateTableScript.append("				,[overview] text");
        s_CreateTableScript.append("				,[chapterCount] integer");
        s_CreateTableScript.append("				,[author] varchar(50)");
        s_CreateTableScript.append("				,[lastPlayChapterTitle] varchar(100)");
        s_CreateTableScript.append("				,[lastPlayChapterUrl] varchar(100)");
        s_CreateTableScript.append("				,[time] double");
        s_CreateTableScript.append("				,[bookType] integer");
        s_CreateTableScript.append("				,[lastPlayChapterNum] integer");
        s_CreateTableScript.append("				,[lastPlayPos] long");
        s_CreateTableScript.append("				)");
        p_DataBase.execSQL(s_CreateTableScript.toString());
        InitDefaultData(p_DataBase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase p_DataBase, int oldVersion, int newVersion)
    {
        // Any version change drops the table and rebuilds it empty, so saved history does not
        // survive an upgrade.
        p_DataBase.execSQL("DROP TABLE IF EXISTS HistoryBook");
        OnCreate(p_DataBase);
    }

    @Override
    protected String[] GetTableNameAndPK()
    {
        return new String[]{"HistoryBook", "HistoryBookID"};
    }

    public ContentValues CreatParms(ModelBook p_Info) {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("bookId", p_Info.getId());
        _ContentValues.put("bookName", p_Info.getName());
        _ContentValues.put("coverImage", p_Info.getCoverImage());
        _ContentValues.put("overview", p_Info.getOverview());
        _ContentValues.put("chapterCount", p_Info.getChapterCount());
        _ContentValues.put("rating", p_Info.getRating());
        _ContentValues.put("author", p_Info.getAuthor());
        // Epoch milliseconds at the time of the call, which is the value GetHistoryBook sorts on.
        _ContentValues.put("time",System.currentTimeMillis());
        _ContentValues.put("bookType",  p_Info.getBookType());
        _ContentValues.put("lastPlayChapterNum", p_Info.getLastPlayChapterNum());
        _ContentValues.put("lastPlayPos", p_Info.getLastPlayPos());
        _ContentValues.put("lastPlayChapterTitle", p_Info.getLastPlayChapterTitle());
        _ContentValues.put("lastPlayChapterUrl", p_Info.getLastPlayChapterUrl());
        return _ContentValues;
    }
}
