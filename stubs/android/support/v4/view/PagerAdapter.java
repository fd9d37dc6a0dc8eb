// Stand-in for the support library's PagerAdapter: supplies the pages of a ViewPager.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    // adds the page's view to the container and returns the page object
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
