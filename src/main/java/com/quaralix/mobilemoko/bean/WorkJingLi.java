/*
 * Pairs a string id with its jingli text as public fields.
 */
package com.quaralix.mobilemoko.bean;

public class WorkJingLi {
	public String id;
	public String jingli;
}
