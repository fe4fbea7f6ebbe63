package com.synomex.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (stubs/server): the sync calls. smV8 answers the whole state the user may see
 * as SQL text; gcmV2 answers a JSON line (A last sync date, B sync tag, C/D log flags, E reload
 * config, H content-type URLs, J app versions, Z terms to accept, cVer the team's current app version) and then the SQL of what changed
 * since the given date; gcmV6 a window of one chat's older messages (JSON "messages", newest first, as the
 * app's load-earlier task parses them);
 * getChatMessagesV5 and syncPeopleV2 answer JSON. Of the messages smV8 holds each chat's newest page (the
 * window gcmV6 is asked for), and it holds the user's web apps and slash-command integrations (the first sync has no
 * step of its own for them).
 */
final class Sync {

    /** The window of messages the app asks gcmV6 for (LoadEarlierMessagesClientEvent: end = start + 500). */
    static final int PAGE = 500;

    private Sync() {
    }

    static Object full(Api api, Api.Call c) {
        return build(api, c, 0, false).toString();
    }

    static Object changes(Api api, Api.Call c) {
        long since = Store.parseIso(c.str("sinceDate"));
        long sst = Store.parseIso(c.str("sst"));
        if (since == 0 || (sst > 0 && sst < since)) since = sst;
        return header(api, c, since) + build(api, c, since, true);
    }

    /** First line of a gcmV2/gcmV6 answer. */
    private static String header(Api api, Api.Call c, long since) {
        JSONObject org = api.store.orgs.get(api.orgId(c));
        JSONObject me = api.me(c);
        long now = api.store.now();
        JSONArray urls = new JSONArray();
        for (Object o : api.store.integrationUrls) {
            JSONObject u = (JSONObject) o;
            urls.put(new JSONObject().put("0", u.getInt("contentType")).put("1", u.getString("url")));
        }
        JSONArray versions = new JSONArray();
        for (JSONObject i : api.store.integrations) {
            if (i.getString("organizationID").equals(api.orgId(c)) && Api.isApp(i)) {
                versions.put(new JSONObject().put("1", i.getString("integrationID")).put("2", i.optInt("ver")));
            }
        }
        JSONObject h = new JSONObject().put("A", Store.iso(now)).put("B", Store.iso(now)).put("C", me.optBoolean("enableLogs"))
                .put("D", me.optBoolean("sendLogs")).put("E", since > 0 && org.optLong("updatedOn") > since || me.optBoolean("settingsDue")).put("H", urls)
                .put("J", versions).put("Z", org.has("termsVersion") && !org.get("termsVersion").equals(me.opt("atacVersion")))
                .put("cVer", org.optString("cVer", ""));
        return h + "\n";
    }

    private static Sql build(Api api, Api.Call c, long since, boolean gcm) {
        Store store = api.store;
        String uid = c.session.getString("userId"), orgId = api.orgId(c);
        JSONObject me = api.me(c);
        long now = store.now();
        Sql sql = new Sql();
        JSONObject org = store.orgs.get(orgId);
        if (org.optLong("updatedOn") > since) sql.org(org);
        for (JSONObject u : store.orgUsers(orgId)) if (u.optLong("updated") > since || me.optLong("updated") > since) sql.user(u, orgId, me);
        for (JSONObject g : store.userGroups(uid, orgId)) {
            if (g.optLong("updated") <= since && me.optLong("updated") <= since) continue;
            boolean keep = !g.optBoolean("isDelete") && (Store.isMember(g, uid) || g.optBoolean("isPublic"));
            if (keep) sql.group(g, store, me);
            else if (gcm) sql.deleteGroup(g.getString("groupID"));
        }
        for (JSONObject t : store.tags) if (t.getString("organizationID").equals(orgId) && t.optLong("createdOn") > since) sql.tag(t);
        for (JSONObject t : store.userTags) {
            JSONObject u = store.users.get(t.getString("userId"));
            if (u != null && Store.inOrg(u, orgId) && t.optLong("updated") > since) sql.userTag(t);
        }
        if (me.optLong("updated") > since && me.has("notificationSettings")) {
            sql.notificationSettings(uid, orgId, me.getJSONObject("notificationSettings"));
        }
        if (!gcm) {
            // the first sync has no integration steps: the user's web apps and slash-command integrations come with it
            int order = 0;
            for (JSONObject i : store.integrations) {
                if (!i.getString("organizationID").equals(orgId)) continue;
                if (Api.isApp(i)) sql.app(api.appView(i, me), uid);
                else sql.integration(i, uid, order++);
            }
        }
        // smV8 hands over each chat's newest page only (the window gcmV6 is asked for); scrolling up loads the rest
        Map<String, Integer> left = new HashMap<>();
        for (JSONObject m : store.messages.values()) if (!gcm && store.visible(m, uid, orgId)) left.merge(chatOf(m, uid), 1, Integer::sum);
        Map<String, JSONObject> newest = new HashMap<>();
        for (JSONObject m : store.messages.values()) {
            if (!store.visible(m, uid, orgId)) continue;
            String chat = chatOf(m, uid);
            newest.put(chat, m);
            if (!gcm && left.merge(chat, -1, Integer::sum) >= PAGE) continue;
            if (m.getLong("updated") > since) sql.message(m, uid, gcm, now);
        }
        JSONObject unread = me.optJSONObject("unread", new JSONObject());
        for (Map.Entry<String, JSONObject> e : newest.entrySet()) {
            JSONObject m = e.getValue();
            if (m.getLong("updated") > since || unread.has(e.getKey())) {
                sql.recent(orgId, e.getKey(), m.getInt("targetType") == 2, m.getString("messageID"), unread.optInt(e.getKey()));
            }
        }
        return sql;
    }

    /** The chat a message belongs to for a user: its group, or the other person. */
    static String chatOf(JSONObject m, String uid) {
        if (m.getInt("targetType") == 2) return m.getString("targetID");
        return m.getString("senderUserID").equals(uid) ? m.getString("targetID") : m.getString("senderUserID");
    }

    /** Messages of one chat, newest first. */
    private static List<JSONObject> chat(Api api, Api.Call c, String chatId, boolean group) {
        String uid = c.session.getString("userId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : api.store.messages.values()) {
            if (!api.store.visible(m, uid, api.orgId(c)) || (m.getInt("targetType") == 2) != group) continue;
            if (chatOf(m, uid).equals(chatId)) list.add(0, m);
        }
        return list;
    }

    static Object earlier(Api api, Api.Call c) {
        String target = c.str("targetID");
        if (target == null) return Api.error(400, "targetID missing");
        List<JSONObject> list = chat(api, c, target, "2".equals(c.str("targetType")));
        int start = c.body.optInt("start"), end = Math.min(c.body.optInt("end", start + PAGE), list.size());
        JSONArray messages = new JSONArray();
        for (int i = start; i < end; i++) messages.put(Chat.view(api.store, list.get(i), c.session.getString("userId")));
        return Api.ok().put("serverDate", Store.iso(api.store.now())).put("messages", messages);
    }

    static Object upgrade(Api api, Api.Call c) {
        Store store = api.store;
        String uid = c.session.getString("userId"), orgId = api.orgId(c);
        long since = Store.parseIso(c.str("sinceDate"));
        JSONArray people = new JSONArray(), groups = new JSONArray();
        for (JSONObject u : store.orgUsers(orgId)) {
            JSONArray msgs = messages(api, c, u.getString("userId"), false, since);
            if (msgs.length() > 0) people.put(new JSONObject().put("userId", u.getString("userId")).put("chatMessages", msgs));
        }
        for (JSONObject g : store.userGroups(uid, orgId)) {
            JSONArray msgs = messages(api, c, g.getString("groupID"), true, since);
            if (msgs.length() > 0) {
                groups.put(new JSONObject().put("groupID", g.getString("groupID")).put("adminUserID", g.getString("adminUserID"))
                        .put("chatMessages", msgs));
            }
        }
        JSONArray urls = new JSONArray();
        for (Object o : store.integrationUrls) urls.put(o);
        return Api.ok().put("serverDate", Store.iso(store.now())).put("people", people).put("groups", groups).put("integartionUrls", urls);
    }

    private static JSONArray messages(Api api, Api.Call c, String chatId, boolean group, long since) {
        JSONArray out = new JSONArray();
        for (JSONObject m : chat(api, c, chatId, group)) {
            if (m.getLong("updated") > since) out.put(Chat.view(api.store, m, c.session.getString("userId")));
        }
        return out;
    }

    static Object people(Api api, Api.Call c) {
        Store store = api.store;
        long since = Store.parseIso(c.str("sinceDate"));
        JSONObject me = api.me(c);
        JSONArray users = new JSONArray(), changed = new JSONArray();
        for (JSONObject u : store.orgUsers(api.orgId(c))) {
            JSONObject v = api.userView(u, me, api.orgId(c));
            users.put(v);
            if (u.optLong("updated") > since || me.optLong("updated") > since) changed.put(v);
        }
        return Api.ok().put("serverDate", Store.iso(store.now())).put("users", users).put("contacts", changed)
                .put("deletedObjects", new JSONArray());
    }
}
