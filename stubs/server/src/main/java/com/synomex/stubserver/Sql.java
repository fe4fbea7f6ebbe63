package com.synomex.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement server (stubs/server): writes the SQL text that the app's sync calls (smV8, gcmV2,
 * gcmV6) execute on its own tables (database/Tables.java, SynomexDatabaseHelper). One statement
 * per line, each "INSERT OR REPLACE INTO <Table>(...) VALUES(...);". Rows of tables without a
 * unique key take their _id from a sub-select on their natural key, so a row sent twice replaces
 * itself. Every value is escaped (quotes doubled) or written as a number.
 */
class Sql {

    /** Column order the app puts in front of "INSERT OR REPLACE INTO ChatMessage" for smV8. */
    private static final String[] MSG_COLS_SM = {"_id", "orgID", "sender", "target", "messageId", "type", "chatMessageType",
            "creationDate", "serverReceivedDate", "readDate", "readNotifiedDate", "deliveryDate", "deliveryNotifiedDate",
            "sortDate", "updateDate", "syncDate", "isRead", "isDelivered", "messageScore", "mentions", "updatedBy",
            "addedAction", "actionTypeId", "mapAppMessageKey", "IntegrationId", "jsonData", "isTask", "isMessageDelete"};
    /** Column order the app puts in front of it for gcmV2. */
    private static final String[] MSG_COLS_GCM = {"_id", "orgID", "sender", "target", "messageId", "type", "chatMessageType",
            "creationDate", "serverReceivedDate", "readDate", "readNotifiedDate", "deliveryDate", "deliveryNotifiedDate",
            "sortDate", "updateDate", "syncDate", "isRead", "isDelivered", "messageScore", "mentions", "updatedBy",
            "addedAction", "actionTypeId", "mapAppMessageKey", "IntegrationId", "jsonData", "isTask", "isMail",
            "clickEvents", "isMessageDelete"};

    private final StringBuilder out = new StringBuilder();

    static String esc(Object v) {
        if (v == null || v == JSONObject.NULL) return "NULL";
        if (v instanceof Number) return v.toString();
        return "'" + v.toString().replace("'", "''") + "'";
    }

    private static String rowOf(String messageId) {
        return "(SELECT _id FROM ChatMessage WHERE messageId=" + esc(messageId) + ")";
    }

    /** Upsert keyed on keyCols (the first keyCols.length of cols): _id comes from the existing row. */
    Sql upsert(String table, int keys, String[] cols, Object... vals) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < keys; i++) {
            if (i > 0) where.append(" AND ");
            where.append(cols[i]).append('=').append(vals[i] instanceof Raw ? vals[i] : esc(vals[i]));
        }
        out.append("INSERT OR REPLACE INTO ").append(table).append("(_id");
        for (String c : cols) out.append(',').append(c);
        out.append(") VALUES((SELECT _id FROM ").append(table).append(" WHERE ").append(where).append(')');
        for (Object v : vals) out.append(',').append(v instanceof Raw ? v : esc(v));
        out.append(");\n");
        return this;
    }

    /** A value written as given (a sub-select). */
    static final class Raw {
        final String sql;

        Raw(String sql) {
            this.sql = sql;
        }

        @Override
        public String toString() {
            return sql;
        }
    }

    Sql org(JSONObject o) {
        out.append("INSERT OR REPLACE INTO Organization(orgID,admin,name,description,subDomain,logoImage,logoChangeDate,status,isDelete) VALUES(")
                .append(String.join(",", esc(o.getString("_id")), esc(o.optString("adminUserID", null)), esc(o.getString("name")),
                        esc(o.optString("description", "")), esc(o.getString("subdomain")), esc(o.optString("logoImage", null)),
                        esc(o.optLong("updatedOn")), "1", "0")).append(");\n");
        return this;
    }

    Sql user(JSONObject u, String orgId, JSONObject viewer) {
        boolean fav = Api.contains(viewer.getJSONArray("favorites"), u.getString("userId"));
        boolean blocked = Api.contains(viewer.getJSONArray("blocked"), u.getString("userId"));
        out.append("INSERT OR REPLACE INTO User(_id,userId,orgID,name,contactName,status,emailAddress,lastSeen,updatedOn,"
                + "roleId,userType,isActive,isBlocked,isOnline,isFavorite,lSPrivacy,profileKey,profileThumbURL,profilePhotoUpdatedDate,phoneNumber) VALUES(")
                .append(String.join(",", "(SELECT _id FROM User WHERE userId=" + esc(u.getString("userId")) + ")",
                        esc(u.getString("userId")), esc(orgId), esc(u.getString("name")), esc(u.getString("name")),
                        esc(u.optString("status", "")), esc(u.getString("email")), esc(u.optLong("lastSeen")),
                        esc(u.optLong("updated")), esc(u.optInt("roleType", 2)), esc(u.optInt("userType", 1)),
                        esc("true"), esc(String.valueOf(blocked)), esc(String.valueOf(u.optBoolean("online"))),
                        fav ? "1" : "0", esc(u.optInt("lastSeenPrivacy", 1)), esc(u.optString("profileKey", null)),
                        esc(u.has("profileKey") ? Media.THUMB + u.getString("profileKey") : null),
                        esc(u.optLong("photoUpdated")), esc(u.optString("mNumber", null)))).append(");\n");
        return this;
    }

    Sql group(JSONObject g, Store store, JSONObject viewer) {
        String id = g.getString("groupID");
        boolean fav = Api.contains(viewer.getJSONArray("favorites"), id);
        out.append("INSERT OR REPLACE INTO Groups(orgID,groupName,groupId,adminUserId,groupProfileKey,createdAt,imageUpdateDate,"
                + "isGroupDelete,isPublic,isFavorite) VALUES(").append(String.join(",", esc(g.getString("organizationID")),
                esc(g.getString("groupName")), esc(id), esc(g.getString("adminUserID")), esc(g.optString("groupProfileImage", null)),
                esc(g.optLong("createdOn")), esc(g.optLong("imageUpdateDate")), esc(String.valueOf(g.optBoolean("isDelete"))),
                esc(String.valueOf(g.optBoolean("isPublic"))), fav ? "1" : "0")).append(");\n");
        for (Object o : g.getJSONArray("groupMembers")) {
            JSONObject m = (JSONObject) o;
            JSONObject u = store.users.get(m.getString("userId"));
            upsert("GroupMember", 2, new String[]{"groupRefId", "memberId", "dateJoined", "userName", "userPhone", "isDelete"},
                    id, m.getString("userId"), m.optLong("dateJoined"), u == null ? "" : u.getString("name"), "",
                    String.valueOf(m.optBoolean("isDelete")));
        }
        return this;
    }

    /** A message row as the viewer sees it, with its text, file, reactions and comments rows. */
    Sql message(JSONObject m, String viewerId, boolean gcm, long now) {
        String id = m.getString("messageID");
        boolean mine = m.getString("senderUserID").equals(viewerId);
        JSONObject st = Api.statusFor(m, viewerId);
        long read = st.optLong("r"), delivered = st.optLong("d");
        long deleted = Api.deletedFor(m, viewerId);
        List<Object> v = new ArrayList<>(java.util.Arrays.asList(new Raw(rowOf(id)), m.getString("organizationID"), m.getString("senderUserID"),
                m.getString("targetID"), id, m.getInt("contentType"), m.getInt("targetType"), m.getLong("createdDate"),
                m.getLong("serverReceivedDate"), read, read, delivered, delivered, m.getLong("createdDate"), m.getLong("updated"),
                now, String.valueOf(read > 0 || mine), String.valueOf(delivered > 0 || mine), m.getLong("messageScore"),
                m.has("mentions") ? m.get("mentions").toString() : null, m.optString("updatedBy", null),
                m.optJSONObject("reactions") != null && !m.getJSONObject("reactions").isEmpty() ? 1 : 0, 0, m.optString("appKey", null),
                m.optString("integrationID", null), m.has("jsonData") ? m.get("jsonData").toString() : null, 0));
        if (gcm) {
            v.add("false");
            v.add(null);
        }
        v.add(String.valueOf(deleted > 0));
        String[] cols = gcm ? MSG_COLS_GCM : MSG_COLS_SM;
        out.append("INSERT OR REPLACE INTO ChatMessage VALUES(");
        for (int i = 0; i < cols.length; i++) out.append(i > 0 ? "," : "").append(v.get(i) instanceof Raw ? v.get(i) : esc(v.get(i)));
        out.append(");\n");
        Raw row = new Raw(rowOf(id));
        if (m.has("messageText")) {
            upsert("ChatMessageText", 1, new String[]{"chatMessageRowId", "chatMessageTextId", "message_content"},
                    row, id, m.getString("messageText"));
        }
        if (m.has("mediaID")) {
            upsert("ChatMessageFile", 1, new String[]{"chatMessageRowId", "chatMessageFileId", "mediaId", "fileType", "fileName",
                    "contentSize", "caption", "uploadedDate", "thumbnail"}, row, m.getString("mediaID"), m.getString("mediaID"),
                    m.optString("mediaType", null), m.optString("fileName", null), m.optLong("fileSize"),
                    m.optString("caption", null), m.getLong("serverReceivedDate"), m.optString("thumbnail", null));
        }
        JSONObject reactions = m.optJSONObject("reactions");
        if (reactions != null) {
            int order = 0;
            for (String code : reactions.keySet()) {
                JSONArray who = reactions.getJSONArray(code);
                upsert("Reaction", 2, new String[]{"messageID", "reaction", "count", "displayOrder"}, id, code, who.length(), order++);
                Raw rid = new Raw("(SELECT _id FROM Reaction WHERE messageID=" + esc(id) + " AND reaction=" + esc(code) + ")");
                for (Object u : who) upsert("ReactionDetails", 2, new String[]{"reactionID", "userID"}, rid, u);
            }
        }
        JSONArray comments = m.optJSONArray("comments");
        if (comments != null) {
            for (Object o : comments) {
                JSONObject c = (JSONObject) o;
                upsert("PostComment", 1, new String[]{"commentID", "comment", "messageID", "userID", "creationTime"},
                        c.getString("commentID"), c.getString("comment"), id, c.getString("userID"), c.getLong("creationTime"));
            }
        }
        return this;
    }

    /** The newest message of a chat and its unread count, as the Recent tab keeps them: a group's id too goes in userId. */
    Sql recent(String orgId, String chatId, boolean group, String messageId, int unread) {
        out.append("INSERT OR REPLACE INTO RecentChatMessage(organizationId,userId,chatType,messageId,unreadCount) VALUES(").append(String.join(",", esc(orgId), esc(chatId),
                        esc(group ? "group" : "user"), rowOf(messageId), String.valueOf(unread))).append(");\n");
        return this;
    }

    /**
     * A slash-command integration of the user with its commands and their parameters, as the sync's
     * syncUserIntegrations and syncUserIntegrationCommands steps store them (IntegrationDAO, IntegrationCommandDAO).
     */
    Sql integration(JSONObject i, String userId, int displayOrder) {
        String id = i.getString("integrationID");
        upsert("Integration", 2, new String[]{"authUserId", "integrationId", "integrationName", "creationDate", "displayOrder", "configUrl",
                "indexOfIntegration", "isOAuth", "label", "sort", "isCustomApp", "appVersion", "hideMobileHeader"}, userId, id,
                i.getString("name"), 0, displayOrder, i.optString("apiURL", null), i.optString("index", null),
                String.valueOf(i.optBoolean("isOauth")), i.optString("label", null), i.optInt("sort", -1), 0, i.optInt("ver"),
                i.optInt("hideMobileHeader"));
        for (Object o : i.getJSONArray("commands")) {
            JSONObject c = (JSONObject) o;
            String full = c.optString("fullCommand", null);
            upsert("IntegrationCommand", 2, new String[]{"integrationId", "fullCommand", "displayName", "command", "isDatabaseCall",
                    "searchField", "defaultField", "position", "redirectUrl", "disOrder"}, id, full, c.optString("displayName", null),
                    c.optString("command", null), String.valueOf(c.optBoolean("isDatabaseCall")), c.optString("searchField", null),
                    c.optString("defaultField", null), c.optInt("position"), c.optString("redirectURL", null), c.optInt("priority"));
            Raw row = new Raw("(SELECT _id FROM IntegrationCommand WHERE integrationId=" + esc(id) + " AND fullCommand=" + esc(full) + ")");
            for (Object p : c.optJSONArray("params", new JSONArray())) {
                JSONObject q = (JSONObject) p;
                JSONArray options = q.optJSONArray("options");
                upsert("IntegrationCommandParameter", 2, new String[]{"commandRowId", "paramKey", "title", "type", "placeholder",
                        "required", "isSelect", "options"}, row, q.optString("paramKey", null), q.optString("title", null),
                        q.optInt("type"), q.optString("placeholder", null), q.optInt("required"), q.optInt("isSelect"),
                        options == null || options.length() == 0 ? null : options.toString());
            }
        }
        return this;
    }

    /** A web app of the Apps tab with its commands, as the app stores getUserMyBeepsIntegrationsV2Rest's answer. */
    Sql app(JSONObject i, String userId) {
        String id = i.getString("integrationID");
        upsert("Integration", 2, new String[]{"authUserId", "integrationId", "integrationName", "creationDate", "configUrl",
                "indexOfIntegration", "isOAuth", "label", "mobileIcon", "sort", "isCustomApp", "appVersion", "lFC", "hideMobileHeader"},
                userId, id, i.getString("name"), 0, i.optString("apiURL", null), i.optString("index", null),
                String.valueOf(i.optBoolean("isOauth")), i.optString("label", null), i.optString("mobileIcon", null), i.optInt("sort", -1), 1,
                i.optInt("ver"), i.optInt("lFC"), i.optInt("hideMobileHeader"));
        for (Object o : i.getJSONArray("commands")) {
            JSONObject c = (JSONObject) o;
            upsert("IntegrationCommand", 2, new String[]{"integrationId", "fullCommand", "displayName", "command", "redirectUrl", "disOrder",
                    "badgeCnt"}, id, c.optString("fCmd", null), c.optString("dNm", null), c.optString("cmd", null), c.optString("url", null),
                    c.optInt("order", -1), c.optInt("bCnt"));
        }
        return this;
    }

    Sql tag(JSONObject t) {
        return upsert("OrgFieldTag", 1, new String[]{"tagId", "name", "organizationId", "isPublic", "fieldType", "type", "createdBy",
                "createdAt", "isAppliedToAll"}, t.getString("_id"), t.getString("name"), t.getString("organizationID"),
                t.optInt("isPublic", 1), t.optInt("fieldType", -1), t.optInt("type", -1), t.optString("createdBy", null),
                Store.iso(t.optLong("createdOn")), t.optInt("isAppliedToAll"));
    }

    Sql userTag(JSONObject t) {
        return upsert("UserFieldTag", 2, new String[]{"tagId", "userID", "value", "isAdded"},
                t.getString("tagID"), t.getString("userId"), t.optString("value", ""), 1);
    }

    Sql notificationSettings(String userId, String orgId, JSONObject s) {
        JSONObject d = s.optJSONObject("desktopSettings"), p = s.optJSONObject("pushSettings"), e = s.optJSONObject("emailSettings");
        return upsert("NotificationSettings", 2, new String[]{"userID", "orgID", "notifications", "snooze", "desktopSetting",
                "desktopSettingsUsers", "desktopSettingsGroups", "pushSetting", "pushSettingsUsers", "pushSettingsGroups",
                "emailSetting", "emailSettingsUsers", "emailSettingsGroups", "emailDigest", "digestInterval", "emailReply",
                "replyTime"}, userId, orgId, String.valueOf(s.optBoolean("notifications", true)), s.optInt("snooze"),
                s.opt("desktop") == null ? null : s.get("desktop").toString(), part(d, "single"), part(d, "groups"),
                String.valueOf(s.optBoolean("push", true)), part(p, "single"), part(p, "groups"),
                String.valueOf(s.optBoolean("email")), part(e, "single"), part(e, "groups"),
                String.valueOf(s.optBoolean("emailDigest")), s.optInt("digestInterval"),
                String.valueOf(s.optBoolean("emailReply")), s.optInt("replyTime"));
    }

    private static String part(JSONObject o, String key) {
        return o == null || !o.has(key) ? null : o.get(key).toString();
    }

    /** A statement the gcmV2 reader accepts besides inserts: removes what the user may no longer keep. */
    Sql deleteGroup(String groupId) {
        out.append("Delete from Groups where groupId IN (").append(esc(groupId)).append(");\n");
        return this;
    }

    @Override
    public String toString() {
        return out.toString();
    }
}
