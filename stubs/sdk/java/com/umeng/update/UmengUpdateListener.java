// Stand-in for the Umeng update SDK's result callback.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 new version, 1 none, 2 not on Wi-Fi, 3 request failed. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
