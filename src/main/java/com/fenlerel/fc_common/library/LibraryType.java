/*
 * Describes the file libraries (pictures, music, videos, archives, documents and APKs), each
 * pairing a file-extension filter with label, empty-list message, icon and color resources and a
 * "lib" URI. The nav-drawer and root-dir-loader constants reuse a main constant's data but take
 * that constant's name as their URI authority, so their URIs resolve to the same library. fromUri
 * maps a URI back to a constant by its authority, and getDisplayInfo builds menu text from it.
 * getAllExtensions merges every constant's allowed extensions into one set, built once and then
 * cached.
 */
package com.fenlerel.fc_common.library;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.libfilemng.filters.ApkFilesFilter;
import com.fenlerel.libfilemng.filters.AquaMailFilesFilter;
import com.fenlerel.libfilemng.filters.ArchiveFilesFilter;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.FilterUnion;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.UBReaderFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.filebrowser.actions.MenuEntryInfo;

public enum LibraryType {
    /**
     * The first six constants set both icon variants and a text color. The later six pass -1 for
     * gray icon and color and name a parent, which only changes their URI authority. document
     * matches through a union of three filters, while document_nav_drawer and
     * document_RootDirLoader use DocumentsFilter alone.
     */
    image(
            new ImageFilesFilter(),
            R.string.pictures_folder,
            R.string.no_pictures_found,
            R.drawable.ic_photo_colored,
            R.drawable.ic_photo,
            R.color.analyzer2_pictures_textcolor,
            (LibraryType) null, "pictures"), audio(
            new AudioFilesFilter(),
            R.string.music_folder,
            R.string.no_music_found,
            R.drawable.ic_music_colored,
            R.drawable.ic_music,
            R.color.analyzer2_music_textcolor,
            (LibraryType) null, "music"), video(
            new VideoFilesFilter(),
            R.string.videos_folder,
            R.string.no_videos_found,
            R.drawable.ic_video_colored,
            R.drawable.ic_video,
            R.color.analyzer2_videos_textcolor,
            (LibraryType) null, "videos"), archive(
            new ArchiveFilesFilter(),
            R.string.archives_folder,
            R.string.no_archives_found,
            R.drawable.ic_archives_colored,
            R.drawable.ic_archives,
            R.color.analyzer2_archives_textcolor,
            (LibraryType) null, "archives"), document(
            new FilterUnion(new DocumentsFilter(), new UBReaderFilesFilter(), new AquaMailFilesFilter()),
            R.string.documents_folder,
            R.string.no_documents_found,
            R.drawable.ic_documents_colored,
            R.drawable.ic_documents,
            R.color.analyzer2_documents_textcolor,
            (LibraryType) null, "documents"), apk(
            new ApkFilesFilter(),
            R.string.apk_folder,
            R.string.no_apk_found,
            R.drawable.ic_apk_colored,
            R.drawable.ic_apk_gray,
            R.color.analyzer2_apk_textcolor,
            (LibraryType) null, "apk"), image_nav_drawer(
            new ImageFilesFilter(),
            R.string.pictures_folder,
            R.string.no_pictures_found,
            R.drawable.ic_photo_colored_nav_drawer,
            -1,
            -1,
            LibraryType.image, "pictures"), audio_nav_drawer(
            new AudioFilesFilter(),
            R.string.music_folder,
            R.string.no_music_found,
            R.drawable.ic_music_colored_nav_drawer,
            -1,
            -1,
            LibraryType.audio, "music"), video_nav_drawer(
            new VideoFilesFilter(),
            R.string.videos_folder,
            R.string.no_videos_found,
            R.drawable.ic_video_colored_nav_drawer,
            -1,
            -1,
            LibraryType.video, "videos"), document_nav_drawer(
            new DocumentsFilter(),
            R.string.documents_folder,
            R.string.no_documents_found,
            R.drawable.ic_documents_colored_nav_drawer,
            -1,
            -1,
            LibraryType.document, "documents"), archive_RootDirLoader(
            new ArchiveFilesFilter(),
            R.string.archives_folder,
            R.string.no_archives_found,
            R.drawable.ic_zip,
            -1,
            -1,
            LibraryType.archive, "archives"), document_RootDirLoader(
            new DocumentsFilter(),
            R.string.documents_folder,
            R.string.no_documents_found,
            R.drawable.ic_document_grey,
            -1,
            -1,
            LibraryType.document, "documents");
    public final int labelRid;
    private final int emptyMessageRid;
    public final int iconRid;
    public final int grayIconRid;
    public final int colorRid;
    /**
     * Resolved color value for colorRid, or -1 when colorRid is -1.
     */
    public final int color;
    /**
     * Variants share the string of their main constant, e.g. image and image_nav_drawer both
     * report "pictures".
     */
    public final String analyticsAction;
    public final FileExtFilter filter;
    public final Uri uri;
    /**
     * Null until the first getAllExtensions call, which stores the merged set here and returns it
     * on later calls.
     */
    public static Set<String> allExtensions = null;

    private LibraryType(FileExtFilter filter,
                        int labelRid,
                        int emptyMessageRid,
                        int iconRid,
                        int grayIconRid,
                        int colorRid,
                        @Nullable LibraryType parent,
                        @NonNull String action) {

        analyticsAction = action;
        this.filter = filter;

        this.labelRid = labelRid;
        this.emptyMessageRid = emptyMessageRid;
        this.iconRid = iconRid;
        // A gray icon of -1 falls back to the colored icon, e.g. audio_nav_drawer gets
        // ic_music_colored_nav_drawer for both fields.
        this.grayIconRid = grayIconRid > -1 ? grayIconRid : iconRid;
        this.colorRid = colorRid;
        // Resources are read while the enum initializes, so BaseApplication.get() must already
        // return the application when LibraryType is first used.
        this.color = colorRid > -1 ? BaseApplication.get().getResources().getColor(colorRid) : -1;

        Uri libUri = FileEntry.libUri;
        // Only the authority of FileEntry.libUri is replaced, e.g. video_nav_drawer gets authority
        // "video", and fromUri on that URI returns video, not video_nav_drawer.
        libUri = libUri.buildUpon().authority(parent != null ? parent.name() : this.name()).build();
        uri = libUri;
    }

    @NonNull
    public static synchronized Set<String> getAllExtensions() {
        // The method is synchronized, so concurrent first calls build the set only once; later
        // calls return the same unmodifiable set.
        if (allExtensions != null)
            return allExtensions;

        Set<String> extensions = new HashSet<>();
        for (LibraryType libType : LibraryType.values()) {
            // Constants share filter types (image and image_nav_drawer both use ImageFilesFilter),
            // and the HashSet keeps each extension once.
            extensions.addAll(libType.filter.getAllowedExts());
        }

        return allExtensions = Collections.unmodifiableSet(extensions);
    }

    @NonNull
    public static LibraryType fromUri(Uri uri) {
        // When Debug.checkAssert reports false for a scheme other than "lib", null is returned
        // before the authority is read.
        if (!Debug.checkAssert("lib".equals(uri.getScheme())))
            return null;

        String auth = uri.getAuthority();
        // Enum.valueOf throws for an authority that names no constant, so a returned t is never
        // null.
        LibraryType t = valueOf(auth);
        Debug.checkAssert(t != null);
        return t;
    }


    public final String getLabel() {
        return BaseApplication.get().getString(labelRid);
    }

    /**
     * Builds menu text for a library URI: the library label as title and, outside TV mode, the
     * library's own empty-list message as summary.
     */
    public static MenuEntryInfo getDisplayInfo(Uri libUri) {
        LibraryType t = LibraryType.fromUri(libUri);
        MenuEntryInfo mei = new MenuEntryInfo();
        mei.titleRes = t.labelRid;
        // TV mode shows one shared "no files" summary for every library.
        if (DeviceUtils.isTvMode())
            mei.summaryRes = R.string.no_files_found_tv;
        else
            mei.summaryRes = t.emptyMessageRid;

        return mei;
    }
}
