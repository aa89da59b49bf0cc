/*
 * Builds the session's single MethodsDao from the configuration that DaoMaster registered.
 */
package com.priveza.coffeescale.timer;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/** Session of the timer database, as greenDAO's generator writes it. */
public class DaoSession extends AbstractDaoSession {
    private final MethodsDao methodsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The shared configuration is cloned so each session gets its own identity scope instead
        // of sharing one cache.
        DaoConfig methodsDaoConfig = daoConfigMap.get(MethodsDao.class).clone();
        methodsDaoConfig.initIdentityScope(type);
        methodsDao = new MethodsDao(methodsDaoConfig, this);
        registerDao(Methods.class, methodsDao);
    }

    public MethodsDao getMethodsDao() {
        return methodsDao;
    }
}
