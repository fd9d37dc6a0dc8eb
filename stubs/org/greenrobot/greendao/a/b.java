// Stand-in for greenDAO's DatabaseOpenHelper (renamed `a.b` in this build); hands out `a.a` databases.
package org.greenrobot.greendao.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public abstract class b extends DatabaseOpenHelper {
    public b(Context context, String name, int version) {
        super(context, name, version);
    }

    public b(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    protected Database wrap(SQLiteDatabase db) {
        return new f(db);
    }

    @Override
    public a getWritableDb() {
        return (a) super.getWritableDb();
    }

    @Override
    public void onCreate(Database db) {
        onCreate((a) db);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        onUpgrade((a) db, oldVersion, newVersion);
    }

    public void onCreate(a db) {
    }

    public void onUpgrade(a db, int oldVersion, int newVersion) {
    }
}
