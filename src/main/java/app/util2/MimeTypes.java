/*
 * Two hand-filled lookup tables translate between MIME types and file extensions; both are built
 * in static initializers when the class is first used. Extension-to-type lookups normalize the
 * input, consult the local table first and fall back to the platform MimeTypeMap.
 * Type-to-extension lookups use only the local table and match exactly. getMimeTypeOrDefault and
 * getMimeTypeForUrl add a generic binary fallback on top, the latter taking the extension from a
 * URL through FileUtils2. The two tables are filled separately, so a round trip need not return to
 * the starting value.
 */
package app.util2;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.FileUtils2;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public final class MimeTypes {
    /**
     * Maps many alias types onto one extension, so several keys share a value; for example, eight
     * spellings of Word all yield doc. HashMap keys are case-sensitive, which is why mixed-case
     * and lower-case spellings such as macroEnabled.12 and macroenabled.12 are both listed. A type
     * that differs from every key only in letter case finds nothing.
     */
    public static final HashMap<String, String> mimeToExtension = new HashMap<>();

    static {
        mimeToExtension.put("application/zip", "zip");
        mimeToExtension.put("application/rar", "rar");
        mimeToExtension.put("application/x-rar", "rar");
        mimeToExtension.put("application/x-rar-compressed", "rar");
        mimeToExtension.put("application/x-zip", "zip");
        mimeToExtension.put("application/x-zip-compressed", "zip");
        mimeToExtension.put("application/x-compress", "zip");
        mimeToExtension.put("application/x-compressed", "zip");
        mimeToExtension.put("application/msword", "doc");
        mimeToExtension.put("application/doc", "doc");
        mimeToExtension.put("application/vnd.msword", "doc");
        mimeToExtension.put("application/vnd.ms-word", "doc");
        mimeToExtension.put("application/winword", "doc");
        mimeToExtension.put("application/word", "doc");
        mimeToExtension.put("application/x-msw6", "doc");
        mimeToExtension.put("application/x-msword", "doc");
        mimeToExtension.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        mimeToExtension.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", "dotx");
        mimeToExtension.put("application/vnd.ms-word.document.macroenabled", "docm");
        mimeToExtension.put("application/vnd.ms-word.document.macroEnabled.12", "docm");
        mimeToExtension.put("application/vnd.ms-word.document.macroenabled.12", "docm");
        mimeToExtension.put("application/rtf", "rtf");
        mimeToExtension.put("text/rtf", "rtf");
        mimeToExtension.put("appl/text", "txt");
        mimeToExtension.put("text/plain", "txt");
        mimeToExtension.put("application/msexcel", "xls");
        mimeToExtension.put("application/x-msexcel", "xls");
        mimeToExtension.put("application/x-ms-excel", "xls");
        mimeToExtension.put("application/vnd.ms-excel", "xls");
        mimeToExtension.put("application/x-excel", "xls");
        mimeToExtension.put("application/x-dos_ms_excel", "xls");
        mimeToExtension.put("application/xls", "xls");
        mimeToExtension.put("application/x-xls", "xls");
        mimeToExtension.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        mimeToExtension.put("application/vnd.ms-excel.sheet.macroEnabled.12", "xlsm");
        mimeToExtension.put("application/vnd.ms-excel.sheet.macroenabled.12", "xlsm");
        mimeToExtension.put("application/vnd.ms-excel.sheet.macroenabled", "xlsm");
        mimeToExtension.put("application/vnd.ms-excel.template.macroEnabled.12", "xltm");
        mimeToExtension.put("application/vnd.ms-excel.template.macroenabled.12", "xltm");
        mimeToExtension.put("application/vnd.ms-excel.template.macroenabled", "xltm");
        mimeToExtension.put("text/csv", "csv");
        mimeToExtension.put("application/pdf", "pdf");
        mimeToExtension.put("application/vnd.ms-powerpoint", "ppt");
        mimeToExtension.put("application/mspowerpoint", "ppt");
        mimeToExtension.put("application/ms-powerpoint", "ppt");
        mimeToExtension.put("application/mspowerpnt", "ppt");
        mimeToExtension.put("application/vnd-mspowerpoint", "ppt");
        mimeToExtension.put("application/powerpoint", "ppt");
        mimeToExtension.put("application/x-powerpoint", "ppt");
        mimeToExtension.put("application/x-mspowerpoint", "ppt");
        mimeToExtension.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        mimeToExtension.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "ppsx");
        mimeToExtension.put("application/vnd.openxmlformats-officedocument.presentationml.template", "potx");
        mimeToExtension.put("application/vnd.ms-powerpoint.presentation.macroEnabled.12", "pptm");
        mimeToExtension.put("application/vnd.ms-powerpoint.presentation.macroenabled.12", "pptm");
        mimeToExtension.put("application/vnd.ms-powerpoint.slideshow.macroEnabled.12", "ppsm");
        mimeToExtension.put("application/vnd.ms-powerpoint.slideshow.macroenabled.12", "ppsm");
        mimeToExtension.put("application/vnd.ms-powerpoint.presentation.macroenabled", "pptm");
        mimeToExtension.put("application/vnd.ms-powerpoint.slideshow.macroenabled", "ppsm");
        mimeToExtension.put("text/x-log", "log");
        mimeToExtension.put("message/rfc822", "eml");
        mimeToExtension.put("audio/x-matroska", "mka");
        mimeToExtension.put("video/x-matroska", "mkv");
        mimeToExtension.put("video/x-matroska-3d", "mk3d");
        mimeToExtension.put("application/epub+zip", "epub");
        // Both adept spellings give acsm, while in the other direction acsm resolves only to the
        // +xml variant.
        mimeToExtension.put("application/vnd.adobe.adept", "acsm");
        mimeToExtension.put("application/vnd.adobe.adept+xml", "acsm");
        mimeToExtension.put("application/vnd.oasis.opendocument.text", "odt");
        mimeToExtension.put("application/vnd.oasis.opendocument.text-template", "ott");
        mimeToExtension.put("application/vnd.oasis.opendocument.presentation", "odp");
        mimeToExtension.put("application/vnd.oasis.opendocument.presentation-template", "otp");
        mimeToExtension.put("application/vnd.oasis.opendocument.spreadsheet", "ods");
        mimeToExtension.put("application/vnd.oasis.opendocument.spreadsheet-template", "ots");
        mimeToExtension.put("audio/aac", "aac");
        mimeToExtension.put("audio/ogg", "ogg");
        mimeToExtension.put("audio/opus", "opus");
        mimeToExtension.put("audio/qcelp", "qcp");
        mimeToExtension.put("application/ogg", "ogg");
        mimeToExtension.put("audio/flac", "flac");
        mimeToExtension.put("audio/x-flac", "flac");
        mimeToExtension.put("video/webm", "webm");
        mimeToExtension.put("video/ismv", "ismv");
        mimeToExtension.put("video/mp2t", "ts");
        mimeToExtension.put("audio/dsf", "dsf");
        mimeToExtension.put("audio/dff", "dff");
        // Both audio/dsf and audio/dsd give dsf. In extensionToMime, dsf and dff both map to
        // audio/dsd, so converting a dff file's type back gives dsf.
        mimeToExtension.put("audio/dsd", "dsf");
        // image/jpeg gives jpeg, not jpg, and extensionToMime has a jpeg key but no jpg key, so
        // jpg is resolved only through the system MimeTypeMap.
        mimeToExtension.put("image/jpeg", "jpeg");
        mimeToExtension.put("image/png", "png");
        mimeToExtension.put("image/x-wmf", "wmf");
        mimeToExtension.put("image/wmf", "wmf");
        mimeToExtension.put("application/wmf", "wmf");
        mimeToExtension.put("application/x-wmf", "wmf");
        mimeToExtension.put("image/x-emf", "emf");
        mimeToExtension.put("application/emf", "emf");
        mimeToExtension.put("application/x-emf", "emf");
        mimeToExtension.put("image/pict", "pict");
        // The two pict spellings give different extensions, pict and pct, matching the
        // extensionToMime entries for those extensions. The pic extension also maps to image/pict,
        // so it comes back as pict.
        mimeToExtension.put("image/x-pict", "pct");
        mimeToExtension.put("image/bmp", "bmp");
        mimeToExtension.put("image/gif", "gif");
        mimeToExtension.put("application/vnd.oma.drm.message", "fl");
        mimeToExtension.put("text/xml", "xml");
        mimeToExtension.put("text/html", "html");
        mimeToExtension.put("application/vnd.android.package-archive", "apk");
        mimeToExtension.put("application/vnd.ms-officetheme", "thmx");
        mimeToExtension.put("application/x-fictionbook+xml", "fb2");
        mimeToExtension.put("application/djvu", "djvu");
        mimeToExtension.put("application/x-mobipocket-ebook", "mobi");
        mimeToExtension.put("application/vnd.apple.pages", "pages");
        mimeToExtension.put("application/x-iwork-pages-sffpages", "pages");
        mimeToExtension.put("application/vnd.apple.numbers", "numbers");
        mimeToExtension.put("application/x-iwork-numbers-sffnumbers", "numbers");
        mimeToExtension.put("application/x-iwork-keynote-sffkey", "key");
        mimeToExtension.put("application/vnd.apple.keynote", "key");
        // Three types map to key. Going the other way, extensionToMime sends key only to the iWork
        // keynote type.
        mimeToExtension.put("application/pgp-keys", "key");
        mimeToExtension.put("application/vnd.amazon.ebook", "azw");
        mimeToExtension.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", "xltx");
    }

    /**
     * Keys are bare lower-case extensions without a leading dot, because getMimeTypeForExtension
     * strips one dot and lower-cases its input before the lookup; an upper-case key here could
     * never be matched. Each extension has exactly one type chosen from the aliases in
     * mimeToExtension. For example, docm gives application/vnd.ms-word.document.macroenabled,
     * which maps back to docm.
     */
    public static final HashMap<String, String> extensionToMime = new HashMap<>();

    static {
        extensionToMime.put("zip", "application/zip");
        extensionToMime.put("rar", "application/rar");
        extensionToMime.put("doc", "application/msword");
        extensionToMime.put("dot", "application/msword");
        extensionToMime.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        extensionToMime.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        extensionToMime.put("docm", "application/vnd.ms-word.document.macroenabled");
        extensionToMime.put("rtf", "text/rtf");
        extensionToMime.put("txt", "text/plain");
        extensionToMime.put("xls", "application/vnd.ms-excel");
        extensionToMime.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        extensionToMime.put("xlsm", "application/vnd.ms-excel.sheet.macroenabled");
        extensionToMime.put("xltm", "application/vnd.ms-excel.template.macroenabled");
        extensionToMime.put("csv", "text/csv");
        extensionToMime.put("pdf", "application/pdf");
        extensionToMime.put("ppt", "application/vnd.ms-powerpoint");
        extensionToMime.put("pps", "application/vnd.ms-powerpoint");
        extensionToMime.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        extensionToMime.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        extensionToMime.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        extensionToMime.put("pptm", "application/vnd.ms-powerpoint.presentation.macroenabled");
        extensionToMime.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroenabled");
        extensionToMime.put("log", "text/x-log");
        extensionToMime.put("eml", "message/rfc822");
        extensionToMime.put("mk3d", "video/x-matroska-3d");
        extensionToMime.put("mkv", "video/x-matroska");
        extensionToMime.put("mka", "audio/x-matroska");
        extensionToMime.put("epub", "application/epub+zip");
        extensionToMime.put("acsm", "application/vnd.adobe.adept+xml");
        extensionToMime.put("xlt", "application/vnd.ms-excel");
        extensionToMime.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        extensionToMime.put("pot", "application/vnd.ms-powerpoint");
        extensionToMime.put("odt", "application/vnd.oasis.opendocument.text");
        extensionToMime.put("ott", "application/vnd.oasis.opendocument.text-template");
        extensionToMime.put("odp", "application/vnd.oasis.opendocument.presentation");
        extensionToMime.put("otp", "application/vnd.oasis.opendocument.presentation-template");
        extensionToMime.put("ods", "application/vnd.oasis.opendocument.spreadsheet");
        extensionToMime.put("ots", "application/vnd.oasis.opendocument.spreadsheet-template");
        // Music and video
        extensionToMime.put("aac", "audio/aac");
        extensionToMime.put("ogg", "audio/ogg");
        // opus maps to audio/ogg, not audio/opus, so opus goes to audio/ogg and then to ogg
        // through getExtensionForMimeType, never back to opus.
        extensionToMime.put("opus", "audio/ogg");
        extensionToMime.put("qcp", "audio/qcelp");
        extensionToMime.put("flac", "audio/x-flac");
        extensionToMime.put("webm", "video/webm");
        extensionToMime.put("ismv", "video/ismv");
        extensionToMime.put("ts", "video/mp2t");
        extensionToMime.put("dsf", "audio/dsd");
        extensionToMime.put("dff", "audio/dsd");
        // Other formats
        extensionToMime.put("xml", "text/xml");
        extensionToMime.put("html", "text/html");
        extensionToMime.put("fl", "application/vnd.oma.drm.message");
        // Images
        extensionToMime.put("jpeg", "image/jpeg");
        extensionToMime.put("png", "image/png");
        extensionToMime.put("wmf", "image/x-wmf");
        extensionToMime.put("emf", "image/x-emf");
        extensionToMime.put("pic", "image/pict");
        extensionToMime.put("pict", "image/pict");
        extensionToMime.put("pct", "image/x-pict");
        extensionToMime.put("bmp", "image/bmp");
        extensionToMime.put("dib", "image/bmp");
        extensionToMime.put("gif", "image/gif");
        // properties is served as text/plain, which mimeToExtension turns into txt; dib likewise
        // comes back as bmp.
        extensionToMime.put("properties", "text/plain");
        extensionToMime.put("apk", "application/vnd.android.package-archive");
        extensionToMime.put("fb2", "application/x-fictionbook+xml");
        extensionToMime.put("thmx", "application/vnd.ms-officetheme");
        extensionToMime.put("djv", "application/djvu");
        extensionToMime.put("djvu", "application/djvu");
        extensionToMime.put("mobi", "application/x-mobipocket-ebook");
        // Apple iWork formats
        extensionToMime.put("pages", "application/x-iwork-pages-sffpages");
        extensionToMime.put("numbers", "application/x-iwork-numbers-sffnumbers");
        extensionToMime.put("key", "application/x-iwork-keynote-sffkey");
        // Amazon Kindle
        extensionToMime.put("azw", "application/vnd.amazon.ebook");
        // Keys containing a dot, like tar.gz, match only when the caller passes the whole compound
        // extension. None of the types in this final group has an entry in mimeToExtension, so
        // getExtensionForMimeType returns an empty string for them.
        extensionToMime.put("tar.gz", "application/x-gtar");
        extensionToMime.put("tbz2", "application/x-bzip2");
        extensionToMime.put("tar.bz2", "application/x-bzip2");
        extensionToMime.put("7z", "application/x-7z-compressed");
        extensionToMime.put("jar", "application/java-archive");
        extensionToMime.put("ac3", "audio/ac3");
        extensionToMime.put("ico", "image/x-icon");
        extensionToMime.put("psd", "image/vnd.adobe.photoshop");
        extensionToMime.put("flv", "video/x-flv");
    }

    /**
     * Returns null for a null or empty extension, and also when neither the table nor the system
     * knows it; getMimeTypeOrDefault covers that case. Example: ".PDF" loses its dot, becomes pdf
     * and yields application/pdf from the local table.
     */
    public static String getMimeTypeForExtension(String extension) {
        String mimeType = null;

        if (extension != null && extension.length() > 0) {
            // Strip the extension of the dot if present
            int extensionLength = extension.length();
            // Only one leading dot is removed, so "..pdf" is looked up as ".pdf", which is not a
            // key. A lone "." becomes the empty string here.
            if (extension.charAt(0) == '.') {
                extension = extension.substring(1, extensionLength);
            }
            // Always transform to lower case
            extension = extension.toLowerCase(Locale.ENGLISH);

            // See if the mime type exists in this table
            mimeType = extensionToMime.get(extension);
            if (mimeType == null) {
                // Check if the system can handle this extension
                final MimeTypeMap mimemap = MimeTypeMap.getSingleton();
                mimeType = mimemap.getMimeTypeFromExtension(extension);
                if (mimeType != null) {
                    // The system answer is lower-cased too, and the table's values are already all
                    // lower-case, so the result is lower-case whichever source supplied it.
                    mimeType = mimeType.toLowerCase(Locale.ENGLISH);
                }
            }
        }

        return mimeType;
    }

    /**
     * Exact, case-sensitive lookup with no trimming or parameter stripping: "text/plain" gives
     * txt, but "text/plain; charset=utf-8" or "Text/Plain" give an empty string. Never returns
     * null, so an unknown or null type yields "" instead.
     */
    public static String getExtensionForMimeType(String type) {
        if (type == null)
            return "";

        final String ext = mimeToExtension.get(type);
        return ext == null ? "" : ext;
    }

    /**
     * Falls back to application/octet-stream when getMimeTypeForExtension returns null. That
     * covers null and empty input as well as extensions unknown to both the table and the system
     * map, so the result is never null.
     */
    @NonNull
    public static String getMimeTypeOrDefault(@Nullable final String extension) {
        final String type = getMimeTypeForExtension(extension);
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Whatever FileUtils2.getExtension returns is normalized and looked up as above. The
     * octet-stream fallback keeps the result non-null.
     */
    @NonNull
    public static String getMimeTypeForUrl(final String url) {
        return MimeTypes.getMimeTypeOrDefault(FileUtils2.getExtension(url));
    }
}
