/*
 * Launch screen driven by a single Handler: bindData schedules runnable, and runnable calls
 * dispatch, which picks the guide pager or openActivity based on the showNavi preference. The
 * guide has three image pages. A click on the last page, or a long leftward fling while on it,
 * leads to openActivity. dispatchTouchEvent feeds each touch to the gesture detector before the
 * views see it. mHandler must be created in initVariable before bindData and onDestroy use it.
 */
package com.dallazo.activity;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dallazo.R;
import com.dallazo.adapter.NaviViewPagerAdapter;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen: after a delay it shows the first-run guide, or opens the main tab host and finishes.
 */
public class ActivityLauncher extends ActivityFrame {
	/**
	 * Created in initVariable; bindData posts to it and onDestroy removes the pending dispatch
	 * from it.
	 */
	private Handler mHandler;
	private ViewPager vpPager;
	private GestureDetector mGestureDetector;
	/**
	 * Updated by onPageSelected so the fling handler can tell when the last page is showing.
	 */
	private int mCurrentItem = 0;
	/**
	 * Minimum horizontal fling distance in pixels, one third of the screen width; for a 1080 px
	 * screen it is 360.
	 */
	private int flaggingWidth;
	private List<View> mPageViewList;

	private Runnable runnable = new Runnable() {
		public void run() {
			dispatch();
		}
	};

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.launcher_page);
	}

	private void dispatch() {
		// The default of true means a fresh install shows the guide; showNavipager writes false,
		// so the guide appears once.
		if (PreferencesUtil.getInstance(this).getBoolean("showNavi", true)) {
			showNavipager();
		} else {
			openActivity();
		}
	}

	/**
	 * 重新调度，因为要让手势识别先处理事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if ((mGestureDetector != null)
				&& mGestureDetector.onTouchEvent(ev)) {
			// When the detector consumes a fling, the event is turned into ACTION_CANCEL before it
			// goes on, so the pager and page click listeners drop the gesture instead of also
			// acting on it.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showNavipager() {
		setContentView(R.layout.activity_naviviewpager);
		// The flag is cleared as soon as the guide opens, so leaving in the middle of the guide
		// still keeps it from showing again.
		PreferencesUtil.getInstance(this).putBoolean("showNavi", false);

		mGestureDetector = new GestureDetector(new GuideViewTouch());
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		flaggingWidth = dm.widthPixels / 3;

		vpPager = (ViewPager) findViewById(R.id.vpPager);
		mPageViewList = new ArrayList<View>();
		setupView();
		NaviViewPagerAdapter pagerAdapter = new NaviViewPagerAdapter(this,
				mPageViewList);
		vpPager.setAdapter(pagerAdapter);
		vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mCurrentItem = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private void setupView() {
		int[] introIds = { R.drawable.yidaoye_tupian_one,
				R.drawable.yidaoye_tupian_two, R.drawable.yidaoye_tupian_three };
		for (int i = 0; i < introIds.length; ++i) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.navipager_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.ivIntro);
			iv.setImageResource(introIds[i]);
			mPageViewList.add(view);
			// Only the last page gets a click listener; tapping earlier pages does nothing.
			if (i == introIds.length - 1) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openActivity();
					}
				});
			}
		}
	}

	private void openActivity() {
		// isFirstLauncher is set to false on the first pass through here and stays false
		// afterwards.
		boolean isFirst = PreferencesUtil.getInstance(this).getBoolean(
				"isFirstLauncher", true);
		if (isFirst) {
			PreferencesUtil.getInstance(this).putBoolean("isFirstLauncher",
					false);
		}
		OpenActivity(ActivityMainTab.class);
		// Finishing the splash means Back from the main tab host does not return to it.
		finish();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	protected void initVariable() {
		super.initVariable();

		mHandler = new Handler();
	}

	@Override
	protected void bindData() {
		super.bindData();
		// 调用getInstance()初始化
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The result is ignored; the call only creates the singleton while the splash is
				// still on screen.
				GlobalDataManager.getInstance();
			}
		}, 200);

		boolean isFirst = PreferencesUtil.getInstance(this).getBoolean(
				"showNavi", true);
		// The splash stays 4000 ms before the guide on first launch and 500 ms on later launches.
		if (isFirst) {
			mHandler.postDelayed(runnable, 4000);
		} else {
			mHandler.postDelayed(runnable, 500);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removing the pending dispatch keeps it from opening the guide or the main screen after
		// this activity has been destroyed.
		mHandler.removeCallbacks(runnable);
	}

	/****** 内部类 *******/

	/**
	 * 手势监听类，在最后一页左滑进入主界面
	 * 
	 */
	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// 向左滑
			if (mCurrentItem == mPageViewList.size() - 1
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())) {
				// This runs only on the last page when horizontal travel exceeds vertical. The
				// outer test lets through a long swipe in either direction, but only a leftward
				// one opens the app. For example, with a width of 360, a move from x=900 to x=300
				// gives 600 and opens; a move from 300 to 900 gives -600 and falls through.
				if (e1.getX() - e2.getX() <= -flaggingWidth
						|| e1.getX() - e2.getX() >= flaggingWidth) {
					if (e1.getX() - e2.getX() >= flaggingWidth) {
						openActivity();
						return true;
					}
				}
			}
			// Returning false leaves the event for normal dispatch, so the ViewPager still handles
			// ordinary swipes.
			return false;
		}

	}
}
