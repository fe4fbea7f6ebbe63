package com.synomex.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement server (stubs/server): groups (create, rename, photo, members, ownership, leave,
 * delete, details, activity) with the group events the app's handlers take (groupCreated,
 * groupInvited, groupUpdated, groupUserAdded, groupUserRemoved, groupDeleted, ownershipTransfer),
 * the group activity messages the app sends along (emitActivity, relayed as newChatMessages),
 * and the relay of any other event that names its receivers (emitUsers) and its serverEvent.
 */
final class Groups {

    private Groups() {
    }

    static JSONObject view(Store store, JSONObject g, JSONObject viewer) {
        JSONArray members = new JSONArray();
        for (Object o : g.getJSONArray("groupMembers")) {
            JSONObject m = (JSONObject) o;
            JSONObject u = store.users.get(m.getString("userId"));
            members.put(new JSONObject().put("userId", m.getString("userId")).put("userName", u == null ? "" : u.getString("name"))
                    .put("userPhone", "").put("dateJoined", Store.iso(m.optLong("dateJoined"))).put("isDelete", m.optBoolean("isDelete")));
        }
        return new JSONObject().put("groupID", g.getString("groupID")).put("groupName", g.getString("groupName"))
                .put("groupDescription", g.optString("groupDescription", "")).put("adminUserID", g.getString("adminUserID"))
                .put("organizationID", g.getString("organizationID")).put("isPublic", g.optBoolean("isPublic"))
                .put("isDelete", g.optBoolean("isDelete")).put("groupProfileImage", g.opt("groupProfileImage"))
                .put("groupProfileThumb", g.opt("groupProfileThumb")).put("imageUpdateDate", Store.iso(g.optLong("imageUpdateDate")))
                .put("createdOn", Store.iso(g.getLong("createdOn"))).put("dateCreated", Store.iso(g.getLong("createdOn")))
                .put("IsFavorite", Api.contains(viewer.getJSONArray("favorites"), g.getString("groupID")) ? 1 : 0)
                .put("alllowTransmissionTypes", "").put("groupMembers", members);
    }

    /** User ids in a groupMembers/memberAdded array of ids or of {userId|_id} objects. */
    static List<String> ids(JSONArray a) {
        List<String> list = new ArrayList<>();
        if (a == null) return list;
        for (Object o : a) {
            String id = o instanceof JSONObject ? ((JSONObject) o).optString("userId", ((JSONObject) o).optString("_id", null)) : o.toString();
            if (id != null && !list.contains(id)) list.add(id);
        }
        return list;
    }

    static Object handle(Api api, Api.Call c) {
        Store store = api.store;
        String me = c.session.getString("userId");
        String orgId = api.orgId(c);
        switch (c.name) {
            case "createGroupV2":
            case "createGroupV3": return create(api, c);
            case "getUserGroupsV2":
            case "getGroupUpdatesV2": {
                long since = Store.parseIso(c.str("sinceDate"));
                JSONArray list = new JSONArray();
                for (JSONObject g : store.userGroups(me, orgId)) if (g.optLong("updated") > since) list.put(view(store, g, api.me(c)));
                return Api.ok().put("groups", list).put("serverDate", Store.iso(store.now()));
            }
            case "getOrganizationContentTypeMessagesV2": {
                JSONArray list = new JSONArray();
                int type = c.body.optInt("contentType", -1);
                for (JSONObject m : store.messages.values()) {
                    if (store.visible(m, me, orgId) && (type < 0 || m.getInt("contentType") == type)) list.put(Chat.view(store, m, me));
                }
                return Api.ok().put("data", list);
            }
            case "contactUpdate":
            case "user:add_contact":
            case "user:send_contact_list": {
                JSONArray list = new JSONArray();
                for (JSONObject u : store.orgUsers(orgId)) list.put(api.userView(u, api.me(c), orgId));
                return Api.ok().put("contacts", list).put("serverDate", Store.iso(store.now()));
            }
            default:
                break;
        }
        String gid = c.str("groupID", "targetID");
        JSONObject g = gid == null ? null : store.groups.get(gid);
        if (g == null) return relay(api, c);
        if (g.optBoolean("isDelete") || !g.getString("organizationID").equals(orgId)) return Api.error(501, "Unknown group");
        boolean admin = g.getString("adminUserID").equals(me);
        boolean member = Store.isMember(g, me);
        long now = store.now();
        List<String> before = Store.memberIds(g);
        switch (c.name) {
            case "getGroupDetailsV2":
                if (!member && !g.optBoolean("isPublic")) return Api.error(501, "Unknown group");
                return Api.ok().put("group", view(store, g, api.me(c)));
            case "getGroupActivityMessages": {
                JSONArray list = new JSONArray();
                for (JSONObject m : store.messages.values()) {
                    if (m.getString("targetID").equals(gid) && m.getInt("contentType") == 6) list.put(Chat.view(store, m, me));
                }
                return Api.ok().put("data", list).put("messages", list);
            }
            case "updateGroupV2":
            case "updateGroupV3":
                if (!member) return Api.error(501, "Not a member");
                for (String k : new String[]{"groupName", "groupDescription", "groupProfileImage", "groupProfileThumb"}) {
                    if (c.body.has(k) && !c.body.isNull(k)) g.put(k, c.body.get(k));
                }
                if (c.body.has("isPublic")) g.put("isPublic", c.body.optBoolean("isPublic"));
                if (c.body.has("groupProfileImage")) g.put("imageUpdateDate", now);
                return done(api, c, g, "groupUpdated", before);
            case "addMembersToGroupV2": {
                if (!member) return Api.error(501, "Not a member");
                List<String> add = ids(c.body.optJSONArray("memberAdded"));
                if (add.isEmpty()) add = ids(c.body.optJSONArray("groupMembers"));
                for (String u : add) {
                    JSONObject user = store.users.get(u);
                    if (user == null || !Store.inOrg(user, orgId) || Store.isMember(g, u)) continue;
                    g.getJSONArray("groupMembers").put(new JSONObject().put("userId", u).put("dateJoined", now).put("isDelete", false));
                    api.push.toUser(u, "groupInvited", view(store, g, user), null);
                }
                return done(api, c, g, "groupUserAdded", before);
            }
            case "removeMembersFromGroupV2":
            case "resignFromGroupV2": {
                List<String> gone = c.name.equals("resignFromGroupV2") ? List.of(me) : ids(c.body.optJSONArray("memberDeleted"));
                if (gone.isEmpty()) gone = ids(c.body.optJSONArray("groupMembers"));
                if (!admin && !gone.equals(List.of(me))) return Api.error(400, "Only the group's admin removes members");
                for (String u : gone) {
                    JSONObject m = Store.member(g, u);
                    if (m != null) m.put("isDelete", true).put("dateLeft", now);
                }
                List<String> left = Store.memberIds(g);
                if (gone.contains(g.getString("adminUserID")) && !left.isEmpty()) g.put("adminUserID", left.get(0));
                return done(api, c, g, "groupUserRemoved", before);
            }
            case "removeGroupV2":
                if (!admin) return Api.error(400, "Only the group's admin deletes it");
                g.put("isDelete", true);
                return done(api, c, g, "groupDeleted", before);
            case "transferOwnerShipV2": {
                String to = c.str("newAdminUserID");
                if (!admin || to == null || !Store.isMember(g, to)) return Api.error(400, "Ownership not transferable");
                g.put("adminUserID", to);
                return done(api, c, g, "ownershipTransfer", before);
            }
            default:
                return relay(api, c);
        }
    }

    private static Object create(Api api, Api.Call c) {
        Store store = api.store;
        String me = c.session.getString("userId"), orgId = api.orgId(c);
        String name = c.str("groupName", "name");
        if (name == null || name.isEmpty()) return Api.error(400, "Group name missing");
        String gid = c.str("groupID");
        if (gid != null && store.groups.containsKey(gid)) return Api.error(11000, "Group exists");
        long now = store.now();
        JSONObject g = new JSONObject().put("groupID", gid == null ? store.newId() : gid).put("organizationID", orgId)
                .put("groupName", name).put("groupDescription", c.str("groupDescription") == null ? "" : c.str("groupDescription"))
                .put("adminUserID", me).put("isPublic", c.body.optBoolean("isPublic")).put("createdOn", now).put("isDelete", false)
                .put("groupMembers", new JSONArray().put(new JSONObject().put("userId", me).put("dateJoined", now).put("isDelete", false)));
        for (String k : new String[]{"groupProfileImage", "groupProfileThumb"}) if (c.str(k) != null) g.put(k, c.str(k)).put("imageUpdateDate", now);
        for (String u : ids(c.body.optJSONArray("groupMembers"))) {
            JSONObject user = store.users.get(u);
            if (user != null && Store.inOrg(user, orgId) && !Store.isMember(g, u)) {
                g.getJSONArray("groupMembers").put(new JSONObject().put("userId", u).put("dateJoined", now).put("isDelete", false));
            }
        }
        store.groups.put(g.getString("groupID"), g);
        return done(api, c, g, "groupCreated", List.of());
    }

    /** Stamps the change, stores and relays the activity messages, tells everyone concerned, answers the group. */
    private static Object done(Api api, Api.Call c, JSONObject g, String event, List<String> before) {
        Store store = api.store;
        g.put("updated", store.now());
        JSONArray activity = c.body.optJSONArray("emitActivity");
        if (activity != null) {
            for (Object o : activity) {
                JSONObject in = (JSONObject) o;
                String id = Chat.first(in, "messageID");
                if (id != null && store.messages.containsKey(id)) continue;
                JSONObject m = Chat.create(api, c, in.put("targetID", g.getString("groupID")).put("targetType", 2),
                        id == null ? store.newId() : id);
                if (m != null) Chat.fanOut(api, m, "newChatMessages", c.socketId);
            }
        }
        List<String> to = new ArrayList<>(before);
        for (String u : Store.memberIds(g)) if (!to.contains(u)) to.add(u);
        for (String u : to) {
            JSONObject user = store.users.get(u);
            if (user != null) api.push.toUser(u, event, view(store, g, user), c.socketId);
        }
        JSONObject v = view(store, g, api.me(c));
        JSONObject reply = Api.ok().put("group", v);
        for (String k : v.keySet()) reply.put(k, v.get(k));
        return reply;
    }

    /** Any other event: handed as its serverEvent to the users it names in emitUsers. */
    private static Object relay(Api api, Api.Call c) {
        JSONArray users = c.body.optJSONArray("emitUsers");
        String event = c.str("serverEvent");
        Object data = c.body.opt("emitData");
        if (users == null || (event == null && data == null)) return Api.error(404, "Unknown call " + c.name);
        JSONObject out = data instanceof JSONObject ? (JSONObject) data : new JSONObject(c.body.toMap());
        if (data instanceof JSONArray) out.put("emitData", data);
        out.remove("token");
        out.put("senderUserID", c.session.getString("userId"));
        for (String u : ids(users)) {
            JSONObject user = api.store.users.get(u);
            if (user != null && Store.inOrg(user, api.orgId(c))) api.push.toUser(u, event == null ? c.name : event, out, c.socketId);
        }
        return Api.ok();
    }
}
