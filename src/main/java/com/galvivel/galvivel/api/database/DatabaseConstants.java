/*
 * Holds the database file name, schema version, table names and column names as shared string
 * constants, so the table-building and query code spell each name the same way. Several column
 * names here are used by more than one table.
 */
package com.galvivel.galvivel.api.database;

public class DatabaseConstants {

	/**
	 * 数据库常量
	 */
	public static final String DB_NAME = "Galvivel.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time the database is opened, and
	 * DatabaseHelper acts only when the new version is 2.
	 */
	public static final int VERSION = 2;

	/**
	 * 表名常量
	 */
	public static final String TABLE_MEMBER = "VMember";
	public static final String TABLE_TEAM = "VTeam";
	public static final String TABLE_GROUP = "VGroup";
	public static final String TABLE_PROFILE = "VProfile";
	public static final String TABLE_USER = "VUser";
	/**
	 * The history table's columns are written as literals in its CREATE statement, so none of the
	 * constants below name them.
	 */
	public static final String TABLE_HISTORY = "history";
	public static final String TABLE_DISCUSSION = "VChatDiscussion";
	/**
	 * 主键常量
	 */
	public static final String COLUMN_AUTOINCREAM_ID = "id";// 自增长的主键

	/**
	 * team表字段常量
	 */
	public static final String COLUMN_TEAM_ID = "team_id";
	/**
	 * name is a column of both the team and member tables.
	 */
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ICON_NAME = "icon_name";
	public static final String COLUMN_FOUNDER_ID = "founder_id";

	/**
	 * group表字段
	 */
	public static final String COLUMN_GROUP_ID = "group_id";
	public static final String COLUMN_GROUP_NAME = "group_name";

	/**
	 * member表字段
	 */
	public static final String COLUMN_RESTATE = "restate";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_BIR = "birthday";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_WECHAT = "wechat";
	public static final String COLUMN_WEIBO = "weibo";
	public static final String COLUMN_WEIGHT = "weight";
	public static final String COLUMN_SHONE = "shone";

	/**
	 * profile表字段
	 */
	public static final String COLUMN_META_ID = "meta_id";
	public static final String COLUMN_ATTR = "attr";
	public static final String COLUMN_VALUE = "pro_value";
	/**
	 * state is declared among the profile fields, but DatabaseHelper adds it to the member table.
	 */
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_USER_ID = "user_id";
	/**
	 * icon is the picture column of the team and member tables, while the user table uses
	 * icon_name instead.
	 */
	public static final String COLUMN_ICON = "icon";

	/**
	 * 用户信息
	 */
	public static final String COLUMN_USER_NAME = "user_name";
	public static final String COLUMN_RO_TOKEN = "ro_token";

	/**
	 * discussion表字段
	 */
	public static final String COLUMN_DISCUSSION_ID = "discussion_id";
	public static final String COLUMN_DISCUSSION_NAME = "discussion_name";
}
