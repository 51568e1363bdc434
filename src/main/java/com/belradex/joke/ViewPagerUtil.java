/*
 * Binds a list of page views to a ViewPager through an inner PagerAdapter, using each page's own
 * View as its key. The list is held by reference, so after changing it the caller must call
 * notifyDataSetChanged on getAdapter().
 */
package com.belradex.joke;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager工具
 */
public class ViewPagerUtil {

    private List<View> mPageList;
    private MyPagerAdapter mAdapter;
    private ViewPager mViewPager;

    public ViewPagerUtil(ViewPager viewPager, List<View> pageList, ViewPager.OnPageChangeListener pageChangeListener) {
        mViewPager = viewPager;
        mPageList = pageList;
        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    public MyPagerAdapter getAdapter() {
        return mAdapter;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // Skips removal when the position is past the current list size, which happens if the
            // list shrank before the pager destroyed the page.
            if(mPageList.size() > arg1)
            ((ViewPager) arg0).removeView(mPageList.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return mPageList.size();
        }

        /**
         * Inserts the page at child index 0 and returns the View itself as the key, which
         * isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(mPageList.get(arg1), 0);
            return mPageList.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Returning null saves no adapter state, and restoreState likewise does nothing.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }

}
