package i88.utility.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import i88.utility.reflection.Reflection;

import java.util.ArrayList;

/**
 * SQLiteHelper Helper
 */
public class SQLiteHelper extends SQLiteOpenHelper
{
	private static SQLiteHelper s_Instance = null;
	private Context m_Context = null;
	private Reflection m_Reflection = new Reflection();
	private static SQLiteDateBaseConfig s_SQLiteDateBaseConfig = null;
	
	public interface SQLiteDateTable
	{
		/**
		 * OnCreate 
		 * @param p_DataBase
		 */
		public void OnCreate(SQLiteDatabase p_DataBase);
		/**
		 * onUpgrade
		 * @param p_DataBase SQLiteDatabase
		 * @param p_OldVersion old
		 * @param p_NewVersion new
		 */
		public void onUpgrade(SQLiteDatabase p_DataBase, int p_OldVersion, int p_NewVersion);
	}
	
	/**
	 * get a instance
	 * @param p_Context Context
	 * @return Instance
	 */
	public static SQLiteHelper GetInstance(Context p_Context)
	{
		if(s_Instance == null)
		{
			// The config must be set before the constructor runs, because its super call reads the
			// name and version from it.
			s_SQLiteDateBaseConfig = SQLiteDateBaseConfig.GetInstance(p_Context);
			s_Instance = new SQLiteHelper(p_Context);
		}
		return s_Instance;
	}
	
	/**
	 * SQLiteHelper
	 * @param p_Context - Context
	 */
	private SQLiteHelper(Context p_Context)
	{
		//CursorFactory set to null, corresponding to use the default cursor factory
		super
		(
			p_Context ,
			s_SQLiteDateBaseConfig.GetDataBaseName() ,
			null ,
			s_SQLiteDateBaseConfig.GetVersion()
		);
		m_Context = p_Context;
	}
	
	/**
	 * onCreate
	 * @param p_DataBase - SQLiteDatabase
	 */
	@Override
	public void onCreate(SQLiteDatabase p_DataBase)
	{
		ArrayList<String> _ArrayList = s_SQLiteDateBaseConfig.GetTables();
		for(int i = 0; i < _ArrayList.size(); i++)
		{
			try 
			{
				// Each listed class needs a constructor taking a Context and must implement
				// SQLiteDateTable; a new instance is made for every call.
				SQLiteDateTable _SQLiteDateTable = (SQLiteDateTable)m_Reflection.newInstance
				(
					_ArrayList.get(i) ,
					new Object[]{m_Context} ,
					new Class[]{Context.class} 
				);
				_SQLiteDateTable.OnCreate(p_DataBase);
			} 
			catch (Exception e) 
			{
				// A failing table fails the whole creation, so no version is recorded and the next
				// open creates the tables again.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * onUpgrade
	 * @param db p_DataBase
	 * @param oldVersion oldVersion
	 * @param newVersion newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		ArrayList<String> _ArrayList = s_SQLiteDateBaseConfig.GetTables();
		for(int i = 0; i < _ArrayList.size(); i++)
		{
			try 
			{
				SQLiteDateTable _SQLiteDateTable = (SQLiteDateTable)m_Reflection.newInstance
				(
					_ArrayList.get(i) ,
					new Object[]{m_Context} ,
					new Class[]{Context.class} 
				);
				// Every table gets the same version pair and decides its own changes.
				_SQLiteDateTable.onUpgrade(db, oldVersion, newVersion);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
