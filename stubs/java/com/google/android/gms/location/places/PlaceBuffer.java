/*
 * Stand-in for the legacy Places API of play-services-places (com.google.android.gms.location.places, not served
 * here, and shut down by its maker): only the members MapActivity and NewMapFragment call. A maker's online service is
 * not rebuilt: the API connects to nothing and answers each request as not connected, which the callers log.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/** The places of an answer, its status and the attributions to show with them. */
public final class PlaceBuffer implements Result {
    private final Status status;
    private final List<Object> places = new ArrayList<>();

    PlaceBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public Object get(int index) {
        return places.get(index);
    }

    public CharSequence getAttributions() {
        return null;
    }
}
