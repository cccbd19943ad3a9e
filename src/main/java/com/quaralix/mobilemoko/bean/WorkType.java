/*
 * Holds a type and name string pair as public fields.
 */
package com.quaralix.mobilemoko.bean;

public class WorkType {
	public String type;
	public String name;
}
