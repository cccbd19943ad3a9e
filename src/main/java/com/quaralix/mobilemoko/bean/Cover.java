/*
 * Serializable record of three strings: cover, nickename and logourl.
 */
package com.quaralix.mobilemoko.bean;

import java.io.Serializable;

public class Cover implements Serializable {
	public String cover;
	public String nickename;
	public String logourl;

}
