// Stand-in for the Umeng social SDK's shared entity passed back with results.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
