// Stand-in for the Branch deep-linking service (no registry serves it): answers the Branch SDK's session install and open over HTTPS with the data stored for the opened link in branch-links.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The SDK only talks HTTPS (Branch.setAPIUrl ignores other URLs), so this serves TLS with the
 * self-signed certificate in branch-tls.pem (for 127.0.0.1 and localhost); a client must trust it
 * through clientSocketFactory(). Both ends use the JDK's TLS (SunJSSE, named so that a security
 * provider installed ahead of it, such as Robolectric's Conscrypt, is not taken). Reads its files
 * from the folder named by obmeza.backend.dir (default stubs/backend). A request naming a link in
 * branch-links.json (its URL as the opened intent's data) gets that link's data with
 * +clicked_branch_link true; any other gets none.
 */
public class BranchServer {

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject links;
    private final KeyStore keyStore;
    private HttpsServer server;
    private ExecutorService executor;

    public BranchServer() throws IOException, GeneralSecurityException {
        Path dir = Paths.get(System.getProperty("obmeza.backend.dir", "stubs/backend"));
        links = gson.fromJson(Files.readString(dir.resolve("branch-links.json")), JsonObject.class);
        String pem = Files.readString(dir.resolve("branch-tls.pem"));
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(pemBlock(pem, "PRIVATE KEY")));
        Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pemBlock(pem, "CERTIFICATE")));
        keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("branch", key, new char[0], new Certificate[] {cert});
    }

    public static void main(String[] args) throws Exception {
        BranchServer branch = new BranchServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Branch stand-in listening on " + branch.url());
    }

    /** Listens on 127.0.0.1; port 0 picks a free port. */
    public BranchServer start(int port) throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        executor = Executors.newFixedThreadPool(2);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Base URL with a trailing slash, as Branch.setAPIUrl expects. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A socket factory that trusts this server's certificate. */
    public SSLSocketFactory clientSocketFactory() throws GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, trust.getTrustManagers(), null);
        return tls.getSocketFactory();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                JsonObject.class);
        int status = 200;
        JsonObject answer;
        if ("POST".equals(exchange.getRequestMethod()) && (path.equals("/v1/install") || path.equals("/v1/open"))) {
            answer = session(request, path.equals("/v1/install"));
        } else {
            status = 404;
            answer = new JsonObject();
            answer.addProperty("error", "No such endpoint: " + exchange.getRequestMethod() + " " + path);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The session the SDK opens: its ids, and under "data" (a JSON string) the referring link's data. */
    private JsonObject session(JsonObject request, boolean install) {
        String link = text(request, "android_app_link_url");
        if (link == null) {
            link = text(request, "external_intent_uri");
        }
        boolean clicked = link != null && links.has(link);
        JsonObject data = clicked ? links.getAsJsonObject(link).deepCopy() : new JsonObject();
        data.addProperty("+clicked_branch_link", clicked);
        data.addProperty("+is_first_session", install);
        if (clicked) {
            data.addProperty("~referring_link", link);
        }
        String bundleToken = text(request, "randomized_bundle_token");
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", token());
        answer.addProperty("randomized_bundle_token", bundleToken != null ? bundleToken : token());
        String deviceToken = text(request, "randomized_device_token");
        answer.addProperty("randomized_device_token", deviceToken != null ? deviceToken : token());
        answer.addProperty("link", url() + "a/" + answer.get("randomized_bundle_token").getAsString());
        answer.addProperty("data", gson.toJson(data));
        return answer;
    }

    private static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private String token() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE);
    }

    private static byte[] pemBlock(String pem, String type) {
        Matcher m = Pattern.compile("-----BEGIN " + type + "-----([^-]+)-----END " + type + "-----").matcher(pem);
        if (!m.find()) {
            throw new IllegalArgumentException("No " + type + " in branch-tls.pem");
        }
        return Base64.getMimeDecoder().decode(m.group(1));
    }
}
