// Part of the backend stand-in for the app's unavailable server: one parsed request.
// Reads the query, and a form, JSON or multipart body (URL-decoded as UTF-8).
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {
    public final String method, path;                                // path is URL-decoded
    public final Map<String, String> query, form;                    // form = url-encoded body
    public final Map<String, String> vars = new LinkedHashMap<>();   // path parameters, e.g. {userId}
    public final Object json;                                        // JSON body, or null
    public final List<Part> parts = new ArrayList<>();               // multipart body
    public final String authorization;
    public Long uid;                                                 // token user's rid (auth routes)
    final Store store;

    public static final class Part {
        public String name, filename, contentType;
        public byte[] data;
    }

    Req(Store store, String method, String path, String rawQuery, String contentType, String authorization, byte[] body) {
        this.store = store;
        this.method = method;
        this.path = path;
        this.authorization = authorization;
        this.query = decodeForm(rawQuery);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        boolean multi = ct.startsWith("multipart/"), isJson = !multi && (text.startsWith("{") || text.startsWith("["));
        if (multi) multipart(new String(body, StandardCharsets.ISO_8859_1), attr(contentType, "boundary"));
        this.json = isJson ? Json.parse(text) : null;
        this.form = multi || isJson ? new LinkedHashMap<>() : decodeForm(text);
    }

    /** A value from the path, the query, a form body or a top-level JSON key; null when absent. */
    public String param(String name) {
        if (vars.containsKey(name)) return vars.get(name);
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        return Store.str(body().get(name));
    }

    /** param(name) as a number; def when absent or not numeric. */
    public long num(String name, long def) { return Store.num(param(name), def); }

    /** The JSON body object (empty when there is none). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> body() { return json instanceof Map ? (Map<String, Object>) json : new LinkedHashMap<>(); }

    /** A nested object of the JSON body, e.g. obj("user") of {"user":{...}}; empty when absent. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> obj(String key) {
        Object v = body().get(key);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    /** The token user's record (live), or null on open routes. */
    public Map<String, Object> user() { return uid == null ? null : store.byId("users", uid); }

    /** The first multipart part with this name, or null. */
    public Part part(String name) {
        for (Part p : parts) if (name.equals(p.name)) return p;
        return null;
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** Splits a multipart body (as ISO-8859-1 text, one char per byte) into parts. */
    private void multipart(String body, String boundary) {
        if (boundary == null) return;
        String delim = "--" + boundary;
        int pos = body.indexOf(delim);
        while (pos >= 0 && !body.startsWith("--", pos + delim.length())) {
            int head = pos + delim.length() + 2, data = body.indexOf("\r\n\r\n", head) + 4, next = body.indexOf("\r\n" + delim, head);
            if (data < 4 || next < 0 || data > next) return;
            Part p = new Part();
            for (String line : new String(body.substring(head, data).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("\r\n")) {
                String l = line.toLowerCase();
                if (l.startsWith("content-disposition:")) { p.name = attr(line, "name"); p.filename = attr(line, "filename"); }
                if (l.startsWith("content-type:")) p.contentType = line.substring(13).trim();
            }
            p.data = body.substring(data, Math.max(data, next)).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(p);
            pos = next + 2;
        }
    }

    /** The value of key=value or key="value" in a header like `form-data; name="file"`; null when absent. */
    private static String attr(String header, String key) {
        if (header != null) for (String piece : header.split(";")) {
            String[] kv = piece.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) return kv[1].trim().replaceAll("^\"|\"$", "");
        }
        return null;
    }
}
