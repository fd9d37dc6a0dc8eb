// Stand-in for greenDAO's AbstractDao (renamed `a_2` in this build), with the short-named QueryBuilder.
package org.greenrobot.greendao;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;

import org.greenrobot.greendao.a.c;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public abstract class a_2<T, K> extends AbstractDao<T, K> {
    public a_2(org.greenrobot.greendao.b.a config) {
        super(config.config);
    }

    public a_2(org.greenrobot.greendao.b.a config, c_2 session) {
        super(config.config, session);
    }

    protected abstract void bindValues(c stmt, T entity);

    @Override
    protected void bindValues(DatabaseStatement stmt, T entity) {
        // Present the real statement as an `a.c`: default methods run, the rest go to the statement.
        c s = stmt instanceof c ? (c) stmt : (c) Proxy.newProxyInstance(c.class.getClassLoader(), new Class<?>[]{c.class},
                (p, m, args) -> m.isDefault() ? InvocationHandler.invokeDefault(p, m, args) : m.invoke(stmt, args));
        bindValues(s, entity);
    }

    @Override
    public Q<T> queryBuilder() {
        return new Q<>(this);
    }

    // QueryBuilder with the short names.
    public static class Q<T> extends QueryBuilder<T> {
        Q(AbstractDao<T, ?> dao) {
            super(dao);
        }

        // where
        public Q<T> a(WhereCondition cond, WhereCondition... more) {
            where(cond, more);
            return this;
        }

        // orderDesc: newest first
        public Q<T> a(Property... properties) {
            orderDesc(properties);
            return this;
        }

        public List<T> c() {
            return list();
        }

        public T d() {
            return unique();
        }

        public long e() {
            return count();
        }
    }
}
