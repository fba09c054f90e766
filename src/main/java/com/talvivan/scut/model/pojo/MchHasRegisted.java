/*
 * Plain holder for one entry of the server's registered-user list; both fields start null and
 * change only through their setters, which check nothing.
 */
package com.talvivan.scut.model.pojo;

/**
 * A registered user from the server's list: the number and the URL of its head photo.
 */
public class MchHasRegisted {

	private String phoneNumber;
	private String photoName;

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getPhotoName() {
		return photoName;
	}
	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}
}
