/*
 * Holds one call participant as plain fields. Equality and hashing use only the phone number, so
 * entries with the same number count as one person whatever their name or photo.
 */
package com.talvivan.scut.model.pojo;

/**
 * A call participant shown in the member lists: name, number, head photo and a checked flag
 * (1 checked, 0 not). Two participants with the same number are the same.
 */
public class MchContactor {

	private String name;
	private String phone;
	private String lookHeadUri;
	private byte[] photo;
	/**
	 * An int, returned as-is by isChecked.
	 */
	private int checked;
	private int type;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getLookHeadUri() {
		return lookHeadUri;
	}
	public void setLookHeadUri(String lookHeadUri) {
		this.lookHeadUri = lookHeadUri;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	public int isChecked() {
		return checked;
	}
	public void setChecked(int checked) {
		this.checked = checked;
	}
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MchContactor))
			return false;
		String otherPhone = ((MchContactor) obj).phone;
		// Two participants with null numbers are equal, and hashCode gives both 0.
		return phone == null ? otherPhone == null : phone.equals(otherPhone);
	}

	@Override
	public int hashCode() {
		return phone == null ? 0 : phone.hashCode();
	}
}
