/*
 * Part of the replacement server (stubs/server): each user's cloud shelf (the "dbox" form API:
 * list, info and download URL, update, download record), the upload service (its file-name check
 * and the multipart upload) and the uploaded files served back for download.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CloudOps {

    /** A folder or a book on a user's cloud shelf. */
    static class Node {
        final String invoiceId;
        final boolean folder;
        String name;
        String ext = "";
        String pid = "0";
        String documentId = "";
        double orderId;
        String star = "0";
        boolean deleted;
        long mtime = System.currentTimeMillis();
        long orderDate = mtime;
        byte[] file;

        Node(String invoiceId, boolean folder, String name) {
            this.invoiceId = invoiceId;
            this.folder = folder;
            this.name = name;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("name", name).put("invoiceid", invoiceId).put("orderid", orderId)
                    .put("delete", deleted ? "1" : "0").put("bigpic", "").put("thumb", "").put("ext", ext)
                    .put("star", star).put("pid", pid).put("document_id", documentId)
                    .put("filesize", file == null ? 0 : file.length).put("order_date", orderDate);
        }
    }

    static final AtomicLong nextId = new AtomicLong(5000001);
    /** uid -> that user's folders and books, in the order they were made. */
    static final Map<String, List<Node>> shelves = new ConcurrentHashMap<String, List<Node>>();
    /** Upload tickets handed out by the file-name check, waiting for their upload. */
    static final Map<String, String> tickets = new ConcurrentHashMap<String, String>();

    static List<Node> shelf(AccountOps.Account account) {
        return shelves.computeIfAbsent(account.uid, key -> new ArrayList<Node>());
    }

    /**
     * The node of the id, its invoice id or a book's document id: the shelf keeps the document id
     * as the book's dir name and asks getinfo.do and downloadrecord.do with it. Both come from
     * nextId, so an id names one node.
     */
    static Node find(AccountOps.Account account, String id) {
        for (Node node : shelf(account)) {
            if ((node.invoiceId.equals(id) || !node.folder && node.documentId.equals(id)) && !node.deleted) {
                return node;
            }
        }
        return null;
    }

    static JSONObject result(int retcode) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("retcode", retcode));
    }

    static String[] list(String value) {
        return value == null ? new String[0] : value.split(",");
    }

    static void register(ReplacementServer server) throws java.io.IOException {
        // With "action": the folder list; without it: the books changed after synctime, 200 from "start".
        server.paths.put("getlist.do", call -> {
            AccountOps.Account account = AccountOps.login(call.param("un"), call.param("pwd"));
            if (account == null) {
                return result(1);
            }
            boolean folders = call.param("action") != null;
            long since = folders ? 0 : parseLong(call.param("synctime"));
            int start = (int) parseLong(call.param("start"));
            JSONArray nodes = new JSONArray();
            int total = 0;
            long synctime = since;
            synchronized (account) {
                for (Node node : shelf(account)) {
                    if (node.folder == folders && node.mtime > since && (!folders || !node.deleted)) {
                        if (total >= start && total < start + 200) {
                            nodes.put(node.toJson());
                        }
                        total++;
                        synctime = Math.max(synctime, node.mtime);
                    }
                }
            }
            JSONObject listroot = new JSONObject().put("node", nodes).put("total", total).put("synctime", synctime);
            return new JSONObject().put("result", new JSONObject().put("retcode", 0).put("listroot", listroot)
                    .put("total", total).put("synctime", synctime));
        });
        // The download URL of a book, DES-encrypted as the app decrypts it; retcode 4 for no such file.
        server.paths.put("getinfo.do", call -> {
            AccountOps.Account account = AccountOps.login(call.param("un"), call.param("pwd"));
            if (account == null) {
                return result(1);
            }
            Node node = find(account, call.param("invoiceid"));
            if (node == null || node.file == null) {
                return result(4);
            }
            String url = server.base + "cloudfile?id=" + node.documentId;
            return new JSONObject().put("result", new JSONObject().put("retcode", 0)
                    .put("url", AccountOps.des(url, true)).put("limit", 0));
        });
        // A guest may not fetch another user's upload: retcode 1 (login needed).
        server.paths.put("nologindownload.do", call -> result(1));
        server.paths.put("cloudfile", call -> {
            for (List<Node> shelf : shelves.values()) {
                for (Node node : new ArrayList<Node>(shelf)) {
                    if (node.documentId.equals(call.param("id")) && node.file != null && !node.deleted) {
                        return node.file;
                    }
                }
            }
            throw new ReplacementServer.Fail("no such file");
        });
        server.paths.put("downloadrecord.do", call -> {
            AccountOps.Account account = AccountOps.login(call.param("un"), call.param("pwd"));
            if (account == null) {
                return result(1);
            }
            return result(find(account, call.param("invoiceid")) == null ? 3 : 0);
        });
        server.paths.put("update_v1.do", CloudOps::update);
        // The file-name check before an upload: hands out a ticket that the upload's pkey names.
        server.paths.put("FileNameCheckWebService", call -> {
            String request = new String(call.content, StandardCharsets.UTF_8);
            int at = request.indexOf("<xml>");
            String names = at < 0 ? "" : request.substring(at + 5, request.indexOf("</xml>", at));
            String ticket = String.valueOf(nextId.getAndIncrement());
            tickets.put(ticket, names);
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><getPidsByNamesResponse xmlns=\"http://soap.upload.example\"><getPidsByNamesResult>"
                    + ticket + "_cid</getPidsByNamesResult></getPidsByNamesResponse></soap:Body></soap:Envelope>";
        });
        server.paths.put("uploadmobile", CloudOps::upload);
        // The dates the user put documents on the shelf: kept on the caller's cloud books (status 1).
        server.types.put("orderdate", call -> {
            AccountOps.Account account = AccountOps.need(call);
            JSONArray order = call.body().optJSONArray("document_order");
            synchronized (account) {
                for (int i = 0; order != null && i < order.length(); i++) {
                    for (Node node : shelf(account)) {
                        if (node.documentId.equals(order.getJSONObject(i).optString("document_id"))) {
                            node.orderDate = order.getJSONObject(i).optLong("order_date");
                            node.mtime = System.currentTimeMillis();
                        }
                    }
                }
            }
            return new JSONObject().put("status", 1);
        });
    }

    static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * rename, move, sort, docsort, star, delete and createfolder; retcode 1 for a bad user, 3 for an
     * unknown id, 5 with the folder's id for a folder name already there.
     */
    static Object update(ReplacementServer.Call call) throws Exception {
        AccountOps.Account account = AccountOps.login(call.param("un"), call.param("pwd"));
        if (account == null) {
            return result(1);
        }
        String action = String.valueOf(call.param("action"));
        synchronized (account) {
            if ("createfolder".equals(action)) {
                String name = call.param("name");
                if (name == null || name.trim().isEmpty()) {
                    return result(3);
                }
                for (Node node : shelf(account)) {
                    if (node.folder && !node.deleted && node.name.equals(name)) {
                        return new JSONObject().put("result", new JSONObject().put("retcode", 5).put("invoiceid", node.invoiceId));
                    }
                }
                Node folder = new Node(String.valueOf(nextId.getAndIncrement()), true, name);
                folder.orderId = shelf(account).size() + 1;
                shelf(account).add(folder);
                return new JSONObject().put("result", new JSONObject().put("retcode", 0)
                        .put("invoiceid", folder.invoiceId).put("orderid", folder.orderId));
            }
            String[] ids = list(call.param("invoiceid"));
            // sort, docsort and star send one value a book, comma-joined as the ids are ("1,0,").
            String[] values = list("sort".equals(action) || "docsort".equals(action) ? call.param("orderid")
                    : "star".equals(action) ? call.param("star") : null);
            List<Node> nodes = new ArrayList<Node>();
            for (String id : ids) {
                if (!id.isEmpty()) {
                    Node node = find(account, id);
                    if (node == null) {
                        return result(3);
                    }
                    nodes.add(node);
                }
            }
            if (nodes.isEmpty() || "move".equals(action) && !"0".equals(call.param("pid")) && find(account, call.param("pid")) == null) {
                return result(3);
            }
            for (int i = 0; i < nodes.size(); i++) {
                Node node = nodes.get(i);
                if ("rename".equals(action)) {
                    node.name = call.param("name");
                } else if ("move".equals(action)) {
                    node.pid = call.param("pid");
                } else if ("star".equals(action) && values.length > i) {
                    node.star = values[i];
                } else if ("delete".equals(action)) {
                    node.deleted = true;
                } else if (values.length > i) {
                    node.orderId = Double.parseDouble(values[i]);
                } else {
                    return result(3);
                }
                node.mtime = System.currentTimeMillis();
            }
            return result(0);
        }
    }

    /**
     * The multipart upload: pkey is "ticket_un_pwd", Filedata the file, productName its name. The
     * book joins the uploader's cloud shelf; the reply is the XML that the app's upload parser reads.
     */
    static Object upload(ReplacementServer.Call call) throws Exception {
        Map<String, byte[]> parts = multipart(call);
        String[] pkey = new String(parts.getOrDefault("pkey", new byte[0]), StandardCharsets.UTF_8).split("_", 3);
        AccountOps.Account account = pkey.length < 3 ? null : AccountOps.login(pkey[1], pkey[2]);
        if (account == null || tickets.remove(pkey[0]) == null || !parts.containsKey("Filedata")) {
            return "<response><desc>refused</desc></response>";
        }
        String name = new String(parts.getOrDefault("productName", new byte[0]), StandardCharsets.UTF_8);
        Node book = new Node(String.valueOf(nextId.getAndIncrement()), false, name);
        String fileName = new String(parts.getOrDefault("Filedata.filename", new byte[0]), StandardCharsets.UTF_8);
        int dot = fileName.lastIndexOf('.');
        book.ext = dot < 0 ? "" : fileName.substring(dot + 1);
        book.documentId = String.valueOf(nextId.getAndIncrement());
        book.file = parts.get("Filedata");
        synchronized (account) {
            book.orderId = shelf(account).size() + 1;
            shelf(account).add(book);
        }
        ReplacementServer.log("uid " + account.uid + " uploaded " + name + " (" + book.file.length + " bytes)");
        return "<response><desc>ok</desc><count>" + book.invoiceId + "</count><orderId>" + book.orderId
                + "</orderId><url>id=" + book.documentId + "</url></response>";
    }

    /** The parts of a multipart/form-data body by name, each as its bytes. */
    static Map<String, byte[]> multipart(ReplacementServer.Call call) {
        Map<String, byte[]> parts = new ConcurrentHashMap<String, byte[]>();
        String type = call.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.content;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, value, 0, value.length);
                parts.put(name, value);
                int fileAt = headers.indexOf("filename=\"");
                if (fileAt >= 0) {
                    parts.put(name + ".filename", headers.substring(fileAt + 10, headers.indexOf('"', fileAt + 10)).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            start = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
