// Stand-in for com.baidu.location.LocationClientOption of the device location SDK (not served):
// the options are kept but change nothing, as no fix is ever made.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;

	private String coorType;

	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
