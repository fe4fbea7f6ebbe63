/*
 * Stand-in for the legacy Places API of play-services-places (com.google.android.gms.location.places, not served
 * here, and shut down by its maker): only the members MapActivity and NewMapFragment call. A maker's online service is
 * not rebuilt: the API connects to nothing and answers each request as not connected, which the callers log.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

/** Place details by id: answered at once with a not-connected status. */
public final class GeoDataApi {
    GeoDataApi() {
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        final PlaceBuffer result = new PlaceBuffer(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "Places API not available"));
        return new PendingResult<PlaceBuffer>() {
            private boolean canceled;

            @Override
            public PlaceBuffer await() {
                return result;
            }

            @Override
            public PlaceBuffer await(long time, TimeUnit unit) {
                return result;
            }

            @Override
            public void cancel() {
                canceled = true;
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }

            @Override
            public void setResultCallback(ResultCallback<? super PlaceBuffer> callback) {
                if (!canceled) {
                    callback.onResult(result);
                }
            }

            @Override
            public void setResultCallback(ResultCallback<? super PlaceBuffer> callback, long time, TimeUnit unit) {
                setResultCallback(callback);
            }
        };
    }
}
