/*
 * Describes one contact change to sync: an id, whether the contact is saved or removed, and its
 * ContactItem entries. loadIdentificators reduces those items to the values that identify the
 * contact, namely its primary phone and email entries.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncAction {

    public enum Type {
        save,
        remove
    }

    private String id;

    /**
     * Starts as an empty list so the four-argument constructor can add to it right away.
     */
    private List<ContactItem> items = new ArrayList<ContactItem>();

    private Type type;

    public String getId() {
        return id;
    }

    public List<ContactItem> getItems() {
        return items;
    }

    public Type getType() {
        return type;
    }

    public static List<String> loadIdentificators(ContactSyncAction contact) {
        return loadIdentificators(contact.getItems());
    }

    /**
     * Keeps, in list order, only items marked primary whose type is phone or email. For example, a
     * primary email, a non-primary phone and a primary name yield just the email value. A null
     * list throws NullPointerException.
     */
    public static List<String> loadIdentificators(List<ContactItem> items) {
        List<String> result = new ArrayList<>();

        for (ContactItem item : items) {
            if (item.isPrimary() && (
                    item.getType() == ContactItemType.phone
                    || item.getType() == ContactItemType.email)) {
                result.add(item.getValue());
            }
        }

        return result;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(List<ContactItem> items) {
        this.items = items;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Splits the argument on commas and builds one ContactItem from each piece, with id "1" and
     * type save, so "a,b" gives two items. split drops trailing empty pieces, so "a," gives one
     * item.
     */
    public ContactSyncAction(String accountId) {
        String[] parts = accountId.split(",");
        this.id = "1";
        this.type = Type.save;
        items = new ArrayList<ContactItem>();

        for (String s : parts) {
            items.add(new ContactItem(s));
        }
    }

    /**
     * Adds a primary email item and a primary name item, so loadIdentificators returns only the
     * email value.
     */
    public ContactSyncAction(String id, Type type, String emails, String name) {
        this.id = id;
        this.type = type;
        items.add(new ContactItem("email", emails, ContactItemType.email, true));
        items.add(new ContactItem("name", name, ContactItemType.name, true));
    }

    public ContactSyncAction() {
    }
}
