// Stand-in for the app's servers (alerts API, premium products API, account-deletion API), which
// can't be had here. It answers over HTTPS on 127.0.0.1 from each request's own parameters and
// its data file (stubs/server/data.properties), and writes down every request it receives.
// Run: java stubs/server/StandInServer.java [port] [keystore.p12] [password] [data] [log]
// (the build makes target/standin/keystore.p12, trusted by the tests' JVM, see README).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    private final Properties data = new Properties();
    private final String logFile;

    StandInServer(String dataFile, String logFile) throws IOException {
        try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        this.logFile = logFile;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        String keystore = args.length > 1 ? args[1] : "target/standin/keystore.p12";
        char[] password = (args.length > 2 ? args[2] : "standin").toCharArray();
        StandInServer server = new StandInServer(args.length > 3 ? args[3] : "stubs/server/data.properties",
                args.length > 4 ? args[4] : "target/standin/requests.log");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", server::handle);
        https.start();
        System.out.println("stand-in server listening on https://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestMethod().equals("POST")) {
            params.putAll(parse(body));
        }
        record(exchange.getRequestMethod() + " " + host + exchange.getRequestURI() + (body.isEmpty() ? "" : " body: " + body));

        int status;
        String reply;
        if (path.endsWith("/notifications")) {
            // The alerts list for the app and language asked for; English when the language has none.
            String app = params.getOrDefault("appname", "");
            String list = data.getProperty("notifications." + app + "." + params.getOrDefault("lang", "en"),
                    data.getProperty("notifications." + app + ".en"));
            status = list == null ? 404 : 200;
            reply = list == null ? error("no notifications for " + app) : "{\"notifications\":" + list + "}";
        } else if (path.endsWith("/grid.php")) {
            // The premium product ids and prices of the app asked for.
            String app = params.getOrDefault("appname", "");
            String products = data.getProperty("premium." + app);
            status = products == null ? 404 : 200;
            reply = products == null ? error("unknown app " + app) : products;
        } else if (path.endsWith("/user-deletion-api.php") && exchange.getRequestMethod().equals("POST")) {
            String email = params.getOrDefault("email", "");
            String app = params.getOrDefault("package_name", "");
            if (!email.contains("@")) {
                status = 400;
                reply = error("a valid email is required");
            } else if (data.getProperty("premium." + app) == null) {
                status = 400;
                reply = error("unknown package_name " + app);
            } else {
                status = 200;
                reply = "{\"status\":\"success\",\"message\":\"Deletion of the account " + email
                        + " (" + params.getOrDefault("name", "") + ") was requested.\"}";
            }
        } else {
            status = 404;
            reply = error("no such API: " + path);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(String message) {
        return "{\"status\":\"error\",\"message\":\"" + message.replace("\"", "'") + "\"}";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        // The app appends its common parameters ("?appname=...") after URLs that already have a
        // query, so a '?' inside the query separates parameters too.
        for (String pair : query.split("[&?]")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private synchronized void record(String line) throws IOException {
        System.out.println(line);
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, StandardCharsets.UTF_8, true))) {
            out.println(line);
        }
    }
}
