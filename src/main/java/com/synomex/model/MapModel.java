/*
 * Holds category details as strings (the category, a speciality, an image path, a title and a
 * fare) and implements Parcelable so they can be passed between Android components. CREATOR reads
 * the five fields back in the same order that writeToParcel writes them.
 */
package com.synomex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MapModel implements Parcelable {

	/**
	 * Package-private fields, set directly by CREATOR and visible to other classes in
	 * com.synomex.model.
	 */
	String category;
	String speciality;
	String categoryImagePath;
	String categoryTitle;
	String categoryFare;
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public String getSpeciality() {
		return speciality;
	}
	
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	
	public String getCategoryImagePath() {
		return categoryImagePath;
	}
	
	public void setCategoryImagePath(String categoryImagePath) {
		this.categoryImagePath = categoryImagePath;
	}
	
	public String getCategoryTitle() {
		return categoryTitle;
	}
	
	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}
	
	public String getCategoryFare() {
		return categoryFare;
	}
	
	public void setCategoryFare(String categoryFare) {
		this.categoryFare = categoryFare;
	}

	public static final Creator<MapModel> CREATOR = new Creator<MapModel>() {
		
		// readValue reads the type tag that writeValue stored before each value, so a null field
		// comes back as null. The cast to String holds because only Strings are written.
		public MapModel createFromParcel(Parcel source) {
			MapModel obj = new MapModel();
			obj.category = (String) source.readValue(String.class.getClassLoader());
			obj.speciality = (String) source.readValue(String.class.getClassLoader());
			obj.categoryImagePath = (String) source.readValue(String.class.getClassLoader());
			obj.categoryTitle = (String) source.readValue(String.class.getClassLoader());
			obj.categoryFare = (String) source.readValue(String.class.getClassLoader());
			return obj;
		}

		public MapModel[] newArray(int size) {
			return new MapModel[size];
		}
	};
	
	@Override
	public int describeContents() {
		// The parcel carries no file descriptors, so 0 is returned.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written with writeValue to match readValue in CREATOR
		dest.writeValue(category);
		dest.writeValue(speciality);
		dest.writeValue(categoryImagePath);
		dest.writeValue(categoryTitle);
		dest.writeValue(categoryFare);
	}
}
