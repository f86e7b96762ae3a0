/*
 * Part of the replacement server (stubs/server): the content service of the vendor reading
 * platform, which the platform stand-in (stubs/src/main/java/com/obletec/sdk/ObleTec.java) hands the
 * app's requests on to. Its books are the catalogue's book_type 3 entries
 * (stubs/server/data/store/catalogue.json), named by their obletec_bookid. It hands out access
 * tokens, a book's info, its chapters in one volume and a free chapter's text; a priced chapter is
 * refused as not ordered (resultCode 2016), since nothing is ever paid for on the platform.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ObletecOps {

    final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();

    ObletecOps(ReplacementServer server) throws Exception {
        for (JSONObject book : StoreOps.each(server.readJson("store/catalogue.json").getJSONArray("books"))) {
            if ("3".equals(book.optString("book_type"))) {
                books.put(book.getString("obletec_bookid"), book);
            }
        }
    }

    static void register(ReplacementServer server) throws java.io.IOException {
        ObletecOps ops;
        try {
            ops = new ObletecOps(server);
        } catch (Exception e) {
            throw new java.io.IOException("store data: " + e, e);
        }
        server.paths.put("getAccessToken", ops::token);
        server.paths.put("getContentInfo", call -> ops.withBook(call, book -> ok().put("contentInfo", ops.content(book))));
        server.paths.put("getChapterList", call -> ops.withBook(call, book -> ops.chapterList(call, book)));
        server.paths.put("getChapterInfo", call -> ops.withBook(call, book -> ops.chapterInfo(call, book)));
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("resultCode", 0);
    }

    static JSONObject fail(int code, String info) throws Exception {
        return new JSONObject().put("resultCode", code).put("errorInfo", info);
    }

    /** The reply for the book named by contentId; an unknown id gets 2013 (no such content). */
    JSONObject withBook(ReplacementServer.Call call, StoreOps.Json reply) throws Exception {
        JSONObject book = books.get(call.param("contentId"));
        return book == null ? fail(2013, "no such content") : reply.of(book);
    }

    /** A token for the user that the app names; none without a user. */
    JSONObject token(ReplacementServer.Call call) throws Exception {
        String user = call.param("userId");
        if (user == null || user.isEmpty()) {
            return fail(9009, "no user").put("isSuccess", false);
        }
        return ok().put("isSuccess", true)
                .put("token", new JSONObject().put("tokenId", UUID.randomUUID().toString()).put("expiresIn", "7200"));
    }

    static boolean free(JSONObject book, JSONObject chapter) {
        return chapter.optBoolean("free") || "1".equals(book.optString("pay_mode"));
    }

    /** The charge text: the price in yuan per book (charge mode 1) or per chapter (2). */
    static String charge(JSONObject book) {
        int fen = Integer.parseInt(book.optString("obletec_price", "0"));
        return String.format("%d.%02d元/%s", fen / 100, fen % 100, "2".equals(book.optString("obletec_chargemode")) ? "章" : "本");
    }

    JSONObject content(JSONObject book) throws Exception {
        JSONArray chapters = book.getJSONArray("chapters");
        int free = 0;
        for (JSONObject chapter : StoreOps.each(chapters)) {
            free += free(book, chapter) ? 1 : 0;
        }
        return new JSONObject().put("contentID", book.getString("obletec_bookid")).put("contentName", book.optString("title"))
                .put("authorName", book.optString("author")).put("description", book.optString("summary"))
                .put("longDescription", book.optString("summary")).put("chargeMode", book.optString("obletec_chargemode"))
                .put("chargeDesc", charge(book)).put("totalChapterCount", chapters.length())
                .put("freeChapterSize", String.valueOf(free)).put("serial", !book.optBoolean("serial_end"))
                .put("lastestChapter", chapters.getJSONObject(chapters.length() - 1).optString("title"));
    }

    /** A chapter as the platform lists it: type 0 free, 1 to be ordered. */
    static JSONObject chapter(JSONObject book, JSONObject chapter) throws Exception {
        return new JSONObject().put("chapterID", chapter.getString("chapter_id")).put("chapterName", chapter.optString("title"))
                .put("type", free(book, chapter) ? 0 : 1).put("volumnID", "1").put("volumnName", book.optString("title"));
    }

    /** The chapters from start (0 on), count of them, in the book's one volume. */
    JSONObject chapterList(ReplacementServer.Call call, JSONObject book) throws Exception {
        long start = Long.parseLong(call.param("start"));
        long end = start + Long.parseLong(call.param("count"));
        JSONArray list = new JSONArray();
        JSONArray chapters = book.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            if (i >= start && i < end) {
                list.put(chapter(book, chapters.getJSONObject(i)));
            }
        }
        return ok().put("volumeList", new JSONArray().put(new JSONObject().put("volumeID", "1")
                .put("volumeName", book.optString("title")).put("chapterList", list)));
    }

    /** A free chapter with its text as one page (HTML, a paragraph a line); a priced one is not ordered: 2016. */
    JSONObject chapterInfo(ReplacementServer.Call call, JSONObject book) throws Exception {
        JSONObject chapter = null;
        for (JSONObject each : StoreOps.each(book.getJSONArray("chapters"))) {
            chapter = each.optString("chapter_id").equals(call.param("chapterId")) ? each : chapter;
        }
        if (chapter == null) {
            return fail(4004, "no such chapter");
        }
        if (!free(book, chapter)) {
            return fail(2016, "not ordered");
        }
        StringBuilder page = new StringBuilder("<html><body>\n<p>").append(chapter.optString("title")).append("</p>\n");
        for (String line : chapter.optString("text").split("\n")) {
            page.append("<p>").append(line).append("</p>\n");
        }
        return ok().put("chapterInfo", chapter(book, chapter).put("pageContent", page.append("</body></html>").toString())
                .put("totalPage", 1));
    }
}
