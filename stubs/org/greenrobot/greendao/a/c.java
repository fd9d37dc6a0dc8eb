// Stand-in for greenDAO's DatabaseStatement (renamed `a.c` in this build); adds the short bind names.
package org.greenrobot.greendao.a;

import org.greenrobot.greendao.database.DatabaseStatement;

public interface c extends DatabaseStatement {
    default void d() {
        clearBindings();
    }

    default void a(int index, long value) {
        bindLong(index, value);
    }

    default void a(int index, String value) {
        bindString(index, value);
    }
}
