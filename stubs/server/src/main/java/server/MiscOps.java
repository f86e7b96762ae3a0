/*
 * Part of the replacement server (stubs/server): fonts, plugins, app update, online config, survey, book sources and OPDS, the third-source search API, audio albums and file downloads.
 * Its data is data/misc/misc.json plus the files beside it (fonts copied from this machine, the
 * dictionary plug-in's folder); EPUBs, zips, covers and audio are built from that data on request.
 * Survey answers and lottery draws are kept per user while it runs.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Loads its JSON data once in register, keeps it and the server in static fields, then fills the
 * server's path and type tables with handlers that each build their reply from that data when
 * called, so register must run before any handler is used. Survey handlers share the per-user draw
 * map: sending the survey by either route sets a user's draws once, and each lottery draw takes
 * one under a lock. The pager thirdPage serves the third-source and audio lists, and the audio
 * handlers first copy their count and page parameters into the psize and p names it reads. Every
 * EPUB reply, from the sample books to the OPDS books, comes from the one epub builder, which
 * writes a stored mimetype entry first and escapes titles and text through xml.
 */
public class MiscOps {

    static JSONObject data;
    static ReplacementServer server;
    /** Per user: lottery draws left after the survey was sent (absent: not sent yet). */
    static final Map<String, Integer> surveyDraws = new ConcurrentHashMap<String, Integer>();
    static final Random random = new Random();

    static void register(ReplacementServer replacement) throws java.io.IOException {
        try {
            data = replacement.readJson("misc/misc.json");
            server = replacement;
            registerFontsAndPlugins();
            registerSurvey();
            registerCatalogues();
            registerAudio();
            // The first-use sample books of the file host: /mobile_apps/everyday.epub and fsyy.epub.
            // They embed the fonts their data names: the app takes a sample as downloaded only at
            // its known size (413925 and 1049583 bytes, download3.DownloadTask2).
            for (JSONObject sample : DocumentOps.objects(data.getJSONArray("samples"))) {
                server.paths.put(sample.getString("file"), call -> epub(sample.getString("title"), sample.getString("author"),
                        sample.getJSONArray("chapters"), sample.optJSONArray("fonts")));
            }
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
    }

    static void registerFontsAndPlugins() throws Exception {
        // getfont.jsp: id=5 the list (a bare array, sizes in KB as FontInfo reads them), id=4 (id=2 in the old client) one font's address.
        server.paths.put("getfont.jsp", call -> {
            if ("5".equals(call.param("id"))) {
                JSONArray list = new JSONArray();
                for (JSONObject font : DocumentOps.objects(data.getJSONArray("fonts"))) {
                    list.put(new JSONObject().put("font_id", font.getString("font_id")).put("font_name", font.getString("font_name"))
                            .put("font_filesize", String.valueOf(new File(server.data, "misc/" + font.getString("file")).length() / 1024)));
                }
                return list;
            }
            font(call.param("font_id"));
            return new JSONObject().put("download_url", server.base + "fontfile?font_id=" + call.param("font_id"));
        });
        // The font file from byte `range` on (a resumed download asks for the rest).
        server.paths.put("fontfile", call -> {
            byte[] bytes = Files.readAllBytes(new File(server.data, "misc/" + font(call.param("font_id")).getString("file")).toPath());
            int from = call.param("range") == null ? 0 : Math.min(bytes.length, Integer.parseInt(call.param("range")));
            return java.util.Arrays.copyOfRange(bytes, from, bytes.length);
        });
        server.types.put("android_plugin", call -> new JSONObject().put("download_url",
                server.base + "pluginfile?name=" + plugin(call.body().optString("pluginname")).getString("pluginname")));
        server.paths.put("pluginfile", call -> zip(new File(server.data, "misc/" + plugin(call.param("name")).getString("folder"))));
        server.types.put("app_update", call -> {
            JSONObject update = new JSONObject(data.getJSONObject("app_update").toString());
            return update.put("updateUrl", server.base + update.getString("updateUrl"));
        });
        server.types.put("onlineconfig", call -> new JSONObject(data.getJSONObject("onlineconfig").toString())
                .put("docin_file_url", server.base));
        // System messages newer than the caller's timestamp (all of them for an empty one); the
        // reply's timestamp is the newest message's, which the app sends next time.
        server.types.put("system_message", call -> {
            String since = call.body().optString("timestamp");
            long after = since.isEmpty() ? 0 : Long.parseLong(since);
            long newest = after;
            JSONArray list = new JSONArray();
            for (JSONObject message : DocumentOps.objects(data.getJSONArray("messages"))) {
                if (message.getLong("time") > after) {
                    list.put(message);
                    newest = Math.max(newest, message.getLong("time"));
                }
            }
            return new JSONObject().put("msg_list", list).put("timestamp", newest == 0 ? "" : String.valueOf(newest));
        });
    }

    static JSONObject font(String id) throws Exception {
        for (JSONObject font : DocumentOps.objects(data.getJSONArray("fonts"))) {
            if (font.getString("font_id").equals(id)) {
                return font;
            }
        }
        throw new ReplacementServer.Fail("no such font");
    }

    static JSONObject plugin(String name) throws Exception {
        for (JSONObject plugin : DocumentOps.objects(data.getJSONArray("plugins"))) {
            if (plugin.getString("pluginname").equals(name)) {
                return plugin;
            }
        }
        throw new ReplacementServer.Fail("1001");
    }

    static void registerSurvey() throws Exception {
        JSONObject survey = data.getJSONObject("survey");
        String id = String.valueOf(survey.getLong("survey_id"));
        // status 1: there is a survey this user has not answered yet.
        server.types.put("survey_check", call -> new JSONObject().put("survey_id", survey.getLong("survey_id"))
                .put("highest_lottery", survey.getInt("highest_lottery"))
                .put("status", surveyDraws.containsKey(DocumentOps.user(call)) ? 0 : 1));
        server.types.put("survey_info", call -> {
            if (!id.equals(call.body().optString("survey_id"))) {
                throw new ReplacementServer.Fail("1001");
            }
            return new JSONObject().put("survey_id", survey.getLong("survey_id")).put("survey_type", survey.getInt("survey_type"))
                    .put("survey_start", survey.getString("survey_start")).put("survey_end", survey.getString("survey_end"))
                    .put("status", surveyDraws.containsKey(DocumentOps.user(call)) ? 1 : 0);
        });
        server.types.put("survey_commit", call -> {
            surveyDraws.putIfAbsent(DocumentOps.user(call), survey.getInt("lottery_num"));
            return new JSONObject();
        });
        server.types.put("survey_action", call -> new JSONObject());
        server.types.put("survey_lottery_list", call -> new JSONObject().put("lottery_list", survey.getJSONArray("lottery_list"))
                .put("lottery_num", surveyDraws.getOrDefault(DocumentOps.user(call), 0)));
        // One prize drawn at random per draw left; none left: refused.
        server.types.put("survey_draw_lottery", call -> {
            String user = DocumentOps.user(call);
            synchronized (surveyDraws) {
                if (surveyDraws.getOrDefault(user, 0) <= 0) {
                    throw new ReplacementServer.Fail("2001");
                }
                surveyDraws.put(user, surveyDraws.get(user) - 1);
            }
            JSONArray prizes = survey.getJSONArray("lottery_list");
            return new JSONObject().put("lottery_id", prizes.getJSONObject(random.nextInt(prizes.length())).getInt("lottery_id"));
        });
        // The questionnaire page that UserSurveyActivity loads (its value names the user); sending it
        // records the answers and this user as having answered, and leads to the app's submit-success address.
        server.paths.put("survey.html", call -> {
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>问卷</title></head><body>"
                    + "<form action=\"survey_submit.html\">");
            for (String question : DocumentOps.strings(survey.getJSONArray("questions"))) {
                page.append("<p>").append(question).append("</p><input name=\"answer\">");
            }
            page.append("<input type=\"hidden\" name=\"value\" value=\"").append(xml(String.valueOf(call.param("value")))).append("\">");
            return page.append("<input type=\"hidden\" name=\"survey_id\" value=\"").append(id)
                    .append("\"><input type=\"submit\" value=\"提交\"></form></body></html>").toString();
        });
        server.paths.put("survey_submit.html", call -> {
            ReplacementServer.log("survey " + id + " answered: " + call.param("answer"));
            surveyDraws.putIfAbsent(DocumentOps.user(call), survey.getInt("lottery_num"));
            String done = "appscheme://submitQuestionnaire_success?survey_type=" + survey.getInt("survey_type");
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + done + "\"></head><body><a href=\"" + done + "\">OK</a></body></html>";
        });
    }

    static void registerCatalogues() throws Exception {
        // The catalogue portal's list of catalogues, each an OPDS feed of this server.
        server.paths.put("getContent.do", call -> {
            JSONArray result = new JSONArray();
            for (JSONObject catalog : DocumentOps.objects(data.getJSONArray("catalogs"))) {
                result.put(new JSONObject().put("name", catalog.getString("name"))
                        .put("link", server.base + catalog.getString("feed")).put("category", catalog.getString("category")));
            }
            return new JSONObject().put("result", result);
        });
        server.paths.put("/opds/catalog.xml", MiscOps::opdsFeed);
        server.paths.put("/opds/book.epub", call -> {
            JSONObject book = opdsBook(call.param("id"));
            JSONArray chapters = new JSONArray().put(new JSONArray().put(book.getString("title"))
                    .put(String.join("\n", DocumentOps.strings(book.getJSONArray("text")))));
            return epub(book.getString("title"), book.getString("author"), chapters, null);
        });
        // The third-source API (its host is app.server.thirdsource).
        server.paths.put("/caldanex/search", call -> {
            String q = call.param("q") == null ? "" : call.param("q").trim();
            List<JSONObject> found = new java.util.ArrayList<JSONObject>();
            for (JSONObject book : DocumentOps.objects(data.getJSONArray("thirdsource"))) {
                if (!q.isEmpty() && (book.getString("name").contains(q) || book.getString("author").contains(q) || book.getString("intro").contains(q))) {
                    found.add(match(book));
                }
            }
            JSONObject page = thirdPage(found, call);
            return new JSONObject().put("result", new JSONObject().put("bookcount", found.size()).put("matches", page.getJSONArray("list")));
        });
        server.paths.put("/caldanex/hotbook", call -> {
            List<JSONObject> hot = new java.util.ArrayList<JSONObject>();
            for (JSONObject book : DocumentOps.objects(data.getJSONArray("thirdsource"))) {
                hot.add(new JSONObject().put("id", hot.size() + 1).put("bookid", book.getInt("id")).put("name", book.getString("name")));
            }
            return new JSONObject().put("result", thirdPage(hot, call).getJSONArray("list"));
        });
        server.paths.put("/caldanex/cmnt", call -> {
            List<JSONObject> comments = new java.util.ArrayList<JSONObject>();
            for (JSONObject book : DocumentOps.objects(data.getJSONArray("thirdsource"))) {
                if (String.valueOf(book.getInt("id")).equals(call.param("bookid"))) {
                    comments = DocumentOps.objects(book.getJSONArray("comments"));
                }
            }
            return new JSONObject().put("result", new JSONObject().put("total", comments.size())
                    .put("cmntlist", thirdPage(comments, call).getJSONArray("list")));
        });
        server.paths.put("/caldanex/book.txt", call -> {
            for (JSONObject book : DocumentOps.objects(data.getJSONArray("thirdsource"))) {
                if (String.valueOf(book.getInt("id")).equals(call.param("id"))) {
                    return book.getString("text").getBytes(StandardCharsets.UTF_8);
                }
            }
            throw new ReplacementServer.Fail("no such book");
        });
        // A cover: one solid colour per book id, dark enough for white text (thumbnails: app.server.thumbs).
        server.paths.put("thumb.png", call -> {
            BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            int seed = String.valueOf(call.param("id")).hashCode();
            int rgb = ((seed & 0x7f) << 16) | (((seed >> 8) & 0x7f) << 8) | ((seed >> 16) & 0x7f);
            for (int x = 0; x < 60; x++) {
                for (int y = 0; y < 80; y++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });
    }

    static JSONObject match(JSONObject book) throws Exception {
        String url = server.base + "caldanex/book.txt?id=" + book.getInt("id");
        return new JSONObject().put("id", book.getInt("id")).put("name", book.getString("name")).put("author", book.getString("author"))
                .put("intro", book.getString("intro")).put("thumb", "thumb.png?id=" + book.getInt("id")).put("linkcount", 1)
                .put("links", new JSONObject().put(book.getString("format"), new JSONArray().put(new JSONObject().put("url", url))));
    }

    /** Page p (from 1) of psize items, under "list". */
    static JSONObject thirdPage(List<JSONObject> items, ReplacementServer.Call call) throws Exception {
        int size = call.param("psize") == null ? 10 : Math.max(1, Integer.parseInt(call.param("psize")));
        int page = call.param("p") == null ? 1 : Math.max(1, Integer.parseInt(call.param("p")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.put(items.get(i));
        }
        return new JSONObject().put("list", list);
    }

    static JSONObject opdsBook(String id) throws Exception {
        for (JSONObject book : DocumentOps.objects(data.getJSONObject("opds").getJSONArray("books"))) {
            if (book.getString("id").equals(id)) {
                return book;
            }
        }
        throw new ReplacementServer.Fail("no such book");
    }

    /** The OPDS Atom feed: two books a page (?page=), or the books matching ?q=; each links its EPUB. */
    static String opdsFeed(ReplacementServer.Call call) throws Exception {
        JSONObject opds = data.getJSONObject("opds");
        String q = call.param("q");
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        List<JSONObject> books = new java.util.ArrayList<JSONObject>();
        for (JSONObject book : DocumentOps.objects(opds.getJSONArray("books"))) {
            if (q == null || book.getString("title").toLowerCase().contains(q.toLowerCase()) || book.getString("author").contains(q)) {
                books.add(book);
            }
        }
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<id>catalog</id><title>" + opds.getString("title") + "</title>"
                + "<link rel=\"search\" type=\"application/atom+xml\" href=\"catalog.xml?q={searchTerms}\"/>");
        if (q == null && page * 2 < books.size()) {
            feed.append("<link rel=\"next\" type=\"application/atom+xml;profile=opds-catalog\" href=\"catalog.xml?page=").append(page + 1).append("\"/>");
        }
        for (int i = q == null ? (page - 1) * 2 : 0; i < (q == null ? Math.min(books.size(), page * 2) : books.size()); i++) {
            JSONObject book = books.get(i);
            feed.append("<entry><id>").append(book.getString("id")).append("</id><title>").append(book.getString("title"))
                    .append("</title><author><name>").append(book.getString("author")).append("</name></author><summary>")
                    .append(book.getString("summary")).append("</summary><link rel=\"http://opds-spec.org/acquisition\" type=\"application/epub+zip\" href=\"book.epub?id=")
                    .append(book.getString("id")).append("\"/></entry>");
        }
        return feed.append("</feed>").toString();
    }

    static void registerAudio() throws Exception {
        // The audio platform's API as the SDK replacement asks it (its base is app.server.audio).
        JSONObject audio = data.getJSONObject("audio");
        server.paths.put("/xmly/albums/list", call -> {
            List<JSONObject> albums = new java.util.ArrayList<JSONObject>();
            for (JSONObject album : DocumentOps.objects(audio.getJSONArray("albums"))) {
                if (call.param("tag_name") == null || album.getString("tag").equals(call.param("tag_name"))) {
                    albums.add(album(album));
                }
            }
            int count = call.param("count") == null ? 20 : Integer.parseInt(call.param("count"));
            call.params.put("psize", String.valueOf(count));
            call.params.put("p", call.param("page"));
            return new JSONObject().put("albums", thirdPage(albums, call).getJSONArray("list"))
                    .put("total_page", (albums.size() + count - 1) / count);
        });
        server.paths.put("/xmly/v2/tags/list", call -> {
            JSONArray tags = new JSONArray();
            for (String tag : DocumentOps.strings(audio.getJSONArray("tags"))) {
                tags.put(new JSONObject().put("tag_name", tag));
            }
            return new JSONObject().put("tags", tags);
        });
        server.paths.put("/xmly/albums/browse", call -> {
            JSONObject album = audioAlbum(call.param("album_id"));
            List<JSONObject> tracks = new java.util.ArrayList<JSONObject>();
            List<String> titles = DocumentOps.strings(album.getJSONArray("tracks"));
            for (int i = 0; i < titles.size(); i++) {
                long id = album.getLong("id") * 100 + i + 1;
                JSONObject track = new JSONObject().put("id", id).put("track_title", titles.get(i)).put("duration", 1)
                        .put("cover_url_large", server.base + "thumb.png?id=" + album.getLong("id"))
                        .put("play_url_64", server.base + "xmly/track.wav?id=" + id).put("play_url_32", server.base + "xmly/track.wav?id=" + id)
                        .put("subordinated_album", new JSONObject().put("id", album.getLong("id")).put("album_title", album.getString("album_title")))
                        .put("announcer", new JSONObject().put("nickname", album.getString("announcer")));
                tracks.add(i, track);
            }
            if ("desc".equals(call.param("sort"))) {
                java.util.Collections.reverse(tracks);
            }
            int count = call.param("count") == null ? 20 : Integer.parseInt(call.param("count"));
            call.params.put("psize", String.valueOf(count));
            call.params.put("p", call.param("page"));
            return new JSONObject().put("tracks", thirdPage(tracks, call).getJSONArray("list")).put("total_count", tracks.size())
                    .put("total_page", (tracks.size() + count - 1) / count).put("album_title", album.getString("album_title"))
                    .put("album_intro", album.getString("album_intro")).put("cover_url_middle", server.base + "thumb.png?id=" + album.getLong("id"))
                    .put("current_page", call.param("page") == null ? 1 : Integer.parseInt(call.param("page")));
        });
        server.paths.put("/xmly/albums/get_update_batch", call -> {
            JSONArray albums = new JSONArray();
            for (String id : String.valueOf(call.param("ids")).split(",")) {
                albums.put(album(audioAlbum(id.trim())));
            }
            return new JSONObject().put("albums", albums);
        });
        server.paths.put("/xmly/albums/relative_album", call -> {
            JSONObject of = audioAlbum(call.param("album_id"));
            JSONArray albums = new JSONArray();
            for (JSONObject album : DocumentOps.objects(audio.getJSONArray("albums"))) {
                if (album.getLong("id") != of.getLong("id")) {
                    albums.put(album(album));
                }
            }
            return new JSONObject().put("reletive_albums", albums);
        });
        // A track's audio: one second of a tone whose pitch follows the track id (8 kHz, 8-bit mono WAV).
        server.paths.put("track.wav", call -> {
            int rate = 8000;
            byte[] wav = new byte[44 + rate];
            java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(rate);
            double pitch = 220 + Long.parseLong(call.param("id")) % 100 * 55;
            for (int i = 0; i < rate; i++) {
                wav[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * pitch * i / rate));
            }
            return wav;
        });
    }

    static JSONObject audioAlbum(String id) throws Exception {
        for (JSONObject album : DocumentOps.objects(data.getJSONObject("audio").getJSONArray("albums"))) {
            if (String.valueOf(album.getLong("id")).equals(id)) {
                return album;
            }
        }
        throw new ReplacementServer.Fail("no such album");
    }

    static JSONObject album(JSONObject album) throws Exception {
        return new JSONObject().put("id", album.getLong("id")).put("album_title", album.getString("album_title"))
                .put("album_intro", album.getString("album_intro")).put("cover_url_small", server.base + "thumb.png?id=" + album.getLong("id"))
                .put("play_count", album.getLong("play_count")).put("include_track_count", album.getJSONArray("tracks").length())
                .put("is_finished", album.getInt("is_finished"));
    }

    /** A zip of a folder's files, their paths relative to it. */
    static byte[] zip(File folder) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            java.util.List<java.nio.file.Path> files = new java.util.ArrayList<java.nio.file.Path>();
            Files.walk(folder.toPath()).filter(Files::isRegularFile).sorted().forEach(files::add);
            for (java.nio.file.Path file : files) {
                zip.putNextEntry(new ZipEntry(folder.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /**
     * A small EPUB 2 book (the server's one builder: OPDS books, the samples and the bookstore's
     * EPUBs): chapters is [[title, text], ...], each paragraph a line of text; fonts (or null) are
     * embedded with the style sheet that names them.
     */
    static byte[] epub(String title, String author, JSONArray chapters, JSONArray fonts) throws Exception {
        title = xml(title);
        author = xml(author);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            String style = "";
            for (int i = 0; fonts != null && i < fonts.length(); i++) {
                // An embedded font, stored as it is, with the style sheet that names it.
                byte[] font = java.nio.file.Files.readAllBytes(new File(server.data, "misc/" + fonts.getString(i)).toPath());
                ZipEntry entry = new ZipEntry("OEBPS/font" + i + ".ttf");
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(font.length);
                CRC32 fontCrc = new CRC32();
                fontCrc.update(font);
                entry.setCrc(fontCrc.getValue());
                zip.putNextEntry(entry);
                zip.write(font);
                zip.closeEntry();
                manifest.append("<item id=\"font").append(i).append("\" href=\"font").append(i).append(".ttf\" media-type=\"application/x-font-ttf\"/>");
                style += "@font-face{font-family:f" + i + ";src:url(font" + i + ".ttf);}" + (i == 0 ? "body{font-family:f0;}" : "h2{font-family:f" + i + ";}");
            }
            if (!style.isEmpty()) {
                put(zip, "OEBPS/style.css", style);
                manifest.append("<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>");
            }
            for (int i = 0; i < chapters.length(); i++) {
                String chapter = xml(chapters.getJSONArray(i).getString(0));
                StringBuilder body = new StringBuilder();
                for (String line : chapters.getJSONArray(i).getString(1).split("\n")) {
                    body.append("<p>").append(xml(line)).append("</p>");
                }
                put(zip, "OEBPS/ch" + (i + 1) + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                        + chapter + "</title>" + (style.isEmpty() ? "" : "<link rel=\"stylesheet\" href=\"style.css\" type=\"text/css\"/>") + "</head><body><h2>" + chapter + "</h2>" + body + "</body></html>");
                manifest.append("<item id=\"ch").append(i + 1).append("\" href=\"ch").append(i + 1).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"ch").append(i + 1).append("\"/>");
                nav.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                        .append(chapter).append("</text></navLabel><content src=\"ch").append(i + 1).append(".xhtml\"/></navPoint>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>" + author
                    + "</dc:creator><dc:language>zh</dc:language><dc:identifier id=\"id\">" + title + "</dc:identifier></metadata><manifest>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>"
                    + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        return out.toByteArray();
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
