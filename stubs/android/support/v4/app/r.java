// Stand-in for the support library's FragmentTransaction (renamed `r` in this build); commit applies it at once.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class r {
    final m fm;
    final List<m.Op> ops = new ArrayList<>();
    boolean stack;

    r(m fm) {
        this.fm = fm;
    }

    public r b(int containerId, Fragment fragment) {
        return b(containerId, fragment, null);
    }

    public r b(int containerId, Fragment fragment, String tag) {
        m.Op o = new m.Op();
        o.id = containerId;
        o.f = fragment;
        o.tag = tag;
        ops.add(o);
        return this;
    }

    // setCustomAnimations: not animated here
    public r a(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public r a(String name) {
        stack = true;
        return this;
    }

    public int c() {
        return fm.commit(this);
    }
}
