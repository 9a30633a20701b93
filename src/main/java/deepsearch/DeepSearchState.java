package deepsearch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.filters.FileExtFilter;

import java.util.HashSet;
import java.util.Set;

import app.browser.vault.DirViewState;

public class DeepSearchState extends DirViewState {

	/**
	 * The name filter. setNameFilter treats null and empty as the same value.
	 */
	public @Nullable String query = null;

	/**
	 * File-type filters of the search; a file passes when any one of them accepts it.
	 */
	public @NonNull Set<FileExtFilter> filters = new HashSet<>();
}
