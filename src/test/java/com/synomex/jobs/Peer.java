package com.synomex.jobs;

import com.synomex.device.ReplacementServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Another account of the team, signed in on its own socket in the test JVM: it sends and hears what the app does. */
final class Peer {
    static final String ALICE = "alice@app.example";
    static final String BOB = "bob@app.example";
    static final String ALICE_ID = "5f1a000000000000000000a2";
    static final String BOB_ID = "5f1a000000000000000000a3";
    static final String TEAM_ROOM = "5f1a000000000000000000g1";

    final String userId;
    final String token;
    final Socket socket;
    /** Events heard, each as "name " + its JSON. */
    final List<String> heard = new CopyOnWriteArrayList<>();

    private Peer(String userId, String token, Socket socket) {
        this.userId = userId;
        this.token = token;
        this.socket = socket;
    }

    static Peer login(String email, String password) throws Exception {
        JSONObject reply = rest(null, "loginV2", new JSONObject().put("email", email).put("password", password)
                .put("domain", "cherryconsulting"));
        String token = reply.getString("token");
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.query = "token=" + token;
        // straight to the web socket: a call made while polling is upgraded lost its answer about once in a hundred logins
        options.transports = new String[]{io.socket.engineio.client.transports.WebSocket.NAME};
        Socket socket = IO.socket(ReplacementServer.get().socketHost, options);
        Peer peer = new Peer(reply.getJSONObject("user").getString("userId"), token, socket);
        for (String event : new String[]{"newChatMessages", "messageStatusUpdateV2", "messageStatusUpdateV4", "updateUnreadCount",
                "typingStatusUpdate", "messagePostLikesAdded", "groupDeleted", "groupUserRemoved", "user:ConnectionStatusUpdate"}) {
            socket.on(event, args -> peer.heard.add(event + " " + (args.length > 0 ? args[0] : "")));
        }
        socket.connect();
        long end = System.currentTimeMillis() + 20000;
        while (!socket.connected() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return peer;
    }

    /** A socket call with its acknowledgement, waited for while the app's main looper runs (see JobTestSupport.waitFor). */
    JSONObject emit(String event, JSONObject body) throws Exception {
        java.util.concurrent.ArrayBlockingQueue<Object> answer = new java.util.concurrent.ArrayBlockingQueue<>(1);
        socket.emit(event, new Object[]{body.put("token", token)}, args -> answer.add(args.length > 0 ? args[0] : new JSONObject()));
        com.synomex.JobTestSupport.waitFor(() -> !answer.isEmpty(), 20);
        Object o = answer.poll();
        return o instanceof JSONObject ? (JSONObject) o : new JSONObject(String.valueOf(o));
    }

    /** Sends a text message to a person (targetType 1) or a group (2); returns its message id. */
    String send(String targetId, int targetType, String text) throws Exception {
        String id = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        JSONObject reply = emit("sendNewChatMessageV2", new JSONObject().put("mID", id).put("tID", targetId).put("tT", targetType)
                .put("cT", 0).put("m", text));
        return reply.getString("messageID");
    }

    /** Uploads a picture to the file host and sends it with its caption; returns the message id. */
    String sendPicture(String targetId, int targetType, byte[] png, String caption) throws Exception {
        String mediaId = upload(token, "photo.png", "image/png", png);
        String id = java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        return emit("sendNewChatMessageV2", new JSONObject().put("mID", id).put("tID", targetId).put("tT", targetType)
                .put("cT", 1).put("mediaID", mediaId).put("caption", caption)).getString("messageID");
    }

    /** Uploads a file to the file host as the account with that token; returns its media id. */
    static String upload(String token, String fileName, String type, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.get().restHost + "/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("filetype", type);
        c.setRequestProperty("filename", fileName);
        try (OutputStream os = c.getOutputStream()) {
            os.write(data);
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("mediaID");
    }

    /** The first heard event whose text holds all the parts, or null. */
    String heard(String... parts) {
        for (String h : heard) {
            boolean all = true;
            for (String p : parts) all &= h.contains(p);
            if (all) return h;
        }
        return null;
    }

    void close() {
        socket.close();
    }

    /** POST {REST host}/name with the JSON body (and the token header), the answer as JSON. */
    static JSONObject rest(String token, String name, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.get().restHost + "/" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("token", token);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
}
