package com.synomex.model;

/**
 * Implemented by list items so an adapter can choose HEADER_VIEW or OTHER_VIEW.
 */
public interface ViewType {
	/**
	 * Header View type id
	 */
	int HEADER_VIEW = 1;
	/**
	 * Other View type id
	 */
	int OTHER_VIEW = 0;

	/**
	 * Method to get data model
	 * @return return data for the view
	 */
	 Object getData();
	/**
	 * Method to get the view type
	 * @return return the view type
	 */
	int getViewType();

}
