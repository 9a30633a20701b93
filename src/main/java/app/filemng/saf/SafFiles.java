/*
 * Routes file operations such as creating temp files, checking existence, opening output, making
 * directories, renaming and writing text either through plain java.io or through Storage Access
 * Framework DocumentFiles. Each operation first calls getFileSafStatus, which runs
 * resolveWriteStatus on the path, and takes the java.io route for NOT_PROTECTED or the
 * DocumentFile route for CONVERSION_NEEDED; most other statuses fail or return false.
 * documentFileFromFile turns a path into a DocumentFile by matching it against persisted writable
 * tree grants. The static flags primaryChecked and primaryUsesSaf remember, across calls, whether
 * the primary tree resolves to internal storage.
 */
package app.filemng.saf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.soldatra.R;
import com.fenlerel.util.Pair;
import com.fenlerel.util.sdenv.StorageType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.util2.AppUtils;
import app.util2.MimeTypes;
import app.util2.DialogUtils;
import app.filebrowser.actions.ContentUriUtils;
import app.util.FileUtils2;
import storage.StorageVolumeManager;

public final class SafFiles {
  /**
   * Computed once at class load from the "target_name" string; resolveWriteStatus uses it to skip
   * the TV read-only rule and to treat a path with no tree grant as writable.
   */
  public static final boolean needsSafWorkaround =
      AppUtils.getString("target_name").contains("ctouch") ||
          AppUtils.getString("target_name").contains("hitevision") ||
          AppUtils.getString("target_name").contains("vestel");
  /**
   * Once true, trees with the "primary" prefix are skipped in findTreeDocumentFile for the rest of
   * the process; nothing here resets it.
   */
  public static boolean primaryUsesSaf;
  /**
   * Set only after the symlink read succeeds, so a FileNotFoundException leaves it false and the
   * next lookup tries again.
   */
  public static boolean primaryChecked;

  /**
   * Through SAF the document is created inside the granted tree, but the caller gets back the
   * plain File path for that name.
   */
  public static File createTempFile(@NonNull String prefix, @NonNull File dir) throws IOException {
    SafStatus safStatus = getFileSafStatus(dir);
    File file;
    if (safStatus == SafStatus.NOT_PROTECTED) {
      file = File.createTempFile(prefix, ".tmp", dir);
    } else if (safStatus == SafStatus.CONVERSION_NEEDED) {
      String mimeType = MimeTypes.getMimeTypeForUrl(".tmp");
      DocumentFile dirDocument = documentFileFromFile(dir);
      if (dirDocument == null) {
        throw new IOException(dir + "/" + prefix);
      }

      // Names are prefix + random long + ".tmp"; the java.io existence check gives up after 25
      // names already taken.
      Random random = new Random();
      int i = 0;
      String fileName;
      while (true) {
        fileName = prefix + Math.abs(random.nextLong()) + ".tmp";
        file = new File(dir, fileName);
        if (file.exists()) {
          if (++i == 25)
            throw new IOException(dir + "/" + prefix);
        } else {
          break;
        }
      }
      // The MIME type comes from the ".tmp" extension; a null result means the provider refused to
      // create the document.
      DocumentFile doc = dirDocument.createFile(mimeType, fileName);

      if (doc == null) {
        throw new IOException("" + file);
      }
    } else {
      // REQUEST_NEEDED, REQUEST_STORAGE_PERMISSION and READ_ONLY all end here.
      throw new IOException(dir + "/" + prefix);
    }
    return file;
  }

  /**
   * REQUEST_NEEDED still uses File.exists, since only writing needs a grant; any other status that
   * is not CONVERSION_NEEDED reports false even when the file is there.
   */
  public static boolean exists(File f) {
    SafStatus safStatus = getFileSafStatus(f);
    if (safStatus == SafStatus.NOT_PROTECTED || safStatus == SafStatus.REQUEST_NEEDED) {
      return f.exists();
    } else if (safStatus == SafStatus.CONVERSION_NEEDED) {
      final DocumentFile documentFile = documentFileFromFile(f);
      if (documentFile == null) {
        return false;
      }
      return (documentFile.exists());
    } else {
      return false;
    }
  }

  /**
   * Only "file" URIs can be mapped to a path, so content or other schemes give null.
   */
  public static DocumentFile documentFileFromUri(Uri uri) {
    if (!"file".equals(uri.getScheme())) {
      return null;
    }
    return documentFileFromFile(new File(uri.getPath()));
  }

  /**
   * The first pass matches non-primary trees by "/" + uuid anywhere in the path; the second
   * resolves them through the tree name or the mounted volume list.
   */
  @Nullable
  public static DocumentFile documentFileFromFile(File f) {
    DocumentFile df = findTreeDocumentFile(f, true);
    if (df == null) {
      df = findTreeDocumentFile(f, false);
    }
    return df;
  }

  /**
   * Gives a DocumentFile built from the tree's document id plus the path below the matched prefix,
   * or null when no writable tree covers the path.
   */
  @Nullable
  public static DocumentFile findTreeDocumentFile(File f, boolean prioritizePrimary) {
    // The trailing slash is stripped so the later "/"-appended comparisons match whole path
    // components.
    String path = f.getAbsolutePath();
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }

    List<DocumentFile> treeFiles = new ArrayList<>();
    List<UriPermission> uriPermissions = BaseApplication.get().getContentResolver().getPersistedUriPermissions();
    for (UriPermission p : uriPermissions) {
      // Read-only grants are ignored because callers use the result for writing.
      if (!p.isWritePermission()) continue;
      Uri u = p.getUri();
      List<String> segments;
      // Only tree URIs (first segment "tree") are kept; single-document grants cannot reach child
      // files.
      if (ContentUriUtils.isSystemDocumentUri(u, true) && (segments = u.getPathSegments()).size() >= 2
          && "tree".equals(segments.get(0))) {
        treeFiles.add(DocumentFile.fromTreeUri(BaseApplication.get(), p.getUri()));
      }
    }

    List<StorageVolume> svFolders = null;

    for (DocumentFile tree : treeFiles) {
      // For "primary:Android/data" this gives prefix "primary" and subfolders "Android/data"; a
      // tree granted at a volume root has empty subfolders.
      String docId = tree.getUri().getPathSegments().get(1); // "root:Android/data"
      int t = docId.indexOf(':');
      // An id whose colon is missing or at index 0 cannot be split, so that tree is skipped.
      if (!Debug.checkAssertWith(t > 0, tree.getUri()))
        continue;

      String subfolders = docId.substring(t + 1);
      String prefix = docId.substring(0, t); //either "primary" or volume uuid

      // When the primary tree's descriptor links to internal storage, primaryUsesSaf is set and
      // primary trees are never matched.
      if (prefix.equals("primary")) { // internal memory
        Uri docUri = tree.getUri();
        if (!primaryChecked) {
          try {
            String symlink = UriOps.readSymlinkPath(null, BaseApplication.get().getContentResolver().openFileDescriptor(docUri, "r"));
            if (symlink != null && StorageVolumeManager.isInternalStorage(symlink)) {
              primaryUsesSaf = true;
            }

            primaryChecked = true;
          } catch (FileNotFoundException e) {
            // ignore
          }
        }
        if (primaryUsesSaf) {
          continue;
        }
      }

      String prefixPath;
      if (prefix.equals("primary")) {
        // A primary tree is anchored at the external storage directory path.
        prefixPath = Environment.getExternalStorageDirectory().getPath();
      } else if (prioritizePrimary) {
        prefixPath = "/" + prefix;
      } else {
        if (subfolders.isEmpty()) {
          // A volume-root tree with empty subfolders is anchored at "/" + the tree's display name.
          prefixPath = "/" + tree.getName();
        } else {
          // find prefix using uuid
          if (svFolders == null)
            svFolders = StorageVolumeManager.getVolumeList((StorageManager) BaseApplication.get().getSystemService(Context.STORAGE_SERVICE));

          // Finds the volume whose uuid equals the prefix and whose path contains the file; e.g.
          // volume "/storage/card1/" with path "/storage/card1/DCIM" gives uuidName "card1" and
          // prefixPath "/card1".
          String uuidName = null;
          for (StorageVolume sv : svFolders) {
            if (!prefix.equals(StorageVolumeManager.getUuidOf(sv)))
              continue;
            String volPath = StorageVolumeManager.getVolumePathOf(sv);
            if (volPath == null)
              continue;

            if (volPath.endsWith("/"))
              volPath = volPath.substring(0, volPath.length() - 1);
            if ((path + "/").startsWith(volPath + "/")) {
              uuidName = FileUtils2.getFileName(volPath);
              break;
            }
          }
          // With no mounted volume holding both this uuid and the path, the tree cannot cover the
          // file.
          if (uuidName == null)
            continue;
          prefixPath = "/" + uuidName;
        }
      }

      if (!subfolders.isEmpty()) {
        prefixPath = prefixPath + "/" + subfolders;
      }

      // indexOf rather than startsWith lets "/card1" match inside "/storage/card1/..."; e.g.
      // prefixPath "/storage/emulated/0/Android/data" and path
      // "/storage/emulated/0/Android/data/pkg/a.txt" give the relative part "/pkg/a.txt".
      int idx = (path + "/").indexOf(prefixPath + "/");
      if (idx >= 0) {
        return UriOps.createTreeDocumentFile(docId, path.substring(idx + prefixPath.length()));
      }
    }
    return null;
  }

  /**
   * Multiplies lastModified by size, or by child count for a directory, each plus one so a zero
   * field does not zero the product; e.g. lastModified 1000 with length 0 gives 1001, and a
   * missing document gives 0.
   */
  public static long computeFingerprint(DocumentFile df) {
    if (!df.exists()) {
      return 0;
    } else if (df.isDirectory()) {
      return (df.lastModified() + 1) * (df.listFiles().length + 1);
    } else {
      return (df.lastModified() + 1) * (df.length() + 1);
    }
  }

  /**
   * Through SAF the stream opens in "wt" mode, so existing content is truncated.
   */
  public static OutputStream openOutputStream(File f) throws IOException {
    SafStatus s = getFileSafStatus(f);
    if (s == SafStatus.NOT_PROTECTED) {
      return new FileOutputStream(f);
    } else if (s == SafStatus.CONVERSION_NEEDED) {
      DocumentFile result;

      if (f.exists()) {
        result = documentFileFromFile(f);
      } else {
        File parent = f.getParentFile();
        // No parent directories are created here; a missing parent is an error.
        if (parent == null || !parent.exists()) {
          throw new IOException("" + f);
        }
        DocumentFile parentDf = documentFileFromFile(parent);
        if (parentDf == null) {
          throw new IOException("" + f);
        }

        String name = f.getName();
        String mimeType = MimeTypes.getMimeTypeForUrl(name);
        result = parentDf.createFile(mimeType, name);
      }
      if (result == null) {
        throw new IOException("" + f);
      }
      OutputStream os = BaseApplication.get().getContentResolver().openOutputStream(result.getUri(), "wt");
      if (os != null) {
        return os;
      } else {
        throw new IOException("" + f);
      }
    } else {
      throw new IOException();
    }
  }

  /**
   * On API 23 and later, a file path whose volume root cannot be read and which is not internal
   * storage and is either an unknown volume or USB gets CONVERSION_NEEDED when a tree grant covers
   * it, else REQUEST_NEEDED; other unreadable roots get REQUEST_STORAGE_PERMISSION, and every
   * other case stays NOT_PROTECTED.
   */
  public static SafStatus getUriSafStatus(Uri uri) {
    SafStatus result = SafStatus.NOT_PROTECTED;
    String path = uri.getPath();
    if ("file".equals(uri.getScheme()) && !Debug.assertNot(path == null)) {
      int sdk = Build.VERSION.SDK_INT;
      if (sdk >= Build.VERSION_CODES.M) {
        String vPath = StorageVolumeManager.getVolumePath(path);
        if (vPath == null)
          return result;

        File rootFile = new File(vPath);
        if (rootFile.canRead()) {
          Debug.assertNot(false);
          Debug.assertNot(sdk >= Build.VERSION_CODES.R);
        } else if (!StorageVolumeManager.isInternalStorage(rootFile.getPath()) &&
            (!StorageVolumeManager.isKnownVolume(rootFile.getPath()) || StorageVolumeManager.getStorageTypeOfPath(rootFile.getPath()) == StorageType.USB)) {
          if (hasDocumentFile(uri)) {
            return SafStatus.CONVERSION_NEEDED;
          }
          return SafStatus.REQUEST_NEEDED;
        } else {
          result = SafStatus.REQUEST_STORAGE_PERMISSION;
        }
      }
    }
    return result;
  }

  /**
   * First decides whether a file path lacks write access, where a non-null path after that block
   * means it does, then maps that with the API level, permissions and tree grants to a status;
   * only READ_ONLY shows a dialog, and only when a requester is given.
   */
  @TargetApi(21)
  public static SafStatus resolveWriteStatus(Uri uri, @Nullable Activity requester) {
    String path = null;

    // a local path that is still set after this block lacks write access
    if ("file".equals(uri.getScheme())) {
      boolean lackSaf = false;
      path = uri.getPath();

      // The path counts as lacking access only when a storage permission is missing and the path
      // is outside app storage.
      if (!BaseApplication.hasMediaStoragePermission() || !BaseApplication.hasWriteStoragePermission()) {
        lackSaf = !FileUtils2.isInAppStorage(path);
      }

      int sdk = Build.VERSION.SDK_INT;
      if (!lackSaf) {
        path = null;
      } else if (sdk >= Build.VERSION_CODES.R && StorageVolumeManager.isInternalStorage(path)) {
        // internal storage on Android 11 and later keeps the path
      } else if (sdk < 23) {
        // before Android 6 a card is checked by creating a test file on it
        List<String> sdList = StorageVolumeManager.scanVolumes();
        Pair<String, String> pathLabelFound = null;
        // Matches a volume prefix only at a component boundary: for sd "/storage/card1", the path
        // "/storage/card1x/a" is skipped because the character after the prefix is 'x'.
        for (String sd : sdList) {
          int sdLen = sd.length();
          if ((!path.startsWith(sd))
              || ((sd.charAt(sdLen - 1) != '/') && (path.length() > sdLen) && (path.charAt(sdLen) != '/'))) {
            continue;
          }
          //card based storage found
          String label = StorageVolumeManager.getVolumeLabel(sd);
          pathLabelFound = new Pair<>(sd, label);
          break;
        }
        if (pathLabelFound != null) {
          boolean allowed;
          // The primary external storage directory is taken as writable without probing.
          if (!pathLabelFound.first.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            //found a card based storage to check
            File file = new File(pathLabelFound.first);
            // Tries ".cardWritable.tmp", then ".cardWritable(1).tmp", ".cardWritable(2).tmp" and
            // so on until a name is free.
            String appFolderPath = file.getPath() + File.separator + ".cardWritable.tmp";
            String target = appFolderPath;
            int uniqueSuffix = 0;
            File f;
            for (; ; ) {
              f = new File(target);
              if (!f.exists()) {
                break;
              }
              uniqueSuffix++;
              File parent = f.getParentFile();
              String name = FileUtils2.getBaseName(appFolderPath);
              String extension = FileUtils2.getDotExtension(appFolderPath);
              target = parent.getPath() + File.separator + name + "(" + uniqueSuffix + ")" + extension;
            }
            // Writable only when both creating and deleting the probe file succeed.
            allowed = false;
            try {
              allowed = f.createNewFile();
            } catch (IOException e) {
              // ignore
            }
            if (allowed) {
              allowed = f.delete();
            }
          } else {
            allowed = true;
          }
          if (!allowed) {
            // The path is replaced by the volume label, which the read-only dialog text shows.
            path = pathLabelFound.second;
          } else {
            path = null;
          }
        } else {
          path = null;
        }
      } else if (BaseApplication.hasWriteStoragePermission() && StorageVolumeManager.isInternalStorage(path)) {
        path = null;
      }
    }

    // Account URIs without write support, and every archive URI, go straight to READ_ONLY.
    if ("account".equals(uri.getScheme())) {
      if (UriOps.accountApi.writeSupported(uri)) {
        return SafStatus.NOT_PROTECTED;
      }
    } else if (!UriOps.isArchiveUri(uri)) {

      // write permission ...
      if (path == null) {
        return SafStatus.NOT_PROTECTED;
      }

      int sdk = Build.VERSION.SDK_INT;

      // This empty branch sends TV devices without the workaround to READ_ONLY.
      if (DeviceUtils.isTvMode() && !needsSafWorkaround) {
        // read-only on TV devices without the workaround
      } else if (sdk < Build.VERSION_CODES.M) {
        boolean allowed = hasDocumentFile(uri);
        return allowed ? SafStatus.CONVERSION_NEEDED : SafStatus.REQUEST_NEEDED;
      } else if (!BaseApplication.hasWriteStoragePermission()) {
        return SafStatus.REQUEST_STORAGE_PERMISSION;
      } else if (StorageVolumeManager.isInternalStorage(path) && sdk < Build.VERSION_CODES.R) {
        return SafStatus.NOT_PROTECTED;
      } else {
        boolean canWrite = hasDocumentFile(uri);
        if (canWrite) {
          if (Debug.assertNotWithData(false, uri)) {
            return SafStatus.NOT_PROTECTED;
          }
          return SafStatus.CONVERSION_NEEDED;
        } else if (needsSafWorkaround) {
          return SafStatus.NOT_PROTECTED;
        } else if (BaseApplication.isLegacyExternalStorage() && StorageVolumeManager.isInternalStorage(path)) {
          return SafStatus.NOT_PROTECTED;
        } else {
          return SafStatus.REQUEST_NEEDED;
        }
      }
    }

    Debug.assrt(true);

    // getFileSafStatus passes null, so the file operations here never show UI.
    if (requester != null) {
      String text;
      if (path != null) {
        text = BaseApplication.get().getString(R.string.kitkat_storage_limitation, path);
      } else {
        text = BaseApplication.get().getString(R.string.no_write_permissions_for_file_no_args);
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(requester)
          .setTitle(R.string.read_only_access)
          .setMessage(text)
          .setNegativeButton(R.string.close, null);

      DialogUtils.showDialog(builder.create());
    }

    return SafStatus.READ_ONLY;
  }

  /**
   * Always passes a null requester, so no dialog appears for READ_ONLY.
   */
  public static SafStatus getFileSafStatus(File f) {
    return resolveWriteStatus(Uri.fromFile(f), null);
  }

  /**
   * Creates only one level; through SAF it returns false when the directory already exists or its
   * parent has no tree grant.
   */
  public static boolean mkdir(File dir) {
    SafStatus s = getFileSafStatus(dir);
    if (s == SafStatus.NOT_PROTECTED) {
      return dir.mkdir();
    } else if (s == SafStatus.CONVERSION_NEEDED) {
      if (dir.exists()) {
        return false;
      }
      DocumentFile pdf = documentFileFromFile(dir.getParentFile());
      if (pdf == null) {
        return false;
      }
      return pdf.createDirectory(dir.getName()) != null;
    } else {
      return false;
    }
  }

  public static boolean rename(File f, String newName) {
    SafStatus s = getFileSafStatus(f);
    if (s == SafStatus.NOT_PROTECTED) {
      File parent = f.getParentFile();
      File target = new File(parent, newName);
      return f.renameTo(target);
    } else if (s == SafStatus.CONVERSION_NEEDED) {
      // Two separate lookups of the same file: fDF2 is the one renamed and fDF keeps the original
      // URI, so it can check afterwards that the source name is gone.
      DocumentFile fDF = documentFileFromFile(f);
      DocumentFile fDF2 = documentFileFromFile(f);
      if (fDF == null || fDF2 == null) {
        return false;
      }
      File targetFile = new File(f.getParentFile(), newName);
      // The target is resolved and the source fingerprint taken before renaming, so both can be
      // compared afterwards.
      DocumentFile tDF = documentFileFromFile(targetFile);
      if (tDF == null) {
        return false;
      }
      long fFP = computeFingerprint(fDF);
      // An existing target is deleted first; if it survives, the rename is abandoned.
      if (tDF.exists()) {
        tDF.delete();
        if (tDF.exists()) {
          return false;
        }
      }
      try {
        // Exceptions are reported and swallowed; the checks below decide the result.
        fDF2.renameTo(newName);
      } catch (Throwable e) {
        Debug.reportAssertCause(e);
      }
      if (fDF.exists()) {
        return false;
      }
      // Success needs the source gone and the target's fingerprint equal to the source's from
      // before the rename.
      return (fFP == computeFingerprint(tDF));
    } else {
      return false;
    }
  }

  /**
   * Always goes through DocumentFiles without checking status, recursing up to the first existing
   * ancestor; any level without a covering tree grant returns false.
   */
  public static boolean mkdirs(File f) {
    File parent = f.getParentFile();
    if (!parent.exists() && !mkdirs(parent)) {
      return false;
    }
    DocumentFile pdf = documentFileFromFile(parent);
    if (pdf == null) {
      return false;
    }
    return pdf.createDirectory(f.getName()) != null;
  }

  public static void writeString(File f, String text) throws IOException {
    // Goes through openOutputStream, so a SAF target is truncated first; the writer uses the
    // platform default charset and both streams close on exit.
    try (OutputStream os = openOutputStream(f);
         OutputStreamWriter osw = new OutputStreamWriter(os)) {
      osw.write(text);
    }
  }

  /**
   * True only for "file" URIs whose path lies under a persisted writable tree grant.
   */
  public static boolean hasDocumentFile(Uri uri) {
    return documentFileFromUri(uri) != null;
  }
}
