/*
 * Represents a user profile that also acts as a greenDAO entity. Scalar profile fields go through
 * plain accessors. The four platform accounts qq, weibo, facebook and weixin are linked by string
 * id fields and loaded lazily through a DAO session. __setDaoSession must be called with a session
 * before those getters can load anything and before delete, refresh or update can run; without
 * one, the getters return whatever object is cached and the three persistence methods throw
 * DaoException. Each relation setter changes its object, its id field and its resolved key
 * together while holding the instance lock.
 */
package com.renvozo.meipaimv.bean;

import org.greenrobot.greendao.DaoException;

public class UserBean extends BaseUserBean {

    private Long id;
    private String screen_name;
    private Integer country;
    private Integer province;
    private Integer city;
    private String avatar;
    private String gender;
    private String birthday;
    private String age;
    private String constellation;
    private String description;
    private Integer follower_count;
    private String avatar_blur;
    private Integer friend_count;
    private Integer video_count;
    private Integer repost_count;
    private Integer be_liked_count;
    /**
     * following and followed_by are nullable Booleans, so using an unset value directly in a
     * condition unboxes null and throws NullPointerException.
     */
    private Boolean following;
    private Long following_at;
    private Boolean followed_by;
    private Long followed_by_at;
    private String caption;
    private Long created_at;
    private String share_pic;
    private String url;
    private String weibo_id;
    private String qq_id;
    private String facebook_id;
    private String weixin_id;
    private String phone;
    private String phone_flag;
    private Boolean has_password;
    /**
     * Each platform relation uses three fields: the cached object, the matching id field above
     * that serves as its key, and a transient resolved key recording which id the cached object
     * was loaded for.
     */
    private ExternalPlatformBean qq;
    private transient String qq__resolvedKey;
    private ExternalPlatformBean weibo;
    private transient String weibo__resolvedKey;
    /**
     * The share dictionaries are plain fields with no id or DAO lookup, unlike the platform
     * relations.
     */
    private ShareDictBean qq_share_dict;
    private ShareDictBean qzone_share_dict;
    private ShareDictBean weibo_share_dict;

    private ShareDictBean weixin_friendfeed_share_dict;
    private ShareDictBean weixin_share_dict;

    private ExternalPlatformBean facebook;
    private ExternalPlatformBean weixin;
    private transient String weixin__resolvedKey;

    private transient String facebook__resolvedKey;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient UserBeanDao myDao;


    /**
     * Every field starts null, and the entity starts detached with no DAO session.
     */
    public UserBean() {
    }

    /**
     * The primitive uid is boxed into the id field; every other field stays null.
     */
    public UserBean(long uid) {
        setId(uid);
    }

    /**
     * Copies only the scalar columns. Relation objects, share dictionaries, resolved keys and the
     * session stay null, so relations come later from the getters once a session is attached.
     */
    public UserBean(Long id, String screen_name, Integer country, Integer province, Integer city, String avatar,
                    String avatar_blur, String gender, String birthday, String age, String constellation, String description,
                    Integer follower_count, Integer friend_count, Integer video_count, Integer repost_count,
                    Integer be_liked_count, Boolean following, Long following_at, Boolean followed_by,
                    Long followed_by_at, String caption, Long created_at, String share_pic, String url,
                    String weibo_id, String qq_id, String facebook_id, String weixin_id, String phone, String phone_flag,
                    Boolean has_password) {
        this.id = id;
        this.screen_name = screen_name;
        this.country = country;
        this.province = province;
        this.city = city;
        this.avatar = avatar;
        this.avatar_blur = avatar_blur;
        this.gender = gender;
        this.birthday = birthday;
        this.age = age;
        this.constellation = constellation;
        this.description = description;
        this.follower_count = follower_count;
        this.friend_count = friend_count;
        this.video_count = video_count;
        this.repost_count = repost_count;
        this.be_liked_count = be_liked_count;
        this.following = following;
        this.following_at = following_at;
        this.followed_by = followed_by;
        this.followed_by_at = followed_by_at;
        this.caption = caption;
        this.created_at = created_at;
        this.share_pic = share_pic;
        this.url = url;
        this.weibo_id = weibo_id;
        this.qq_id = qq_id;
        this.facebook_id = facebook_id;
        this.weixin_id = weixin_id;
        this.phone = phone;
        this.phone_flag = phone_flag;
        this.has_password = has_password;
    }

    /**
     * Attaches this entity to a DAO session, or detaches it when null.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null clears myDao as well. After that, delete, refresh and update throw, and the
        // lazy getters fall back to their cached objects.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserBeanDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public Integer getCountry() {
        return country;
    }

    public void setCountry(Integer country) {
        this.country = country;
    }

    public Integer getProvince() {
        return province;
    }

    public void setProvince(Integer province) {
        this.province = province;
    }

    public Integer getCity() {
        return city;
    }

    public void setCity(Integer city) {
        this.city = city;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(Integer follower_count) {
        this.follower_count = follower_count;
    }

    public String getAvatar_blur() {
        return avatar_blur;
    }

    public void setAvatar_blur(String avatar_blur) {
        this.avatar_blur = avatar_blur;
    }

    public Integer getFriend_count() {
        return friend_count;
    }

    public void setFriend_count(Integer friend_count) {
        this.friend_count = friend_count;
    }

    public Integer getVideo_count() {
        return video_count;
    }

    public void setVideo_count(Integer video_count) {
        this.video_count = video_count;
    }

    public Integer getRepost_count() {
        return repost_count;
    }

    public void setRepost_count(Integer repost_count) {
        this.repost_count = repost_count;
    }

    public Integer getBe_liked_count() {
        return be_liked_count;
    }

    public void setBe_liked_count(Integer be_liked_count) {
        this.be_liked_count = be_liked_count;
    }

    public Boolean getFollowing() {
        return following;
    }

    public void setFollowing(Boolean following) {
        this.following = following;
    }

    public Long getFollowing_at() {
        return following_at;
    }

    public void setFollowing_at(Long following_at) {
        this.following_at = following_at;
    }

    public Boolean getFollowed_by() {
        return followed_by;
    }

    public void setFollowed_by(Boolean followed_by) {
        this.followed_by = followed_by;
    }

    public Long getFollowed_by_at() {
        return followed_by_at;
    }

    public void setFollowed_by_at(Long followed_by_at) {
        this.followed_by_at = followed_by_at;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWeibo_id() {
        return weibo_id;
    }

    public void setWeibo_id(String weibo_id) {
        this.weibo_id = weibo_id;
    }

    public String getQq_id() {
        return qq_id;
    }

    public void setQq_id(String qq_id) {
        this.qq_id = qq_id;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getWeixin_id() {
        return weixin_id;
    }

    public void setWeixin_id(String weixin_id) {
        this.weixin_id = weixin_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone_flag() {
        return phone_flag;
    }

    public void setPhone_flag(String phone_flag) {
        this.phone_flag = phone_flag;
    }

    public Boolean getHas_password() {
        return has_password;
    }

    public void setHas_password(Boolean has_password) {
        this.has_password = has_password;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ExternalPlatformBean getQq() {
        // The id is read once into __key, so the load and the resolved key recorded below use the
        // same value even if qq_id is reassigned meanwhile.
        String __key = this.qq_id;
        // A reload happens when nothing has been resolved yet, or when the resolved key is not the
        // same String reference as the current id. A different String object with equal text also
        // counts as changed.
        if (qq__resolvedKey == null || qq__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            // With no session nothing can be loaded, so the cached object (set by setQq, or null)
            // is returned. The resolved key is left untouched, so the next call with a session
            // tries the load again.
            if (daoSession == null) {
                return qq;
            }
            ExternalPlatformBeanDao targetDao = daoSession.getExternalPlatformBeanDao();
            // The DAO load runs outside the lock; only the paired assignment of object and key
            // below is synchronized, so both change together for other code locking on this
            // instance.
            ExternalPlatformBean qqNew = targetDao.load(__key);
            synchronized (this) {
                // If the DAO finds no row, the cached object becomes null while the key still
                // counts as resolved. Repeated calls with the same id reference then return null
                // without reloading.
                qq = qqNew;
                qq__resolvedKey = __key;
            }
        }
        return qq;
    }

    public void setQq(ExternalPlatformBean qq) {
        synchronized (this) {
            this.qq = qq;
            // Setting the object also rewrites qq_id from the object's id and marks that id as
            // resolved. The next getQq then returns this object without a DAO load as long as
            // qq_id is not reassigned. Passing null clears qq_id and the resolved key.
            qq_id = qq == null ? null : qq.getId();
            qq__resolvedKey = qq_id;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ExternalPlatformBean getWeibo() {
        // This follows the same lazy-load pattern as getQq, keyed by weibo_id and cached in weibo
        // and weibo__resolvedKey.
        String __key = this.weibo_id;
        if (weibo__resolvedKey == null || weibo__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                return weibo;
            }
            ExternalPlatformBeanDao targetDao = daoSession.getExternalPlatformBeanDao();
            ExternalPlatformBean weiboNew = targetDao.load(__key);
            synchronized (this) {
                weibo = weiboNew;
                weibo__resolvedKey = __key;
            }
        }
        return weibo;
    }

    public void setWeibo(ExternalPlatformBean weibo) {
        synchronized (this) {
            this.weibo = weibo;
            // As in setQq, weibo, weibo_id and weibo__resolvedKey are updated together so the
            // getter sees the new object as already resolved.
            weibo_id = weibo == null ? null : weibo.getId();
            weibo__resolvedKey = weibo_id;
        }
    }

    /**
     * The share dictionary accessors only store and return the given object; they do not touch any
     * id, resolved key or session.
     */
    public ShareDictBean getQq_share_dict() {
        return qq_share_dict;
    }

    public void setQq_share_dict(ShareDictBean qq_share_dict) {
        this.qq_share_dict = qq_share_dict;
    }

    public ShareDictBean getWeibo_share_dict() {
        return weibo_share_dict;
    }

    public void setWeibo_share_dict(ShareDictBean weibo_share_dict) {
        this.weibo_share_dict = weibo_share_dict;
    }

    public ShareDictBean getQzone_share_dict() {
        return qzone_share_dict;
    }

    public void setQzone_share_dict(ShareDictBean qzone_share_dict) {
        this.qzone_share_dict = qzone_share_dict;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ExternalPlatformBean getFacebook() {
        // This follows the same lazy-load pattern, keyed by facebook_id; the loaded object is
        // cached in facebook along with facebook__resolvedKey.
        String __key = this.facebook_id;
        if (facebook__resolvedKey == null || facebook__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                return facebook;
            }
            ExternalPlatformBeanDao targetDao = daoSession.getExternalPlatformBeanDao();
            ExternalPlatformBean qqNew = targetDao.load(__key);
            synchronized (this) {
                facebook = qqNew;
                facebook__resolvedKey = __key;
            }
        }
        return facebook;
    }

    public ShareDictBean getWeixin_friendfeed_share_dict() {
        return weixin_friendfeed_share_dict;
    }

    public void setWeixin_friendfeed_share_dict(ShareDictBean weixin_friendfeed_share_dict) {
        this.weixin_friendfeed_share_dict = weixin_friendfeed_share_dict;
    }

    public ShareDictBean getWeixin_share_dict() {
        return weixin_share_dict;
    }

    public void setWeixin_share_dict(ShareDictBean weixin_share_dict) {
        this.weixin_share_dict = weixin_share_dict;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ExternalPlatformBean getWeixin() {
        // This follows the same lazy-load pattern, keyed by weixin_id and cached in weixin and
        // weixin__resolvedKey.
        String __key = this.weixin_id;
        if (weixin__resolvedKey == null || weixin__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                return weixin;
            }
            ExternalPlatformBeanDao targetDao = daoSession.getExternalPlatformBeanDao();
            ExternalPlatformBean qqNew = targetDao.load(__key);
            synchronized (this) {
                weixin = qqNew;
                weixin__resolvedKey = __key;
            }
        }
        return weixin;
    }

    public void setWeixin(ExternalPlatformBean weixin) {
        synchronized (this) {
            this.weixin = weixin;
            // weixin_id is taken from the new object, and it is also recorded as the resolved key
            // so getWeixin skips the DAO for it.
            weixin_id = weixin == null ? null : weixin.getId();
            weixin__resolvedKey = weixin_id;
        }
    }


    public void setFacebook(ExternalPlatformBean facebook) {
        synchronized (this) {
            this.facebook = facebook;
            // facebook_id is taken from the new object, and it is also recorded as the resolved
            // key so getFacebook skips the DAO for it.
            facebook_id = facebook == null ? null : facebook.getId();
            facebook__resolvedKey = facebook_id;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */

    public void delete() {
        // myDao is set only by __setDaoSession, so an entity built by a constructor and never
        // attached fails here before any database work.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */

    public void refresh() {
        // Refresh replaces this object's field values with the stored row's values through the
        // DAO, after the same attachment check as delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */

    public void update() {
        // Field changes made through the setters, including ids rewritten by the relation setters,
        // are written to storage through this call once the entity is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
