/*
 * Holds a text value and a content type string with getters and setters, and has no logic or
 * validation.
 */
package com.synomex.model;

public 
 class HasOperatorModel {
	String hasText;
	String contentType;
	
	public String getHasText() {
		return hasText;
	}
	public void setHasText(String hasText) {
		this.hasText = hasText;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
}
