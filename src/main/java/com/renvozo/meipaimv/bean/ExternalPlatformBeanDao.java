/*
 * greenDAO mapping between ExternalPlatformBean and one SQLite table keyed by a String ID. Writes
 * go through bindValues, which fills statement parameters in column order. Reads go through
 * readKey and readEntity, which take values from a cursor starting at a given offset. Both use the
 * same eight-column order that Properties and createTable declare. Booleans are stored as INTEGER
 * 0 or 1, and null fields become SQL NULL.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "EXTERNAL_PLATFORM_BEAN".
 */
public class ExternalPlatformBeanDao extends AbstractDao<ExternalPlatformBean, String> {

    /**
     * Matches the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "EXTERNAL_PLATFORM_BEAN";

    /**
     * Properties of entity ExternalPlatformBean.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal equals the cursor offset in readEntity and is one less than the bind
         * index in bindValues.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property screen_name = new Property(1, String.class, "screen_name", false, "SCREEN_NAME");
        public final static Property avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property verified_reason = new Property(3, String.class, "verified_reason", false, "VERIFIED_REASON");
        /**
         * Boolean properties map to INTEGER columns holding 0 or 1.
         */
        public final static Property verified = new Property(4, Boolean.class, "verified", false, "VERIFIED");
        public final static Property is_expired = new Property(5, Boolean.class, "is_expired", false, "IS_EXPIRED");
        public final static Property token = new Property(6, String.class, "token", false, "TOKEN");
        public final static Property is_login_account = new Property(7, Boolean.class, "is_login_account", false, "IS_LOGIN_ACCOUNT");
    }


    public ExternalPlatformBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as is instead of failing the statement.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order must stay in step with the Properties ordinals, the bind indices and
        // the cursor offsets below, so adding a column means changing all four.
        db.execSQL("CREATE TABLE " + constraint + "\"EXTERNAL_PLATFORM_BEAN\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"SCREEN_NAME\" TEXT," + // 1: screen_name
                "\"AVATAR\" TEXT," + // 2: avatar
                "\"VERIFIED_REASON\" TEXT," + // 3: verified_reason
                "\"VERIFIED\" INTEGER," + // 4: verified
                "\"IS_EXPIRED\" INTEGER," + // 5: is_expired
                "\"TOKEN\" TEXT," + // 6: token
                "\"IS_LOGIN_ACCOUNT\" INTEGER);"); // 7: is_login_account
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "EXTERNAL_PLATFORM_BEAN", which
        // does not fail when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EXTERNAL_PLATFORM_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * SQLite parameters are 1-based, so each value goes to its Property ordinal plus one. For
     * example, token, ordinal 6, binds at index 7.
     */
    protected final void bindValues(SQLiteStatement stmt, ExternalPlatformBean entity) {
        // Clearing first makes every null field left unbound read as NULL, instead of keeping a
        // value from the previous use of a reused statement.
        stmt.clearBindings();

        String id = entity.getId();
        // A null id leaves the primary key unbound, which the NOT NULL constraint rejects on
        // insert.
        if (id != null) {
            stmt.bindString(1, id);
        }

        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String verified_reason = entity.getVerified_reason();
        if (verified_reason != null) {
            stmt.bindString(4, verified_reason);
        }

        Boolean verified = entity.getVerified();
        if (verified != null) {
            // true binds 1 and false binds 0; null stays unbound, so the three states survive a
            // round trip.
            stmt.bindLong(5, verified ? 1L: 0L);
        }

        Boolean is_expired = entity.getIs_expired();
        if (is_expired != null) {
            stmt.bindLong(6, is_expired ? 1L: 0L);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }

        Boolean is_login_account = entity.getIs_login_account();
        if (is_login_account != null) {
            stmt.bindLong(8, is_login_account ? 1L: 0L);
        }
    }

    // The untyped methods of the base DAO delegate to the typed ones of this class.
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (ExternalPlatformBean) entity);
    }

    /**
     * Same mapping for greenDAO's DatabaseStatement wrapper; it must stay identical to the
     * SQLiteStatement version above.
     */
    protected final void bindValues(DatabaseStatement stmt, ExternalPlatformBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String screen_name = entity.getScreen_name();
        if (screen_name != null) {
            stmt.bindString(2, screen_name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String verified_reason = entity.getVerified_reason();
        if (verified_reason != null) {
            stmt.bindString(4, verified_reason);
        }

        Boolean verified = entity.getVerified();
        if (verified != null) {
            stmt.bindLong(5, verified ? 1L: 0L);
        }

        Boolean is_expired = entity.getIs_expired();
        if (is_expired != null) {
            stmt.bindLong(6, is_expired ? 1L: 0L);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(7, token);
        }

        Boolean is_login_account = entity.getIs_login_account();
        if (is_login_account != null) {
            stmt.bindLong(8, is_login_account ? 1L: 0L);
        }
    }

    /**
     * Casts without checking, so any entity of another type throws ClassCastException.
     */
    protected void a(DatabaseStatement stmt, Object entity) {
        bindValues(stmt, (ExternalPlatformBean) entity);
    }

    /**
     * Only the ID column is read. The offset lets the entity's columns start later in a wider
     * cursor row.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null: cursor.getString(offset + 0);
    }

    /**
     * Builds a new entity through its eight-argument constructor in column order. A NULL column
     * gives null, and INTEGER columns read as short map to a Boolean: 1 gives true, 0 gives false,
     * NULL gives null.
     */
    public ExternalPlatformBean readEntity(Cursor cursor, int offset) {
        ExternalPlatformBean entity = new ExternalPlatformBean(
                cursor.isNull(offset + 0) ? null: cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1), // screen_name
                cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2), // avatar
                cursor.isNull(offset + 3) ? null: cursor.getString(offset + 3), // verified_reason
                cursor.isNull(offset + 4) ? null: cursor.getShort(offset + 4) != 0, // verified
                cursor.isNull(offset + 5) ? null: cursor.getShort(offset + 5) != 0, // is_expired
                cursor.isNull(offset + 6) ? null: cursor.getString(offset + 6), // token
                cursor.isNull(offset + 7) ? null: cursor.getShort(offset + 7) != 0 // is_login_account
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing instance in place with the same mapping, so a NULL
     * column clears that field to null.
     */
    public void readEntity(Cursor cursor, ExternalPlatformBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null: cursor.getString(offset + 0));
        entity.setScreen_name(cursor.isNull(offset + 1) ? null: cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null: cursor.getString(offset + 2));
        entity.setVerified_reason(cursor.isNull(offset + 3) ? null: cursor.getString(offset + 3));
        entity.setVerified(cursor.isNull(offset + 4) ? null: cursor.getShort(offset + 4) != 0);
        entity.setIs_expired(cursor.isNull(offset + 5) ? null: cursor.getShort(offset + 5) != 0);
        entity.setToken(cursor.isNull(offset + 6) ? null: cursor.getString(offset + 6));
        entity.setIs_login_account(cursor.isNull(offset + 7) ? null: cursor.getShort(offset + 7) != 0);
    }

    /**
     * Casts and delegates to the in-place readEntity.
     */
    public void a(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (ExternalPlatformBean) entity, offset);
    }

    /**
     * The key is the entity's own String id, so the SQLite rowId from the insert is ignored and
     * the id is returned unchanged.
     */
    protected final String updateKeyAfterInsert(ExternalPlatformBean entity, long rowId) {
        return entity.getId();
    }

    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((ExternalPlatformBean) entity, rowId);
    }

    /**
     * A null entity yields a null key instead of throwing.
     */
    public String getKey(ExternalPlatformBean entity) {
        if (entity != null) {
            return entity.getId();
        }
        else {
            return null;
        }
    }

    public Object a(Object entity) {
        return getKey((ExternalPlatformBean) entity);
    }

    /**
     * Returns the String key from readKey as Object.
     */
    public Object c(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    /**
     * Returns a newly built entity from readEntity as Object.
     */
    public Object d(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    @Override
    public boolean hasKey(ExternalPlatformBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
