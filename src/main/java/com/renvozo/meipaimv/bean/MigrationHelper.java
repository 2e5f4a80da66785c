/*
 * Rebuilds tables for the given DAO classes, in the given order, inside one transaction. For each
 * table, the old column names are read, the table is renamed, the DAO's createTable makes the new
 * one, the shared columns are copied over, and the renamed copy is dropped. A table that does not
 * exist yet is simply created.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Upgrades tables in place: each table is renamed, created again from its DAO, and the rows are
 * copied back in the columns both versions have.
 */
class MigrationHelper {

    @SafeVarargs
    static void migrate(StandardDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // One transaction for all tables: if any step throws, setTransactionSuccessful is never
        // reached, so endTransaction rolls back every table.
        db.beginTransaction();
        try {
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                migrate(db, daoClass);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure, reflection errors included, is rethrown unchecked with the cause kept.
            throw new RuntimeException("Migration failed", e);
        } finally {
            db.endTransaction();
        }
    }

    private static void migrate(Database db, Class<? extends AbstractDao<?, ?>> daoClass) throws Exception {
        DaoConfig config = new DaoConfig(db, daoClass);
        String table = "\"" + config.tablename + "\"";
        String temp = "\"" + config.tablename + "_TEMP\"";
        List<String> oldColumns = getColumns(db, config.tablename);

        // An empty column list means the table is absent, so there is nothing to rename or copy.
        if (!oldColumns.isEmpty()) {
            db.execSQL("ALTER TABLE " + table + " RENAME TO " + temp);
        }
        // Reflection: each DAO class must declare a static createTable(Database, boolean). false
        // is safe here because the old table was renamed away.
        daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
        if (oldColumns.isEmpty()) {
            return;
        }

        // Kept in the new schema's column order. Example: old _id, NAME, AGE and new _id, NAME,
        // CITY copy _id and NAME, and CITY is left null.
        List<String> common = new ArrayList<>();
        for (String column : config.allColumns) {
            if (oldColumns.contains(column)) {
                common.add("\"" + column + "\"");
            }
        }
        if (!common.isEmpty()) {
            String columns = TextUtils.join(",", common);
            db.execSQL("INSERT INTO " + table + " (" + columns + ") SELECT " + columns + " FROM " + temp);
        }
        // Dropped even when no column was shared, so in that case the old rows are gone.
        db.execSQL("DROP TABLE " + temp);
    }

    /**
     * Empty when the table does not exist.
     */
    private static List<String> getColumns(Database db, String tablename) {
        Cursor cursor = null;
        try {
            // LIMIT 0 yields the column names with no rows; on a missing table the query throws,
            // which is caught below as an empty list.
            cursor = db.rawQuery("SELECT * FROM \"" + tablename + "\" LIMIT 0", null);
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
