/*
 * Provides, through one shared instance, the result of FileExtFilter.unionOf over the MusicPlayer
 * "exts" set and the playlist extension set. Both sets are fetched again on each call.
 */
package app.filetypes;

import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.PlaylistFilter;
import com.fenlerel.office.Component;

import java.util.Set;

import com.google.common.base.Supplier;

public final class MusicFileTypes implements Supplier {
    public static final MusicFileTypes INSTANCE = new MusicFileTypes();

    @Override
    public final Object get() {
        // Reading the field initializes that class first.
        final Supplier<Set<String>> audioExts = AudioFilesFilter.audioExtsSupplier;
        // The audio supplier is read before the playlist supplier is queried, so AudioFilesFilter
        // is loaded first.
        return FileExtFilter.unionOf(
                Component.getStringSet("filetypes-fc", "MusicPlayer", "exts"),
                PlaylistFilter.playlistExtsSupplier.get()
        );
    }
}
