// Stand-in for greenDAO's StandardDatabase (renamed `a.f` in this build).
package org.greenrobot.greendao.a;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;

public class f extends StandardDatabase implements a {
    public f(SQLiteDatabase db) {
        super(db);
    }
}
