// Part of the backend stand-in for the app's unavailable server: the in-memory store, filled from seed.json.
// Every list key of the seed is a table ("users", "units"...) of LinkedHashMap records keyed like the JSON.
// Route handlers run under this object's lock; the methods are synchronized for callers outside routes.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {
    private final Map<String, Object> seed;
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();          // token -> user rid
    private final Map<String, String> smsCodes = new HashMap<>();      // phone -> latest code
    private final List<Map<String, Object>> outbox = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seq;

    @SuppressWarnings("unchecked")
    Store(Path seedFile) throws IOException {
        seed = (Map<String, Object>) Json.parse(Files.readString(seedFile, StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (!(e.getValue() instanceof List)) continue;
            List<Map<String, Object>> rows = (List<Map<String, Object>>) e.getValue();
            tables.put(e.getKey(), rows);
            for (Map<String, Object> r : rows) seq = Math.max(seq, num(r.get("rid"), 0));
        }
        for (Map<String, Object> u : all("users")) u.putIfAbsent("username", u.get("mobile"));
    }

    // ---- tables ----

    /** The live list of a table (created empty when the seed has none). */
    public synchronized List<Map<String, Object>> all(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** The record whose "rid" equals rid (number or numeric text), or null. */
    public synchronized Map<String, Object> byId(String table, Object rid) { return first(table, "rid", rid); }

    /** Records matching every field/value pair, e.g. where("unitUsers", "userId", 1, "state", "N"). 1, 1.0 and "1" match. */
    public synchronized List<Map<String, Object>> where(String table, Object... fieldValues) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : all(table)) if (matches(r, fieldValues)) out.add(r);
        return out;
    }

    public synchronized Map<String, Object> first(String table, Object... fieldValues) {
        List<Map<String, Object>> l = where(table, fieldValues);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Appends a record, giving it "rid" = nextId() first when it has none. Returns the stored record. */
    public synchronized Map<String, Object> add(String table, Map<String, Object> rec) {
        if (rec.get("rid") == null) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("rid", nextId());
            rec.forEach(r::putIfAbsent);
            rec = r;
        }
        all(table).add(rec);
        return rec;
    }

    /** Removes the records matching every field/value pair; returns how many went. */
    public synchronized int removeWhere(String table, Object... fieldValues) {
        List<Map<String, Object>> rows = all(table);
        int before = rows.size();
        rows.removeIf(r -> matches(r, fieldValues));
        return before - rows.size();
    }

    /** Removes this very record; false when it was not there. */
    public synchronized boolean remove(String table, Map<String, Object> rec) { return all(table).removeIf(r -> r == rec); }

    /** The one global id sequence; starts above the largest seed rid. */
    public synchronized long nextId() { return ++seq; }

    /** A non-list seed value (e.g. "agreementHtml"), or null. */
    public synchronized Object seedValue(String key) { return seed.get(key); }

    private static boolean matches(Map<String, Object> r, Object[] fv) {
        for (int k = 0; k + 1 < fv.length; k += 2) if (!same(r.get((String) fv[k]), fv[k + 1])) return false;
        return true;
    }

    // ---- tokens, SMS outbox, images ----

    /** A new random 32-hex-character token for the user. */
    public synchronized String newToken(long userId) {
        String t = new java.math.BigInteger(128, random).toString(16);
        t = "0".repeat(32 - t.length()) + t;
        tokens.put(t, userId);
        return t;
    }

    /** The user rid of a token; null for a missing, "null" or unknown token, or a removed user. */
    public synchronized Long tokenUser(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id != null && byId("users", id) != null ? id : null;
    }

    public synchronized void revokeTokens(long userId) { tokens.values().removeIf(v -> v == userId); }

    /** Makes a 6-digit code for the phone, keeps it as the latest, prints it and adds it to the outbox. */
    public synchronized String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("phone", phone);
        m.put("code", code);
        m.put("time", Dates.now());
        outbox.add(m);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    public synchronized String latestSms(String phone) { return smsCodes.get(phone); }

    /** True when code is the latest for the phone (any phone's latest when phone is empty). */
    public synchronized boolean smsMatches(String phone, String code) {
        if (empty(code)) return false;
        return empty(phone) ? smsCodes.containsValue(code.trim()) : code.trim().equals(smsCodes.get(phone.trim()));
    }

    /** Every message sent: {phone, code, time}. */
    public synchronized List<Map<String, Object>> outbox() { return new ArrayList<>(outbox); }

    public synchronized void putImage(String path, byte[] bytes) { images.put(path, bytes); }

    public synchronized byte[] image(String path) { return images.get(path); }

    // ---- shared unit helpers (HouseItem, doors) ----

    /** The user's unit links ("unitUsers"), approved ("N") first, then pending. */
    public synchronized List<Map<String, Object>> links(long userId) {
        List<Map<String, Object>> out = approvedLinks(userId);
        for (Map<String, Object> l : where("unitUsers", "userId", userId)) if (!"N".equals(l.get("state"))) out.add(l);
        return out;
    }

    public synchronized List<Map<String, Object>> approvedLinks(long userId) { return where("unitUsers", "userId", userId, "state", "N"); }

    /** True when the user holds an approved "O" link to the unit. */
    public synchronized boolean isApprovedOwner(long userId, Object unitId) {
        return first("unitUsers", "userId", userId, "unitId", unitId, "userType", "O", "state", "N") != null;
    }

    /** A unit's household owner id: the holder of an approved "O" link, else fallback. */
    public synchronized long householdUserId(Object unitId, long fallback) {
        Map<String, Object> o = first("unitUsers", "unitId", unitId, "userType", "O", "state", "N");
        return o == null ? fallback : num(o.get("userId"), fallback);
    }

    /** HouseItems (login / refreshApplicationData "data") of the user, approved first. */
    public synchronized List<Map<String, Object>> houseItems(long userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : links(userId)) {
            Map<String, Object> u = byId("units", l.get("unitId")), h = new LinkedHashMap<>();
            if (u == null) continue;
            Map<String, Object> c = byId("communities", u.get("communityId")), b = byId("blocks", u.get("blockId"));
            for (String k : new String[] {"rid", "unitName", "communityId", "blockId"}) h.put(k, u.get(k));
            h.put("userId", householdUserId(u.get("rid"), userId));
            h.put("userType", l.get("userType"));
            h.put("state", l.get("state"));
            h.put("unitArea", num(u.get("unitArea"), 0));
            h.put("unitType", u.get("unitType"));
            h.put("communityName", c == null ? "" : c.get("communityName"));
            h.put("blockName", b == null ? "" : b.get("blockName"));
            out.add(h);
        }
        return out;
    }

    /** The user's doors: gates ("B" excepted) of communities with an approved link, plus "B" locks of approved blocks; by rid. */
    public synchronized List<Map<String, Object>> userLocks(long userId) {
        Set<String> communities = new HashSet<>(), blocks = new HashSet<>();
        for (Map<String, Object> l : approvedLinks(userId)) {
            Map<String, Object> u = byId("units", l.get("unitId"));
            if (u != null) { communities.add(str(u.get("communityId"))); blocks.add(str(u.get("blockId"))); }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> k : all("locks")) {
            if ("B".equals(k.get("lockPosition")) ? blocks.contains(str(k.get("blockId"))) : communities.contains(str(k.get("communityId")))) out.add(k);
        }
        out.sort((a, b) -> Long.compare(num(a.get("rid"), 0), num(b.get("rid"), 0)));
        return out;
    }

    // ---- value helpers ----

    /** A number or numeric text as long; def when absent or not numeric. */
    public static long num(Object v, long def) {
        if (v instanceof Number) return ((Number) v).longValue();
        try { return (long) Double.parseDouble(v.toString().trim()); } catch (RuntimeException e) { return def; }
    }

    /** A value as text, whole numbers without ".0"; null stays null. */
    public static String str(Object v) {
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite()) return Long.toString(((Double) v).longValue());
        return v == null ? null : v.toString();
    }

    /** Equality where 1, 1.0 and "1" are the same. */
    public static boolean same(Object a, Object b) { return a == null || b == null ? a == b : str(a).trim().equals(str(b).trim()); }

    /** Null or blank text. */
    public static boolean empty(Object v) { return v == null || v.toString().trim().isEmpty(); }
}
