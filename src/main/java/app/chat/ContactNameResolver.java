/*
 * Looks up a device contact's display name by contact id through the contacts content provider. It
 * returns an empty string when the permission is missing or no row matches.
 */
package app.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.RequiresPermission;
import androidx.core.content.ContentResolverCompat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DeviceUtils;

import app.util.IoUtils;

public final class ContactNameResolver extends ContactsBase {
    public static Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;

    @RequiresPermission(android.Manifest.permission.READ_CONTACTS)
    public static String getContactName(String contactId) {
        // The permission is checked at run time as well, so a caller without READ_CONTACTS gets an
        // empty name and no query is run.
        if (DeviceUtils.hasPermission(android.Manifest.permission.READ_CONTACTS)) {
            ContentResolver cr = BaseApplication.get().getContentResolver();
            Cursor c = ContentResolverCompat.query(
                    cr,
                    contactsUri,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts._ID + " = ?",
                    new String[]{
                            contactId
                    }, null, null
            );
            String name = "";
            // Contact ids are unique, so at most one row can match; only that first row is read,
            // and with no match the empty default is returned.
            if (c.moveToNext()) {
                int colIndex = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                name = c.getString(colIndex);
            }
            // The cursor is closed before returning on both the match and the no-match paths.
            IoUtils.closeCursor(c);
            return name;
        }
        return "";
    }
}
