package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the program's servers: one HTTPS server on this machine's port 443 that answers
 * every host in stubs/hosts. The run points those hosts at 127.0.0.1 (-Djdk.net.hosts.file) and
 * trusts the certificate that the build makes (-Djavax.net.ssl.trustStore). Each endpoint is
 * chosen by the last part of the request path.
 */
public final class StubServer {

    /** One endpoint: answers a request. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    /** What an endpoint gets: the path, the query, the body. */
    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final byte[] body;

        Request(String host, String path, Map<String, String> query, byte[] body) {
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body read as form fields (a=1&b=2). */
        public Map<String, String> form() {
            return parseQuery(text());
        }
    }

    /** What an endpoint answers. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private StubServer() {
    }

    /** Serves requests whose path ends with the given name. */
    public static void register(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Starts the server once; a server already listening on the port (another run's) is kept. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        AccountServer.register();
        PlaylistServer.register();
        ChannelServer.register();
        VkServer.register();
        StreamServer.register();
        EpgServer.register();
        String keystore = System.getProperty("stub.keystore", "target/stub/stub.p12");
        char[] password = "stubstub".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        try {
            // Listens where the hosts file points the program's hosts (127.0.0.1 unless a run chooses another).
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", StubServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) endpoint = endpoints.get(exchange.getRequestHeaders().getFirst("Host").split(":")[0] + path);
            Request request = new Request(exchange.getRequestHeaders().getFirst("Host"), path,
                    parseQuery(exchange.getRequestURI().getRawQuery()), readAll(exchange.getRequestBody()));
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            Reply reply = endpoint == null ? Reply.notFound() : endpoint.handle(request);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (IOException clientGone) {
            // the client closed the connection (a player that stops reading a stream)
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return fields;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
