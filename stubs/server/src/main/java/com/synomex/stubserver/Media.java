package com.synomex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement server (stubs/server): the file host. POST {FILE}/upload (octet-stream body, headers
 * token and key; uploadFile's multipart form: its file part) stores the bytes under <dataDir>/files and answers {statusCode 0, mediaID}; GET
 * {FILE}/download (headers token, mediaID, downloadmediatype) gives them back to a user who may see
 * them: the uploader, the people of a message carrying the file, or, for profile and group photos,
 * the people of the same organisation. A chat file's thumbnail is named thumb_<mediaID>; GET
 * {FILE}/images/<org>/small|large/thumb_<mediaID> gives a picture's thumbnail (as the app fetches
 * it, without a token) and 404 for files that are no picture.
 */
final class Media {

    /** Upload paths the app posts to (chat media, web-form files, profile photos). */
    static final Set<String> UPLOADS = Set.of("upload", "uploadFile", "updatePhotoV2");
    /** Prefix of a thumbnail's name. */
    static final String THUMB = "thumb_";

    private Media() {
    }

    private static Path pathOf(Store store, String mediaId) {
        return store.dataDir.resolve("files").resolve(mediaId.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    static JSONObject upload(StubServer server, byte[] body, Map<String, String> headers) throws Exception {
        Store store = server.store();
        synchronized (store) {
            JSONObject s = server.api().validSession(headers.get("token"));
            if (s == null) return Api.error(1101, "Invalid token");
            String id = headers.get("key");
            if (id == null || id.isBlank()) id = store.newId();
            JSONObject old = store.files.get(id);
            if (old != null && !old.getString("owner").equals(s.getString("userId"))) return Api.error(11000, "Media id taken");
            String type = headers.getOrDefault("filetype", headers.getOrDefault("content-type", "application/octet-stream"));
            String name = headers.getOrDefault("filename", id);
            String multipart = headers.getOrDefault("content-type", "");
            if (multipart.startsWith("multipart/form-data") && multipart.contains("boundary=")) {
                // uploadFile (FileUploader) posts the file as a form part: keep the part, its name and its type
                String text = new String(body, StandardCharsets.ISO_8859_1);
                int head = text.indexOf("\r\n\r\n"), end = text.indexOf("\r\n--" + multipart.substring(multipart.indexOf("boundary=") + 9), head);
                Matcher part = Pattern.compile("filename=\"([^\"]*)\"(?:[\\s\\S]*?Content-Type: ([^\r\n]+))?").matcher(text.substring(0, head));
                if (part.find()) {
                    name = part.group(1);
                    if (part.group(2) != null) type = part.group(2);
                }
                body = Arrays.copyOfRange(body, head + 4, end);
            }
            Files.write(pathOf(store, id), body);
            JSONObject meta = new JSONObject().put("mediaID", id).put("owner", s.getString("userId")).put("orgId", s.getString("orgId"))
                    .put("size", body.length).put("mediaType", type).put("fileName", name)
                    .put("uploaded", store.now());
            store.files.put(id, meta);
            return Api.ok().put("mediaID", id).put("size", body.length);
        }
    }

    static void download(StubServer server, HttpExchange ex, Map<String, String> headers) throws Exception {
        Store store = server.store();
        String id = headers.get("mediaid");
        String query = ex.getRequestURI().getQuery();
        if (id == null && query != null) {
            for (String p : query.split("&")) if (p.startsWith("mediaID=")) id = p.substring(8);
        }
        JSONObject meta;
        synchronized (store) {
            JSONObject s = server.api().validSession(headers.get("token"));
            if (s == null) {
                StubServer.send(ex, 401, "application/json", Api.error(1101, "Invalid token").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            meta = id == null ? null : store.files.get(id);
            if (meta == null || !allowed(store, meta, s, headers.getOrDefault("downloadmediatype", "chatmedia"))) {
                StubServer.send(ex, 404, "application/json", Api.error(501, "No such file").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + meta.getString("fileName") + "\"");
        StubServer.send(ex, 200, meta.getString("mediaType"), Files.readAllBytes(pathOf(store, id)));
    }

    /** GET .../images/<org>/<size>/thumb_<mediaID>: the picture scaled to at most 320 pixels a side, as JPEG. */
    static void thumbnail(StubServer server, HttpExchange ex, String org, String name) throws Exception {
        Store store = server.store();
        JSONObject meta;
        synchronized (store) {
            meta = name.startsWith(THUMB) ? store.files.get(name.substring(THUMB.length())) : null;
        }
        BufferedImage image = meta == null || !meta.getString("orgId").equals(org) ? null
                : ImageIO.read(pathOf(store, meta.getString("mediaID")).toFile());
        if (image == null) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        double scale = Math.min(1.0, 320.0 / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        thumb.createGraphics().drawImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        StubServer.send(ex, 200, "image/jpeg", out.toByteArray());
    }

    private static boolean allowed(Store store, JSONObject meta, JSONObject s, String kind) {
        String me = s.getString("userId");
        if (meta.getString("owner").equals(me)) return true;
        if (!kind.equals("chatmedia")) return meta.getString("orgId").equals(s.getString("orgId"));
        for (JSONObject m : store.messages.values()) {
            if (meta.getString("mediaID").equals(m.optString("mediaID")) && store.visible(m, me, s.getString("orgId"))) return true;
        }
        return false;
    }
}
