/*
 * Keeps search keywords and their search counts in the SQLite table HotKeyword. CreatParms maps a
 * SearchHotKeyword to its keyword and searchCount columns for insert and update, and FindModel
 * reads those two columns back from a cursor row. GetHotKeyword builds its SELECT from a caller's
 * condition and adds no ordering.
 */
package com.dallazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallazo.model.SearchHotKeyword;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.List;

public class DatabaseHotKeyword extends SQLiteDALBase {

    public DatabaseHotKeyword(Context p_Context)
    {
        super(p_Context);
    }

    public synchronized Boolean InsertHotKeyword(SearchHotKeyword p_Info)
    {
        ContentValues _ContentValues = CreatParms(p_Info);
        Long p_NewID = GetDataBase().insert("HotKeyword",null, _ContentValues);
        // A positive ID means the row was stored, because insert returns -1 on failure. Since
        // keyword is NOT NULL, a null keyword fails and yields false.
        return p_NewID > 0 ? true : false;
    }

    public synchronized Boolean DeleteHotKeyword( String p_Condition)
    {
        return Delete(GetTableNameAndPK()[0], p_Condition);
    }
    public Boolean updateSequence()
    {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("seq",0);
        // Resets this table's AUTOINCREMENT counter to 0, and returns false when no counter row
        // exists yet.
        return  GetDataBase().update("sqlite_sequence",  _ContentValues, "name='HotKeyword'", null)>0?true:false;
    }
    public Boolean UpdateHotKeyword( String p_Condition,SearchHotKeyword p_Info)
    {
        ContentValues _ContentValues = CreatParms(p_Info);
        return GetDataBase().update("HotKeyword",  _ContentValues, p_Condition, null) > 0 ? true : false;
    }

    public synchronized Boolean UpdateHotKeyword( String p_Condition, ContentValues p_ContentValues)
    {
        return GetDataBase().update("HotKeyword",  p_ContentValues, p_Condition, null)>0?true:false;
    }
    public List<SearchHotKeyword> GetHotKeyword(String p_Condition)
    {
        // p_Condition must be empty or start with " and ". For example, " and keyword='x'" narrows
        // the result to that keyword, while an empty string returns every row. Any ORDER BY must
        // come from the condition.
        String _SqlText = "Select * From HotKeyword " + "Where  1=1 " + p_Condition;
        return (List<SearchHotKeyword>)GetList( _SqlText);
    }

    @Override
    protected SearchHotKeyword FindModel(Cursor p_Cursor)
    {
        // Only keyword and searchCount are copied, and HotKeywordID is not read.
        SearchHotKeyword _ModelInstance = new SearchHotKeyword();
        _ModelInstance.setKeyword(p_Cursor.getString(p_Cursor.getColumnIndex("keyword")));
        _ModelInstance.setSearchCount(p_Cursor.getInt(p_Cursor.getColumnIndex("searchCount")));
        return _ModelInstance;
    }

    private void InitDefaultData(SQLiteDatabase p_DataBase) {
    }

    @Override
    public void OnCreate(SQLiteDatabase p_DataBase)
    {
        StringBuilder s_CreateTableScript = new StringBuilder();
        s_CreateTableScript.append("		Create  TABLE HotKeyword(");
        s_CreateTableScript.append("				[HotKeywordID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        s_CreateTableScript.append("				,[keyword] varchar(50) NOT NULL");
        s_CreateTableScript.append("				,[searchCount] integer");
        s_CreateTableScript.append("				)");
        p_DataBase.execSQL(s_CreateTableScript.toString());
        InitDefaultData(p_DataBase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase p_DataBase, int oldVersion, int newVersion)
    {
    }

    @Override
    protected String[] GetTableNameAndPK()
    {
        return new String[]{"HotKeyword", "HotKeywordID"};
    }

    public ContentValues CreatParms(SearchHotKeyword p_Info) {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("keyword", p_Info.getKeyword());
        // HotKeywordID is left out so that SQLite assigns it on insert.
        _ContentValues.put("searchCount", p_Info.getSearchCount());
        return _ContentValues;
    }
}
