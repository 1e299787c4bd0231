// Part of the backend stand-in for the app's unavailable server: a tiny JSON reader and writer.
// Objects read as LinkedHashMap, arrays as ArrayList, whole numbers as Long, other numbers as Double.
package backend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON text into LinkedHashMap, ArrayList, Long, Double, Boolean and null, and writes such
 * values back; each parse uses one instance whose cursor i is moved forward by value, string, next
 * and skip.
 */
public final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    public static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.skip() < p.s.length()) throw p.err("trailing text");
        return v;
    }

    public static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private Object value() {
        char c = s.charAt(skip());
        if (c == '"') return string();
        if (c == '{') {
            i++;
            Map<String, Object> m = new LinkedHashMap<>();
            if (next('}')) return m;
            do {
                skip();
                String k = string();
                if (!next(':')) throw err("':' expected");
                m.put(k, value());
            } while (next(','));
            if (!next('}')) throw err("'}' expected");
            return m;
        }
        if (c == '[') {
            i++;
            List<Object> l = new ArrayList<>();
            if (next(']')) return l;
            do l.add(value()); while (next(','));
            if (!next(']')) throw err("']' expected");
            return l;
        }
        for (String w : new String[] {"true", "false", "null"}) {
            if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
        }
        // Looser than standard JSON here: a leading '+' is accepted, so "+5" becomes the Double
        // 5.0, and a whole number of 19 or more digits also becomes a Double rather than a Long.
        int st = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(st, i);
        if (n.isEmpty()) throw err("value expected");
        if (n.matches("-?\\d{1,18}")) return Long.parseLong(n);
        return Double.parseDouble(n);
    }

    private String string() {
        if (s.charAt(i++) != '"') throw err("string expected");
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') { b.append(c); continue; }
            c = s.charAt(i++);
            if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
            else b.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
        }
        return b.toString();
    }

    /** Skips white space, then consumes c when it comes next. */
    private boolean next(char c) {
        if (skip() < s.length() && s.charAt(i) == c) { i++; return true; }
        return false;
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private IllegalArgumentException err(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }

    private static void write(StringBuilder b, Object v) {
        if (v instanceof Map) {
            char sep = '{';
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                sep = ',';
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append(sep == '{' ? "{}" : "}");
        } else if (v instanceof Collection) {
            char sep = '[';
            for (Object o : (Collection<?>) v) {
                b.append(sep);
                sep = ',';
                write(b, o);
            }
            b.append(sep == '[' ? "[]" : "]");
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            b.append(Double.isFinite(d) ? Double.toString(d) : "null");
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }
}
