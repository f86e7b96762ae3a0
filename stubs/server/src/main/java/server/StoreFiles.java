/*
 * Part of the replacement server (stubs/server): the bookstore's files. A book's file is built at
 * request time from its catalogue entry (title, author, chapters): a UTF-8 TXT, or an EPUB (built
 * by MiscOps.epub, the server's one EPUB builder). Also the protocol's DES/CBC URL encoding that
 * the app's download tasks undo (app.cloud.CodeKey), keyed by the same setting the app reads, docincore.descode.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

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

    /** The book as an EPUB, built by MiscOps.epub from its title, author and chapters. */
    static byte[] epub(JSONObject book) throws Exception {
        JSONArray chapters = new JSONArray();
        for (JSONObject chapter : StoreOps.each(book.optJSONArray("chapters"))) {
            chapters.put(new JSONArray().put(chapter.optString("title")).put(chapter.optString("text")));
        }
        return MiscOps.epub(book.optString("title"), book.optString("author"), chapters, null);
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
