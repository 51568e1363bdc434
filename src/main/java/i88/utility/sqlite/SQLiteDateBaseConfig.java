/*
 * Reads the database name, version and table class list from Android resources, behind one lazily
 * created shared instance. GetInstance must run first, because it stores the context that the
 * other methods read.
 */
package i88.utility.sqlite;

import android.content.Context;

import i88.utility.R;

import java.util.ArrayList;

/**
 * SQLite Data Base Config Information
 */
public class SQLiteDateBaseConfig 
{
	private static SQLiteDateBaseConfig s_Instance = null;
	private static Context mContext = null;
	private static int s_Version;
	private static String s_DataBaseName;
	
	/**
	 * get a instance
	 * @param pContext - Context
	 * @return Instance
	 */
	public static SQLiteDateBaseConfig GetInstance(Context pContext)
	{
		if(null == s_Instance)
		{
			s_Instance = new SQLiteDateBaseConfig();
			mContext = pContext;
			// The version is parsed once and throws NumberFormatException if it is not numeric;
			// later calls with another context keep the first context and version.
			s_Version = Integer.parseInt(mContext.getResources().getString(R.string.DatabaseVersion));
		}
		return s_Instance;
	}
	
	/**
	 * SQLiteDateBaseConfig
	 */
	private SQLiteDateBaseConfig()
	{
	}
	
	/**
	 * Get Data Base Name
	 * @return s_DataBaseName
	 */
	public String GetDataBaseName()
	{
		// An empty cached name counts as unset, so the resource is read again.
		if(null == s_DataBaseName || s_DataBaseName.equals(""))
		{
			s_DataBaseName = mContext.getResources().getString(R.string.DatabaseName);
		}
		return s_DataBaseName;
	}
	
	/**
	 * Get Data Base Version
	 * @return s_Version
	 */
	public int GetVersion()
	{
		return s_Version;
	}
	
	/**
	 * Get Data Table
	 * @return ArrayList
	 */
	public ArrayList<String> GetTables()
	{
		ArrayList<String> _ArrayList = new ArrayList<String>();
		String[] _SQLiteDALClassName = mContext.getResources().getStringArray(R.array.DatabaseClassName);		
		String _PackagePath = mContext.getPackageName() + "." + mContext.getResources().getString(R.string.DatabasePackageName) + ".";
		for(int i = 0 , l = _SQLiteDALClassName.length ; i < l ; i++)
		{
			//Path
			if(_SQLiteDALClassName[i].indexOf(".") == -1)
			{
				// With package "com.app" and DatabasePackageName "dal", the bare name "User"
				// becomes "com.app.dal.User".
				_ArrayList.add(_PackagePath + _SQLiteDALClassName[i]);
			}
			//Package
			else
			{
				_ArrayList.add(_SQLiteDALClassName[i]);
			}
		}
		// http statics DB
		String _CurrentPackageName = SQLiteDateBaseConfig.this.getClass().getPackage().getName();
		// For package "i88.utility.sqlite" this gives "i88.utility.http.NetTrafficStatistics",
		// which is added after all configured tables.
		String _NetTrafficStatisticsClass =  _CurrentPackageName.replace(".sqlite", ".http") + ".NetTrafficStatistics" ; 
		_ArrayList.add(_NetTrafficStatisticsClass);
		
		return _ArrayList;
	}
}
