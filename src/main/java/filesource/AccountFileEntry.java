/*
 * A file entry that also reports the account it belongs to.
 */
package filesource;

import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

public interface AccountFileEntry extends FileEntry {
    BaseAccount getAccount();
}
