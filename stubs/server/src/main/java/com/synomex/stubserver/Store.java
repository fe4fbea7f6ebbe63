package com.synomex.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Replacement server (stubs/server): the server's state. Organisations, accounts, groups, tags,
 * integrations and a few first messages come from the seed file; messages, files, sessions, statuses, reactions, comments, saved locations,
 * notification settings and search keys are added by the requests. Every object is kept as JSON in
 * the field names the app sends and reads. Callers lock the store (synchronized on it) while they
 * read or change it.
 */
public class Store {

    final Map<String, JSONObject> orgs = new LinkedHashMap<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, JSONObject> groups = new LinkedHashMap<>();
    final Map<String, JSONObject> messages = new LinkedHashMap<>();
    final Map<String, JSONObject> files = new HashMap<>();
    final Map<String, JSONObject> sessions = new HashMap<>();
    final Map<String, JSONObject> appTokens = new HashMap<>();
    final List<JSONObject> tags = new ArrayList<>();
    final List<JSONObject> userTags = new ArrayList<>();
    final List<JSONObject> integrations = new ArrayList<>();
    final List<JSONObject> locations = new ArrayList<>();
    final JSONArray integrationUrls;
    final Path dataDir;
    private final SecureRandom random = new SecureRandom();
    private long lastStamp;

    Store(Path dataDir, JSONObject seed, String httpBase, String socketBase) throws Exception {
        this.dataDir = dataDir;
        Files.createDirectories(dataDir.resolve("files"));
        String text = seed.toString().replace("${HTTP}", httpBase).replace("${SOCKET}", socketBase);
        JSONObject s = new JSONObject(text);
        long now = now();
        for (Object o : s.getJSONArray("organizations")) {
            JSONObject org = (JSONObject) o;
            org.put("updatedOn", now);
            orgs.put(org.getString("_id"), org);
        }
        for (Object o : s.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            u.put("email", u.getString("email").toLowerCase());
            u.put("updated", now).put("lastSeen", now).put("lastSeenPrivacy", 1)
                    .put("favorites", new JSONArray()).put("blocked", new JSONArray()).put("searchKeys", new JSONArray());
            users.put(u.getString("userId"), u);
        }
        for (Object o : s.getJSONArray("groups")) {
            JSONObject g = (JSONObject) o;
            JSONArray members = new JSONArray();
            for (Object m : g.getJSONArray("members")) {
                members.put(new JSONObject().put("userId", m).put("dateJoined", now).put("isDelete", false));
            }
            g.put("groupMembers", members).remove("members");
            g.put("createdOn", now).put("updated", now).put("isDelete", false);
            groups.put(g.getString("groupID"), g);
        }
        for (Object o : s.getJSONArray("tags")) tags.add(((JSONObject) o).put("createdOn", now));
        for (Object o : s.getJSONArray("userTags")) userTags.add(((JSONObject) o).put("updated", now));
        for (Object o : s.getJSONArray("integrations")) integrations.add((JSONObject) o);
        integrationUrls = s.getJSONArray("integrationUrls");
        for (Object o : s.optJSONArray("messages") == null ? new JSONArray() : s.getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            long t = now();
            m.put("contentType", 0).put("createdDate", t).put("serverReceivedDate", t).put("updated", t).put("messageScore", t)
                    .put("status", new JSONObject()).put("deletedFor", new JSONObject());
            messages.put(m.getString("messageID"), m);
        }
    }

    /** Current time in ms; strictly increasing, so it also orders changes and scores messages. */
    synchronized long now() {
        long t = System.currentTimeMillis();
        lastStamp = t > lastStamp ? t : lastStamp + 1;
        return lastStamp;
    }

    /** A fresh 24-hex-digit id in the style of the app's server ids. */
    String newId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    JSONObject userByEmail(String email) {
        if (email == null) return null;
        for (JSONObject u : users.values()) if (u.getString("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    JSONObject orgBySubdomain(String sub) {
        if (sub == null) return null;
        for (JSONObject o : orgs.values()) if (o.getString("subdomain").equalsIgnoreCase(sub.trim())) return o;
        return null;
    }

    /** Users of one organisation. */
    List<JSONObject> orgUsers(String orgId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : users.values()) if (inOrg(u, orgId)) list.add(u);
        return list;
    }

    static boolean inOrg(JSONObject u, String orgId) {
        for (Object o : u.getJSONArray("orgs")) if (o.equals(orgId)) return true;
        return false;
    }

    static boolean isMember(JSONObject g, String userId) {
        return member(g, userId) != null;
    }

    /** The group's membership entry of a user still in it, or null. */
    static JSONObject member(JSONObject g, String userId) {
        for (Object o : g.getJSONArray("groupMembers")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("userId").equals(userId) && !m.optBoolean("isDelete")) return m;
        }
        return null;
    }

    /** Ids of the group's current members. */
    static List<String> memberIds(JSONObject g) {
        List<String> ids = new ArrayList<>();
        for (Object o : g.getJSONArray("groupMembers")) {
            JSONObject m = (JSONObject) o;
            if (!m.optBoolean("isDelete")) ids.add(m.getString("userId"));
        }
        return ids;
    }

    /** Groups of an organisation the user belongs to (public groups of the org too). */
    List<JSONObject> userGroups(String userId, String orgId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : groups.values()) {
            if (!g.getString("organizationID").equals(orgId)) continue;
            if (isMember(g, userId) || g.optBoolean("isPublic") || wasMember(g, userId)) list.add(g);
        }
        return list;
    }

    static boolean wasMember(JSONObject g, String userId) {
        for (Object o : g.getJSONArray("groupMembers")) {
            if (((JSONObject) o).getString("userId").equals(userId)) return true;
        }
        return false;
    }

    /** Whether the user may see the message: its sender, its 1:1 target, or a member of its group. */
    boolean visible(JSONObject m, String userId, String orgId) {
        if (!m.getString("organizationID").equals(orgId)) return false;
        if (m.getString("senderUserID").equals(userId)) return true;
        if (m.getInt("targetType") == 2) {
            JSONObject g = groups.get(m.getString("targetID"));
            return g != null && (isMember(g, userId) || g.optBoolean("isPublic"));
        }
        return m.getString("targetID").equals(userId);
    }

    /** Users to whom a message goes: the 1:1 partner or the group members, the sender included. */
    List<String> audience(JSONObject m) {
        List<String> ids = new ArrayList<>();
        if (m.getInt("targetType") == 2) {
            JSONObject g = groups.get(m.getString("targetID"));
            if (g != null) ids.addAll(memberIds(g));
        } else {
            ids.add(m.getString("targetID"));
        }
        if (!ids.contains(m.getString("senderUserID"))) ids.add(m.getString("senderUserID"));
        return ids;
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    /** Parses the app's UTC date text; 0 when empty or unreadable. */
    static long parseIso(String s) {
        if (s == null || s.isEmpty()) return 0;
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                return f.parse(s).getTime();
            } catch (Exception ignored) {
                // next pattern
            }
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
