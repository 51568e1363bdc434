/*
 * Persists chapter download records in the DownloadChapter table. It flattens each DownloadFile's
 * book, chapter and progress fields into one row and rebuilds them on read. CreatParms and
 * FindModel are the two directions of that mapping, and the columns they use must exist in the
 * table built by OnCreate or added by onUpgrade. The single-row methods do the work, and the list
 * overloads wrap them in one transaction so a batch is committed together. A row is identified by
 * bookId plus chapterId, where chapterId holds the chapter's number.
 */
package com.dallazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallazo.download.DownloadFile;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.util.LogUtil;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.List;

/**
 * Class to select,update,insert,delete DownloadFile and database.
 */
public class DatabaseDownloadChapter extends SQLiteDALBase{

    public DatabaseDownloadChapter(Context p_Context) {
		super(p_Context);
    }
    
	/**
	 * Returns true only for a positive row ID, since SQLiteDatabase.insert reports failure as -1.
	 */
	public Boolean InsertDownloadChapter(DownloadFile p_Info){
		ContentValues _ContentValues = CreatParms(p_Info);
		Long p_NewID = GetDataBase().insert("DownloadChapter", null, _ContentValues);
		return (p_NewID>0)?true:false;
	}

	/**
	 * Writes through the database handle passed in instead of GetDataBase().
	 */
	public Boolean InsertDownloadChapter(SQLiteDatabase p_DataBase, DownloadFile p_Info){
		ContentValues _ContentValues = CreatParms(p_Info);
		Long p_NewID = p_DataBase.insert("DownloadChapter", null, _ContentValues);
		return (p_NewID>0)?true:false;
	}

	public void InsertDownloadChapter(List<DownloadFile> p_Infos){
        // All the inserts run inside one transaction, and calling setTransactionSuccessful before
        // endTransaction commits the whole batch at once.
        GetDataBase().beginTransaction();
		for (DownloadFile newDownloadFile:p_Infos) {
			InsertDownloadChapter(newDownloadFile);
		}
		GetDataBase().setTransactionSuccessful();
		GetDataBase().endTransaction();
	}

	public void InsertDownloadChapter(SQLiteDatabase p_DataBase, List<DownloadFile> p_Infos){
		// Same batching as the overload above, but the transaction is opened on the handle passed
		// in.
		p_DataBase.beginTransaction();
		for (DownloadFile newDownloadFile:p_Infos) {
			InsertDownloadChapter(p_DataBase, newDownloadFile);
		}
		p_DataBase.setTransactionSuccessful();
		p_DataBase.endTransaction();
	}
	
	
	/**
	 * Update multiple DownloadFile
	 * @param p_Infos DownloadFile List
	 */
	public synchronized void UpdateDownloadChapter(List<DownloadFile> p_Infos)
	{
		// The try/finally makes sure endTransaction runs. If an update throws,
		// setTransactionSuccessful is skipped and the whole batch is rolled back.
		GetDataBase().beginTransaction();
		try {
		for (DownloadFile newDownloadFile:p_Infos) {
			// =================================================
			// Make the DownloadFile Condition
			// =================================================

			String condition = "bookId="+newDownloadFile.getBook().getId()+" AND chapterId="+newDownloadFile.getChapter().getNumber();
			UpdateDownloadChapter(condition,newDownloadFile);
		}
		GetDataBase().setTransactionSuccessful();
		} finally {
			GetDataBase().endTransaction();
		}
	}
	
	
	
	/**
	 * p_Condition takes the AND-prefixed form that the DownloadFile overload below builds.
	 */
	public Boolean DeleteDownloadChapter(String p_Condition){
		return Delete(GetTableNameAndPK()[0], p_Condition);
	}

	public Boolean DeleteDownloadChapter(DownloadFile file){
		// This key starts with AND, unlike the update key above, because it is passed to the base
		// Delete rather than straight to SQLiteDatabase.
		String condition = "AND bookId="+file.getBook().getId()+" AND chapterId="+file.getChapter().getNumber();
		return Delete(GetTableNameAndPK()[0], condition);
	}

	/**
	 * Delete multiple DownloadFile
	 * @param files DownloadFile List
	 */
	public void DeleteDownloadChapter(List<DownloadFile> files){
		// Every delete shares one transaction and is committed together by
		// setTransactionSuccessful followed by endTransaction.
		GetDataBase().beginTransaction();
		for (DownloadFile file:files){
			DeleteDownloadChapter(file);
		}
		GetDataBase().setTransactionSuccessful();
		GetDataBase().endTransaction();
	}

	/**
	 * Sets this table's AUTOINCREMENT counter in sqlite_sequence back to 0, so that new
	 * DownloadChapterID values restart from 1 once the table is empty. It returns false if no
	 * sequence row exists yet.
	 */
	public Boolean updateSequence()
	    {
	        ContentValues _ContentValues = new ContentValues();
	        _ContentValues.put("seq", 0);
	        return (GetDataBase().update("sqlite_sequence", _ContentValues, "name='DownloadChapter'", null) > 0) ? true : false;
	    }
	
	/**
	 * @param p_Condition Want to update the DownloadFile conditions
	 * @param p_Info DownloadFile
	 */
	public synchronized Boolean UpdateDownloadChapter(String p_Condition, DownloadFile p_Info){
		// Every mapped column is rewritten from p_Info, so the book, chapter and progress fields
		// must all be filled in. A null book or chapter throws inside CreatParms.
		ContentValues _ContentValues = CreatParms(p_Info);
		return  (GetDataBase().update("DownloadChapter",_ContentValues, p_Condition, null)>0)?true:false;
	}
	
	/**
	 * @param p_Condition Want to update the DownloadFile conditions
	 * @param p_ContentValues Storage update value
	 */
	public synchronized Boolean UpdateDownloadChapter(String p_Condition, ContentValues p_ContentValues){
		// Only the keys in p_ContentValues change; for example {downloadState=2} with "bookId=12
		// AND chapterId=3" updates only that chapter's state.
		return  (GetDataBase().update("DownloadChapter",p_ContentValues, p_Condition, null)>0)?true:false;
	}
	
	public List<DownloadFile> GetDownloadFile( String p_Condition) {
		// p_Condition must be empty or start with AND, because it is appended after the
		// always-true 1=1.
		String _SqlText = "Select * From DownloadChapter Where  1=1 " + p_Condition;
		return GetList(_SqlText);
	}
	   
	@Override
	protected DownloadFile FindModel(Cursor p_Cursor) {

		// The flat row is split back into a new ModelBook and ModelChapter attached to the
		// DownloadFile. Book and chapter fields that are not stored in the table stay at their
		// defaults.
		DownloadFile _Info = new DownloadFile();

		ModelBook modelBook = new ModelBook();
		ModelChapter modelChapter = new ModelChapter();

		modelBook.setId(p_Cursor.getLong(p_Cursor.getColumnIndex("bookId")));
		modelBook.setName(p_Cursor.getString(p_Cursor.getColumnIndex("bookName")));
		modelBook.setOverview(p_Cursor.getString(p_Cursor.getColumnIndex("overview")));
		modelBook.setCoverImage(p_Cursor.getString(p_Cursor.getColumnIndex("coverImage")));
		modelBook.setAuthor(p_Cursor.getString(p_Cursor.getColumnIndex("author")));
		modelBook.setChapterCount(p_Cursor.getLong(p_Cursor.getColumnIndex("chapterCount")));

		// chapterId holds the chapter number, which matches CreatParms and the update and delete
		// keys.
		modelChapter.setNumber(p_Cursor.getInt(p_Cursor.getColumnIndex("chapterId")));
		modelChapter.setTitle(p_Cursor.getString(p_Cursor.getColumnIndex("chapterTitle")));
		modelChapter.setAudioURL(p_Cursor.getString(p_Cursor.getColumnIndex("url")));
		modelChapter.setCreatedTime(p_Cursor.getString(p_Cursor.getColumnIndex("createdTime")));


		_Info.setBook(modelBook);
		_Info.setChapter(modelChapter);

		_Info.setFileSize(p_Cursor.getInt(p_Cursor.getColumnIndex("fileSize")));
		_Info.setDownloadedSize(p_Cursor.getInt(p_Cursor.getColumnIndex("downloadedSize")));
		_Info.setDownloadState(p_Cursor.getInt(p_Cursor.getColumnIndex("downloadState")));

		// The downloadLocalPath column only exists from schema version 15. If it is absent,
		// getColumnIndex returns -1 and the read throws; the error is printed and the path stays
		// unset, while the rest of the model is still returned.
		try {
			_Info.setDownloadFilePathName(p_Cursor.getString(p_Cursor.getColumnIndex("downloadLocalPath")));
		}catch (Exception e){
			e.printStackTrace();
		}

		return _Info;
	}
	
	private void InitDefaultData(SQLiteDatabase p_DataBase) {
	}
	
	@Override
	public void OnCreate(SQLiteDatabase p_DataBase) {
		LogUtil.writeLog("database","OnCreate");
		StringBuilder s_CreateTableScript = new StringBuilder();

		// These column names must match the ones used by CreatParms and FindModel.
		// DownloadChapterID is only the internal key and is never read back.
		s_CreateTableScript.append("\t\tCreate  TABLE DownloadChapter(");
		s_CreateTableScript.append("\t\t\t\t[DownloadChapterID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");

		s_CreateTableScript.append("\t\t\t\t,[bookId] integer NOT NULL");
		s_CreateTableScript.append("\t\t\t\t,[bookName] varchar(50) NOT NULL");
		s_CreateTableScript.append("\t\t\t\t,[coverImage] varchar(300)");
		s_CreateTableScript.append("\t\t\t\t,[author] varchar(300)");
		s_CreateTableScript.append("\t\t\t\t,[overview] text");
		s_CreateTableScript.append("\t\t\t\t,[chapterCount] integer");

		s_CreateTableScript.append("\t\t\t\t,[chapterTitle] varchar(300)");
		s_CreateTableScript.append("\t\t\t\t,[downloadLocalPath] text");
		s_CreateTableScript.append("\t\t\t\t,[createdTime] varchar(300)");
		s_CreateTableScript.append("\t\t\t\t,[chapterId] integer NOT NULL");
		s_CreateTableScript.append("\t\t\t\t,[url] text");
		s_CreateTableScript.append("\t\t\t\t,[fileSize] integer");

		s_CreateTableScript.append("\t\t\t\t,[downloadedSize] integer");
		s_CreateTableScript.append("\t\t\t\t,[downloadState] integer");

		s_CreateTableScript.append("\t\t\t\t)");

		p_DataBase.execSQL(s_CreateTableScript.toString());

		InitDefaultData(p_DataBase);
	}

	/**
	 * <p>支持版本更新</p>
	 *
	 * <p>
	 *     15版本增加字段
	 *     downloadLocalPath text
	 *
	 * </p>
	 *
	 * @param p_DataBase
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase p_DataBase, int oldVersion,
			int newVersion) {

		// Adds the local-path column only when the upgrade crosses from 14 or below to 15 or
		// above. For example, 14 to 16 runs it, while 15 to 16 skips it because the column already
		// exists from version 15 on.
		if(oldVersion <= 14 && newVersion >= 15){
			p_DataBase.execSQL("ALTER TABLE DownloadChapter ADD COLUMN downloadLocalPath text");// 15 新增字段
		}
	}

	@Override
	protected String[] GetTableNameAndPK() {
		return new String[]{"DownloadChapter","DownloadChapterID"};
	}


	/**
	 * Maps the nested book and chapter onto flat columns. The DownloadChapterID key is left out so
	 * that SQLite assigns it.
	 */
	public ContentValues CreatParms(DownloadFile p_Info){
		ContentValues _ContentValues=new ContentValues();
		_ContentValues.put("bookId", p_Info.getBook().getId());
		_ContentValues.put("bookName", p_Info.getBook().getName());
		_ContentValues.put("coverImage", p_Info.getBook().getCoverImage());
		_ContentValues.put("author", p_Info.getBook().getAuthor());
		_ContentValues.put("overview", p_Info.getBook().getOverview());
		_ContentValues.put("chapterCount", p_Info.getBook().getChapterCount());

		_ContentValues.put("chapterId", p_Info.getChapter().getNumber());
		_ContentValues.put("chapterTitle", p_Info.getChapter().getTitle());
		_ContentValues.put("url", p_Info.getChapter().getAudioURL());

		_ContentValues.put("fileSize", p_Info.getFileSize());
		_ContentValues.put("downloadedSize", p_Info.getDownloadedSize());
		_ContentValues.put("downloadState", p_Info.getDownloadState());
		_ContentValues.put("createdTime", p_Info.getChapter().getCreatedTime());

		_ContentValues.put("downloadLocalPath", p_Info.getDownloadFilePathName());
		return _ContentValues;
	}
}
