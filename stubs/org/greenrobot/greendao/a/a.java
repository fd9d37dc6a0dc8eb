// Stand-in for greenDAO's Database (renamed `a.a` in this build); adds the short execSQL name.
package org.greenrobot.greendao.a;

import org.greenrobot.greendao.database.Database;

public interface a extends Database {
    default void a(String sql) {
        execSQL(sql);
    }
}
