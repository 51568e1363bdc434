/*
 * Stores channel records in the BaseBookChannel SQLite table and maps them to ModelChannel
 * objects. It builds on SQLiteDALBase, which supplies the database handle, list queries and
 * deletion. CreatParms turns a model into column values for inserts and updates, and FindModel
 * turns a cursor row back into a model. OnCreate defines the columns that both of them rely on.
 * The query, update and delete methods take a raw SQL condition string from the caller.
 */
package com.dallazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallazo.model.ModelChannel;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.List;

public class DatabaseBaseBookChannel extends SQLiteDALBase{

    public DatabaseBaseBookChannel(Context p_Context) {
		super(p_Context);
    }
    
	/**
	 * Returns true when SQLiteDatabase.insert gives a positive row ID, and false when insert
	 * reports failure as -1. Duplicate channels are not rejected, because channelId has no unique
	 * constraint.
	 */
	public synchronized Boolean InsertChannel(ModelChannel p_Info)
	{
		ContentValues _ContentValues = CreatParms(p_Info);
		Long p_NewID = GetDataBase().insert("BaseBookChannel", null, _ContentValues);
		return (p_NewID>0)?true:false;
	}
	
	public synchronized Boolean DeleteBaseBookChannel(String p_Condition){
		return Delete(GetTableNameAndPK()[0], p_Condition);
	}
	
	/**
	 * Returns true when at least one row matches p_Condition, which becomes the WHERE clause with
	 * no leading AND. Every mapped column is overwritten from the model, including columns whose
	 * model values are null.
	 */
	public synchronized Boolean UpdateBaseBookChannel(String p_Condition, ModelChannel p_Info){
		ContentValues _ContentValues = CreatParms(p_Info);
		return  (GetDataBase().update("BaseBookChannel",_ContentValues, p_Condition, null)>0)?true:false;
	}
	
	/**
	 * Only the keys present in p_ContentValues change, so this overload can update a single column
	 * such as bookCount.
	 */
	public synchronized Boolean UpdateBaseBookChannel(String p_Condition, ContentValues p_ContentValues){
		return  (GetDataBase().update("BaseBookChannel",p_ContentValues, p_Condition, null)>0)?true:false;
	}
	
	public List<ModelChannel> GetBaseBookChannel(String p_Condition) {
		// p_Condition is appended after the always-true 1=1, so it must be empty or start with
		// AND; for example "AND channelId=3" gives "... Where 1=1 AND channelId=3".
		String _SqlText = "Select * From BaseBookChannel Where  1=1 " + p_Condition;
		return GetList(_SqlText);
	}
	   
	@Override
	protected ModelChannel FindModel(Cursor p_Cursor) {
		ModelChannel _Info = new ModelChannel();
		// The model id is read from channelId, not from the BaseBookChannelID key, which is never
		// read back.
		_Info.setId(p_Cursor.getLong(p_Cursor.getColumnIndex("channelId")));
		_Info.setName(p_Cursor.getString(p_Cursor.getColumnIndex("name")));
		_Info.setBookCount(p_Cursor.getInt(p_Cursor.getColumnIndex("bookCount")));
		_Info.setDescription(p_Cursor.getString(p_Cursor.getColumnIndex("description")));
		_Info.setChannelImage(p_Cursor.getString(p_Cursor.getColumnIndex("channelImage")));
		return _Info;
	}
	
	private void InitDefaultData(SQLiteDatabase p_DataBase) {
	}
	
	
	@Override
	public void OnCreate(SQLiteDatabase p_DataBase) {

		StringBuilder s_CreateTableScript = new StringBuilder();
		s_CreateTableScript.append("\t\tCreate  TABLE BaseBookChannel(");
		// BaseBookChannelID is only the internal key, and the channel's own id goes into the
		// separate, non-unique channelId column.
		s_CreateTableScript.append("[BaseBookChannelID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
		s_CreateTableScript.append(", [channelId] integer ");
		s_CreateTableScript.append("\t\t\t\t,[name] varchar(50)");
        s_CreateTableScript.append("\t\t\t\t,[bookCount] integer(50)");
        s_CreateTableScript.append("\t\t\t\t,[description] text");
        s_CreateTableScript.append("\t\t\t\t,[channelImage] varchar(300)");
		s_CreateTableScript.append("\t\t\t\t)");
		p_DataBase.execSQL(s_CreateTableScript.toString());
		
		InitDefaultData(p_DataBase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase p_DataBase, int oldVersion,
			int newVersion) {
	}

	@Override
	protected String[] GetTableNameAndPK() {
		return new String[]{"BaseBookChannel","BaseBookChannelID"};
	}


	/**
	 * The BaseBookChannelID key is left out so that SQLite assigns it on insert.
	 */
	public ContentValues CreatParms(ModelChannel p_Info){
		ContentValues _ContentValues=new ContentValues();
		_ContentValues.put("channelId",p_Info.getId());
		_ContentValues.put("name",p_Info.getName());
		_ContentValues.put("bookCount",p_Info.getBookCount());
		_ContentValues.put("description",p_Info.getDescription());
		_ContentValues.put("channelImage",p_Info.getChannelImage());
		return _ContentValues;
	}
}
