package com.synomex.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Replacement server (stubs/server): answers every call the app makes, by name, the same over HTTP
 * (POST {REST host}/<name>) and over socket.io (event <name> with an ack). Each answer is computed
 * from the request and the Store; the events the app's handlers expect are pushed to the other
 * members' sockets through the Push given at start. Replies are JSON with statusCode 0, errors carry
 * the codes the app handles (1101 invalid token, 1100 refresh refused, 11000 duplicate); the sync
 * calls answer SQL text (see Sql).
 */
class Api {

    /** Hands an event to the sockets of a user (all but one socket id, which may be null). */
    interface Push {
        void toUser(String userId, String event, JSONObject data, String exceptSocket);

        void toSession(String token, String event, JSONObject data);
    }

    /** One call: its name, body, lower-case headers, caller address and socket id (null over HTTP). */
    static final class Call {
        final String name;
        final JSONObject body;
        final Map<String, String> headers;
        final String ip;
        final String socketId;
        String socketToken;
        JSONObject session;

        Call(String name, JSONObject body, Map<String, String> headers, String ip, String socketId, String socketToken) {
            this.name = name;
            this.body = body;
            this.headers = headers;
            this.ip = ip;
            this.socketId = socketId;
            this.socketToken = socketToken;
        }

        String str(String... keys) {
            for (String k : keys) if (body.has(k) && !body.isNull(k)) return body.get(k).toString();
            return null;
        }
    }

    /** Calls answered without a token (log-in, sign-up, the organisation look-ups). */
    private static final Set<String> OPEN = Set.of("loginV2", "refreshTokenV2", "syncOS", "getUserOrganizations",
            "getDefaultPasswordStatus", "getAuthenticationMethod", "resendInvitation", "resetPassword", "putLogs",
            "registerAppToken", "getOrganizationDomain", "processInvite", "createInvitationUserV2", "syncOrganizationV2", "acceptInvitationV2",
            "disconnectSocket", "getAuthTokenSecretKeyV2", "getFileMobileDetails", "save_location", "find_nearby_location");

    final Store store;
    final Push push;
    final long tokenTtl;
    private final Map<String, JSONObject> invitations = new java.util.HashMap<>();

    Api(Store store, Push push, long tokenTtlMs) {
        this.store = store;
        this.push = push;
        this.tokenTtl = tokenTtlMs;
    }

    static JSONObject ok() {
        return new JSONObject().put("statusCode", 0);
    }

    static JSONObject error(int code, String message) {
        return new JSONObject().put("statusCode", code).put("message", message)
                .put("errorMessage", new JSONObject().put("code", code).put("message", message));
    }

    static boolean contains(JSONArray a, String v) {
        for (Object o : a) if (o.equals(v)) return true;
        return false;
    }

    static void remove(JSONArray a, String v) {
        for (int i = a.length() - 1; i >= 0; i--) if (a.get(i).equals(v)) a.remove(i);
    }

    /** Read/delivered dates of a message for a user: his own for messages to him, the others' for his. */
    static JSONObject statusFor(JSONObject m, String userId) {
        JSONObject st = m.getJSONObject("status");
        if (!m.getString("senderUserID").equals(userId)) return st.optJSONObject(userId, new JSONObject());
        long r = 0, d = 0;
        for (String u : st.keySet()) {
            JSONObject s = st.getJSONObject(u);
            r = Math.max(r, s.optLong("r"));
            d = Math.max(d, s.optLong("d"));
        }
        return new JSONObject().put("r", r).put("d", d);
    }

    /** When the message was deleted for everyone or for this user; 0 if not. */
    static long deletedFor(JSONObject m, String userId) {
        if (m.optLong("deleteDate") > 0) return m.getLong("deleteDate");
        return m.getJSONObject("deletedFor").optLong(userId);
    }

    /** Answers a call: a JSONObject, or a String of SQL text for the sync calls. */
    Object handle(Call c) throws Exception {
        synchronized (store) {
            String token = c.headers.getOrDefault("token", c.str("token"));
            c.session = validSession(token);
            if (c.session == null && c.socketToken != null) c.session = validSession(c.socketToken);
            if (c.session == null && !OPEN.contains(c.name) && !c.body.has("isSignUp")) {
                return error(1101, "Invalid token");
            }
            return dispatch(c);
        }
    }

    JSONObject validSession(String token) {
        if (token == null) return null;
        JSONObject s = store.sessions.get(token);
        if (s == null || s.optBoolean("revoked") || s.getLong("expires") < store.now()) return null;
        return s;
    }

    private Object dispatch(Call c) throws Exception {
        switch (c.name) {
            case "loginV2": return login(c);
            case "refreshTokenV2": return refresh(c);
            case "logout": return logout(c);
            case "registerAppToken":
            case "updatePushIdentifierV2": return pushId(c);
            case "getUserActiveSessions": return sessions(c);
            case "terminateSession":
            case "terminateAllSessions": return terminate(c);
            case "syncOS": return syncOS(c);
            case "getUserOrganizations": return userOrgs(c);
            case "getDefaultPasswordStatus": return defaultPassword(c);
            case "resetDefaultPassword":
            case "updatePassword": return setPassword(c);
            case "resetPassword":
            case "resendInvitation": return known(c);
            case "getAuthenticationMethod": return authMethod(c);
            case "processInvite": return processInvite(c);
            case "getOrganizationDomain": return orgDomain(c);
            case "createInvitationUserV2": return createInvitedUser(c);
            case "acceptInvitationV2": return acceptInvitation(c);
            case "syncOrganizationV2": return syncOrg(c);
            case "sendInvitationV2": return sendInvitations(c);
            case "atcw": return acceptTerms(c);
            case "sendUserFeedback": return append(c, "feedback.log");
            case "putLogs": return append(c, "client-logs.log");
            case "smV8": return Sync.full(this, c);
            case "gcmV2": return Sync.changes(this, c);
            case "gcmV6": return Sync.earlier(this, c);
            case "getChatMessagesV5": return Sync.upgrade(this, c);
            case "syncPeopleV2": return Sync.people(this, c);
            case "getTags": return tags(c);
            case "getUserMyBeepsIntegrationsV2Rest": return integrations(c);
            case "syncUserIntegrations": return userIntegrations(c);
            case "syncUserIntegrationCommands": return commands(c);
            case "getUserIntegrationProjects": return projects(c);
            case "resetIntegrationCommandBadge": return resetBadge(c);
            case "getAuthTokenSecretKeyV2": return appToken(c);
            case "setAppsToken": return setAppsToken(c);
            case "getMessageAppKey": return messageAppKey(c);
            case "getAppUrlForMyBeepsAppsV2": return appUrl(c);
            case "getFileMobileDetails": return fileDetails(c);
            case "sendNewChatMessageV2": return Chat.send(this, c);
            case "getMessageDetailsByID": return Chat.details(this, c);
            case "messageStatusUpdate":
            case "messageStatusUpdateV4": return Chat.status(this, c);
            case "updateUnreadCount": return Chat.unread(this, c);
            case "messageUpdateV2": return Chat.update(this, c);
            case "setTypingStatusV2": return Chat.typing(this, c);
            case "search":
            case "_search": return Chat.search(this, c);
            case "getSearchKeys":
            case "saveSearchKeys": return searchKeys(c);
            case "getUsersLastSeenV2": return lastSeen(c);
            case "getUserPrivacyDetails": return privacy(c);
            case "updateProfileV2": return updateProfile(c);
            case "updateContactUserV3": return favourite(c);
            case "user:block_user":
            case "user:unblock_user": return block(c);
            case "user:get_user_details": return userDetails(c);
            case "getUserNotificationsV2": return ok().put("notificationSettings", settingsOf(me(c)));
            case "updateNotifications": return updateSettings(c);
            case "disconnectSocket": return ok();
            case "expireSession": return expireSession(c);
            case "changeUserRole": return changeUserRole(c);
            case "save_location": return Locations.save(this, c);
            case "find_nearby_location": return Locations.nearby(this, c);
            default: return Groups.handle(this, c);
        }
    }

    // ---- accounts, sessions, tokens ----

    JSONObject me(Call c) {
        return store.users.get(c.session.getString("userId"));
    }

    String orgId(Call c) {
        return c.session.getString("orgId");
    }

    private Object login(Call c) {
        JSONObject u = store.userByEmail(c.str("email"));
        String pass = c.str("password");
        if (u == null || (pass == null ? !u.optString("authKey", "\u0000").equals(c.str("authKey")) : !u.getString("password").equals(pass))) {
            return error(1005, "Invalid email or password");
        }
        JSONObject org = store.orgBySubdomain(c.str("domain"));
        if (org == null) org = store.orgs.get(u.getJSONArray("orgs").getString(0));
        if (!Store.inOrg(u, org.getString("_id"))) return error(1005, "Not a member of this team");
        JSONObject s = newSession(u, org.getString("_id"), c);
        push.toUser(u.getString("userId"), "addSession", sessionView(s), c.socketId);
        return tokenReply(s).put("user", userView(u, u, org.getString("_id")).put("organization", orgView(org)));
    }

    private JSONObject newSession(JSONObject u, String orgId, Call c) {
        long now = store.now();
        JSONObject s = new JSONObject().put("token", store.newId() + store.newId()).put("secretKey", store.newId())
                .put("userId", u.getString("userId")).put("orgId", orgId).put("timestamp", String.valueOf(now)).put("created", now)
                .put("expires", now + tokenTtl).put("deviceID", c.headers.getOrDefault("deviceid", c.str("deviceID", "deviceId")))
                .put("deviceName", c.headers.getOrDefault("devicename", "")).put("deviceType", c.headers.getOrDefault("devicetype", "2"))
                .put("IP", c.headers.getOrDefault("ip", c.ip));
        store.sessions.put(s.getString("token"), s);
        return s;
    }

    private JSONObject tokenReply(JSONObject s) {
        JSONObject t = new JSONObject().put("token", s.getString("token")).put("secretKey", s.getString("secretKey"))
                .put("expiredTime", Store.iso(s.getLong("expires")));
        return ok().put("serverDate", Store.iso(store.now())).put("tokenData", t).put("token", t.getString("token"))
                .put("secretKey", t.getString("secretKey"));
    }

    private Object refresh(Call c) {
        JSONObject old = store.sessions.get(c.headers.get("token"));
        if (old == null || old.optBoolean("revoked") || !old.getString("secretKey").equals(c.headers.get("secretkey"))) {
            return error(1100, "Session ended");
        }
        old.put("revoked", true);
        store.sessions.remove(old.getString("token"));
        long now = store.now();
        old.put("token", store.newId() + store.newId()).put("secretKey", store.newId()).put("expires", now + tokenTtl).remove("revoked");
        store.sessions.put(old.getString("token"), old);
        return tokenReply(old);
    }

    private Object logout(Call c) {
        c.session.put("revoked", true).remove("pushId");
        return ok();
    }

    /** Not an app call: a test ages the caller's session past its end, as time would, to reach the refresh path. */
    private Object expireSession(Call c) {
        c.session.put("expires", store.now() - 1);
        return ok();
    }

    /**
     * Not an app call: a team admin (roleType 1) gives a member of the team another role (userId, roleType 1 admin or
     * 2 member); the member's devices hear userRoleChanged.
     */
    private Object changeUserRole(Call c) {
        JSONObject u = store.users.get(c.str("userId", "userID"));
        if (me(c).optInt("roleType", 2) != 1) return error(403, "Only a team admin changes roles");
        if (u == null || !Store.inOrg(u, orgId(c)) || c.str("roleType") == null) return error(501, "Unknown user or role");
        int role = Integer.parseInt(c.str("roleType"));
        u.put("roleType", role).put("roleName", role == 1 ? "Admin" : "Member").put("updated", store.now());
        JSONObject change = new JSONObject().put("userId", u.getString("userId")).put("roleType", role)
                .put("roleName", u.getString("roleName")).put("organizationID", orgId(c));
        push.toUser(u.getString("userId"), "userRoleChanged", change, null);
        return ok().put("user", change);
    }

    private Object pushId(Call c) {
        if (c.session != null) c.session.put("pushId", c.str("pushServiceID", "deviceID")).put("deviceName", c.str("deviceName") == null ? c.session.optString("deviceName") : c.str("deviceName"));
        return ok();
    }

    private JSONObject sessionView(JSONObject s) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"timestamp", "deviceID", "deviceName", "deviceType", "IP"}) v.put(k, s.opt(k));
        return v.put("userID", s.getString("userId")).put("organizationID", s.getString("orgId")).put("country", "")
                .put("session", s.getString("timestamp"));
    }

    private Object sessions(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject s : store.sessions.values()) {
            if (s.getString("userId").equals(c.session.getString("userId")) && validSession(s.getString("token")) != null) {
                list.put(sessionView(s).put("isCurrent", s == c.session));
            }
        }
        return ok().put("data", list);
    }

    private Object terminate(Call c) {
        boolean all = c.name.equals("terminateAllSessions");
        String stamp = c.str("timestamp");
        int n = 0;
        for (JSONObject s : new ArrayList<>(store.sessions.values())) {
            if (!s.getString("userId").equals(c.session.getString("userId")) || s == c.session || s.optBoolean("revoked")) continue;
            // an earlier session of the caller's own device is this device, not another one (the app lists it as current)
            if (!s.optString("deviceID").isEmpty() && s.optString("deviceID").equals(c.session.optString("deviceID"))) continue;
            if (all || s.getString("timestamp").equals(stamp)) {
                s.put("revoked", true);
                push.toSession(s.getString("token"), "terminateSession", sessionView(s));
                // the user's other sessions drop its row (the app tells the ended device from the others by device id)
                push.toUser(s.getString("userId"), "terminateSession", sessionView(s), null);
                n++;
            }
        }
        return n == 0 && !all ? error(501, "No such session") : ok().put("terminated", n);
    }

    private Object syncOS(Call c) {
        JSONObject org = store.orgBySubdomain(c.str("subdomain"));
        JSONObject u = store.userByEmail(c.str("email"));
        if (org == null && u != null) org = store.orgs.get(u.getJSONArray("orgs").getString(0));
        // Asked by email alone for someone without an account: the app's settings of the first team.
        if (org == null && c.str("subdomain") == null) org = store.orgs.values().iterator().next();
        if (org == null) return error(501, "Unknown team");
        if (u != null) u.remove("settingsDue");
        return ok().put("orgSettings", org.getJSONObject("orgSettings"));
    }

    private Object userOrgs(Call c) {
        JSONObject u = store.userByEmail(c.str("email"));
        JSONArray list = new JSONArray();
        // An email without an account belongs to no team: the app reads the empty list as such.
        if (u != null) for (Object id : u.getJSONArray("orgs")) list.put(orgView(store.orgs.get(id.toString())));
        return ok().put("organizations", list);
    }

    private Object defaultPassword(Call c) {
        JSONObject u = store.userByEmail(c.str("email"));
        if (u == null || (c.str("password") != null && !u.getString("password").equals(c.str("password")))) {
            return error(1005, "Invalid email or password");
        }
        return ok().put("defaultPassword", u.optBoolean("defaultPassword"));
    }

    private Object setPassword(Call c) {
        String pass = c.str("password");
        if (pass == null || pass.isEmpty()) return error(400, "Password missing");
        JSONObject u = me(c);
        u.put("password", pass).put("defaultPassword", false);
        return ok().put("firstLogin", false);
    }

    /** An unknown email is answered 501, the code the reset screen tells the user about. */
    private Object known(Call c) {
        return store.userByEmail(c.str("email")) == null && c.str("invitationID") == null ? error(501, "Unknown email") : ok();
    }

    private Object authMethod(Call c) {
        String email = c.str("email");
        if (email == null) return error(400, "Email missing");
        JSONObject inv = invitations.get(email.toLowerCase());
        if (inv == null || inv.has("acceptedBy")) {
            inv = new JSONObject().put("invitationID", store.newId()).put("key", store.newId().substring(0, 6))
                    .put("email", email.toLowerCase()).put("name", c.str("name"));
            invitations.put(email.toLowerCase(), inv);
        }
        inv.put("verificationSentDate", Store.iso(store.now()));
        boolean known = store.userByEmail(email) != null;
        JSONObject m = new JSONObject(inv.toMap()).put("type", known ? "password" : "invitation").put("isExpired", 0);
        return ok().put("authenticationMethod", m).put("invitationID", inv.getString("invitationID"));
    }

    private JSONObject invitation(String id) {
        for (JSONObject i : invitations.values()) if (i.getString("invitationID").equals(id)) return i;
        return null;
    }

    private Object processInvite(Call c) {
        JSONObject inv = invitation(c.str("invitationID"));
        if (inv == null || !inv.getString("key").equals(c.str("validationCode"))) return error(1001, "Invalid code");
        inv.put("personID", inv.optString("personID", store.newId()));
        return ok().put("personID", inv.getString("personID"));
    }

    private Object orgDomain(Call c) {
        String sub = c.str("OrganizationDomain", "subdomain");
        boolean taken = store.orgBySubdomain(sub) != null;
        // The app reads "Success" as "this team name is already in use".
        return ok().put("Success", taken).put("isAvailable", !taken);
    }

    private Object createInvitedUser(Call c) {
        String email = c.str("email");
        if (email == null) return error(400, "Email missing");
        JSONObject u = store.userByEmail(email);
        if (u == null) {
            long now = store.now();
            u = new JSONObject().put("userId", store.newId()).put("email", email.toLowerCase()).put("name", c.str("name"))
                    .put("password", store.newId()).put("orgs", new JSONArray()).put("roleType", 2).put("roleName", "Member")
                    .put("userType", 1).put("status", "").put("updated", now).put("lastSeen", now).put("lastSeenPrivacy", 1)
                    .put("favorites", new JSONArray()).put("blocked", new JSONArray()).put("searchKeys", new JSONArray())
                    .put("personID", c.str("personID"));
            store.users.put(u.getString("userId"), u);
        }
        return ok().put("_id", u.getString("userId")).put("userId", u.getString("userId"));
    }

    private Object syncOrg(Call c) {
        if (c.session != null && c.str("subdomain") == null) {
            JSONObject org = store.orgs.get(orgId(c));
            return ok().put("organizations", orgView(org)).put("organization", orgView(org));
        }
        if (c.str("invitationID") != null && invitation(c.str("invitationID")) == null) return error(501, "Unknown invitation");
        // The sign-up sends the team as an "organization" object.
        JSONObject team = c.body.optJSONObject("organization") != null ? c.body.getJSONObject("organization") : c.body;
        String sub = team.optString("subdomain", null);
        String name = team.optString("name", null);
        JSONObject org = store.orgBySubdomain(sub);
        if (org == null) {
            if (sub == null || name == null) return error(400, "Team name missing");
            org = new JSONObject().put("_id", store.newId()).put("name", name).put("subdomain", sub.toLowerCase())
                    .put("adminUserID", c.str("userID")).put("updatedOn", store.now()).put("emaildomains", new JSONArray());
            JSONObject settings = new JSONObject(store.orgs.values().iterator().next().getJSONObject("orgSettings").toMap());
            org.put("orgSettings", settings.put("ON", name));
            store.orgs.put(org.getString("_id"), org);
        }
        return ok().put("organization", orgView(org)).put("organizations", orgView(org));
    }

    private Object acceptInvitation(Call c) {
        JSONObject u = store.users.get(c.str("userID"));
        JSONObject org = store.orgs.get(c.str("organizationID"));
        if (u == null || org == null) return error(501, "Unknown user or team");
        // The invitation accepted is the one sent (sendInvitationV2) or made (getAuthenticationMethod) for this email.
        JSONObject inv = invitation(c.str("invitationID"));
        if (inv != null && (inv.has("acceptedBy") || !inv.optString("organizationID", org.getString("_id")).equals(org.getString("_id")))) {
            return error(501, "The invitation is used or for another team");
        }
        if (inv != null) inv.put("acceptedBy", u.getString("userId")).put("accepted", Store.iso(store.now()));
        if (!Store.inOrg(u, org.getString("_id"))) u.getJSONArray("orgs").put(org.getString("_id"));
        if (org.isNull("adminUserID")) org.put("adminUserID", u.getString("userId"));
        // The team's app settings (syncOS) are due on this user's phone: the next sync's header asks for them (E).
        u.put("updated", store.now()).put("settingsDue", true);
        for (JSONObject other : store.orgUsers(org.getString("_id"))) {
            push.toUser(other.getString("userId"), "contactUpdate", contacts(userView(u, other, org.getString("_id"))), null);
        }
        return ok().put("organization", orgView(org));
    }

    private Object sendInvitations(Call c) {
        JSONArray people = c.body.optJSONArray("people");
        JSONArray sent = new JSONArray();
        if (people != null) {
            for (Object o : people) {
                String email = o instanceof JSONObject ? ((JSONObject) o).optString("email", null) : o.toString();
                if (email == null || email.isEmpty()) continue;
                JSONObject inv = new JSONObject().put("invitationID", store.newId()).put("key", store.newId().substring(0, 6))
                        .put("email", email.toLowerCase()).put("organizationID", orgId(c)).put("verificationSentDate", Store.iso(store.now()));
                invitations.put(email.toLowerCase(), inv);
                sent.put(new JSONObject().put("email", email).put("invitationID", inv.getString("invitationID")));
            }
        }
        return ok().put("invitations", sent);
    }

    private Object acceptTerms(Call c) {
        me(c).put("atacVersion", c.str("buildVersion")).put("atacAccepted", store.now());
        return ok();
    }

    private Object append(Call c, String file) throws Exception {
        JSONObject line = new JSONObject(c.body.toMap()).put("receivedAt", Store.iso(store.now()));
        if (c.session != null) line.put("fromUser", c.session.getString("userId"));
        Files.writeString(store.dataDir.resolve(file), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return ok();
    }

    // ---- views in the field names the app reads ----

    JSONObject orgView(JSONObject o) {
        return new JSONObject().put("_id", o.getString("_id")).put("name", o.getString("name")).put("subdomain", o.getString("subdomain"))
                .put("adminUserID", o.opt("adminUserID")).put("logoImage", o.opt("logoImage")).put("logoThumbnail", o.opt("logoThumbnail"))
                .put("emaildomains", emailDomains(o)).put("updatedOn", Store.iso(o.optLong("updatedOn")));
    }

    /** The team's mail domains as the one line of text the team list shows ("a.example, b.example"). */
    private static String emailDomains(JSONObject o) {
        JSONArray domains = o.optJSONArray("emaildomains");
        StringBuilder text = new StringBuilder();
        for (int i = 0; domains != null && i < domains.length(); i++) {
            text.append(i > 0 ? ", " : "").append(domains.optString(i));
        }
        return text.toString();
    }

    JSONObject userView(JSONObject u, JSONObject viewer, String orgId) {
        String id = u.getString("userId");
        JSONArray tagsOf = new JSONArray();
        for (JSONObject t : store.userTags) if (t.getString("userId").equals(id)) tagsOf.put(new JSONObject(t.toMap()));
        return new JSONObject().put("userId", id).put("_id", id).put("name", u.getString("name")).put("email", u.getString("email"))
                .put("designation", u.optString("designation", "")).put("roleType", u.optInt("roleType", 2))
                .put("roleName", u.optString("roleName", "")).put("userType", u.optInt("userType", 1))
                .put("status", u.optString("status", "")).put("personID", u.optString("personID", id))
                .put("photoID", u.opt("profileKey")).put("profilePhotoUpdateDate", Store.iso(u.optLong("photoUpdated")))
                .put("profileThumb", u.has("profileKey") ? Media.THUMB + u.getString("profileKey") : null)
                .put("lastSeen", Store.iso(u.optLong("lastSeen"))).put("lastSeenPrivacy", u.optInt("lastSeenPrivacy", 1))
                .put("isOnline", u.optBoolean("online")).put("IsFavorite", contains(viewer.getJSONArray("favorites"), id))
                .put("isBlocked", contains(viewer.getJSONArray("blocked"), id)).put("alllowTransmissionTypes", new JSONArray())
                .put("updatedOn", Store.iso(u.optLong("updated"))).put("organizationID", orgId)
                .put("isFirstLogin", u.optBoolean("defaultPassword") ? 1 : 0).put("fieldTags", tagsOf).put("mNumber", u.opt("mNumber"));
    }

    /** A pushed contact update: the changed users under "contacts", as the contacts sync answers them. */
    private static JSONObject contacts(JSONObject user) {
        return new JSONObject().put("contacts", new JSONArray().put(user));
    }

    /** The privacy settings of the team's people as the app stores them after a sync; whitelisted: the asker is their favourite. */
    private Object privacy(Call c) {
        JSONArray users = new JSONArray();
        for (JSONObject u : store.orgUsers(orgId(c))) {
            users.put(new JSONObject().put("userID", u.getString("userId"))
                    .put("privacy_lastseen", u.optInt("lastSeenPrivacy", 1) == 0 ? "Nobody" : "Anyone")
                    .put("privacy_profile", "Anyone").put("privacy_about", "Anyone")
                    .put("whitelisted", contains(u.getJSONArray("favorites"), c.session.getString("userId"))));
        }
        return ok().put("users", users);
    }

    // ---- tags, integrations, app tokens ----

    private Object tags(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject t : store.tags) {
            if (!t.getString("organizationID").equals(orgId(c))) continue;
            JSONArray values = new JSONArray();
            for (JSONObject ut : store.userTags) if (ut.getString("tagID").equals(t.getString("_id"))) values.put(new JSONObject(ut.toMap()));
            list.put(new JSONObject(t.toMap()).put("createdOn", Store.iso(t.optLong("createdOn"))).put("userTags", values));
        }
        return ok().put("data", list);
    }

    private List<JSONObject> orgIntegrations(Call c) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject i : store.integrations) if (i.getString("organizationID").equals(orgId(c))) list.add(i);
        return list;
    }

    private JSONObject integrationView(JSONObject i) {
        JSONObject v = new JSONObject(i.toMap());
        v.remove("projects");
        v.put("intID", i.getString("integrationID"));
        // the app also files each entry of "data" as a toolbar menu, keyed by the document's _id
        v.put("_id", i.getString("integrationID"));
        return v;
    }

    /** A web app of the Apps tab; the rest ("customApp": false in the seed) are slash-command integrations. */
    static boolean isApp(JSONObject i) {
        return i.optBoolean("customApp", true);
    }

    private Object integrations(Call c) {
        JSONArray data = new JSONArray();
        for (JSONObject i : orgIntegrations(c)) if (isApp(i)) data.put(appView(i, me(c)));
        return ok().put("data", data).put("integartionUrls", store.integrationUrls);
    }

    /** A web app as the user gets it: the badge count of a command the user opened is 0. */
    JSONObject appView(JSONObject i, JSONObject me) {
        JSONArray seen = me.optJSONArray("badgesSeen", new JSONArray());
        JSONObject v = integrationView(i);
        for (Object o : v.optJSONArray("commands", new JSONArray())) {
            if (contains(seen, i.getString("integrationID") + " " + ((JSONObject) o).optString("cmd"))) ((JSONObject) o).put("bCnt", 0);
        }
        return v;
    }

    /** The user opened an app command: its badge count (the seed's bCnt) is 0 for that user from now on. */
    private Object resetBadge(Call c) {
        JSONObject me = me(c);
        if (!me.has("badgesSeen")) me.put("badgesSeen", new JSONArray());
        me.getJSONArray("badgesSeen").put(c.str("integrationID") + " " + c.str("commandName"));
        return ok();
    }

    /** The integrations of the user's organisation, web apps and slash commands (the app keeps the ones it names as gone). */
    private Object userIntegrations(Call c) {
        JSONArray list = new JSONArray();
        for (JSONObject i : orgIntegrations(c)) list.put(integrationView(i));
        return ok().put("userIntegrations", list).put("deletedIntegrations", new JSONArray());
    }

    private Object commands(Call c) {
        JSONArray wanted = c.body.optJSONArray("integrationIDs");
        JSONArray list = new JSONArray();
        for (JSONObject i : orgIntegrations(c)) {
            if (wanted != null && wanted.length() > 0 && !contains(wanted, i.getString("integrationID"))) continue;
            JSONArray cmds = new JSONArray();
            for (Object o : i.getJSONArray("commands")) {
                JSONObject cmd = (JSONObject) o;
                cmds.put(new JSONObject(cmd.toMap()).put("params", cmd.optJSONArray("params", new JSONArray())));
            }
            list.put(new JSONObject().put("integrationID", i.getString("integrationID")).put("name", i.getString("name")).put("commands", cmds));
        }
        return ok().put("integrationCommands", list);
    }

    private JSONObject integration(String id) {
        for (JSONObject i : store.integrations) if (i.getString("integrationID").equals(id)) return i;
        return null;
    }

    private Object projects(Call c) {
        JSONObject i = integration(c.str("integrationID"));
        if (i == null) return error(501, "Unknown integration");
        // the app lists {key, value} pairs under "Data": the project id and its searchField (default: name)
        JSONArray out = new JSONArray();
        for (Object o : i.optJSONArray("projects", new JSONArray())) {
            JSONObject p = new JSONObject(((JSONObject) o).toMap());
            out.put(p.put("key", p.optString("_id")).put("value", p.optString(c.str("searchField") == null ? "name" : c.str("searchField"), p.optString("name"))));
        }
        return ok().put("Data", out);
    }

    private Object appToken(Call c) {
        JSONObject u = store.users.get(c.str("uID"));
        JSONObject i = integration(c.str("intID"));
        if (u == null || i == null || !Store.inOrg(u, c.str("orgID") == null ? "" : c.str("orgID"))) {
            return error(501, "Unknown user, team or app");
        }
        long expires = store.now() + tokenTtl;
        JSONObject t = new JSONObject().put("authToken", store.newId() + store.newId()).put("authSecretKey", store.newId())
                .put("expiredTime", expires).put("userId", u.getString("userId")).put("integrationID", i.getString("integrationID"));
        store.appTokens.put(t.getString("authToken"), t);
        JSONArray cmds = new JSONArray();
        for (Object o : i.getJSONArray("commands")) {
            JSONObject cmd = (JSONObject) o;
            String name = c.str("cmdN");
            if (name != null && !name.isEmpty() && !name.equals(cmd.getString("cmd")) && !name.equals(cmd.getString("dNm"))) continue;
            cmds.put(new JSONObject().put("commandName", cmd.getString("cmd")).put("fn", cmd.optString("fn", "")).put("qm", cmd.optString("qm", "")));
        }
        return ok().put("authToken", t.getString("authToken")).put("authSecretKey", t.getString("authSecretKey"))
                .put("expiredTime", expires).put("roleName", u.optString("roleName", "")).put("cmdArray", cmds);
    }

    private Object setAppsToken(Call c) {
        JSONObject t = store.appTokens.get(c.str("appsToken"));
        if (t == null || !t.getString("authSecretKey").equals(c.str("appsSecretKey"))) return error(1101, "Invalid app token");
        t.put("boundTo", c.session.getString("userId"));
        return ok();
    }

    /** The app a message belongs to: the one it names, else the one whose address path starts its app address. */
    private JSONObject appOf(JSONObject m, String appUrl) {
        if (m.has("intID")) return integration(m.getString("intID"));
        String path = java.net.URI.create(appUrl == null ? m.optString("appURL", "") : appUrl).getPath();
        for (JSONObject i : store.integrations) {
            String base = java.net.URI.create(i.optString("apiURL", "")).getPath();
            if (path != null && base != null && !base.isEmpty() && path.startsWith(base)) return i;
        }
        return null;
    }

    private Object messageAppKey(Call c) {
        JSONObject m = store.messages.get(c.str("msgId"));
        if (m == null || !store.visible(m, c.session.getString("userId"), orgId(c))) return error(501, "Unknown message");
        if (c.str("appURL") != null) m.put("appURL", c.str("appURL"));
        JSONObject app = appOf(m, c.str("appURL"));
        if (app == null) return error(501, "No app for this message");
        if (!m.has("appKey")) m.put("appKey", store.newId());
        return ok().put("data", new JSONObject().put("integrationID", app.getString("integrationID")).put("msgId", m.getString("messageID"))
                .put("key", m.getString("appKey")));
    }

    /** The address a message's app card opens: its first click event's, else the one recorded for it. */
    private Object appUrl(Call c) {
        JSONObject m = store.messages.get(c.str("messageId"));
        if (m == null || !store.visible(m, c.session.getString("userId"), orgId(c))) return error(501, "Unknown message");
        JSONArray events = m.optJSONArray("clickEvents");
        JSONObject event = events != null && events.length() > 0 ? events.optJSONObject(0) : null;
        String url = event != null ? event.optString("appUrl", "") : m.optString("appURL", "");
        if (url.isEmpty()) return error(501, "No app for this message");
        return ok().put("appUrl", url).put("headerLabel", event != null ? event.optString("headerLabel", "") : "")
                .put("isOpenNewUrl", event != null ? event.optInt("isOpenNewUrl") : 0);
    }

    private Object fileDetails(Call c) {
        JSONArray ids = c.body.optJSONArray("arrIntID");
        JSONArray list = new JSONArray();
        for (JSONObject f : store.files.values()) {
            String app = f.optString("integrationID", null);
            if (app != null && ids != null && contains(ids, app)) {
                list.put(new JSONObject().put("arrIntID", app).put("fNm", f.optString("fileName", f.getString("mediaID")))
                        .put("fUrl", f.optString("url", "")));
            }
        }
        return ok().put("filesList", list);
    }

    // ---- people, profile, settings ----

    private Object searchKeys(Call c) {
        JSONObject u = me(c);
        JSONArray keys = u.getJSONArray("searchKeys");
        String text = c.str("searchText", "searchKey");
        if (c.name.equals("saveSearchKeys") && text != null) {
            JSONObject k = new JSONObject().put("searchText", text).put("searchKey", text).put("searchKeyScore", String.valueOf(store.now()));
            for (int i = keys.length() - 1; i >= 0; i--) if (keys.getJSONObject(i).getString("searchText").equals(text)) keys.remove(i);
            keys.put(k);
            push.toUser(u.getString("userId"), "syncSearchKeyAdded", k, c.socketId);
        }
        return ok().put("data", keys);
    }

    private Object lastSeen(Call c) {
        JSONObject u = store.users.get(c.str("targetUserId"));
        if (u == null) return error(501, "Unknown user");
        JSONObject v = new JSONObject().put("_id", u.getString("userId")).put("isOnline", u.optBoolean("online"))
                .put("lastSeen", u.optInt("lastSeenPrivacy", 1) == 0 ? "" : Store.iso(u.optLong("lastSeen")));
        return ok().put("data", new JSONArray().put(v));
    }

    private Object updateProfile(Call c) {
        JSONObject u = c.session != null ? me(c) : store.users.get(c.str("userID", "userId"));
        if (u == null) return error(1101, "Invalid token");
        JSONObject src = c.body.optJSONObject("user") != null ? c.body.getJSONObject("user") : c.body;
        for (String k : new String[]{"name", "status", "designation"}) if (src.has(k) && !src.isNull(k)) u.put(k, src.get(k).toString());
        if (src.has("lastSeenPrivacy")) u.put("lastSeenPrivacy", src.optInt("lastSeenPrivacy", 1));
        if (src.has("password")) u.put("password", src.getString("password")).put("defaultPassword", false);
        String photo = c.str("photoID", "profileImage");
        if (photo != null && !photo.isEmpty()) u.put("profileKey", photo).put("photoUpdated", store.now());
        JSONArray fieldTags = c.body.optJSONArray("fieldTags");
        if (fieldTags != null) {
            store.userTags.removeIf(t -> t.getString("userId").equals(u.getString("userId")));
            for (Object o : fieldTags) {
                JSONObject t = (JSONObject) o;
                store.userTags.add(new JSONObject().put("tagID", t.optString("tagID", t.optString("_id"))).put("userId", u.getString("userId"))
                        .put("value", t.optString("value", "")).put("updated", store.now()));
            }
        }
        u.put("updated", store.now());
        String orgId = c.session != null ? orgId(c) : c.str("organizationID");
        if (orgId == null) orgId = u.getJSONArray("orgs").optString(0, "");
        for (JSONObject other : store.orgUsers(orgId)) {
            if (!other.getString("userId").equals(u.getString("userId"))) {
                push.toUser(other.getString("userId"), "contactUpdate", contacts(userView(u, other, orgId)), null);
            }
        }
        JSONObject org = store.orgs.get(orgId);
        JSONObject view = userView(u, u, orgId);
        JSONObject reply = ok().put("user", view).put("userId", u.getString("userId")).put("serverDate", Store.iso(store.now()));
        // the settings screen reads the profile fields (lastSeenPrivacy, name, ...) at the top of the answer
        for (String k : view.keySet()) if (!reply.has(k)) reply.put(k, view.get(k));
        // The last sign-up step signs the new user in: it answers with a session of its own.
        if (c.session == null && org != null) {
            JSONObject tokens = tokenReply(newSession(u, orgId, c));
            for (String k : tokens.keySet()) reply.put(k, tokens.get(k));
        }
        return org == null ? reply : reply.put("organization", orgView(org));
    }

    private Object favourite(Call c) {
        JSONObject u = me(c);
        JSONArray favs = u.getJSONArray("favorites");
        // The app sends its change inside emitData {userTargetID, IsFavoriteAdded, isGroup}, to be relayed to emitUsers
        JSONObject in = c.body.optJSONObject("emitData") != null ? c.body.getJSONObject("emitData") : c.body;
        Set<String> targets = new LinkedHashSet<>();
        if (in.optString("userTargetID", null) != null) targets.add(in.getString("userTargetID"));
        JSONArray list = in.optJSONArray("favorites");
        if (list != null) for (Object o : list) targets.add(o instanceof JSONObject ? ((JSONObject) o).optString("_id", ((JSONObject) o).optString("userId")) : o.toString());
        Object added = in.opt("IsFavoriteAdded");
        boolean add = added == null ? !"remove".equalsIgnoreCase(c.str("action")) : Boolean.parseBoolean(added.toString()) || "1".equals(added.toString());
        boolean isGroup = in.optBoolean("isGroup") || in.optInt("isGroup") == 1;
        for (String t : targets) {
            remove(favs, t);
            if (add) favs.put(t);
        }
        u.put("updated", store.now());
        for (String t : targets) {
            JSONObject data = new JSONObject().put("userTargetID", t).put("IsFavoriteAdded", add ? 1 : 0).put("isGroup", isGroup ? 1 : 0)
                    .put("favorites", in.opt("favorites") instanceof JSONObject ? in.get("favorites") : new JSONObject().put("userId", u.getString("userId")));
            push.toUser(u.getString("userId"), "contactsFavoritesAdded", data, null);
        }
        return ok().put("favorites", favs);
    }

    private Object block(Call c) {
        String target = c.str("userId", "userID", "targetUserID");
        if (target == null || !store.users.containsKey(target)) return error(501, "Unknown user");
        JSONArray blocked = me(c).getJSONArray("blocked");
        remove(blocked, target);
        if (c.name.equals("user:block_user")) blocked.put(target);
        me(c).put("updated", store.now());
        return ok().put("userId", target).put("isBlocked", c.name.equals("user:block_user"));
    }

    private Object userDetails(Call c) {
        JSONObject u = store.users.get(c.str("userId"));
        if (u == null) u = store.userByEmail(c.str("email"));
        if (u == null || !Store.inOrg(u, orgId(c))) return error(501, "Unknown user");
        return ok().put("user", userView(u, me(c), orgId(c)));
    }

    private JSONObject settingsOf(JSONObject u) {
        JSONObject s = u.optJSONObject("notificationSettings");
        if (s == null) {
            JSONObject both = new JSONObject().put("single", new JSONArray()).put("groups", new JSONArray());
            s = new JSONObject().put("notifications", true).put("snooze", 0).put("desktop", true).put("push", true).put("email", false)
                    .put("desktopSettings", both).put("pushSettings", new JSONObject(both.toMap())).put("emailSettings", new JSONObject(both.toMap()))
                    .put("emailDigest", false).put("digestInterval", 0).put("emailReply", false).put("replyTime", 0);
            u.put("notificationSettings", s);
        }
        return s;
    }

    private Object updateSettings(Call c) {
        JSONObject s = settingsOf(me(c));
        JSONObject src = c.body.optJSONObject("notificationSettings") != null ? c.body.getJSONObject("notificationSettings") : c.body;
        for (String k : new String[]{"notifications", "snooze", "desktop", "push", "email", "desktopSettings", "pushSettings",
                "emailSettings", "emailDigest", "digestInterval", "emailReply", "replyTime"}) {
            if (src.has(k)) s.put(k, src.get(k));
        }
        me(c).put("updated", store.now());
        return ok().put("notificationSettings", s);
    }

    /** Lower-cased header map of an HTTP exchange. */
    static Map<String, String> lower(Map<String, List<String>> h) {
        Map<String, String> m = new java.util.HashMap<>();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) m.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        }
        return m;
    }
}
