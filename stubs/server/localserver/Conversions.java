// Stands in for the maker's file converter: the conversions that the JDK can really do here
// (plain text, HTML, RTF and CSV to each other's formats where the JDK writes them, and images
// between the formats of javax.imageio). Any other pair gets an honest "unsupported" answer.
package localserver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Answers which formats a given format turns into and converts byte arrays between them, after ext
 * has reduced an extension, file name or content type to one lower-case extension (htm becomes
 * html, jpeg becomes jpg, tif becomes tiff). convert accepts only a pair that targets lists, sends
 * images through ImageIO to be decoded and re-encoded (drawn onto white first for jpg and bmp),
 * and reads all other input as UTF-8 text. HTML and RTF are parsed with the Swing editor kits down
 * to plain text, plain text becomes escaped HTML with <br> line breaks or RTF written by
 * RTFEditorKit, and CSV is split by a small quote-aware parser into an HTML table or space-padded
 * columns. thumbnail separately scales an image down to a JPEG no larger than the given size, and
 * gives null for data that is no readable image.
 */
final class Conversions {

    private static final List<String> IMAGES = Arrays.asList("png", "jpg", "jpeg", "bmp", "gif", "tif", "tiff");
    private static final List<String> IMAGE_OUT = Arrays.asList("png", "jpg", "bmp", "gif", "tiff");

    private Conversions() {
    }

    static boolean isImage(String contentType) {
        return contentType != null && (contentType.equals("image/jpeg") || contentType.equals("image/png")
                || contentType.equals("image/gif") || contentType.equals("image/bmp"));
    }

    /** The extension of a format given as an extension, a file name or a content type. */
    static String ext(String format) {
        if (format == null) {
            return "";
        }
        String f = format.toLowerCase(Locale.ROOT).trim();
        switch (f) {
            case "text/plain": return "txt";
            case "text/html": return "html";
            case "text/csv": return "csv";
            case "application/rtf": case "text/rtf": return "rtf";
            case "image/jpeg": return "jpg";
            case "image/png": return "png";
            case "image/gif": return "gif";
            case "image/bmp": return "bmp";
            case "image/tiff": return "tiff";
            default:
                f = f.substring(f.lastIndexOf('.') + 1);
                return f.equals("htm") ? "html" : f.equals("jpeg") ? "jpg" : f.equals("tif") ? "tiff" : f;
        }
    }

    /** The formats that a source format converts to here. */
    static List<String> targets(String source) {
        String s = ext(source);
        List<String> out = new ArrayList<>();
        switch (s) {
            case "txt": out.addAll(Arrays.asList("html", "rtf")); break;
            case "html": out.addAll(Arrays.asList("txt", "rtf")); break;
            case "rtf": out.addAll(Arrays.asList("txt", "html")); break;
            case "csv": out.addAll(Arrays.asList("html", "txt")); break;
            default:
                if (IMAGES.contains(s)) {
                    for (String t : IMAGE_OUT) {
                        if (!t.equals(s)) {
                            out.add(t);
                        }
                    }
                }
        }
        return out;
    }

    /** Converts data of format from into format to; throws IllegalArgumentException if this pair isn't done here. */
    static byte[] convert(byte[] data, String from, String to) throws IOException {
        String f = ext(from), t = ext(to);
        if (!targets(f).contains(t)) {
            throw new IllegalArgumentException("no conversion from " + f + " to " + t);
        }
        if (IMAGES.contains(f)) {
            return image(data, t);
        }
        String text = new String(data, StandardCharsets.UTF_8);
        try {
            switch (f + ">" + t) {
                case "txt>html": return html(escape(text).replace("\n", "<br>\n")).getBytes(StandardCharsets.UTF_8);
                case "csv>html": return html(table(text)).getBytes(StandardCharsets.UTF_8);
                case "csv>txt": return columns(text).getBytes(StandardCharsets.UTF_8);
                case "txt>rtf": return rtf(text);
                case "html>txt": return plain(new HTMLEditorKit(), text).getBytes(StandardCharsets.UTF_8);
                case "html>rtf": return rtf(plain(new HTMLEditorKit(), text));
                case "rtf>txt": return plain(new RTFEditorKit(), text).getBytes(StandardCharsets.UTF_8);
                case "rtf>html": return html(escape(plain(new RTFEditorKit(), text)).replace("\n", "<br>\n")).getBytes(StandardCharsets.UTF_8);
                default: throw new IllegalArgumentException("no conversion from " + f + " to " + t);
            }
        } catch (BadLocationException e) {
            throw new IOException(e);
        }
    }

    private static byte[] image(byte[] data, String to) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            throw new IOException("not a readable image");
        }
        if (to.equals("jpg") || to.equals("bmp")) {
            // these writers take no alpha channel
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(img, 0, 0, java.awt.Color.WHITE, null);
            g.dispose();
            img = rgb;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, to.equals("jpg") ? "jpeg" : to, out)) {
            throw new IOException("no writer for " + to);
        }
        return out.toByteArray();
    }

    /** A JPEG thumbnail at most size pixels wide or high, or null if data is no readable image. */
    static byte[] thumbnail(byte[] data, int size) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) {
            return null;
        }
        double scale = Math.min(1.0, (double) size / Math.max(img.getWidth(), img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(img, 0, 0, w, h, java.awt.Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpeg", out);
        return out.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String html(String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n" + body + "\n</body></html>\n";
    }

    private static List<List<String>> rows(String csv) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < csv.length() && csv.charAt(i + 1) == '\n') {
                    i++;
                }
                row.add(cell.toString());
                cell.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else {
                cell.append(c);
            }
        }
        if (cell.length() > 0 || !row.isEmpty()) {
            row.add(cell.toString());
            rows.add(row);
        }
        return rows;
    }

    private static String table(String csv) {
        StringBuilder b = new StringBuilder("<table border=\"1\">\n");
        for (List<String> row : rows(csv)) {
            b.append("<tr>");
            for (String cell : row) {
                b.append("<td>").append(escape(cell)).append("</td>");
            }
            b.append("</tr>\n");
        }
        return b.append("</table>").toString();
    }

    private static String columns(String csv) {
        List<List<String>> rows = rows(csv);
        List<Integer> widths = new ArrayList<>();
        for (List<String> row : rows) {
            for (int i = 0; i < row.size(); i++) {
                if (widths.size() <= i) {
                    widths.add(0);
                }
                widths.set(i, Math.max(widths.get(i), row.get(i).length()));
            }
        }
        StringBuilder b = new StringBuilder();
        for (List<String> row : rows) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < row.size(); i++) {
                line.append(String.format(Locale.ROOT, "%-" + Math.max(1, widths.get(i)) + "s", row.get(i)));
                if (i < row.size() - 1) {
                    line.append("  ");
                }
            }
            b.append(line.toString().replaceAll("\\s+$", "")).append('\n');
        }
        return b.toString();
    }

    private static String plain(javax.swing.text.EditorKit kit, String text) throws IOException, BadLocationException {
        Document doc = kit.createDefaultDocument();
        if (kit instanceof HTMLEditorKit) {
            doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        }
        if (kit instanceof RTFEditorKit) {
            kit.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)), doc, 0);
        } else {
            kit.read(new StringReader(text), doc, 0);
        }
        return doc.getText(0, doc.getLength()).trim() + "\n";
    }

    private static byte[] rtf(String text) throws IOException, BadLocationException {
        DefaultStyledDocument doc = new DefaultStyledDocument();
        doc.insertString(0, text, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RTFEditorKit().write(out, doc, 0, doc.getLength());
        return out.toByteArray();
    }
}
