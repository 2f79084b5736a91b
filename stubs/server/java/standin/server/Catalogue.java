/*
 * Stand-in for the app's server (not a rebuild of it). Catalogue reads the shipped seed files of a data
 * folder, read-only: store.xml (one shelf: settings, categories, filter tags, titles, groups, about /
 * terms / privacy texts, custom sign-up fields; other shelves the same way in shelves/*.xml) and
 * accounts.properties (seed users, redeem codes, the other shelves each user has).
 * Book zips come from <data>/books/<titleId>.zip (a sample from <titleId>-sample.zip), images from
 * <data>/images/. A title's Checksum is the MD5 of its zip when there is one, so a new zip reads as an
 * update.
 */
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

final class Catalogue {

    static final class Title {
        String id, name, author, type, price, listPrice, category, sku, image, status, description;
        boolean sample;
        List<String> tags = new ArrayList<>();

        boolean free() {
            try { return Float.parseFloat(price) == 0f; } catch (RuntimeException e) { return true; }
        }
    }

    static final class Category { String id, name, parent; }

    static final class Group {
        String name, value, type;
        final List<Map<String, String>> items = new ArrayList<>();
    }

    final File dir, books, images, storeXml;
    String shelfId, shelfName, shelfImage;
    final Map<String, Title> titles = new LinkedHashMap<>();
    final List<Category> categories = new ArrayList<>();
    final List<String> tags = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<String, String> texts = new HashMap<>();
    /** seed users: e-mail (lower case) -> {password, display name} */
    final Map<String, String[]> seedUsers = new LinkedHashMap<>();
    /** redeem codes (lower case) -> title ids */
    final Map<String, List<String>> codes = new LinkedHashMap<>();
    /** the other shelves (ids) a user has besides this app's own: e-mail (lower case) -> shelf ids */
    final Map<String, List<String>> userShelves = new HashMap<>();
    private final Map<String, String> md5Cache = new HashMap<>();

    Catalogue(File dataDir) throws Exception {
        this(dataDir, new File(dataDir, "store.xml"));
    }

    /** A shelf read from its own store xml (this app's shelf is store.xml, others shelves/*.xml). */
    Catalogue(File dataDir, File shelfXml) throws Exception {
        dir = dataDir;
        books = new File(dataDir, "books");
        images = new File(dataDir, "images");
        storeXml = shelfXml;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element shelf = f.newDocumentBuilder().parse(storeXml).getDocumentElement();
        shelfId = shelf.getAttribute("id");
        shelfName = shelf.getAttribute("name");
        shelfImage = shelf.getAttribute("image");
        for (Element p : children(shelf, "Settings", "property")) settings.put(p.getAttribute("name"), p.getAttribute("value"));
        for (Element c : children(shelf, "Categories", "Category")) {
            Category k = new Category();
            k.id = c.getAttribute("id"); k.name = c.getAttribute("name"); k.parent = c.getAttribute("parent");
            categories.add(k);
        }
        for (Element t : children(shelf, "Tags", "Tag")) tags.add(t.getTextContent().trim());
        for (Element e : children(shelf, "Titles", "Title")) {
            Title t = new Title();
            t.id = e.getAttribute("id"); t.name = e.getAttribute("name"); t.author = e.getAttribute("author");
            t.type = or(e.getAttribute("type"), "1"); t.price = or(e.getAttribute("price"), "0.00");
            t.listPrice = e.getAttribute("listPrice"); t.category = e.getAttribute("category");
            t.sku = e.getAttribute("sku"); t.image = or(e.getAttribute("image"), t.id + ".png");
            t.status = e.getAttribute("status"); t.sample = "true".equals(e.getAttribute("sample"));
            t.description = e.getTextContent().trim();
            for (String s : e.getAttribute("tags").split(",")) if (!s.isBlank()) t.tags.add(s.trim());
            titles.put(t.id, t);
        }
        for (Element e : children(shelf, "Groups", "Group")) {
            Group g = new Group();
            g.name = e.getAttribute("name"); g.value = e.getAttribute("value"); g.type = e.getAttribute("type");
            NodeList items = e.getElementsByTagName("Item");
            for (int i = 0; i < items.getLength(); i++) {
                NamedNodeMap a = items.item(i).getAttributes();
                Map<String, String> m = new LinkedHashMap<>();
                for (int j = 0; j < a.getLength(); j++) m.put(a.item(j).getNodeName(), a.item(j).getNodeValue());
                g.items.add(m);
            }
            groups.add(g);
        }
        for (String k : new String[]{"About", "TermsOfService", "PrivacyPolicy", "CustomSignupFields"}) {
            NodeList n = shelf.getElementsByTagName(k);
            texts.put(k, n.getLength() > 0 ? n.item(0).getTextContent().trim() : "");
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "accounts.properties"))) { p.load(in); }
        for (String k : new java.util.TreeSet<>(p.stringPropertyNames())) {
            String v = p.getProperty(k).trim();
            if (k.startsWith("user.")) seedUsers.put(k.substring(5).toLowerCase(Locale.ROOT), (v + "|").split("\\|", -1));
            if (k.startsWith("code.")) codes.put(k.substring(5).toLowerCase(Locale.ROOT), Arrays.asList(v.split("[\\s,]+")));
            if (k.startsWith("shelves.")) userShelves.put(k.substring(8).toLowerCase(Locale.ROOT), Arrays.asList(v.split("[\\s,]+")));
        }
    }

    private static List<Element> children(Element root, String container, String name) {
        List<Element> out = new ArrayList<>();
        NodeList c = root.getElementsByTagName(container);
        if (c.getLength() == 0) return out;
        NodeList n = ((Element) c.item(0)).getElementsByTagName(name);
        for (int i = 0; i < n.getLength(); i++) out.add((Element) n.item(i));
        return out;
    }

    static String or(String s, String dflt) { return s == null || s.isEmpty() ? dflt : s; }

    /** Finds a title by id with or without the app's "81" prefix and its "040"/"042"/"049" ending (Utils.getISBNBookId). */
    Title title(String id) {
        if (id == null) return null;
        Title t = titles.get(id);
        if (t == null) t = titles.get("81" + id);
        if (t == null && id.startsWith("81")) t = titles.get(id.substring(2));
        if (t == null && id.matches(".+04[029]")) t = title(id.substring(0, id.length() - 3));
        return t;
    }

    File zip(String id, boolean sample) {
        File f = new File(books, id + (sample ? "-sample" : "") + ".zip");
        return f.isFile() ? f : null;
    }

    /** MD5 of the title's zip (or sample zip), "0" when there is none. */
    synchronized String checksum(String id, boolean sample) {
        File f = zip(id, sample);
        if (f == null) return "0";
        String key = f.getPath() + ":" + f.length() + ":" + f.lastModified();
        return md5Cache.computeIfAbsent(key, k -> {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) sb.append(String.format("%02x", b));
                return sb.toString();
            } catch (Exception e) { return "0"; }
        });
    }

    boolean inCategory(Title t, String catId) {
        for (String c = t.category; c != null && !c.isEmpty(); c = parentOf(c)) if (c.equals(catId)) return true;
        return false;
    }

    private String parentOf(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c.parent;
        return null;
    }

    String categoryName(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c.name;
        return "";
    }
}
