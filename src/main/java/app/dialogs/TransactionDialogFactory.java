/*
 * Builds the dialog fragment for a file action id and fills its argument bundle from the given
 * entry. The properties action gets a PropertiesDialogFragment with one serialized Args object.
 * Rename, compress, new folder, group rename and new file each get a NameDialogFragment, whose
 * bundle keys select the dialog type and initial name. Where str is checked, a non-null str
 * overrides the default initial name. An unknown id triggers Debug.assertNow and yields null.
 */
package app.dialogs;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.BookmarkListEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.dialog.NameDialogFragment;
import com.fenlerel.libfilemng.fragment.dialog.PropertiesDialogFragment;
import com.fenlerel.libfilemng.fragment.dialog.TransactionDialogFragment;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;

import app.util.FileUtils2;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
public final class TransactionDialogFactory {

    /**
     * list is the entry's location chain and is computed from its URI when null. list2 is a
     * multi-selection, and a null or empty list2 means only fileEntry is described.
     */
    public static TransactionDialogFragment createDialog(final int actionId, final FileEntry fileEntry, @Nullable List<LocationInfo> list, final String str, @Nullable final List<Uri> list2) {
        TransactionDialogFragment nameDialogFragment = null;
        Bundle bundle = null;
        if (R.id.properties == actionId) {
            nameDialogFragment = new PropertiesDialogFragment();
            if (list == null) {
                list = UriOps.getLocationInfo(fileEntry.getUri());
            }
            Objects.requireNonNull(PropertiesDialogFragment.Companion);
            Intrinsics.checkNotNullParameter(fileEntry, "entry");
            PropertiesDialogFragment.Args args = new PropertiesDialogFragment.Args();
            args.getSelection().arr = list2 == null ? Collections.emptyList() : list2;
            // isDirectory() alone decides dir mode here, and the same value is sent as is_folder
            // for rename.
            if (fileEntry.isDirectory()) {
                args.enableDirMode();
            } else {
                List<Uri> arr = args.getSelection().arr;
                Intrinsics.checkNotNull(arr);
                // A single file with no selection shows its own type, and a size formatted from
                // its decrypted size. A file with a selection falls back to dir mode like a
                // folder.
                if (arr.isEmpty()) {
                    args.setEntryTypeRid(fileEntry.getFlags());
                    args.setSizeStr(FileUtils2.formatFileSizeShort(fileEntry.getDecryptedSize()));
                } else {
                    args.enableDirMode();
                }
            }
            args.resetTrash();
            args.setName(fileEntry.getName());
            // The path line is formatted from the location chain and the entry's name.
            args.setPath(PropertiesDialogFragment.Companion.formatLocationPath(list, fileEntry.getName()));
            List<Uri> arr1 = args.getSelection().arr;
            Intrinsics.checkNotNull(arr1);
            if (arr1.isEmpty()) {
                // With no selection the title comes from the entry itself; otherwise a generic
                // selection title is used.
                args.setDlgTitleRid(fileEntry.getPropertiesTitleRes());
            } else {
                args.setDlgTitleRid(R.string.selection_properties);
            }
            long timestamp = fileEntry.getTimestamp();
            // A timestamp of zero or less is treated as unknown and shown as an empty date.
            args.setDateStr(timestamp <= 0 ? "" : BaseEntry.formatTimestamp(timestamp));
            args.getEntry().uri = fileEntry.getUri();
            bundle = new Bundle();
            // The whole Args object travels as one serializable value under the args key.
            bundle.putSerializable("args", args);
        } else if (R.id.rename == actionId) {
            nameDialogFragment = new NameDialogFragment();
            bundle = new Bundle();
            bundle.putParcelable("uri", fileEntry.getUri());
            bundle.putString("initial_name", fileEntry.getName());
            bundle.putBoolean("is_folder", fileEntry.isDirectory());
            // Bookmark entries skip the extension-change check, and every other entry keeps it.
            bundle.putBoolean("care_about_extension_change", !(fileEntry instanceof BookmarkListEntry));
            bundle.putSerializable("dlg-type", NameDialogFragment.NameDlgType.Rename);
        } else if (R.id.compress == actionId) {
            nameDialogFragment = new NameDialogFragment();
            bundle = new Bundle();
            // The default zip name is the owner name plus .zip, so an owner named Photos gives
            // Photos.zip. A non-null str replaces it below.
            bundle.putString("initial_name", fileEntry.getOwnerName() + ".zip");
            bundle.putBoolean("care_about_extension_change", true);
            bundle.putSerializable("dlg-type", NameDialogFragment.NameDlgType.NewZip);
            if (str != null) {
                bundle.putString("initial_name", str);
            }
        } else if (R.id.menu_new_folder == actionId) {
            nameDialogFragment = new NameDialogFragment();
            bundle = new Bundle();
            bundle.putString("initial_name", BaseApplication.get().getString(R.string.default_new_folder_name));
            bundle.putBoolean("is_folder", true);
            bundle.putSerializable("dlg-type", NameDialogFragment.NameDlgType.NewFolder);
            if (str != null) {
                bundle.putString("initial_name", str);
            }
        } else if (R.id.menu_rename_group == actionId) {
            nameDialogFragment = new NameDialogFragment();
            bundle = new Bundle();
            // Unlike the other name dialogs there is no default here, so a null str leaves
            // initial_name null.
            bundle.putString("initial_name", str);
            bundle.putSerializable("dlg-type", NameDialogFragment.NameDlgType.RenameGroupName);
        } else if (R.id.menu_create_new_file == actionId) {
            nameDialogFragment = new NameDialogFragment();
            bundle = new Bundle();
            // The default name is the localized new-file string with .txt appended.
            bundle.putString("initial_name", BaseApplication.get().getResources().getString(R.string.new_file) + ".txt");
            bundle.putBoolean("is_folder", false);
            bundle.putSerializable("dlg-type", NameDialogFragment.NameDlgType.NewFile);
            if (str != null) {
                bundle.putString("initial_name", str);
            }
        } else {
            // For unknown ids no fragment is made, bundle stays null, and the method returns null.
            Debug.assertNow();
        }
        if (nameDialogFragment != null) {
            // Arguments are attached only when a fragment was made.
            nameDialogFragment.setArguments(bundle);
        }
        return nameDialogFragment;
    }
}
