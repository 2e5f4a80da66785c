/*
 * Registers the two entity DAOs under one schema version, builds or drops their tables, and hands
 * out DaoSession objects that share the registered configurations. OpenHelper creates every table
 * on a fresh database, while DevOpenHelper rebuilds them on upgrade, losing stored rows.
 * SCHEMA_VERSION feeds both the open helper and the master, so raising it is what triggers
 * onUpgrade on existing databases.
 */
package com.renvozo.meipaimv.bean;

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
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false the CREATE TABLE statements fail if a table already exists, so
        // onCreate relies on a fresh database.
        UserBeanDao.createTable(db, ifNotExists);
        ExternalPlatformBeanDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        UserBeanDao.dropTable(db, ifExists);
        ExternalPlatformBeanDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);//此处控制更新
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Drops all tables on upgrade.
     * Convenience subclass of {@link OpenHelper}.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping with ifExists true tolerates a table absent from the old schema, and
            // onCreate then recreates every table at the new version, empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    private static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // Each registration builds the DaoConfig stored in daoConfigMap; DaoSession's constructor
        // expects both entries to be present.
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserBeanDao.class);
        registerDaoClass(ExternalPlatformBeanDao.class);
    }

    public DaoSession newSession() {
        // A session identity scope caches loaded entities per session, so repeated loads of one
        // key return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
