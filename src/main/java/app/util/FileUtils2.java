/*
 * Static helpers for file names and paths, extensions, size labels, icon and thumbnail resources,
 * and app storage locations. Extension handling is layered: getFileName isolates the last segment,
 * getExtension lowercases it and prefers the compound archive suffixes, and getDotExtension and
 * getBaseName build on that. getIconResForExtension maps an extension through explicit cases,
 * Component extension sets, ARCHIVE_EXTENSIONS and finally its MIME type. checkFileName validates
 * a name while counting its UTF-8 bytes with utf8Length. Shared state is a lazily built Jackson
 * mapper guarded by the class lock, a Gson instance, and a flag that limits the thumbnail-folder
 * check.
 */
package app.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import app.concurrent.VoidTask;
import app.util2.MimeTypes;
import app.util2.NameCheckResult;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.gson.Gson;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.Component;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Utility class for files.
 *
 */
public final class FileUtils2 {

    /**
     * Computed once when the class loads, from the external storage root plus "/Android".
     */
    public static final String androidDir = Environment.getExternalStorageDirectory().getPath() + "/Android";

    /**
     * Entries are lowercase and include multi-part suffixes such as "tar.gz", which match what
     * getExtension returns for compound names.
     */
    public static final Set<String> ARCHIVE_EXTENSIONS = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList("zip", "rar", "gz", "bz2", "tar",
                          "tar.bz2", "tar.gz", "7z", "tgz", "tbz2",
                          "xz", "txz", "tar.xz", "jar")));
    /**
     * The leading dot lets getExtension test these with endsWith on the lowercased name and then
     * drop the dot. They must stay lowercase to match.
     */
    public static final String[] COMPOUND_EXTENSIONS =
            { ".tar.gz", ".tar.bz2", ".tar.xz" };

    /**
     * Stays null until getJsonMapper2 first runs, so read it through that method.
     */
    public static ObjectMapper jsonMapper2 = null;
    public static Gson gson = new Gson();
    /**
     * Set by the first getThumbsDir call so later calls skip the old-folder check.
     */
    public static boolean thumbsMigrated = false;

    // 0: valid, 1: forbidden character, 2: longer than 255 UTF-8 bytes, 3: empty, "." / ".." or control character
    public static int checkFileName(CharSequence name, /*out*/NameCheckResult result) {
        // Reset first so a reused result never shows a stale count, even on the early return for
        // an empty name.
        if (result != null)
            result.length = 0;
        int resCode = 0;

        // Null or empty gives 3, with result.length left at 0.
        if (TextUtils.isEmpty(name))
            return 3;

        int len = name.length();
        // iterate backwards
        boolean onlyDots = (!TextUtils.isEmpty(name) && '.' == name.charAt(0));
        if (onlyDots) // begins with a dot
        {
            // A lone "." or ".." gets code 3 before the scan. Other dot-led names such as
            // ".nomedia" are checked normally.
            switch (len) {
                case 1: // is not a single dot
                    resCode = 3;
                    break;
                case 2: // is not a double dot
                    if ('.' == name.charAt(1))
                        resCode = 3;
                    break;
            }
        }

        int unicodeLength = 0;
        int cp;
        // Holds the last low surrogate seen, so the high surrogate before it in the string can be
        // joined into one code point.
        int cp1 = 0;
        // Walks from the end, so each low surrogate is met before its high surrogate.
        while (0 < len)
        {
            cp = name.charAt(--len);
            if (resCode == 0)
            {
                boolean allowed = ('\"' != cp);  // hex 22
                allowed &= ('*' != cp);  // hex 2A
                allowed &= ('/' != cp);
                allowed &= (':' != cp);  // hex 3A
                allowed &= ('<' != cp);
                allowed &= ('\\' != cp);
                allowed &= ('|' != cp);  // hex 7C
                allowed &= ('>' != cp);
                allowed &= ('?' != cp);  // hex 3F
                if (!allowed)
                    resCode = 1;
                else
                {
                    // Rejects C0 controls below 0x20 and the 0x7F-0x9F range with code 3.
                    // Characters from 0xA0 up, including surrogate halves, pass.
                    allowed &= (0x20 <= cp && (0x7F > cp || cp >= 0xA0));
                    if (!allowed)
                        resCode = 3;
                }
            }
            // A low surrogate counts 0 bytes (utf8Length of -1). When its high surrogate arrives,
            // the pair becomes one code point above 0xFFFF worth 4 bytes, so an emoji stored as
            // two chars adds 4, not 6.
            boolean ccw = Character.isLowSurrogate((char)cp);
            if (ccw)
            {
                cp1 = cp;
                cp = -1;
            }
            else
            {
                ccw = Character.isHighSurrogate((char)cp);
                if (ccw && cp1 != 0)
                    cp = Character.toCodePoint((char)cp,(char)cp1);
            }
            unicodeLength += FileUtils2.utf8Length(cp);
        }

        if (result != null)
            result.length = unicodeLength;

        // The length error only replaces a clean result. Example: 128 copies of "é" (2 bytes each)
        // total 256 bytes and give 2, while 127 copies total 254 and pass.
        if (resCode == 0 && unicodeLength > 255)
            resCode = 2;

        return resCode;
    }

    public static void copyFile(@NonNull File source, @NonNull File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        // The input opens before the output, so a missing source fails before the destination is
        // created or truncated.
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            IoUtils.copy(in, out);
        } finally {
            // Nested finally blocks close the output even if closing the input throws.
            try {
                IoUtils.closeIfNotNull(in);
            } finally {
                IoUtils.closeIfNotNull(out);
            }
        }
    }

    /**
     * Matches exact, case-sensitive extensions, so pass lowercase ones such as getExtension
     * returns. Null or empty is treated as "doc", and 0 means no matching drawable.
     */
    public static int getDocThumbnailRes(String ext) {
        if (TextUtils.isEmpty(ext))
            ext = "doc";

        if (ext.equals("doc") || ext.equals("dot") || ext.equals("docx") || ext.equals("docm") || ext.equals("dotx") || ext.equals("pages"))
            return R.drawable.doc_default_thumbnail;
        else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("xlsm") || ext.equals("xlt") || ext.equals("xltx") || ext.equals("ods") || ext.equals("ots") || ext.equals("csv") || ext.equals("numbers"))
            return R.drawable.xls_default_thumbnail;
        else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("pptm") || ext.equals("pps") || ext.equals("ppsx") || ext.equals("ppsm") || ext.equals("odp") || ext.equals("otp") ||
                ext.equals("pot") || ext.equals("potx") || ext.equals("key"))
            return R.drawable.ppt_default_thumbnail;
        else if (ext.equals("pdf"))
            return R.drawable.pdf_default_thumbnail;
        else if (ext.equals("eml"))
            return R.drawable.eml_default_thumbnail;
        else if(ext.equals("zip"))
            return R.drawable.zip_thumb_icon;
        else
            return 0;
    }

    /**
     * Synchronized on the class, so concurrent first calls share one mapper. The mapper ignores
     * unknown JSON properties on read and indents output on write.
     */
    @NonNull
    public static synchronized ObjectMapper getJsonMapper2() {
        if (jsonMapper2 != null)
            return jsonMapper2;

        jsonMapper2 = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .configure(SerializationFeature.INDENT_OUTPUT, true);
        return jsonMapper2;
    }


    public static int getIconResForExtension(String exten)
    {
        if(exten == null)
            return R.drawable.ic_mime_unknown;

        // Locale.ENGLISH keeps lowercasing independent of the device language, so "PDF" matches
        // under any locale.
        exten = exten.toLowerCase(Locale.ENGLISH);

        // Order matters: exact extensions come before each Component extension set, so a specific
        // icon such as the one for "pptm" wins over its family's generic one.
        if(exten.equals("html"))
            return R.drawable.ic_ext_html;
        else if(exten.equals("xml"))
            return R.drawable.ic_ext_html;
        else if(exten.equals("rtf"))
            return R.drawable.ic_ext_rtf;
        else if(exten.equals("temp"))
            return R.drawable.ic_ext_temp;
        else if(exten.equals("log"))
            return R.drawable.ic_ext_log;
        else if(exten.equals("properties"))
            return R.drawable.ic_ext_log;
        else if(exten.equals("txt"))
            return R.drawable.ic_ext_txt;
        else if(exten.equals("m3u") || exten.equals("m3u8"))
            return R.drawable.ic_ext_m3u;
        else if(exten.equals("docx"))
            return R.drawable.ic_ext_docx;
        else if(exten.equals("doc"))
            return R.drawable.ic_ext_doc;
        else if(exten.equals("docm")) // before Word.getExtensions()
            return R.drawable.ic_ext_docm;
        else if(exten.equals("dot"))
            return R.drawable.ic_ext_dot;
        else if(exten.equals("dotx"))
            return R.drawable.ic_ext_dotx;
        else if(exten.equals("odt"))
            return R.drawable.ic_ext_odt;
        else if(exten.equals("ott"))
            return R.drawable.ic_ext_ott;
        else if(Component.Word.getExtensions().contains(exten))
            return R.drawable.ic_ext_docx;

        else if(exten.equals("pptx"))
            return R.drawable.ic_ext_pptx;
        else if(exten.equals("ppt"))
            return R.drawable.ic_ext_ppt;
        else if(exten.equals("pptm"))
            return R.drawable.ic_ext_pptm;
        else if(exten.equals("ppsm"))
            return R.drawable.ic_ext_ppsm;
        else if(exten.equals("pot"))
            return R.drawable.ic_ext_pot;
        else if(exten.equals("odp"))
            return R.drawable.ic_ext_odp;
        else if(exten.equals("potm"))
            return R.drawable.ic_ext_potm;
        else if(exten.equals("potx"))
            return R.drawable.ic_ext_potx;
        else if(Component.PowerPoint.getExtensions().contains(exten))
            return R.drawable.ic_ext_pptx;

        else if(exten.equals("xlsx"))
            return R.drawable.ic_ext_xlsx;
        else if(exten.equals("xls"))
            return R.drawable.ic_ext_xls;
        else if(exten.equals("xlsm"))
            return R.drawable.ic_ext_xlsm;
        else if(exten.equals("csv"))
            return R.drawable.ic_ext_csv;
        else if(exten.equals("xltx"))
            return R.drawable.ic_ext_xltx;
        else if(exten.equals("xlt"))
            return R.drawable.ic_ext_xlt;
        else if(exten.equals("xltm"))
            return R.drawable.ic_ext_xltm;
        else if(Component.Excel.getExtensions().contains(exten))
            return R.drawable.ic_ext_xlsx;

        else if(Component.Pdf.getExtensions().contains(exten))
            return R.drawable.ic_ext_pdf;
        else if(exten.equals("eml"))
            return R.drawable.ic_ext_eml;
        else if(ARCHIVE_EXTENSIONS.contains(exten))
            return R.drawable.ic_mime_archive;
        else if(exten.equals("psd"))
            return R.drawable.ic_ext_psd;
        else if(exten.equals("eps"))
            return R.drawable.ic_ext_eps;
        else if(exten.equals("apk") || exten.equals("xapk"))
            return R.drawable.ic_ext_apk;
        else if (exten.equals("epub"))
            return R.drawable.ic_ext_epub;
        else if (exten.equals("fb2"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("djv"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("djvu"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("mobi"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("azw"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("azw3"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("cbc"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("cbr"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("cbz"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("chm"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("lit"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("tcr"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("ai"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("pub"))
            return R.drawable.ic_mime_ebook;
        else if (exten.equals("key"))
            return R.drawable.ic_ext_key;
        else if (exten.equals("pages"))
            return R.drawable.ic_ext_pages;
        else if (exten.equals("numbers"))
            return R.drawable.ic_ext_numbers;

        else
        {
            // Falls back to the MIME prefix that MimeTypes reports for the extension. Any other
            // type ends at the unknown icon below.
            String mime = MimeTypes.getMimeTypeOrDefault(exten);
            if (mime.startsWith("audio/"))
                return R.drawable.ic_mime_audio;
            else if (mime.startsWith("image/"))
                return R.drawable.ic_mime_image;
            else if (mime.startsWith("video/"))
                return R.drawable.ic_mime_video;
            else if (mime.startsWith("text/"))
                return R.drawable.ic_ext_txt;
        }

        return R.drawable.ic_mime_unknown;
    }

    /**
     * Get file extension from a file name or a path (it doesn't have to be an existing file)
     *
     * @param path The file
     * @return Extension without dot or "" if there is no extension (or the path is null)
     */
    @NonNull
    public static String getExtension(@NonNull String path) {

        // Only the last segment is searched, so a dot in a folder name is ignored: "/a.b/file"
        // gives "".
        path = FileUtils2.getFileName(path);
        path = path.toLowerCase(Locale.ENGLISH);

        // No dot, or only a leading one as in ".nomedia", means no extension.
        int idx = path.lastIndexOf(".");
        if (idx <= 0)
            return "";

        // Compound suffixes are checked before the last dot, so "Backup.TAR.GZ" gives "tar.gz"
        // rather than "gz".
        for (String compoundExt : COMPOUND_EXTENSIONS)
            if (path.endsWith(compoundExt))
                return compoundExt.substring(1);

        return path.substring(idx + 1);
    }

    @NonNull
    public static String getDotExtension(String path) {
        // Null or empty returns here instead of reaching getExtension, whose parameter is
        // non-null.
        if (TextUtils.isEmpty(path))
            return "";

        String ext = getExtension(path);
        if (ext.isEmpty()) {
            return "";
        }
        return ".".concat(ext);
    }

    public static String getFileName(@NonNull String path) {

        if (Debug.assertNot(path == null)) {
            return "";
        }

        // Only one trailing slash is removed: "a/b/" gives "b", while "a/b//" gives an empty name.
        if (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);

        int idx = path.lastIndexOf('/');
        if (idx == -1)
            return path;

        return path.substring(idx + 1);
    }

    public static String getBaseName(String path) {
        String filename = getFileName(path);
        String ext = getDotExtension(filename);

        // The extension is removed by length, so the base keeps its original case.
        // "/x/Report.TAR.GZ" loses ".tar.gz" (7 of 13 chars), leaving "Report".
        int i = filename.length() - ext.length();

        return (i == -1 ? filename : filename.substring(0, i));
    }

    public static String formatFileSize(long sizeInBytes, int n, boolean supportTB) {

        if (sizeInBytes < 0) {
            return "";
        }

        // Under 1 KiB the count is a whole number followed by a trailing space, and n is not used.
        if (sizeInBytes < 1024) {
            return sizeInBytes + "\u00a0" + BaseApplication.get().getString(R.string.file_size_b) + " ";
        }

        String suffix;
        float div;
        // Each unit takes over at 0.9 of its size. 943718 bytes shows as 921.6 KB with n = 1,
        // while 1,000,000 bytes shows as 1.0 MB.
        if (sizeInBytes < 0.9 * 1024 * 1024) {
            div = 1024;
            suffix = BaseApplication.get().getString(R.string.file_size_kb);
        } else if (sizeInBytes < 0.90 * 1024 * 1024 * 1024) {
            div = 1024 * 1024;
            suffix = BaseApplication.get().getString(R.string.file_size_mb);
        } else if (!supportTB || sizeInBytes < 0.90 * 1024L * 1024 * 1024 * 1024) {
            div = 1024 * 1024 * 1024;
            suffix = BaseApplication.get().getString(R.string.file_size_gb);
        } else {
            div = 1024L * 1024 * 1024 * 1024;
            suffix = BaseApplication.get().getString(R.string.file_size_tb);
        }

        try {
            // n sets the decimal places. String.format uses the default locale, so the separator
            // may be a comma. A no-break space joins the number and the unit, and formatting
            // failures give "".
            return String.format("%." + n + "f\u00a0%s", sizeInBytes / div, suffix);
        } catch (Throwable ignore) {
            return "";
        }
    }

    public static File getThumbsDir() {
        // Only on the first call: if the old "thumbs/" folder exists, a VoidTask built with it is
        // started. The returned "thumbsV2/" directory is not created here.
        if (!thumbsMigrated) {
            thumbsMigrated = true;
            File oldThumbDir = new File(BaseApplication.get().getFilesDir(), "thumbs/");
            if (oldThumbDir.exists())
                new VoidTask(
                        new androidx.core.widget.a_2(oldThumbDir, 11)
                ).start();
        }
        return new File(BaseApplication.get().getFilesDir(), "thumbsV2/");
    }

    // search all possible fs for one internal to our App
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isInAppStorage(String filepath) {
        // getDir creates the private "test" directory if it is missing. Only its parent, the app's
        // data folder, serves as the prefix.
        if (filepath.startsWith(BaseApplication.get().getDir("test", Context.MODE_PRIVATE).getParent()))
            return true;

        // Checks the app-specific folder on each external volume. Entries can be null for volumes
        // that are not available.
        for (File f : BaseApplication.get().getExternalFilesDirs(null)) {
            if (f != null && filepath.startsWith(f.getAbsolutePath()))
                return true;
        }

        return false;
    }

    // Read the entire content of a file and return it as a String
    public static String readFileAsString(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The file size is only an initial buffer hint, capped and floored at zero. The buffer
            // still grows to fit everything read.
            int length = (int) Math.min(2147483L, file.length());
            if (length < 0) length = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream(length);
            IoUtils.copy(in, out);
            // Decodes with the platform default charset.
            return out.toString();
        }
    }

    /**
     * Unlike getFileName, null returns null and a trailing slash is not stripped.
     */
    public static String getLastPathSegment(@Nullable String uri) {
		if (uri == null)
			return null;

        final int index = uri.lastIndexOf('/');
        return Debug.assertNot(index > -1) ? uri.substring(index + 1) : uri;
    }

    // strips leading and trailing slashes, null if nothing is left
    public static final String trimSlashes(String string) {
        // Example: "//a/b//" gives "a/b", while "///" and "" give null.
        if (string == null)
            return null;
        int len = string.length();
        int st = 0;
        char[] val = string.toCharArray();

        while ((st < len) && (val[st] == '/')) {
            st++;
        }
        while ((st < len) && (val[len - 1] == '/')) {
            len--;
        }
        return (st < len) ? string.substring(st, len) : null;
    }

    /**
     * Follows the original UTF-8 ranges up to 6 bytes, and a negative value counts 0, which
     * checkFileName uses for low surrogates. Values from chars or surrogate pairs stay at or below
     * 0x10FFFF, so only 1 to 4 occur there.
     */
    public static int utf8Length(int c) {
        if (c < 0)
            return 0;
        else if (c <= 0x0000007F)
            return 1;
        else if (c <= 0x000007FF)
            return 2;
        else if (c <= 0x0000FFFF)
            return 3;
        else if (c <= 0x001FFFFF)
            return 4;
        else if (c <= 0x03FFFFFF)
            return 5;
        else
            return 6;

    }

    /**
     * Returns the external files directory for the app
     */
    @RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public static File getAppExternalFilesDir() {
        // Can return null when shared storage is unavailable.
        return BaseApplication.get().getExternalFilesDir(null);
    }

    /**
     * One decimal place and no TB unit.
     */
    public static String formatFileSizeShort(long sizeInBytes) {
        return formatFileSize(sizeInBytes, 1, false);
    }

    /**
     * Upper bounds are inclusive: exactly 5 * 1024 * 1024 bytes gives "0-5 MB" and one byte more
     * gives "5-10 MB". Zero or negative gives "error".
     */
    public static String getSizeRangeLabel(long sizeInBytes){
        if (sizeInBytes <= 0) return "error";
        if (sizeInBytes <= (5 * 1024 * 1024)) return "0-5 MB";
        if (sizeInBytes <= (10 * 1024 * 1024)) return "5-10 MB";
        if (sizeInBytes <= (20 * 1024 * 1024)) return "10 - 20 MB";
        if (sizeInBytes <= (30 * 1024 * 1024)) return "20 - 30 MB";
        if (sizeInBytes <= (40 * 1024 * 1024)) return "30 - 40 MB";
        if (sizeInBytes <= (50 * 1024 * 1024)) return "40 - 50 MB";
        if (sizeInBytes <= (100 * 1024 * 1024)) return "50 - 100MB";
        if (sizeInBytes <= (200 * 1024 * 1024)) return "100 - 200 MB";
        if (sizeInBytes <= (300 * 1024 * 1024)) return "200 - 300 MB";
        if (sizeInBytes <= (400 * 1024 * 1024)) return "300 - 400 MB";
        if (sizeInBytes <= (500 * 1024 * 1024)) return "400 - 500 MB";
        if (sizeInBytes <= (1000 * 1024 * 1024)) return "500 - 1000 MB";
        return "1000+ MB";
    }

    /**
     * Exact, case-sensitive match, and null or empty gives false.
     */
    public static boolean isAppleIworkExtension(String ext) {
        return !TextUtils.isEmpty(ext) &&
                ("pages".equals(ext) || "numbers".equals(ext) || "key".equals(ext));
    }

}
