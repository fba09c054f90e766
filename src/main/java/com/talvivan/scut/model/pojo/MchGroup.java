/*
 * Maps a contact group to the mch_group table and also acts as both an Observable and an Observer
 * for check-box style selection. changeChecked flips the group's own flag and pushes the new
 * Boolean to its observers. update recomputes the flag from groupContactslist when an observed
 * object reports a Boolean. Identity for equals and hashCode rests on groupid plus the unpersisted
 * id.
 */
package com.talvivan.scut.model.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

@DatabaseTable(tableName = "mch_group")
public class MchGroup extends Observable implements Serializable, Observer{
	
	private static final long serialVersionUID = 7367111535763230865L;
	
	private static int count = 0;
	
	//本地生成
	@DatabaseField(canBeNull = false,id = true)
	private String groupid;
	@DatabaseField(canBeNull = false)
	private String groupname;
	@DatabaseField
	private Integer groupcount;
	@DatabaseField
	private String groupowner;
	
	private String id;
	private String sortvalue;
	private Boolean checked = false;
	private int chosen = 0;
	private Boolean visible = true;


	
	/**
	 * Starts as null and must be set before update receives true, because update iterates it
	 * directly.
	 */
	private List<MchGroupContact> groupContactslist = null;
	
	
	
	/**
	 * The key is made locally: nanoTime plus a random 0-9 is added numerically before becoming a
	 * string, so nanoTime 1000 and a draw of 7 give "1007".
	 */
	public MchGroup() {
		Random rand = new Random();
		this.groupid =  System.nanoTime()+rand.nextInt(10)+"";
	}
	
	
	
	public List<MchGroupContact> getGroupContactslist() {
		return groupContactslist;
	}
	public void setGroupContactslist(List<MchGroupContact> groupContactslist) {
		this.groupContactslist = groupContactslist;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public Integer getGroupcount() {
		return groupcount;
	}
	public void setGroupcount(Integer groupcount) {
		this.groupcount = groupcount;
	}
		
	public String getGroupowner() {
		return groupowner;
	}
	public void setGroupowner(String groupowner) {
		this.groupowner = groupowner;
	}
	public Boolean getChecked() {
		return checked;
	}
	public void setChecked(Boolean checked) {
		this.checked = checked;
	}
	public int getChosen() {
		return chosen;
	}
	public void setChosen(int chosen) {
		this.chosen = chosen;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSortvalue() {
		return sortvalue;
	}
	public void setSortvalue(String sortvalue) {
		this.sortvalue = sortvalue;
	}
	public Boolean getVisible() {
		return visible;
	}
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * 更改选中情况
	 */
	public void changeChecked(){
		// The flag is toggled first, and setChanged is called before notifying, because Observable
		// sends nothing unless it has been marked changed.
		checked = !checked;
		setChanged();
		notifyObservers(checked);
	}


	/**
	 * A Boolean false clears the group flag at once. True sets it only if every contact is
	 * checked. Other argument types are ignored.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if(arg instanceof Boolean ){
			if(arg.equals(true)){
				// The first unchecked contact sets false and stops the loop. For an empty list the
				// flag keeps its previous value.
				for (MchGroupContact mchGroupContact : groupContactslist) {
					if(mchGroupContact.getChecked().equals(true)){
						
						checked = true;
					}else{
						checked =false;
						break;
					}
				}
			}else{
				checked = false;
			}
		}
	}
	

	/**
	 * Hashes the same two fields that equals compares, with null counting as 0, so equal groups
	 * share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((groupid == null) ? 0 : groupid.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MchGroup other = (MchGroup) obj;
		if (groupid == null) {
			if (other.groupid != null)
				return false;
		} else if (!groupid.equals(other.groupid))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	
	
}
