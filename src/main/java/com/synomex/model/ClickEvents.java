/*
 * Holds the data behind one click action: an app URL, a description, an integer value, a header
 * label, an integer open-new-URL flag and a local URL path. It can be filled through setters or
 * built from a JSON object.
 */
package com.synomex.model;

import com.synomex.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickEvents {
	private String appUrl;
	private String description;
	private int value;	
	private String headerLabel;
	/**
	 * Integer flag read from the JSON key "isOpenNewUrl" or "5".
	 */
	private int openNewUrl;
	private String localUrl;
	
	public String getAppUrl() {
		return appUrl;
	}
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getHeaderLabel() {
		return headerLabel;
	}
	public void setHeaderLabel(String headerLabel) {
		this.headerLabel = headerLabel;
	}
	public int getOpenNewUrl() {
		return openNewUrl;
	}
	public void setOpenNewUrl(int openNewUrl) {
		this.openNewUrl = openNewUrl;
	}
	public String getLocalUrl() {
		return localUrl;
	}
	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	
	/**
	 * Returns null for a null object. For each field, a numeric key is used if present, otherwise
	 * the named key: "0" appUrl, "1" description, "2" value, "3" headerLabel, "4" localUrlPath,
	 * "5" isOpenNewUrl. So {"0":"a","value":7} gives appUrl "a" and value 7.
	 */
	public static ClickEvents getClickEventsFromJSObj(JSONObject jsonObject) throws JSONException{
		if(jsonObject == null){
			return null;
		}
		ClickEvents clickEvents  = new ClickEvents();
		clickEvents.setAppUrl((String)Utility.getJsonObjectValue(jsonObject, !jsonObject.has("0") ? "appUrl" : "0"));
		clickEvents.setDescription((String)Utility.getJsonObjectValue(jsonObject, !jsonObject.has("1") ? "description" : "1"));
		clickEvents.setHeaderLabel((String)Utility.getJsonObjectValue(jsonObject, !jsonObject.has("3") ? "headerLabel" : "3"));
		clickEvents.setValue(Utility.getJsonObjectIntValue(jsonObject, !jsonObject.has("2") ? "value" : "2"));
		clickEvents.setOpenNewUrl(Utility.getJsonObjectIntValue(jsonObject, !jsonObject.has("5") ? "isOpenNewUrl" : "5"));
		clickEvents.setLocalUrl((String)Utility.getJsonObjectValue(jsonObject, !jsonObject.has("4") ? "localUrlPath" : "4"));
		return clickEvents;
	}
	
}
