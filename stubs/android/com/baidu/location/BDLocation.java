// Stand-in for com.baidu.location.BDLocation of the device location SDK (not served): a
// position. The stand-in client never has one to report.
package com.baidu.location;

public class BDLocation {

	private double latitude;

	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
