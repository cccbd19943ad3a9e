/*
 * Pairs a numeric typeid with a classname string as public fields.
 */
package com.quaralix.mobilemoko.bean;

public class AddShowItem {
	public int typeid;
	public String classname;
}
