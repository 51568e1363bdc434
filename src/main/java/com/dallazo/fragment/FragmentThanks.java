/*
 * A fragment that shows R.layout.fragment_thanks. It sets the inherited title view to a fixed
 * thanks text and shows the back button; its other FragmentBase hooks do nothing.
 */
package com.dallazo.fragment;

import android.view.View;

import com.dallazo.R;

public class FragmentThanks extends FragmentBase {

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_thanks;
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("感谢");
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
}
