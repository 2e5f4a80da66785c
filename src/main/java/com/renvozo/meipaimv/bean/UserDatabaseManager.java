/*
 * Keeps a process-wide singleton around a writable SQLite database of user and external-platform
 * rows, opened once through a custom open helper and accessed through one DAO session. Writes are
 * wrapped in a shared static lock, and follow updates or platform unbinding run on a single
 * background thread. Saving a user also stores each attached platform record, while update paths
 * merge incoming fields into the stored row before writing it back. Follow changes adjust the
 * logged-in user's following count and the target user's follower count together.
 */
package com.renvozo.meipaimv.bean;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.chaos.CacheManager;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.util.VideoCacheManager;
import com.renvozo.meipaimv.util.thread.NamedTask;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UserDatabaseManager {
    private static String TAG = UserDatabaseManager.class.getName();

    private static SQLiteDatabase db;
    //数据库清除或数据更新等操作，需要线程安全
    private static final Object lock = new Object();

    private final DaoMaster daoMaster;
    private DaoSession daoSession;
    private static ExecutorService executor;

    private static volatile UserDatabaseManager instance;

    /**
     * Double-checked locking: the volatile field makes a thread see a fully built instance, and
     * the second null check stops two threads that both passed the first from each opening the
     * database.
     */
    public static UserDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (UserDatabaseManager.class) {
                if (instance == null) {
                    instance = new UserDatabaseManager(BaseApplication.getApplication());
                }
            }
        }
        return instance;
    }

    private UserDatabaseManager(Context context) {
        // Opening the writable database runs the helper's create, upgrade or downgrade callback
        // synchronously, so the first getInstance call may do schema work on the calling thread.
        UserDbOpenHelper helper = new UserDbOpenHelper(context, getDbName(), null);
        db = helper.getWritableDatabase();

        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        // A single thread means queued tasks run one at a time in submission order.
        executor = Executors.newSingleThreadExecutor(createThreadFactory("DBHelper", false));
    }

    private ThreadFactory createThreadFactory(final String addr, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, addr);
                thread.setDaemon(daemon);

                return thread;
            }
        };
    }

    private ExternalPlatformBeanDao getExternalPlatformDao() {
        return daoSession.getExternalPlatformBeanDao();
    }

    private UserBeanDao getUserDao() {
        return daoSession.getUserBeanDao();
    }

    private String getDbName() {
        return "meipaimv";
    }

    public void init() {
    }

    /**
     * Returns null when no row has this key.
     */
    public UserBean getUserById(long id) {
        return getUserDao().load(id);
    }

    public UserBean getUserByName(String userName) {
        if (TextUtils.isEmpty(userName)) {
            Debug.e(TAG, "getUser username is empty");
        }
        return null;
    }

    public void updateUser(UserBean user) {
        if (null != user) {
            synchronized (lock) {
                getUserDao().update(user);
            }
        }
    }

    /**
     * Load and update happen under the same lock so another locked writer can't change the row in
     * between; a null phone makes the call a no-op, while a null flag is stored as is.
     */
    public void updatePhone(long uid, String phone, String phoneFlag) {
        if (null != phone) {
            synchronized (lock) {
                UserBean user = getUserById(uid);
                if (null != user) {
                    user.setPhone(phone);
                    user.setPhone_flag(phoneFlag);
                    getUserDao().update(user);
                }
            }
        }
    }

    /**
     * Exceptions from the insert are printed and swallowed, so callers get no signal that the save
     * failed.
     */
    public void saveExternalPlatform(ExternalPlatformBean platformBean) {
        if (platformBean != null) {
            try {
                synchronized (lock) {
                    getExternalPlatformDao().insertOrReplace(platformBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void executeTask(NamedTask task) {
        executor.execute(task);
    }

    public void updateUsersFollowInfo(final UserBean userBean) {
        NamedTask updateUserTask = new NamedTask("updateUsersFollowInfo") {
            @Override
            public void execute() {
                updateUserInfo(userBean, true);
            }
        };
        // Work from the main thread is queued to the background executor to keep database I/O off
        // the UI thread; other threads run it inline and block until it finishes.
        boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
        if (isMainThread) {
            executeTask(updateUserTask);
        } else {
            updateUserTask.execute();
        }
    }

    /**
     * Queued even off the main thread, so the change lands after any earlier queued task.
     */
    public void unbindPlatformAccount(final UserBean user, final AccountSdkPlatform platform) {
        NamedTask unbindTask = new NamedTask("unbindUserPlatformAccount") {
            @Override
            public void execute() {
                if (user != null && platform != null) {
                    try {
                        String externalId = null;
                        // Only these four platforms are handled; for any other value externalId
                        // stays null, the user row is still rewritten and no platform row is
                        // deleted.
                        if (AccountSdkPlatform.SINA.equals(platform)) {
                            externalId = user.getWeibo_id();
                            user.setWeibo(null);
                        } else if (AccountSdkPlatform.FACEBOOK.equals(platform)) {
                            externalId = user.getFacebook_id();
                            user.setFacebook(null);
                        } else if (AccountSdkPlatform.WECHAT.equals(platform)) {
                            externalId = user.getWeixin_id();
                            user.setWeixin(null);
                        } else if (AccountSdkPlatform.QQ.equals(platform)) {
                            externalId = user.getQq_id();
                            user.setQq(null);
                        }

                        //更新当前USER的解绑了的平台的数据
                        getUserDao().update(user);

                        //删除当前USER解绑平台平台ID
                        if (!TextUtils.isEmpty(externalId)) {
                            // The platform table is keyed by the external id, so this removes the
                            // record the user held for that platform.
                            getExternalPlatformDao().deleteByKey(externalId);
                        }
                    } catch (Exception e) {
                        Debug.c(e);
                    }
                }
            }
        };
        executeTask(unbindTask);
    }


    /**
     * Save users
     */
    private void saveUsers(List<UserBean> users) {
        // The lock is held across the whole list, and saveUser reacquires it reentrantly per user,
        // so no other locked writer interleaves with the batch.
        if (users != null) {
            synchronized (lock) {
                for (UserBean possibleDuplicateUser : users) {
                    if (possibleDuplicateUser != null) {
                        saveUser(possibleDuplicateUser);
                    }
                }
            }
        }
    }

    /**
     * Merges only non-null fields of updateUser into the stored row; a user with no stored row is
     * saved whole, but only if it carries a screen name.
     */
    private void updateUserInfo(UserBean updateUser, boolean needUpdateCount) {

        if (updateUser == null || updateUser.getId() == null) {
            return;
        }

        UserBean localUser = getUserById(updateUser.getId().longValue());
        if (localUser == null) {
            if (updateUser.getScreen_name() != null) {
                saveUser(updateUser);
            }
            return;
        }

        if (updateUser.getCaption() != null) {
            localUser.setCaption(updateUser.getCaption());
        }

        if (updateUser.getFollowed_by_at() != null) {
            localUser.setFollowed_by_at(updateUser.getFollowed_by_at());
        }

        // The row is written back only when one of the three follow fields changed, so a caption
        // or followed_by_at change alone is merged in memory but not persisted.
        boolean updateUserFollowInfo = false;
        if (updateUser.getFollowing() != null) {
            updateUserFollowInfo = true;
            localUser.setFollowing(updateUser.getFollowing());
        }

        if (updateUser.getFollowed_by() != null) {
            updateUserFollowInfo = true;
            localUser.setFollowed_by(updateUser.getFollowed_by());
        }

        if (updateUser.getFollowing_at() != null) {
            updateUserFollowInfo = true;
            localUser.setFollowing_at(updateUser.getFollowing_at());
        }

        if (updateUserFollowInfo) {
            if (needUpdateCount) {
                // A null count makes the current user's count step by one; getFollowing decides
                // the direction, and a null following skips the count change.
                updateFollowCounts(localUser, null, updateUser.getFollowing());
                //把本地用户的关注数反向更新到传入的USER数据中
                updateUser.setFriend_count(localUser.getFriend_count());
                updateUser.setFollower_count(localUser.getFollower_count());
            }

            synchronized (lock) {
                getUserDao().update(localUser);
            }
        }

    }

    /**
     * Example: following a user with 4 followers while the current user follows 10 gives 11 and 5;
     * unfollowing gives 9 and 3, clamped at 0. A non-null followCount replaces the current user's
     * count instead of stepping it. Only the current user is written here; opUser is left for the
     * caller to persist.
     */
    private void updateFollowCounts(UserBean opUser, Integer followCount, Boolean isFollowed) {
        UserBean currentUserBean = getCurrentUser();
        if (currentUserBean == null || isFollowed == null) {
            return;
        }

        // Null counts are treated as 0.
        int currentUserFollowCount = currentUserBean.getFriend_count() == null ? 0 : currentUserBean.getFriend_count();
        int opUserFollowerCount = opUser.getFollower_count() == null ? 0 : opUser.getFollower_count();

        if (isFollowed.booleanValue()) {
            currentUserBean.setFriend_count(followCount == null ? currentUserFollowCount + 1 : followCount);
            opUser.setFollower_count(opUserFollowerCount + 1);
        } else {
            currentUserBean.setFriend_count(followCount == null ? Math.max(0, currentUserFollowCount - 1) : followCount);
            opUser.setFollower_count(Math.max(0, opUserFollowerCount - 1));
        }

        synchronized (lock) {
            getUserDao().update(currentUserBean);
        }

    }

    /**
     * Returns 0 for a null user, otherwise the row id from insertOrReplace; the user row and each
     * non-null platform record are written in one lock hold so other locked writers can't
     * interleave.
     */
    public long saveUser(UserBean user) {
        if (user == null) {
            return 0;
        }

        long result;
        synchronized (lock) {
            result = getUserDao().insertOrReplace(user);
            ExternalPlatformBean platformBean = user.getFacebook();
            if (platformBean != null) {
                getExternalPlatformDao().insertOrReplace(platformBean);
            }
            platformBean = user.getQq();
            if (platformBean != null) {
                getExternalPlatformDao().insertOrReplace(platformBean);
            }

            platformBean = user.getWeibo();
            if (platformBean != null) {
                getExternalPlatformDao().insertOrReplace(platformBean);
            }

            platformBean = user.getWeixin();
            if (platformBean != null) {
                getExternalPlatformDao().insertOrReplace(platformBean);
            }
        }
        return result;
    }

    public void insertUsers(ArrayList<UserBean> users) {
        if (users != null && !users.isEmpty()) {
            synchronized (lock) {
                saveUsers(users);
            }
        }

    }

    public UserBean getLoginUser() {
        return getCurrentUser();
    }

    /**
     * Reads the logged-in user from AccountHelper rather than querying the user table.
     */
    public UserBean getCurrentUser() {
        return AccountHelper.getLoginUser();
    }

    public void deleteUser(String userName) {
        if (userName == null) {
            Debug.e(TAG, "deleteUser username is null");
            return;
        }
        synchronized (lock) {
            UserBean temUser = getUserByName(userName);
            if (temUser == null) {
                Debug.e(TAG, "deleteUser can't find UserBean : " + userName);
                return;
            }
            getUserDao().delete(temUser);
        }
    }

    /**
     * Clears only the platform table; user rows stay, and the video cache is reset only when an
     * Application is available.
     */
    public void resetData() {
        synchronized (lock) {
            getExternalPlatformDao().deleteAll();

            Application app = BaseApplication.getApplication();
            if (app != null) {
                CacheManager.getInstance().reset(app, VideoCacheManager.getProxy());
            }
        }
    }

    /**
     * Keeps the stored Weibo and Facebook records when the fresh data carries no id for them;
     * other platforms are taken as given. newestData must carry a non-null id.
     */
    public void mergeUserPlatforms(UserBean newestData) {
        if (newestData != null) {
            UserBean userBean = getUserById(newestData.getId().longValue());
            if (userBean != null) {
                if (TextUtils.isEmpty(newestData.getWeibo_id())) {
                    newestData.setWeibo(userBean.getWeibo());
                }

                if (TextUtils.isEmpty(newestData.getFacebook_id())) {
                    newestData.setFacebook(userBean.getFacebook());
                }
            }

            synchronized (lock) {
                getUserDao().update(newestData);
            }
        }
    }

    /**
     * Copies only the four counts onto the stored row, leaving its other fields untouched; an
     * unknown user is inserted whole. Requires a non-null id.
     */
    public void updateUserCounts(UserBean newestData) {
        if (null != newestData) {
            UserBean localData = getUserById(newestData.getId().longValue());
            if (localData != null) {
                localData.setVideo_count(newestData.getVideo_count());
                localData.setRepost_count(newestData.getRepost_count());
                localData.setFollower_count(newestData.getFollower_count());
                localData.setFriend_count(newestData.getFriend_count());

                synchronized (lock) {
                    getUserDao().update(localData);
                }

            } else {
                saveUser(newestData);
            }
        }

    }

    /**
     * Replaces the inherited drop-and-recreate upgrade: only UserBeanDao is passed to
     * MigrationHelper, while a downgrade drops and recreates every table.
     */
    private class UserDbOpenHelper extends DaoMaster.DevOpenHelper {
        UserDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            if (oldVersion < newVersion) {
                MigrationHelper.migrate((StandardDatabase) db, UserBeanDao.class);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
                                int newVersion) {
            // Runs while the manager is still being constructed, so the tables are dropped through the given database
            DaoMaster.dropAllTables(new StandardDatabase(db), true);
            // The SQLiteDatabase overload of onCreate wraps the handle and ends in
            // createAllTables.
            onCreate(db);
        }

    }

}
