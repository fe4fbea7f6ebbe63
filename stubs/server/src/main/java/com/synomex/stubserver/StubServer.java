package com.synomex.stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Replacement server (stubs/server) for the app's back end, on loopback only: the REST calls and
 * the file host (upload/download) over HTTP, the socket.io events (engine.io 3, as the app's
 * socket.io-client 1.0.0 speaks) on a second port, and, over HTTPS with a certificate made at start,
 * the host names fixed in the app's code. Run: java StubServer [httpPort] [dataDir] [httpsPort];
 * tests call start(port) and read the bound ports.
 */
public class StubServer implements Api.Push {

    /** Host names the app's code calls directly; the run maps them to 127.0.0.1. */
    static final String[] FIXED_HOSTS = {"api.ipify.org", "backend.example", "service.example", "login.service.example",
            "search.example", "tracking.example", "localhost"};
    /** Names the app sends over the socket (any name the Api answers may come this way too). */
    static final String[] EVENTS = {"sendNewChatMessageV2", "messageStatusUpdate", "updateUnreadCount", "messageUpdateV2",
            "updateProfileV2", "updateContactUserV3", "user:block_user", "user:unblock_user", "createGroupV2", "createGroupV3",
            "addMembersToGroupV2", "removeMembersFromGroupV2", "updateGroupV2", "updateGroupV3", "removeGroupV2",
            "resignFromGroupV2", "transferOwnerShipV2", "logout", "terminateSession", "terminateAllSessions",
            "updateNotifications", "getAuthenticationMethod", "resendInvitation", "search", "disconnectSocket",
            "setTypingStatusV2", "getGroupDetailsV2", "getUserGroupsV2", "getGroupActivityMessages", "contactUpdate",
            "user:add_contact", "user:send_contact_list", "user:get_user_details", "getOrganizationContentTypeMessagesV2",
            "saveSearchKeys", "getSearchKeys", "messageStatusUpdateV4", "getUserActiveSessions", "getUserNotificationsV2",
            "getTags", "getMessageDetailsByID", "getUsersLastSeenV2", "resetIntegrationCommandBadge"};
    private static final String STORE_PASS = "changeit";

    private final Store store;
    private final Api api;
    private final HttpServer http;
    private HttpsServer https;
    private final SocketIOServer io;
    private final int socketPort;
    /** socket id → session of the account the socket belongs to (a refresh renews the same session). */
    private final Map<UUID, JSONObject> bound = new ConcurrentHashMap<>();

    private StubServer(int port, Path dataDir, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        socketPort = freePort(port == 0 ? 0 : port + 1);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        String seedPath = System.getProperty("stub.seed");
        JSONObject seed;
        try (InputStream in = seedPath != null ? Files.newInputStream(Paths.get(seedPath))
                : StubServer.class.getResourceAsStream("/stubserver-seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        store = new Store(dataDir, seed, base, "http://127.0.0.1:" + socketPort);
        api = new Api(store, this, Long.getLong("stub.tokenTtlSeconds", 86400L) * 1000L);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(dataDir)));
            https.createContext("/", this::serve);
            https.setExecutor(Executors.newCachedThreadPool());
        }
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(socketPort);
        cfg.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(cfg);
        io.addConnectListener(this::connected);
        io.addDisconnectListener(this::unbind);
        for (String name : EVENTS) {
            io.addEventListener(name, Object.class, (client, data, ack) -> {
                JSONObject body = toJson(data);
                JSONObject who = bound.get(client.getSessionId());
                Map<String, List<String>> hs = client.getHandshakeData().getHttpHeaders().entries().stream()
                        .collect(java.util.stream.Collectors.groupingBy(Map.Entry::getKey,
                                java.util.stream.Collectors.mapping(Map.Entry::getValue, java.util.stream.Collectors.toList())));
                Map<String, String> headers = Api.lower(hs);
                headers.remove("token");
                Api.Call call = new Api.Call(name, body, headers, "127.0.0.1", client.getSessionId().toString(), who == null ? null : who.getString("token"));
                Object reply;
                try {
                    reply = api.handle(call);
                } catch (Exception e) {
                    reply = Api.error(500, String.valueOf(e.getMessage()));
                }
                if (name.equals("logout")) unbind(client);
                else if (call.session != null) bind(client, call.session);
                if (ack.isAckRequested()) ack.sendAckData(reply instanceof JSONObject ? ((JSONObject) reply).toMap() : reply);
            });
        }
    }

    /** Starts on the given HTTP port (0 = a free one), data under target/stub-data, without HTTPS. */
    public static StubServer start(int port) throws Exception {
        return start(port, Paths.get("target", "stub-data"), -1);
    }

    /** Starts all parts; httpsPort -1 leaves HTTPS off, 0 takes a free port. */
    public static StubServer start(int port, Path dataDir, int httpsPort) throws Exception {
        StubServer s = new StubServer(port, dataDir.toAbsolutePath(), httpsPort);
        s.http.start();
        if (s.https != null) s.https.start();
        s.io.start();
        return s;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getSocketPort() {
        return socketPort;
    }

    public int getHttpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    public void stop() {
        io.stop();
        http.stop(0);
        if (https != null) https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "target/stub-data");
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        StubServer s = start(port, dir, httpsPort);
        System.out.println("REST/file host: http://127.0.0.1:" + s.getHttpPort());
        System.out.println("socket host:    http://127.0.0.1:" + s.getSocketPort());
        if (s.https != null) {
            System.out.println("fixed hosts:    https://<name>:" + s.getHttpsPort() + "  -Djdk.net.hosts.file="
                    + dir.toAbsolutePath().resolve("hosts") + " -Djavax.net.ssl.trustStore="
                    + dir.toAbsolutePath().resolve("trust.p12") + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASS);
        }
    }

    private static int freePort(int wanted) throws Exception {
        try (ServerSocket ss = new ServerSocket(wanted, 1, InetAddress.getLoopbackAddress())) {
            return ss.getLocalPort();
        }
    }

    static JSONObject toJson(Object data) {
        if (data instanceof Map) return new JSONObject((Map<?, ?>) data);
        if (data instanceof String && ((String) data).trim().startsWith("{")) return new JSONObject((String) data);
        return new JSONObject();
    }

    // ---- socket.io ----

    private void connected(SocketIOClient client) {
        String token = client.getHandshakeData().getSingleUrlParam("token");
        JSONObject s;
        synchronized (store) {
            s = api.validSession(token);
        }
        if (s != null) bind(client, s);
    }

    private void bind(SocketIOClient client, JSONObject session) {
        JSONObject old = bound.put(client.getSessionId(), session);
        if (old == null) presence(session.getString("userId"), true);
    }

    /** The socket leaves its session (logout or gone): its user is off-line once no other socket of his is bound. */
    private void unbind(SocketIOClient client) {
        JSONObject who = bound.remove(client.getSessionId());
        if (who != null && bound.values().stream().noneMatch(o -> o.getString("userId").equals(who.getString("userId")))) {
            presence(who.getString("userId"), false);
        }
    }

    /** Marks the user on- or off-line and tells the people of his organisations. */
    private void presence(String userId, boolean online) {
        synchronized (store) {
            JSONObject u = store.users.get(userId);
            if (online == u.optBoolean("online")) return;
            u.put("online", online).put("lastSeen", store.now());
            JSONObject data = new JSONObject().put("userId", userId).put("isOnline", online).put("lastSeen", Store.iso(u.getLong("lastSeen")));
            for (Object org : u.getJSONArray("orgs")) {
                for (JSONObject other : store.orgUsers(org.toString())) {
                    if (!other.getString("userId").equals(userId)) toUser(other.getString("userId"), "user:ConnectionStatusUpdate", data, null);
                }
            }
        }
    }

    @Override
    public void toUser(String userId, String event, JSONObject data, String exceptSocket) {
        for (SocketIOClient c : io.getAllClients()) {
            JSONObject who = bound.get(c.getSessionId());
            if (who != null && !who.optBoolean("revoked") && who.getString("userId").equals(userId) && !c.getSessionId().toString().equals(exceptSocket)) c.sendEvent(event, data.toMap());
        }
    }

    @Override
    public void toSession(String token, String event, JSONObject data) {
        for (SocketIOClient c : io.getAllClients()) {
            JSONObject who = bound.get(c.getSessionId());
            if (who != null && who.getString("token").equals(token)) c.sendEvent(event, data.toMap());
        }
    }

    // ---- HTTP / HTTPS ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> headers = Api.lower(ex.getRequestHeaders());
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            if (ex.getRequestMethod().equals("GET")) {
                if (name.isEmpty()) {
                    send(ex, 200, "text/plain", ip.getBytes(StandardCharsets.UTF_8));
                } else if (name.equals("download")) {
                    Media.download(this, ex, headers);
                } else if (path.matches(".*/images/[^/]+/(small|large)/[^/]+")) {
                    String[] parts = path.split("/");
                    Media.thumbnail(this, ex, parts[parts.length - 3], name);
                } else if (name.equals("privacy") || name.equals("terms") || name.equals("help")) {
                    String host = headers.getOrDefault("host", "");
                    String page = "<html><body><h1>" + name + "</h1><p>" + host + "</p></body></html>";
                    send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
                return;
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (Media.UPLOADS.contains(name)) {
                reply(ex, Media.upload(this, raw, headers), false);
                return;
            }
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            JSONObject body = text.startsWith("{") ? new JSONObject(text) : form(text);
            if (name.isEmpty() || name.equals("api")) name = body.optString("action", "");
            Object out = api.handle(new Api.Call(name, body, headers, ip, null, null));
            reply(ex, out, name.equals("smV8") || name.startsWith("gcmV"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json", Api.error(500, String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // connection gone
            }
        } finally {
            ex.close();
        }
    }

    /** A form-encoded body (name=value&...) as JSON; a value holding a JSON object is kept as one. */
    private static JSONObject form(String text) {
        JSONObject body = new JSONObject();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            body.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    value.trim().startsWith("{") ? new JSONObject(value) : value);
        }
        return body;
    }

    /** JSON or SQL text; a failed sync call answers an HTTP error status, since its body goes into the app's database. */
    private static void reply(HttpExchange ex, Object out, boolean sync) throws Exception {
        if (out instanceof String) {
            send(ex, 200, "text/plain; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject o = (JSONObject) out;
        int status = !sync || o.optInt("statusCode") == 0 ? 200 : o.getInt("statusCode") == 1101 ? 401 : 400;
        send(ex, status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    Store store() {
        return store;
    }

    Api api() {
        return api;
    }

    /** A self-signed certificate for the fixed host names, plus the trust store and hosts file a run points at. */
    private static SSLContext tls(Path dir) throws Exception {
        java.nio.file.Files.createDirectories(dir);
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair kp = gen.generateKeyPair();
        List<GeneralName> names = new ArrayList<>();
        StringBuilder hosts = new StringBuilder();
        for (String h : FIXED_HOSTS) {
            names.add(new GeneralName(GeneralName.dNSName, h));
            hosts.append("127.0.0.1 ").append(h).append('\n');
        }
        names.add(new GeneralName(GeneralName.iPAddress, "127.0.0.1"));
        long now = System.currentTimeMillis();
        X500Name subject = new X500Name("CN=stub-server");
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now - 86400000L),
                new Date(now + 365L * 86400000L), subject, kp.getPublic());
        b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names.toArray(new GeneralName[0])));
        X509Certificate cert = new JcaX509CertificateConverter()
                .getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("server", kp.getPrivate(), STORE_PASS.toCharArray(), new X509Certificate[]{cert});
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub-server", cert);
        try (OutputStream os = java.nio.file.Files.newOutputStream(dir.resolve("trust.p12"))) {
            trust.store(os, STORE_PASS.toCharArray());
        }
        java.nio.file.Files.writeString(dir.resolve("hosts"), hosts.toString());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
