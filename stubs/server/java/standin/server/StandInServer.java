/*
 * Stand-in for the app's server (not a rebuild of it): a small JDK-only HTTP server on 127.0.0.1 that
 * answers the paths the app calls (sociallayer/SocialLayer.java and its callers, PapyrusLogin's
 * GetByDeviceId login) in the XML shapes the app's parsers read. Answers are made from the seed files
 * of a data folder (Catalogue) and from what clients sent before (State, journaled to a runtime folder).
 * Paths match case-insensitively, with or without a leading "Applications/".
 *   java standin.server.StandInServer <port> <dataDir> [runtimeDir]      (runtime defaults to <data>/runtime)
 *   StandInServer s = StandInServer.start(0, dataDir); s.port(); s.baseUrl(); s.stop();
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.server.Catalogue.Title;
import standin.server.State.User;

/**
 * Answers each HTTP request by parsing it into a Req, choosing the shelf Catalogue it concerns,
 * and running one long chain of path tests in route that builds an XML string or names a file to
 * stream. All routing runs inside a lock on the State object, so handlers read and change the
 * shared cat field and State one request at a time; file sending and logging happen after that
 * lock is released. The Catalogues hold the read-only store content, while State holds users,
 * tokens, ownership, subscriptions, events, likes and comments. Every exchange is closed and given
 * a requests.log line whatever the outcome.
 */
public final class StandInServer {

    /**
     * Parent id recorded for a comment posted without an instanceparentid query value.
     */
    static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";
    /**
     * Header names that cred() skips, compared in lower case; any header outside this set, such as
     * a custom auth header, is taken as the credential carrier.
     */
    private static final Set<String> STD_HEADERS = Set.of("host", "user-agent", "accept", "accept-encoding",
            "accept-language", "connection", "content-type", "content-length", "range", "cookie", "cache-control",
            "pragma", "expect", "if-modified-since", "if-none-match", "transfer-encoding", "keep-alive");

    private final HttpServer http;
    /**
     * Each exchange runs on a thread from this pool, but route calls are still serialised by the
     * State lock in handle.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /** The shelf a request is about (set per request, under the State lock): this app's own or another of shelves/. */
    Catalogue cat;
    /**
     * The store.xml shelf; it is the fallback whenever a request names no known shelf.
     */
    final Catalogue home;
    final Map<String, Catalogue> shelves = new LinkedHashMap<>();
    final State st;

    private StandInServer(int port, File dataDir, File runtimeDir) throws Exception {
        // All catalogues and the State are built before the server starts listening, because
        // handle and route read them from the first request on.
        cat = home = new Catalogue(dataDir);
        shelves.put(home.shelfId, home);
        // listFiles gives null when the shelves folder is absent, hence the null check below.
        File[] more = new File(dataDir, "shelves").listFiles((d, n) -> n.endsWith(".xml"));
        if (more != null) for (File f : more) {
            Catalogue c = new Catalogue(dataDir, f);
            shelves.put(c.shelfId, c);
        }
        // Seed users come from home's accounts data, since cat still equals home at this point.
        st = new State(runtimeDir, cat.seedUsers);
        // Bound to the loopback address only; a backlog of 0 asks the JDK for its default queue
        // length.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with state kept in <dataDir>/runtime. */
    public static StandInServer start(int port, File dataDir) throws Exception {
        return start(port, dataDir, new File(dataDir, "runtime"));
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with state kept in runtimeDir. */
    public static StandInServer start(int port, File dataDir, File runtimeDir) throws Exception {
        return new StandInServer(port, dataDir, runtimeDir);
    }

    /**
     * With port 0 this reports the port the system actually picked, which baseUrl also relies on.
     */
    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /**
     * Stops at once without waiting for open exchanges, interrupts pool threads, then closes
     * State.
     */
    public void stop() { http.stop(0); pool.shutdownNow(); st.close(); }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInServer <port> <dataDir> [runtimeDir]");
            // Exit status 2 marks a usage error; a port that is not a number fails in
            // Integer.parseInt before anything starts.
            System.exit(2);
        }
        File data = new File(args[1]);
        StandInServer s = start(Integer.parseInt(args[0]), data, args.length > 2 ? new File(args[2]) : new File(data, "runtime"));
        System.out.println("stand-in server on " + s.baseUrl() + " (data " + data + ", runtime " + s.st.runtime + ")");
    }

    // ------------------------------------------------------------------ HTTP plumbing

    static final class Req {
        final HttpExchange ex;
        final String lp, base;
        final String[] seg;
        final Map<String, String> q = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            List<String> s = new ArrayList<>();
            // A literal plus is turned into %2B before decoding so a path segment like a+b stays
            // a+b instead of becoming a space; empty pieces from doubled slashes are dropped.
            for (String p : ex.getRequestURI().getRawPath().split("/")) if (!p.isEmpty()) s.add(dec(p.replace("+", "%2B")));
            // Only a leading Applications segment is removed, in any case, so
            // Applications/Store/Home and Store/Home route the same.
            if (!s.isEmpty() && s.get(0).equalsIgnoreCase("applications")) s.remove(0);
            seg = s.toArray(new String[0]);
            lp = String.join("/", s).toLowerCase(Locale.ROOT);
            String raw = ex.getRequestURI().getRawQuery();
            // A key without '=' maps to ""; keys are lower-cased and a repeated key keeps its last
            // value; unlike the path, a plus in the query decodes to a space.
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) q.put(dec(kv).toLowerCase(Locale.ROOT), "");
                else q.put(dec(kv.substring(0, i)).toLowerCase(Locale.ROOT), dec(kv.substring(i + 1)));
            }
            // The body is read here, before handle takes the State lock.
            body = ex.getRequestBody().readAllBytes();
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
        }

        /**
         * Case-insensitive lookup, trimmed, with "" for a missing key, so callers test isEmpty
         * rather than null.
         */
        String q(String k) { return q.getOrDefault(k.toLowerCase(Locale.ROOT), "").trim(); }
        /**
         * Out-of-range indexes give "", e.g. seg(3) on store/home.
         */
        String seg(int i) { return i < seg.length ? seg[i] : ""; }
        String text() { return new String(body, StandardCharsets.UTF_8); }

        /** The credentials the app's HTTPHandler puts in a request header (any non-standard header; Basic is decoded). */
        String cred() {
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (h.getKey() == null || STD_HEADERS.contains(h.getKey().toLowerCase(Locale.ROOT))) continue;
                for (String v : h.getValue()) {
                    if (v.regionMatches(true, 0, "Basic ", 0, 6)) {
                        // A Basic value whose remainder is not valid Base64 is kept as sent rather
                        // than rejected.
                        try { v = new String(Base64.getDecoder().decode(v.substring(6).trim()), StandardCharsets.UTF_8); }
                        catch (IllegalArgumentException ignored) { }
                    }
                    // Empty values are skipped, so the first non-empty value of a non-standard
                    // header wins; "" means no credential at all.
                    if (!v.isEmpty()) return v;
                }
            }
            return "";
        }
    }

    /**
     * Either data with its content type, or a file streamed by sendFile, which then sets the type
     * itself.
     */
    static final class Reply {
        final int code; final String type; final byte[] data; final File file;
        Reply(int code, String type, byte[] data, File file) { this.code = code; this.type = type; this.data = data; this.file = file; }
    }

    static Reply xml(String s) { return xml(200, s); }
    /**
     * Every non-file answer gets the XML declaration prepended, so the strings built in route
     * carry only the root element.
     */
    static Reply xml(int code, String s) {
        return new Reply(code, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + s).getBytes(StandardCharsets.UTF_8), null);
    }
    static Reply notFound() { return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null); }

    private void handle(HttpExchange ex) {
        // Starts at 500 so the log line still shows a failure when sending throws before a code is
        // known.
        int code = 500;
        String what = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Reply rep;
            try {
                Req r = new Req(ex);
                // The whole route runs under the State lock, which also keeps the per-request cat
                // field from being overwritten by another thread mid-request.
                synchronized (st) { rep = route(r); }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while parsing or routing becomes a plain-text 500 carrying the
                // exception's text.
                rep = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
            }
            // route returns null for paths it does not know, which become 404.
            if (rep == null) rep = notFound();
            code = rep.code;
            if (rep.file != null) code = sendFile(ex, rep.file);
            else {
                ex.getResponseHeaders().set("Content-Type", rep.type);
                // A length of -1 tells HttpExchange there is no body; 0 would switch to chunked
                // encoding.
                ex.sendResponseHeaders(code, rep.data.length == 0 ? -1 : rep.data.length);
                try (OutputStream o = ex.getResponseBody()) { o.write(rep.data); }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ex.close();
            // Runs after close and outside the lock, for success and failure alike.
            append("requests.log", Instant.now() + " " + code + " " + what);
        }
    }

    /** Sends a file, honouring "Range: bytes=N-" as the app's download resume sends it. */
    private static int sendFile(HttpExchange ex, File f) throws IOException {
        long size = f.length(), from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the start offset is read: bytes=400- and bytes=400-499 both send from byte 400 to
        // the end of the file.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.find()) from = Long.parseLong(m.group(1));
        String name = f.getName().toLowerCase(Locale.ROOT);
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0 && from >= size) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
            ex.sendResponseHeaders(416, -1);
            return 416;
        }
        // Example: a 1000-byte zip with Range bytes=400- gets 206, Content-Range bytes
        // 400-999/1000 and a 600-byte body.
        int code = from > 0 ? 206 : 200;
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        ex.sendResponseHeaders(code, size - from == 0 ? -1 : size - from);
        try (InputStream in = new FileInputStream(f); OutputStream o = ex.getResponseBody()) {
            // The earlier 416 check guarantees from is below the size, so the skip cannot run past
            // the end.
            in.skipNBytes(from);
            in.transferTo(o);
        }
        return code;
    }

    void append(String file, String line) {
        try {
            // Newlines are flattened so every call adds exactly one line; write errors are
            // printed, never thrown, so logging cannot break a reply.
            Files.writeString(new File(st.runtime, file).toPath(), line.replace("\n", " ") + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) { e.printStackTrace(); }
    }

    // ------------------------------------------------------------------ routes

    private Reply route(Req r) throws IOException {
        // Tests run in order and the first match answers, so exact paths must stay ahead of
        // broader prefix tests that would also match them.
        String p = r.lp;
        // null when the access token is missing or unknown; most handlers treat that as signed
        // out.
        User u = st.byToken(r.q("accesstoken"));
        // the shelf: named in the path (.../GetByShelfId/{id}) or query (shelfid), else the one the token was issued for
        String sid = p.contains("shelfid/") ? r.seg(2) : r.q("shelfid");
        // An unknown or empty shelf id falls back to home, so a request never runs without a
        // catalogue.
        cat = shelves.getOrDefault(sid.isEmpty() ? st.tokenShelves.getOrDefault(r.q("accesstoken"), "") : sid, home);
        // files
        if (p.startsWith("books/") && r.seg.length == 2) return file(cat.books, r.seg(1));
        if (p.startsWith("images/") && r.seg.length == 2) return file(cat.images, r.seg(1));
        if (p.startsWith("media/") && r.seg.length == 2) return file(new File(cat.dir, "media"), r.seg(1));
        // PapyrusLogin: GET <WEBSERVICE_URL>GetByDeviceId/<deviceId>, credentials "sha1(user):sha1(pwd):encrypted"
        if (p.startsWith("getbydeviceid/")) return deviceLogin(r);
        // store
        if (p.equals("store/home") || p.startsWith("store/getbyshelfid/")) return xml(storeHome(r, u));
        // The count and the page of store/titles use the same storeTitles filter, so TotalCount
        // matches what paging walks.
        if (p.equals("store/titles/count")) return xml("<Store>" + el("TotalCount", storeTitles(r).size()) + "</Store>");
        if (p.equals("store/titles")) return xml(titlePage(r, u, "Store", storeTitles(r), ""));
        if (p.equals("store/categories")) return xml("<Store>" + categories(r.q("categoryid"), r.q("type")) + "</Store>");
        // texts holds "" when the element is missing, which Catalogue.or turns into an empty JSON
        // array.
        if (p.startsWith("store/customsignupfields")) return xml("<Result>" + el("CustomSignupFieldsJson", Catalogue.or(cat.texts.get("CustomSignupFields"), "[]")) + "</Result>");
        if (p.equals("library/titles/count")) return xml("<Library>" + el("TotalCount", libraryTitles(r, u).size()) + "</Library>");
        if (p.equals("library/titles")) return xml(titlePage(r, u, "Library", libraryTitles(r, u), filterTags()));
        if (p.startsWith("titledetails/getbytitleid/")) return titleDetails(r, u);
        if (p.startsWith("downloadurl/getbytitleid/")) return xml(downloadUrl(r, u));
        if (p.startsWith("purchase/titlepurchaseverification/")) return xml(verifyPurchase(r, u));
        if (p.equals("purchase/save")) return xml(savePurchase(r, u));
        if (p.equals("subscription/save")) return xml(saveSubscription(r, u));
        if (p.equals("subscription/verify")) return xml(verifySubscription(u));
        if (p.equals("redeem/apply")) return xml(redeem(r, u));
        if (p.equals("usershelfs/getallshelfsbyuserid")) {
            StringBuilder b = new StringBuilder("<UserShelfs>");
            for (Catalogue c : userShelves(u)) b.append(shelf(r, u, c));
            return xml(b.append("</UserShelfs>").toString());
        }
        if (p.startsWith("accesstoken/getbyshelfid/")) {
            // A token is issued only for the home shelf or one listed for the user; an unknown
            // shelf id gives null, which the list never contains.
            boolean ok = u != null && userShelves(u).contains(shelves.get(r.seg(2)));
            String token = ok ? st.issueToken(u) : "";
            // The token-to-shelf pairing is recorded; route picks the shelf for a later token-only
            // request from st.tokenShelves.
            if (ok) st.record("tokenshelf", token, r.seg(2));
            return xml("<TokenResult>" + el("Token", token) + el("Secret", ok ? "standin" : "") + "</TokenResult>");
        }
        if (p.equals("shelf/shelfsettings")) return xml(shelfSettings());
        if (p.startsWith("globalsettings/getbyshelfid")) return xml("<Result>" + el("About", cat.texts.get("About"))
                + el("TermsOfService", cat.texts.get("TermsOfService")) + el("PrivacyPolicy", cat.texts.get("PrivacyPolicy")) + "</Result>");
        if (p.equals("user/actions")) return xml(recentActivities(r, u));
        if (p.equals("log/save") || p.equals("log/add")) return xml(log(r, u));
        if (p.equals("support/contact")) return xml(support(r, u));
        if (p.startsWith("device/update/pnstoken/")) {
            if (u == null) return xml(status("0", "failed", "Unknown access token", ""));
            // seg(3) is the push token taken from the path itself.
            st.record("pns", u.id, r.seg(3));
            return xml(status("1", "success", "Push token saved", ""));
        }
        // accounts
        if (p.equals("user/signup") || p.equals("user/register")) return xml(register(r));
        if (p.equals("user/signin") || p.equals("register/login")) return xml(login(r));
        if (p.startsWith("user/signin/")) return xml(socialSignIn(r));
        if (p.equals("user/login")) {
            // Signs in by user id plus a device already linked to that user, with no password
            // check.
            User x = st.users.get(r.q("userid"));
            if (x == null || !x.devices.contains(r.q("deviceid"))) return xml(status("0", "failed", "Unknown user on this device", ""));
            return xml(tokenResult(x, "Signed in"));
        }
        if (p.equals("home/accesstoken")) {
            // An unknown oauth_token gives null, so an anonymous token is issued rather than a
            // failure.
            User x = st.byToken(r.q("oauth_token"));
            return xml(tokenResult(x, "Access token"));
        }
        if (p.equals("home/statsaccesstoken")) return xml(tokenResult(null, "Stats access token"));
        if (p.equals("register/deviceexist")) {
            boolean known = false;
            for (User x : st.users.values()) known |= x.devices.contains(r.q("deviceid"));
            // Value carries "true" or "false": whether any user has this device id linked.
            return xml(status("1", "success", "", String.valueOf(known)));
        }
        if (p.equals("device/getuser")) {
            StringBuilder b = new StringBuilder("<Users><UserValues>");
            for (User x : st.users.values()) if (x.devices.contains(r.q("deviceid")))
                b.append("<User>").append(el("UserID", x.id)).append(el("Entityname", "DisplayName")).append(el("Value", x.display())).append("</User>");
            return xml(b.append("</UserValues></Users>").toString());
        }
        if (p.equals("user/profile")) return u == null ? xml(status("0", "failed", "Unknown access token", "")) : xml(profile(u));
        if (p.equals("register/getprofiledetails")) {
            User x = st.byEmail(r.q("emailid"));
            if (x == null) return xml(status("0", "failed", "No such user", ""));
            // Both DisplayName and an empty ProfileImageUrl pair sit inside one UserValue element.
            return xml("<Profile><UserValues><UserValue>" + el("Entityname", "DisplayName") + el("Value", x.display())
                    + el("Entityname", "ProfileImageUrl") + el("Value", "") + "</UserValue></UserValues></Profile>");
        }
        if (p.equals("user/update/displayname")) {
            // This failure puts "failed" in StatusCode too, unlike the "0" other failures use.
            if (u == null || r.q("displayname").isEmpty()) return xml(status("failed", "failed", "The display name could not be changed", ""));
            u.name = r.q("displayname");
            st.save(u);
            return xml(status("1", "success", "Display name changed", u.name));
        }
        if (p.startsWith("user/disconnect/")) return xml(disconnect(r, u));
        if (p.startsWith("user/connect/")) return xml(connect(u, r.seg(2), r.seg(3), r.cred()));
        if (p.equals("instance/create/user")) {
            Map<String, String> v = instanceValues(r.text());
            String net = v.containsKey("TwitterId") ? "twitter" : "facebook";
            return xml(connect(u, net, v.getOrDefault("TwitterId", v.getOrDefault("FacebookId", "")), ""));
        }
        if (p.equals("user/delete")) {
            // The password is the first colon-separated part of the credential, hashed and
            // compared; accounts without a password, such as skip users, always get this failure.
            if (u == null || u.pwd.isEmpty() || !u.pwd.equals(State.hash(r.cred().split(":")[0])))
                return xml(status("0", "failed", "The password is not right", ""));
            st.record("deluser", u.id);
            return xml(status("1", "success", "Your account has been deleted", ""));
        }
        if (p.equals("user/forgotpassword")) {
            User x = st.byEmail(r.q("email"));
            if (x == null || x.pwd.isEmpty()) return xml(status("0", "failed", "There is no account for " + r.q("email"), ""));
            // No mail leaves the server; the reset is only noted in mails.log.
            append("mails.log", Instant.now() + " password reset mail to " + x.email);
            return xml(status("1", "success", "We have sent a mail to " + x.email + " to reset your password.", ""));
        }
        // social: likes, loves, comments, ratings, newsletter
        if (p.startsWith("instance/") || p.startsWith("search/get/")) return social(r, u, p);
        return null;
    }

    private Reply file(File dir, String name) {
        File f = new File(dir, name);
        // The name may hold only letters, digits, dot, underscore and hyphen and may not start
        // with a dot, so names like ../x or .hidden give 404.
        return name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".") && f.isFile() ? new Reply(200, "", null, f) : notFound();
    }

    // ------------------------------------------------------------------ store

    private String storeHome(Req r, User u) {
        // 86400 seconds is one day; the root category list is asked for with parent "" and type
        // -1, meaning top level and any type.
        StringBuilder b = new StringBuilder("<Store>").append(el("SecondsToExpire", 86400))
                .append(el("ShelfId", cat.shelfId)).append(el("ShelfName", cat.shelfName))
                .append(filterTags()).append(categories("", "-1")).append("<Groups>");
        for (Catalogue.Group g : cat.groups) {
            b.append("<Group name=\"").append(esc(g.name)).append("\" value=\"").append(esc(g.value))
                    .append("\" type=\"").append(esc(g.type)).append("\"><GroupItems>");
            for (Map<String, String> item : g.items) {
                b.append("<GroupItem>");
                Map<String, String> m = new LinkedHashMap<>(item);
                // Banner items with a TitleId but no PromotionUrl get one pointing at that title;
                // a PromotionUrl given in store.xml is kept.
                if (g.type.contains("banner") && m.containsKey("TitleId")) m.putIfAbsent("PromotionUrl", "papertrell://navigatetotitle/" + m.get("TitleId"));
                for (Map.Entry<String, String> e : m.entrySet()) {
                    String v = e.getValue();
                    // Values shaped like a bare image file name become absolute image URLs:
                    // cover.png becomes base plus images/cover.png, while a/b.png, holding a
                    // slash, is sent unchanged.
                    b.append(el(e.getKey(), v.matches("[\\w.-]+\\.(png|jpg|gif)") ? r.base + "images/" + v : v));
                }
                b.append("</GroupItem>");
            }
            b.append("</GroupItems></Group>");
        }
        b.append("</Groups><Titles>");
        for (Title t : cat.titles.values()) b.append(titleXml(r, u, t, ""));
        return b.append("</Titles></Store>").toString();
    }

    private String filterTags() {
        StringBuilder b = new StringBuilder("<FilterTags>");
        for (String t : cat.tags) b.append(el("Tag", t));
        return b.append("</FilterTags>").toString();
    }

    private String categories(String parent, String type) {
        StringBuilder b = new StringBuilder("<Categories>");
        for (Catalogue.Category c : cat.categories) {
            // A parent of "0" or "-1" asks for top-level categories, those whose parent attribute
            // is empty.
            if (!c.parent.equals(parent.equals("0") || parent.equals("-1") ? "" : parent)) continue;
            int children = 0, count = 0;
            // HasChild carries the number of direct children, not a boolean.
            for (Catalogue.Category k : cat.categories) if (k.parent.equals(c.id)) children++;
            // inCategory walks up the parent chain, so TitleCount includes titles filed under any
            // subcategory.
            for (Title t : cat.titles.values()) if (cat.inCategory(t, c.id) && ofType(t, type)) count++;
            b.append("<Category>").append(el("Id", c.id)).append(el("Name", c.name)).append(el("HasChild", children))
                    .append(el("TitleCount", count)).append("</Category>");
        }
        return b.append("</Categories>").toString();
    }

    /**
     * An empty, -1 or 0 type means any type; otherwise it must equal the title's type exactly.
     */
    private static boolean ofType(Title t, String type) { return type.isEmpty() || type.equals("-1") || type.equals("0") || type.equals(t.type); }

    private List<Title> storeTitles(Req r) {
        String c = r.q("categoryid"), tag = r.q("tagid");
        List<Title> out = new ArrayList<>();
        for (Title t : cat.titles.values()) {
            // Category 0 or -1 means no category filter; any other id keeps titles in that
            // category or below it.
            if (!c.isEmpty() && !c.equals("0") && !c.equals("-1") && !cat.inCategory(t, c)) continue;
            // Tags match ignoring case; q is matched against text by matches.
            if (!tag.isEmpty() && t.tags.stream().noneMatch(tag::equalsIgnoreCase)) continue;
            if (ofType(t, r.q("type")) && matches(t, r.q("q"))) out.add(t);
        }
        return out;
    }

    /** The user's titles: owned (bought, redeemed) and downloaded ones. */
    private List<Title> libraryTitles(Req r, User u) {
        Set<String> ids = new LinkedHashSet<>();
        if (u != null) {
            // Ids come from ownership and from every event of the user, so a downloaded free title
            // shows up too; the list keeps catalogue order and drops ids this shelf lacks.
            ids.addAll(st.owned.getOrDefault(u.id, Map.of()).keySet());
            for (String[] e : st.events) if (e[0].equals(u.id)) ids.add(e[1]);
        }
        List<Title> out = new ArrayList<>();
        for (Title t : cat.titles.values()) if (ids.contains(t.id) && matches(t, r.q("q"))) out.add(t);
        return out;
    }

    private static boolean matches(Title t, String q) {
        String s = q.toLowerCase(Locale.ROOT);
        // Case-insensitive substring over name, author, description and the tag list's printed
        // form, so a query of "[" matches any title.
        return s.isEmpty() || (t.name + " " + t.author + " " + t.description + " " + t.tags).toLowerCase(Locale.ROOT).contains(s);
    }

    private String titlePage(Req r, User u, String root, List<Title> all, String extra) {
        // Page defaults to 1 and never goes below it; size defaults to 20 and is not capped.
        int size = intOr(r.q("size"), 20), page = Math.max(1, intOr(r.q("page"), 1));
        StringBuilder b = new StringBuilder("<" + root + ">").append(el("TotalCount", all.size())).append(extra).append("<Titles>");
        // Example: page 2 with size 20 covers indexes 20 to 39; a page past the end yields no
        // Titles while TotalCount still gives the full number.
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) b.append(titleXml(r, u, all.get(i), ""));
        return b.append("</Titles></").append(root).append(">").toString();
    }

    private String titleXml(Req r, User u, Title t, String more) {
        // viaSub is set only for paid titles the user does not own while a subscription is active.
        boolean owned = st.owns(u, t.id), viaSub = !owned && !t.free() && st.subscribed(u);
        StringBuilder tags = new StringBuilder("<Tags>");
        for (String g : t.tags) tags.append(el("name", g));
        // TitlePurchaseStatus is 1 when owned, 2 when the title's status is 2, otherwise 0;
        // Checksum comes from the zip's MD5, or "0" when no zip exists.
        return "<Title>" + el("TitleId", t.id) + el("TitleName", t.name) + el("TitleImage", r.base + "images/" + t.image)
                + el("TitleSubHeading", t.author) + el("ProductIdentifier", t.sku) + el("Checksum", cat.checksum(t.id, false))
                + el("TitleImageChecksum", "1") + tags + "</Tags>" + el("TitlePrice", t.price) + el("ListPrice", t.listPrice)
                + el("TitlePurchaseStatus", owned ? "1" : "2".equals(t.status) ? "2" : "0")
                + el("SampleTitleExists", String.valueOf(t.sample && cat.zip(t.id, true) != null))
                + (st.subscribed(u) ? el("TitleSubscribedPrice", "0.00") : "")
                + el("PurchasedUnderSubscription", viaSub ? "1" : "0") + el("ShelfId", cat.shelfId) + el("ShelfName", cat.shelfName)
                + el("TitleType", t.type) + el("PriceExpiry", "") + el("CategoryId", t.category) + more + "</Title>";
    }

    private Reply titleDetails(Req r, User u) {
        Title t = cat.title(r.seg(2));
        if (t == null) return notFound();
        // Ratings for this title keyed by user id; the first field of each entry is the star
        // value.
        Map<String, String[]> rates = st.ratings.getOrDefault(t.id, Map.of());
        double sum = 0;
        for (String[] v : rates.values()) sum += intOr(v[0], 0);
        String[] mine = u == null ? null : rates.get(u.id);
        // Any "]]>" in the description is split across two CDATA sections so it cannot end the
        // section early; the rating average is rounded, e.g. 4 and 5 give 4.5, then 5.
        String more = "<TitleDescription><![CDATA[" + t.description.replace("]]>", "]]]]><![CDATA[>") + "]]></TitleDescription>" + el("CategoryName", cat.categoryName(t.category))
                + (t.sample && cat.zip(t.id, true) != null ? el("SampleTitleChecksum", cat.checksum(t.id, true)) : "")
                + "<Shared>" + el("ShareText", "Read " + t.name + " on " + cat.shelfName) + el("ShareUrl", "papertrell://navigatetotitle/" + t.id) + "</Shared>"
                + "<TitleActivities><TitleActivity Name=\"Rating\" Value=\"" + (rates.isEmpty() ? 0 : Math.round(sum / rates.size()))
                + "\" Count=\"" + rates.size() + "\" UserRating=\"" + (mine == null ? "0" : mine[0]) + "\"/>"
                + activity("Likes", st.acts.getOrDefault("like|" + t.id, Map.of()).size())
                + activity("Loves", st.acts.getOrDefault("love|" + t.id, Map.of()).size())
                + activity("Comments", comments(t.id, null).size())
                + activity("Downloads", st.events.stream().filter(e -> e[1].equals(t.id) && e[2].contains("Download")).count())
                + "</TitleActivities>";
        // The detail elements go inside the same Title element the list answers use.
        return xml(titleXml(r, u, t, more));
    }

    private static String activity(String name, long value) { return "<TitleActivity Name=\"" + name + "\" Value=\"" + value + "\"/>"; }

    private boolean entitled(User u, Title t, boolean sample) {
        // A sample request of a sample-enabled title is enough on its own; otherwise free, owned
        // or any active subscription grants access.
        return t.free() || (sample && t.sample) || st.owns(u, t.id) || st.subscribed(u);
    }

    private String downloadUrl(Req r, User u) {
        Title t = cat.title(r.seg(2));
        boolean sample = "true".equalsIgnoreCase(r.q("issample"));
        if (t == null) return downloadResult("0", "failed", "This title is not in the store", "");
        // Status 2 blocks the download even for free or owned titles; checks run in this order, so
        // a missing title reports first.
        if ("2".equals(t.status)) return downloadResult("0", "failed", "This title is coming soon", "");
        if (sample && !t.sample) return downloadResult("0", "failed", "This title has no sample", "");
        if (!entitled(u, t, sample)) return downloadResult("0", "failed", "Buy this title to download it", "");
        // The URL is built without checking for the zip; a missing file makes the books route
        // answer 404.
        return downloadResult("1", "success", "", r.base + "books/" + t.id + (sample ? "-sample" : "") + ".zip");
    }

    private static String downloadResult(String code, String status, String msg, String url) {
        return "<Result>" + el("StatusCode", code) + el("Status", status) + el("Message", msg) + el("TitleZipfile", url) + "</Result>";
    }

    private String verifyPurchase(Req r, User u) {
        Title t = cat.title(r.seg(2));
        // Value names the reason: notfound, login, or "" when the title and user are known.
        if (t == null) return "<Result>" + el("TitleId", r.seg(2)) + el("Value", "notfound") + el("Message", "This title is not in the store") + "</Result>";
        if (u == null) return "<Result>" + el("TitleId", t.id) + el("Value", "login") + el("Message", "Please sign in to buy titles") + "</Result>";
        return "<Result>" + el("TitleId", t.id) + el("TitlePrice", t.price)
                + el("TitlePurchaseStatus", st.owns(u, t.id) ? "1" : "2".equals(t.status) ? "2" : "0") + el("Value", "") + el("Message", "") + "</Result>";
    }

    /** purchase/save: StatusCode other than "1" with Status success makes the app download Value (the zip URL). */
    private String savePurchase(Req r, User u) {
        Title t = cat.title(tag(r.text(), "TitleId"));
        if (u == null) return status("1", "failed", "Please sign in to buy titles", "");
        if (t == null) return status("1", "failed", "This title is not in the store", "");
        // Ownership is recorded only once per title, but every call adds a purchases.log line.
        if (!st.owns(u, t.id)) {
            st.record("own", u.id, t.id, "purchase:" + tag(r.text(), "TransactionId"));
            st.event(u, t.id, "Purchase");
        }
        append("purchases.log", Instant.now() + " " + u.id + " " + t.id + " " + r.text());
        return status("0", "success", "Thank you for buying " + t.name, r.base + "books/" + t.id + ".zip");
    }

    private String saveSubscription(Req r, User u) {
        if (u == null) return status("1", "failed", "Please sign in to subscribe", "");
        if (tag(r.text(), "TransactionId").isEmpty()) return status("1", "failed", "The store did not confirm the subscription", "");
        String period = tag(r.text(), "SubscribedPeriod").toLowerCase(Locale.ROOT);
        // Year or annual gives 365 days, week gives 7, any other period 30; e.g. Annual adds 365
        // times 86,400,000 ms to now.
        long days = period.contains("year") || period.contains("annual") ? 365 : period.contains("week") ? 7 : 30;
        long now = System.currentTimeMillis();
        st.record("sub", u.id, tag(r.text(), "SubscriptionIdentifier"), String.valueOf(now), String.valueOf(now + days * 86_400_000L));
        return status("0", "success", "Subscription saved", date(now + days * 86_400_000L));
    }

    private String verifySubscription(User u) {
        String[] s = u == null ? null : st.subs.get(u.id);
        boolean on = st.subscribed(u);
        // Start and expiry come from fields 1 and 2 of the user's st.subs entry; with no entry
        // both dates are empty.
        return "<Result>" + el("StatusCode", on ? "1" : "0") + el("Status", on ? "ACTIVE" : "INACTIVE")
                + el("StartDate", s == null ? "" : date(Long.parseLong(s[1]))) + el("ExpiryDate", s == null ? "" : date(Long.parseLong(s[2])))
                + el("Message", on ? "Subscription active" : "No active subscription") + "</Result>";
    }

    private String redeem(Req r, User u) {
        if (u == null || u.email.isEmpty())
            return "<Result>" + el("Status", "failed") + el("StatusCode", "2") + el("Message", "Please sign in with your e-mail address to redeem a code.") + "</Result>";
        // Codes are compared trimmed and in lower case, matching how Catalogue stores them.
        String code = tag(r.text(), "Coupon").trim().toLowerCase(Locale.ROOT);
        List<String> ids = cat.codes.get(code);
        String usedBy = st.usedCodes.get(code);
        // A code works once across all users; a repeat by the same user and a use by someone else
        // get different messages, both with StatusCode 1.
        String fail = ids == null ? "This code is not valid." : usedBy == null ? null
                : usedBy.equals(u.id) ? "You have already redeemed this code." : "This code has already been used.";
        if (fail != null) return "<Result>" + el("Status", "failed") + el("StatusCode", "1") + el("Message", fail) + "</Result>";
        // The code is marked used before titles are added, so ids missing from this shelf are
        // skipped yet the code is still spent.
        st.record("code", code, u.id);
        List<String> got = new ArrayList<>();
        for (String id : ids) {
            Title t = cat.title(id);
            if (t == null) continue;
            got.add(t.id);
            if (!st.owns(u, t.id)) st.record("own", u.id, t.id, "redeem:" + code);
            // A Redeem event is logged even when the title was already owned.
            st.event(u, t.id, "Redeem");
        }
        return "<Result>" + el("Status", "success") + el("StatusCode", "0") + el("Message", "Code redeemed")
                + "<RedeemableTitles>" + el("RedeemableTitle", String.join(" ", got)) + "</RedeemableTitles></Result>";
    }

    /** This app's shelf and the other shelves the user has (accounts.properties shelves.<e-mail>). */
    private List<Catalogue> userShelves(User u) {
        List<Catalogue> out = new ArrayList<>();
        // Home is always first; a signed-out request gets only home, and ids with no loaded shelf
        // file are skipped.
        out.add(home);
        if (u != null) for (String id : home.userShelves.getOrDefault(u.email.toLowerCase(Locale.ROOT), List.of()))
            if (shelves.containsKey(id)) out.add(shelves.get(id));
        return out;
    }

    private String shelf(Req r, User u, Catalogue c) {
        int mine = 0;
        // Counts owned ids that belong to this particular shelf's catalogue.
        if (u != null) for (String id : st.owned.getOrDefault(u.id, Map.of()).keySet()) if (c.titles.containsKey(id)) mine++;
        return "<Shelf>" + el("ShelfId", c.shelfId) + el("ShelfName", c.shelfName) + el("AvailableTitles", c.titles.size())
                + el("PurchasedTitles", mine) + el("LastUpdated", date(c.storeXml.lastModified()))
                + el("ShelfImage", c.shelfImage.isEmpty() ? "" : r.base + "images/" + c.shelfImage)
                + "<component templateId=\"BS01\" name=\"BookShelf\" instanceId=\"" + esc(c.shelfId) + "\"/>" + properties(c) + "</Shelf>";
    }

    private String properties(Catalogue c) {
        StringBuilder b = new StringBuilder("<properties>");
        for (Map.Entry<String, String> e : c.settings.entrySet())
            b.append("<property name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\"/>");
        return b.append("</properties>").toString();
    }

    /** Shelf/ShelfSettings: read by Utils.parseBookShelfAppXML via /Shelf/ShelfXml/app/@name and its component's properties. */
    private String shelfSettings() {
        // The same property list as a UserShelfs entry, nested under ShelfXml/app/components.
        return "<Shelf><ShelfXml><app name=\"" + esc(cat.shelfId) + "\"><components><component templateId=\"BS01\" name=\"BookShelf\" instanceId=\""
                + esc(cat.shelfId) + "\"><sections><section name=\"ComponentProperties\">" + properties(cat)
                + "</section></sections></component></components></app></ShelfXml></Shelf>";
    }

    /** user/actions: titles the user bought, redeemed or downloaded after LastTimestamp (epoch ms). */
    private String recentActivities(Req r, User u) {
        // Events with a timestamp strictly after this are reported; a missing or bad value means
        // 0, so all of them.
        long since = intOr(r.q("lasttimestamp"), 0L);
        Set<String> ids = new LinkedHashSet<>();
        // Walking events from the end puts the newest titles first, and the set keeps each title
        // once.
        for (int i = st.events.size() - 1; i >= 0; i--) {
            String[] e = st.events.get(i);
            if (u != null && e[0].equals(u.id) && Long.parseLong(e[3]) > since) ids.add(e[1]);
        }
        // ServerTimeStamp is the current time in ms, a value the client can pass back as
        // LastTimestamp.
        StringBuilder b = new StringBuilder("<RecentActivities>").append(el("ServerTimeStamp", System.currentTimeMillis()))
                .append(el("StoreCount", userShelves(u).size())).append("<Purchases><Titles>");
        for (String id : ids) if (cat.title(id) != null) b.append(titleXml(r, u, cat.title(id), ""));
        return b.append("</Titles></Purchases></RecentActivities>").toString();
    }

    private String log(Req r, User u) {
        String body = r.text();
        append("logs.txt", Instant.now() + " " + r.lp + " user=" + (u == null ? "-" : u.id) + " " + body);
        Title t = cat.title(tag(body, "TitleId"));
        // An event without EventType is stored as Title_Download, which titleDetails counts under
        // Downloads and libraryTitles lists.
        if (t != null) st.event(u, t.id, Catalogue.or(tag(body, "EventType"), "Title_Download"));
        return status("1", "success", "Logged", "");
    }

    /** support/contact: multipart form (UserTextJson + optional file) saved under <runtime>/support/<n>/. */
    private String support(Req r, User u) throws IOException {
        // One folder per request named by UTC time down to milliseconds; two requests in the same
        // millisecond share a folder.
        File dir = new File(st.runtime, "support/" + DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS").withZone(ZoneOffset.UTC).format(Instant.now()));
        dir.mkdirs();
        Files.writeString(new File(dir, "request.txt").toPath(), "user=" + (u == null ? "-" : u.id + " " + u.email) + "\n", StandardCharsets.UTF_8);
        String ct = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        // Without a multipart boundary the raw body is saved as body.txt.
        if (!m.find()) Files.write(new File(dir, "body.txt").toPath(), r.body);
        else {
            // ISO-8859-1 maps each byte to one char, so offsets found in the part string equal
            // byte offsets into the body.
            byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> at = new ArrayList<>();
            for (int i = 0; i + delim.length <= r.body.length; i++) {
                int j = 0;
                while (j < delim.length && r.body[i + j] == delim[j]) j++;
                // After a match the scan jumps past it so a delimiter is not found twice; the
                // closing --boundary-- also counts, ending the last part.
                if (j == delim.length) { at.add(i); i += delim.length - 1; }
            }
            for (int k = 0; k + 1 < at.size(); k++) {
                // +2 skips the CRLF after the delimiter line and -2 drops the CRLF before the next
                // one.
                int from = at.get(k) + delim.length + 2, to = at.get(k + 1) - 2;
                String part = new String(r.body, from, Math.max(0, to - from), StandardCharsets.ISO_8859_1);
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, h));
                Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
                // A file part keeps its file name minus any path; other parts are saved as their
                // field name plus .txt, or partN.txt without a name.
                String out = fn.find() ? fn.group(1).replaceAll(".*[/\\\\]", "") : (name.find() ? name.group(1) : "part" + k) + ".txt";
                out = out.replaceAll("[^A-Za-z0-9._-]", "_");
                // Characters outside the allowed set become underscores and a leading dot gets an
                // underscore prefix, keeping files inside dir.
                Files.write(new File(dir, out.startsWith(".") ? "_" + out : out).toPath(),
                        java.util.Arrays.copyOfRange(r.body, from + h + 4, Math.max(from + h + 4, to)));
            }
        }
        return status("1", "success", "Thank you. Your request has been sent to our support team.", dir.getName());
    }

    // ------------------------------------------------------------------ accounts

    private static String status(String code, String status, String msg, String value) {
        // Shared answer shape; StatusCode and Status are passed in because different app calls
        // read them differently.
        return "<Result>" + el("StatusCode", code) + el("Status", status) + el("Value", value) + el("Message", msg) + "</Result>";
    }

    /** A success answer carrying a fresh access token (Token / AccessToken / Value) for x (null = anonymous). */
    private String tokenResult(User x, String msg) {
        // Every call issues a fresh token; the same value fills Value, Token and AccessToken for
        // callers that read different elements.
        String tok = st.issueToken(x);
        return "<Result>" + el("StatusCode", "1") + el("Status", "success") + el("Message", msg) + el("Value", tok) + el("Token", tok)
                + el("AccessToken", tok) + el("UserId", x == null ? "" : x.id) + el("DisplayName", x == null ? "" : x.display())
                + el("EmailId", x == null ? "" : x.email) + el("IsSkipUser", x != null && x.skip) + "</Result>";
    }

    /** user/signup, user/Register: header "email:password:displayName" ("email::" or "" for a skip user). */
    private String register(Req r) {
        String[] c = (r.cred() + "::").split(":", -1);
        String email = State.lower(c[0]), pwd = c[1], name = c[2].trim(), dev = r.q("deviceid");
        // A password written as two single quotes also counts as a skip sign-up.
        boolean skip = "true".equalsIgnoreCase(r.q("skipsignup")) || pwd.isEmpty() || pwd.equals("''");
        // An e-mail equal to the device id is treated as no e-mail.
        if (email.equals(State.lower(dev))) email = "";
        User existing = st.byEmail(email), devUser = st.deviceSkipUser(dev), x;
        if (existing != null && !existing.pwd.isEmpty()) return status("0", "failed", "An account with this e-mail address already exists. Please sign in.", "");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+")) return status("0", "failed", "Please give a valid e-mail address.", "");
        if (skip) {
            // A skip sign-up reuses the e-mail's user, then the device's skip user, and only then
            // makes a new skip user.
            x = existing != null ? existing : devUser != null ? devUser : st.newUser("", "", "", true);
            if (!email.isEmpty()) x.email = email;
        } else {
            if (email.isEmpty()) return status("0", "failed", "Please give your e-mail address.", "");
            // A full sign-up may upgrade the device's skip user only when it has no e-mail yet;
            // the password is stored hashed.
            x = existing != null ? existing : devUser != null && devUser.email.isEmpty() ? devUser : st.newUser(email, "", "", false);
            x.email = email; x.pwd = State.hash(pwd); x.skip = false;
            if (!name.isEmpty()) x.name = name;
        }
        st.save(x);
        st.device(x, dev);
        // An entityname like FacebookId loses its trailing id, so the network passed to connect is
        // Facebook, lower-cased there.
        if (!r.q("entityname").isEmpty() && !r.q("value").isEmpty()) connect(x, r.q("entityname").replaceAll("(?i)id$", ""), r.q("value"), "");
        if (r.body.length > 0) st.record("profile", x.id, r.text());
        return tokenResult(x, skip ? "Welcome" : "You are signed up");
    }

    /** user/signin (header "email:sha1(pwd):encrypted") and Register/Login (userName, password, [accesstoken]). */
    private String login(Req r) {
        String[] c = (r.cred() + "::").split(":", -1);
        // Header mode applies when no userName query is given; then the header holds email and
        // password.
        boolean header = r.q("username").isEmpty();
        String email = State.lower(header ? c[0] : r.q("username")), pwd = header ? c[1] : r.q("password");
        User x = st.byEmail(email);
        if (x == null || x.pwd.isEmpty() || !x.pwd.equals(State.hash(pwd))) return status("0", "failed", "Invalid e-mail or password", "");
        String dev = Catalogue.or(r.q("deviceid"), "");
        User before = st.byToken(r.q("accesstoken"));
        // A prior skip user, found by the old token or else by the device, is handed to st.merge
        // together with the signed-in user.
        st.merge(before != null && before.skip ? before : st.deviceSkipUser(dev), x);
        st.device(x, dev);
        return tokenResult(x, "You are signed in");
    }

    /** user/signin/{network}/{id or e-mail}: signs in the user that connected that network id (or that e-mail). */
    private String socialSignIn(Req r) {
        String net = State.lower(r.seg(2)), id = r.seg(3), email = "", name = "";
        // The part holding @ is the e-mail; the first non-empty part without @ becomes the display
        // name.
        for (String part : r.cred().split(":")) if (part.contains("@")) email = State.lower(part); else if (name.isEmpty()) name = part.trim();
        if (id.contains("@") && email.isEmpty()) email = State.lower(id);
        // Lookup order: the network id first, then the e-mail; a new user is made only when an
        // e-mail is known.
        User x = st.bySocial(net, id);
        if (x == null) x = st.byEmail(email);
        if (x == null) {
            // Value setemailaddress tells the client an e-mail is needed before sign-in.
            if (email.isEmpty()) return status("0", "failed", "Please give your e-mail address.", "setemailaddress");
            x = st.newUser(email, "", name, false);
        }
        // The social link is recorded only when the user has none for this network yet.
        if (!x.social.containsKey(net)) st.record("social", x.id, net, id, "", email);
        st.device(x, r.q("deviceid"));
        return tokenResult(x, "You are signed in");
    }

    /** User/Connect/{network}/{id} (header "email:displayName") and instance/create/user. */
    private String connect(User u, String net, String id, String cred) {
        net = State.lower(net);
        // Here failures carry StatusCode 1 and success 0, the reverse of status() callers.
        if (u == null) return "<Result>" + el("StatusCode", "1") + el("Status", "failed") + el("Message", "Please sign in first") + el("Title", "Not signed in") + "</Result>";
        User other = st.bySocial(net, id);
        if (other != null && other != u)
            return "<Result>" + el("StatusCode", "1") + el("Status", "failed") + el("Message", "This " + net + " account is connected to another user.") + el("Title", "Already connected") + "</Result>";
        String[] c = (cred + ":").split(":", -1);
        st.record("social", u.id, net, id, c.length > 2 ? c[1] : "", c[0]);
        return "<Result>" + el("StatusCode", "0") + el("Status", "success") + el("Message", "Connected to " + net) + el("Title", "") + "</Result>";
    }

    /** user/disconnect/{network}; with header "sha1(pwd):email" it first sets the password (setpassword). */
    private String disconnect(Req r, User u) {
        String net = State.lower(r.seg(2)), cred = r.cred();
        if (u == null) return "<Result>" + el("StatusCode", "0") + el("Status", "failed") + el("Value", "") + el("Message", "Unknown access token") + el("Title", "") + "</Result>";
        // A credential first sets the password hash and fills the e-mail if empty, turning a skip
        // user into a full one.
        if (!cred.isEmpty()) {
            String[] c = (cred + ":").split(":", -1);
            u.pwd = State.hash(c[0]);
            if (u.email.isEmpty()) u.email = State.lower(c[1]);
            u.skip = false;
            st.save(u);
        } else if (u.pwd.isEmpty())
            return "<Result>" + el("StatusCode", "0") + el("Status", "failed") + el("Value", "setpassword")
                    + el("Message", "Set a password for " + Catalogue.or(u.email, "your account") + " before you disconnect " + net + ".") + el("Title", "") + "</Result>";
        st.record("unsocial", u.id, net);
        return "<Result>" + el("StatusCode", "1") + el("Status", "success") + el("Value", "") + el("Message", "Disconnected from " + net) + el("Title", "") + "</Result>";
    }

    private String profile(User u) {
        StringBuilder b = new StringBuilder("<User>").append(el("UserId", u.id)).append(el("UserName", u.email))
                .append(el("DisplayName", u.display())).append("<Settings>");
        // Each social entry holds network id, screen name and e-mail in that order.
        for (Map.Entry<String, String[]> s : u.social.entrySet())
            b.append("<Connected>").append(el("SocialNetwork", s.getKey())).append(el("SocialNetworkUserId", s.getValue()[0]))
                    .append(el("ScreenName", s.getValue()[1])).append(el("EmailId", s.getValue()[2])).append("</Connected>");
        return b.append("</Settings></User>").toString();
    }

    /** PapyrusLogin: 200 when the hashed user name and password match a user, 401 otherwise. */
    private Reply deviceLogin(Req r) {
        String[] c = (r.cred() + "::").split(":", -1);
        // With the flag "encrypted" the name part is compared against the hash of each stored
        // e-mail; otherwise against the plain e-mail, ignoring case.
        boolean enc = c[2].equalsIgnoreCase("encrypted");
        for (User x : st.users.values()) {
            boolean name = enc ? State.hash(x.email).equals(c[0]) : x.email.equalsIgnoreCase(c[0]);
            // Only users with both e-mail and password can match; the first match in st.users
            // order wins and gets this device linked.
            if (!x.email.isEmpty() && !x.pwd.isEmpty() && name && x.pwd.equals(State.hash(c[1]))) {
                st.device(x, r.seg(1));
                return xml(tokenResult(x, "Signed in"));
            }
        }
        // The 401 still carries an XML status body.
        return xml(401, status("0", "failed", "Invalid e-mail or password", ""));
    }

    // ------------------------------------------------------------------ social layer

    /** instance/{create,update,delete,get}/... and search/get/...; context keys "a»b" / "a|b" count as "b". */
    private Reply social(Req r, User u, String p) {
        String op = r.seg(1).toLowerCase(Locale.ROOT), kind = r.seg(2).toLowerCase(Locale.ROOT);
        // Search requests use searchexpression only; others use contextkey, falling back to
        // searchexpression.
        String key = key(p.startsWith("search/") ? r.q("searchexpression") : Catalogue.or(r.q("contextkey"), r.q("searchexpression")));
        // Example key: Book»Chapter|p12 gives p12; with no key at all, appid names the book.
        if (key.isEmpty()) key = key(r.q("appid")); // all-comments mode (no instance): the book's own entries
        boolean own = "true".equalsIgnoreCase(r.q("own"));
        String now = String.valueOf(System.currentTimeMillis());
        if (p.startsWith("search/get/")) {
            if (kind.equals("all")) return xml("<RegexFunctionSearches>" + search("likes", key, own, u) + search("loves", key, own, u)
                    + search("comments", key, own, u) + "</RegexFunctionSearches>");
            return xml(search(kind, key, own, u));
        }
        if (op.equals("get") && (kind.equals("likes") || kind.equals("loves"))) {
            StringBuilder b = new StringBuilder("<UserActions>").append(el("CurrentGMT", date(System.currentTimeMillis())));
            // Likes and loves are stored under the singular kind, e.g. like|p12, each entry keyed
            // by user id with time and context name.
            for (Map.Entry<String, String[]> e : st.acts.getOrDefault(kind.replaceAll("s$", "") + "|" + key, Map.of()).entrySet()) {
                User x = st.users.get(e.getKey());
                // Entries whose user no longer exists are left out; own keeps only the caller's.
                if (x == null || (own && x != u)) continue;
                // InstanceID is composed from kind, key and user id, as no stored id exists for
                // likes.
                b.append("<EntityInstanceDTO>").append(el("InstanceID", kind + ":" + key + ":" + x.id)).append(el("ContextKey", key))
                        .append(el("DateModified", date(Long.parseLong(e.getValue()[0])))).append(el("UserID", x.id))
                        .append("<UserValues>").append(el("Entityname", "DisplayName")).append(el("Value", x.display()))
                        .append(el("Entityname", "ProfileImageUrl")).append(el("Value", "")).append("</UserValues>")
                        .append(el("ContextName", e.getValue()[1])).append("</EntityInstanceDTO>");
            }
            return xml(b.append("</UserActions>").toString());
        }
        if (op.equals("get") && kind.equals("comments")) {
            StringBuilder b = new StringBuilder("<Comments>").append(el("CurrentGMT", date(System.currentTimeMillis())));
            // For an anonymous own request the filter value "-" is passed in place of a user id.
            for (String[] c : comments(key, own ? (u == null ? "-" : u.id) : null)) {
                // Comment fields are read in the order they are recorded: id, key, parent, user,
                // time, context name, text.
                User x = st.users.get(c[3]);
                b.append("<Comment>").append(el("CommentId", c[0])).append(el("InstanceParentId", c[2])).append(el("ContextKey", c[1]))
                        .append(el("ContextName", c[5])).append(el("CommentText", c[6])).append(el("CreatedDate", date(Long.parseLong(c[4]))))
                        .append(el("UserID", c[3])).append(el("DisplayName", x == null ? "Former reader" : x.display()))
                        .append(el("ProfileImageUrl", "")).append(el("IsAuthor", u != null && u.id.equals(c[3]))).append("</Comment>");
            }
            return xml(b.append("</Comments>").toString());
        }
        // Reads are open to anyone; every write below needs a known access token.
        if (u == null) return xml(401, status("0", "failed", "Please sign in first", ""));
        String ctx = r.q("contextname");
        if (op.equals("create") && (kind.equals("like") || kind.equals("love") || kind.equals("newslettersignup"))) {
            // A newsletter sign-up keys on contextkey or appid, never on searchexpression.
            if (kind.equals("newslettersignup")) key = key(Catalogue.or(r.q("contextkey"), r.q("appid")));
            st.record("act", kind, key, u.id, now, ctx);
            return xml(status("1", "success", "Saved", String.valueOf(st.acts.get(kind + "|" + key).size())));
        }
        if (op.equals("delete") && (kind.equals("like") || kind.equals("love"))) {
            st.record("unact", kind, key, u.id);
            return xml(status("1", "success", "Removed", String.valueOf(st.acts.getOrDefault(kind + "|" + key, Map.of()).size())));
        }
        Map<String, String> v = instanceValues(r.text());
        if (op.equals("create") && kind.equals("comment")) {
            String text = v.getOrDefault("Text", "").trim();
            if (text.isEmpty()) return xml(400, status("0", "failed", "The comment is empty", ""));
            String id = UUID.randomUUID().toString();
            st.record("comment", id, key, Catalogue.or(r.q("instanceparentid"), ZERO_ID), u.id, now, ctx, text);
            return xml(status("1", "success", "Comment posted", id));
        }
        if ((op.equals("create") || op.equals("update")) && kind.equals("rating")) {
            Title t = cat.title(r.q("appid"));
            // Values are clamped to 1..5, so 7 gives 5 and a missing or bad value gives 1.
            int value = Math.max(1, Math.min(5, intOr(v.getOrDefault("Value", "0").trim(), 0)));
            // Stored under the title id when appid names a title, even in its prefixed or suffixed
            // forms, else under the context key.
            st.record("rate", t != null ? t.id : key, u.id, String.valueOf(value), now, v.getOrDefault("ReviewText", "").trim());
            return xml(status("1", "success", "Rating saved", String.valueOf(value)));
        }
        return null;
    }

    private String search(String kind, String key, boolean own, User u) {
        Map<String, String[]> who;
        if (kind.equals("comments")) {
            who = new LinkedHashMap<>();
            // Comments are keyed as user#commentId, so each comment counts separately, even
            // several by one user.
            for (String[] c : comments(key, null)) who.put(c[3] + "#" + c[0], null);
        } else who = st.acts.getOrDefault(kind.replaceAll("s$", "") + "|" + key, Map.of());
        long count = 0;
        boolean mine = false;
        for (String id : who.keySet()) {
            // The #commentId part is stripped before comparing with the caller's id.
            boolean m = u != null && id.replaceAll("#.*", "").equals(u.id);
            mine |= m;
            // UserAction reports whether the caller has any entry, even when own limits the count.
            if (!own || m) count++;
        }
        return "<RegexFunctionSearch>" + el("Name", kind) + el("Count", count) + el("UserAction", mine) + "</RegexFunctionSearch>";
    }

    /** Comments on a key, newest first; user != null keeps only that user's. */
    private List<String[]> comments(String key, String user) {
        List<String[]> out = new ArrayList<>();
        // Inserting at index 0 reverses the stored order.
        for (String[] c : st.comments) if (c[1].equals(key) && (user == null || c[3].equals(user))) out.add(0, c);
        return out;
    }

    private static String key(String k) {
        // Cuts at the later of the last » and the last |, then trims.
        int i = Math.max(k.lastIndexOf('\u00bb'), k.lastIndexOf('|'));
        return (i >= 0 ? k.substring(i + 1) : k).trim();
    }

    /** The Entityname/Value pairs of an <Instance> body. */
    private static Map<String, String> instanceValues(String body) {
        Map<String, String> m = new HashMap<>();
        // Each Entityname must be followed by its Value; a repeated name keeps the last value.
        Matcher x = Pattern.compile("<Entityname>(.*?)</Entityname>\\s*<Value>(.*?)</Value>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(body);
        while (x.find()) m.put(unesc(x.group(1)).trim(), unesc(x.group(2)));
        return m;
    }

    // ------------------------------------------------------------------ small helpers

    static String esc(String s) {
        // & is replaced first so the entities added after it are not escaped twice; a null gives
        // "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String unesc(String s) {
        // &amp; is undone last so &amp;lt; becomes &lt; rather than <.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
    }

    /**
     * Numbers and booleans print via String.valueOf; a null value prints as the text null.
     */
    static String el(String name, Object v) { return "<" + name + ">" + esc(String.valueOf(v)) + "</" + name + ">"; }

    /** Text of the first <name> element of a request body (the app does not always escape its XML). */
    static String tag(String body, String name) {
        // The name goes into the pattern as is; attributes on the tag are allowed and only the
        // first element counts.
        Matcher m = Pattern.compile("<" + name + "(\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(body);
        return m.find() ? unesc(m.group(2)).trim() : "";
    }

    static String date(long millis) {
        // UTC, to the second, with no zone suffix.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(millis));
    }

    static String dec(String s) {
        // Malformed percent escapes leave the text unchanged instead of failing the request.
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /**
     * Null, blank or bad input gives the default because the RuntimeException is caught.
     */
    static int intOr(String s, int d) { try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return d; } }
    /**
     * Same for longs; the default's type picks the overload, as with 0L for LastTimestamp.
     */
    static long intOr(String s, long d) { try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return d; } }
}
