// Stand-in for the support library's FragmentPagerAdapter (renamed `p` in this build): each page is a fragment
// added to the pager through the given manager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class p extends PagerAdapter {
    private final m fm;

    public p(m fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment f = fm.a(tag);
        if (f == null) {
            f = getItem(position);
            fm.add(f, container.getId(), tag, container);
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fm.remove((Fragment) object, false);
    }
}
