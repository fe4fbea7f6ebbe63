package com.synomex.model.Contacts;

/**
 * One phone number of an address book contact with its type label (mobile, home, ...).
 */
public class ContactPhone {
    public String number;
    public String type;

    public ContactPhone(String number, String type) {
        this.number = number;
        this.type = type;
    }
}
