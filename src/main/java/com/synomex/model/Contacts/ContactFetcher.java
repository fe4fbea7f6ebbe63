/*
 * Reads the device contacts provider into Contact objects and attaches emails and phone numbers to
 * them by contact id. fetchAll loads every contact row into an id-keyed map, then hands that map
 * to fetchOnlyEmailContacts, which walks the email rows and returns the contacts that gained an
 * address. matchContactNumbers and matchContactEmails fill the contacts in a caller's map the same
 * way without building a list. Each query goes through CursorLoader.loadInBackground, which runs
 * the query on the calling thread, and each method closes its cursor at the end.
 */
package com.synomex.model.Contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactFetcher {
		private final Context context;

		public ContactFetcher(Context context){
			this.context = context;
		}

		public ArrayList<Contact> fetchAll(){
			String[] projection = new String[]{
					Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI
			};
			ArrayList<Contact> contactItems = new ArrayList<Contact>();
			Map<String,Contact> contactIdMap = null;
			Cursor cursor = new CursorLoader(context, Contacts.CONTENT_URI, projection,
					null, null, null).loadInBackground();

			// The map is sized to the row count; with no rows it stays empty, and the email pass
			// then returns an empty list.
			contactIdMap = new HashMap<String, Contact>(cursor.getCount());
			if(cursor.moveToFirst()){
				int idIndex = cursor.getColumnIndex(Contacts._ID);
				int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
				while(true){
					String contactId = cursor.getString(idIndex);
					String name = cursor.getString(nameIndex);
					String photoUri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));
					Contact contactItem = new Contact(contactId, name);
					contactItem.photoUri = photoUri;
					contactIdMap.put(contactId, contactItem);
					contactItems.add(contactItem);
					if(!cursor.moveToNext()){
						break;
					}
				}
			}

			cursor.close();
			// Returns the contacts matched to email rows, in email-row order; contacts without any
			// email are left out.
			return fetchOnlyEmailContacts(contactIdMap);
		}
		public void matchContactNumbers(Map<String, Contact> contactIdMap){
			String[] numberProjection = new String[]{
					Phone.NUMBER,
					Phone.TYPE,
					Phone.CONTACT_ID,
			};
			Cursor phone = new CursorLoader(context, Phone.CONTENT_URI, numberProjection,
					null, null, null).loadInBackground();
			if(phone.moveToFirst()) {
				int numberIndex = phone.getColumnIndex(Phone.NUMBER);
				int typeIndex = phone.getColumnIndex(Phone.TYPE);
				int idIndex = phone.getColumnIndex(Phone.CONTACT_ID);
				while (true) {
					// A skipped row advances the cursor without checking the result, so this check
					// ends the loop when that skip moved past the last row.
					if (phone.isAfterLast()) break;

					String number = phone.getString(numberIndex);
					String contactId = phone.getString(idIndex);
					// Rows whose contact id is not in the map are skipped; the type label comes
					// from Phone.getTypeLabel, which uses the Custom text for custom-typed rows.
					Contact contact = contactIdMap.get(contactId);
					if (contact == null) {
						phone.moveToNext();
						continue;
					}
					int type = phone.getInt(typeIndex);
					String customLabel = "Custom";
					CharSequence phoneType = Phone.getTypeLabel(context.getResources(), type, customLabel);

					contact.addNumber(number, phoneType.toString());
					if (!phone.moveToNext()) {
						break;
					}
				}
			}
			phone.close();
		}

		public void matchContactEmails(Map<String, Contact> contactIdMap){
			String[] emailProjection = new String[]{
					Email.DATA,
					Email.TYPE,
					Email.CONTACT_ID,
			};

			Cursor email = new CursorLoader(context, Email.CONTENT_URI, emailProjection,
					null, null, null).loadInBackground();
			if (email.moveToFirst()) {
				int emailIndex = email.getColumnIndex(Email.DATA);
				int typeIndex = email.getColumnIndex(Email.TYPE);
				int idIndex = email.getColumnIndex(Email.CONTACT_ID);
				// Uses the same matching as the phone pass, but appends every email, duplicates
				// included.
				while (!email.isAfterLast()) {
					String emailValue = email.getString(emailIndex);
					String contactId = email.getString(idIndex);
					int type = email.getInt(typeIndex);
					String customLabel = "Custom";
					Contact contact = contactIdMap.get(contactId);
					if (contact == null) {
						email.moveToNext();
						continue;
					}

					CharSequence emailType = Email.getTypeLabel(context.getResources(), type, customLabel);
					contact.addEmail(emailValue, emailType.toString());
					if (!email.moveToNext()) {
						break;
						}
					}
				}
				email.close();
		}

	/**
	 * Unlike matchContactEmails, this keeps each address only once across all contacts, and it
	 * adds the contact to the result once per address it keeps, so a contact with two distinct
	 * addresses appears twice.
	 */
	public ArrayList<Contact> fetchOnlyEmailContacts(Map<String, Contact> contactIdMap) {
		String[] emailProjection = new String[]{
				Email.DATA,
				Email.TYPE,
				Email.CONTACT_ID,
		};

		Cursor email = new CursorLoader(context, Email.CONTENT_URI, emailProjection,
				null, null, null).loadInBackground();
		 ArrayList<Contact> contact = new ArrayList<Contact>();
		 ArrayList<String> items = new ArrayList<String>();
		if (email != null && email.moveToFirst()) {

			int emailIndex = email.getColumnIndex(Email.DATA);
			int typeIndex = email.getColumnIndex(Email.TYPE);
			int idIndex = email.getColumnIndex(Email.CONTACT_ID);
			while (!email.isAfterLast()) {
				String emailValue = email.getString(emailIndex);
				String contactId = email.getString(idIndex);
				int type = email.getInt(typeIndex);
				String customLabel = "Custom";
				Contact contactObj = contactIdMap.get(contactId);

				if (contactObj == null) {
					email.moveToNext();
					continue;
				}
				CharSequence emailType = Email.getTypeLabel(context.getResources(), type, customLabel);
				// skip addresses already seen, ignoring case
				if (!items.contains(emailValue.toLowerCase())){
					contactObj.addEmail(emailValue, emailType.toString());
					items.add(emailValue.toLowerCase());
					contact.add(contactObj);
				}

				if (!email.moveToNext()) {
					break;
				}
			}
		}
		email.close();

		return contact;
	}

}
