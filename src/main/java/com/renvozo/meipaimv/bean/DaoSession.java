/*
 * Holds one DAO per entity for a single session, each built from its own copy of the master's
 * configuration so that the identity scope chosen here stays private to this session. The
 * constructor clones, initialises the scope, builds the DAO and registers it by entity class, in
 * that order.
 */
package com.renvozo.meipaimv.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig userBeanDaoConfig;
    private final DaoConfig externalPlatformBeanDaoConfig;
    
    private final UserBeanDao userBeanDao;
    private final ExternalPlatformBeanDao externalPlatformBeanDao;
    


    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        
        // Cloning keeps the scope set on the next line from touching the shared config; a missing
        // map entry would throw a NullPointerException here.
        userBeanDaoConfig = daoConfigMap.get(UserBeanDao.class).clone();
        userBeanDaoConfig.initIdentityScope(type);

        externalPlatformBeanDaoConfig = daoConfigMap.get(ExternalPlatformBeanDao.class).clone();
        externalPlatformBeanDaoConfig.initIdentityScope(type);

        userBeanDao = new UserBeanDao(userBeanDaoConfig, this);
        externalPlatformBeanDao = new ExternalPlatformBeanDao(externalPlatformBeanDaoConfig, this);
        
        // Registration by entity class lets the generic session methods route an entity to its
        // DAO.
        registerDao(UserBean.class, userBeanDao);
        registerDao(ExternalPlatformBean.class, externalPlatformBeanDao);

    }

    
    public UserBeanDao getUserBeanDao() {
        return userBeanDao;
    }

    public ExternalPlatformBeanDao getExternalPlatformBeanDao() {
        return externalPlatformBeanDao;
    }

}
