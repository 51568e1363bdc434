// Stand-in for the Umeng feedback SDK: the app has no feedback screen of its own, so the call is only logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "startFeedbackActivity from " + mContext.getClass().getSimpleName());
	}
}
