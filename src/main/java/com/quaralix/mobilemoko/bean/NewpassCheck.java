/*
 * Holds two integer values, initial and paycode, as public fields.
 */
package com.quaralix.mobilemoko.bean;

public class NewpassCheck {

	public int initial;
	public int paycode;

}
