// Stand-in for the Umeng social SDK's account on one platform.
package com.umeng.socialize.bean;

/**
 * Holds four account strings fixed by the constructor; getters only.
 */
public class SnsAccount {
	private String platform;
	private String usid;
	private String userName;
	private String account_icon_url;

	public SnsAccount(String platform, String usid, String userName, String account_icon_url) {
		this.platform = platform;
		this.usid = usid;
		this.userName = userName;
		this.account_icon_url = account_icon_url;
	}

	public String getPlatform() {
		return platform;
	}

	public String getUsid() {
		return usid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAccount_icon_url() {
		return account_icon_url;
	}
}
