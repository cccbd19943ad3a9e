/*
 * Serializable work tag: type, info, price with its unit string, and a remark.
 */
package com.quaralix.mobilemoko.bean;

import java.io.Serializable;

public class WorkTagItem implements Serializable{
	public String type;
	public String info;
	public float price;
	public String p_util;// 价格单位
	public String remark;

	@Override
	public String toString() {
		// Replaces a null remark with "" on the object itself, so calling toString changes its
		// state; other null fields still print as "null".
		if (remark == null) {
			remark = "";
		}
		return type + " | " + info + " | " + price + " | " + p_util + " | "
				+ remark;
	}

}
