// Stand-in for the Umeng social SDK's platform list.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
	SINA, TENCENT, RENREN, DOUBAN, QZONE;

	/** The platform name as the SDK writes it, e.g. "sina". */
	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
