package com.synomex.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Replacement server (stubs/server): messages. Stores what sendNewChatMessageV2 sends (short keys
 * tID/cT/tT/mID/cD/m or long keys targetID/contentType/...), relays it as newChatMessages to the
 * other members' sockets, and keeps delivery/read/delete statuses, unread counts, reactions,
 * comments and note edits. Messages are sent to the app in long keys (the form GroupManager's
 * activity messages use): messageID, senderUserID, targetID, targetType, contentType, message...
 */
final class Chat {

    private Chat() {
    }

    static String first(JSONObject o, String... keys) {
        for (String k : keys) if (o.has(k) && !o.isNull(k)) return o.get(k).toString();
        return null;
    }

    /** The message items of a request: "messages" array, "message" or "emitData" object, or the body. */
    static List<JSONObject> items(JSONObject body) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray arr = body.optJSONArray("messages");
        if (arr == null) arr = body.optJSONArray("emitData");
        if (arr != null) {
            // a bulk send lists whole emit objects, each with its message under emitData
            for (Object o : arr) if (o instanceof JSONObject) {
                JSONObject item = (JSONObject) o;
                list.add(item.optJSONObject("emitData") != null ? item.getJSONObject("emitData") : item);
            }
        } else if (body.optJSONObject("message") != null) {
            list.add(body.getJSONObject("message"));
        } else if (body.optJSONObject("emitData") != null) {
            list.add(body.getJSONObject("emitData"));
        } else {
            list.add(body);
        }
        return list;
    }

    /** A message in the long-key form the app reads. */
    static JSONObject view(Store store, JSONObject m, String viewerId) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"messageID", "senderUserID", "targetID", "targetType", "contentType", "organizationID",
                "mediaID", "mentions", "parseHtml", "jsonData", "activityMetaData", "fileName", "mediaType", "fileSize", "caption",
                "thumbnail", "clickEvents", "intID", "mMD"}) {
            if (m.has(k)) v.put(k, m.get(k));
        }
        if (m.has("appKey")) v.put("mapAppMessageKey", m.getString("appKey"));
        JSONObject sender = store.users.get(m.getString("senderUserID"));
        v.put("senderName", sender == null ? "" : sender.getString("name")).put("isMedia", m.has("mediaID"))
                .put("message", m.optString("messageText", "")).put("messageText", m.optString("messageText", ""))
                .put("createdDate", Store.iso(m.getLong("createdDate"))).put("serverReceivedDate", Store.iso(m.getLong("serverReceivedDate")))
                .put("updatedDate", Store.iso(m.getLong("updated"))).put("messageScore", m.getLong("messageScore"));
        JSONObject st = Api.statusFor(m, viewerId);
        if (st.optLong("d") > 0) v.put("deliveredDate", Store.iso(st.getLong("d")));
        if (st.optLong("r") > 0) v.put("readDate", Store.iso(st.getLong("r")));
        long del = Api.deletedFor(m, viewerId);
        if (del > 0) v.put("deleteDate", Store.iso(del)).put("deletedBy", m.optString("deletedBy", viewerId));
        JSONObject reactions = m.optJSONObject("reactions");
        if (reactions != null) {
            JSONArray r = new JSONArray();
            for (String code : reactions.keySet()) {
                JSONArray who = reactions.getJSONArray(code);
                r.put(new JSONObject().put("shortcode", code).put("count", who.length()).put("users", who));
            }
            v.put("reactions", r);
        }
        if (m.has("comments")) v.put("comments", m.getJSONArray("comments"));
        return v;
    }

    static Object send(Api api, Api.Call c) {
        Store store = api.store;
        String me = c.session.getString("userId");
        JSONArray acks = new JSONArray();
        JSONObject last = null;
        for (JSONObject in : items(c.body)) {
            String id = first(in, "mID", "messageID", "_id");
            JSONObject m = id == null ? null : store.messages.get(id);
            if (m == null) {
                m = create(api, c, in, id == null ? store.newId() : id);
                if (m == null) return Api.error(501, "Unknown chat target");
                fanOut(api, m, "newChatMessages", c.socketId);
            } else {
                JSONObject err = Api.error(11000, "Duplicate message id");
                if (m.getString("senderUserID").equals(me)) err.getJSONObject("errorMessage").put("op", sent(m, store));
                return err;
            }
            last = m;
            acks.put(new JSONObject().put("messageID", m.getString("messageID")).put("messageScore", m.getLong("messageScore")));
        }
        if (last == null) return Api.error(400, "No message");
        return sent(last, store).put("messages", acks);
    }

    /** What a sender learns of a stored message: its id, score and the server's dates. */
    private static JSONObject sent(JSONObject m, Store store) {
        return Api.ok().put("messageID", m.getString("messageID")).put("messageScore", m.getLong("messageScore"))
                .put("serverReceivedDate", Store.iso(m.getLong("serverReceivedDate"))).put("serverDate", Store.iso(store.now()))
                .put("organizationID", m.getString("organizationID"));
    }

    /** Builds and stores a message from one request item; null when its target is not reachable. */
    static JSONObject create(Api api, Api.Call c, JSONObject in, String id) {
        Store store = api.store;
        String me = c.session.getString("userId"), org = api.orgId(c);
        String target = first(in, "tID", "targetID");
        int targetType = Integer.parseInt(first(in, "tT", "targetType") == null ? "1" : first(in, "tT", "targetType"));
        if (target == null) return null;
        if (targetType == 2) {
            JSONObject g = store.groups.get(target);
            boolean activity = g != null && in.optInt("contentType", -1) == 6 && Store.wasMember(g, me);
            if (g == null || g.optBoolean("isDelete") || !(Store.isMember(g, me) || g.optBoolean("isPublic") || activity)) return null;
        } else {
            JSONObject u = store.users.get(target);
            if (u == null || !Store.inOrg(u, org)) return null;
        }
        long now = store.now();
        long created = Store.parseIso(first(in, "cD", "createdDate"));
        JSONObject m = new JSONObject().put("messageID", id).put("senderUserID", me).put("targetID", target).put("targetType", targetType)
                .put("contentType", Integer.parseInt(first(in, "cT", "contentType") == null ? "0" : first(in, "cT", "contentType")))
                .put("organizationID", org).put("createdDate", created > 0 ? created : now).put("serverReceivedDate", now)
                .put("updated", now).put("messageScore", now).put("status", new JSONObject()).put("deletedFor", new JSONObject());
        String text = first(in, "m", "messageText", "message");
        if (text != null) m.put("messageText", text);
        String media = first(in, "mediaID");
        if (media != null && !media.isEmpty()) {
            // the thumbnail's name on the file host ({FILE}/images/<org>/small|large/<name>)
            m.put("mediaID", media).put("thumbnail", Media.THUMB + media);
            JSONObject f = store.files.get(media);
            JSONObject meta = in.optJSONObject("mMD");   // the name and caption the app gives the file travel with the message
            if (f != null) m.put("fileName", meta != null && meta.has("fNm") ? meta.getString("fNm") : f.optString("fileName", media))
                    .put("mediaType", f.optString("mediaType", ""))
                    .put("fileSize", f.optLong("size"));
            if (meta != null && meta.has("caption")) m.put("caption", meta.get("caption"));
            // the others read a live file's name, size, type and caption from its mMD (relayed as sent, with the thumbnail's name)
            if (meta != null) m.put("mMD", new JSONObject(meta.toMap()).put("thumb", Media.THUMB + media));
        }
        if (in.has("mentions")) m.put("mentions", in.get("mentions"));
        if (in.optBoolean("ph") || in.optBoolean("parseHtml")) m.put("parseHtml", true);
        for (String k : new String[]{"jsonData", "activityMetaData", "caption", "clickEvents"}) if (in.has(k)) m.put(k, in.get(k));
        String app = first(in, "intID", "iID");
        if (app != null) m.put("intID", app);
        String appKey = first(in, "mapAppMessageKey", "mpApK");
        if (appKey != null) m.put("appKey", appKey);
        store.messages.put(id, m);
        for (String u : store.audience(m)) {
            if (u.equals(me)) continue;
            JSONObject user = store.users.get(u);
            JSONObject unread = user.optJSONObject("unread");
            if (unread == null) user.put("unread", unread = new JSONObject());
            String chat = targetType == 2 ? target : me;
            unread.put(chat, unread.optInt(chat) + 1);
        }
        return m;
    }

    /** Sends the message (as each member sees it) to all its members' sockets but the caller's. */
    static void fanOut(Api api, JSONObject m, String event, String exceptSocket) {
        for (String u : api.store.audience(m)) api.push.toUser(u, event, view(api.store, m, u), exceptSocket);
    }

    static Object details(Api api, Api.Call c) {
        JSONObject m = api.store.messages.get(c.str("messageID", "mID"));
        String me = c.session.getString("userId");
        if (m == null || !api.store.visible(m, me, api.orgId(c))) return Api.error(501, "Unknown message");
        JSONObject v = view(api.store, m, me);
        JSONObject reply = Api.ok();
        for (String k : v.keySet()) reply.put(k, v.get(k));
        return reply;
    }

    static Object status(Api api, Api.Call c) {
        Store store = api.store;
        String me = c.session.getString("userId");
        boolean v4 = c.name.equals("messageStatusUpdateV4");
        JSONArray acks = new JSONArray();
        for (JSONObject in : items(c.body)) {
            JSONObject m = store.messages.get(first(in, "messageID", "mID"));
            if (m == null || !store.visible(m, me, api.orgId(c))) continue;
            long now = store.now();
            long d = Store.parseIso(first(in, "deliveredDate", "dDate")), r = Store.parseIso(first(in, "readDate", "rDate"));
            long del = Store.parseIso(first(in, "deleteDate"));
            if (!m.getString("senderUserID").equals(me) && (d > 0 || r > 0)) {
                JSONObject st = m.getJSONObject("status").optJSONObject(me, new JSONObject());
                if (d > 0 && st.optLong("d") == 0) st.put("d", d);
                if (r > 0 && st.optLong("r") == 0) st.put("r", r).put("d", st.optLong("d") > 0 ? st.getLong("d") : r);
                m.getJSONObject("status").put(me, st);
            }
            if (del > 0) {
                if (m.getString("senderUserID").equals(me)) m.put("deleteDate", del).put("deletedBy", me);
                else m.getJSONObject("deletedFor").put(me, del);
            }
            m.put("updated", now).put("messageScore", now);
            acks.put(new JSONObject().put("messageID", m.getString("messageID")).put("messageScore", now));
            JSONObject out = new JSONObject(in.toMap()).put("userID", me).put("messageScore", now);
            out.remove("emitUsers");
            List<String> to = del > 0 && !m.getString("senderUserID").equals(me) ? List.of(me) : store.audience(m);
            for (String u : to) api.push.toUser(u, v4 ? "messageStatusUpdateV4" : "messageStatusUpdateV2", out, c.socketId);
        }
        return Api.ok().put("messages", acks);
    }

    static Object unread(Api api, Api.Call c) {
        JSONObject meUser = api.me(c);
        JSONObject unread = meUser.optJSONObject("unread");
        for (JSONObject in : items(c.body)) {
            String target = first(in, "targetID", "tID");
            if (target != null && unread != null) unread.remove(target);
            JSONObject out = new JSONObject(in.toMap()).put("unreadCount", 0);
            out.remove("emitUsers");
            api.push.toUser(meUser.getString("userId"), "updateUnreadCount", out, c.socketId);
        }
        meUser.put("updated", api.store.now());
        return Api.ok();
    }

    /** messageUpdateV2: a reaction (shortcode), a post comment (comment) or a note's new text. */
    static Object update(Api api, Api.Call c) {
        Store store = api.store;
        String me = c.session.getString("userId");
        JSONArray done = new JSONArray();
        for (JSONObject in : items(c.body)) {
            JSONObject m = store.messages.get(first(in, "messageID", "mID"));
            if (m == null || !store.visible(m, me, api.orgId(c))) return Api.error(501, "Unknown message");
            long now = store.now();
            String event;
            String code = first(in, "shortcode");
            String comment = first(in, "comment");
            if (code != null) {
                JSONObject reactions = m.optJSONObject("reactions");
                if (reactions == null) m.put("reactions", reactions = new JSONObject());
                JSONArray who = reactions.optJSONArray(code);
                if (who == null) reactions.put(code, who = new JSONArray());
                if (Api.contains(who, me)) Api.remove(who, me);
                else who.put(me);
                if (who.length() == 0) reactions.remove(code);
                event = "messagePostLikesAdded";
            } else if (comment != null) {
                JSONArray comments = m.optJSONArray("comments");
                if (comments == null) m.put("comments", comments = new JSONArray());
                comments.put(new JSONObject().put("commentID", first(in, "commentID") == null ? store.newId() : first(in, "commentID"))
                        .put("comment", comment).put("userID", me).put("creationTime", now));
                event = "messagePostCommentsAdded";
            } else {
                String text = first(in, "m", "messageText", "message");
                if (text == null) return Api.error(400, "Nothing to update");
                if (!m.getString("senderUserID").equals(me)) return Api.error(400, "Only the author edits a note");
                m.put("messageText", text).put("updatedBy", me);
                event = "messageNoteUpdate";
            }
            m.put("updated", now).put("messageScore", now);
            if (event.equals("messageNoteUpdate")) {
                fanOut(api, m, event, c.socketId);
                done.put(view(store, m, me));
            } else {
                // A like or comment goes to the others as the action the app sent (messageID, userId,
                // actionTypeID, shortcode or commentID/comment), which is what the app's handler reads.
                JSONObject action = new JSONObject(in.toMap()).put("userId", me).put("messageScore", now);
                action.remove("emitUsers");
                action.remove("token");
                for (String u : store.audience(m)) api.push.toUser(u, event, action, c.socketId);
                done.put(action);
            }
        }
        return Api.ok().put("messages", done.length() == 1 ? done.get(0) : done);
    }

    static Object typing(Api api, Api.Call c) {
        String me = c.session.getString("userId");
        JSONObject in = items(c.body).get(0);
        String target = first(in, "targetID", "tID");
        String type = first(in, "targetType", "tT");
        List<String> to = new ArrayList<>();
        if ("2".equals(type)) {
            JSONObject g = api.store.groups.get(target);
            if (g != null) to.addAll(Store.memberIds(g));
        } else if (target != null) {
            to.add(target);
        }
        JSONObject out = new JSONObject(in.toMap()).put("userId", me).put("senderUserID", me);
        out.remove("token");
        out.remove("emitUsers");
        for (String u : to) if (!u.equals(me)) api.push.toUser(u, "typingStatusUpdate", out, null);
        return Api.ok();
    }

    /** The text of a document field the request names ("messageText.bigram" is messageText; "_all" is text and file name). */
    private static String field(JSONObject doc, String name) {
        String f = name.endsWith(".bigram") ? name.substring(0, name.length() - 7) : name;
        if (f.equals("_all")) return field(doc, "messageText") + " " + field(doc, "filename");
        Object v = doc.opt(f);
        return v == null || v == JSONObject.NULL ? "" : v.toString().toLowerCase(Locale.ROOT);
    }

    /** A match of the search service: any word of the text is in the field (a prefix: at a word's start). */
    private static boolean matches(String field, Object text, boolean prefix) {
        if (text instanceof JSONObject) text = ((JSONObject) text).opt(((JSONObject) text).has("value") ? "value" : "query");
        String q = String.valueOf(text).replace("*", "").toLowerCase(Locale.ROOT).trim();
        if (q.isEmpty()) return true;
        if (prefix) return (" " + field).contains(" " + q);
        for (String word : q.split("\\s+")) if (field.contains(word)) return true;
        return false;
    }

    /** Whether any clause of a list (or nested lists) holds: the search service's "or" and "should". */
    private static boolean any(Object clauses, JSONObject doc) {
        if (!(clauses instanceof JSONArray)) return holds(clauses, doc);
        for (Object x : (JSONArray) clauses) if (x instanceof JSONArray ? any(x, doc) : holds(x, doc)) return true;
        return ((JSONArray) clauses).length() == 0;
    }

    /**
     * Whether a document meets a clause of the search request: and/must/filter/filtered/bool (all), or/should (any),
     * not/must_not, term(s) (an array field holds the value), exists, match, prefix, multi_match, query_string, and the
     * socket search's searchText. Sorting, highlighting and aggregations select nothing.
     */
    static boolean holds(Object clause, JSONObject doc) {
        if (clause instanceof JSONArray) {
            for (Object x : (JSONArray) clause) if (!holds(x, doc)) return false;
            return true;
        }
        if (!(clause instanceof JSONObject)) return true;
        JSONObject j = (JSONObject) clause;
        for (String k : j.keySet()) {
            Object v = j.get(k);
            JSONObject o = v instanceof JSONObject ? (JSONObject) v : new JSONObject();
            boolean ok = true;
            switch (k) {
                case "or":
                case "should": ok = any(v, doc); break;
                case "not":
                case "must_not": ok = !(v instanceof JSONArray ? ((JSONArray) v).length() > 0 && any(v, doc) : holds(v, doc)); break;
                case "term":
                case "terms":
                    for (String f : o.keySet()) {
                        Object have = doc.opt(f);
                        JSONArray wanted = o.get(f) instanceof JSONArray ? o.getJSONArray(f) : new JSONArray().put(o.get(f));
                        boolean one = false;
                        for (Object w : wanted) one |= have instanceof JSONArray ? Api.contains((JSONArray) have, w.toString())
                                : have != null && have.toString().equals(w.toString());
                        ok &= one;
                    }
                    break;
                case "exists": ok = !field(doc, o.optString("field")).isEmpty(); break;
                case "match":
                case "match_phrase":
                case "prefix":
                    for (String f : o.keySet()) ok &= matches(field(doc, f), o.get(f), k.equals("prefix"));
                    break;
                case "multi_match":
                case "query_string": {
                    JSONArray fields = o.optJSONArray("fields", new JSONArray().put("_all"));
                    boolean one = false;
                    for (Object f : fields) one |= matches(field(doc, f.toString()), o.opt("query"), false);
                    ok = one;
                    break;
                }
                case "searchText": ok = matches(field(doc, "_all"), v, false); break;
                case "sort":
                case "highlight":
                case "aggs":
                case "aggregations": break;
                default: ok = holds(v, doc);
            }
            if (!ok) return false;
        }
        return true;
    }

    /** Whom a message went to (its emitUsers): the members but the sender; for a 1:1 message, the partner alone. */
    private static JSONArray recipients(Store store, JSONObject m) {
        JSONArray to = new JSONArray();
        for (String u : store.audience(m)) if (!u.equals(m.getString("senderUserID"))) to.put(u);
        return to;
    }

    /**
     * Search over the caller's messages and files, answered in the search service's hits form: _type "chatmessages"
     * for a message, "files" (with its mediaMetaData) for a file, the types the search screen's tabs filter on.
     */
    static Object search(Api api, Api.Call c) {
        Store store = api.store;
        String me = c.session.getString("userId"), org = api.orgId(c);
        JSONArray hits = new JSONArray();
        List<JSONObject> all = new ArrayList<>(store.messages.values());
        for (int i = all.size() - 1; i >= 0 && hits.length() < 100; i--) {
            JSONObject m = all.get(i);
            if (!store.visible(m, me, org) || Api.deletedFor(m, me) > 0) continue;
            boolean isFile = m.has("mediaID");
            JSONObject src = view(store, m, me).put("createdBy", m.getString("senderUserID"))
                    .put("emitUsers", recipients(store, m)).put("isDelete", m.optLong("deleteDate") > 0);
            if (isFile) src.put("filename", m.optString("fileName", m.getString("mediaID")));
            if (!holds(c.body, src)) continue;
            if (isFile) {
                src.put("mediaMetaData", new JSONObject().put("mediaID", m.getString("mediaID")).put("filename", src.getString("filename"))
                        .put("mediaType", m.optInt("contentType")).put("size", m.optLong("fileSize"))
                        .put("uploadDate", Store.iso(m.getLong("serverReceivedDate"))).put("thumbnail", "").put("isFlaged", false));
            }
            hits.put(new JSONObject().put("_index", isFile ? "files" : "chatmessages").put("_type", isFile ? "files" : "chatmessages")
                    .put("_id", m.getString("messageID")).put("_score", 1.0).put("_source", src));
        }
        JSONObject reply = Api.ok().put("took", 1).put("timed_out", false)
                .put("hits", new JSONObject().put("total", hits.length()).put("max_score", 1.0).put("hits", hits));
        return c.body.has("aggs") ? reply.put("aggregations", byDayAndChat(hits)) : reply;
    }

    /**
     * The hits grouped by day, newest day first (the order {_key: desc} the app asks for), then by chat (targetID), as
     * the date_histogram/terms/top_hits aggregation the app asks for.
     */
    private static JSONObject byDayAndChat(JSONArray hits) {
        java.util.Map<String, java.util.Map<String, JSONArray>> days = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        for (Object o : hits) {
            JSONObject src = ((JSONObject) o).getJSONObject("_source");
            days.computeIfAbsent(src.getString("createdDate").substring(0, 10), d -> new java.util.LinkedHashMap<>())
                    .computeIfAbsent(src.getString("targetID"), t -> new JSONArray()).put(o);
        }
        JSONArray buckets = new JSONArray();
        for (java.util.Map.Entry<String, java.util.Map<String, JSONArray>> d : days.entrySet()) {
            JSONArray groups = new JSONArray();
            int count = 0;
            for (java.util.Map.Entry<String, JSONArray> g : d.getValue().entrySet()) {
                count += g.getValue().length();
                groups.put(new JSONObject().put("key", g.getKey()).put("doc_count", g.getValue().length())
                        .put("tops", new JSONObject().put("hits", new JSONObject().put("total", g.getValue().length()).put("hits", g.getValue()))));
            }
            buckets.put(new JSONObject().put("key_as_string", d.getKey()).put("key", Store.parseIso(d.getKey() + "T00:00:00.000Z"))
                    .put("doc_count", count).put("groups", new JSONObject().put("buckets", groups)));
        }
        return new JSONObject().put("groups_datewise", new JSONObject().put("buckets", buckets));
    }
}
