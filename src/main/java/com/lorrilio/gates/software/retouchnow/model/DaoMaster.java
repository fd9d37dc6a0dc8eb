/*
 * Sets up the greenDAO database for the single UsersOrder table. It registers that DAO's
 * configuration, creates sessions from it, and supplies SQLite open helpers that build the table
 * on first open. The development helper handles any version upgrade by dropping every table and
 * creating it again, so all saved orders are lost. Sessions share the database but take their own
 * copy of the DAO configuration.
 */
package com.lorrilio.gates.software.retouchnow.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Both constructors and the helpers pass a literal 1, so changing this constant alone does not
     * change the schema version that SQLite sees.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so the call does nothing when the table is already
        // there.
        UsersOrderDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        UsersOrderDao.dropTable(db, ifExists);
    }

    /**
     * Uses DevOpenHelper, so a version change through this path wipes the stored orders.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        return new DaoMaster(db).newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, 1);
        // Registration puts UsersOrderDao into daoConfigMap, which DaoSession reads and clones;
        // without this entry the DaoSession constructor would fail.
        registerDaoClass(UsersOrderDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope returns the same Java object when the same row is loaded
        // twice within one session.
        return new DaoSession(this.db, IdentityScopeType.Session, this.daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(this.db, type, this.daoConfigMap);
    }

    public static class DevOpenHelper extends DaoMaster.OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping before onCreate is needed because onCreate issues CREATE TABLE without IF
            // NOT EXISTS.
            DaoMaster.dropAllTables(db, true);
            this.onCreate(db);
        }
    }

    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, 1);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // false means plain CREATE TABLE, which suits a database that has just been created
            // and is empty.
            DaoMaster.createAllTables(db, false);
        }
    }




}
