// Stand-in for the Umeng update SDK's answer about the latest release.
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
	/** APK size in bytes. */
	public String target_size;
	/** APK address. */
	public String path;
}
