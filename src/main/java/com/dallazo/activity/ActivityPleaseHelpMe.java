/*
 * Shows a static sponsorship page whose content comes entirely from its layout; the only setup is
 * setting the title text and showing the inherited back button, and every other lifecycle hook is
 * empty.
 */
package com.dallazo.activity;

import android.view.View;

import com.dallazo.R;

public class ActivityPleaseHelpMe extends ActivityFrame2 {

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_please_help_me);
	}

	@Override
	protected void initValues() {
		
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("友情赞助");
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		
	}

	@Override
	protected void setAdapters() {
		
	}

	@Override
	protected void initOver() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
