/*
 * Reads and writes rows of the use_unit table, keyed by user, band, difficulty and unit ids, which
 * hold a unit's title, correct rate, time used, completed passage count, status, publish time and
 * download flag. Each method opens the database through the inherited importDatabase, runs its
 * statements, closes any cursor and then calls closeDatabase(null). updateData fills completion
 * from the passages UsePassageOp reports as done, and isFinishUnit and isFinishBand compare that
 * count with PASSAGE_NUM. saveData creates rows, updateIsDownload sets their download flag, and
 * findDownloadData lists the flagged ones. Every method except findDownloadData is synchronized on
 * the instance.
 */
package com.zaldenix.classroom.activity.sqlite.op;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zaldenix.classroom.activity.sqlite.db.DatabaseService;
import com.zaldenix.classroom.activity.sqlite.mode.UsePassage;
import com.zaldenix.classroom.activity.sqlite.mode.UseUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * use_unit的数据库操作类
 */
public class UseUnitOp extends DatabaseService {

    /**
     * Used only by updateData, to build a UsePassageOp with the same context.
     */
    private Context mContext;
    //使用unit表
    public static final String TABLE_NAME = "use_unit";
    /**
     * updateData, updatePublishTime and updateIsDownload build their SQL from these column names,
     * while the query methods spell the same names out literally, so renaming a column means
     * changing both.
     */
    public static final String UID = "uid";
    public static final String BAND_ID = "band_id";
    public static final String UNIT_ID = "unit_id";
    public static final String DIFFCULTY_ID = "diffculty_id";
    public static final String TITLE = "title";
    public static final String TITLE_CN = "title_cn";
    public static final String CORRECT_RATE = "correct_rate";
    public static final String USE_TIME = "use_time";
    public static final String COMPLETION = "completion";
    public static final String STATUS = "status";
    public static final String PUBLISH_TIME = "publish_time"; //课程发布时间
    public static final String IS_UPLOAD = "is_upload";
    public static final String IS_DOWNLOAD = "is_download";

    /**
     * 完成一个课程需要的文章数
     */
    public static final int PASSAGE_NUM = 6;

    /**
     * The context goes to DatabaseService, which supplies the importDatabase and closeDatabase
     * used by every method here.
     */
    public UseUnitOp(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    /**
     * 查找课程
     */
    public synchronized List<UseUnit> findData(int uid, int bandId, int diffcultyId){
        // Returns all units of one user, band and difficulty in the order the query yields them;
        // the list is empty, not null, when nothing matches.
        List<UseUnit> data = new ArrayList<>();
        Cursor cursor = importDatabase.openDatabase()
                .rawQuery(
                        "SELECT uid,band_id,unit_id,diffculty_id,title,title_cn,correct_rate,use_time,completion,status,publish_time "
                                + "FROM use_unit " + "WHERE uid=? and band_id=? and diffculty_id=?",
                        new String[]{String.valueOf(uid), String.valueOf(bandId), String.valueOf(diffcultyId)});
        UseUnit useUnit;
        // Indexes 0 to 10 follow the SELECT list order, so adding or reordering a column in the
        // query means shifting every index below. On an empty cursor moveToFirst leaves
        // isAfterLast true, so the body never runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            useUnit = new UseUnit();
            useUnit.uid = cursor.getInt(0);
            useUnit.bandId = cursor.getInt(1);
            useUnit.unitId = cursor.getInt(2);
            useUnit.diffcultyId = cursor.getInt(3);
            useUnit.title = cursor.getString(4);
            useUnit.titleCn = cursor.getString(5);
            useUnit.correctRate = cursor.getDouble(6);
            useUnit.useTime = cursor.getInt(7);
            useUnit.completion = cursor.getInt(8);
            useUnit.status = cursor.getInt(9);
            useUnit.publishTime = cursor.getString(10);
            data.add(useUnit);
        }
        // The cursor is closed before closeDatabase, the same order every method here follows.
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(null);
        return data;
    }

    /**
     * 查找课程
     */
    public synchronized List<UseUnit> findData(int uid, int bandId){
        // Same as the three-argument findData but without the difficulty filter, so units of every
        // difficulty in the band come back in one list.
        List<UseUnit> data = new ArrayList<>();
        Cursor cursor = importDatabase.openDatabase()
                .rawQuery(
                        "SELECT uid,band_id,unit_id,diffculty_id,title,title_cn,correct_rate,use_time,completion,status,publish_time "
                                + "FROM use_unit " + "WHERE uid=? and band_id=?",
                        new String[]{String.valueOf(uid), String.valueOf(bandId)});
        UseUnit useUnit;
        // Same column order as the other finders; keep these indexes in step with the SELECT list.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            useUnit = new UseUnit();
            useUnit.uid = cursor.getInt(0);
            useUnit.bandId = cursor.getInt(1);
            useUnit.unitId = cursor.getInt(2);
            useUnit.diffcultyId = cursor.getInt(3);
            useUnit.title = cursor.getString(4);
            useUnit.titleCn = cursor.getString(5);
            useUnit.correctRate = cursor.getDouble(6);
            useUnit.useTime = cursor.getInt(7);
            useUnit.completion = cursor.getInt(8);
            useUnit.status = cursor.getInt(9);
            useUnit.publishTime = cursor.getString(10);
            data.add(useUnit);
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(null);
        return data;
    }

    //查找数据条数
    public synchronized int findDataNum(int uid, int bandId, int diffcultyId){

        // COUNT(*) always yields exactly one row, so moveToFirst needs no check; with no matching
        // units num is 0.
        Cursor cursor = importDatabase.openDatabase()
                .rawQuery(
                        "SELECT COUNT(*) " + "FROM use_unit "
                                + "WHERE uid=? and band_id=? and diffculty_id=?",
                        new String[]{String.valueOf(uid), String.valueOf(bandId), String.valueOf(diffcultyId)});
        int num;
        cursor.moveToFirst();
        num = cursor.getInt(0);
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(null);
        return num;
    }

    public synchronized boolean isFinishUnit(int uid,int bandId, int diffcultyId, int unitId){
        // Starting at true means a unit with no matching row counts as finished.
        boolean isFinish = true;
        Cursor cursor = importDatabase.openDatabase()
                .rawQuery("SELECT completion FROM use_unit WHERE uid=? and band_id=? and diffculty_id=? and unit_id=?",
                        new String[]{String.valueOf(uid), String.valueOf(bandId), String.valueOf(diffcultyId), String.valueOf(unitId)});
        int completion = 0;
        // Stops at the first row whose completion isn't PASSAGE_NUM; for example completion 6
        // gives true and completion 5 gives false.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            completion = cursor.getInt(0);
            if (completion != PASSAGE_NUM) {
                isFinish = false;
                break;
            }
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase(null);
        return isFinish;
    }

    public synchronized boolean isFinishBand(int uid,int bandId,int diffcultyId){
        // The band counts as finished only when every unit of that user, band and difficulty has
        // completion equal to PASSAGE_NUM; a single unit at 4 makes it false, and a band with no
        // rows returns true.
        boolean isFinish = true;
        Cursor cursor = importDatabase.openDatabase()
                .rawQuery("SELECT completion FROM use_unit WHERE uid=? and band_id=? and diffculty_id=?",
                        new String[]{String.valueOf(uid), String.valueOf(bandId), String.valueOf(diffcultyId)});
        Log.e("cursor","cursor");
        int completion = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            completion = cursor.getInt(0);
            if (completion != PASSAGE_NUM) {
                isFinish = false;
                break;
            }
        }
        if(cursor != null){
            cursor.close();
        }
        closeDatabase(null);
        return isFinish;
    }

    /**
     * 保存数据
     */
    public synchronized void saveData(List<UseUnit> data){

        // Each unit is checked and inserted on its own, with the database opened for the query and
        // again for the insert.
        for (UseUnit unit : data) {
            // The existence check matches uid, band and unit only, so a stored row with the same
            // three ids but another difficulty also blocks the insert.
            Cursor cursor = importDatabase.openDatabase().rawQuery(
                    "select * from use_unit where uid=? and band_id=? and unit_id=?",
                    new String[]{String.valueOf(unit.uid), String.valueOf(unit.bandId),
                            String.valueOf(unit.unitId)});
            int databaseHasNum = cursor.getCount();
            cursor.close();
            closeDatabase(null);
            // Existing rows are left as they are; values such as correctRate or completion in data
            // are not written over them, and is_upload and is_download are not in the insert's
            // column list.
            if (databaseHasNum == 0) {
                importDatabase
                        .openDatabase()
                        .execSQL(
                                "insert into use_unit (uid,band_id,diffculty_id,unit_id,title,title_cn,correct_rate,use_time,completion,status,publish_time"
                                        + ") values(?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{unit.uid, unit.bandId, unit.diffcultyId, unit.unitId, unit.title,
                                        unit.titleCn, unit.correctRate, unit.useTime, unit.completion, unit.status, unit.publishTime});
            }
            closeDatabase(null);
        }
    }

    /**
     * 更新课程的正确率、用时、刷题数目
     */
    public synchronized void updateData(int uid, int bandId, int unitId, int diffculty){
        // Recomputes the unit's summary from the passages UsePassageOp reports as done for this
        // user, band, unit and difficulty.
        UsePassageOp passageOp = new UsePassageOp(mContext);
        List<UsePassage> passageList = passageOp.findDoneData(uid, bandId, unitId, diffculty);
        // The done passage count becomes completion, which the finish checks compare with
        // PASSAGE_NUM, so the unit reads as finished once six passages are done.
        int size = passageList.size(); //刷题数
        double correct = 0;
        // use is the sum of the passages' useTime; for example 30, 45 and 60 give 135.
        int use = 0;
        double result = 0; //正确率
        for (UsePassage passage : passageList) {
            correct += passage.correctRate;
            use += passage.useTime;
        }
        // Mean of the passage rates, for example rates 0.8, 0.6 and 1.0 give 2.4 / 3 = 0.8; 0 when
        // no passage is done.
        if (size != 0) {
            result = correct / size;
        }
        // Only the row matching all four ids changes; if no such row exists nothing is written and
        // no row is created.
        importDatabase.openDatabase().execSQL(
                "update use_unit set " + CORRECT_RATE + "=" + result + ", " + USE_TIME + "="
                        + use + ", " + COMPLETION + "=" + size + " where " + BAND_ID + "=" + bandId
                        + " and " + UNIT_ID + "=" + unitId + " and " + DIFFCULTY_ID + "="
                        + diffculty + " and " + UID + "=" + uid
        );
        closeDatabase(null);
    }

    /**
     * 更新课程的发布时间
     */
    public synchronized void updatePublishTime(List<UseUnit> data){
        // The WHERE clause has no difficulty column, so a unit's publish time is set on its rows
        // of every difficulty for that user and band.
        for (UseUnit unit : data) {
            importDatabase.openDatabase().execSQL(
                    "update " + TABLE_NAME + " set " + PUBLISH_TIME + "=?"
                            + " where " + BAND_ID + "=? and " + UNIT_ID + "=? and " + UID + "=?",
                    new Object[]{unit.publishTime, unit.bandId, unit.unitId, unit.uid}
            );
        }
        // The database is closed once after all updates rather than once per unit.
        closeDatabase(null);
    }

    /**
     * 根据课程、难度、课程id查课程的详细信息；没有该记录时返回null
     */
    public synchronized UseUnit findSingleData(int uid, int bandId, int diffcultyId, int unitId){
        // Returns the first matching row only, with the same column order as findData.
        Cursor cursor = importDatabase
                .openDatabase()
                .rawQuery("SELECT uid,band_id,unit_id,diffculty_id,title,title_cn,correct_rate,use_time,completion,status,publish_time "
                                + "FROM use_unit "
                                + "WHERE uid=? and band_id=? and unit_id=? and diffculty_id=?",
                        new String[]{String.valueOf(uid), String.valueOf(bandId),
                                String.valueOf(unitId), String.valueOf(diffcultyId)});
        // moveToFirst returns false when nothing matches; the cursor and database are closed
        // before returning null, so callers must check for null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            closeDatabase(null);
            return null;
        }
        UseUnit useUnit = new UseUnit();
        useUnit.uid = cursor.getInt(0);
        useUnit.bandId = cursor.getInt(1);
        useUnit.unitId = cursor.getInt(2);
        useUnit.diffcultyId = cursor.getInt(3);
        useUnit.title = cursor.getString(4);
        useUnit.titleCn = cursor.getString(5);
        useUnit.correctRate = cursor.getDouble(6);
        useUnit.useTime = cursor.getInt(7);
        useUnit.completion = cursor.getInt(8);
        useUnit.status = cursor.getInt(9);
        useUnit.publishTime = cursor.getString(10);
        if(cursor != null){
            cursor.close();
        }
        closeDatabase(null);
        return useUnit;
    }

    /**
     * 查看下载课程
     */
    public List<UseUnit> findDownloadData(int uid,int bandId, int diffcultyId) {
        // Unlike the other finders this method is not synchronized.
        Log.e("findDownloadData","findDownloadData");
        List<UseUnit> data = new ArrayList<>();
        UseUnit useUnit;
        Log.e("cursor","cursor");
        // Only rows whose is_download is 1, the value updateIsDownload writes, are returned; the
        // flag is bound as the string "1".
        Cursor cursor = importDatabase.openDatabase()
                .rawQuery(
                        "SELECT uid,band_id,unit_id,diffculty_id,title,title_cn,correct_rate,use_time,completion,status,publish_time "
                                + "FROM use_unit " + "WHERE uid=? and band_id=? and diffculty_id=? and is_download=?",
                        new String[]{String.valueOf(uid), String.valueOf(bandId), String.valueOf(diffcultyId), "1"});
        Log.e("moveToFirst","moveToFirst");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            useUnit = new UseUnit();
            useUnit.uid = cursor.getInt(0);
            useUnit.bandId = cursor.getInt(1);
            useUnit.unitId = cursor.getInt(2);
            useUnit.diffcultyId = cursor.getInt(3);
            useUnit.title = cursor.getString(4);
            useUnit.titleCn = cursor.getString(5);
            useUnit.correctRate = cursor.getDouble(6);
            useUnit.useTime = cursor.getInt(7);
            useUnit.completion = cursor.getInt(8);
            useUnit.status = cursor.getInt(9);
            useUnit.publishTime = cursor.getString(10);
            data.add(useUnit);
        }
        if (cursor != null) {
            cursor.close();
        }
        closeDatabase(null);
        Log.e("useUnits","useUnits");
        return data;
    }

    /**
     * Marks one unit, matched by all four ids, as downloaded so findDownloadData lists it; nothing
     * is added when no row matches.
     */
    public synchronized void updateIsDownload(int uid,int bandId,int unitId,int diffculty){
        importDatabase.openDatabase().execSQL(
                "update " + TABLE_NAME + " set " + IS_DOWNLOAD + "=1 where " + UID + "=" + uid + " and " + BAND_ID + "=" + bandId
                        + " and " + UNIT_ID + "=" + unitId + " and " + DIFFCULTY_ID + "=" + diffculty
        );
        closeDatabase(null);
    }
}
