/*
 * Part of the replacement server (stubs/server): documents, categories, subscriptions and collections.
 * Its data is data/docs/documents.json; each document's file (TXT, or a PDF built with PDFBox) and
 * its preview pages are made from that data, and an uploaded PDF's or TXT's from the uploaded file. Subscriptions, collections, purchases, order dates,
 * synced books and the readers' synced reading info (position, bookmarks, notes) are kept per user
 * (the account, or for a guest the device's openUDID) while it runs.
 */
package server;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.universalchardet.UniversalDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DocumentOps {

    static final int PAGE_SIZE = 10;

    static JSONObject data;
    static String base;
    /** Per user: subscribed channel id to its sort_id, in the order added. */
    static final Map<String, Map<String, Integer>> subscriptions = new ConcurrentHashMap<String, Map<String, Integer>>();
    /** Per user: collected document id to its collection record. */
    static final Map<String, Map<String, JSONObject>> collections = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    /** Per user: purchased document ids. */
    static final Map<String, List<String>> purchases = new ConcurrentHashMap<String, List<String>>();
    /** Per user: synced shelf books by book_id. */
    static final Map<String, Map<String, JSONObject>> syncedBooks = new ConcurrentHashMap<String, Map<String, JSONObject>>();
    /** Per user: by document and readInfoType, what the readers synced ("items", each with its "time"). */
    static final Map<String, Map<String, JSONObject>> readInfo = new ConcurrentHashMap<String, Map<String, JSONObject>>();

    static void register(ReplacementServer server) throws java.io.IOException {
        try {
            data = server.readJson("docs/documents.json");
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        base = server.base;
        server.types.put("documentcategory", call -> new JSONObject()
                .put("category_timestamp", data.getString("category_timestamp"))
                .put("category_list", data.getJSONArray("categories"))
                .put("subjects", data.getJSONArray("subjects")));
        server.types.put("documentlist", DocumentOps::documentList);
        server.types.put("uploader_documentlist", DocumentOps::documentList);
        server.types.put("documenturl", DocumentOps::documentUrl);
        server.types.put("buy_document", DocumentOps::buyDocument);
        server.types.put("subscribelist", DocumentOps::subscribeList);
        server.types.put("subscribecategory", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject channel : objects(data.getJSONArray("channels"))) {
                list.put(new JSONObject().put("category_id", channel.getString("subscribe_id")).put("name", channel.getString("name")));
            }
            return new JSONObject().put("category_list", list);
        });
        server.types.put("subscribeadd", DocumentOps::subscribeAdd);
        server.types.put("subscribedelete", DocumentOps::subscribeDelete);
        server.types.put("subscribemove", DocumentOps::subscribeMove);
        server.types.put("refinedlist", DocumentOps::refinedList);
        server.types.put("articlelist", DocumentOps::articleList);
        server.types.put("collection", DocumentOps::collect);
        server.types.put("orderdate", call -> {
            Map<String, JSONObject> collected = userMap(collections, user(call));
            for (JSONObject order : objects(call.body().optJSONArray("document_order"))) {
                JSONObject record = collected.get(order.optString("document_id"));
                if (record != null) {
                    record.put("order_date", order.optLong("order_date"));
                }
            }
            return new JSONObject().put("status", 1);
        });
        server.types.put("syncbooks", DocumentOps::syncBooks);
        server.types.put("uploader_info", DocumentOps::uploaderInfo);
        // The preview's A/B test (abtest.do): no experiment runs here, so no user falls into a sample.
        server.types.put("abtest", call -> new JSONObject().put("status", 0));
        server.types.put("updateReadInfo", DocumentOps::updateReadInfo);
        // documentinfo's reply carries "document" beside "result", not inside "body", as each of
        // its parsers reads it: it is answered on its path.
        server.paths.put("newbookstore.do", call -> {
            if (!"documentinfo".equals(call.type())) {
                ReplacementServer.log("no answer for newbookstore.do type=" + call.type());
                return new JSONObject().put("result", "9999").put("type", call.type());
            }
            JSONObject reply = new JSONObject().put("result", "0000").put("type", "documentinfo");
            JSONObject doc = find(call.body().optString("document_id"));
            AccountOps.Account account = AccountOps.caller(call);
            if (doc == null && account != null && CloudOps.find(account, call.body().optString("document_id")) != null) {
                // The caller's upload: a PDF or TXT is answered as the server's own documents are;
                // another format is not converted to pages here (a renderer's work), and the reply
                // says so as the app reads it, transform 2 with no document.
                doc = uploaded(call.body().optString("document_id"));
                if (doc == null) {
                    return reply.put("transform", 2);
                }
            }
            return doc == null ? reply : reply.put("document", info(doc, user(call)));
        });
        // composedoc_info (composedoc/content.do): its fields stand beside "result", as DocumentInfo reads
        // the whole reply. No reflowed form is made, so board and reflow stay empty.
        server.paths.put("content.do", call -> {
            JSONObject doc = require(call.body().optString("document_id"));
            return new JSONObject().put("result", "0000").put("document_id", doc.getString("document_id"))
                    .put("doc_type", doc.getString("format")).put("page_count", pages(doc)).put("sid", "")
                    .put("board", "").put("reflow", "");
        });
        server.paths.put("docfile", call -> file(require(call.param("document_id"))));
        // The preview pages: <des>head_<id>_<n>.docin and page_<id>_<n>.docin, each the document as a
        // PDF (a PDF document's own file).
        server.paths.put("des", call -> {
            String page = call.param("page");
            page = page.substring(0, page.indexOf('.'));
            JSONObject doc = require(page.substring(page.indexOf('_') + 1, page.lastIndexOf('_')));
            return "pdf".equals(doc.getString("format")) ? file(doc) : pdf(doc);
        });
        server.paths.put("article", call -> {
            for (JSONObject article : objects(data.getJSONArray("articles"))) {
                if (article.getString("article_id").equals(call.param("id"))) {
                    return "<html><head><meta charset=\"utf-8\"><title>" + article.getString("title") + "</title></head><body><h1>"
                            + article.getString("title") + "</h1><p>" + article.getString("text") + "</p></body></html>";
                }
            }
            throw new ReplacementServer.Fail("no such article");
        });
    }

    /** The caller's key: the account's uid, else the device's openUDID. */
    static String user(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = AccountOps.caller(call);
        if (account != null) {
            return account.uid;
        }
        JSONObject device = call.envelope == null ? null : call.envelope.optJSONObject("device_info");
        return device == null ? "guest" : "device:" + device.optString("openUDID");
    }

    static <V> Map<String, V> userMap(Map<String, Map<String, V>> all, String user) {
        return all.computeIfAbsent(user, key -> new ConcurrentHashMap<String, V>());
    }

    static List<JSONObject> objects(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** Whether a document of category docCategory is listed under category: the same, or its top category. */
    static boolean inCategory(String docCategory, String category) throws Exception {
        for (JSONObject top : objects(data.getJSONArray("categories"))) {
            for (JSONObject sub : objects(top.getJSONArray("sub_category"))) {
                if (sub.getString("category_id").equals(docCategory)) {
                    return docCategory.equals(category) || top.getString("category_id").equals(category);
                }
            }
        }
        return false;
    }

    static JSONObject find(String documentId) throws Exception {
        for (JSONObject doc : objects(data.getJSONArray("documents"))) {
            if (doc.getString("document_id").equals(documentId)) {
                return doc;
            }
        }
        return null;
    }

    /**
     * An uploaded PDF or TXT as a free document of its uploader: a TXT's text (in its charset, see
     * {@link #charset}), or a PDF's own file ("upload"). null for no such upload, or one of another format.
     */
    static JSONObject uploaded(String documentId) throws Exception {
        for (AccountOps.Account account : AccountOps.byName.values()) {
            CloudOps.Node node = CloudOps.find(account, documentId);
            String format = node == null || node.folder || node.file == null ? "" : node.ext.toLowerCase();
            if (format.equals("pdf") || format.equals("txt")) {
                JSONObject doc = new JSONObject().put("document_id", node.documentId).put("title", node.name)
                        .put("format", format).put("datetime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(node.mtime))
                        .put("summary", "").put("uploader", account.name).put("user_id", account.uid)
                        .put("category_id", "").put("pay_mode", "1");
                return format.equals("pdf") ? doc.put("upload", node.file) : doc.put("text", new String(node.file, charset(node.file)));
            }
        }
        return null;
    }

    /**
     * A text's charset as the app's reader takes it for a local TXT (MMTXTBook): the one detected
     * where the reader reads it (Big5, UTF-8, UTF-16), else GB18030, which reads GBK.
     */
    static String charset(byte[] text) {
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(text, 0, text.length);
        detector.dataEnd();
        String found = detector.getDetectedCharset();
        return found != null && Arrays.asList("big5", "utf-8", "utf-16le", "utf-16be", "utf-16").contains(found.toLowerCase())
                ? found : "GB18030";
    }

    /** A document of the data, else an uploaded PDF or TXT. */
    static JSONObject require(String documentId) throws Exception {
        JSONObject doc = find(documentId);
        doc = doc == null ? uploaded(documentId) : doc;
        if (doc == null) {
            throw new ReplacementServer.Fail("no such document");
        }
        return doc;
    }

    static boolean free(JSONObject doc) throws Exception {
        return "1".equals(doc.optString("pay_mode")) || doc.optDouble("current_price", 0) <= 0;
    }

    static boolean bought(JSONObject doc, String user) throws Exception {
        List<String> bought = purchases.get(user);
        return bought != null && bought.contains(doc.getString("document_id"));
    }

    /** One page of a list, with its page_info. */
    static JSONObject page(List<?> items, int curPage, String key) throws Exception {
        int page = Math.max(curPage, 1);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            list.put(items.get(i));
        }
        return new JSONObject().put("page_info", new JSONObject().put("cur_page", page)
                .put("total_pages", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("total_records", items.size()))
                .put(key, list);
    }

    static String categoryName(String categoryId) throws Exception {
        for (JSONObject top : objects(data.getJSONArray("categories"))) {
            for (JSONObject sub : objects(top.getJSONArray("sub_category"))) {
                if (sub.getString("category_id").equals(categoryId)) {
                    return top.getString("name") + "-" + sub.getString("name");
                }
            }
        }
        return "";
    }

    /** A document's text; a kit's is the texts of its documents, one after another. */
    static String text(JSONObject doc) throws Exception {
        if (!doc.has("sub_documents")) {
            return doc.getString("text");
        }
        List<String> texts = new ArrayList<String>();
        for (String id : strings(doc.getJSONArray("sub_documents"))) {
            texts.add(text(require(id)));
        }
        return String.join("\n\n", texts);
    }

    /** Pages of 40 lines, as the PDF is laid out; an uploaded PDF's own pages. */
    static int pages(JSONObject doc) throws Exception {
        if (doc.has("upload")) {
            try (PDDocument pdf = Loader.loadPDF((byte[]) doc.get("upload"))) {
                return pdf.getNumberOfPages();
            }
        }
        return (text(doc).split("\n").length + 39) / 40;
    }

    /** A document as the app's DocumentInfo reads it; a kit (type 2) with its documents. */
    static JSONObject info(JSONObject doc, String user) throws Exception {
        Map<String, JSONObject> collected = userMap(collections, user);
        JSONObject record = collected.get(doc.getString("document_id"));
        JSONArray subs = new JSONArray();
        for (String id : strings(doc.optJSONArray("sub_documents"))) {
            subs.put(info(require(id), user));
        }
        return new JSONObject().put("document_id", doc.getString("document_id")).put("real_document_id", doc.getString("document_id"))
                .put("title", doc.getString("title")).put("format", doc.getString("format"))
                .put("datetime", doc.getString("datetime")).put("summary", doc.getString("summary"))
                .put("uploader", doc.getString("uploader")).put("user_id", doc.getString("user_id")).put("user_photo", "")
                .put("category_desc", categoryName(doc.getString("category_id")))
                .put("first_category", categoryName(doc.getString("category_id")).split("-")[0])
                .put("pay_mode", doc.getString("pay_mode")).put("current_price", doc.optDouble("current_price", 0))
                .put("original_price", doc.optDouble("original_price", doc.optDouble("current_price", 0)))
                .put("page", String.valueOf(pages(doc))).put("preview_page", 1)
                .put("file_size", String.valueOf(file(doc).length)).put("type", subs.length() > 0 ? 2 : 1)
                .put("sub_documents", subs).put("document_amount", subs.length())
                .put("isPay", bought(doc, user)).put("invoiceid", record == null ? "" : record.getString("invoiceid"))
                .put("order_date", record == null ? 0 : record.optLong("order_date"));
    }

    /**
     * A list by channel (type "1"), category ("2"), uploader, or keyword (type "3", the search).
     * format "0" or empty stands for any format, and the search's page "0" for any length (no
     * other is sent); doc_sort "1" lists the most collected first, "2" the newest, "0" (relevance)
     * keeps the data's order. The uploader page's doc_sort means other orders and is not read.
     */
    static JSONObject documentList(ReplacementServer.Call call) throws Exception {
        JSONObject body = call.body();
        String type = body.optString("type");
        String keywords = URLDecoder.decode(body.optString("keywords"), "UTF-8").trim().toLowerCase();
        String format = body.optString("format");
        boolean uploader = call.type().equals("uploader_documentlist");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject doc : objects(data.getJSONArray("documents"))) {
            boolean match;
            if (uploader) {
                match = doc.getString("user_id").equals(body.optString("user_id"))
                        && (keywords.isEmpty() || doc.getString("title").toLowerCase().contains(keywords));
            } else if ("1".equals(type)) {
                match = strings(doc.getJSONArray("channels")).contains(body.optString("subscribe_id"));
            } else if ("2".equals(type)) {
                match = inCategory(doc.getString("category_id"), body.optString("category_id"));
            } else {
                match = !keywords.isEmpty() && (doc.getString("title").toLowerCase().contains(keywords)
                        || doc.getString("summary").toLowerCase().contains(keywords));
            }
            if (match && (format.isEmpty() || "0".equals(format) || format.equalsIgnoreCase(doc.getString("format")))) {
                found.add(doc);
            }
        }
        String sort = uploader ? "" : body.optString("doc_sort");
        if ("1".equals(sort)) {
            found.sort(java.util.Comparator.comparingInt(doc -> -collectors(doc.optString("document_id"))));
        } else if ("2".equals(sort)) {
            found.sort(java.util.Comparator.comparing((JSONObject doc) -> doc.optString("datetime")).reversed());
        }
        List<JSONObject> infos = new ArrayList<JSONObject>();
        for (JSONObject doc : found) {
            infos.add(info(doc, user(call)));
        }
        return page(infos, body.optInt("cur_page", 1), "documents");
    }

    /** How many users hold the document in their collection. */
    static int collectors(String documentId) {
        int count = 0;
        for (Map<String, JSONObject> collected : collections.values()) {
            count += collected.containsKey(documentId) ? 1 : 0;
        }
        return count;
    }

    /** An uploader's page header: the name their documents carry, how many, and how many readers collected them. */
    static JSONObject uploaderInfo(ReplacementServer.Call call) throws Exception {
        String name = null;
        int docs = 0;
        int readers = 0;
        for (JSONObject doc : objects(data.getJSONArray("documents"))) {
            if (doc.getString("user_id").equals(call.body().optString("user_id"))) {
                name = doc.getString("uploader");
                docs++;
                readers += collectors(doc.getString("document_id"));
            }
        }
        if (name == null) {
            throw new ReplacementServer.Fail("1001", "no such uploader");
        }
        return new JSONObject().put("user_nickname", name).put("user_photo", "").put("doc_count", docs).put("read_count", readers);
    }

    /** The documents' search words (大家都在搜), in the bookstore's keyword form. */
    static JSONObject keywords() throws Exception {
        JSONArray list = new JSONArray();
        for (String word : strings(data.getJSONArray("keywords"))) {
            list.put(new JSONObject().put("text", word).put("keyword_ref", word));
        }
        return new JSONObject().put("keywords", list);
    }

    /** The titles of the documents that hold the typed word (the suggestions as one types). */
    static JSONObject relativeKeywords(ReplacementServer.Call call) throws Exception {
        String keyword = call.body().optString("keyword").trim().toLowerCase();
        JSONArray titles = new JSONArray();
        for (JSONObject doc : objects(data.getJSONArray("documents"))) {
            if (!keyword.isEmpty() && doc.getString("title").toLowerCase().contains(keyword)) {
                titles.put(doc.getString("title"));
            }
        }
        return new JSONObject().put("relative_keywords", titles);
    }

    static JSONObject documentUrl(ReplacementServer.Call call) throws Exception {
        JSONObject doc = find(call.body().optString("document_id"));
        if (doc == null) {
            return new JSONObject().put("status", 1);
        }
        if (!free(doc) && !bought(doc, user(call))) {
            return new JSONObject().put("status", 2);
        }
        return new JSONObject().put("status", 0).put("download_url", base + "docfile?document_id=" + doc.getString("document_id"));
    }

    /** Status 0 bought (free or paid for), 1 failed (no account, no such document), 2 balance too low. */
    static JSONObject buyDocument(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = AccountOps.caller(call);
        JSONObject doc = find(call.body().optString("document_id"));
        if (account == null || doc == null) {
            return new JSONObject().put("status", 1);
        }
        if (!free(doc) && !bought(doc, account.uid)) {
            int price = (int) Math.ceil(doc.getDouble("current_price"));
            if (account.coin + account.voucher < price) {
                return new JSONObject().put("status", 2).put("docin_coin", account.coin).put("voucher", account.voucher);
            }
            int fromVoucher = Math.min(account.voucher, price);
            account.voucher -= fromVoucher;
            account.coin -= price - fromVoucher;
        }
        List<String> bought = purchases.computeIfAbsent(account.uid, key -> new ArrayList<String>());
        if (!bought.contains(doc.getString("document_id"))) {
            bought.add(doc.getString("document_id"));
        }
        return new JSONObject().put("status", 0).put("document", info(doc, account.uid));
    }

    static Map<String, Integer> subscribed(String user) throws Exception {
        synchronized (subscriptions) {
            Map<String, Integer> subs = subscriptions.get(user);
            if (subs == null) {
                subs = java.util.Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
                for (String id : strings(data.getJSONArray("default_subscriptions"))) {
                    subs.put(id, channel(id).getInt("sort_id"));
                }
                subscriptions.put(user, subs);
            }
            return subs;
        }
    }

    static JSONObject channel(String id) throws Exception {
        for (JSONObject channel : objects(data.getJSONArray("channels"))) {
            if (channel.getString("subscribe_id").equals(id)) {
                return channel;
            }
        }
        return null;
    }

    static JSONObject subscribeInfo(String id, int sortId) throws Exception {
        JSONObject channel = channel(id);
        JSONArray top = new JSONArray();
        for (JSONObject doc : objects(data.getJSONArray("documents"))) {
            if (strings(doc.getJSONArray("channels")).contains(id) && top.length() < 3) {
                top.put(doc.getString("title"));
            }
        }
        return new JSONObject().put("subscribe_id", id).put("name", channel.getString("name")).put("cover_url", "")
                .put("state", "1").put("sort_id", sortId).put("type", channel.getInt("type")).put("top_list", top);
    }

    static JSONObject subscribeList(ReplacementServer.Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> sub : new ArrayList<Map.Entry<String, Integer>>(subscribed(user(call)).entrySet())) {
            list.put(subscribeInfo(sub.getKey(), sub.getValue()));
        }
        return new JSONObject().put("subscribe_timestamp", String.valueOf(System.currentTimeMillis())).put("subscribe_list", list);
    }

    /** State "0" when every id is a channel not yet subscribed, else "1" and nothing changes. */
    static JSONObject subscribeAdd(ReplacementServer.Call call) throws Exception {
        Map<String, Integer> subs = subscribed(user(call));
        List<String> ids = strings(call.body().optJSONArray("subscribe_add_list"));
        JSONArray added = new JSONArray();
        synchronized (subs) {
            for (String id : ids) {
                if (channel(id) == null || subs.containsKey(id)) {
                    return new JSONObject().put("state", "1");
                }
            }
            for (String id : ids) {
                int sortId = subs.values().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
                subs.put(id, sortId);
                added.put(subscribeInfo(id, sortId));
            }
        }
        return new JSONObject().put("state", "0").put("subscribe_info_list", added);
    }

    static JSONObject subscribeDelete(ReplacementServer.Call call) throws Exception {
        Map<String, Integer> subs = subscribed(user(call));
        List<String> ids = strings(call.body().optJSONArray("subscribe_del_list"));
        synchronized (subs) {
            for (String id : ids) {
                if (!subs.containsKey(id)) {
                    return new JSONObject().put("state", "1");
                }
            }
            for (String id : ids) {
                subs.remove(id);
            }
        }
        return new JSONObject().put("state", "0");
    }

    static JSONObject subscribeMove(ReplacementServer.Call call) throws Exception {
        Map<String, Integer> subs = subscribed(user(call));
        for (JSONObject move : objects(call.body().optJSONArray("subscribe_move_list"))) {
            if (!subs.containsKey(move.optString("subscribe_id"))) {
                return new JSONObject().put("state", "1");
            }
        }
        for (JSONObject move : objects(call.body().optJSONArray("subscribe_move_list"))) {
            subs.put(move.getString("subscribe_id"), move.getInt("sort_id"));
        }
        return new JSONObject().put("state", "0");
    }

    /** The boutique documents, one column per top category: its first document on top, the rest listed. */
    static JSONObject refinedList(ReplacementServer.Call call) throws Exception {
        List<JSONObject> columns = new ArrayList<JSONObject>();
        for (JSONObject top : objects(data.getJSONArray("categories"))) {
            JSONArray docs = new JSONArray();
            for (JSONObject doc : objects(data.getJSONArray("documents"))) {
                if (doc.optBoolean("boutique") && inCategory(doc.getString("category_id"), top.getString("category_id"))) {
                    docs.put(info(doc, user(call)));
                }
            }
            if (docs.length() > 0) {
                columns.add(new JSONObject().put("top_doc", docs.remove(0)).put("doc_list", docs));
            }
        }
        JSONObject page = page(columns, call.body().optInt("cur_page", 1), "refined_columns");
        return new JSONObject().put("refined_pages", new JSONArray().put(page));
    }

    static JSONObject articleList(ReplacementServer.Call call) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject article : objects(data.getJSONArray("articles"))) {
            if (article.getString("subscribe_id").equals(call.body().optString("subscribe_id"))) {
                JSONObject shown = new JSONObject(article.toString());
                shown.remove("text");
                found.add(shown.put("cover_url", "")
                        .put("article_url", base + "article?id=" + article.getString("article_id")));
            }
        }
        return page(found, call.body().optInt("cur_page", 1), "articles");
    }

    /**
     * Collects the free or bought documents among the ids; a priced one not bought is left out. An
     * account's collected document joins its cloud shelf, where getinfo.do hands out its file.
     */
    static JSONObject collect(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = AccountOps.caller(call);
        String user = user(call);
        Map<String, JSONObject> collected = userMap(collections, user);
        JSONArray documents = new JSONArray();
        List<String> ids = strings(call.body().optJSONArray("document_ids"));
        for (String id : ids) {
            JSONObject doc = find(id);
            if (doc == null || (!free(doc) && !bought(doc, user))) {
                continue;
            }
            String key = doc.getString("document_id");
            JSONObject record = collected.containsKey(key) ? collected.get(key) : new JSONObject()
                    .put("document_id", key).put("invoiceid", "i" + key).put("orderid", String.valueOf(collected.size() + 1))
                    .put("name", doc.getString("title")).put("ext", doc.getString("format")).put("pid", "0").put("star", "0")
                    .put("delete", "0").put("type", "1").put("bigpic", "").put("thumb", "").put("key", key)
                    .put("mdate", doc.getString("datetime")).put("order_date", System.currentTimeMillis() / 1000)
                    .put("pay_mode", doc.getString("pay_mode")).put("isPay", bought(doc, user));
            collected.put(key, record);
            record.put("filesize", String.valueOf(file(doc).length));
            documents.put(record);
            if (account != null) {
                synchronized (account) {
                    if (CloudOps.find(account, record.getString("invoiceid")) == null) {
                        CloudOps.Node node = new CloudOps.Node(record.getString("invoiceid"), false, doc.getString("title"));
                        node.ext = doc.getString("format");
                        node.documentId = key;
                        node.file = file(doc);
                        node.orderId = CloudOps.shelf(account).size() + 1;
                        CloudOps.shelf(account).add(node);
                    }
                }
            }
        }
        // "1" when every document asked for is collected, as the collect callers read it.
        return new JSONObject().put("state", documents.length() == ids.size() ? "1" : "0").put("documents", documents);
    }

    /** type "1" asks for the user's synced books; otherwise the given books are stored (isDelete "1" removes one). */
    /**
     * The readers' sync (readInfoType 1: the reading position, 2: bookmarks, 3: notes) of one
     * document. What the caller sends is kept with the time it came; the reply gives the newest
     * time and what came, from elsewhere, after the caller's last sync (for the position, the
     * newest one and the model of the device that sent it).
     */
    static JSONObject updateReadInfo(ReplacementServer.Call call) throws Exception {
        String[] items = {"readLocation", "bookMarkArray", "bookDigestArray"};
        String[] times = {"readLocationSynchTime", "bookMarkSynchTime", "bookDigestSynchTime"};
        JSONObject body = call.body();
        int type = body.optInt("readInfoType") - 1;
        if (type < 0 || type > 2) {
            throw new ReplacementServer.Fail("1001");
        }
        JSONObject kept = userMap(readInfo, user(call)).computeIfAbsent(body.optString("documentID") + "/" + type,
                key -> new JSONObject());
        long since = CloudOps.parseLong(body.optString(times[type]));
        JSONObject device = call.envelope.optJSONObject("device_info");
        JSONObject reply = new JSONObject();
        synchronized (kept) {
            JSONArray all = kept.optJSONArray("items");
            if (all == null) {
                kept.put("items", all = new JSONArray());
            }
            JSONArray newer = new JSONArray();
            long newest = since;
            for (JSONObject entry : objects(all)) {
                if (entry.getLong("time") > since) {
                    newer.put(entry.get("item"));
                }
                newest = Math.max(newest, entry.getLong("time"));
            }
            long now = Math.max(System.currentTimeMillis(), newest + 1);
            Object sent = body.opt(items[type]);
            if (sent instanceof JSONObject) {
                all.put(new JSONObject().put("item", sent).put("time", now)
                        .put("model", device == null ? "" : device.optString("model")));
                newest = now;
            } else if (sent instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) sent).length(); i++) {
                    all.put(new JSONObject().put("item", ((JSONArray) sent).get(i)).put("time", now));
                }
                newest = now;
            }
            reply.put(times[type], newest == 0 ? "" : String.valueOf(newest));
            if (type > 0) {
                reply.put(items[type], newer);
            } else if (newer.length() > 0 && !(sent instanceof JSONObject)) {
                JSONObject last = all.getJSONObject(all.length() - 1);
                reply.put("readLocation", last.get("item")).put("device_info", new JSONObject().put("model", last.optString("model")));
            }
        }
        return reply;
    }

    static JSONObject syncBooks(ReplacementServer.Call call) throws Exception {
        Map<String, JSONObject> books = userMap(syncedBooks, user(call));
        String type = call.body().optString("type");
        if (!"1".equals(type)) {
            for (JSONObject book : objects(call.body().optJSONArray("books"))) {
                if ("2".equals(type) || "1".equals(book.optString("isDelete"))) {
                    books.remove(book.optString("book_id"));
                } else if ("3".equals(type) || "5".equals(type)) {
                    // A move (folder_id) or a star (isStar) carries only what it changes, for a synced book.
                    JSONObject synced = books.get(book.optString("book_id"));
                    for (java.util.Iterator<String> keys = book.keys(); synced != null && keys.hasNext(); ) {
                        String key = keys.next();
                        synced.put(key, book.get(key));
                    }
                } else {
                    books.put(book.optString("book_id"), book);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject book : books.values()) {
            list.put(book);
        }
        return new JSONObject().put("timestamp", String.valueOf(System.currentTimeMillis())).put("books", list);
    }

    /** The document's file: its text as UTF-8, or for a PDF document a PDF of it; an upload's own file. */
    static byte[] file(JSONObject doc) throws Exception {
        if (doc.has("upload")) {
            return (byte[]) doc.get("upload");
        }
        return "pdf".equals(doc.getString("format")) ? pdf(doc) : text(doc).getBytes(StandardCharsets.UTF_8);
    }

    /** The font that document pages are set in, Chinese and Latin: Debian's fonts-wqy-microhei. */
    static final String FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";

    /** A PDF of the document's title and text, 40 lines a page, set in FONT; a character it lacks shows as '?'. */
    static byte[] pdf(JSONObject doc) throws Exception {
        String[] lines = text(doc).split("\n");
        try (TrueTypeCollection fonts = new TrueTypeCollection(new File(FONT));
                PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            TrueTypeFont face = fonts.getFontByName("WenQuanYiMicroHei");
            CmapLookup glyphs = face.getUnicodeCmapLookup();
            PDType0Font font = PDType0Font.load(pdf, face, true);
            for (int first = 0; first < lines.length; first += 40) {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                    text.beginText();
                    text.setFont(font, 12);
                    text.setLeading(16);
                    text.newLineAtOffset(60, 730);
                    for (int i = first; i < Math.min(lines.length, first + 40); i++) {
                        StringBuilder shown = new StringBuilder();
                        for (char c : lines[i].toCharArray()) {
                            shown.append(c >= 0x20 && glyphs.getGlyphId(c) > 0 ? c : '?');
                        }
                        text.showText(shown.toString());
                        text.newLine();
                    }
                    text.endText();
                }
            }
            pdf.save(out);
            return out.toByteArray();
        }
    }
}
