/*
 * Hosts the radio section: FragmentRadioMain fills the fragmentAllRadio container, and each resume
 * logs a "radio" event through MobclickAgent. Back pops fragments or, with an empty stack, calls
 * MethodsUtil.showExitConfirmDialog.
 */
package com.dallazo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dallazo.R;
import com.dallazo.fragment.FragmentRadioMain;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 广播二级
 */
public class FragmentActivityRadio extends FragmentActivity {
	private FragmentManager mFragmentManager;
	private long mExitTime = 0L;

	public static FragmentActivityRadio instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		mFragmentManager = getSupportFragmentManager();
		setContentView(R.layout.fragment_acitivity_all_radio);
		showMain(new FragmentRadioMain());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "radio");
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void showMain(Fragment fragment) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("layoutId", R.id.fragmentAllRadio);
		// Unlike the other activities here, this one also flags the fragment as the main page with
		// "mainPage" = true, next to its container id under "layoutId".
		bundle.putBoolean("mainPage", true);
		fragment.setArguments(bundle);
		ft.replace(R.id.fragmentAllRadio, fragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		// Zero stacked entries means the main fragment is on screen, so back asks before leaving.
		if (mFragmentManager.getBackStackEntryCount()==0) {
			MethodsUtil.showExitConfirmDialog(this);
		} else {
			super.onBackPressed();
		}
	}
}
