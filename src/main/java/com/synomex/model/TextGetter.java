/*
 * Lets a caller fetch the text an adapter holds at a given position.
 */
package com.synomex.model;

public interface TextGetter {
	
	public String getTextFromAdapter(int position);

}
