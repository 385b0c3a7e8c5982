package com.norvelin.skysafari;

import androidx.viewpager.widget.ViewPager;

/**
 * Base fragment that moves its subclass's viewPager one page at a time, staying within the
 * adapter's pages. The subclass must set viewPager before any of these methods is called.
 */
public class ViewPagerWithArrows extends CustomTitleFragment {
    protected ViewPager viewPager;

    void pageLeft() {
        int index = viewPager.getCurrentItem();
        if (index > 0)
            viewPager.setCurrentItem(index - 1);
    }

    void pageRight() {
        int index = viewPager.getCurrentItem();
        if (index < viewPager.getAdapter().getCount() - 1)
            viewPager.setCurrentItem(index + 1);
    }

    void addOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // The new listener is called at once with the current page, so it is in step before any
        // swipe.
        onPageChangeListener.onPageSelected(viewPager.getCurrentItem());
    }

    void removeOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        viewPager.removeOnPageChangeListener(onPageChangeListener);
    }
}
