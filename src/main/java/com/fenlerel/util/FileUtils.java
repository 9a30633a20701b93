/*
 * Static helpers for file names, extensions, icons, sizes and small file reads and copies. A name
 * is checked one character at a time while its UTF-8 byte length is counted. Extensions come from
 * getFileName followed by getFileExtNoDot, which getExtWithDot and getFileNameNoExt build on, and
 * the icon lookups work from that lowercase extension. Copying and reading go through
 * StreamUtils.copyStream and its per-thread buffer. The shared static state is a lazily built JSON
 * mapper, a Gson instance and a flag that getThumbsDir checks before it clears the old thumbnail
 * folder.
 */
package com.fenlerel.util;

import com.fenlerel.android.BaseApplication;
import app.actions.DispatchRunnable;

import app.support.SupportHelper;


import app.utils2.MimeTypes;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.gson.Gson;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.Component;
import app.concurrent.VoidTask;

import counter.CharCounter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FileUtils {

    /**
     * Built once, when the class loads, from the external storage root; a root of
     * /storage/emulated/0 gives /storage/emulated/0/Android.
     */
    public static final String externalAndroidPath = Environment.getExternalStorageDirectory().getPath() + "/Android";

    /**
     * Lowercase entries, including compound ones such as tar.gz, which getFileExtNoDot can return;
     * getFileIconRes looks its lowercased extension up here to pick the zip icon.
     */
    public static final Set<String> archiveExtensions = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("zip",
            "rar",
            "gz",
            "bz2",
            "tar",
            "tar.bz2",
            "tar.gz",
            "7z",
            "tgz",
            "tbz2",
            "xz",
            "txz",
            "tar.xz",
            "jar"
    )));

    /**
     * getFileExtNoDot checks these before the plain last-dot split, so a.tar.gz yields tar.gz
     * rather than gz; the leading dot is stripped when one is returned.
     */
    public static final String[] compoundExtensions = new String[]{
            ".tar.gz",
            ".tar.bz2",
            ".tar.xz",
    };

    // number of bytes the code point takes in UTF-8 (up to 6 bytes per code point)
    public static int utf8ByteLength(int ch) {
        //disallow negative values
        if (ch < 0)
            return 0;

        // Each bound is the largest value that fits 7, 11, 16, 21 and 26 payload bits; 'é' (233)
        // takes 2 bytes and U+1F600 takes 4. The 0 returned for negatives lets getFileNameError
        // count a low surrogate as nothing.
        if (ch <= 127)
            return 1;

        if (ch <= 2047)
            return 2;

        if (ch <= 65535)
            return 3;

        if (ch <= 2097151)
            return 4;

        if (ch <= 67108863)
            return 5;

        return 6;
    }

    // 0: valid, 1: forbidden character, 2: name longer than 255 bytes, 3: empty, "." or "..", or control character
    public static int getFileNameError(CharSequence name, CharCounter utf8ByteCounter) {
        int result = 0;
        if (utf8ByteCounter != null) {
            // Reset before the empty check, so a caller that reads count after the early return
            // sees 0 and not a stale value.
            utf8ByteCounter.count = 0;
        }

        if (TextUtils.isEmpty(name)) {
            return 3;
        }

        // Scanning runs from the end, so the low half of a surrogate pair is met before its high
        // half; the low half waits here until the high half arrives.
        int lastCh = 0;

        int ret = 0;

        int length = name.length();
        // For "." and ".." ret is set but the scan still runs, so the byte count is still
        // reported.
        if (!TextUtils.isEmpty(name) && name.charAt(0) == '.' && (length == 1 || length == 2 && name.charAt(1) == '.'))
            ret = 3;

        int byteCount = 0;

        // Walks from the last character to the first.
        while (length-- > 0) {
            int ch = name.charAt(length);

            if (ret == 0) {
                // These are the ASCII characters " * / : < \ | > ?; the control test below covers
                // C0 codes under 32 and the range 127 to 159.
                if (ch == 34 || ch == 42 || ch == 47 || ch == 58 || ch == 60 || ch == 92 || ch == 124 || ch == 62 || ch == 63)
                    ret = 1;
                else if (ch < 32 || 127 <= ch && ch < 160)
                    ret = 3;
            }

            // A low surrogate counts 0 bytes through the -1; the high surrogate before it then
            // forms the full code point. For "😀" (D83D DE00), DE00 adds 0 and D83D combines into
            // U+1F600, adding 4, for 4 in total. A high surrogate met before any low one counts as
            // 3 bytes.
            if (Character.isLowSurrogate((char) ch)) {
                lastCh = ch;
                ch = -1;
            } else if (Character.isHighSurrogate((char) ch) && lastCh != 0) {
                ch = Character.toCodePoint((char) ch, (char) lastCh);
            }

            byteCount += utf8ByteLength(ch);
        }

        // The count is stored even when the name is rejected, so a caller can show the byte length
        // together with the error.
        if (utf8ByteCounter != null) {
            utf8ByteCounter.count = byteCount;
        }

        // Character errors take precedence over length; 128 copies of 'é' give 256 bytes, so a
        // name that is otherwise valid returns 2.
        if (ret != 0) {
            result = ret;
        } else if (byteCount > 255) {
            result = 2;
        }

        return result;
    }

    /**
     * The nested finally closes the source even when closing the destination throws, and it also
     * closes the source when opening dst fails. The copy runs without an fsync.
     */
    public static void copyFile(@NonNull File src, @NonNull File dst) throws IOException {
        FileInputStream fromStream = null;
        FileOutputStream toStream = null;
        try {
            fromStream = new FileInputStream(src);
            toStream = new FileOutputStream(dst);
            StreamUtils.copyStream(fromStream, toStream, false);
        } finally {
            try {
                StreamUtils.closeStream(fromStream);
            } finally {
                StreamUtils.closeStream(toStream);
            }
        }
    }

    /**
     * Lowercased before matching: "/sdcard/Backup.TAR.GZ" gives "tar.gz", "notes.Txt" gives "txt",
     * and ".bashrc" or "README" give "".
     */
    @NonNull
    public static String getFileExtNoDot(@NonNull String path) {
        // 1. take the filename from the path
        String filename = getFileName(path).toLowerCase(Locale.ENGLISH);

        // 2. find the period
        int i = filename.lastIndexOf(".");

        //-1: no extension
        // 0: file with name starting with a dot
        if (i <= 0) {
            return "";
        }

        //check for compound extensions
        for (String currant : compoundExtensions) {
            if (filename.endsWith(currant)) {
                //substring one, because we cut the dot too
                return currant.substring(1);
            }
        }

        // 3. substring from period, without period
        return filename.substring(i + 1);
    }

    /**
     * Matching is case sensitive, so ext has to be lowercase. An unlisted extension returns 0,
     * which the caller must treat as having no icon.
     */
    public static int getDocumentIconRes(String ext) {
        boolean returnDefault = false;
        // Null or empty input takes the doc icon, and the short-circuit below keeps ext.equals
        // from running on null.
        if (TextUtils.isEmpty(ext))
            returnDefault = true;

        if (returnDefault || ext.equals("doc") || ext.equals("dot") || ext.equals("docx") || ext.equals("docm") ||
                ext.equals("dotx") || ext.equals("pages")) {
            return R.drawable.ic_details_doc;
        } else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("xlsm") || ext.equals("xlt") || ext.equals("xltx") ||
                ext.equals("ods") || ext.equals("ots") || ext.equals("csv") || ext.equals("numbers")) {
            return R.drawable.ic_details_xls;
        } else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("pptm") || ext.equals("pps") || ext.equals("ppsx") ||
                ext.equals("ppsm") || ext.equals("odp") || ext.equals("otp") || ext.equals("pot") || ext.equals("potx") || ext.equals("key")) {
            return R.drawable.ic_details_ppt;
        } else if (ext.equals("pdf")) {
            return R.drawable.ic_details_pdf;
        } else if (ext.equals("eml")) {
            return R.drawable.ic_details_email;
        } else if (ext.equals("zip")) {
            return R.drawable.ic_details_zip;
        }
        return 0;
    }

    /**
     * Stays null until the first getJsonMapper call, so other code should go through that method
     * rather than read the field.
     */
    public static ObjectMapper jsonMapper = null;

    /**
     * Synchronized, so concurrent first calls build and configure a single instance.
     */
    @NonNull
    public static synchronized ObjectMapper getJsonMapper() {
        if (jsonMapper != null) {
            return jsonMapper;
        }
        jsonMapper = new ObjectMapper();
        // Unknown JSON properties are ignored when reading, and output is indented when writing.
        jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        jsonMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        return jsonMapper;
    }

    public static final Gson gson = new Gson();

    /**
     * Null returns the generic icon. Exact extensions are checked before each Component family
     * set, so docx gets its own icon and any other Word extension falls back to the docx icon.
     * Archives and other known types come next, and the MIME family check comes last.
     */
    public static int getFileIconRes(String fileext) {
        if (fileext == null)
            return R.drawable.file_other_icon;

        fileext = fileext.toLowerCase(Locale.ENGLISH);

        if (fileext.equals("html")) {
            return R.drawable.file_html_icon;
        } else if (fileext.equals("xml")) {
            return R.drawable.file_html_icon;
        } else if (fileext.equals("rtf")) {
            return R.drawable.file_rtf_icon;
        } else if (fileext.equals("temp")) {
            return R.drawable.file_tmp_icon;
        } else if (fileext.equals("log")) {
            return R.drawable.file_log_icon;
        } else if (fileext.equals("properties")) {
            return R.drawable.file_log_icon;
        } else if (fileext.equals("txt")) {
            return R.drawable.file_txt_icon;
        } else if (fileext.equals("m3u") || fileext.equals("m3u8")) {
            return R.drawable.file_m3u_icon;
        } else if (fileext.equals("docx")) {
            return R.drawable.file_docx_icon;
        } else if (fileext.equals("doc")) {
            return R.drawable.file_doc_icon;
        } else if (fileext.equals("docm")) {
            return R.drawable.file_docm_icon;
        } else if (fileext.equals("dot")) {
            return R.drawable.file_dot_icon;
        } else if (fileext.equals("dotx")) {
            return R.drawable.file_dotx_icon;
        } else if (fileext.equals("odt")) {
            return R.drawable.file_odt_icon;
        } else if (fileext.equals("ott")) {
            return R.drawable.file_ott_icon;
        } else if (Component.Word.getExtensions().contains(fileext)) {
            return R.drawable.file_docx_icon;
        } else if (fileext.equals("pptx")) {
            return R.drawable.file_pptx_icon;
        } else if (fileext.equals("ppt")) {
            return R.drawable.file_ppt_icon;
        } else if (fileext.equals("pptm")) {
            return R.drawable.file_pptm_icon;
        } else if (fileext.equals("ppsm")) {
            return R.drawable.file_ppsm_icon;
        } else if (fileext.equals("pot")) {
            return R.drawable.file_pot_icon;
        } else if (fileext.equals("odp")) {
            return R.drawable.file_odp_icon;
        } else if (fileext.equals("potm")) {
            return R.drawable.file_potm_icon;
        } else if (fileext.equals("potx")) {
            return R.drawable.file_potx_icon;
        } else if (Component.PowerPoint.getExtensions().contains(fileext)) {
            return R.drawable.file_pptx_icon;
        } else if (fileext.equals("xlsx")) {
            return R.drawable.file_xlsx_icon;
        } else if (fileext.equals("xls")) {
            return R.drawable.file_xls_icon;
        } else if (fileext.equals("xlsm")) {
            return R.drawable.file_xlsm_icon;
        } else if (fileext.equals("csv")) {
            return R.drawable.file_csv_icon;
        } else if (fileext.equals("xltx")) {
            return R.drawable.file_xltx_icon;
        } else if (fileext.equals("xlt")) {
            return R.drawable.file_xlt_icon;
        } else if (fileext.equals("xltm")) {
            return R.drawable.file_xltm_icon;
        } else if (Component.Excel.getExtensions().contains(fileext)) {
            return R.drawable.file_xlsx_icon;
        } else if (Component.Pdf.getExtensions().contains(fileext)) {
            return R.drawable.file_pdf_icon;
        } else if (fileext.equals("eml")) {
            return R.drawable.file_eml_icon;
        } else if (archiveExtensions.contains(fileext)) {
            return R.drawable.file_zip_icon;
        } else if (fileext.equals("psd")) {
            return R.drawable.file_psd_icon;
        } else if (fileext.equals("eps")) {
            return R.drawable.file_eps_icon;
        } else if (fileext.equals("apk") || fileext.equals("xapk")) {
            return R.drawable.file_apk_icon;
        } else if (fileext.equals("epub")) {
            return R.drawable.file_epub_icon;
        } else if (fileext.equals("fb2") || fileext.equals("djv") || fileext.equals("djvu") || fileext.equals("mobi") || fileext.equals("azw") || fileext.equals("azw3") || fileext.equals("cbc") || fileext.equals("cbr") || fileext.equals("cbz") || fileext.equals("chm") || fileext.equals("lit") || fileext.equals("tcr") || fileext.equals("ai") || fileext.equals("pub")) {
            return R.drawable.file_fb2_icon;
        } else if (fileext.equals("pages")) {
            return R.drawable.file_pages_icon;
        } else if (fileext.equals("numbers")) {
            return R.drawable.file_numbers_icon;
        } else if (fileext.equals("key")) {
            return R.drawable.file_keynote_icon;
        }

        // check mime
        String mime = MimeTypes.getMimeType(fileext);

        if (mime.startsWith("audio/"))
            return R.drawable.file_audio_icon;
        else if (mime.startsWith("image/"))
            return R.drawable.file_image_icon;
        else if (mime.startsWith("video/"))
            return R.drawable.file_video_icon;
        else if (mime.startsWith("text/"))
            return R.drawable.file_txt_icon;

        return R.drawable.file_other_icon;
    }

    /**
     * Builds on the compound-aware extension, so "a.tar.gz" gives ".tar.gz"; null, empty and
     * extensionless names give "".
     */
    @NonNull
    public static String getExtWithDot(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String ext = FileUtils.getFileExtNoDot(name);
        if (ext.isEmpty()) {
            return "";
        }
        return '.' + ext;
    }

    /**
     * @param fullName path, uri or url
     * @return the last segment of the path, or an empty string if fullName is null
     */
    public static String getFileName(@NonNull String fullName) {
        if (Debug.wtf(fullName == null)) {
            return "";
        }
        if (fullName.endsWith("/")) {
            fullName = SupportHelper.trimmedSubstring(1, 0, fullName);
        }

        int slashIndex = fullName.lastIndexOf('/');
        if (slashIndex == -1) {
            return fullName;
        }
        return fullName.substring(slashIndex + 1);
    }

    /**
     * Strips the same compound-aware extension: for "dir/a.tar.gz" the name is "a.tar.gz" and ext
     * is ".tar.gz", so extIndex is 8 - 7 = 1 and the result is "a".
     */
    public static String getFileNameNoExt(final String sourceFileName) {
        String fileNameNoExt = FileUtils.getFileName(sourceFileName);
        String ext = FileUtils.getExtWithDot(fileNameNoExt);
        int extIndex = fileNameNoExt.length() - ext.length();
        // ext is the lowercased suffix and only its length is used here, so the base keeps its
        // original case; an empty ext leaves the whole name.
        if (extIndex != -1) {
            fileNameNoExt = fileNameNoExt.substring(0, extIndex);
        }
        return fileNameNoExt;
    }

    /**
     * A unit is chosen once the size reaches 90% of it: 943718.4 is 0.9 × 1024², 9.663676416E08 is
     * 0.9 × 1024³ and 9.895604649984E11 is 0.9 × 1024⁴. So 1,000,000 bytes at precision 2 shows as
     * 0.95 MB. Without addTbBreakpoint every larger size stays in GB.
     */
    public static String formatFileSize(long size, int precision, boolean addTbBreakpoint) {
        if (size < 0)
            return "";
        if (size < 1024)
            return BaseApplication.getStringWithArgs(R.string.file_size_template_b, size);

        double sizeValue = size;
        double divisor;
        int templateId;
        if (sizeValue < 943718.4) {
            divisor = 1024d;
            templateId = R.string.file_size_template_kb;
        } else if (sizeValue < 9.663676416E08) {
            divisor = 1048576d;
            templateId = R.string.file_size_template_mb;
        } else if (addTbBreakpoint && !(sizeValue < 9.895604649984E11)) {
            divisor = 1024d * 1024 * 1024 * 1024;
            templateId = R.string.file_size_template_tb;
        } else {
            divisor = 1024d * 1024 * 1024;
            templateId = R.string.file_size_template_gb;
        }

        String value;
        try {
            // Locale.ENGLISH keeps '.' as the decimal separator; 1536 bytes at precision 1 gives
            // "1.5" in the KB template. A negative precision builds an invalid pattern, which is
            // caught and returns "".
            value = String.format(Locale.ENGLISH, "%." + precision + "f", sizeValue / divisor);
        } catch (Throwable t) {
            return "";
        }

        return BaseApplication.getStringWithArgs(templateId, value);
    }

    /**
     * Upper bounds are inclusive, so exactly 5 MB gives "0-5 MB", and zero or a negative size
     * gives "error". The largest bound, 1000*1024*1024 = 1,048,576,000, still fits in an int.
     */
    public static String getSizeRangeLabel(long fileSize) {
        String ret = "";
        if (fileSize <= 0)
            ret = "error";
        else if (fileSize <= 5 * 1024 * 1024)
            ret = "0-5 MB";
        else if (fileSize <= 10 * 1024 * 1024)
            ret = "5-10 MB";
        else if (fileSize <= 20 * 1024 * 1024)
            ret = "10 - 20 MB";
        else if (fileSize <= 30 * 1024 * 1024)
            ret = "20 - 30 MB";
        else if (fileSize <= 40 * 1024 * 1024)
            ret = "30 - 40 MB";
        else if (fileSize <= 50 * 1024 * 1024)
            ret = "40 - 50 MB";
        else if (fileSize <= 100 * 1024 * 1024)
            ret = "50 - 100MB";
        else if (fileSize <= 200 * 1024 * 1024)
            ret = "100 - 200 MB";
        else if (fileSize <= 300 * 1024 * 1024)
            ret = "200 - 300 MB";
        else if (fileSize <= 400 * 1024 * 1024)
            ret = "300 - 400 MB";
        else if (fileSize <= 500 * 1024 * 1024)
            ret = "400 - 500 MB";
        else if (fileSize <= 1000 * 1024 * 1024)
            ret = "500 - 1000 MB";
        else
            ret = "1000+ MB";
        return ret;
    }

    public static boolean thumbsMigrated = false;

    /**
     * The flag is set before the check, so later calls skip the cleanup of the old thumbs/ folder,
     * which runs as a background task. The returned thumbsV2 File is only a path; this method does
     * not create it.
     */
    public static File getThumbsDir() {
        if (!thumbsMigrated) {
            thumbsMigrated = true;
            File oldThumbsDir = new File(BaseApplication.get().getFilesDir(), "thumbs/");
            if (oldThumbsDir.exists()) {
                VoidTask deleteAllTasks = new VoidTask(new DispatchRunnable(oldThumbsDir, 3));
                deleteAllTasks.start();
            }
        }

        return new File(BaseApplication.get().getFilesDir(), "thumbsV2/");
    }

    /**
     * Case sensitive, so callers must pass a lowercase extension.
     */
    public static boolean isIWorkExt(String ext) {
        return !TextUtils.isEmpty(ext) && ("pages".equals(ext) ||
                "numbers".equals(ext) ||
                "key".equals(ext));
    }

    public static boolean isInStorageDir(String folder) {
        // The app's internal data root is taken as the parent of a private "test" directory, which
        // getDir creates if it is missing.
        String thumbDir = BaseApplication.get().getDir("test", Context.MODE_PRIVATE).getParent();
        if (folder.startsWith(thumbDir)) {
            return true;
        }

        File disksDirs[] = BaseApplication.get().getExternalFilesDirs(null);
        // Volumes that are not available show up as null entries and are skipped. Matching is a
        // plain string prefix, not a comparison of path segments.
        for (File f : disksDirs) {
            if (f != null && folder.startsWith(f.getAbsolutePath()))
                return true;
        }

        return false;
    }

    public static String readFileToString(File file) throws IOException {
        try (InputStream fileStream = new FileInputStream(file)) {
            // The length only sizes the starting buffer, capped at 2,147,483 bytes; larger files
            // are still read in full as the buffer grows. The bytes are decoded with the platform
            // default charset.
            int size = (int) Math.min(2147483L, file.length());
            if (size < 0)
                size = 0;
            final ByteArrayOutputStream sw = new ByteArrayOutputStream(size);
            StreamUtils.copyStream(fileStream, sw, false);
            return sw.toString();
        }
    }

    /**
     * Removes leading and trailing slashes: "//a/b/" gives "a/b". Null, empty and all-slash input
     * give null.
     */
    public static final String trimSlashes(final String p) {
        if (p == null)
            return null;

        int l = p.length();
        int start = 0;
        int end = l;

        while (start < l && p.charAt(start) == '/')
            start++;

        // Bounded by start, so an all-slash string stops here and takes the null branch.
        while (start < end && p.charAt(end - 1) == '/')
            end--;

        return start < end ? p.substring(start, end) : null;
    }
}
