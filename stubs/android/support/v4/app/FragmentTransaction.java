// Stand-in for the support library's FragmentTransaction; commit applies it at once.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    final FragmentManager fm;
    final List<FragmentManager.Op> ops = new ArrayList<>();
    boolean stack;

    FragmentTransaction(FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment) {
        return replace(containerId, fragment, null);
    }

    public FragmentTransaction replace(int containerId, Fragment fragment, String tag) {
        FragmentManager.Op o = new FragmentManager.Op();
        o.id = containerId;
        o.f = fragment;
        o.tag = tag;
        ops.add(o);
        return this;
    }

    // Not animated here.
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        stack = true;
        return this;
    }

    public int commit() {
        return fm.commit(this);
    }
}
