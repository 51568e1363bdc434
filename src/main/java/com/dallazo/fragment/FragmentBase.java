/*
 * Gives every screen fragment a fixed setup order and a shared header. onCreate adds the fragment
 * to the global fragment list and onDestroy removes it. onActivityCreated calls the subclass hooks
 * in the order initValues, initViews, setValuesForViews, setListeners, setAdapters, initOver, and
 * looks up the optional back, search and player buttons and the title between the first two.
 * showFragment stacks a new fragment in a given container and passes that container id as the
 * layoutId argument. The new fragment reads it into mReplaceLayoutId, so its own search button can
 * open the next screen in the same place.
 */
package com.dallazo.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.download.DownloadManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

public abstract class FragmentBase extends Fragment {
	protected View mLayout;
	protected Activity mActivity;
	protected FragmentBase mInstance;
	protected Button btnBack;
	protected Button btnSearch;
	protected Button btnPlayer;
	protected TextView tvTitle;
	/**
	 * Container id that showFragment added this fragment into; it stays 0 when there are no
	 * arguments or no layoutId entry.
	 */
	protected int mReplaceLayoutId;
	protected DownloadManager.OnDownloadListener onDownloadListener;

	protected Handler mHandler;

	public FragmentBase() {
	}

	protected abstract void setListeners();

	protected abstract void setValuesForViews();

	protected abstract void setAdapters();

	protected abstract void initValues();

	protected abstract void initViews();

	protected abstract void initOver();

	protected abstract int getMainLayoutResId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mInstance = this;
		GlobalDataManager.getInstance().getFragments().add(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayout = inflater.inflate(getMainLayoutResId(), null);
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mHandler = new Handler();

		// Runs before the header views are looked up, so a subclass's initValues must not touch
		// btnBack, btnSearch, btnPlayer or tvTitle.
		initValues();

		btnBack = (Button) mLayout.findViewById(R.id.btnBack);
		btnSearch = (Button) mLayout.findViewById(R.id.btnSearch);
		btnPlayer = (Button) mLayout.findViewById(R.id.btnPlayer);
		tvTitle = (TextView) mLayout.findViewById(R.id.tvTitle);

		if (getArguments() != null) {
			mReplaceLayoutId = getArguments().getInt("layoutId", 0);
		}

		initViews();
		setValuesForViews();
		// Each header button is optional because a layout may omit it; the null checks let such
		// layouts skip the wiring.
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FragmentBase.this != null && FragmentBase.this.getFragmentManager() != null)
						FragmentBase.this.getFragmentManager().popBackStack();
				}
			});
		}
		if (btnPlayer != null) {
			btnPlayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MethodsUtil.gotoPlayer(mActivity);
				}
			});
		}
		if (btnSearch != null) {
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFragment(mReplaceLayoutId, new FragmentSearch());
				}
			});
		}

		setListeners();
		setAdapters();
		initOver();
	}

	public void showFragment(int resId, Fragment newFragment) {
		// Existing arguments are kept and only layoutId is added, so data such as a book passed by
		// the caller still reaches the new fragment.
		Bundle bundle = newFragment.getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt("layoutId", resId);
		newFragment.setArguments(bundle);

		final FragmentManager fm = getFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		// Hiding this fragment rather than removing it, together with the back-stack entry, lets
		// popBackStack from the back button show it again unchanged.
		ft.addToBackStack(null);
		ft.hide(this);
		ft.add(resId, newFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (btnPlayer != null) {
			GlobalDataManager.getInstance().getGoPlayers().add(btnPlayer);
			Drawable background = btnPlayer.getBackground();
			// The player button's background must be an AnimationDrawable; stopping it first and
			// restarting only while PLAYING makes it animate only during playback.
			AnimationDrawable anim = (AnimationDrawable) background;
			anim.stop();
			if (PlayerManager.getInstance().getState() == PlayerManager.PlayState.PLAYING) {
				anim.start();
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (btnPlayer != null) {
			GlobalDataManager.getInstance().getGoPlayers().remove(btnPlayer);
		}
		super.onDestroyView();
	}
	
	

	@Override
	public void onDestroy() {
		GlobalDataManager.getInstance().getFragments().remove(this);
		super.onDestroy();
	}

	public void loginSuccess() {
	};

	public void logoutSuccess() {
	};

	public void likeBookUpdated() {
	};

	public DownloadManager.OnDownloadListener getOnDownloadListener() {
		return onDownloadListener;
	}

	public void setOnDownloadListener(DownloadManager.OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}
	
	
}
