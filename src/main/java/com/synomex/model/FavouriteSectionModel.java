/*
 * Describes one section of a favourites list: its header title, the items under it, and an icon
 * given as a resource id or a URL.
 */
package com.synomex.model;

import java.util.ArrayList;

public class FavouriteSectionModel {
	private static final int FAVOURITE = 0, TOOLBAR_MENU = 1;
	private String headerTitle;
	private ArrayList<Object> allItemsInSection;
	
	private int iconResourceId;
	private String iconUrl;

	/**
	 * Here -1 marks that no icon resource is set. The two-argument constructor leaves the field at
	 * 0 instead.
	 */
	public FavouriteSectionModel() {
		iconResourceId = -1;
	}

	public FavouriteSectionModel(String sectionName,
			ArrayList<Object> allItemsInSection) {

		this.headerTitle = sectionName;
		// The list is stored as given, not copied, so later changes made by the caller show up in
		// this section.
		this.allItemsInSection = allItemsInSection;
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTitle(String headerTitle) {
		this.headerTitle = headerTitle;
	}

	public ArrayList<Object> getAllItemsInSection() {
		return allItemsInSection;
	}

	public void setAllItemsInSection(ArrayList<Object> allItemsInSection) {
		this.allItemsInSection = allItemsInSection;
	}

	public int getIconResourceId() {
		return iconResourceId;
	}

	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
