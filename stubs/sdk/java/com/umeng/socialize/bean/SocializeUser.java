// Stand-in for the Umeng social SDK's user: the accounts of the platforms signed in to.
package com.umeng.socialize.bean;

import java.util.List;

public class SocializeUser {
	public List<SnsAccount> accounts;
}
