/*
 * Hosts the book-list section: onCreate places FragmentTodayRecommendMain in the
 * fragmentTodayRecommend container. Every resume logs a "bookcollection" event and then resumes
 * the MobclickAgent session. The back key either pops a stacked fragment or calls
 * MethodsUtil.showExitConfirmDialog.
 */
package com.dallazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dallazo.R;
import com.dallazo.fragment.FragmentTodayRecommendMain;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 书单
 */
public class FragmentActivityTodayRecommend extends FragmentActivity {
	/**
	 * Set in onCreate to the latest instance, for static access from other classes.
	 */
	public static FragmentActivityTodayRecommend instance = null;
	private FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mFragmentManager = getSupportFragmentManager();
		setContentView(R.layout.fragment_acitivity_today_recommend);
		showMain(new FragmentTodayRecommendMain());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this,"bookcollection");
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showMain(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("layoutId", R.id.fragmentTodayRecommend);
		fragment.setArguments(bundle);
		ft.replace(R.id.fragmentTodayRecommend, fragment);
		// commitAllowingStateLoss lets the replace go through even after state is saved, though
		// such a transaction is not restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		if (mFragmentManager.getBackStackEntryCount()==0) {
			MethodsUtil.showExitConfirmDialog(this);
		} else {
			super.onBackPressed();
		}
		
	}
}
