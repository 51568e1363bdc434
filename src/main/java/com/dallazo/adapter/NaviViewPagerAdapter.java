/*
 * Serves a fixed list of prepared views as pages: instantiateItem adds the view at that position
 * to the pager and returns the view itself as the page key, so isViewFromObject is an identity
 * test and destroyItem removes that same view.
 */
package com.dallazo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首次启动引导页的ViewPager适配器，页面就是传入的View列表。
 */
public class NaviViewPagerAdapter extends PagerAdapter {

	/**
	 * Kept by reference; getCount reads its size on every call.
	 */
	private List<View> mViewList;

	public NaviViewPagerAdapter(Context context, List<View> viewList) {
		this.mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
