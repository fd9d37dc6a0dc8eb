// Stand-in for greenDAO's AbstractDaoMaster (renamed `b_2` in this build); keeps `a.a`/`b.a` typed copies of db and configs.
package org.greenrobot.greendao;

import java.util.HashMap;
import java.util.Map;

public abstract class b_2 extends AbstractDaoMaster {
    protected final org.greenrobot.greendao.a.a db;
    protected final Map<Class<? extends a_2<?, ?>>, org.greenrobot.greendao.b.a> daoConfigMap = new HashMap<>();

    public b_2(org.greenrobot.greendao.a.a db, int schemaVersion) {
        super(db, schemaVersion);
        this.db = db;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        super.registerDaoClass(daoClass);
        daoConfigMap.put((Class) daoClass, new org.greenrobot.greendao.b.a(super.daoConfigMap.get(daoClass)));
    }
}
