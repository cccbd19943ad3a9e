/*
 * Holds a city's id and name, fixed once built; Province.getCites makes them from its two parallel
 * lists.
 */
package com.quaralix.mobilemoko.model;

/**
 * A city of R.raw.areas.
 */
public class City {

	private String id;
	private String name;

	public City(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
