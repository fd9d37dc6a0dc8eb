// Stand-in for greenDAO's Property (renamed `f` in this build).
package org.greenrobot.greendao;

import org.greenrobot.greendao.query.WhereCondition;

public class f extends Property {
    public f(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }

    // eq
    public WhereCondition a(Object value) {
        return eq(value);
    }

    // isNull
    public WhereCondition a() {
        return isNull();
    }
}
