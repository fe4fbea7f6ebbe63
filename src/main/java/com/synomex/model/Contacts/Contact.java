/*
 * Holds one contact's id, display name, photo URI, selection flag and its email and phone lists;
 * the constructor starts both lists empty, the add methods append to them, and toString and the
 * getters read only the first entry of each list.
 */
package com.synomex.model.Contacts;

import java.util.ArrayList;

public class Contact{
		public String id;
		public String photoUri;
		public String name;
		public boolean isSelected;
		public ArrayList<ContactEmail> emails;
		public ArrayList<ContactPhone> numbers;
		/**
		 * For a name Ann whose first number is 555 of type Mobile and whose first email is a@x of
		 * type Home, this gives Ann (555 - Mobile) [a@x - Home].
		 */
		public String toString(){
			String result = this.name;
			if(numbers.size() > 0){
				ContactPhone phone = numbers.get(0);
				result += " ("+phone.number+" - "+phone.type+")";
			}
			if(emails.size() > 0){
				ContactEmail email = emails.get(0);
				result += " ["+email.address+" - "+email.type+"]";
			}
			return result;
		}
		public void addEmail(String address, String type){
			this.emails.add(new ContactEmail(address, type));
		}
		public void addNumber(String number, String type){
			this.numbers.add(new ContactPhone(number, type));
		}
		public Contact(String id, String name){
			this.id = id;
			this.name = name;
			emails = new ArrayList<ContactEmail>();
			numbers = new ArrayList<ContactPhone>();
		}
		public String getEmail() {
			if (emails != null && emails.size() > 0 && emails.get(0) != null) {
				return emails.get(0).address;
			}
			return "";
		}
		public String getPhoneNumber() {
			if (numbers != null && numbers.size() > 0 && numbers.get(0) != null) {
				return numbers.get(0).number;
			}
			return "";
		}
 }
