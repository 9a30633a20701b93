/*
 * Lists the remote shares folder as file entries. When VersionCompatibilityUtils reports remote
 * shares, each child of the path it returns is wrapped in a FileListEntry. Otherwise, or when
 * listing yields null, the result is an empty list.
 */
package com.fenlerel.libfilemng.fragment.remoteshares;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;

public class RemoteSharesLoader extends BaseDirectoryLoader {
    @Override
    public DirLoadResult createResult(DirLoadParams p) throws Throwable {
        ArrayList<FileEntry> files = new ArrayList<>();
        if(VersionCompatibilityUtils.hasRemoteShares()) {
            String path = VersionCompatibilityUtils.get().getRemoteSharesPath();
            File root=new File(path);
            File[] childs=root.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read, so the
            // loader returns an empty result instead of failing.
            if(childs!=null) {
                for (int i = 0; i < childs.length; i++) {
                    FileListEntry entry = new FileListEntry(childs[i], true);
                    files.add(entry);
                }
            }
        }
        return new DirLoadResult(files);
    }
}
