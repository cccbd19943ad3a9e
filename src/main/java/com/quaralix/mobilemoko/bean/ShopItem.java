/*
 * Wraps a single shopUrl string as a public field.
 */
package com.quaralix.mobilemoko.bean;

public class ShopItem {
	public String shopUrl;
}
