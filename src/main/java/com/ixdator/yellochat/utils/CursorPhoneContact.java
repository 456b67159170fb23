/*
 * Reads the device phone book through the ContactsContract phone content URI. checkPhoneContact
 * asks whether a digits-only number is stored, with or without a leading plus, using an IN list
 * built by makePlaceholders. cursor returns every stored number with dashes, spaces and a leading
 * plus removed.
 */
package com.ixdator.yellochat.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.ixdator.yellochat.data.LogManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CursorPhoneContact {
    public static boolean checkPhoneContact(Context context, String phoneNumber) {
        boolean isTrue = false;

        // Input must be one or more ASCII digits. Anything else, including an empty string or a
        // leading "+", returns false without a query.
        boolean isNumber = phoneNumber.matches("[0-9]+");

        if (isNumber) {
            String noPlus = phoneNumber;
            String plus = "+" + phoneNumber;
            String[] phoneNumberFinal = new String[]{noPlus, plus};

            // For "12345" this yields NUMBER IN ('12345','+12345'). The match is on exact text, so
            // stored numbers that contain spaces or dashes are not found.
            String WHERE_CONDITION = ContactsContract.CommonDataKinds.Phone.NUMBER +
                    " IN (" + makePlaceholders(phoneNumberFinal.length, phoneNumberFinal) + ")";

            Cursor cPhones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, WHERE_CONDITION, null, null);

            LogManager.e("ChatViewerFragment", "cPhones.getCount() : " + cPhones.getCount());
            if (cPhones.moveToFirst()) {
                LogManager.e("ChatViewerFragment", "moveToFirst ");

                // The result becomes true as soon as the cursor has any row.
                for (int i = 0; i < cPhones.getCount(); i++) {
                    if (cPhones.getCount() > 0) {
                        isTrue = true;

                        LogManager.e("ChatViewerFragment", "ketemu ");
                        break;
                    } else {
                        cPhones.moveToNext();
                    }
                }
            }
            cPhones.close();
        }
        return isTrue;
    }

    /**
     * Values are inlined as quoted literals, which is why the query passes null selection args; a
     * len below 1 throws.
     */
    private static String makePlaceholders(int len, String[] phoneNumber) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("'" + phoneNumber[0] + "'");
            for (int i = 1; i < len; i++) {
                sb.append(",'" + phoneNumber[i] + "'");
            }
            return sb.toString();
        }

    }

    public static ArrayList<HashMap<String, String>> cursor(Context ctx) {

        ArrayList<HashMap<String, String>> arrayContact = new ArrayList<HashMap<String, String>>();
        Cursor cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        while (cursor.moveToNext()) {
            HashMap<String, String> hashItem = new HashMap<String, String>();
            cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            String phoneNumberFinal;
            // For "+62 812-34", the dashes and spaces go first, giving "+6281234"; the leading
            // plus is then dropped, giving "6281234".
            String replace = phoneNumber.replace("-", "").replace(" ", "");
            if (replace.startsWith("+")) {
                phoneNumberFinal = replace.substring(1, replace.length());
            } else {
                phoneNumberFinal = replace;
            }

            // One map per phone row, under the key "phoneBook"; a contact with several numbers
            // yields several maps, and duplicates are kept.
            hashItem.put("phoneBook", phoneNumberFinal);

            arrayContact.add(hashItem);
        }
        cursor.close();

        return arrayContact;
    }
}
