/*
 * Gives access to the UsersOrder DAO over one database. It clones the shared configuration so this
 * session has its own identity cache, and it registers the DAO so that entities it loads can be
 * linked back to it.
 */
package com.lorrilio.gates.software.retouchnow.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig usersOrderDaoConfig;

    private final UsersOrderDao usersOrderDao;





    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity cache private to this session, so clearing or filling it does
        // not affect other sessions.
        usersOrderDaoConfig = daoConfigMap.get(UsersOrderDao.class).clone();
        usersOrderDaoConfig.initIdentityScope(type);

        usersOrderDao = new UsersOrderDao(usersOrderDaoConfig, this);

        registerDao(UsersOrder.class, usersOrderDao);
    }
    
    public void clear() {
        // Empties the identity cache, so later queries build new objects instead of returning
        // cached ones.
        usersOrderDaoConfig.clearIdentityScope();
    }

    public UsersOrderDao getUsersOrderDao() {
        return usersOrderDao;
    }


}
