/*
 * Nested holders read as result.getAddressComponent().getCity(); each level stays null when the
 * reply has no such key, so any step can be null.
 */
package com.quaralix.mobilemoko.model;

/**
 * The reverse geocoder reply: {"result":{"addressComponent":{"city":...}}}.
 */
public class CityNameResponseModel {

	public Result result;

	public static class Result {
		private AddressComponent addressComponent;

		public AddressComponent getAddressComponent() {
			return addressComponent;
		}
	}

	public static class AddressComponent {
		private String city;

		public String getCity() {
			return city;
		}
	}
}
