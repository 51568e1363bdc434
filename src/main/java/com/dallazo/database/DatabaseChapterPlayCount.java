/*
 * Keeps per-chapter play counts in the ChapterPlayCount table and maps them to
 * ModelChapterPlayCount. Each row holds a book id, a chapter number and a count. Rows are written
 * through CreatParms and read back through FindModel, and the column names in both must match the
 * table built in OnCreate. Conditions are raw SQL fragments supplied by callers.
 */
package com.dallazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallazo.model.ModelChapterPlayCount;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseChapterPlayCount extends SQLiteDALBase{

    public DatabaseChapterPlayCount(Context p_Context) {
		super(p_Context);
    }
    
	public synchronized Boolean InsertChapterPlayCount(ModelChapterPlayCount p_Info){
		
		ContentValues _ContentValues = CreatParms(p_Info);
		Long p_NewID = GetDataBase().insert("ChapterPlayCount", null, _ContentValues);
		// Returns true only for a positive row ID, since SQLiteDatabase.insert reports failure as
		// -1.
		return (p_NewID>0)?true:false;
	}
	
	public synchronized Boolean DeleteChapterPlayCount(String p_Condition){
		return Delete(GetTableNameAndPK()[0], p_Condition);
	}
	
	 /**
	  * Sets this table's AUTOINCREMENT counter in sqlite_sequence back to 0, so that new
	  * ChapterPlayCountID values start from 1 again once the table has been emptied. It returns
	  * false when the table has no sequence row yet, which is the case before any insert.
	  */
	 public Boolean updateSequence()
	    {
	        ContentValues _ContentValues = new ContentValues();
	        _ContentValues.put("seq", 0);
	        return (GetDataBase().update("sqlite_sequence", _ContentValues, "name='ChapterPlayCount'", null) > 0) ? true : false;
	    }
	
	/**
	 * Only the keys in p_ContentValues change; for example {count=5} with "bookId=7 AND number=2"
	 * updates the count of that one chapter.
	 */
	public synchronized Boolean UpdateChapterPlayCount(String p_Condition, ContentValues p_ContentValues){
		return  (GetDataBase().update("ChapterPlayCount",p_ContentValues, p_Condition, null)>0)?true:false;
	}
	
	public List<ModelChapterPlayCount> GetChapterPlayCount(String p_Condition) {
		// p_Condition must be empty or start with AND, because it is appended after 1=1.
		String _SqlText = "Select * From ChapterPlayCount Where  1=1 " + p_Condition;
		List<ModelChapterPlayCount> ChapterPlayCounts;
        // Any failure while querying or mapping, such as a malformed condition, returns an empty
        // list instead of throwing. Callers therefore get the same result for an error as for no
        // matching rows.
        try {
        	ChapterPlayCounts = GetList(_SqlText);
        }catch (Exception e){
        	ChapterPlayCounts = new ArrayList<>();
        }
		return ChapterPlayCounts;
	}
	   
	@Override
	protected ModelChapterPlayCount FindModel(Cursor p_Cursor) {
		ModelChapterPlayCount _Info = new ModelChapterPlayCount();
		_Info.setBookId(p_Cursor.getLong(p_Cursor.getColumnIndex("bookId")));
		_Info.setNumber(p_Cursor.getInt(p_Cursor.getColumnIndex("number")));
		_Info.setCount(p_Cursor.getInt(p_Cursor.getColumnIndex("count")));

		return _Info;
	}
	
	@Override
	public void OnCreate(SQLiteDatabase p_DataBase) {

		StringBuilder s_CreateTableScript = new StringBuilder();
		s_CreateTableScript.append("\t\tCreate  TABLE ChapterPlayCount(");
		s_CreateTableScript.append("\t\t\t\t[ChapterPlayCountID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
		s_CreateTableScript.append("\t\t\t\t,[bookId] integer NOT NULL");
		s_CreateTableScript.append("\t\t\t\t,[number] integer NOT NULL ");
        s_CreateTableScript.append("\t\t\t\t,[count] integer");
		s_CreateTableScript.append("\t\t\t\t)");
		p_DataBase.execSQL(s_CreateTableScript.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase p_DataBase, int oldVersion,
			int newVersion) {
	}
	@Override
	protected String[] GetTableNameAndPK() {
		return new String[]{"ChapterPlayCount","ChapterPlayCountID"};
	}

	/**
	 * The surrogate key is left out so that SQLite assigns it. bookId and number must be set,
	 * because the table declares both NOT NULL.
	 */
	public ContentValues CreatParms(ModelChapterPlayCount p_Info){
		ContentValues _ContentValues=new ContentValues();
		_ContentValues.put("bookId",p_Info.getBookId());
		_ContentValues.put("number",p_Info.getNumber());
		_ContentValues.put("count",p_Info.getCount());
		return _ContentValues;
	}


}
