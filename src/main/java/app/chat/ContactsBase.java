/*
 * Empty base class that ContactNameResolver extends; it adds no state or behavior.
 */
package app.chat;

public class ContactsBase {

}
