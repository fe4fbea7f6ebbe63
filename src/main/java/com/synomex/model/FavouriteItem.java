/*
 * Wraps a UserInfo or Group so a favourites list can show its name and thumbnail URL. The item
 * never reports itself as a section.
 */
package com.synomex.model;

import com.synomex.delegate.IFavouriteItem;

public class FavouriteItem implements IFavouriteItem {
	private Object object;
	
	public FavouriteItem(Object object) {
		super();
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	@Override
	public String getDisplayName() {
		// UserInfo is checked before Group. Any other object, or null, falls through to an empty
		// string.
		if(object instanceof UserInfo) {
			return ((UserInfo) object).name;
		}
		
		if(object instanceof Group) {
			return ((Group) object).name;
		}
		
		return "";
	}

	@Override
	public String getProfileThumbURL() {
		if(object instanceof UserInfo) {
			return ((UserInfo) object).getProfileThumbURL();
		}
		
		if(object instanceof Group) {
			return ((Group) object).groupProfileThumbURL;
		}
		
		return "";
	}

	@Override
	public boolean isSection() {
		return false;
	}

}
