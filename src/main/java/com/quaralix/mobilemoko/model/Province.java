package com.quaralix.mobilemoko.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of R.raw.areas with its cities, kept as two parallel lists (ids and names).
 */
public class Province {

	private String id;
	private String name;
	private ArrayList<Integer> cityIds;
	private ArrayList<String> cityNames;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Integer> getCityIds() {
		return cityIds;
	}

	public void setCityIds(ArrayList<Integer> cityIds) {
		this.cityIds = cityIds;
	}

	public ArrayList<String> getCityNames() {
		return cityNames;
	}

	public void setCityNames(ArrayList<String> cityNames) {
		this.cityNames = cityNames;
	}

	/**
	 * The cities built from the id and name lists, paired by index (as long as both have
	 * entries).
	 */
	public List<City> getCites() {
		List<City> cities = new ArrayList<City>();
		if (cityIds == null || cityNames == null) {
			return cities;
		}
		int n = Math.min(cityIds.size(), cityNames.size());
		for (int i = 0; i < n; i++) {
			cities.add(new City(String.valueOf(cityIds.get(i)), cityNames.get(i)));
		}
		return cities;
	}
}
