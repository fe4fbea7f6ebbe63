/*
 * Plain holder for a country's name, subtitle and code, set directly or by constructor.
 */
package com.synomex.model;

public class Country {
	public String name;
	public String subTitle;
	public String code;
	
	public Country(){
		
	}
	
	public Country(String name, String subTitle, String code){
		this.name = name;
		this.subTitle = subTitle;
		this.code = code;
	}
}
