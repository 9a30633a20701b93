/*
 * Interface for objects that report a checked state through isChecked.
 */
package app.accounts;

public interface Checkable {
   boolean isChecked();
}
