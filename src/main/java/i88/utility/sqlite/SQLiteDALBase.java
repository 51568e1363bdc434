/*
 * Base for table classes. A subclass names its table and key and maps a cursor row to a model. The
 * base then runs raw SELECTs and deletes against the database that SQLiteHelper's instance gives
 * for the stored Context.
 */
package i88.utility.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite Data Access Layer Base
 */
public abstract class SQLiteDALBase<T> implements SQLiteHelper.SQLiteDateTable
{
	private Context m_Context;

	/**
	 * SQLiteDALBase
	 * @param p_Context - Context
	 */
	public SQLiteDALBase(Context p_Context)
	{
		m_Context = p_Context;
	}

	/**
	 * Get Table Name And Primary Key
	 * @return {TableName, PrimaryKey}
	 */
	protected abstract String[] GetTableNameAndPK();

	/**
	 * Row to Model
	 * @param p_Cursor Cursor on the current row
	 * @return Model
	 */
	protected abstract T FindModel(Cursor p_Cursor);

	/**
	 * Get Data Base
	 * @return SQLiteDatabase
	 */
	protected SQLiteDatabase GetDataBase()
	{
		// The database is fetched through the helper on every call rather than kept in a field.
		return SQLiteHelper.GetInstance(m_Context).getWritableDatabase();
	}

	/**
	 * Get List
	 * @param p_SqlText select sql
	 * @return every row through FindModel
	 */
	protected List<T> GetList(String p_SqlText)
	{
		List<T> _List = new ArrayList<T>();
		// No selection arguments are passed, so any values must already be written into p_SqlText.
		Cursor _Cursor = GetDataBase().rawQuery(p_SqlText, null);
		while(_Cursor.moveToNext())
		{
			_List.add(FindModel(_Cursor));
		}
		_Cursor.close();
		return _List;
	}

	/**
	 * Delete
	 * @param p_TableName table
	 * @param p_Condition "" (all rows) or " AND ..."
	 * @return true if a row was deleted
	 */
	protected Boolean Delete(String p_TableName, String p_Condition)
	{
		// The "1=1 " prefix lets an empty condition delete every row and lets a real condition
		// begin with AND. For example, " AND Source='x'" becomes "1=1  AND Source='x'".
		return GetDataBase().delete(p_TableName, "1=1 " + p_Condition, null) > 0;
	}
}
