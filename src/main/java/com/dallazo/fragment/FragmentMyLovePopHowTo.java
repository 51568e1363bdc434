/*
 * Shows a static help page whose only interactive element, a row in the layout, opens the
 * recommended-apps screen through RecommendAppsManager. The other FragmentBase hooks are left
 * empty.
 */
package com.dallazo.fragment;

import android.view.View;

import com.belradex.recommendapp.RecommendAppsManager;
import com.dallazo.R;

/**
 * Help page explaining coins.
 * @ClassName: FragmentMyLovePopHowTo 
 */
public class FragmentMyLovePopHowTo extends FragmentBase{
	private View rlDownloadApp;
	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_my_love_how_to;
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
		rlDownloadApp = mLayout.findViewById(R.id.rlDownloadApp);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("金币说明");
		btnBack.setVisibility(View.VISIBLE);
		btnPlayer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		// Relies on initViews having already looked up rlDownloadApp. If it had not, this call
		// would fail on a null field.
		rlDownloadApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendAppsManager.openRecommendActivity(mActivity);
			}
		});
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
	}
}
