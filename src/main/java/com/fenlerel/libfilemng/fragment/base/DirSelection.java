/*
 * Holds which of the listed entries are selected, keyed by uri, next to the map of all selectable
 * entries and their totals of directories and undeletable entries. toggle adds or removes one
 * entry and keeps directoryCount and undeletableCount in step, and isAllDeletable reads those
 * counts. hasDirectory and canModify scan the selection instead. SelectionState keeps selected
 * uris in a serializable form.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.fenlerel.android.UriHolder;
import com.fenlerel.android.ui.Debug;

import filesource.FileEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selection for the shown entries.
 */
public final class DirSelection
{
public enum BookmarkOption
{
    ADD,
    DELETE,
    NEITHER
}

public static class SelectionState implements Serializable
{
    private static final long serialVersionUID = -527528554422095801L;

    /**
     * Selected uris wrapped in UriHolder so the state can be serialized. getUris builds a new list
     * of plain uris on each call.
     */
    private List<UriHolder> selectedUris = new ArrayList<>();

    public final void addUris(Uri[] uris)
    {
        for (Uri uri : uris)
            selectedUris.add(new UriHolder(uri));
    }

    public final List<Uri> getUris()
    {
        List<Uri> ret = new ArrayList<>();
        for (UriHolder uri : selectedUris)
            ret.add(uri.uri);
        return ret;
    }
}


public DirSelection(@NonNull Map<Uri, FileEntry> allSelectableEntries, int totalDirectoryCount, int totalUndeletableCount,
             @NonNull Map<Uri, FileEntry> selectedEntries, int directoryCount, int undeletableCount)
{
    // The selected map is kept by reference, not copied, so the caller's map and this selection
    // change together.
    this.selectedEntries = selectedEntries;
    // must be a HashMap or EMPTY_MAP
    Debug.checkAssert((allSelectableEntries instanceof HashMap) || (allSelectableEntries == Collections.EMPTY_MAP));
    Debug.checkAssert((allSelectableEntries instanceof HashMap) || (allSelectableEntries == Collections.EMPTY_MAP));
    this.mutableEntries = allSelectableEntries;
    // The empty map is used directly. Any other map gets a read-only view, which still shows later
    // changes made through mutableEntries.
    this.unmodifiableEntries = (allSelectableEntries == Collections.EMPTY_MAP) ? allSelectableEntries : Collections.unmodifiableMap(allSelectableEntries);
    this.totalDirectoryCount = totalDirectoryCount;
    this.totalUndeletableCount = totalUndeletableCount;
    this.undeletableCount = undeletableCount;
    this.directoryCount = directoryCount;
}


/**
 * @return true if entry was not in selection before.
 */
public final boolean toggle(FileEntry entry)
{
    // Removing first tells which case applies: null means the uri wasn't selected. Example:
    // selecting an undeletable folder raises undeletableCount from 0 to 1 and directoryCount by 1,
    // and toggling it again lowers both.
    Object removed = selectedEntries.remove(entry.getUri());
    if (removed == null)
    {
        Debug.checkAssert(null == selectedEntries.put(entry.getUri(), entry));
        // undeletableCount counts entries that are not deletable; isAllDeletable is true when it is 0.
        if (!entry.isDeletable())
            ++undeletableCount;
        if (entry.isDirectory())
            ++directoryCount;
        return true;
    }
    else
    {
        // Decrements use the entry's current flags. The counts stay correct only if isDeletable and
        // isDirectory haven't changed since the entry was selected.
        if (!entry.isDeletable())
            --undeletableCount;
        if (entry.isDirectory())
            --directoryCount;
        return false;
    }
}

public final boolean contains(FileEntry entry)
{
    return selectedEntries.containsKey(entry.getUri());
}

public final boolean isEmpty()
{
    return selectedEntries.isEmpty();
}

public final boolean hasDirectory()
{
    for (FileEntry entry : selectedEntries.values())
    {
        if (entry.isDirectory())
            return true;
    }
    return false;
}

public final int size()
{
    return selectedEntries.size();
}

public final void clear()
{
    selectedEntries.clear();
    // The totals are left as they are; only the selection and its counts are reset.
    undeletableCount = 0;
    directoryCount = 0;
}

public final Uri[] getUris()
{
    Collection<Uri> uris = selectedEntries.keySet();
    // The order follows the map's key iteration.
    return uris.toArray(new Uri[uris.size()]);
}

public final Collection<FileEntry> getEntries()
{
    return Collections.unmodifiableCollection(selectedEntries.values());
}

@NonNull
@Override
public final String toString()
{
    // Example: 3 selected out of 10 selectable gives "3 / 10".
    return "" + selectedEntries.size() + " / " + unmodifiableEntries.size();
}

/**
 * True when every selected entry can be deleted, which delete, cut, move and move to vault need.
 */
public final boolean canModify()
{
    for (FileEntry entry : selectedEntries.values())
    {
        if (!entry.isDeletable())
            return false;
    }
    return true;
}

/**
 * True when every selectable entry is selected.
 */
public final boolean isAllSelected()
{
    // Compares sizes only, so it relies on the selection holding just entries from the selectable
    // set.
    return selectedEntries.size() == unmodifiableEntries.size();
}

public final boolean isAllDeletable()
{
    return undeletableCount == 0;
}

@NonNull
public final Map<Uri, FileEntry> mutableEntries;
@NonNull
public final Map<Uri, FileEntry> unmodifiableEntries;
public final int totalDirectoryCount;
public final int totalUndeletableCount;
@NonNull
public Map<Uri, FileEntry> selectedEntries;
public int directoryCount;
public int undeletableCount;
/**
 * Shared empty selection. Its maps are immutable, so toggle on it throws
 * UnsupportedOperationException when it tries to add.
 */
public static final DirSelection EMPTY = new DirSelection(Collections.EMPTY_MAP, 0, 0, Collections.EMPTY_MAP, 0, 0);
}
