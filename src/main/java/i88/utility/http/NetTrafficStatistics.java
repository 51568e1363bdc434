/*
 * Data-access class for a table of network traffic records. OnCreate builds the table, and
 * FindModel turns one cursor row into a NetTrafficStatisticsModel. GetTableNameAndPK names the
 * table and its key for the base class's generic queries and deletes. AddDate is stored as epoch
 * milliseconds in an integer column and rebuilt as a Date on read. onUpgrade is empty, so a
 * version change leaves this table as it is.
 */
package i88.utility.http;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import i88.utility.sqlite.SQLiteDALBase;

import java.util.Date;

/**
 * NetTrafficStatistics table, added to every data base by SQLiteDateBaseConfig
 */
public class NetTrafficStatistics extends SQLiteDALBase<NetTrafficStatisticsModel>
{
	public NetTrafficStatistics(Context p_Context)
	{
		super(p_Context);
	}

	@Override
	protected NetTrafficStatisticsModel FindModel(Cursor p_Cursor)
	{
		NetTrafficStatisticsModel _Info = new NetTrafficStatisticsModel();
		// Each field is read by column name, so column order in the SELECT does not matter, but
		// every column must be selected.
		_Info.setNetTrafficStatisticsID(p_Cursor.getInt(p_Cursor.getColumnIndex("NetTrafficStatisticsID")));
		_Info.setSource(p_Cursor.getString(p_Cursor.getColumnIndex("Source")));
		_Info.setTraffic(p_Cursor.getFloat(p_Cursor.getColumnIndex("Traffic")));
		// NetType is stored as getNetType() gives it: 1 = Wifi, 0 = ThreeGeneration
		_Info.setNetType(p_Cursor.getInt(p_Cursor.getColumnIndex("NetType")) == 1
				? NetTrafficStatisticsModel.NetType.Wifi : NetTrafficStatisticsModel.NetType.ThreeGeneration);
		_Info.setDirection(p_Cursor.getInt(p_Cursor.getColumnIndex("Direction")));
		// AddDate holds milliseconds since the epoch, matching the integer column created in
		// OnCreate.
		_Info.setAddDate(new Date(p_Cursor.getLong(p_Cursor.getColumnIndex("AddDate"))));
		return _Info;
	}

	@Override
	public void OnCreate(SQLiteDatabase p_DataBase)
	{
		// The leading tabs and spaces in each fragment are only whitespace to SQLite, and the
		// square brackets quote the column names.
		StringBuilder s_CreateTableScript = new StringBuilder();
		s_CreateTableScript.append("		Create  TABLE NetTrafficStatistics(");
		// With AUTOINCREMENT, SQLite does not reuse the ids of deleted rows.
		s_CreateTableScript.append("				[NetTrafficStatisticsID] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
		s_CreateTableScript.append("				,[Source] varchar(50)");
		s_CreateTableScript.append("				,[Traffic] float");
		s_CreateTableScript.append("				,[NetType] integer");
		s_CreateTableScript.append("				,[Direction] integer");
		s_CreateTableScript.append("				,[AddDate] integer");
		s_CreateTableScript.append("				)");
		p_DataBase.execSQL(s_CreateTableScript.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase p_DataBase, int p_OldVersion, int p_NewVersion)
	{
	}

	@Override
	protected String[] GetTableNameAndPK()
	{
		// Index 0 is the table name and index 1 the primary-key column, the order SQLiteDALBase
		// declares.
		return new String[]{"NetTrafficStatistics", "NetTrafficStatisticsID"};
	}
}
