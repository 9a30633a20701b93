/*
 * Interface for objects that expose their CountedAction through getAction.
 */
package app.accounts;

import com.fenlerel.office.rate_dialog.CountedAction;

public interface CountedActionProvider {
   CountedAction getAction();
}
