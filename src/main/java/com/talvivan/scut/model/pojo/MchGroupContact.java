/*
 * Holds one contact's row in a group: the ORMLite columns plus in-memory data (checked state,
 * photo bytes, extra numbers and addresses) that the table does not store. Each new instance draws
 * its own numeric string id. Checked state moves between a contact and its group through
 * Observable: changeChecked flips it and notifies observers, and update takes a state pushed in.
 * The object travels as a Parcel, field by field, or through Java serialization. Neither carries
 * the observer list, because Observable is not Serializable and is rebuilt empty.
 */
package com.talvivan.scut.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Contact row in mch_group_contact, one row per group membership. As an Observer, update() takes
 * the checked state its group sends; changeChecked() notifies this contact's observers (its group).
 */
@DatabaseTable(tableName = "mch_group_contact")
public class MchGroupContact extends Observable implements Observer, Parcelable, Serializable {

	private static final long serialVersionUID = 3716552302583413876L;
	/**
	 * Starts at the current time in milliseconds times 1000 and goes up by one per instance.
	 * AtomicLong keeps ids distinct when contacts are built on several threads.
	 */
	private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() * 1000);

	//本地生成，每一行各自一个
	@DatabaseField(canBeNull = false, id = true)
	private String id;
	@DatabaseField
	public String contactname;
	@DatabaseField
	public String phonenumber;
	@DatabaseField
	private String groupid;
	@DatabaseField
	public String conId;	//手机通讯录中的联系人id
	@DatabaseField
	public String headUri;	//手机通讯录中的头像
	@DatabaseField
	private String backHeadPhotoUrl;	//服务器上的头像
	@DatabaseField
	public String sortKey;
	@DatabaseField
	public String sortValue;

	/**
	 * The fields from here down have no DatabaseField, so they live only in memory and in the
	 * Parcel.
	 */
	private String company;
	private String address;
	private boolean isRegister = false;
	public boolean checked = false;
	public byte[] photo;
	public List<String> phoneList = new ArrayList<String>();
	public List<String> emailAddress = new ArrayList<String>();
	public int _localId;

	/**
	 * Every construction takes a new number, including ORMLite loading a row and CREATOR. Both
	 * then overwrite the id with the stored value.
	 */
	public MchGroupContact() {
		this.id = String.valueOf(nextId.incrementAndGet()); // 数字串：分组列表以它作行id
	}

	public String getId() {
		return id;
	}
	public String getContactname() {
		return contactname;
	}
	public void setContactname(String contactname) {
		this.contactname = contactname;
	}
	public String getPhonenumber() {
		return phonenumber;
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getConId() {
		return conId;
	}
	public void setConId(String conId) {
		this.conId = conId;
	}
	public String getHeadUri() {
		return headUri;
	}
	public void setHeadUri(String headUri) {
		this.headUri = headUri;
	}
	public String getBackHeadPhotoUrl() {
		return backHeadPhotoUrl;
	}
	public void setBackHeadPhotoUrl(String backHeadPhotoUrl) {
		this.backHeadPhotoUrl = backHeadPhotoUrl;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public String getSortValue() {
		return sortValue;
	}
	public void setSortValue(String sortValue) {
		this.sortValue = sortValue;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
	/**
	 * Returns the flag boxed as a Boolean.
	 */
	public Boolean getChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean getIsRegister() {
		return isRegister;
	}
	public void setIsRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}
	public List<String> getPhoneList() {
		return phoneList;
	}
	public List<String> getEmailAddress() {
		return emailAddress;
	}

	/**
	 * 更改选中情况，并通知所在的群组
	 */
	public void changeChecked() {
		checked = !checked;
		// Observable sends nothing unless setChanged is called first. The new state goes to
		// observers as a Boolean.
		setChanged();
		notifyObservers(checked);
	}

	/**
	 * The group sends its new checked state; other arguments are ignored.
	 */
	@Override
	public void update(Observable o, Object arg) {
		// update does not notify in turn, so a state pushed in by the group does not echo back to
		// it.
		if (arg instanceof Boolean) {
			checked = (Boolean) arg;
		}
	}

	/**
	 * The same person: same name and same number. The row id and group are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MchGroupContact))
			return false;
		MchGroupContact other = (MchGroupContact) obj;
		return (contactname == null ? other.contactname == null : contactname.equals(other.contactname))
				&& (phonenumber == null ? other.phonenumber == null : phonenumber.equals(other.phonenumber));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal contacts always hash alike.
		return 31 * (contactname == null ? 0 : contactname.hashCode())
				+ (phonenumber == null ? 0 : phonenumber.hashCode());
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads in exactly this order, so a field added or moved here must change
		// there too. Booleans are written as 1 or 0.
		dest.writeString(id);
		dest.writeString(contactname);
		dest.writeString(phonenumber);
		dest.writeString(groupid);
		dest.writeString(conId);
		dest.writeString(headUri);
		dest.writeString(backHeadPhotoUrl);
		dest.writeString(sortKey);
		dest.writeString(sortValue);
		dest.writeString(company);
		dest.writeString(address);
		dest.writeInt(isRegister ? 1 : 0);
		dest.writeInt(checked ? 1 : 0);
		// A null photo is written as null, and createByteArray reads it back as null.
		dest.writeByteArray(photo);
		dest.writeStringList(phoneList);
		dest.writeStringList(emailAddress);
		dest.writeInt(_localId);
	}

	public static final Parcelable.Creator<MchGroupContact> CREATOR = new Parcelable.Creator<MchGroupContact>() {
		@Override
		public MchGroupContact createFromParcel(Parcel source) {
			MchGroupContact c = new MchGroupContact();
			// Replaces the id the constructor just drew with the parcelled one.
			c.id = source.readString();
			c.contactname = source.readString();
			c.phonenumber = source.readString();
			c.groupid = source.readString();
			c.conId = source.readString();
			c.headUri = source.readString();
			c.backHeadPhotoUrl = source.readString();
			c.sortKey = source.readString();
			c.sortValue = source.readString();
			c.company = source.readString();
			c.address = source.readString();
			c.isRegister = source.readInt() == 1;
			c.checked = source.readInt() == 1;
			c.photo = source.createByteArray();
			// Fills the empty lists the constructor created.
			source.readStringList(c.phoneList);
			source.readStringList(c.emailAddress);
			c._localId = source.readInt();
			return c;
		}

		@Override
		public MchGroupContact[] newArray(int size) {
			return new MchGroupContact[size];
		}
	};
}
