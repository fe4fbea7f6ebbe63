package com.synomex.model.Contacts;

/**
 * One email address of an address book contact with its type label (home, work, ...).
 */
public class ContactEmail {
    public String address;
    public String type;

    public ContactEmail(String address, String type) {
        this.address = address;
        this.type = type;
    }
}
