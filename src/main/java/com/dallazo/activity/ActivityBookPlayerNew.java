/*
 * Sets the same player layout as ActivityBookPlayer but leaves every other ActivityFrame2 hook
 * empty, so no views are filled or listened to.
 */
package com.dallazo.activity;

import com.dallazo.R;

/**
 * 书本播放器界面
 */
public class ActivityBookPlayerNew extends ActivityFrame2 {

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_book_player);
	}

	@Override
	protected void initValues() {

	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setValuesForViews() {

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
}
