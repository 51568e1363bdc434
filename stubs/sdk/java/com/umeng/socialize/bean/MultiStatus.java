// Stand-in for the Umeng social SDK's per-platform result of a share or follow.
package com.umeng.socialize.bean;

public class MultiStatus {
}
