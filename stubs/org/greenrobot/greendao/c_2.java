// Stand-in for greenDAO's AbstractDaoSession (renamed `c_2` in this build).
package org.greenrobot.greendao;

public class c_2 extends AbstractDaoSession {
    public c_2(org.greenrobot.greendao.a.a db) {
        super(db);
    }
}
