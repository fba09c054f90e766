/*
 * Holder for one address-book group: an id, a name and a contact list created with the object.
 */
package com.talvivan.scut.util;

import com.talvivan.scut.model.pojo.MchGroupContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the phone's own address book, with the cached contacts that belong to it.
 */
public class LocalGroup {

	private int id;
	private String name;
	private List<MchGroupContact> contatctList = new ArrayList<MchGroupContact>();

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Returns the live list rather than a copy; callers fill the group by adding to it, since
	 * there is no setter.
	 */
	public List<MchGroupContact> getContatctList() {
		return contatctList;
	}
}
