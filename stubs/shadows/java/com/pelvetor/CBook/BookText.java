package com.pelvetor.CBook;

import com.zenvivel.bookreader.bean.txt.MMTXTBook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Part of the plain stand-in for the native text engine libCBook (see ShadowCBook): the text of a
 * book file as chapters of paragraphs, and its table of contents. A TXT file is decoded in the
 * charset that the app's own detection (MMTXTBook) finds and split into chapters at its "第…章"
 * headings; an EPUB gives one chapter per XHTML document of its spine, and its table of contents
 * (NCX or EPUB 3 nav) gives the nav points, else one per document. Images are left out. A book
 * sold by chapter ("split") lists its chapters in the reading settings that the app saved.
 */
class BookText {

    static class Chapter {
        String title;
        final List<String> paragraphs = new ArrayList<String>();
        final Map<String, Integer> anchors = new HashMap<String, Integer>();
        /** A split book's chapter: its id, mode (1 free, 2 priced, 3 bought) and file. */
        String id;
        int mode;
        String file;
    }

    static class NavPoint {
        String title;
        int level;
        int chapter;
        int paragraph;
    }

    final List<Chapter> chapters = new ArrayList<Chapter>();
    final List<NavPoint> navPoints = new ArrayList<NavPoint>();
    String encoding = "UTF-8";
    /** A split book's folder (the reader's extra path), else null. */
    String splitDir;

    private static final Pattern HEADING = Pattern.compile(
            "^\\s*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章回节卷集部篇]|(?i:chapter)\\s+\\d+).{0,30}$");

    static BookText open(String path, String ext, String bookName) throws IOException {
        BookText book = new BookText();
        String name = (ext != null && ext.length() > 0 ? ext : path).toLowerCase();
        if (name.endsWith("epub")) {
            book.readEpub(new File(path));
        } else {
            book.readTxt(new File(path), bookName);
        }
        if (book.chapters.isEmpty()) {
            Chapter empty = new Chapter();
            empty.title = bookName;
            book.chapters.add(empty);
        }
        if (book.navPoints.isEmpty()) {
            for (int i = 0; i < book.chapters.size(); i++) {
                Chapter chapter = book.chapters.get(i);
                String title = chapter.title;
                if (title == null || title.length() == 0) {
                    title = chapter.paragraphs.isEmpty() ? bookName : chapter.paragraphs.get(0);
                }
                book.addNav(title.length() > 30 ? title.substring(0, 30) : title, 1, i, 0);
            }
        }
        return book;
    }

    /**
     * A split book: the chapters of the volumes in dir/content/info.opf (chapter_id, title, mode),
     * each read from dir/content/<chapter_id>.txt once the reader has downloaded it, empty until then.
     * A vendor-platform ("migu") book is read the same way; its chapters come as HTML, whose tags are left out.
     */
    static BookText openSplit(String dir) throws IOException {
        BookText book = new BookText();
        book.splitDir = dir;
        File content = new File(dir, "content");
        try {
            JSONArray volumes = new JSONObject(new String(readAll(new FileInputStream(new File(content, "info.opf"))),
                    "UTF-8")).getJSONArray("volumes");
            for (int v = 0; v < volumes.length(); v++) {
                JSONArray list = volumes.getJSONObject(v).getJSONArray("chapters");
                for (int i = 0; i < list.length(); i++) {
                    Chapter chapter = new Chapter();
                    chapter.id = list.getJSONObject(i).getString("chapter_id");
                    chapter.title = list.getJSONObject(i).optString("title");
                    chapter.mode = list.getJSONObject(i).optInt("mode");
                    chapter.file = new File(content, chapter.id + ".txt").getPath();
                    if (new File(chapter.file).isFile()) {
                        for (String line : new String(readAll(new FileInputStream(chapter.file)), "UTF-8").split("\r?\n")) {
                            line = line.replaceAll("<[^>]*>", "");
                            if (line.trim().length() > 0) {
                                chapter.paragraphs.add(line.replaceAll("\\s+$", ""));
                            }
                        }
                    }
                    book.chapters.add(chapter);
                    book.addNav(chapter.title, 1, book.chapters.size() - 1, 0);
                }
            }
        } catch (JSONException e) {
            throw new IOException("info.opf: " + e);
        }
        if (book.chapters.isEmpty()) {
            book.chapters.add(new Chapter());
        }
        return book;
    }

    /** Whether a split chapter's file has come since the book was read. */
    boolean splitChanged() {
        for (Chapter chapter : chapters) {
            if (chapter.file != null && chapter.paragraphs.isEmpty() && new File(chapter.file).isFile()) {
                return true;
            }
        }
        return false;
    }

    private void addNav(String title, int level, int chapter, int paragraph) {
        NavPoint nav = new NavPoint();
        nav.title = title;
        nav.level = level;
        nav.chapter = chapter;
        nav.paragraph = paragraph;
        navPoints.add(nav);
    }

    private void readTxt(File file, String bookName) throws IOException {
        MMTXTBook detect = new MMTXTBook(file);
        detect.loadBookInfo();
        if (detect.getFileCharset() != null) {
            encoding = detect.getFileCharset();
        }
        String text = new String(readAll(new FileInputStream(file)), encoding);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        Chapter chapter = null;
        for (String line : text.split("\r\n|\r|\n")) {
            String para = line.replaceAll("\\s+$", "");
            if (para.trim().length() == 0) {
                continue;
            }
            if (HEADING.matcher(para).matches()) {
                chapter = new Chapter();
                chapter.title = para.trim();
                chapters.add(chapter);
                addNav(chapter.title, 1, chapters.size() - 1, 0);
            } else if (chapter == null) {
                chapter = new Chapter();
                chapter.title = bookName;
                chapters.add(chapter);
            }
            chapter.paragraphs.add(para);
        }
        if (!navPoints.isEmpty() && navPoints.get(0).chapter > 0) {
            addNavFirst(bookName);
        }
    }

    private void addNavFirst(String title) {
        addNav(title, 1, 0, 0);
        navPoints.add(0, navPoints.remove(navPoints.size() - 1));
    }

    private void readEpub(File file) throws IOException {
        ZipFile zip = new ZipFile(file);
        try {
            String container = entryText(zip, "META-INF/container.xml");
            String opfPath = attr(find(container, "<rootfile\\b[^>]*>"), "full-path");
            String opf = entryText(zip, opfPath);
            String base = dir(opfPath);
            Map<String, String[]> items = new HashMap<String, String[]>();
            Matcher item = Pattern.compile("<(?:\\w+:)?item\\b[^>]*>").matcher(opf);
            while (item.find()) {
                String tag = item.group();
                items.put(attr(tag, "id"), new String[] {resolve(base, attr(tag, "href")),
                        attr(tag, "media-type"), attr(tag, "properties")});
            }
            Map<String, Integer> docIndex = new HashMap<String, Integer>();
            Matcher ref = Pattern.compile("<(?:\\w+:)?itemref\\b[^>]*>").matcher(opf);
            while (ref.find()) {
                String[] doc = items.get(attr(ref.group(), "idref"));
                if (doc == null || zip.getEntry(doc[0]) == null) {
                    continue;
                }
                Chapter chapter = xhtmlChapter(entryText(zip, doc[0]));
                docIndex.put(doc[0], chapters.size());
                chapters.add(chapter);
            }
            String[] toc = items.get(attr(find(opf, "<(?:\\w+:)?spine\\b[^>]*>"), "toc"));
            for (String[] it : items.values()) {
                if (toc == null && ("application/x-dtbncx+xml".equals(it[1]) || it[2].contains("nav"))) {
                    toc = it;
                }
            }
            if (toc != null && zip.getEntry(toc[0]) != null) {
                readToc(entryText(zip, toc[0]), dir(toc[0]), docIndex, "application/x-dtbncx+xml".equals(toc[1]));
            }
        } finally {
            zip.close();
        }
    }

    /** NCX navPoints, or the links of an EPUB 3 nav document; the level is the nesting depth. */
    private void readToc(String toc, String base, Map<String, Integer> docIndex, boolean ncx) {
        Pattern tokens = ncx ? Pattern.compile("<(/?)(navPoint|text|content)\\b([^>]*)>")
                : Pattern.compile("<(/?)(ol|a)\\b([^>]*)>");
        Matcher m = tokens.matcher(toc);
        int depth = 0;
        String label = null;
        while (m.find()) {
            boolean close = m.group(1).length() > 0;
            String tag = m.group(2);
            if (tag.equals("navPoint") || tag.equals("ol")) {
                depth += close ? -1 : 1;
            } else if (!close && tag.equals("text")) {
                int end = toc.indexOf("</text>", m.end());
                label = decode(toc.substring(m.end(), end < 0 ? m.end() : end)).trim();
            } else if (!close && (tag.equals("content") || tag.equals("a"))) {
                String src = attr(m.group(3), ncx ? "src" : "href");
                if (tag.equals("a")) {
                    int end = toc.indexOf("</a>", m.end());
                    label = decode(toc.substring(m.end(), end < 0 ? m.end() : end).replaceAll("<[^>]*>", "")).trim();
                }
                int hash = src.indexOf('#');
                Integer chapter = docIndex.get(resolve(base, hash < 0 ? src : src.substring(0, hash)));
                if (chapter != null && label != null) {
                    Integer para = hash < 0 ? null : chapters.get(chapter).anchors.get(src.substring(hash + 1));
                    addNav(label, Math.max(1, depth), chapter, para == null ? 0 : para);
                }
            }
        }
    }

    private static final HashSet<String> BLOCKS = new HashSet<String>(Arrays.asList("p", "div", "h1", "h2",
            "h3", "h4", "h5", "h6", "li", "br", "tr", "blockquote", "section", "article", "pre", "dt", "dd",
            "hr", "table", "ul", "ol"));

    /** The paragraphs of one XHTML document: its block elements' text, with the ids met in it. */
    static Chapter xhtmlChapter(String html) {
        Chapter chapter = new Chapter();
        String title = find(html, "(?s)<title[^>]*>.*?</title>");
        if (title.length() > 0) {
            chapter.title = decode(title.replaceAll("<[^>]*>", "")).trim();
        }
        int body = html.indexOf("<body");
        String text = (body < 0 ? html : html.substring(body))
                .replaceAll("(?s)<(script|style)\\b.*?</\\1>|<!--.*?-->", "");
        StringBuilder para = new StringBuilder();
        Matcher m = Pattern.compile("<(/?)([a-zA-Z0-9]+)([^>]*)>|([^<]+)").matcher(text);
        while (m.find()) {
            if (m.group(4) != null) {
                para.append(decode(m.group(4).replaceAll("\\s+", " ")));
                continue;
            }
            if (BLOCKS.contains(m.group(2).toLowerCase())) {
                flush(chapter, para);
            }
            String id = attr(m.group(3), "id");
            if (id.length() > 0) {
                chapter.anchors.put(id, chapter.paragraphs.size());
            }
        }
        flush(chapter, para);
        return chapter;
    }

    private static void flush(Chapter chapter, StringBuilder para) {
        String s = para.toString().trim();
        if (s.length() > 0) {
            chapter.paragraphs.add(s);
        }
        para.setLength(0);
    }

    static String decode(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|amp|lt|gt|quot|apos|nbsp);").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else {
                r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">"
                        : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : " ";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String find(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group() : "";
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("(?:^|\\s)" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag);
        if (!m.find()) {
            return "";
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String dir(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    /** A zip entry name for href, relative to the folder base ("a/" + "../b.xhtml" is "b.xhtml"). */
    private static String resolve(String base, String href) {
        try {
            href = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // kept as written
        }
        List<String> parts = new ArrayList<String>();
        for (String part : (base + href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (part.length() > 0 && !part.equals(".")) {
                parts.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(sb.length() > 0 ? "/" : "").append(part);
        }
        return sb.toString();
    }

    private static String entryText(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("no " + name + " in the EPUB");
        }
        return new String(readAll(zip.getInputStream(entry)), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
