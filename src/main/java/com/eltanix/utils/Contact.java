package com.eltanix.utils;

import java.util.ArrayList;

/**
 * A contact: a name and its phone numbers.
 */
public class Contact {

	private String name;
	/**
	 * Starts empty, so addPhone and getPhoneNum work before any setPhones.
	 */
	private ArrayList<String> phones = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

	public void addPhone(String phone) {
		phones.add(phone);
	}

	/**
	 * How many numbers the contact has.
	 */
	public int getPhoneNum() {
		return phones.size();
	}

	@Override
	public String toString() {
		// Name followed by the list, as in "王[152, 137]", the form the call tests compare against.
		return name + phones;
	}
}
