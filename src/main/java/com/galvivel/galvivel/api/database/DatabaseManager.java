/*
 * Keeps one process-wide SQLite handle behind a singleton and offers insert, query, update and
 * delete helpers for users, teams, groups, members, profile attribute rows, chat discussions and a
 * history table. Callers first call initializeInstance or getInstance with a Context, then take
 * the handle with getWritableDatabase or getReadableDatabase and release it with closeDatabase. A
 * shared counter decides when the handle is opened and closed. The data methods read mDatabase
 * directly, so they belong between a get and its matching close. Query methods turn cursor rows
 * into model objects and close their cursor through closeCursor. Several deletes check that the
 * row exists first and then also remove dependent rows, team to groups and members, group to
 * members.
 */
package com.galvivel.galvivel.api.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvivel.galvivel.model.User;
import com.galvivel.galvivel.model.mail.VDiscussion;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VHistory;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.model.mail.VProfile;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.model.mail.VUser;
import com.galvivel.galvivel.user_interface.VBaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

//数据库管理
public class DatabaseManager {
    private static final String TAG = "DatabaseManager";

    /**
     * Modes for isExist(int, Integer): GROUP looks a row up in VGroup by group_id, PROFILE looks
     * one up in VProfile by meta_id.
     */
    private static final int GROUP = 1, PROFILE = 2;

    /**
     * Number of get calls not yet balanced by closeDatabase; the get that raises it from 0 to 1
     * opens the handle and the close that brings it back to 0 closes it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();//原子自增

    /**
     * The single manager, created once by initializeInstance and handed out by getInstance.
     */
    private static DatabaseManager databaseManager;
    /**
     * Static like the manager and created alongside it; it is the only source of the handle stored
     * in mDatabase.
     */
    private static DatabaseHelper databaseHelper;
    /**
     * Handle shared by every data method; it is assigned only on a 0-to-1 count change and keeps
     * pointing at the closed handle after the count returns to 0.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Creates the helper and the manager only while none exists, so the Context given on the first
     * call is the one passed to DatabaseHelper and later Contexts are ignored.
     */
    public static synchronized void initializeInstance(Context context) {
        if (databaseManager == null) {
            databaseHelper = new DatabaseHelper(context);
            databaseManager = new DatabaseManager();
        }
    }

    /**
     * Both static methods lock the class, and the lock is reentrant, so calling initializeInstance
     * from here cannot deadlock and two threads cannot create two managers.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (databaseManager == null) {
            initializeInstance(context);
        }

        return databaseManager;
    }

    /**
     * Only the call that lifts the count from 0 to 1 asks the helper for a handle; later calls
     * return that same handle, even one opened by getReadableDatabase. Example: get, get, close,
     * close opens once and closes once, on the second close.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {

        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = databaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Shares the counter with getWritableDatabase, so whichever of the two runs first while the
     * count is 0 decides the kind of handle every caller gets until it is closed.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            //Opening new database
            mDatabase = databaseHelper.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * Each call must match exactly one earlier get, because the handle is closed only when the
     * count lands exactly on 0; the next get then counts 1 again and reopens it.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }

    /**
     * @param table  表名
     * @param column 字段
     * @return 字段是否存在
     */
    private boolean columnIsExist(String table, String column) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            // With limit 0 no rows come back, yet the cursor still carries the table's column
            // names, so getColumnIndex can test for the column without reading data. Any exception
            // here, such as an unknown table, is printed and the method answers false.
            cursor = mDatabase.rawQuery("select * from " + table + " limit 0", null);
            if (cursor != null && cursor.getColumnIndex(column) != -1) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // closeCursor accepts null, which is what cursor still holds when rawQuery threw.
            closeCursor(cursor);
        }
        return flag;
    }

    /**
     * 判断组或profile是否存在
     *
     * @param mode GROUP 或 PROFILE
     * @param id   组id或meta_id
     * @return 是否存在
     */
    private boolean isExist(int mode, Integer id) {
        // Starts at true and turns false only when the query yields no row; the cursor is closed
        // on both branches.
        boolean flag = true;
        String sql = null;
        switch (mode) {
            case GROUP:
                sql = "select * from VGroup where group_id = ?";
                break;
            case PROFILE:
                sql = "select * from VProfile where meta_id = ?";
                break;
        }
        // The id is bound as text by String.valueOf, so id 7 binds "7" and a null id binds the
        // four letters "null".
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(id)});
        if (cursor.moveToNext()) {
            closeCursor(cursor);
        } else {
            closeCursor(cursor);
            flag = false;
        }

        return flag;
    }

    private boolean isExitTeam(Integer teamId) {
        // Same first-row test as isExist, applied to VTeam by team_id.
        boolean flag = true;
        String sql = "select * from VTeam where team_id = ?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(teamId)});
        if (cursor.moveToNext()) {
            closeCursor(cursor);
        } else {
            closeCursor(cursor);
            flag = false;
        }
        return flag;
    }

    /*
       * 查询roToken
      */
    public String queryROToken(String userId) {
        String result = null;
        // Picks the user's profile rows whose attr is ro_token and reads their pro_value.
        String sql = "select * from VProfile where user_id = ? and attr =  ?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, "ro_token"});
        // Every matching row overwrites result, so with several ro_token rows the last one read is
        // returned, and null when there is none.
        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex("pro_value"));
        }
        closeCursor(cursor);
        return result;
    }

    public boolean isExitROToken(String userId, String token) {
        // Matches on user and value only, not on attr, so any profile row of the user holding this
        // exact value counts.
        String sql = "select * from VProfile where user_id = ? and pro_value = ? ";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{userId, token});
        boolean result;
        // True when at least one row matches; the cursor is closed before returning either way.
        if (cursor.moveToFirst()) {
            result = true;
        } else {
            result = false;
        }
        closeCursor(cursor);
        return result;
    }

    private boolean isExitDiscussion(String discussionId) {
        // Same first-row test, applied to VChatDiscussion by discussion_id.
        boolean flag = true;
        String sql = "select * from VChatDiscussion where discussion_id = ?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(discussionId)});
        if (cursor.moveToNext()) {
            closeCursor(cursor);
        } else {
            closeCursor(cursor);
            flag = false;
        }
        return flag;
    }

    public boolean insertDiscussion(Integer userId, Integer teamId, String discussionId, String discussionName) {
        boolean result;
        ContentValues cv_user = new ContentValues();
        cv_user.put("user_id", userId);
        cv_user.put("team_id", teamId);
        cv_user.put("discussion_id", discussionId);
        cv_user.put("discussion_name", discussionName);
        // SQLiteDatabase.insert returns -1 on failure, so the result is false only in that case.
        long r = mDatabase.insert("VChatDiscussion", null, cv_user);
        if (r == -1)
            result = false;
        else
            result = true;
        return result;
    }

    public int updateDiscussion(String discussionId, String discussionName) {
        ContentValues cv = new ContentValues();
        cv.put("discussion_name", discussionName);
        // Renames every discussion row with this id and returns how many rows changed, 0 when none
        // match.
        return mDatabase.update("VChatDiscussion", cv, "discussion_id = ?", new String[]{discussionId});
    }


    public VDiscussion queryDiscussion(String discussionId) {
        // Stays null when no row matches the id.
        VDiscussion vd = null;
        String sql = "select * from VChatDiscussion where discussion_id = ?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(discussionId)});
        while (cursor.moveToNext()) {
            // The discussion id and name columns fill the last two constructor arguments. When
            // several rows share the id, the last one is returned.
            vd = new VDiscussion(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("user_id"))),
                    Integer.valueOf(cursor.getInt(cursor.getColumnIndex("team_id"))),
                    cursor.getString(cursor.getColumnIndex("discussion_id")),
                    cursor.getString(cursor.getColumnIndex("discussion_name")));
        }
        closeCursor(cursor);
        return vd;
    }

    public void deleteDiscussion(String discussionId) {
        // The existence check runs first, so an unknown id issues no delete statement.
        if (isExitDiscussion(discussionId)) {
            deleteFromTable("VChatDiscussion", "discussion_id", discussionId);
        }
    }

    public boolean insertROToken(String userId, String roToken) {
        boolean result;
        // When a VProfile row already holds this token for the user, updateROToken is called with
        // the column name ro_token and the method returns false.
        if (isExitROToken(String.valueOf(userId), roToken)) {

            updateROToken(userId, "ro_token", roToken);
        } else {
            // Otherwise a new profile row is built with an empty meta_id, attr ro_token and the
            // token as pro_value; true means this insert succeeded.
            ContentValues cv_user = new ContentValues();
            cv_user.put("user_id", userId);
            cv_user.put("meta_id", "");
            cv_user.put("attr", "ro_token");
            cv_user.put("pro_value", roToken);
            long r = mDatabase.insert("VProfile", null, cv_user);
            if (r == -1)
                result = false;
            else
                result = true;
            return result;
        }

        return false;
    }

    /**
     * 删除Profile行
     */
    public void deletePro(Integer userId) {
        // Only existence matters here, so the cursor is closed before the delete runs.
        Cursor cursor = queryFromTable("VProfile", "user_id", userId);
        boolean exists = cursor.moveToFirst();
        closeCursor(cursor);
        if (exists) {
            deleteFromTable("VProfile", "user_id", String.valueOf(userId));
        }
    }

    /**
     * 根据用户id更新Profile中的字段
     */

    public int updateROToken(String userId, String name, String value) {
        // name is taken as a column name and set to value in every VProfile row of the user; the
        // return is the number of rows changed.
        ContentValues cv = new ContentValues();
        cv.put(name, value);
        return mDatabase.update("VProfile", cv, "user_id = ?", new String[]{String.valueOf(userId)});
    }

    /**
     * 判断用户是否在团队中
     */
    public boolean isExistuserToTeam(Integer userId, Integer teamId) {
        boolean flag = true;
        // A member row linking the user to the team, in any group, is enough for true.
        String sql = "select * from VMember where user_id = ? and team_id = ?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(teamId)});
        if (cursor.moveToFirst()) {
            closeCursor(cursor);
        } else {
            closeCursor(cursor);
            flag = false;
        }

        return flag;
    }

    /*
   * 判断用户是否在某个组中
   * **/
    private boolean memberToGroupIsExist(Integer uid, Integer gid) {
        // True when the user has a VMember row with this group id; the cursor is closed on both
        // paths.
        String sql = "select * from VMember where user_id = ? and group_id = ? ";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(gid)});
        boolean result;
        if (cursor.moveToFirst()) {
            result = true;
        } else {
            result = false;
        }
        closeCursor(cursor);
        return result;
    }

    public boolean isExistUser(Integer uid) {
        boolean flag = true;
        // Same first-row test against VUser by user_id.
        String sql = "select * from VUser where user_id = ?";
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(uid)});
        if (cursor.moveToNext()) {
            closeCursor(cursor);
        } else {
            closeCursor(cursor);
            flag = false;
        }
        return flag;
    }

    /**
     * 表中添加字段
     *
     * @param oldTable 要添加字段的表名
     * @param colName  字段名
     * @param colType  字段类型
     */
    public void addColumn(String oldTable, String colName, String colType) {
        // A null in any argument makes this a no-op, and the column is added only when
        // columnIsExist does not find it. Example: addColumn("VMember", "phone", "text") runs
        // alter table VMember add column phone text the first time and nothing on later calls.
        if (oldTable != null && colName != null && colType != null) {
            if (!columnIsExist(oldTable, colName)) {
                String updateTableSql = "alter table " + oldTable + " add column " + colName + " " + colType;
                mDatabase.execSQL(updateTableSql);
            }
        }
    }

    /*
    * 存储user数据
    * */
    public boolean insertUser(Integer uid, String name, String icon) {
        ContentValues cv_user = new ContentValues();
        cv_user.put("user_id", uid);
        cv_user.put("user_name", name);
        cv_user.put("icon_name", icon);
        // True unless insert reports -1.
        return mDatabase.insert("VUser", null, cv_user) != -1;
    }


    /*
   * 用户删除
   **/
    public void deleteUser(String userId) {
        // Removes only the user's VMember rows; VUser and VProfile rows are left as they are.
        deleteFromTable("VMember", "user_id", userId);

    }

    /**
     * 根据id更新user
     */
    private int updateUser(Integer uid, String name, String icon) {
        ContentValues cv = new ContentValues();

        // A null argument leaves that column unchanged; if both are null the ContentValues is
        // empty, which SQLiteDatabase.update rejects with IllegalArgumentException.
        if (name != null) {
            cv.put("user_name", name);
        }

        if (icon != null) {
            cv.put("icon_name", icon);
        }

        return mDatabase.update("VUser", cv, "user_id = ?", new String[]{String.valueOf(uid)});

    }

    public VUser queryUser(Integer uid) {
        VUser vUser = null;
        String sql = "select * from VUser where user_id = ?";
        // The returned VUser takes its id from the uid argument, and with several matching rows
        // the last one read wins; null when none match.
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(uid)});
        while (cursor.moveToNext()) {
            String icon_name = cursor.getString(cursor.getColumnIndex("icon_name"));

            vUser = new VUser(uid,
                    cursor.getString(cursor.getColumnIndex("user_name")), icon_name);
        }

        closeCursor(cursor);
        return vUser;
    }

    public List<VUser> queryAllUser() {
        // Returns an empty list, not null, when VUser has no rows.
        List<VUser> userList = new ArrayList<VUser>();
        String sql = "select * from VUser";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            VUser vUser = new VUser(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("user_id"))),
                    cursor.getString(cursor.getColumnIndex("user_name")), cursor.getString(cursor.getColumnIndex("icon_name")));

            userList.add(vUser);
        }
        closeCursor(cursor);
        return userList;
    }

    /**
     * Each call stores one attribute as one VProfile row, so a user's profile is spread over
     * several rows keyed by attr.
     */
    public boolean insertProData(Integer metaId, Integer userId, String attrStr, String proStr) {
        ContentValues cv_user = new ContentValues();
        cv_user.put("meta_id", metaId);
        cv_user.put("user_id", userId);
        cv_user.put("attr", attrStr);
        cv_user.put("pro_value", proStr);
        return mDatabase.insert("VProfile", null, cv_user) != -1;
    }

    /**
     * Same row as the four-argument form, with fields taken from the VProfile getters.
     */
    public boolean insertProData(VProfile pro) {
        ContentValues cv_user = new ContentValues();
        cv_user.put("meta_id", pro.getMetaId());
        cv_user.put("user_id", pro.getUseId());
        cv_user.put("attr", pro.getAttrStr());
        cv_user.put("pro_value", pro.getProStr());
        return mDatabase.insert("VProfile", null, cv_user) != -1;
    }

    /**
     * Stores the team row; true unless insert reports -1.
     */
    public boolean insertTeam(Integer teamId, String name, String icon, Integer founder_id) {
        ContentValues cv_team = new ContentValues();
        cv_team.put("team_id", teamId);
        cv_team.put("name", name);
        cv_team.put("icon", icon);
        cv_team.put("founder_id", founder_id);

        return mDatabase.insert("VTeam", null, cv_team) != -1;
    }

    public boolean insertTeam(VTeam vTeam) {
        ContentValues cv_team = new ContentValues();
        cv_team.put("team_id", vTeam.getTeamId());
        cv_team.put("name", vTeam.getName());
        cv_team.put("icon", vTeam.getIconName());
        cv_team.put("founder_id", vTeam.getFounderId());

        return mDatabase.insert("VTeam", null, cv_team) != -1;
    }

    /**
     * Stores the group row linked to its team by team_id.
     */
    public boolean insertGroup(Integer groupId, String name, Integer team_id) {
        ContentValues cv_group = new ContentValues();
        cv_group.put("group_id", groupId);
        cv_group.put("team_id", team_id);
        cv_group.put("group_name", name);
        return mDatabase.insert("VGroup", null, cv_group) != -1;
    }

    public boolean insertGroup(VGroup vGroup) {
        ContentValues cv_group = new ContentValues();
        cv_group.put("group_id", vGroup.getGroupId());
        cv_group.put("team_id", vGroup.getTeamId());
        cv_group.put("group_name", vGroup.getGroupName());
        return mDatabase.insert("VGroup", null, cv_group) != -1;
    }

    /**
     * Copies the member into one VMember row: getUserName goes to column name and getReState to
     * restate.
     */
    public boolean insertMember(VMember mVMember) {
        ContentValues cv_meb = new ContentValues();
        cv_meb.put("group_id", mVMember.getGroupId());
        cv_meb.put("user_id", mVMember.getUserId());
        cv_meb.put("team_id", mVMember.getTeamId());

        cv_meb.put("state", mVMember.getState());
        cv_meb.put("name", mVMember.getUserName());
        cv_meb.put("icon", mVMember.getIcon());
        cv_meb.put("group_name", mVMember.getGroupName());
        cv_meb.put("restate", mVMember.getReState());
        cv_meb.put("phone", mVMember.getPhone());
        return mDatabase.insert("VMember", null, cv_meb) != -1;
    }

    /**
     * 删除
     */
    public void deleteMember(Integer uid, Integer gid) {

        // Both ids are spliced into the statement text instead of bound; a null id yields "=
        // null", which matches no row.
        deleteFromTable("VMember", "user_id", "group_id", uid, gid);

    }

    /*
    * 根据组id删除组成员
    * */

    public void deleteMember(Integer gid) {
        // Runs only when VGroup holds this group id, so members of a group id missing from VGroup
        // are kept.
        if (isExist(GROUP, gid)) {
            deleteFromTable("VMember", "group_id", String.valueOf(gid));
        }
    }

    /**
     * 删除Profile行
     */
    public void deleteProfile(Integer id) {
        // Deletes every VProfile row with this meta_id, after checking that one exists.
        if (isExist(PROFILE, id)) {
            deleteFromTable("VProfile", "meta_id", String.valueOf(id));
        }
    }

    /*
    * 删除团队
    * */
    public void deleteTeam(Integer teamId) {
        // Groups and members of the team go first, then the team row; nothing is deleted when the
        // team is not in VTeam.
        if (isExitTeam(teamId)) {
            deleteGroupFromTeam(teamId);
            deleteFromTable("VTeam", "team_id", String.valueOf(teamId));
        }
    }

    /*
    * 全部删除
    * */
    public void deleteAllTeam() {
        // Clears VTeam only; VGroup and VMember rows stay.
        String sql = "delete from " + "VTeam";
        mDatabase.execSQL(sql);
    }

    public void deleteGroup(Integer gid) {
        // Members are removed before the group row, since deleteMember(gid) checks VGroup and
        // would do nothing once that row is gone.
        if (isExist(GROUP, gid)) {
            deleteMember(gid);
            deleteFromTable("VGroup", "group_id", String.valueOf(gid));
        }
    }

    public void deleteGroupFromTeam(Integer teamId) {
        // Unlike deleteTeam this does no existence check and removes both the team's groups and
        // its member rows.
        deleteFromTable("VGroup", "team_id", String.valueOf(teamId));
        deleteFromTable("VMember", "team_id", String.valueOf(teamId));
    }


    /**
     * 查询整张表
     *
     * @param tableName
     * @return Cursor
     */
    private Cursor queryAllFromTable(String tableName) {
        // All columns, no filter and no order; the caller owns the cursor and must close it.
        Cursor cursor = mDatabase.query(tableName, null, null, null, null, null, null);
        return cursor;
    }

    /**
     * 查询表中指定字段值的元组
     *
     * @param table     表名
     * @param column    列名
     * @param columnVal 列值
     */

    private Cursor queryFromTable(String table, String column, Integer columnVal) {
        Cursor cursor = null;
        // Table and column names are spliced into the SQL while the value is bound; the caller
        // must close the returned cursor.
        String sql = "select * from " + table + " where " + column + " = ?";

        cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(columnVal)});

        return cursor;
    }

    /**
     * 查询表中指定两个字段值的元组
     *
     * @return Cursor
     */

    private Cursor queryFromTableTwo(String table, String column, String column2, Integer columnVal, Integer column2Val) {
        Cursor cursor = null;
        // Values bind in the order given, so updateMember passes group id first and user id second
        // to match its column order.
        String sql = "select * from " + table + " where " + column + " = ? and " + column2 + " = ?";
        cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(columnVal), String.valueOf(column2Val)});
        return cursor;
    }


    /**
     * 删除表中指定值的行
     */

    private void deleteFromTable(String table, String column, String columnVal) {
        // The value is bound; every row whose column equals it is removed.
        String sql = "delete from " + table + " where " + column + " = ?";
        mDatabase.execSQL(sql, new Object[]{columnVal});
    }

    /**
     * 删除表中指定两个字段值的行
     */

    private void deleteFromTable(String table, String columnOne, String columnTwo, Integer columnOneVal, Integer columnTwoVal) {
        // Example: ("VMember", "user_id", "group_id", 5, 9) runs delete from VMember where user_id
        // = 5 and group_id = 9.
        String sql = "delete from " + table + " where " + columnOne + " = " + columnOneVal + " and " + columnTwo + " = " + columnTwoVal;
        mDatabase.execSQL(sql);
    }

    /**
     * 根据meta_id更新Profile中的字段
     */

    public int updateProfile(int pID, String ColumName, String value) {
        ContentValues cv = new ContentValues();
        cv.put(ColumName, value);
        // Sets one named column in every VProfile row with this meta_id and returns the number of
        // rows changed.
        return mDatabase.update("VProfile", cv, "meta_id = ?", new String[]{String.valueOf(pID)});
    }

    public int updateProfile(Integer uID, String phone, String shone, String birth, String email, String wechat, String weibo, String address) {
        ContentValues cv = new ContentValues();
        // Only non-null arguments are written, birth into the birthday column; rows match by
        // user_id, and all-null arguments leave an empty ContentValues that update rejects.
        if (phone != null) {
            cv.put("phone", phone);
        }
        if (shone != null) {
            cv.put("shone", shone);
        }
        if (birth != null) {
            cv.put("birthday", birth);
        }
        if (email != null) {
            cv.put("email", email);
        }
        if (wechat != null) {
            cv.put("wechat", wechat);
        }
        if (weibo != null) {
            cv.put("weibo", weibo);
        }
        if (address != null) {
            cv.put("address", address);
        }

        return mDatabase.update("VProfile", cv, "user_id = ?", new String[]{String.valueOf(uID)});
    }

    public int updateProfile(User user) {
        ContentValues cv = new ContentValues();
        // Same column mapping as the eight-argument form, fed from the User getters, with getBir
        // going to birthday.
        if (user.getPhone() != null) {
            cv.put("phone", user.getPhone());
        }
        if (user.getShone() != null) {
            cv.put("shone", user.getShone());
        }
        if (user.getBir() != null) {
            cv.put("birthday", user.getBir());
        }
        if (user.getEmail() != null) {
            cv.put("email", user.getEmail());
        }
        if (user.getWechat() != null) {
            cv.put("wechat", user.getWechat());
        }
        if (user.getWeibo() != null) {
            cv.put("weibo", user.getWeibo());
        }
        if (user.getAddress() != null) {
            cv.put("address", user.getAddress());
        }

        return mDatabase.update("VProfile", cv, "user_id = ?", new String[]{String.valueOf(user.getUserId())});
    }

    /**
     * 根据id更新表中的字段
     */

    public int updateTeam(Integer teamId, String columnName, String columnValue) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, columnValue);
        // Sets one named column on the team rows with this id; returns the rows changed.
        return mDatabase.update("VTeam", cv, "team_id = ?", new String[]{String.valueOf(teamId)});
    }

    public int updateTeam(Integer teamId, String name, String icon, Integer founderId) {
        ContentValues cv_team = new ContentValues();

        // Null arguments leave those columns unchanged; with all three null the empty
        // ContentValues is rejected by update.
        if (name != null) {
            cv_team.put("name", name);
        }
        if (icon != null) {
            cv_team.put("icon", icon);
        }
        if (founderId != null) {
            cv_team.put("founder_id", founderId);
        }

        return mDatabase.update("VTeam", cv_team, "team_id = ?", new String[]{String.valueOf(teamId)});
    }

    public int updateGroup(Integer gid, String name) {
        ContentValues cv_group = new ContentValues();
        // A null name leaves the ContentValues empty, which update rejects.
        if (name != null) {
            cv_group.put("group_name", name);
        }
        return mDatabase.update("VGroup", cv_group, "group_id = ?", new String[]{String.valueOf(gid)});
    }

    public int updateGroup(Integer groupId, String columnName, String columnValue) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, columnValue);
        // Sets one named column on the group rows with this id.
        return mDatabase.update("VGroup", cv, "group_id = ?", new String[]{String.valueOf(groupId)});
    }

    public int updateMember(Integer userId, Integer groupId, String columnName, String columnValue) {
        ContentValues cv = new ContentValues();
        cv.put(columnName, columnValue);
        // Finds the user's row in the group, then updates that row alone by its id column, so
        // duplicate rows for the same pair are not all changed. Returns -1 when no row exists,
        // else the rows changed.
        Cursor cursor = queryFromTableTwo("VMember", "group_id", "user_id", groupId, userId);
        int num = -1;
        if (cursor.moveToFirst()) {
            int auId = cursor.getInt(cursor.getColumnIndex("id"));
            // The cursor is closed before the update runs, since only the id is needed from it.
            closeCursor(cursor);

            num = mDatabase.update("VMember", cv, "id = ?", new String[]{String.valueOf(auId)});
        } else {
            closeCursor(cursor);
        }
        return num;
    }

    /*
    * 根据团队id和用户id同步信息
    * */
    public void updateMember(Integer userId, String user_name, String icon, Integer state, Integer groupId, String group_name
            , Integer reState, Integer team_id, String phone) {
        // Overwrites all seven columns on every VMember row of the user within the team, null
        // arguments included; nothing is inserted when no row matches.
        String sql = "update VMember set group_id = ? , restate = ? , group_name= ? ,state = ?" +
                " , name = ? , phone = ? " +
                ", icon = ? where team_id = ? and user_id = ?";
        mDatabase.execSQL(sql, new Object[]{groupId, reState, group_name, state, user_name, phone, icon, team_id, userId});
    }


    /**
     * 根据属性查询profile
     *
     * @param uid
     * @param attr
     * @return VProfile
     */
    public VProfile queryProfile(Integer uid, String attr) {
        VProfile vProfile = null;
        String sql = "select * from VProfile where attr = ? and user_id = ?";
        // attr is bound through String.valueOf, so a null attr matches the text "null"; with
        // several matching rows the last one read is returned.
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(attr), String.valueOf(uid)});
        while (cursor.moveToNext()) {

            vProfile = profileFromRow(cursor, uid);

        }
        closeCursor(cursor);
        return vProfile;
    }

    /**
     * The profile in the cursor's current row, for user uid
     */
    private VProfile profileFromRow(Cursor cursor, Integer uid) {
        // The user id comes from the argument, not from the row, because the callers already
        // filtered by user.
        VProfile vProfile = new VProfile();
        vProfile.setUseId(uid);
        vProfile.setMetaId(cursor.getInt(cursor.getColumnIndex("meta_id")));
        vProfile.setAttrStr(cursor.getString(cursor.getColumnIndex("attr")));
        vProfile.setProStr(cursor.getString(cursor.getColumnIndex("pro_value")));
        return vProfile;
    }

    /**
     * 查询所有profile
     *
     * @param userId
     * @return List<VProfile>
     */
    public List<VProfile> queryAllProfile(Integer userId) {
        // Returns null, not an empty list, when the user has no profile rows, so callers must
        // check for null.
        List<VProfile> list = null;
        Cursor cursor = queryFromTable("VProfile", "user_id", userId);
        if (cursor.moveToFirst()) {
            list = new ArrayList<VProfile>();

            do {
                // Each element is built from the current row.
                list.add(profileFromRow(cursor, userId));
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return list;
    }

    /**
     * 根据id查询team
     *
     * @param teamId
     * @return VTeam
     */
    public VTeam queryTeam(Integer teamId) {
        VTeam vTeam = null;
        Cursor cursor = queryFromTable("VTeam", "team_id", teamId);

        // Only the first matching row is read; null when the team is absent.
        if (cursor.moveToFirst()) {

            String team_name = cursor.getString(cursor.getColumnIndex("name"));
            String team_icon = cursor.getString(cursor.getColumnIndex("icon"));
            Integer foundId = cursor.getInt(cursor.getColumnIndex("founder_id"));
            vTeam = new VTeam(teamId, team_name, team_icon, foundId);
        }
        closeCursor(cursor);
        return vTeam;
    }

    /**
     * 查询所有团队
     *
     * @return List<VTeam>
     */
    public List<VTeam> queryAllTeam() {
        // Returns an empty list when VTeam has no rows.
        List<VTeam> vTeamList = new ArrayList<VTeam>();
        Cursor cursor = queryAllFromTable("VTeam");
        while (cursor.moveToNext()) {
            Integer teamIds = cursor.getInt(cursor.getColumnIndex("team_id"));
            String teamName = cursor.getString(cursor.getColumnIndex("name"));
            String teamIcon = cursor.getString(cursor.getColumnIndex("icon"));
            Integer founderId = cursor.getInt(cursor.getColumnIndex("founder_id"));
            vTeamList.add(new VTeam(teamIds, teamName, teamIcon, founderId));
        }
        closeCursor(cursor);
        return vTeamList;
    }

    /**
     * 根据id查询团队组
     *
     * @param groupId
     * @return VGroup
     */
    public VGroup queryGroup(Integer groupId) {
        VGroup vGroup = null;
        Cursor cursor = queryFromTable("VGroup", "group_id", groupId);

        // Only the first matching row is used; the group id in the result comes from the argument.
        if (cursor.moveToFirst()) {

            String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
            Integer team_id = cursor.getInt(cursor.getColumnIndex("team_id"));


            vGroup = new VGroup(groupId, group_name, team_id);
        }
        closeCursor(cursor);
        return vGroup;
    }

    /**
     * 根据用户ID和团队ID查询组成员
     *
     * @param userId
     * @param teamId
     * @return VMember
     */
    public VMember queryMember(Integer userId, Integer teamId) {
        VMember vVMember = null;
        String sql = "select * from VMember where user_id = ? and team_id = ?";

        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(teamId)});

        // The first member row of the user in this team is returned; null when none.
        if (cursor.moveToFirst()) {
            String member_name = cursor.getString(cursor.getColumnIndex("name"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
            int reState = cursor.getInt(cursor.getColumnIndex("restate"));
            int group_id = cursor.getInt(cursor.getColumnIndex("group_id"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            vVMember = new VMember(icon, member_name, state, userId, group_name,
                    group_id, teamId, reState, phone);
        }
        closeCursor(cursor);
        return vVMember;
    }

    /**
     * 根据用户ID和组ID查询组成员
     *
     * @param userId
     * @param groupId
     * @return VMember
     */
    public VMember queryMemberWithGroupId(Integer userId, String groupId) {
        VMember vVMember = null;
        String sql = "select * from VMember where user_id = ? and group_id = ?";

        // groupId is bound as given and parsed with Integer.parseInt only when a row matches, so a
        // non-numeric id that matches nothing returns null.
        Cursor cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(userId), groupId});

        if (cursor.moveToNext()) {
            String member_name = cursor.getString(cursor.getColumnIndex("name"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
            int reState = cursor.getInt(cursor.getColumnIndex("restate"));
            int team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            vVMember = new VMember(icon, member_name, state, userId, group_name,
                    Integer.parseInt(groupId), team_id, reState, phone);
        }
        closeCursor(cursor);
        return vVMember;
    }

    /**
     * 查询组中的所有成员
     *
     * @param groupId
     * @return List<VMember>
     */
    public List<VMember> queryMembers(Integer groupId) {
        // Stays null when the group has no members; the list is created only once a first row
        // exists.
        List<VMember> mebList = null;
        Cursor cursor = null;
        try {
            cursor = queryFromTable("VMember", "group_id", groupId);
            if (cursor.moveToFirst()) {
                mebList = new ArrayList<>();

                do {
                    // The rows are those of groupId, so each carries it as its group id.
                    mebList.add(memberFromRow(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return mebList;
    }


    /**
     * One member from a VMember row, its group id included. restate is read as text and parsed, so
     * a NULL or non-numeric value throws; the callers catch it, print it and return the list built
     * so far.
     */
    private VMember memberFromRow(Cursor cursor) {
        VMember member = new VMember();
        member.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
        member.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
        member.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        member.setState(cursor.getInt(cursor.getColumnIndex("state")));
        member.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        member.setTeamId(cursor.getInt(cursor.getColumnIndex("team_id")));
        member.setUserName(cursor.getString(cursor.getColumnIndex("name")));
        member.setReState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("restate"))));
        member.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        return member;
    }

    /**
     * 查询团队中的所有组成员
     *
     * @param teamId
     * @return List<VMember>
     */
    public List<VMember> queryMembersFromTeam(Integer teamId) {
        // Same pattern as queryMembers, filtered by team_id instead of group_id; null when the
        // team has no member rows.
        List<VMember> mebList = null;
        Cursor cursor = null;
        try {
            cursor = queryFromTable("VMember", "team_id", teamId);
            if (cursor.moveToFirst()) {
                mebList = new ArrayList<>();

                do {
                    mebList.add(memberFromRow(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return mebList;
    }

    /**
     * 查询用户所包含的团队ID;
     *
     * @param userId
     * @return List<Integer>
     */
    public List<Integer> queryTeamIDs(Integer userId) {
        List<Integer> teamIds = null;
        Cursor cursor = null;
        try {
            // group by team_id folds a user's rows to one per team. Example: rows with team ids 3,
            // 3 and 5 give two entries, 3 and 5.
            String sql = "select * from VMember where user_id = ? group by team_id";
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(userId)});
            // The list is created after the query, so it is empty when nothing matches and null
            // only if rawQuery threw.
            teamIds = new ArrayList<>();
            while (cursor.moveToNext()) {
                teamIds.add(cursor.getInt(cursor.getColumnIndex("team_id")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return teamIds;
    }


    /**
     * 查询团队中的所有组
     *
     * @param teamId
     * @return List<VGroup>
     */
    public List<VGroup> queryGroups(Integer teamId) {
        List<VGroup> groupList = null;
        Cursor cursor = null;
        try {
            cursor = queryFromTable("VGroup", "team_id", teamId);
            groupList = new ArrayList<>();

            while (cursor.moveToNext()) {
                VGroup vg_i = new VGroup();
                // The team id is set from the argument; only group id and name are read from each
                // row.
                vg_i.setTeamId(teamId);
                vg_i.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                vg_i.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));

                groupList.add(vg_i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return groupList;
    }

    /*
     * 查询出历史记录list
     */
    public ArrayList<VHistory> getHistoryList(String currentUserId, String teamId) {
        ArrayList<VHistory> historyList = new ArrayList<VHistory>();
        // Columns are read by position below, so the indices 0 to 6 depend on the order of this
        // select list.
        Cursor cursor = mDatabase.rawQuery("select id,headPic,name,teamName,message,status,userId from history where currentUserId=? and teamId=?", new String[]{currentUserId, teamId});
        while (cursor.moveToNext()) {
            VHistory historyListInfo = new VHistory();
            historyListInfo.setId(cursor.getInt(0));

            historyListInfo.setPicUrl(cursor.getString(1));
            historyListInfo.setName(cursor.getString(2));
            historyListInfo.setTeamName(cursor.getString(3));
            historyListInfo.setMessage(cursor.getString(4));
            historyListInfo.setStatus(cursor.getInt(5));
            historyListInfo.setUserId(cursor.getString(6));

            historyList.add(historyListInfo);
        }
        closeCursor(cursor);
        return historyList;
    }


    /*
     * 查询历史记录状态
     */
    public int isExist(String teamId, String userId) {
        // 3 is returned when no history row matches; otherwise the status of the last row read is
        // kept. The current user comes from VBaseApplication.getUserId_2().
        int status = 3;
        int count = 0;
        Cursor cursor = mDatabase.rawQuery("select status from history where teamId=? and currentUserId=? and userId=?", new String[]{teamId, VBaseApplication.getUserId_2(), userId});
        while (cursor.moveToNext()) {
            status = cursor.getInt(0);
            count++;
        }
        closeCursor(cursor);
        // Both branches map status 2 to 3, so 2 is never returned. Example: rows with statuses 0
        // and 2 give count 2 and status 2, returned as 3; one row with status 1 returns 1.
        if (count >= 2 && status == 2) {
            status = 3;
        } else if (status == 2) {
            status = 3;
        }
        return status;
    }


    /*
     * 更新message
     */
    public void updateMessage(String message, String teamId, String userId) {
        // Only rows of the current user, team and user whose status is 0 get the new message.
        mDatabase.execSQL("update history set message=? " + " where currentUserId=? and teamId=? and userId=? and status=0"
                , new Object[]{message, VBaseApplication.getUserId_2(), teamId, userId});
    }

    /*
    * 添加历史
    */
    public boolean addHistory(VHistory mVHistory) {

        // Every field except id is copied into the new history row.
        ContentValues cv_group = new ContentValues();
        cv_group.put("teamId", mVHistory.getTeamId());
        cv_group.put("headPic", mVHistory.getPicUrl());
        cv_group.put("name", mVHistory.getName());
        cv_group.put("teamName", mVHistory.getTeamName());
        cv_group.put("message", mVHistory.getMessage());
        cv_group.put("status", mVHistory.getStatus());
        cv_group.put("currentUserId", mVHistory.getCurrentUserId());
        cv_group.put("userId", mVHistory.getUserId());
        return mDatabase.insert("history", null, cv_group) != -1;
    }

    /*
     * 更新历史
     */
    public void updateHistory(int state, String teamId, String userId) {

        // Sets the status of every matching row whatever its current value, so a later
        // updateMessage skips them unless the new state is 0.
        mDatabase.execSQL("update history set status=? where currentUserId=? and teamId=? and userId=?"
                , new Object[]{state, VBaseApplication.getUserId_2(), teamId, userId});
    }


    /**
     * 释放Cursor
     */

    private void closeCursor(Cursor cursor) {
        // Accepts null and already-closed cursors, so it can be called after a failed query or
        // more than once.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

}
