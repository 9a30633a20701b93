/*
 * Load parameters for the chat list, adding the current search text to the directory view state.
 */
package app.chat.groups;

import app.browser.vault.DirViewState;

public final class SearchState extends DirViewState {
    public String searchText2;
}
