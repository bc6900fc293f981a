/*
 * Stores users in a user table holding an id, a VIP flag, a creation date and a deadline. The
 * other methods need the table to exist, which CreateTabSql ensures; because it uses IF NOT
 * EXISTS, calling it again is harmless. saveData inserts a user once, updateData overwrites the
 * stored fields and selectData reads one back. Each method opens the database through the
 * inherited importDatabase and calls closeDatabase(null) when done.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.User;

/**
 * user表的数据库操作类
 */
public class UserOp extends DatabaseService {
    //用户信息表
    public static final String TABLE_NAME_USER = "user";
    /**
     * Column names used to build every statement in this class.
     */
    public static final String USER_ID = "user_id";
    public static final String IS_VIP = "is_vip";
    public static final String CREATE_DATE = "create_date";
    public static final String DEADLINE = "deadline";

    public UserOp(Context context) {
        super(context);
    }

    /**
     * user_id is declared autoincrement, but saveData always supplies the id itself.
     */
    public void CreateTabSql(){
        String userInfoCreateSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER + " ("
                + USER_ID + " integer primary key autoincrement, " + IS_VIP + " integer, "
                + CREATE_DATE + " text, " + DEADLINE + " text)";
        importDatabase.openDatabase().execSQL(userInfoCreateSql);
        closeDatabase(null);

    }

    public void saveData(User user) {

        Cursor cursor = importDatabase.openDatabase().rawQuery(
                "select * from " + TABLE_NAME_USER + " where " + USER_ID + "=?",
                new String[] { String.valueOf(user.getUserId()) });

        // Only whether a row exists matters, so the count is read before the cursor is closed.
        int databaseHasNum = cursor.getCount();

        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(null);

        // A user whose id is already stored is left unchanged; updateData is the way to change the
        // stored fields.
        if (databaseHasNum == 0) {
            importDatabase
                    .openDatabase()
                    .execSQL(
                            "insert into "
                                    + TABLE_NAME_USER + " (" + USER_ID + ","
                                    + IS_VIP + "," + CREATE_DATE + ","
                                    + DEADLINE + ") values(" + "?," + "?,"
                                    + "?," + "?)",
                            new Object[] { user.getUserId(),
                                    user.getIsVip(), user.getCreateDate(),
                                    user.getDeadline()});
            closeDatabase(null);
        }
    }
    /**
     * userid is bound twice, as the new user_id and as the WHERE key, so the id stays the same;
     * note the argument order isvip, createtime, deadline, userid differs from the column order.
     */
    public void updateData(int isvip,String createtime,String deadline,String userid){
        importDatabase.openDatabase().execSQL("update " + TABLE_NAME_USER + " set " + USER_ID + " = ?,"
                + IS_VIP + " = ?," + CREATE_DATE + " = ?, " + DEADLINE + " = ? where " + USER_ID + " = ?",
                new Object[] { userid, isvip, createtime, deadline, userid });
        closeDatabase(null);

    }

    /**
     * Looks the row up by user_id; returns null when no row matches.
     */
    public User selectData(String userId) {

        Cursor cursor = importDatabase
                .openDatabase()
                .rawQuery(
                        "select "
                                + USER_ID + ","
                                + IS_VIP + ", "
                                + CREATE_DATE + ", "
                                + DEADLINE
                                + " from "
                                + TABLE_NAME_USER + " where " + USER_ID + "=?",
                        new String[] { String.valueOf(userId) });

        // On a fresh cursor moveToNext moves to the first row; only that row is read, and with no
        // match both paths close the cursor and database before returning.
        if (cursor.moveToNext()) {
            User user = new User();
            user.setUserId(cursor.getString(0));
            user.setIsVip(cursor.getInt(1));
            user.setCreateDate(cursor.getString(2));
            user.setDeadline(cursor.getString(3));

            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(null);
            return user;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(null);
            return null;
        }
    }
}
