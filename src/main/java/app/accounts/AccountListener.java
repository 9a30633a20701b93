/*
 * Adds no members; it only gives AccountCallback's contract another type name.
 */
package app.accounts;

public interface AccountListener extends AccountCallback {
}
