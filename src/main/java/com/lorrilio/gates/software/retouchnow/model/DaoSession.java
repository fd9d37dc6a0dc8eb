package com.lorrilio.gates.software.retouchnow.model;

import java.util.Map;

import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.b.a;
import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Holds the single UsersOrderDao. Each session is built with the identity scope type chosen in
 * DaoMaster.
 */
public class DaoSession extends c_2 {

    private final a usersOrderDaoConfig;

    private final UsersOrderDao usersOrderDao;





    public DaoSession(org.greenrobot.greendao.a.a db, IdentityScopeType type, Map<Class<? extends a_2<?, ?>>, a> daoConfigMap) {
        super(db);

        usersOrderDaoConfig = daoConfigMap.get(UsersOrderDao.class).a();
        usersOrderDaoConfig.a(type);

        usersOrderDao = new UsersOrderDao(usersOrderDaoConfig, this);

        // Registration ties UsersOrder to this DAO, so entities loaded through the session can
        // delete, refresh and update themselves.
        registerDao(UsersOrder.class, usersOrderDao);
    }
    
    public void clear() {
        usersOrderDaoConfig.c();
    }

    public UsersOrderDao getUsersOrderDao() {
        return usersOrderDao;
    }


}
