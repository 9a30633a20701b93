package deepsearch;

import androidx.annotation.Nullable;

import app.browser.vault.DirViewState;

public class DeepSearchState extends DirViewState {

	/**
	 * The name filter. setNameFilter treats null and empty as the same value.
	 */
	public @Nullable String query = null;
}
