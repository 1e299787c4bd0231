// Part of the backend stand-in for the app's unavailable server: reply bodies.
// A handler returns a Map (sent as JSON with HTTP 200), a Reply (raw bytes), or null (404).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    public final int status;
    public final String type;
    public final byte[] bytes;

    public Reply(int status, String type, byte[] bytes) {
        this.status = status;
        this.type = type;
        this.bytes = bytes;
    }

    /** Raw bytes with HTTP 200. */
    public static Reply bytes(String type, byte[] bytes) { return new Reply(200, type, bytes); }

    /** A JSON reply with any HTTP status. */
    public static Reply json(int status, Map<String, Object> body) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /** {"code":0, k1:v1, k2:v2...}; mutable, so a handler may put more. */
    public static Map<String, Object> ok(Object... kv) { return code(0, null, kv); }

    /** {"code":1,"msg":msg, k1:v1...}. */
    public static Map<String, Object> fail(String msg, Object... kv) { return code(1, msg, kv); }

    /** {"code":code,"msg":msg (left out when null), k1:v1...}. */
    public static Map<String, Object> code(int code, String msg, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        if (msg != null) m.put("msg", msg);
        for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
}
