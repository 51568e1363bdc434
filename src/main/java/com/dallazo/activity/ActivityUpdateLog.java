/*
 * Shows the release notes by reading updateLog.html from the app assets into a WebView, after
 * setup ends.
 */
package com.dallazo.activity;

import android.view.View;
import android.webkit.WebView;

import com.dallazo.R;

import java.io.IOException;
import java.io.InputStream;

/**
 *当前版本更新日志界面
 *
 */
public class ActivityUpdateLog extends ActivityFrame2 {

	private WebView webView;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_help);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("版本升级日志");
		btnBack.setVisibility(View.VISIBLE);
		btnPlayer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
		// Loading is put off by 500 ms through the base class's mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);
	}

	private void loadData() {
		try {
			InputStream is = getAssets().open("updateLog.html");
			// The whole asset is read into one buffer sized by available(); on an IOException the
			// trace is printed and nothing is loaded.
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			String result = new String(buffer);
			webView.loadDataWithBaseURL("", result, "text/html", "utf-8", null);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
