// Stand-in for the Umeng feedback SDK: startFeedbackActivity opens the app's own feedback screen
// (ActivityFeedback), which sends the message through the app's feedback request.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.dallazo.activity.ActivityFeedback;

public class FeedbackAgent {
	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		mContext.startActivity(new Intent(mContext, ActivityFeedback.class));
	}
}
