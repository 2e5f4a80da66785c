/*
 * Maps UserBean to the USER_BEAN table of 32 columns. The same column order appears in four
 * places: the Properties ordinals, the createTable statement, bindValues (at ordinal + 1) and
 * readEntity (at offset + ordinal). Adding or moving a column means changing all four at the same
 * position, or values land in the wrong columns. Writing goes through bindValues, with bind
 * choosing the SQL type from the Java value. Reading goes through readEntity with null-keeping
 * helpers. After an insert, the new row id becomes the entity's id, and attachEntity hands the
 * entity this DAO's session.
 */
package com.renvozo.meipaimv.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_BEAN". The platform objects of a user are not columns: they are loaded
 * through the *_ID keys from ExternalPlatformBeanDao once the entity is attached.
 */
public class UserBeanDao extends AbstractDao<UserBean, Long> {

    /**
     * Must equal the name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_BEAN";

    /**
     * Properties of entity UserBean. The ordinal is the column position.
     */
    public static class Properties {
        /**
         * The only primary key, in column _id. As an INTEGER PRIMARY KEY it is SQLite's row id, so
         * an entity inserted with a null id is given one.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property screen_name = new Property(1, String.class, "screen_name", false, "SCREEN_NAME");
        public final static Property country = new Property(2, Integer.class, "country", false, "COUNTRY");
        public final static Property province = new Property(3, Integer.class, "province", false, "PROVINCE");
        public final static Property city = new Property(4, Integer.class, "city", false, "CITY");
        public final static Property avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property avatar_blur = new Property(6, String.class, "avatar_blur", false, "AVATAR_BLUR");
        public final static Property gender = new Property(7, String.class, "gender", false, "GENDER");
        public final static Property birthday = new Property(8, String.class, "birthday", false, "BIRTHDAY");
        public final static Property age = new Property(9, String.class, "age", false, "AGE");
        public final static Property constellation = new Property(10, String.class, "constellation", false, "CONSTELLATION");
        public final static Property description = new Property(11, String.class, "description", false, "DESCRIPTION");
        public final static Property follower_count = new Property(12, Integer.class, "follower_count", false, "FOLLOWER_COUNT");
        public final static Property friend_count = new Property(13, Integer.class, "friend_count", false, "FRIEND_COUNT");
        public final static Property video_count = new Property(14, Integer.class, "video_count", false, "VIDEO_COUNT");
        public final static Property repost_count = new Property(15, Integer.class, "repost_count", false, "REPOST_COUNT");
        public final static Property be_liked_count = new Property(16, Integer.class, "be_liked_count", false, "BE_LIKED_COUNT");
        /**
         * Boolean properties are stored as INTEGER columns holding 1 or 0, or NULL when unknown.
         */
        public final static Property following = new Property(17, Boolean.class, "following", false, "FOLLOWING");
        public final static Property following_at = new Property(18, Long.class, "following_at", false, "FOLLOWING_AT");
        public final static Property followed_by = new Property(19, Boolean.class, "followed_by", false, "FOLLOWED_BY");
        public final static Property followed_by_at = new Property(20, Long.class, "followed_by_at", false, "FOLLOWED_BY_AT");
        public final static Property caption = new Property(21, String.class, "caption", false, "CAPTION");
        public final static Property created_at = new Property(22, Long.class, "created_at", false, "CREATED_AT");
        public final static Property share_pic = new Property(23, String.class, "share_pic", false, "SHARE_PIC");
        public final static Property url = new Property(24, String.class, "url", false, "URL");
        public final static Property weibo_id = new Property(25, String.class, "weibo_id", false, "WEIBO_ID");
        public final static Property qq_id = new Property(26, String.class, "qq_id", false, "QQ_ID");
        public final static Property facebook_id = new Property(27, String.class, "facebook_id", false, "FACEBOOK_ID");
        public final static Property weixin_id = new Property(28, String.class, "weixin_id", false, "WEIXIN_ID");
        public final static Property phone = new Property(29, String.class, "phone", false, "PHONE");
        public final static Property phone_flag = new Property(30, String.class, "phone_flag", false, "PHONE_FLAG");
        /**
         * The last ordinal, 31, so the table has 32 columns and bindValues uses indexes 1 to 32.
         */
        public final static Property has_password = new Property(31, Boolean.class, "has_password", false, "HAS_PASSWORD");
    }

    /**
     * Kept from the constructor and given to every entity attached by this DAO.
     */
    private DaoSession daoSession;

    public UserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, IF NOT EXISTS turns a second call into a no-op. With false, creating over an
        // existing table fails, which is why MigrationHelper renames the old table first.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCREEN_NAME\" TEXT," + // 1: screen_name
                "\"COUNTRY\" INTEGER," + // 2: country
                "\"PROVINCE\" INTEGER," + // 3: province
                "\"CITY\" INTEGER," + // 4: city
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"AVATAR_BLUR\" TEXT," + // 6: avatar_blur
                "\"GENDER\" TEXT," + // 7: gender
                "\"BIRTHDAY\" TEXT," + // 8: birthday
                "\"AGE\" TEXT," + // 9: age
                "\"CONSTELLATION\" TEXT," + // 10: constellation
                "\"DESCRIPTION\" TEXT," + // 11: description
                "\"FOLLOWER_COUNT\" INTEGER," + // 12: follower_count
                "\"FRIEND_COUNT\" INTEGER," + // 13: friend_count
                "\"VIDEO_COUNT\" INTEGER," + // 14: video_count
                "\"REPOST_COUNT\" INTEGER," + // 15: repost_count
                "\"BE_LIKED_COUNT\" INTEGER," + // 16: be_liked_count
                "\"FOLLOWING\" INTEGER," + // 17: following
                "\"FOLLOWING_AT\" INTEGER," + // 18: following_at
                "\"FOLLOWED_BY\" INTEGER," + // 19: followed_by
                "\"FOLLOWED_BY_AT\" INTEGER," + // 20: followed_by_at
                "\"CAPTION\" TEXT," + // 21: caption
                "\"CREATED_AT\" INTEGER," + // 22: created_at
                "\"SHARE_PIC\" TEXT," + // 23: share_pic
                "\"URL\" TEXT," + // 24: url
                "\"WEIBO_ID\" TEXT," + // 25: weibo_id
                "\"QQ_ID\" TEXT," + // 26: qq_id
                "\"FACEBOOK_ID\" TEXT," + // 27: facebook_id
                "\"WEIXIN_ID\" TEXT," + // 28: weixin_id
                "\"PHONE\" TEXT," + // 29: phone
                "\"PHONE_FLAG\" TEXT," + // 30: phone_flag
                "\"HAS_PASSWORD\" INTEGER);"); // 31: has_password
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserBean entity) {
        // The statement is reused across entities, and bind leaves null values unbound. Clearing
        // first makes those indexes NULL; without it a value from the previous entity would stay
        // bound.
        stmt.clearBindings();
        // SQL bind indexes start at 1, so each index is the property ordinal plus one; for example
        // has_password, ordinal 31, binds at 32.
        bind(stmt, 1, entity.getId());
        bind(stmt, 2, entity.getScreen_name());
        bind(stmt, 3, entity.getCountry());
        bind(stmt, 4, entity.getProvince());
        bind(stmt, 5, entity.getCity());
        bind(stmt, 6, entity.getAvatar());
        bind(stmt, 7, entity.getAvatar_blur());
        bind(stmt, 8, entity.getGender());
        bind(stmt, 9, entity.getBirthday());
        bind(stmt, 10, entity.getAge());
        bind(stmt, 11, entity.getConstellation());
        bind(stmt, 12, entity.getDescription());
        bind(stmt, 13, entity.getFollower_count());
        bind(stmt, 14, entity.getFriend_count());
        bind(stmt, 15, entity.getVideo_count());
        bind(stmt, 16, entity.getRepost_count());
        bind(stmt, 17, entity.getBe_liked_count());
        bind(stmt, 18, entity.getFollowing());
        bind(stmt, 19, entity.getFollowing_at());
        bind(stmt, 20, entity.getFollowed_by());
        bind(stmt, 21, entity.getFollowed_by_at());
        bind(stmt, 22, entity.getCaption());
        bind(stmt, 23, entity.getCreated_at());
        bind(stmt, 24, entity.getShare_pic());
        bind(stmt, 25, entity.getUrl());
        bind(stmt, 26, entity.getWeibo_id());
        bind(stmt, 27, entity.getQq_id());
        bind(stmt, 28, entity.getFacebook_id());
        bind(stmt, 29, entity.getWeixin_id());
        bind(stmt, 30, entity.getPhone());
        bind(stmt, 31, entity.getPhone_flag());
        bind(stmt, 32, entity.getHas_password());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserBean entity) {
        // Wraps the raw statement and delegates, so both overloads bind the same way.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Binds a String as text, a Boolean as 1 or 0 and any number as a long; null stays unbound.
     */
    private static void bind(DatabaseStatement stmt, int index, Object value) {
        // Checked in this order. Example: "Ann" binds as text, Boolean false as 0, Integer 5 and
        // Long 5 both as 5. null, or any other type, matches no branch and stays unbound, which
        // after clearBindings means NULL.
        if (value instanceof String) {
            stmt.bindString(index, (String) value);
        } else if (value instanceof Boolean) {
            stmt.bindLong(index, (Boolean) value ? 1L : 0L);
        } else if (value instanceof Number) {
            stmt.bindLong(index, ((Number) value).longValue());
        }
    }

    @Override
    protected final void attachEntity(UserBean entity) {
        // The base class attaches the entity first; then the entity gets the session it needs to
        // load its linked objects.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block; a NULL _id reads as null rather than
        // 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserBean readEntity(Cursor cursor, int offset) {
        UserBean entity = new UserBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserBean entity, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code reads a
        // plain query (offset 0) or a block within a wider row; each value sits at offset +
        // ordinal, for example HAS_PASSWORD at offset + 31.
        entity.setId(getLong(cursor, offset + 0));
        // Text columns are null-checked inline, so a NULL column gives null and not an empty
        // string.
        entity.setScreen_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountry(getInt(cursor, offset + 2));
        entity.setProvince(getInt(cursor, offset + 3));
        entity.setCity(getInt(cursor, offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar_blur(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGender(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBirthday(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAge(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setConstellation(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDescription(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFollower_count(getInt(cursor, offset + 12));
        entity.setFriend_count(getInt(cursor, offset + 13));
        entity.setVideo_count(getInt(cursor, offset + 14));
        entity.setRepost_count(getInt(cursor, offset + 15));
        entity.setBe_liked_count(getInt(cursor, offset + 16));
        // Example: stored 1 reads as true, 0 as false, and NULL as null.
        entity.setFollowing(getBoolean(cursor, offset + 17));
        entity.setFollowing_at(getLong(cursor, offset + 18));
        entity.setFollowed_by(getBoolean(cursor, offset + 19));
        entity.setFollowed_by_at(getLong(cursor, offset + 20));
        entity.setCaption(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCreated_at(getLong(cursor, offset + 22));
        entity.setShare_pic(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setUrl(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setWeibo_id(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setQq_id(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setFacebook_id(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setWeixin_id(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setPhone(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setPhone_flag(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setHas_password(getBoolean(cursor, offset + 31));
    }

    /**
     * Checking isNull first keeps a NULL column as null instead of a number; the same holds for
     * getInt and getBoolean below.
     */
    private static Long getLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    private static Integer getInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    private static Boolean getBoolean(Cursor cursor, int index) {
        // Any nonzero value counts as true, so a stored 2 also reads as true.
        return cursor.isNull(index) ? null : cursor.getShort(index) != 0;
    }

    @Override
    protected final Long updateKeyAfterInsert(UserBean entity, long rowId) {
        // rowId is the row id SQLite gave the insert, equal to the id column here; writing it back
        // gives a just-inserted entity its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserBean entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserBean entity) {
        // Unlike getKey, this needs a non-null entity; it is true only once an id has been set or
        // assigned by insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows rows of this table to be updated in place.
        return true;
    }
}
