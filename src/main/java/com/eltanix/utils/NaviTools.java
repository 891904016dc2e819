package com.eltanix.utils;

/**
 * Address helpers for the navigation results.
 */
public class NaviTools {

	/**
	 * The XML elements of an address, as Map2XML puts them inside origin, destination, region and
	 * slots; "" for a null or empty address.
	 */
	public static String getDetailAddress(String address) {
		if (address == null || address.isEmpty()) {
			return "";
		}
		// The address goes in as given, indented by six spaces.
		return "      <name>" + address + "</name>";
	}
}
