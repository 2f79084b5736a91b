/*
 * Stand-in for the app's server (not a rebuild of it). State holds what clients changed: users (e-mail,
 * password hash, display name, skip/device users, connected social networks, push token), access tokens,
 * owned titles, used redeem codes, download/purchase events, subscriptions, likes / loves / newsletter
 * sign-ups, comments and ratings. It lives in memory and every change is one line appended to
 * <runtime>/journal.tsv, replayed at start; the shipped seed files are never written.
 */
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

    static final class User {
        final String id;
        String email = "", pwd = "", name = "", pns = "", profile = "";
        boolean skip;
        final Set<String> devices = new LinkedHashSet<>();
        /** network (lower case) -> {network user id, screen name, e-mail} */
        final Map<String, String[]> social = new LinkedHashMap<>();
        User(String id) { this.id = id; }
        String display() { return !name.isEmpty() ? name : !email.isEmpty() ? email.replaceAll("@.*", "") : "Reader"; }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();              // token -> user id ("" = anonymous)
    final Map<String, String> tokenShelves = new HashMap<>();        // token -> shelf id (AccessToken/GetByShelfId)
    final Map<String, Map<String, String>> owned = new HashMap<>();  // user -> title -> how
    final Map<String, String> usedCodes = new HashMap<>();           // code -> user
    final List<String[]> events = new ArrayList<>();                 // {user, title, type, millis}
    final Map<String, String[]> subs = new HashMap<>();              // user -> {product, start, expiry millis}
    final Map<String, Map<String, String[]>> acts = new HashMap<>(); // kind|key -> user -> {millis, contextName}
    final List<String[]> comments = new ArrayList<>();               // {id, key, parent, user, millis, contextName, text}
    final Map<String, Map<String, String[]>> ratings = new HashMap<>(); // key -> user -> {value, millis, review}
    final File runtime;
    private final Writer journal;
    private static final SecureRandom RND = new SecureRandom();

    State(File runtimeDir, Map<String, String[]> seedUsers) throws IOException {
        runtime = runtimeDir;
        runtime.mkdirs();
        for (Map.Entry<String, String[]> e : seedUsers.entrySet()) {
            User u = new User("seed:" + e.getKey());
            u.email = e.getKey(); u.pwd = hash(e.getValue()[0]); u.name = e.getValue()[1];
            users.put(u.id, u);
        }
        File f = new File(runtime, "journal.tsv");
        if (f.isFile()) {
            try (BufferedReader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
                for (String line; (line = r.readLine()) != null; ) {
                    String[] p = line.split("\t", -1);
                    for (int i = 0; i < p.length; i++) p[i] = unesc(p[i]);
                    try { apply(p); } catch (RuntimeException ignored) { /* a damaged line is skipped */ }
                }
            }
        }
        journal = new OutputStreamWriter(new FileOutputStream(f, true), StandardCharsets.UTF_8);
    }

    /** Applies one change and appends it to the journal. */
    synchronized void record(String... f) {
        apply(f);
        StringBuilder sb = new StringBuilder();
        for (String s : f) sb.append(sb.length() == 0 ? "" : "\t").append(esc(s == null ? "" : s));
        try { journal.write(sb.append('\n').toString()); journal.flush(); } catch (IOException e) { e.printStackTrace(); }
    }

    void close() { try { journal.close(); } catch (IOException ignored) { } }

    private void apply(String[] f) {
        User u = f.length > 1 ? users.get(f[1]) : null;
        switch (f[0]) {
            case "user": u = users.computeIfAbsent(f[1], User::new);
                u.email = f[2]; u.pwd = f[3]; u.name = f[4]; u.skip = "1".equals(f[5]); break;
            case "deluser": users.remove(f[1]); owned.remove(f[1]); subs.remove(f[1]); break;
            case "device": u.devices.add(f[2]); break;
            case "token": tokens.put(f[1], f[2]); break;
            case "tokenshelf": tokenShelves.put(f[1], f[2]); break;
            case "social": u.social.put(f[2], new String[]{f[3], f[4], f[5]}); break;
            case "unsocial": u.social.remove(f[2]); break;
            case "pns": u.pns = f[2]; break;
            case "profile": u.profile = f[2]; break;
            case "own": owned.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], f[3]); break;
            case "code": usedCodes.put(f[1], f[2]); break;
            case "event": events.add(new String[]{f[1], f[2], f[3], f[4]}); break;
            case "sub": subs.put(f[1], new String[]{f[2], f[3], f[4]}); break;
            case "act": acts.computeIfAbsent(f[1] + "|" + f[2], k -> new LinkedHashMap<>()).put(f[3], new String[]{f[4], f[5]}); break;
            case "unact": acts.getOrDefault(f[1] + "|" + f[2], new HashMap<>()).remove(f[3]); break;
            case "comment": comments.add(Arrays.copyOfRange(f, 1, 8)); break;
            case "rate": ratings.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], new String[]{f[3], f[4], f[5]}); break;
            default: break;
        }
    }

    // ---- users and tokens

    User byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User byEmail(String email) {
        for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User bySocial(String net, String id) {
        for (User u : users.values()) {
            String[] s = u.social.get(net);
            if (s != null && s[0].equals(id)) return u;
        }
        return null;
    }

    /** The skip (device) user last seen on a device, or null. */
    User deviceSkipUser(String deviceId) {
        User found = null;
        for (User u : users.values()) if (u.skip && u.devices.contains(deviceId)) found = u;
        return found;
    }

    User newUser(String email, String pwd, String name, boolean skip) {
        String id = "u" + Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
        record("user", id, email, pwd, name, skip ? "1" : "0");
        return users.get(id);
    }

    void save(User u) { record("user", u.id, u.email, u.pwd, u.name, u.skip ? "1" : "0"); }

    String issueToken(User u) {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        record("token", t.toString(), u == null ? "" : u.id);
        return t.toString();
    }

    void device(User u, String deviceId) {
        if (u != null && deviceId != null && !deviceId.isEmpty() && !u.devices.contains(deviceId)) record("device", u.id, deviceId);
    }

    /** Moves what a skip user owns to the account that signs in on the same device. */
    void merge(User from, User into) {
        if (from == null || from == into) return;
        for (Map.Entry<String, String> e : owned.getOrDefault(from.id, Map.of()).entrySet())
            if (!owns(into, e.getKey())) record("own", into.id, e.getKey(), "merge:" + e.getValue());
    }

    // ---- titles

    boolean owns(User u, String titleId) { return u != null && owned.getOrDefault(u.id, Map.of()).containsKey(titleId); }

    boolean subscribed(User u) {
        String[] s = u == null ? null : subs.get(u.id);
        return s != null && Long.parseLong(s[2]) > System.currentTimeMillis();
    }

    void event(User u, String titleId, String type) {
        if (u != null) record("event", u.id, titleId, type, String.valueOf(System.currentTimeMillis()));
    }

    // ---- helpers

    /** SHA-1 + Base64 like the app's TextUtils.getEncryptedData; a value that already is one is kept. */
    static String hash(String pwd) {
        if (pwd == null || pwd.isEmpty()) return "";
        if (pwd.matches("[A-Za-z0-9+/]{27}=")) return pwd;
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(pwd.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String lower(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }

    private static String esc(String s) { return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r"); }

    private static String unesc(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else b.append(c);
        }
        return b.toString();
    }
}
