// Part of the backend stand-in for the app's unavailable server: routing by method + path, auth, replies.
// Host, scheme and appKey play no part. Handlers run one at a time under the store's lock.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Router implements HttpHandler {
    /** A route body: returns a Map (JSON with HTTP 200; "code":0 added when missing), a Reply, or null (404). */
    public interface Handler {
        Object handle(Req q) throws Exception;
    }

    public static final class Route {
        final String method;
        final String[] segs;
        final Handler handler;
        boolean open;
        String listKey;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.segs = path.split("/");
            this.handler = handler;
        }

        /** No token needed. */
        public Route open() { open = true; return this; }

        /** The list key that 401 and error replies of this route still carry, as []. */
        public Route listKey(String key) { listKey = key; return this; }

        boolean match(String[] p, Map<String, String> vars) {
            if (p.length != segs.length) return false;
            for (int k = 0; k < segs.length; k++) {
                boolean var = segs[k].startsWith("{");
                if (var && vars != null) vars.put(segs[k].substring(1, segs[k].length() - 1), Req.decode(p[k]));
                if (!var && !segs[k].equals(p[k])) return false;
            }
            return true;
        }
    }

    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private Handler fallback;

    Router(Store store) { this.store = store; }

    public Route get(String path, Handler h) { return add("GET", path, h); }

    public Route post(String path, Handler h) { return add("POST", path, h); }

    public Route put(String path, Handler h) { return add("PUT", path, h); }

    public Route delete(String path, Handler h) { return add("DELETE", path, h); }

    public Route add(String method, String path, Handler h) {
        Route r = new Route(method, path, h);
        routes.add(r);
        return r;
    }

    /** Open handler for a GET that no route matches (static files); null from it means 404. */
    public void fallback(Handler h) { fallback = h; }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        BackendServer.SERVED.add((ex instanceof HttpsExchange ? "https " : "http ") + ex.getRequestURI().getPath());
        Reply r;
        try {
            r = dispatch(ex, ex.getRequestBody().readAllBytes());
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = Reply.json(200, Reply.fail("请求有误"));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.bytes);
        }
    }

    private Reply dispatch(HttpExchange ex, byte[] body) {
        String method = ex.getRequestMethod().toUpperCase();
        String[] p = ex.getRequestURI().getRawPath().split("/");
        Route found = null;
        boolean known = false;
        for (Route r : routes) {
            if (!r.match(p, null)) continue;
            known = true;
            if (r.method.equals(method)) { found = r; break; }
        }
        if (found == null && known) return Reply.json(405, Reply.code(405, "method not allowed"));
        String listKey = found == null ? null : found.listKey;
        Req q;
        try {
            q = new Req(store, method, ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Authorization"), body);
        } catch (RuntimeException e) {
            return json(Reply.fail("请求格式错误"), listKey);
        }
        Handler h = found != null ? found.handler : method.equals("GET") ? fallback : null;
        if (found != null) {
            found.match(p, q.vars);
            if (!found.open && (q.uid = store.tokenUser(bearer(q.authorization))) == null) return json(Reply.code(401, "请先登录"), listKey);
        }
        Object o = null;
        synchronized (store) {
            try {
                o = h == null ? null : h.handle(q);
                if (o instanceof Map) return json(cast(o), null);
            } catch (Exception e) {
                e.printStackTrace();
                return json(Reply.fail("服务器内部错误"), listKey);
            }
        }
        return o != null ? (Reply) o : Reply.json(404, Reply.code(404, "not found"));
    }

    /** HTTP 200 JSON; adds "code":0 when missing, and listKey:[] when given and missing. */
    private static Reply json(Map<String, Object> m, String listKey) {
        m.putIfAbsent("code", 0);
        if (listKey != null) m.putIfAbsent(listKey, new ArrayList<>());
        return Reply.json(200, m);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cast(Object o) { return (Map<String, Object>) o; }

    private static String bearer(String auth) {
        if (auth == null) return null;
        return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth.trim();
    }
}
