/*
 * Opens one SQLite file per licenseId, e.g. "Notify_A1.db" for id A1, and creates the Notify table
 * in it the first time that file is opened.
 */
package com.Dalrevex.Driver.Utils.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息中心的本地数据库，每个司机（licenseId）一个库。
 * Notify 表：uuid、标题、内容、链接、时间（period，毫秒）、渠道、按钮文字、是否已上传（uploaded，1 已上传）。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the schema as it is.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context, String licenseId) {
        super(context, "Notify_" + licenseId + ".db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists Notify(uuid TEXT, title TEXT, content TEXT, url TEXT, period INTEGER, channel TEXT, btntext TEXT, uploaded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有第 1 版，没有需要迁移的内容
    }
}
