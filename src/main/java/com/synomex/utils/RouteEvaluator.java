/*
 * Linearly interpolates between two LatLng points for a property animator, so an animated value
 * moves in a straight line in latitude and longitude.
 */
package com.synomex.utils;

import android.animation.TypeEvaluator;

import com.google.android.gms.maps.model.LatLng;

public class RouteEvaluator implements TypeEvaluator<LatLng> {


    @Override
    public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue)
    {

        // a split in the latitude distance between the two latlngs
        double lat = (startValue.latitude + ((endValue.latitude - startValue.latitude) * fraction));
        // For example, a start of 10, an end of 20 and a fraction of 0.25 give 12.5.
        double lng = startValue.longitude + fraction * (endValue.longitude - startValue.longitude);
        return new LatLng(lat, lng);
    }
}
