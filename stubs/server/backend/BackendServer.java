// The backend stand-in for the app's unavailable HTTP server.
// It serves every *.example host the app calls, in the same JVM: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443,
// same routes, state in memory filled from stubs/server/seed.json. The JVM needs -Djdk.net.hosts.file=stubs/hosts
// -Djavax.net.ssl.trustStore=stubs/server/stub.jks -Djavax.net.ssl.trustStorePassword=stubpass.
package backend;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class BackendServer {
    public static final String SEED = "stubs/server/seed.json";
    public static final String KEYSTORE = "stubs/server/stub.jks";
    public static final String KEYSTORE_PASSWORD = "stubpass";

    /** "scheme path" of each request served, for tests that check how the app reaches the server. */
    public static final List<String> SERVED = Collections.synchronizedList(new ArrayList<>());

    private static Store store;

    private BackendServer() {}

    /** Starts the stand-in once per JVM (later calls do nothing). Paths are relative to the project root. */
    public static synchronized void start() {
        if (store != null) return;
        HttpServer http = null;
        try {
            Store s = new Store(Path.of(SEED));
            Router r = new Router(s);
            AccountRoutes.register(r, s);   // one line per area, each area in its own class
            FileRoutes.register(r, s);
            HouseRoutes.register(r, s);
            DoorRoutes.register(r, s);
            ParkingRoutes.register(r, s);
            BillRoutes.register(r, s);
            CommunityRoutes.register(r, s);

            char[] pw = KEYSTORE_PASSWORD.toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(KEYSTORE), pw), pw);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), new TrustManager[0], null);   // no client certificates
            ExecutorService pool = Executors.newFixedThreadPool(8, task -> {
                Thread t = new Thread(task, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            HttpServer[] both = {http, https};
            for (HttpServer server : both) {
                server.createContext("/", r);
                server.setExecutor(pool);
            }
            // A server's dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(() -> { for (HttpServer server : both) server.start(); }, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            store = s;
        } catch (Exception e) {
            if (http != null) http.stop(0);
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** The latest SMS code sent to the phone, or null. */
    public static String latestSmsCode(String phone) {
        Store s = store();
        return s == null ? null : s.latestSms(phone);
    }

    /** The running store (null before start()), for tests that look at state. */
    public static synchronized Store store() { return store; }
}
