/*
 * Describes a work style by type, name and a long id.
 */
package com.quaralix.mobilemoko.bean;

public class WorkStyleItem {
	public String type;
	public String name;
	public long id;
}
