// Stand-in for the Baidu location SDK's result.
package com.baidu.location;

public class BDLocation {
	private String province;
	private String city;

	BDLocation(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
