// Stand-in for the support library's FragmentPagerAdapter: each page is a fragment
// added to the pager through the given manager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fm;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment f = fm.findFragmentByTag(tag);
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
