/*
 * Turns a directions JSON response into lists of coordinate maps. parse walks routes, then legs,
 * then steps, and hands each step's encoded polyline string to decodePoly. It stores every decoded
 * point as a map whose "lat" and "lng" keys hold decimal strings. decodePoly keeps running
 * latitude and longitude totals across the whole string, so each point depends on every point
 * decoded before it.
 */
package com.synomex.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class that packs the JSON response containing directions into a list.
 */
public class DataParser {
    /**
     * If a JSONException occurs, the routes collected up to that point are returned; the result is
     * never null.
     */
    public List<List<HashMap<String,String>>> parse(JSONObject jsonObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jsonRoutes;
        JSONArray jsonLegs;
        JSONArray jsonSteps;

        try {
            jsonRoutes = jsonObject.getJSONArray("routes");
            for (int routeItem = 0; routeItem<jsonRoutes.length(); routeItem++) {
                jsonLegs = ( (JSONObject)jsonRoutes.get(routeItem)).getJSONArray("legs");
                List<HashMap<String,String>> path = new ArrayList<>();
                for (int legItem = 0; legItem<jsonLegs.length(); legItem++) {
                    jsonSteps = ( (JSONObject)jsonLegs.get(legItem)).getJSONArray("steps");
                    for (int stepItem = 0; stepItem<jsonSteps.length(); stepItem++) {
                        String polyline = (String)((JSONObject)((JSONObject)jsonSteps.get(stepItem)).get("polyline")).get("points");
                        List<LatLng> list = decodePoly(polyline);

                        for (int coordNum = 0; coordNum <list.size(); coordNum++) {
                            HashMap<String,String> coordinates = new HashMap<>();
                            coordinates.put("lat", Double.toString(list.get(coordNum).latitude));
                            coordinates.put("lng", Double.toString( list.get(coordNum).longitude));
                            path.add(coordinates);
                        }
                    }
                    routes.add(path);
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } catch (Exception e) {
        }
        return routes;
    }
    /**
     * Method to decode polyline points
     * @param encodedCoordinates Coded coordinates to decode
     * @return Decoded coordinates
     */
    private List decodePoly(String encodedCoordinates) {
        List<LatLng> decodedCoordinates = new ArrayList<>();
        int index = 0, len = encodedCoordinates.length();
        int lat = 0, lng = 0;
        // Each pass reads one latitude delta and then one longitude delta. Each character minus 63
        // gives a 6-bit chunk: the 0x20 bit means more chunks follow, and the low 5 bits are added
        // at shifts that grow by 5, lowest chunk first.
        while (index < len) {
            int shift = 0, result = 0;
            int b;
            do {
                b = encodedCoordinates.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Odd results are negative: a result of 3 gives ~1 = -2, and a result of 2 gives 1.
            int dLat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encodedCoordinates.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            // The totals are in units of 1e-5 degrees, so a lat of 3850000 becomes 38.5.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            decodedCoordinates.add(p);
        }
        return decodedCoordinates;
    }
}
