// Stand-in for greenDAO's DaoConfig (renamed `b.a` in this build); wraps the real final class.
package org.greenrobot.greendao.b;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class a {
    public final DaoConfig config;

    public a(DaoConfig config) {
        this.config = config;
    }

    // clone
    public a a() {
        return new a(config.clone());
    }

    // initIdentityScope
    public void a(IdentityScopeType type) {
        config.initIdentityScope(type);
    }

    // clearIdentityScope
    public void c() {
        config.clearIdentityScope();
    }
}
