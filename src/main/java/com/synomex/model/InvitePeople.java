/*
 * Carries the details of an invitation to an organization (the organization's domain, id and name,
 * a person's name, a role id, a language, an action and a list of contacts) and implements
 * Parcelable so they can travel between Android components. writeToParcel and CREATOR move the
 * seven string fields in one fixed order.
 */
package com.synomex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.synomex.model.Contacts.Contact;

import java.util.ArrayList;

public class InvitePeople implements Parcelable {

	private String organizationDomain;
	private String organizationID;
	private String organizationName;
	private String name;
	private String roleId;
	private String currentLanguage;
	private String action;
	private ArrayList<Contact> peopleList;

	public String getOrganizationID() {
		return organizationID;
	}

	public void setOrganizationID(String organizationID) {
		this.organizationID = organizationID;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationDomain() {
		return organizationDomain;
	}

	public void setOrganizationDomain(String organizationDomain) {
		this.organizationDomain = organizationDomain;
	}

	public String getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(String currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public ArrayList<Contact> getPeopleList() {
		return peopleList;
	}

	public void setPeopleList(ArrayList<Contact> peopleList) {
		this.peopleList = peopleList;
	}
	/**
	 * Rebuilds an instance by reading strings in exactly the order writeToParcel wrote them.
	 * Because every field is a String, swapping two reads would put values into the wrong fields
	 * without any error. The private fields can be set directly because this anonymous class is
	 * nested in InvitePeople.
	 */
	public static final Creator<InvitePeople> CREATOR = new Creator<InvitePeople>() {

		public InvitePeople createFromParcel(Parcel source) {
			InvitePeople obj = new InvitePeople();
			obj.organizationDomain = source.readString();
			obj.organizationName = source.readString();
			obj.organizationID = source.readString();
			obj.name = source.readString();
			obj.currentLanguage = source.readString();
			obj.roleId = source.readString();
			obj.action = source.readString();
			return obj;
		}

		public InvitePeople[] newArray(int size) {
			return new InvitePeople[size];
		}
	};

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Each writeString stores one field, null included, and must stay in step with
	 * createFromParcel whenever fields are added or reordered.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as read in CREATOR
		dest.writeString(organizationDomain);
		dest.writeString(organizationName);
		dest.writeString(organizationID);
		dest.writeString(name);
		dest.writeString(currentLanguage);
		dest.writeString(roleId);
		dest.writeString(action);

	}
}
