/*
 * Saves interest labels in the SQLite table InterestLabel. Each label has a type id and name, an
 * interest id and name, and an integer selected flag. CreatParms maps a ModelInterestLabel to
 * those five columns for insert and update, and FindModel reads the same five columns back from a
 * cursor row. Lookups append the caller's condition to a fixed SELECT and apply no ordering.
 */
package com.dallazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallazo.model.ModelInterestLabel;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.List;

public class DatabaseInterestLabel extends SQLiteDALBase {

    public DatabaseInterestLabel(Context p_Context)
    {
        super(p_Context);
    }

    public synchronized Boolean InsertInterestLabel(ModelInterestLabel p_Info)
    {
        ContentValues _ContentValues = CreatParms(p_Info);
        Long p_NewID = GetDataBase().insert("InterestLabel",null, _ContentValues);
        // Returns true for any positive row ID, because Android's insert signals failure with -1.
        return p_NewID > 0 ? true : false;
    }

    public synchronized Boolean DeleteInterestLabel( String p_Condition)
    {
        return Delete(GetTableNameAndPK()[0], p_Condition);
    }
    public Boolean updateSequence()
    {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("seq",0);
        // Sets InterestLabel's counter in sqlite_sequence to 0, so the next ID restarts at 1 once
        // the table is empty. It returns false when no counter row exists yet.
        return  GetDataBase().update("sqlite_sequence",  _ContentValues, "name='InterestLabel'", null)>0?true:false;
    }
    public synchronized Boolean UpdateInterestLabel( String p_Condition,ModelInterestLabel p_Info)
    {
        ContentValues _ContentValues = CreatParms(p_Info);
        // Overwrites all five label columns of every row matching p_Condition, and returns true
        // only if at least one row changed. A null condition updates every row.
        return GetDataBase().update("InterestLabel",  _ContentValues, p_Condition, null) > 0 ? true : false;
    }

    public synchronized Boolean UpdateInterestLabel( String p_Condition, ContentValues p_ContentValues)
    {
        return GetDataBase().update("InterestLabel",  p_ContentValues, p_Condition, null)>0?true:false;
    }
    public List<ModelInterestLabel> GetInterestLabel( String p_Condition)
    {
        // p_Condition must be empty or start with " and ". For example, " and selected=1" gives
        // "... Where  1=1  and selected=1", which returns only rows whose flag is 1, while an
        // empty string returns every label.
        String _SqlText = "Select * From InterestLabel " + "Where  1=1 " + p_Condition;
        return GetList( _SqlText);
    }

    @Override
    protected ModelInterestLabel FindModel(Cursor p_Cursor)
    {
        // Columns are read by name, so the table's column order does not matter. InterestLabelID
        // is not copied into the model.
        ModelInterestLabel _ModelInstance = new ModelInterestLabel();
        _ModelInstance.setInterestTypeId(p_Cursor.getInt(p_Cursor.getColumnIndex("interestTypeId")));
        _ModelInstance.setInterestTypeName(p_Cursor.getString(p_Cursor.getColumnIndex("interestTypeName")));
        _ModelInstance.setInterestId(p_Cursor.getInt(p_Cursor.getColumnIndex("interestId")));
        _ModelInstance.setInterestName(p_Cursor.getString(p_Cursor.getColumnIndex("interestName")));
        _ModelInstance.setSelected(p_Cursor.getInt(p_Cursor.getColumnIndex("selected")));
        return _ModelInstance;
    }

    private void InitDefaultData(SQLiteDatabase p_DataBase) {
    }

    @Override
    public void OnCreate(SQLiteDatabase p_DataBase)
    {
        StringBuilder s_CreateTableScript = new StringBuilder();
        s_CreateTableScript.append("		Create  TABLE InterestLabel(");
        // No column apart from the ID is NOT NULL or unique, so the same interestId can be stored
        // more than once.
        s_CreateTableScript.append("				[InterestLabelID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
        s_CreateTableScript.append("				,[interestTypeId] integer");
        s_CreateTableScript.append("				,[interestTypeName] varchar(50)");
        s_CreateTableScript.append("				,[interestId] integer");
        s_CreateTableScript.append("				,[interestName] varchar(50)");
        s_CreateTableScript.append("				,[selected] integer");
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
        return new String[]{"InterestLabel", "InterestLabelID"};
    }

    public ContentValues CreatParms(ModelInterestLabel p_Info) {
        ContentValues _ContentValues = new ContentValues();
        _ContentValues.put("interestTypeId", p_Info.getInterestTypeId());
        _ContentValues.put("interestTypeName", p_Info.getInterestTypeName());
        _ContentValues.put("interestId", p_Info.getInterestId());
        _ContentValues.put("interestName", p_Info.getInterestName());
        _ContentValues.put("selected", p_Info.getSelected());
        return _ContentValues;
    }
}
