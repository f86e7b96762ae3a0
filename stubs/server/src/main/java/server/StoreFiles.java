/*
 * Part of the replacement server (stubs/server): the bookstore's files. A book's file is built at
 * request time from its catalogue entry (title, author, chapters): a UTF-8 TXT, or an EPUB (a zip
 * with mimetype, META-INF/container.xml, an OPF package, an NCX table of contents and one XHTML
 * page per chapter). Also the protocol's DES/CBC URL encoding that the app's download tasks undo
 * (app.cloud.CodeKey), keyed by the same setting the app reads, docincore.descode.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StoreFiles {

    /** The book as plain text: title, author, then each chapter's title and text. */
    static byte[] txt(JSONObject book) {
        StringBuilder text = new StringBuilder(book.optString("title")).append('\n')
                .append(book.optString("author")).append("\n\n");
        JSONArray chapters = book.optJSONArray("chapters");
        for (int i = 0; chapters != null && i < chapters.length(); i++) {
            JSONObject chapter = chapters.optJSONObject(i);
            text.append(chapter.optString("title")).append("\n\n").append(chapter.optString("text")).append("\n\n");
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    static byte[] epub(JSONObject book) throws IOException {
        String id = "book-" + book.optString("book_id");
        String title = xml(book.optString("title"));
        JSONArray chapters = book.optJSONArray("chapters");
        int count = chapters == null ? 0 : chapters.length();
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder navPoints = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The mimetype comes first and is stored uncompressed, as the EPUB container wants.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            for (int i = 0; i < count; i++) {
                JSONObject chapter = chapters.optJSONObject(i);
                String name = "chapter" + (i + 1);
                String chapterTitle = xml(chapter.optString("title"));
                StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + chapterTitle
                        + "</title></head><body><h2>" + chapterTitle + "</h2>");
                for (String paragraph : chapter.optString("text").split("\n")) {
                    page.append("<p>").append(xml(paragraph)).append("</p>");
                }
                put(zip, "OEBPS/" + name + ".xhtml", page.append("</body></html>").toString());
                manifest.append("<item id=\"").append(name).append("\" href=\"").append(name)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"").append(name).append("\"/>");
                navPoints.append("<navPoint id=\"nav").append(i + 1).append("\" playOrder=\"").append(i + 1)
                        .append("\"><navLabel><text>").append(chapterTitle).append("</text></navLabel><content src=\"")
                        .append(name).append(".xhtml\"/></navPoint>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title>"
                    + "<dc:creator>" + xml(book.optString("author")) + "</dc:creator><dc:language>zh</dc:language>"
                    + "<dc:identifier id=\"bookid\">" + id + "</dc:identifier></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
                    + "<meta name=\"dtb:uid\" content=\"" + id + "\"/></head><docTitle><text>" + title
                    + "</text></docTitle><navMap>" + navPoints + "</navMap></ncx>");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The URL encoding of the protocol's download_url fields (DES/CBC, key and IV alike). */
    static String encodeUrl(String url) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(url.getBytes(StandardCharsets.UTF_8)));
    }

    static String decode(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = Arrays.copyOf(System.getProperty("docincore.descode", "").getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        return cipher;
    }
}
