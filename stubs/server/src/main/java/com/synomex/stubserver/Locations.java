package com.synomex.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement server (stubs/server): the location service of the map screens, on the fixed hosts
 * (https://service.example/app/save_location, https://tracking.example/app/find_nearby_location).
 * Both take the web app's token pair (tokenKey/secretKey from getAuthTokenSecretKeyV2). save_location
 * keeps the caller's position (the form field latLongAddressUpdate {currentLocation{latitude, longitude,
 * address}, recordID} or the flat JSON {latitude, longitude}); find_nearby_location {lat, long, range in
 * metres} answers the positions saved by the caller's team within the range, in the form the map
 * screen reads ({status 0, data[{restaurantName, address, geoaddr{coordinates[lng, lat]}}], error}).
 */
final class Locations {

    private Locations() {
    }

    private static JSONObject answer(int status, Object data, String error) {
        return new JSONObject().put("status", status).put("data", data).put("error", error);
    }

    /** The request's fields: the form field latLongAddressUpdate when sent so, else the body. */
    private static JSONObject fields(Api.Call c) {
        return c.body.optJSONObject("latLongAddressUpdate") != null ? c.body.getJSONObject("latLongAddressUpdate") : c.body;
    }

    /** The user of a live web app token pair, or null. */
    private static JSONObject user(Api api, JSONObject in) {
        JSONObject t = api.store.appTokens.get(in.optString("tokenKey"));
        if (t == null || !t.getString("authSecretKey").equals(in.optString("secretKey")) || t.getLong("expiredTime") < api.store.now()) return null;
        return api.store.users.get(t.getString("userId"));
    }

    static Object save(Api api, Api.Call c) {
        JSONObject in = fields(c);
        JSONObject u = user(api, in);
        if (u == null) return answer(1, "", "Invalid app token");
        JSONObject at = in.optJSONObject("currentLocation") != null ? in.getJSONObject("currentLocation") : in;
        double lat = at.optDouble("latitude"), lng = at.optDouble("longitude");
        if (Double.isNaN(lat) || Double.isNaN(lng)) return answer(1, "", "Location missing");
        String record = in.optString("recordID", "");
        api.store.locations.removeIf(l -> l.getString("userId").equals(u.getString("userId")) && l.getString("recordID").equals(record));
        JSONObject l = new JSONObject().put("_id", api.store.newId()).put("userId", u.getString("userId")).put("lat", lat).put("lng", lng)
                .put("address", at.optString("address", "").trim()).put("recordID", record).put("updated", api.store.now());
        api.store.locations.add(l);
        return answer(0, l.getString("_id"), "");
    }

    static Object nearby(Api api, Api.Call c) {
        JSONObject in = fields(c);
        JSONObject u = user(api, in);
        if (u == null) return answer(1, new JSONArray(), "Invalid app token");
        double lat = in.optDouble("lat", in.optDouble("latitude")), lng = in.optDouble("long", in.optDouble("longitude"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) return answer(1, new JSONArray(), "Location missing");
        double range = in.optDouble("range", in.optDouble("radius", 10000));
        JSONArray found = new JSONArray();
        for (JSONObject l : api.store.locations) {
            JSONObject who = api.store.users.get(l.getString("userId"));
            boolean team = false;
            for (Object org : u.getJSONArray("orgs")) team |= Store.inOrg(who, org.toString());
            double metres = metres(lat, lng, l.getDouble("lat"), l.getDouble("lng"));
            if (!team || metres > range) continue;
            found.put(new JSONObject().put("_id", l.getString("_id")).put("userId", who.getString("userId"))
                    .put("restaurantName", who.getString("name")).put("address", l.getString("address")).put("recordID", l.getString("recordID"))
                    .put("distance", Math.round(metres))
                    .put("geoaddr", new JSONObject().put("type", "Point").put("coordinates", new JSONArray().put(l.getDouble("lng")).put(l.getDouble("lat")))));
        }
        return answer(0, found, "");
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
