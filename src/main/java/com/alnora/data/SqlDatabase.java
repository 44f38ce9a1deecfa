/*
 * Creates and upgrades the app's local SQLite schema: login users, book lists, catalog nodes,
 * sentence and dialogue lines, units, roles, tags, user logs and download ranges. getInstance
 * hands out one lazily built helper. SQLiteOpenHelper calls onCreate for a new file and onUpgrade
 * when the stored version is below the version field. onUpgrade reuses onCreate, so the two must
 * stay in step: any table that onCreate builds without IF NOT EXISTS has to be dropped first.
 */
package com.alnora.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for alnora2.db; getInstance hands out one shared helper per process.
 */
public class SqlDatabase extends SQLiteOpenHelper {
    private static SqlDatabase mInstance = null;
    private static final String name = "alnora2.db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which empties the
     * five tables that it drops.
     */
    private static final int version = 4; // 数据库版本

    /**
     * Public, so callers can still build extra helpers besides the one that getInstance shares.
     */
    public SqlDatabase(Context context) {
        super(context, name, null, version);
    }

    /**
     * The first caller's context is the one kept; later calls return the stored helper and ignore
     * their own context. synchronized stops two threads from both seeing null and creating two
     * helpers.
     */
    public synchronized static SqlDatabase getInstance(Context context){
        if (mInstance == null){
            mInstance = new SqlDatabase(context);
        }
        return mInstance;
    }

    /**
     * Runs only when the database file has no schema yet, or when onUpgrade calls it. book_detail
     * and download_info are created without IF NOT EXISTS, so running this on a database that
     * still has either table throws an SQLException.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // book_detail's primary key is (book_id, nodeid) and unit_type's is (Id, unit_id), so a
        // second row with the same pair fails to insert. loginUser and userlog fill addTime and
        // time from the local clock when no value is given.
        db
                .execSQL("create table IF NOT EXISTS   loginUser(id integer primary key autoincrement,userName varchar(255), password varchar(50),realName varchar(20) ,addTime timestamp default (datetime('now', 'localtime')),loginCode integer,bindBaiduUserid varchar(50),channelId varchar(50),baiduFlag int default 0 ," +
                        "oauth_token VARCHAR , nickname VARCHAR , openid VARCHAR , uid VARCHAR , isUse  int , phone VARCHAR , mail VARCHAR,checkTime long )");
        //句子听说
        db.execSQL("CREATE TABLE IF NOT EXISTS book_sentence (id  INTEGER PRIMARY KEY  autoincrement,sentence_time VARCHAR, sententce_content VARCHAR, resource_name VARCHAR, " +
                "resource VARCHAR,sentence_chinese VARCHAR, catalog_id VARCHAR,sourceSize  VARCHAR ,book_id VARCHAR  ) ");
        //对话听说
        db.execSQL("CREATE TABLE IF NOT EXISTS book_dialogues (id INTEGER PRIMARY KEY   autoincrement , sentence_time VARCHAR, role_id VARCHAR, resource_name VARCHAR, " +
                "resource VARCHAR, dialogue_content VARCHAR, catalog_id VARCHAR,sourceSize  VARCHAR,groupid  VARCHAR ,book_id VARCHAR )");
        //图书目录
        db.execSQL("CREATE TABLE book_detail(book_id VARCHAR NOT NULL ,nodeid VARCHAR  , parentid VARCHAR  ,nodename VARCHAR,  lrcUrl  VARCHAR, lrcUrlLocal VARCHAR, " +
                "sourceUrl  VARCHAR , sourceUrlLocal VARCHAR , isCompleted  Integer , lrcComplete  VARCHAR , " +
                "sourceComplete  VARCHAR  , lrcSize VARCHAR  ,sourceSize  VARCHAR,sourceTime  VARCHAR,ischeckoption INTEGER DEFAULT (0) " +
                ",sort INTEGER , content VARCHAR , text VARCHAR , cover VARCHAR,coverLocal VARCHAR ,sourceType VARCHAR , resource_name VARCHAR, resource_type VARCHAR, zone_type VARCHAR, " +
                "level INTEGER, dialogue_size VARCHAR, roles VARCHAR, PRIMARY KEY (book_id, nodeid)) ");
        //图书单元
        db.execSQL("CREATE TABLE IF NOT EXISTS unit_type (Id VARCHAR NOT NULL , name VARCHAR, status VARCHAR, zone_type VARCHAR, unit_id VARCHAR NOT NULL , PRIMARY KEY (Id, unit_id))");
        //图书角色Icon
        db.execSQL("CREATE TABLE IF NOT EXISTS book_palyroles (id int NOT NULL , name VARCHAR, icon_url VARCHAR ,book_id VARCHAR )");
        //图书书单
        db.execSQL("create table IF NOT EXISTS book (bookID VARCHAR primary key , name VARCHAR NOT NULL , cover VARCHAR NOT NULL ,create_time VARCHAR , status VARCHAR default '0' ,book_resource VARCHAR ," +
                "publish_time VARCHAR ,coverLocal VARCHAR , uid VARCHAR ,desc_url VARCHAR,is_activate VARCHAR,resource_version VARCHAR,code_long integer ,is_top VARCHAR,version  VARCHAR,content VARCHAR," +
                "vardate VARCHAR,is_free VARCHAR)");
        //用户日志
        db.execSQL("create table IF NOT EXISTS userlog (username varchar , time TIMESTAMP default (datetime('now', 'localtime')) , event varchar , sourcename varchar ,sourcetype varchar , devicetype varchar , imei varchar ,  sysinfo varchar , location varchar )");
        //下载信息
        db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, start_pos integer, end_pos integer, compelete_size integer,url char)");
        //图书标签
        db.execSQL("create table IF NOT EXISTS book_tag (book_id integer,tag_id VARCHAR,tag_name VARCHAR)");

    }

    /**
     * Drops five tables and recreates them empty through onCreate. Their stored rows are lost. book_sentence,
     * book_dialogues, unit_type, book_palyroles and book_tag are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read: every upgrade, from any version, drops this same
        // set of tables.
        db.execSQL(" DROP TABLE IF EXISTS book_detail ");
        db.execSQL(" DROP TABLE IF EXISTS book ");
        db.execSQL(" DROP TABLE IF EXISTS loginUser ");
        db.execSQL(" DROP TABLE IF EXISTS userlog ");
        db.execSQL(" DROP TABLE IF EXISTS download_info ");
        // Recreates the dropped tables. The five kept tables already exist, so their IF NOT EXISTS
        // statements leave them untouched, with their old columns.
        onCreate(db);
    }

}
