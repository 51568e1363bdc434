/*
 * A fragment that shows R.layout.fragment_test and does all its work in setListeners. There it
 * attaches click handlers that do nothing to ll1, tv1 and tv2, makes tv1 and ll1 able to hold
 * focus, and asks ll1 to take focus. Every other FragmentBase hook is left empty.
 */
package com.dallazo.fragment;

import android.view.View;

import com.dallazo.R;

public class FragmentTest extends FragmentBase {

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_test;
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
		mLayout.findViewById(R.id.ll1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mLayout.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mLayout.findViewById(R.id.tv2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Both views are made focusable in touch mode before requestFocus is called. Without that,
		// a view tapped by touch could not keep focus and the request on ll1 could fail.
		mLayout.findViewById(R.id.tv1).setFocusable(true);
		mLayout.findViewById(R.id.tv1).setFocusableInTouchMode(true);
		mLayout.findViewById(R.id.ll1).setFocusable(true);
		mLayout.findViewById(R.id.ll1).setFocusableInTouchMode(true);
		mLayout.findViewById(R.id.ll1).requestFocus();
		
		mLayout.findViewById(R.id.tv1).isFocused();
		mLayout.findViewById(R.id.ll1).isFocused();
		mLayout.findViewById(R.id.tv1).isFocused();
	}

	@Override
	protected void setAdapters() {

	}

	@Override
	protected void initOver() {
	}
}
