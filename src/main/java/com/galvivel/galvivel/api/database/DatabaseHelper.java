/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper. On first creation, each
 * of six tables is made with only its key column and then widened one column at a time through
 * init. The history table is built in one statement with all of its columns. On an upgrade to
 * version 2, upateTable sets each of the six tables aside, rebuilds it the same way, copies the
 * rows back by position and drops the old copy. addColumn checks the live schema first, so init
 * can run again over tables that already have some of their columns.
 */
package com.galvivel.galvivel.api.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{

	/**
	 * Passes null as the cursor factory, so the default cursor is used. When VERSION is raised,
	 * SQLiteOpenHelper calls onUpgrade the next time the database is opened.
	 */
	public DatabaseHelper(Context context)
	{
		super(context, DatabaseConstants.DB_NAME, null, DatabaseConstants.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Each table starts as a single autoincrement id column, and the other columns come from
		// init below.
		createTable(db, DatabaseConstants.TABLE_PROFILE, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
		createTable(db, DatabaseConstants.TABLE_TEAM, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
		createTable(db, DatabaseConstants.TABLE_GROUP, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
		createTable(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
		createTable(db, DatabaseConstants.TABLE_USER, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
		createTable(db, DatabaseConstants.TABLE_DISCUSSION, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);

		// History keeps its own literal column names, and neither init nor onUpgrade touches it.
		// status is 0 when an insert leaves it out.
		String sql = "CREATE TABLE [" + DatabaseConstants.TABLE_HISTORY + "](" + "[id]  INTEGER PRIMARY KEY,"
				+ "[teamId] VARCHAR," + // 对方teamId
				"[headPic] VARCHAR," + // 对方头像
				"[name] VARCHAR," + // 对方名字
				"[teamName] VARCHAR," + // 对方所在团队
				"[message] VARCHAR," + // 消息
				"[status] INT DEFAULT '0',"// 消息状态
				+ "[currentUserId] VARCHAR," + // 用来区分登录的用户
				"[userId] VARCHAR" + // 对方用户的id
				")";
		db.execSQL(sql);

		// init must run after all the create statements, because addColumn's alter table needs
		// each table to exist.
		init(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Branches on the target version, not oldVersion: an upgrade that ends at 2 rebuilds the
		// six tables, and any other target leaves the schema as it is.
		switch (newVersion)
		{
		case 2:
			upateTable(db, DatabaseConstants.TABLE_PROFILE, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
			// Only team is rebuilt around team_id as a plain key instead of id, so initTeam later
			// finds team_id present and adds just the other columns.
			upateTable(db, DatabaseConstants.TABLE_TEAM, DatabaseConstants.COLUMN_TEAM_ID, "Integer", false);
			upateTable(db, DatabaseConstants.TABLE_GROUP, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
			upateTable(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
			upateTable(db, DatabaseConstants.TABLE_USER, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
			upateTable(db, DatabaseConstants.TABLE_DISCUSSION, DatabaseConstants.COLUMN_AUTOINCREAM_ID, "Integer", true);
			break;

		default:
			break;
		}
	}

	/**
	 * Each init method alters only its own table, so the order between them has no effect. The
	 * order of the addColumn calls inside each one sets the column order.
	 */
	private void init(SQLiteDatabase db)
	{
		initTeam(db);
		initGroup(db);
		initMember(db);
		initProfile(db);
		initUser(db);
		initDiscussion(db);
	}

	/**
	 * For example, createTable(db, "VTeam", "id", "Integer", true) runs "create table VTeam (id
	 * Integer primary key autoincrement)", and with false the autoincrement word is left off.
	 * SQLite accepts autoincrement only on an INTEGER PRIMARY KEY, which "Integer" satisfies.
	 */
	private void createTable(SQLiteDatabase db, String tableName, String primary_key, String type, boolean is_autoincream)
	{
		String create = "";
		if (is_autoincream)
		{
			create = "create table " + tableName + " (" + primary_key + " " + type + " primary key autoincrement" + ")";
		}
		else
		{
			create = "create table " + tableName + " (" + primary_key + " " + type + " primary key" + ")";
		}
		db.execSQL(create);
	}

	/**
	 * A null argument skips the column silently instead of failing; a column the table already has
	 * is skipped too, since an upgrade runs init over every table and rebuilds team with team_id.
	 */
	private void addColumn(SQLiteDatabase db, String database, String column, String type)
	{
		if (database == null || column == null || type == null)
			return;
		// With limit 0 no rows are read, yet the cursor still reports every column name of the
		// table, and that is all getColumnIndex needs.
		Cursor cursor = db.rawQuery("select * from " + database + " limit 0", null);
		boolean exists = cursor.getColumnIndex(column) != -1;
		cursor.close();
		if (exists)
			return;
		// For initUser's second call this builds "alter table VUser add column user_name VARCHAR".
		// The new column goes after all existing ones.
		String add = "alter table " + database + " add column " + column + " " + type;
		db.execSQL(add);
	}

	private void initUser(SQLiteDatabase db)
	{
		addColumn(db, DatabaseConstants.TABLE_USER, DatabaseConstants.COLUMN_USER_ID, "Integer");
		// Text columns are VARCHAR (text affinity): "String" would give numeric affinity, and a
		// value of digits such as 0108765 would lose its leading zero.
		addColumn(db, DatabaseConstants.TABLE_USER, DatabaseConstants.COLUMN_USER_NAME, "VARCHAR");
		// The user table stores its picture under icon_name, while team and member use icon.
		addColumn(db, DatabaseConstants.TABLE_USER, DatabaseConstants.COLUMN_ICON_NAME, "VARCHAR");
	}

	/**
	 * 初始化team表
	 */
	private void initTeam(SQLiteDatabase db)
	{
		// After an upgrade this call is skipped, because upateTable has already made team_id the
		// key column.
		addColumn(db, DatabaseConstants.TABLE_TEAM, DatabaseConstants.COLUMN_TEAM_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_TEAM, DatabaseConstants.COLUMN_NAME, "VARCHAR");
		addColumn(db, DatabaseConstants.TABLE_TEAM, DatabaseConstants.COLUMN_ICON, "VARCHAR");
		addColumn(db, DatabaseConstants.TABLE_TEAM, DatabaseConstants.COLUMN_FOUNDER_ID, "Integer");
	}

	/**
	 * 初始化group表
	 */
	private void initGroup(SQLiteDatabase db)
	{
		addColumn(db, DatabaseConstants.TABLE_GROUP, DatabaseConstants.COLUMN_GROUP_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_GROUP, DatabaseConstants.COLUMN_TEAM_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_GROUP, DatabaseConstants.COLUMN_GROUP_NAME, "VARCHAR");
	}

	/**
	 * 初始化member表
	 */
	private void initMember(SQLiteDatabase db)
	{
		// Call order sets column order, and upateTable copies old rows back by position, so moving
		// or adding a call here changes which column each old value lands in.
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_GROUP_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_USER_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_STATE, "Integer");
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_NAME, "VARCHAR");
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_ICON, "VARCHAR");
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_GROUP_NAME, "VARCHAR");
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_TEAM_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_RESTATE, "Integer");
		addColumn(db, DatabaseConstants.TABLE_MEMBER, DatabaseConstants.COLUMN_PHONE, "VARCHAR");
	}

	private void initProfile(SQLiteDatabase db)
	{
		addColumn(db, DatabaseConstants.TABLE_PROFILE, DatabaseConstants.COLUMN_META_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_PROFILE, DatabaseConstants.COLUMN_USER_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_PROFILE, DatabaseConstants.COLUMN_ATTR, "VARCHAR");
		addColumn(db, DatabaseConstants.TABLE_PROFILE, DatabaseConstants.COLUMN_VALUE, "VARCHAR");
	}

	private void initDiscussion(SQLiteDatabase db)
	{
		addColumn(db, DatabaseConstants.TABLE_DISCUSSION, DatabaseConstants.COLUMN_USER_ID, "Integer");
		addColumn(db, DatabaseConstants.TABLE_DISCUSSION, DatabaseConstants.COLUMN_TEAM_ID, "Integer");
		// discussion_id is VARCHAR while the other ids are Integer, so its values keep their text
		// form, leading zeros included.
		addColumn(db, DatabaseConstants.TABLE_DISCUSSION, DatabaseConstants.COLUMN_DISCUSSION_ID, "VARCHAR");
		addColumn(db, DatabaseConstants.TABLE_DISCUSSION, DatabaseConstants.COLUMN_DISCUSSION_NAME, "VARCHAR");

	}

	/**
	 * 将旧表改名为临时表，重建表后把旧数据（多补一个空列）拷贝回来，再删除临时表
	 */
	public void upateTable(SQLiteDatabase db, String tableName, String primary_key, String type, boolean is_autoincream)
	{
		String CREATE_TEMP_BOOK = "alter table " + tableName + " rename to _temp_" + tableName;
		// The "select *,''" copies values by position and appends one empty string, so the insert
		// works only when the rebuilt table has exactly one more column than the old one, in
		// matching order. SQLite rejects the insert when the counts differ.
		String INSERT_DATA = "insert into " + tableName + " select *,'' from _temp_" + tableName;
		String DROP_BOOK = "drop table _temp_" + tableName;
		// The rename must come first: createTable would fail while a table with this name still
		// exists.
		db.execSQL(CREATE_TEMP_BOOK);
		createTable(db, tableName, primary_key, type, is_autoincream);
		// init runs over all six tables, not just this one, and addColumn leaves alone any table
		// that already has its columns.
		init(db);
		db.execSQL(INSERT_DATA);

		// The temporary table is dropped only after the copy has run, so the old rows stay on disk
		// until they are in the new table.
		db.execSQL(DROP_BOOK);
	}

}
