/*
 * Part of the replacement server (stubs/server): the bookstore: books, catalogues, chapters, previews, subjects, booklists, keywords, search, categories, channels, third-source lists, purchases, VIP, recharge, payment methods, coupons, share info and ad click counts.
 * Its data is stubs/server/data/store/catalogue.json (books with their chapters' text, categories,
 * subjects, booklists, keywords, the home tabs' sections and the lists the app asks by id,
 * third-source channels and books, book sources, apps) and products.json (VIP, recharge, monthly
 * and Plus products, payment methods, the coupons each account is given). It keeps what each
 * account bought and its coupons while it runs. Billing stays unpaid: a purchase is paid from the
 * account's balance (0 for a new account), so a priced item is refused for lack of balance; free
 * items go through; recharge and Plus orders are issued and the payment stand-ins answer them unpaid.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreOps {

    static final int PAGE = 10;
    /** The original-book catalogue pages 100 chapters (BookCatalogueOriginalActivity's index). */
    static final int CHAPTER_PAGE = 100;

    final ReplacementServer server;
    final JSONObject catalogue;
    final JSONObject products;
    final Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
    /** Each account's coupons (uid -> coupons), given from products.json's coupons on its first look. */
    final Map<String, List<JSONObject>> coupons = new ConcurrentHashMap<String, List<JSONObject>>();
    /** What each account bought (uid -> purchase records), newest first. */
    final Map<String, List<JSONObject>> purchases = new ConcurrentHashMap<String, List<JSONObject>>();

    StoreOps(ReplacementServer server) throws Exception {
        this.server = server;
        catalogue = server.readJson("store/catalogue.json");
        products = server.readJson("store/products.json");
        for (JSONObject book : each(catalogue.getJSONArray("books"))) {
            books.put(book.getString("book_id"), book);
        }
    }

    static void register(ReplacementServer server) throws java.io.IOException {
        StoreOps ops;
        try {
            ops = new StoreOps(server);
        } catch (Exception e) {
            throw new java.io.IOException("store data: " + e, e);
        }
        ops.join(server.types, server.paths);
    }

    void join(Map<String, ReplacementServer.Op> types, Map<String, ReplacementServer.Op> paths) {
        // The bookstore tabs: 精选 (section_group), 出版 (boutique_recommend), 原创 (home_section), 分类 (category_group).
        types.put("section_group", call -> sections("section_group", "sections"));
        types.put("boutique_recommend", call -> sections("boutique_recommend", "boutique_sections"));
        types.put("home_section", call -> sections("home_section", "sections"));
        types.put("section_message", call -> sections("section_message", "sections"));
        types.put("monthvip", call -> sections("monthvip", "sections"));
        types.put("category_group", call -> categoryGroups());
        // The shop's news (BookStoreApi.getListByType, "activemsg").
        types.put("activemsg", call -> new JSONObject().put("msg_list", messages()));
        types.put("booklist", this::bookList);
        types.put("obletec_booklist", call -> page(call, "books", filter(b -> "3".equals(b.optString("book_type"))), b -> info(call, b)));
        types.put("obletec_zone", call -> obletecZone(call));
        types.put("bookdetail", this::bookDetail);
        types.put("bookcatalog", this::catalog);
        types.put("chapterurl", this::chapterUrl);
        types.put("readingsetting", this::readingSetting);
        types.put("chapterorder", this::chapterOrder);
        types.put("purchaseinfo", this::purchaseInfo);
        types.put("purchasechapter", this::purchaseChapters);
        types.put("subjectlist", call -> page(call, "subject_list", each(catalogue.getJSONArray("subjects")), this::header));
        types.put("subjectdetail", call -> group(call, "subjects", "subject_id", "subject"));
        types.put("bookshudanlist", call -> page(call, "shudan_list", each(catalogue.getJSONArray("shudans")), this::header));
        types.put("bookshudandetail", call -> group(call, "shudans", "shudan_id", "shudan"));
        // Keyword type "1" is the documents' (DocumentOps), "2" the books'.
        types.put("recommendkeywords", call -> "1".equals(call.body().optString("type")) ? DocumentOps.keywords() : keywords());
        types.put("popularsearch", this::popularSearch);
        types.put("relativekeywords", call -> "1".equals(call.body().optString("type")) ? DocumentOps.relativeKeywords(call) : relativeKeywords(call));
        types.put("search", this::relativeKeywords);
        types.put("getfree", this::getFree);
        types.put("source_bookcategory", call -> sourceChannels());
        types.put("source_sortlist", call -> sourceSortList());
        types.put("source_booklist", this::sourceBookList);
        types.put("source_books", call -> sourceBooks(call));
        types.put("customsourcelist", call -> customSources());
        types.put("applist", call -> new JSONObject().put("applist", catalogue.getJSONArray("apps")));
        types.put("readpermission", this::readPermission);
        types.put("buybook", this::buyBooks);
        types.put("collectbook", this::collectBooks);
        types.put("bookurl", this::bookUrl);
        paths.put("storefile", this::bookFile);
        paths.put("storechapter", this::chapterText);
        types.put("purchaserecords", this::purchaseRecords);
        types.put("obletec_purchaserecords", call -> page(call, "purchase_records", new ArrayList<JSONObject>(), r -> r));
        types.put("vipproducts", this::vipProducts);
        types.put("buyvip", this::buyVip);
        types.put("rechargelist", call -> products.getJSONObject("recharge"));
        types.put("rechargeorderinfo", this::rechargeOrder);
        types.put("rechargerecords", call -> page(call, "recharge_records", new ArrayList<JSONObject>(), r -> r)
                .put("vouchers", new JSONArray()).put("voucher_text", ""));
        types.put("monthlist", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject product : each(products.getJSONArray("month_products"))) {
                list.put(new JSONObject(product.toString()).put("image_url", picture(product.getString("month_id"))));
            }
            return new JSONObject().put("products", list);
        });
        // The payment methods whose stand-ins are in stubs/ (they answer every order unpaid).
        types.put("payment_support", call -> new JSONObject().put("payment_infos", products.getJSONArray("payment_infos")));
        types.put("plus_member_info", call -> plusState(call));
        types.put("plus_member_area", call -> plusState(call).put("saved_amount", "0").put("plan_saved_amount", "0")
                .put("book_list", new JSONArray()).put("doc_list", new JSONArray()).put("is_auto_renew", false)
                .put("privilege_list", products.getJSONArray("plus_privileges")));
        types.put("plus_shopping_list", call -> new JSONObject().put("products", products.getJSONArray("plus_products"))
                .put("privilege_list", products.getJSONArray("plus_privileges")).put("notices", new JSONArray())
                .put("is_vip_pay", false).put("plus_status", "0").put("last_plus_product_type", 0).put("vip_pay_price", 0)
                .put("plan_saved_info", planSaved()));
        types.put("plus_coupon_list", call -> new JSONObject().put("coupon_list", new JSONArray()).put("issue_coupon_date", ""));
        types.put("plus_consume_list", call -> new JSONObject().put("consume_list", new JSONArray())
                .put("plus_start_date", "").put("saved_amount", "0").put("surpass_user_pct", "0"));
        types.put("plus_autorenew_list", call -> new JSONObject().put("renew_list", new JSONArray()));
        // No account holds a Plus contract (nothing is paid), so there is none to cancel.
        types.put("plus_cancel_autorenew", call -> new JSONObject().put("status", "NO_CONTRACT"));
        types.put("plus_vip_pay", this::plusVipPay);
        types.put("plus_thirdpay_order", this::plusOrder);
        types.put("plus_read_book", call -> new JSONObject());
        types.put("coupon_unused_list", this::unusedCoupons);
        types.put("shareinfo", call -> {
            JSONObject shared = shared(call.body().optInt("from"), call.body().optString("book_id"));
            return new JSONObject().put("summary", shared.getString("summary")).put("url", server.base + "share?from="
                    + call.body().optInt("from") + "&id=" + java.net.URLEncoder.encode(call.body().optString("book_id"), "UTF-8"));
        });
        // The page a shared link opens.
        paths.put("share", call -> {
            JSONObject shared = shared(Integer.parseInt(String.valueOf(call.param("from"))), call.param("id"));
            return "<html><head><meta charset=\"utf-8\"><title>" + shared.getString("title") + "</title></head><body><h1>"
                    + shared.getString("title") + "</h1><p>" + shared.getString("summary") + "</p></body></html>";
        });
        // The ad clicks the app reports: counted; the server's ads have no click trackers to call back.
        types.put("statisticsAd", call -> {
            JSONArray ads = call.body().optJSONArray("ad_list");
            return new JSONObject().put("click_list", new JSONArray())
                    .put("count", AccountOps.ping("statisticsAd", ads == null ? 0 : ads.length()));
        });
    }

    // ---- catalogue lookups ----

    interface Json {
        JSONObject of(JSONObject item) throws Exception;
    }

    interface Test {
        boolean of(JSONObject book);
    }

    static List<JSONObject> each(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    List<JSONObject> filter(Test test) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject book : books.values()) {
            if (test.of(book)) {
                list.add(book);
            }
        }
        return list;
    }

    JSONObject book(ReplacementServer.Call call) throws ReplacementServer.Fail {
        JSONObject book = books.get(call.body().optString("book_id"));
        if (book == null) {
            // The code and reason that the detail pages read as "no such book"
            // (ResponseParser.parseBookDetail; NetWorker.postJson then opens no login dialog).
            throw new ReplacementServer.Fail("1003", "查无此书");
        }
        return book;
    }

    static JSONObject find(JSONArray array, String key, String id) throws ReplacementServer.Fail {
        for (JSONObject item : each(array)) {
            if (item.optString(key).equals(id)) {
                return item;
            }
        }
        throw new ReplacementServer.Fail("1001");
    }

    boolean free(JSONObject book) {
        return "1".equals(book.optString("pay_mode")) || book.optDouble("current_price", 0) == 0;
    }

    /** The record of what the caller bought under this id (a book or a chapter), or null. */
    JSONObject bought(ReplacementServer.Call call, String id) {
        return bought(AccountOps.caller(call), id);
    }

    JSONObject bought(AccountOps.Account account, String id) {
        for (JSONObject record : account == null ? new ArrayList<JSONObject>() : records(account)) {
            if (record.optString("record_id").equals(id)) {
                return record;
            }
        }
        return null;
    }

    List<JSONObject> records(AccountOps.Account account) {
        return purchases.computeIfAbsent(account.uid, uid -> new CopyOnWriteArrayList<JSONObject>());
    }

    /**
     * A book as the app's BookInfo reads it; isPay and order_id say whether the caller bought it. A
     * published book has a preview (its first chapter, see bookUrl) under preview_document_id.
     */
    JSONObject info(ReplacementServer.Call call, JSONObject book) throws Exception {
        JSONObject info = new JSONObject();
        for (java.util.Iterator<String> keys = book.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("chapters") && !key.equals("tags") && !key.equals("summary")) {
                info.put(key, book.get(key));
            }
        }
        String id = book.getString("book_id");
        JSONObject record = call == null ? null : bought(call, id);
        JSONArray chapters = book.optJSONArray("chapters");
        int words = 0;
        for (JSONObject chapter : each(chapters)) {
            words += chapter.optString("text").length();
        }
        boolean preview = "1".equals(book.optString("book_type")) && chapters != null;
        // invoice_id is the id that collectBooks answers, which the download callbacks match.
        return info.put("document_id", id).put("invoice_id", id).put("cover_url", "").put("large_cover", "").put("words", words)
                .put("serial_chapter", chapters == null ? 0 : chapters.length())
                .put("book_detail", new JSONObject().put("summary", book.optString("summary")))
                .put("canPreview", preview).put("preview_document_id", preview ? "p" + id : "")
                .put("isPay", record != null).put("order_id", record == null ? "" : record.optString("order_id"))
                .put("all_purchased", record != null).put("file_size", StoreFiles.txt(book).length);
    }

    /** A subject's or booklist's head; its picture is a placeholder that the server draws (thumb.png). */
    JSONObject header(JSONObject item) throws Exception {
        JSONObject header = new JSONObject(item.toString());
        header.remove("books");
        return header.put("cover_url", picture(item.optString("subject_id", item.optString("shudan_id"))));
    }

    String picture(String id) {
        return server.base + "thumb.png?id=" + id;
    }

    // ---- tabs, sections, categories ----

    /** One home tab's sections, each a category with its items looked up in the catalogue. */
    JSONObject sections(String tab, String key) throws Exception {
        JSONArray sections = new JSONArray();
        int position = 0;
        for (JSONObject section : each(catalogue.getJSONObject("home").getJSONArray(tab))) {
            JSONArray data = new JSONArray();
            for (int i = 0; i < section.getJSONArray("items").length(); i++) {
                String[] ref = section.getJSONArray("items").getString(i).split(":");
                JSONObject item = new JSONObject().put("position", String.valueOf(i + 1));
                if (ref[0].equals("book")) {
                    item.put("type", "1").put("book", info(null, books.get(ref[1])));
                } else if (ref[0].equals("subject")) {
                    item.put("type", "2").put("subject", header(find(catalogue.getJSONArray("subjects"), "subject_id", ref[1])));
                } else {
                    item.put("type", "4").put("shudan", header(find(catalogue.getJSONArray("shudans"), "shudan_id", ref[1])));
                }
                data.put(item);
            }
            JSONObject category = new JSONObject().put("type", section.getString("type"))
                    .put("category_id", sectionId(tab, section, ++position)).put("name", section.getString("name")).put("icon_url", "");
            sections.put(new JSONObject().put("category", category).put("boutique_data", data));
        }
        return new JSONObject().put(key, sections).put("msg_list", messages());
    }

    /** A section's list id: its own (the ids the app's entry buttons ask for), else its tab and position. */
    static String sectionId(String tab, JSONObject section, int position) {
        return section.optString("category_id", tab + "-" + position);
    }

    /** The books of the home section (or of a list of home.lists) under this id, or null. */
    List<JSONObject> sectionBooks(String id) throws Exception {
        JSONObject home = catalogue.getJSONObject("home");
        for (java.util.Iterator<String> tabs = home.keys(); tabs.hasNext(); ) {
            String tab = tabs.next();
            List<JSONObject> sections = home.optJSONArray(tab) == null ? new ArrayList<JSONObject>() : each(home.getJSONArray(tab));
            for (int i = 0; i < sections.size(); i++) {
                if (sections.get(i).has("items") && id.equals(sectionId(tab, sections.get(i), i + 1))) {
                    List<JSONObject> list = new ArrayList<JSONObject>();
                    JSONArray items = sections.get(i).getJSONArray("items");
                    for (int item = 0; item < items.length(); item++) {
                        if (items.getString(item).startsWith("book:")) {
                            list.add(books.get(items.getString(item).substring(5)));
                        }
                    }
                    return list;
                }
            }
        }
        return null;
    }

    JSONArray messages() throws Exception {
        return catalogue.getJSONObject("home").getJSONArray("messages");
    }

    JSONObject categoryGroups() throws Exception {
        JSONObject groups = new JSONObject();
        for (String group : new String[] {"category_list", "category_boy", "category_girl", "category_obletec", "category_album"}) {
            groups.put(group, new JSONArray());
        }
        for (JSONObject category : each(catalogue.getJSONArray("categories"))) {
            final String id = category.getString("category_id");
            List<JSONObject> inCategory = filter(b -> id.equals(b.optString("category_id")));
            JSONArray illustrations = new JSONArray();
            for (JSONObject book : inCategory) {
                illustrations.put(book.optString("title"));
            }
            groups.getJSONArray(category.getString("group")).put(new JSONObject().put("category_id", id)
                    .put("title", category.getString("title")).put("number", inCategory.size())
                    .put("illustrations", illustrations).put("category_list", category.getJSONArray("sub")));
        }
        return groups;
    }

    /**
     * Paged books: a home section's (by its list id) or a category's, by a keyword of the title,
     * author or tags, by copyright holder; book_sort 3 puts the newest first, 6 keeps the finished ones.
     */
    JSONObject bookList(ReplacementServer.Call call) throws Exception {
        JSONObject body = call.body();
        final String category = body.optString("category_id");
        final String keyword = java.net.URLDecoder.decode(body.optString("keywords"), "UTF-8").trim();
        final String copyright = body.optString("copyright_id");
        final String sort = body.optString("book_sort");
        final List<JSONObject> section = sectionBooks(category);
        List<JSONObject> list = filter(b -> (section != null ? section.contains(b) : category.isEmpty() || category.equals(b.optString("category_id")))
                && (copyright.isEmpty() || copyright.equals(b.optString("copyright_id")))
                && (keyword.isEmpty() || matches(b, keyword)) && (!"6".equals(sort) || b.optBoolean("serial_end")));
        if ("3".equals(sort)) {
            list.sort((a, b) -> b.optString("datetime").compareTo(a.optString("datetime")));
        }
        return page(call, "books", list, b -> info(call, b));
    }

    static boolean matches(JSONObject book, String keyword) {
        return book.optString("title").contains(keyword) || book.optString("author").contains(keyword)
                || book.optJSONArray("tags") != null && book.optJSONArray("tags").toString().contains("\"" + keyword + "\"");
    }

    /** One page (body.cur_page, from 1) of the list, with page_info. */
    static JSONObject page(ReplacementServer.Call call, String key, List<JSONObject> list, Json json) throws Exception {
        int size = key.equals("chapters") ? CHAPTER_PAGE : PAGE;
        int page = Math.max(1, call.body().optInt("cur_page", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            items.put(json.of(list.get(i)));
        }
        JSONObject pageInfo = new JSONObject().put("cur_page", page)
                .put("total_pages", (list.size() + size - 1) / size).put("total_records", list.size());
        return new JSONObject().put("page_info", pageInfo).put(key, items);
    }

    JSONObject obletecZone(ReplacementServer.Call call) throws Exception {
        JSONObject zone = catalogue.getJSONObject("home").getJSONObject("obletec_zone");
        JSONArray list = new JSONArray();
        for (int i = 0; i < zone.getJSONArray("items").length(); i++) {
            list.put(info(call, books.get(zone.getJSONArray("items").getString(i))));
        }
        return new JSONObject().put("title", zone.getString("title")).put("books", list);
    }

    JSONObject group(ReplacementServer.Call call, String array, String key, String name) throws Exception {
        JSONObject group = find(catalogue.getJSONArray(array), key, call.body().optString(key));
        JSONArray list = new JSONArray();
        for (int i = 0; i < group.getJSONArray("books").length(); i++) {
            list.put(info(call, books.get(group.getJSONArray("books").getString(i))));
        }
        return new JSONObject().put(name, header(group)).put("books", list);
    }

    // ---- detail, catalogue, chapters ----

    JSONObject bookDetail(ReplacementServer.Call call) throws Exception {
        JSONObject book = book(call);
        JSONArray catalogs = new JSONArray();
        for (JSONObject chapter : each(book.optJSONArray("chapters"))) {
            catalogs.put(chapter.optString("title"));
        }
        JSONArray relative = new JSONArray();
        for (JSONObject other : filter(b -> b != book && b.optString("category_id").equals(book.optString("category_id"))
                || b != book && b.optString("book_type").equals(book.optString("book_type")))) {
            relative.put(info(call, other));
        }
        JSONObject detail = new JSONObject().put("book_id", book.getString("book_id"))
                .put("summary", book.optString("summary")).put("disclaimer", "")
                .put("book_tags", book.optJSONArray("tags")).put("relative", relative).put("catalogs", catalogs);
        return new JSONObject().put("book_detail", detail).put("book_info", info(call, book));
    }

    /** Mode 1 free, 2 priced and not bought by the caller, 3 bought. */
    int mode(ReplacementServer.Call call, JSONObject book, JSONObject chapter) {
        return mode(AccountOps.caller(call), book, chapter);
    }

    int mode(AccountOps.Account account, JSONObject book, JSONObject chapter) {
        if (chapter.optBoolean("free") || free(book) && !chapter.has("price")) {
            return 1;
        }
        return bought(account, chapter.optString("chapter_id")) != null || bought(account, book.optString("book_id")) != null ? 3 : 2;
    }

    JSONObject catalog(ReplacementServer.Call call) throws Exception {
        JSONObject book = book(call);
        return page(call, "chapters", each(book.optJSONArray("chapters")), chapter -> chapterHead(call, book, chapter))
                .put("auto_purchase", false);
    }

    /**
     * A serial's reading settings, which the reader keeps as the book's content/info.opf: its
     * chapters in one volume, in the form BookCatalog writes that file (mode as in bookcatalog).
     * An unknown id or a book without chapters gets 1001 (BaseNetRequest takes 1003 as a lost login).
     */
    JSONObject readingSetting(ReplacementServer.Call call) throws Exception {
        JSONObject book = books.get(call.body().optString("book_id"));
        if (book == null || book.optJSONArray("chapters") == null) {
            throw new ReplacementServer.Fail("1001");
        }
        JSONArray chapters = new JSONArray();
        for (JSONObject chapter : each(book.getJSONArray("chapters"))) {
            chapters.put(chapterHead(call, book, chapter));
        }
        return new JSONObject().put("all_purchased", bought(call, book.getString("book_id")) != null)
                .put("auto_purchase", false).put("volumes", new JSONArray()
                        .put(new JSONObject().put("volumeName", book.optString("title")).put("chapters", chapters)));
    }

    JSONObject chapter(JSONObject book, String id) throws ReplacementServer.Fail {
        return find(book.optJSONArray("chapters"), "chapter_id", id);
    }

    /** A free or bought chapter's address (status 0); a priced one the caller has not bought: status 1. */
    JSONObject chapterUrl(ReplacementServer.Call call) throws Exception {
        JSONObject book = book(call);
        JSONObject chapter = chapter(book, call.body().optString("chapter_id"));
        if (mode(call, book, chapter) == 2) {
            return new JSONObject().put("status", 1);
        }
        return new JSONObject().put("status", 0).put("chapter_url", server.base + "storechapter?book_id="
                + book.getString("book_id") + "&chapter_id=" + chapter.getString("chapter_id") + uid(call) + "&f=0");
    }

    /** The caller in a file address, so that a priced file is served only to whoever bought it. */
    static String uid(ReplacementServer.Call call) {
        AccountOps.Account account = AccountOps.caller(call);
        return account == null ? "" : "&uid=" + account.uid;
    }

    Object chapterText(ReplacementServer.Call call) throws Exception {
        JSONObject book = books.get(call.param("book_id"));
        if (book == null) {
            throw new ReplacementServer.Fail("no such book");
        }
        JSONObject chapter = chapter(book, call.param("chapter_id"));
        if (mode(AccountOps.byUid.get(String.valueOf(call.param("uid"))), book, chapter) == 2) {
            throw new ReplacementServer.Fail("not bought");
        }
        return chapter.optString("title") + "\n\n" + chapter.optString("text");
    }

    /**
     * The priced chapters from body.chapter_id on (from the first one when the batch-buy popup
     * sends no chapter_id): one for order type 1 (a single chapter), else body.number of them, all
     * the rest for 0.
     */
    List<JSONObject> toBuy(ReplacementServer.Call call, JSONObject book) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        boolean from = call.body().optString("chapter_id").isEmpty();
        int number = "1".equals(call.body().optString("type")) ? 1 : call.body().optInt("number", 1);
        for (JSONObject chapter : each(book.optJSONArray("chapters"))) {
            from |= chapter.optString("chapter_id").equals(call.body().optString("chapter_id"));
            if (from && mode(call, book, chapter) == 2 && (number <= 0 || list.size() < number)) {
                list.add(chapter);
            }
        }
        return list;
    }

    static int cost(List<JSONObject> chapters) {
        int coins = 0;
        for (JSONObject chapter : chapters) {
            coins += (int) Math.round(chapter.optDouble("price", 0) * 100);
        }
        return coins;
    }

    JSONObject chapterOrder(ReplacementServer.Call call) throws Exception {
        JSONObject book = book(call);
        List<JSONObject> list = toBuy(call, book);
        int remain = list.size();
        int canPurchased = 0;
        AccountOps.Account account = AccountOps.caller(call);
        while (account != null && canPurchased < remain
                && cost(list.subList(0, canPurchased + 1)) <= account.coin + account.voucher) {
            canPurchased++;
        }
        // Types 4 and 5 (the remaining-chapters popup's first quote) quote the chapters the balance pays for.
        if (call.body().optString("type").matches("[45]")) {
            list = list.subList(0, canPurchased);
        }
        int free = 0;
        int bought = 0;
        for (JSONObject chapter : each(book.optJSONArray("chapters"))) {
            int mode = mode(call, book, chapter);
            free += mode == 1 ? 1 : 0;
            bought += mode == 3 ? 1 : 0;
        }
        JSONObject order = new JSONObject().put("auto_buy", false).put("free_chapter", free)
                .put("purchased_chapter", bought).put("remain_chapter", remain).put("current_price", cost(list))
                .put("original_price", cost(list)).put("chapter_canPurchased", canPurchased)
                .put("max_voucher", -1).put("number", list.size());
        if (!list.isEmpty()) {
            order.put("start_chapter", chapterHead(call, book, list.get(0)))
                    .put("end_chapter", chapterHead(call, book, list.get(list.size() - 1)));
        }
        return order;
    }

    JSONObject chapterHead(ReplacementServer.Call call, JSONObject book, JSONObject chapter) throws Exception {
        return new JSONObject().put("chapter_id", chapter.getString("chapter_id")).put("title", chapter.optString("title"))
                .put("mode", mode(call, book, chapter)).put("word_number", chapter.optString("text").length());
    }

    JSONObject purchaseInfo(ReplacementServer.Call call) throws Exception {
        JSONObject book = book(call);
        List<JSONObject> chapters = each(book.optJSONArray("chapters"));
        int start = 0;
        while (start < chapters.size() && mode(call, book, chapters.get(start)) != 2) {
            start++;
        }
        return new JSONObject().put("total_chapter", chapters.size()).put("start_chapter", start + 1);
    }

    /**
     * Pays from the caller's balance (coins, then vouchers). Status 1 bought, 2 not enough balance
     * (SplitPopWindowManager: 余额不足), 3 nothing to buy; a guest gets the login-expired code.
     */
    JSONObject purchaseChapters(ReplacementServer.Call call) throws Exception {
        JSONObject book = book(call);
        AccountOps.Account account = login(call);
        List<JSONObject> list = toBuy(call, book);
        if (list.isEmpty()) {
            return new JSONObject().put("status", 3);
        }
        if (!pay(account, cost(list))) {
            return new JSONObject().put("status", 2);
        }
        for (JSONObject chapter : list) {
            record(account, 3, chapter.getString("chapter_id"), book.optString("title") + " " + chapter.optString("title"),
                    chapter.optDouble("price", 0), info(null, book).put("chapter", chapter.getString("chapter_id")));
        }
        return new JSONObject().put("status", 1);
    }

    static AccountOps.Account login(ReplacementServer.Call call) throws ReplacementServer.Fail {
        AccountOps.Account account = AccountOps.caller(call);
        if (account == null) {
            throw new ReplacementServer.Fail("1006");
        }
        return account;
    }

    static synchronized boolean pay(AccountOps.Account account, int coins) {
        if (coins > account.coin + account.voucher) {
            return false;
        }
        int fromVoucher = Math.min(account.voucher, coins);
        account.voucher -= fromVoucher;
        account.coin -= coins - fromVoucher;
        return true;
    }

    JSONObject record(AccountOps.Account account, int type, String id, String title, double price, JSONObject book)
            throws Exception {
        JSONObject record = new JSONObject().put("type", type).put("record_id", id).put("title", title)
                .put("date", System.currentTimeMillis() / 1000).put("price", price)
                .put("docin_coin", (int) Math.round(price * 100)).put("voucher", 0)
                .put("order_id", "o" + account.uid + "-" + id).put("book_info", book);
        records(account).add(0, record);
        return record;
    }

    // ---- search and keywords ----

    JSONObject keywords() throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < catalogue.getJSONArray("keywords").length(); i++) {
            String word = catalogue.getJSONArray("keywords").getString(i);
            list.put(new JSONObject().put("text", word).put("keyword_ref", word).put("color", i % 2 == 0 ? "#3d8af7" : "#f76b3d"));
        }
        return new JSONObject().put("keywords", list);
    }

    /** The books the most accounts bought, then catalogue order: original and published ones. */
    JSONObject popularSearch(ReplacementServer.Call call) throws Exception {
        List<JSONObject> list = filter(b -> !"3".equals(b.optString("book_type")));
        final Map<String, Integer> sold = new ConcurrentHashMap<String, Integer>();
        for (List<JSONObject> records : purchases.values()) {
            for (JSONObject record : records) {
                sold.merge(record.optJSONObject("book_info").optString("book_id"), 1, Integer::sum);
            }
        }
        list.sort((a, b) -> sold.getOrDefault(b.optString("book_id"), 0) - sold.getOrDefault(a.optString("book_id"), 0));
        JSONArray original = new JSONArray();
        JSONArray publish = new JSONArray();
        for (JSONObject book : list) {
            ("2".equals(book.optString("book_type")) ? original : publish).put(info(call, book));
        }
        return new JSONObject().put("documents", new JSONArray()).put("original_books", original).put("publish_books", publish);
    }

    /** Titles and authors (catalogue and third-source books) that hold the keyword. */
    JSONObject relativeKeywords(ReplacementServer.Call call) throws Exception {
        String keyword = call.body().optString("keyword", call.body().optString("keywords")).trim();
        List<String> words = new ArrayList<String>();
        List<JSONObject> all = new ArrayList<JSONObject>(books.values());
        all.addAll(each(catalogue.getJSONObject("third_source").getJSONArray("books")));
        for (JSONObject book : all) {
            for (String word : new String[] {book.optString("title"), book.optString("author")}) {
                if (!keyword.isEmpty() && word.contains(keyword) && !words.contains(word)) {
                    words.add(word);
                }
            }
        }
        return new JSONObject().put("relative_keywords", new JSONArray(words));
    }

    /** The free books: handed out (status 0) to the caller's shelf list. */
    JSONObject getFree(ReplacementServer.Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject book : filter(b -> free(b) && !"3".equals(b.optString("book_type")))) {
            list.put(info(call, book));
        }
        return new JSONObject().put("status", 0).put("books", list);
    }

    // ---- third-source lists and book sources ----

    JSONObject sourceChannels() throws Exception {
        JSONObject third = catalogue.getJSONObject("third_source");
        JSONArray channels = new JSONArray();
        for (JSONObject channel : each(third.getJSONArray("channels"))) {
            final String id = channel.getString("channel_id");
            channels.put(new JSONObject().put("channel_id", id).put("name", channel.getString("name"))
                    .put("color_style", channel.optString("color_style"))
                    .put("sum", sourceFilter(b -> id.equals(b.optString("channel_id"))).size())
                    .put("category_list", channel.getJSONArray("categories")));
        }
        return new JSONObject().put("source_channels", channels);
    }

    List<JSONObject> sourceFilter(Test test) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject book : each(catalogue.getJSONObject("third_source").getJSONArray("books"))) {
            if (test.of(book)) {
                list.add(book);
            }
        }
        return list;
    }

    static JSONObject sourceInfo(JSONObject book) throws Exception {
        return new JSONObject(book.toString()).put("book_type", "4").put("cover_url", "")
                .put("book_detail", new JSONObject().put("summary", book.optString("summary")));
    }

    JSONObject sourceSortList() throws Exception {
        JSONArray sections = new JSONArray();
        for (JSONObject channel : each(catalogue.getJSONObject("third_source").getJSONArray("channels"))) {
            JSONArray data = new JSONArray();
            for (JSONObject book : sourceFilter(b -> b.optString("channel_id").equals(channel.optString("channel_id")))) {
                data.put(new JSONObject().put("type", "1").put("position", String.valueOf(data.length() + 1)).put("book", sourceInfo(book)));
            }
            sections.put(new JSONObject().put("category", new JSONObject().put("type", "1")
                    .put("category_id", channel.getString("channel_id")).put("name", channel.getString("name")))
                    .put("boutique_data", data));
        }
        return new JSONObject().put("sections", sections);
    }

    JSONObject sourceBookList(ReplacementServer.Call call) throws Exception {
        JSONObject body = call.body();
        final String channel = body.optString("channel_id");
        final String category = body.optString("category_id");
        final String keyword = java.net.URLDecoder.decode(body.optString("keywords"), "UTF-8").trim();
        return page(call, "source_books", sourceFilter(b -> (channel.isEmpty() || channel.equals(b.optString("channel_id")))
                && (category.isEmpty() || category.equals(b.optString("category_id")))
                && (keyword.isEmpty() || matches(b, keyword))),
                b -> new JSONObject().put("type", "1").put("original", "").put("book", sourceInfo(b)));
    }

    JSONObject sourceBooks(ReplacementServer.Call call) throws Exception {
        final String category = call.body().optString("category_id");
        return page(call, "book_list", sourceFilter(b -> category.isEmpty() || category.equals(b.optString("category_id"))),
                StoreOps::sourceInfo);
    }

    /** The book sources; each source_path is a path of this server (its OPDS feed). */
    JSONObject customSources() throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject source : each(catalogue.getJSONArray("sources"))) {
            JSONObject item = new JSONObject(source.toString()).put("source_url", server.base + source.getString("source_path"));
            item.remove("source_path");
            list.put(item);
        }
        return new JSONObject().put("source_list", list);
    }

    // ---- permission, purchase, download ----

    /** Monthly reading: no account holds a monthly package (nothing is paid): status 4, offer the products. */
    JSONObject readPermission(ReplacementServer.Call call) throws Exception {
        JSONObject book = book(call);
        return new JSONObject().put("status", 4).put("book", info(call, book)).put("expiry_start", 0)
                .put("expiry_end", 0).put("current_time", System.currentTimeMillis() / 1000);
    }

    /** buybook: status 1 bought (free ones too), 2 not enough balance, 4 bought before, 3 no such book. */
    JSONObject buyBooks(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = login(call);
        JSONArray ids = call.body().optJSONArray("book_ids");
        List<JSONObject> toBuy = new ArrayList<JSONObject>();
        int coins = 0;
        int status = 1;
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject book = books.get(ids.optString(i));
            if (book == null) {
                status = 3;
            } else if (bought(call, book.getString("book_id")) != null) {
                status = status == 1 ? 4 : status;
            } else {
                toBuy.add(book);
                coins += free(book) ? 0 : (int) Math.round(book.optDouble("current_price") * 100);
            }
        }
        JSONArray list = new JSONArray();
        if (status == 1 && !toBuy.isEmpty() && !pay(account, coins)) {
            status = 2;
        } else if (status == 1) {
            for (JSONObject book : toBuy) {
                JSONObject record = record(account, 1, book.getString("book_id"), book.optString("title"),
                        free(book) ? 0 : book.optDouble("current_price"), info(null, book));
                list.put(info(call, book).put("order_id", record.getString("order_id")));
            }
        } else if (status == 4) {
            list.put(info(call, books.get(ids.optString(0))));
        }
        return new JSONObject().put("status", status).put("docin_coin", account.coin).put("voucher", account.voucher).put("books", list);
    }

    /** Puts free or bought books on the caller's shelf: status 0 with each book's order; 1 if one is not the caller's. */
    JSONObject collectBooks(ReplacementServer.Call call) throws Exception {
        JSONArray ids = call.body().optJSONArray("book_ids");
        JSONArray documents = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject book = books.get(ids.optString(i));
            JSONObject record = book == null ? null : bought(call, book.getString("book_id"));
            if (book == null || record == null && !free(book)) {
                return new JSONObject().put("status", 1).put("documents", new JSONArray());
            }
            documents.put(new JSONObject().put("bookPropertyType", record == null ? 0 : 1)
                    .put("order_date", record == null ? System.currentTimeMillis() / 1000 : record.getLong("date"))
                    .put("orderid", record == null ? "" : record.getString("order_id"))
                    .put("invoiceid", book.getString("book_id")));
        }
        return new JSONObject().put("status", 0).put("documents", documents);
    }

    /**
     * A free or bought book's file address (encoded as the download tasks expect); type 2 asks for
     * a published book's preview, which anyone gets.
     */
    JSONObject bookUrl(ReplacementServer.Call call) throws Exception {
        JSONObject book = book(call);
        boolean preview = "2".equals(call.body().optString("type")) && info(null, book).getBoolean("canPreview");
        if (!preview && !free(book) && bought(call, book.getString("book_id")) == null) {
            throw new ReplacementServer.Fail("1001");
        }
        String url = server.base + "storefile?book_id=" + book.getString("book_id") + "&format=" + book.optString("format", "txt")
                + uid(call) + (preview ? "&preview=1" : "");
        return new JSONObject().put("download_url", StoreFiles.encodeUrl(url));
    }

    Object bookFile(ReplacementServer.Call call) throws Exception {
        JSONObject book = books.get(call.param("book_id"));
        if (book == null) {
            throw new ReplacementServer.Fail("no such book");
        }
        if ("1".equals(call.param("preview")) && info(null, book).getBoolean("canPreview")) {
            // The preview: the book with its first chapter only.
            book = new JSONObject(book.toString()).put("chapters", new JSONArray().put(book.getJSONArray("chapters").get(0)));
        } else if (!free(book) && bought(AccountOps.byUid.get(String.valueOf(call.param("uid"))), book.getString("book_id")) == null) {
            throw new ReplacementServer.Fail("not bought");
        }
        return "epub".equals(call.param("format")) ? StoreFiles.epub(book) : StoreFiles.txt(book);
    }

    JSONObject purchaseRecords(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = login(call);
        final String type = call.body().optString("type");
        final String recordId = call.body().optString("record_id");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject record : records(account)) {
            // type 1: whole books; another type with a record_id: the chapters of that book.
            if (recordId.isEmpty() ? type.isEmpty() || type.equals(record.optString("type"))
                    : recordId.equals(record.getJSONObject("book_info").optString("book_id"))) {
                list.add(record);
            }
        }
        return page(call, "purchase_records", list, r -> r);
    }

    // ---- VIP, recharge, Plus ----

    JSONObject vipProducts(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = AccountOps.caller(call);
        return new JSONObject().put("isvip", false).put("expiry_date", 0)
                .put("docin_coin", account == null ? 0 : account.coin).put("voucher", account == null ? 0 : account.voucher)
                .put("vip_list", products.getJSONArray("vip_list"));
    }

    /** buyvip: paid from coins; status 2 not enough balance, 3 no such product. */
    JSONObject buyVip(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = login(call);
        JSONObject vip;
        try {
            vip = find(products.getJSONArray("vip_list"), "vip_id", call.body().optString("vip_id"));
        } catch (ReplacementServer.Fail fail) {
            return new JSONObject().put("status", 3).put("isvip", false).put("docin_coin", account.coin);
        }
        synchronized (StoreOps.class) {
            if (vip.getInt("price") > account.coin) {
                return new JSONObject().put("status", 2).put("isvip", false).put("expiry_date", 0).put("docin_coin", account.coin);
            }
            account.coin -= vip.getInt("price");
        }
        record(account, 2, vip.getString("vip_id"), vip.getString("name"), vip.getInt("price") / 100.0, new JSONObject());
        return new JSONObject().put("status", 1).put("isvip", true)
                .put("expiry_date", System.currentTimeMillis() / 1000 + 30L * 86400).put("docin_coin", account.coin);
    }

    /**
     * Issues an order (status 0) that stays unpaid: the payment stand-ins answer it as not paid,
     * so no balance changes. The request and reply values use the protocol's encoding.
     */
    JSONObject rechargeOrder(ReplacementServer.Call call) throws Exception {
        JSONObject request;
        try {
            request = new JSONObject(StoreFiles.decode(call.body().optString("request_value")));
        } catch (Exception e) {
            request = new JSONObject();
        }
        String orderId = "r" + System.nanoTime();
        JSONObject order = new JSONObject().put("status", 0).put("paytype", request.optInt("paytype", 1))
                .put("prepay_value", "out_trade_no=" + orderId + "&total_fee=" + request.optString("price", "0")
                        + "&subject=" + request.optString("subject"))
                .put("prepay_object", new JSONObject().put("prepayid", orderId).put("orderId", orderId).put("noncestr", orderId)
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        return new JSONObject().put("response_value", StoreFiles.encodeUrl(order.toString()));
    }

    JSONObject plusState(ReplacementServer.Call call) throws Exception {
        return new JSONObject().put("expiry_date", "").put("expiry_days", "0").put("plus_status", "0")
                .put("is_vip_pay", false).put("plus_type", "0").put("vip_pay_price", 0);
    }

    /** Paying the Plus price difference from coins: nobody has coins, so INSUFFICIENT_BALANCE. */
    JSONObject plusVipPay(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = login(call);
        return new JSONObject().put("status", account.coin > 0 ? "VIP_NOT_PAID" : "INSUFFICIENT_BALANCE");
    }

    /** A Plus order for the third-party payment; the payment stand-ins answer it unpaid. */
    JSONObject plusOrder(ReplacementServer.Call call) throws Exception {
        login(call);
        JSONObject product = find(products.getJSONArray("plus_products"), "plus_product_type",
                String.valueOf(call.body().optInt("plus_product_type")));
        String orderId = "p" + System.nanoTime();
        return new JSONObject().put("status", "SUCCESS")
                .put("alipay_info", new JSONObject().put("body", "out_trade_no=" + orderId + "&total_fee="
                        + product.getString("discount_price") + "&subject=" + product.getString("name")))
                .put("wxpay_info", new JSONObject().put("prepayid", orderId).put("noncestr", orderId)
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    /** What a Plus card saves against its full price: each card, the monthly and the yearly card's saving. */
    JSONObject planSaved() throws Exception {
        JSONArray list = new JSONArray();
        JSONObject plan = new JSONObject().put("monthly_saved_amount", "0").put("yearly_saved_amount", "0");
        for (JSONObject product : each(products.getJSONArray("plus_products"))) {
            String saved = new java.math.BigDecimal(product.getString("price")).subtract(new java.math.BigDecimal(product.getString("discount_price")))
                    .stripTrailingZeros().toPlainString();
            list.put(new JSONObject().put("title", product.getString("name")).put("total_amount", saved)
                    .put("desc", "原价" + product.getString("price") + "元，现价" + product.getString("discount_price") + "元"));
            plan.put("1".equals(product.getString("plus_type")) ? "monthly_saved_amount" : "yearly_saved_amount", saved);
        }
        return plan.put("saved_list", list);
    }

    // ---- coupons and share ----

    /**
     * The caller's unused coupons that have not expired, of the asked type (1 documents, 2 Plus);
     * sort 1 soonest to expire first, 2 newest first, 3 the largest discount (the lowest 折) first.
     */
    JSONObject unusedCoupons(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = login(call);
        java.time.LocalDate date = java.time.LocalDate.now();
        List<JSONObject> mine = new CopyOnWriteArrayList<JSONObject>();
        for (JSONObject coupon : each(products.getJSONArray("coupons"))) {
            mine.add(new JSONObject(coupon.toString()).put("coupon_id", mine.size() + 1).put("status", 0)
                    .put("start_time", date.toString()).put("end_time", date.plusDays(coupon.getInt("days")).toString()));
        }
        coupons.putIfAbsent(account.uid, mine);
        mine = coupons.get(account.uid);
        int type = call.body().optInt("type");
        String today = date.toString();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject coupon : mine) {
            if (coupon.getInt("status") == 0 && coupon.getString("end_time").compareTo(today) >= 0 && (type == 0 || coupon.getInt("type") == type)) {
                list.add(coupon);
            }
        }
        int sort = call.body().optInt("sort", 1);
        list.sort((a, b) -> sort == 2 ? b.optString("start_time").compareTo(a.optString("start_time"))
                : sort == 3 ? a.optInt("discount") - b.optInt("discount") : a.optString("end_time").compareTo(b.optString("end_time")));
        return new JSONObject().put("coupon_list", new JSONArray(list));
    }

    /** The title and summary of what is shared: from 1 a document, 4 an audio album, else a book. */
    JSONObject shared(int from, String id) throws Exception {
        if (from == 1 && DocumentOps.find(id) != null) {
            return new JSONObject().put("title", DocumentOps.find(id).getString("title")).put("summary", DocumentOps.find(id).optString("summary"));
        }
        for (JSONObject album : from == 4 ? each(MiscOps.data.getJSONObject("audio").getJSONArray("albums")) : new ArrayList<JSONObject>()) {
            if (String.valueOf(album.get("id")).equals(id)) {
                return new JSONObject().put("title", album.getString("album_title")).put("summary", album.optString("album_intro"));
            }
        }
        if (from != 1 && from != 4 && books.containsKey(id)) {
            return new JSONObject().put("title", books.get(id).getString("title")).put("summary", books.get(id).optString("summary"));
        }
        // The reason the app reads as "off the shelf" (ApiRequest: a reason naming 书籍ID).
        throw new ReplacementServer.Fail("1001", "无此书籍ID");
    }
}
