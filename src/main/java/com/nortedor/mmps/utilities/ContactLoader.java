/*
 * Queries the contacts provider's phone table for display name and number, sorted by name, and
 * turns each row into a PhoneContact. A SecurityException or a null cursor ends the call early.
 * The cursor is closed in finally, even when reading a row throws.
 */
package com.nortedor.mmps.utilities;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.nortedor.mmps.e.PhoneContact;

import java.util.ArrayList;

/**
 * Reads the phone book.
 */
public class ContactLoader {

    /**
     * One entry per phone number, sorted by name, numbers as stored (a "+91" prefix is kept).
     * Empty, never null, when the contacts can't be read, for example without READ_CONTACTS.
     */
    public ArrayList<PhoneContact> loadContacts(Context context) {
        ArrayList<PhoneContact> contacts = new ArrayList<>();
        // Only two columns are requested, which keeps each row small.
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        } catch (SecurityException e) {
            e.printStackTrace();
            return contacts;
        }
        // The provider may return null instead of throwing.
        if (cursor == null)
            return contacts;
        try {
            // Column indexes are looked up once, outside the loop.
            int nameColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (cursor.moveToNext()) {
                PhoneContact contact = new PhoneContact();
                // A missing name or number is stored as null, unchanged.
                contact.setName(cursor.getString(nameColumn));
                contact.setMobileNo(cursor.getString(numberColumn));
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }
}
