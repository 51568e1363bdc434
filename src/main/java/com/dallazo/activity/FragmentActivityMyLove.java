/*
 * Hosts the favorites section, with FragmentMyLoveMain in the fragmentMyLove container, and logs a
 * "mylike" analytics event on every resume. Back pops stacked fragments, or calls
 * MethodsUtil.showExitConfirmDialog when none remain. The activity also keeps one
 * OnSelectedLoveLabelListener that other code sets and reads through its accessors.
 */
package com.dallazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dallazo.R;
import com.dallazo.fragment.FragmentMyLoveMain;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的收藏
 */
public class FragmentActivityMyLove extends FragmentActivity {
	private FragmentManager mFragmentManager;
	public static FragmentActivityMyLove instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mFragmentManager = getSupportFragmentManager();
		setContentView(R.layout.fragment_acitivity_my_love);
		showMain(new FragmentMyLoveMain());
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Sent on each resume, so every return to this activity counts again.
		MobclickAgent.onEvent(this, "mylike");
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showMain(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		// Passes the container id under "layoutId" so the fragment knows which container it sits
		// in.
		bundle.putInt("layoutId", R.id.fragmentMyLove);
		fragment.setArguments(bundle);
		ft.replace(R.id.fragmentMyLove, fragment);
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
	/**
	 * Only stored here: a later setter call replaces the earlier listener, and the getter returns
	 * null if none was set.
	 */
	private OnSelectedLoveLabelListener mOnSelectedLoveLabelListener;
	public interface OnSelectedLoveLabelListener{
		public void onSelected();
	}
	
	public void setOnSelectedLoveLabelListener(OnSelectedLoveLabelListener onSelectedLoveLabelListener) {
		this.mOnSelectedLoveLabelListener = onSelectedLoveLabelListener;
	}
	
	public OnSelectedLoveLabelListener getOnSelectedLoveLabelListener() {
		return mOnSelectedLoveLabelListener;
	}
}
