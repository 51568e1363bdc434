/*
 * Shows the bundled help page: the help.html asset is read into a string and loaded into a WebView
 * half a second after setup, and an analytics event is recorded. The screen follows
 * ActivityFrame2's setup order and uses its title, back and player views.
 */
package com.dallazo.activity;

import android.view.View;
import android.webkit.WebView;

import com.dallazo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class ActivityHelp extends ActivityFrame2 {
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
		tvTitle.setText("使用小技巧");
		btnBack.setVisibility(View.VISIBLE);
		// These views are used without null checks, so the help layout must contain the back and
		// player buttons.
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

		// Deferring the read by 500 ms lets onCreate return and the screen draw before the asset
		// is read on the main thread.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}, 500);
		MobclickAgent.onEvent(mActivityFrame, "activityhelp");
	}

	private void loadData() {
		try {
			InputStream inputStream = getAssets().open("help.html");
			int size = inputStream.available();
			// 创建byte数组用于读入数据
			byte[] buffer = new byte[size];
			// 将文件中的数据读入到字节数组中
			inputStream.read(buffer);
			// The bytes are decoded with the platform default charset, which is UTF-8 on Android.
			String text = new String(buffer);
			webView.loadDataWithBaseURL("", text, "text/html", "utf-8", null);
			inputStream.close();// 关闭输入流
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
