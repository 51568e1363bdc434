/*
 * Shows a "network not connected" screen whose title bar keeps its back and player buttons
 * invisible; tapping the network-state image closes the screen. Only initView does any work.
 */
package com.dallazo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallazo.R;

public class ActivityNetworkException extends ActivityFrame{

	@Override
	protected void initView() {
		setContentView(R.layout.activity_network_exception);
		initTile();
		ImageView ivNetworkState = (ImageView) findViewById(R.id.ivNetworkState);
		ivNetworkState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * INVISIBLE keeps the buttons' layout space, so the title stays where it is, unlike with GONE.
	 */
	private void initTile() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("网络未连接");
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.INVISIBLE);
		Button btnPlayer = (Button) findViewById(R.id.btnPlayer);
		btnPlayer.setVisibility(View.INVISIBLE);
		btnPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
			}
		});
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void bindData() {
		
	}
}
