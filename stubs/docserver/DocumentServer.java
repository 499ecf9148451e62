/*
 * Stand-in for the hosted text document service that VersionChecker and NotificationDownloader
 * load their plain text from. It is not the real service: a small HTTPS server on this machine
 * that answers GET on the two export paths with the contents of <id>.txt from the folder it is
 * started with, id being the request's `id` parameter. It holds no answers of its own.
 *
 * Runs point the documents' host name at 127.0.0.1 with -Djdk.net.hosts.file and trust its
 * self-signed certificate with -Djavax.net.ssl.trustStore (both made by the build, see pom.xml).
 *
 * Usage: java stubs/docserver/DocumentServer.java FOLDER KEYSTORE PASSWORD [PORT]
 */
package docserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Only a GET whose id is made of letters, digits, underscores or hyphens and names an existing
 * regular file is answered, with that file's bytes unchanged and labelled UTF-8 plain text; every
 * other request gets an empty 404, and all query parameters other than id are ignored.
 */
public class DocumentServer {
    /** The paths of the two document URLs that the app loads. */
    static final String[] EXPORT_PATHS = {"/document/export", "/document/u/0/export"};

    private final HttpsServer server;
    private final Path folder;

    private DocumentServer(Path folder, String keystore, String password, int port) throws Exception {
        this.folder = folder;
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (String path : EXPORT_PATHS) {
            server.createContext(path, this::handle);
        }
    }

    /** Starts serving the folder's files on 127.0.0.1:port. */
    public static DocumentServer start(Path folder, String keystore, String password, int port) throws Exception {
        DocumentServer documentServer = new DocumentServer(folder, keystore, password, port);
        documentServer.server.start();
        return documentServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String id = queryParameter(exchange.getRequestURI().getRawQuery(), "id");
        Path file = (id == null || !id.matches("[A-Za-z0-9_-]+")) ? null : folder.resolve(id + ".txt");
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String queryParameter(String query, String name) throws IOException {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name());
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        start(Paths.get(args[0]), args[1], args[2], port);
        System.out.println("Serving " + args[0] + " on https://127.0.0.1:" + port);
    }
}
