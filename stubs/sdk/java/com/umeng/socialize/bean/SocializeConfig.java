// Stand-in for the Umeng social SDK's config: a follow leaves nothing on this host, so the stand-in keeps nothing.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class SocializeConfig {

	public void addFollow(SHARE_MEDIA platform, String... uids) {
	}

	public void setOauthDialogFollowListener(SocializeListeners.MulStatusListener listener) {
	}
}
