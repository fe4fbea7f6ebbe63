/*
 * Describes one integration as shown in a list: its title, label, icons, display order and flags,
 * plus the commands it offers. SORT_ASCENDING orders items by displayOrder. The int flags
 * loadFromClient and hideMobileHeader count as true only when they equal 1.
 */
package com.synomex.model;

import java.util.Comparator;
import java.util.List;

public class IntegrationItem {

	/**
	 * Sorts by displayOrder, smallest first: items with orders 3 and 1 compare as 1, so the item
	 * with order 1 goes first, and equal orders give 0. Comparing with > and == rather than
	 * subtracting avoids int overflow at extreme values.
	 */
	public static Comparator<IntegrationItem> SORT_ASCENDING = new Comparator<IntegrationItem>() {
		public int compare(IntegrationItem lhs, IntegrationItem rhs) {
			int lItem = lhs.getDisplayOrder();
			int rItem = rhs.getDisplayOrder();
			return lItem > rItem ? 1 : (lItem == rItem ? 0 : -1);
		}
	};

	private int displayOrder;
	/**
	 * Int icon value behind getIcon and setIcon, kept apart from the string mobileIcon.
	 */
	private int iconResId;
	private String mobileIcon;
	private boolean isExpanded;
	private boolean isCustomApp;
	private String label;
	private String title;
	private String integrationId;
	private List<IntegrationCommand> commands;
	private int sort;
	private int loadFromClient;
	private int hideMobileHeader;

	public IntegrationItem(String title){
		this.title = title;
	}


	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return title;
	}

	public void setCommands(List<IntegrationCommand> commands){
		this.commands = commands;
	}
	
	public void setIntegrationId(String integrationId){
		this.integrationId = integrationId;
	}
	
	public String getIntegrationId(){
		return integrationId;
	}

	public List<IntegrationCommand> getCommands() {
		return commands;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getIcon() {
		return iconResId;
	}

	public void setIcon(int iconResId) {
		this.iconResId = iconResId;
	}
	
	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public String getMobileIcon() {
		return mobileIcon;
	}

	public void setMobileIcon(String mobileIcon) {
		this.mobileIcon = mobileIcon;
	}
	
	public boolean isCustomApp() {
		return isCustomApp;
	}

	public void setCustomApp(boolean isCustomApp) {
		this.isCustomApp = isCustomApp;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getLoadFromClient() {
		return loadFromClient;
	}

	/**
	 * Only a stored value of 1 is true; 0 or any other value gives false.
	 */
	public boolean isLFC(){
		return loadFromClient == 1;
	}

	public void setLoadFromClient(int loadFromClient) {
		this.loadFromClient = loadFromClient;
	}

	/**
	 * Stored as an int like loadFromClient, so only 1 counts as true.
	 */
	public boolean isHideMobileHeader() {
		return hideMobileHeader == 1;
	}

	public void setHideMobileHeader(int hideMobileHeader) {
		this.hideMobileHeader = hideMobileHeader;
	}
}
